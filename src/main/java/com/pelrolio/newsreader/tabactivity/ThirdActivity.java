/*
 * Shows the third channel of the app as a pull-to-refresh list of news grouped into columns.
 * onCreate takes the channel URL and name from index 2 of MainTabHost's arrays. It then loads data
 * through GetDatas or, when offline, from the cached response. GetDatas fetches JSON on a
 * background thread, and dealDatas flattens it into tmpmapList. Message 2100 on the UI-thread
 * handler copies that staging list into mapList, which ItemAdapter renders. The raw response is
 * cached under the tag string so the list can be rebuilt without a network, and pressing back
 * twice within two seconds ends the process.
 */
package com.pelrolio.newsreader.tabactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrolio.newsreader.MainTabHost;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.activity.DetailPageActivity;
import com.pelrolio.newsreader.activity.NewsContent_1;
import com.pelrolio.newsreader.util.Column;
import com.pelrolio.newsreader.util.News;
import com.pelrolio.newsreader.util.NewsMap;
import com.pelrolio.newsreader.utl.ACache;
import com.pelrolio.newsreader.utl.NetJudge;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdActivity extends Activity {


    /**
     * Log prefix, and also the ACache key under which the raw JSON response is stored and read
     * back.
     */
    private String tag = "ThirdActivity---";
    /**
     * Rows the adapter shows. They change only on the UI thread, in onCreate and in message 2100.
     */
    private List<NewsMap> mapList = new ArrayList<NewsMap>();
    /**
     * Staging rows written by dealDatas. It runs on the background thread during GetDatas, or on
     * the UI thread for the offline cache path.
     */
    private List<NewsMap> tmpmapList = new ArrayList<NewsMap>();
    private ItemAdapter adapter;
    /**
     * Static, so a pending second back press is shared by every instance of this class. mHandler
     * clears it two seconds after the first press.
     */
    private static boolean isExit = false;
    private String url;

    private TextView channelNameTView;

    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;

    private ACache mCache;

    /**
     * Display options shared from FirstActivity. options is used for list thumbnails and the
     * first-news image, and options1 only for the big image addNews shows at position 1.
     */
    private DisplayImageOptions options;
    private DisplayImageOptions options1;

    /**
     * Paired with onResume so the analytics library can track the time this screen is visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.local);

        // Index 2 selects this tab's entry, and the same index picks the channel name below.
        url = MainTabHost.channelUrl[2];

        channelNameTView = (TextView)findViewById(R.id.channelName);
        channelNameTView.setText(MainTabHost.channelName[2]);

        options = FirstActivity.options;
        options1 = FirstActivity.options1;

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetJudge.isNetworkAvailable(getApplicationContext()) == true) {
                    // The rows shown stay until message 2100 replaces them.
                    new GetDatas().execute();
                } else {
                    showToast();
                    // Offline refresh: with an empty staging list, message 2100 changes nothing and
                    // only stops the refresh indicator, so the rows already shown stay.
                    tmpmapList.clear();
                    handler.sendEmptyMessage(2100);
                }
            }
        });

        // Only a pull down from the top triggers onRefresh; nothing loads more rows at the bottom.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        listView = mPullRefreshListView.getRefreshableView();


        adapter = new ItemAdapter();
        listView.setAdapter(adapter);

        // Set before any GetDatas starts, because getDatas both reads and writes this cache.
        mCache = ACache.get(this);
        // Online, the list starts empty and fills when message 2100 arrives. Offline with a cached
        // response, the response is parsed and shown at once on the UI thread. Offline with no
        // cache, a request is still started, and if it fails the list stays empty.
        if (NetJudge.isNetworkAvailable(this) == true) {
            new GetDatas().execute();
        } else {
            String value = mCache.getAsString(tag);
            if (value == null) {
                new GetDatas(this).execute();
            } else {
                dealDatas(value);
                // mapList is still empty here, so copying the staged rows needs no clear first.
                for (int i = 0; i < tmpmapList.size(); i++) {
                    mapList.add(tmpmapList.get(i));
                }
                Log.e(tag + "tmpcolumns.size()", "" + tmpmapList.size());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the no-network layout as a short custom toast rather than a text toast.
     */
    public void showToast() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_net, null);
        Toast toast = new Toast(this);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed here, so exit decides whether the app quits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // The first press arms the flag, shows a hint toast and schedules message 0 on mHandler in
        // 2000 ms to disarm it. A second press before then finishes the activity and ends the
        // whole process with System.exit.
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Ignores what the message holds; any message resets the back-press flag.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * Created with the activity on the UI thread, so handleMessage runs there and can touch
     * mapList and the views. Only message 2100 is acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // loaded entries are ready to be shown
                case 2100:
                    // Replaces mapList with the staged rows. An empty staging list (offline, or a
                    // failed request) keeps the rows shown.
                    if (!tmpmapList.isEmpty())
                        mapList.clear();
                    for (int i = 0; i < tmpmapList.size(); i++) {
                        mapList.add(tmpmapList.get(i));
                    }
                    adapter.notifyDataSetChanged();
                    // Stops the pull-to-refresh indicator. It is also reached after the first
                    // load, when no pull was in progress.
                    mPullRefreshListView.onRefreshComplete();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Renders each NewsMap row by its type: 0 is a column header, 1 a news item, 2 the "more" row
     * and 5 a column's first news. Each row view is a blank container whose children are rebuilt
     * on every getView call.
     */
    class ItemAdapter extends BaseAdapter {

        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        @Override
        public int getCount() {
            return mapList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row object; the row itself is read from
            // mapList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Picks a layout from the clamped picture count: 2 becomes 1 and anything above 3 becomes
         * 3. For example, 5 pictures give the three-image layout filled from the first three URLs,
         * and 2 pictures give one image on the right. Afterwards it fills in the time and read
         * count and attaches a click listener that carries the news id.
         */
        public void addNews(ViewHolder viewHolder, News news,int position) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            int num = news.getPicNum();
            View viewNews = null;
            if (num == 2) {
                num = 1;
            }
            if (num > 3) {
                num = 3;
            }
            switch (num) {
                case 0:
                    viewNews = getLayoutInflater().inflate(R.layout.no_image_local_content, null);
                    TextView title = (TextView) viewNews.findViewById(R.id.title);
                    title.setText(news.getTitle());
                    break;
                case 1:
                    viewNews = getLayoutInflater().inflate(R.layout.one_image_right, null);
                    title = (TextView) viewNews.findViewById(R.id.title);
                    title.setText(news.getTitle());
                    ImageView imageView = (ImageView)viewNews.findViewById(R.id.icon1);
                    ImageLoader.getInstance().displayImage(news.getPicUrl(0), imageView, options);
                    break;
                case 3:
                    viewNews = getLayoutInflater().inflate(R.layout.three_image_local_content, null);
                    title = (TextView) viewNews.findViewById(R.id.title);
                    title.setText(news.getTitle());
                    ImageView icon1 = (ImageView) viewNews.findViewById(R.id.icon1);
                    ImageView icon2 = (ImageView) viewNews.findViewById(R.id.icon2);
                    ImageView icon3 = (ImageView) viewNews.findViewById(R.id.icon3);
                    ImageLoader.getInstance().displayImage(news.getPicUrl(0), icon1, options);
                    ImageLoader.getInstance().displayImage(news.getPicUrl(1), icon2, options);
                    ImageLoader.getInstance().displayImage(news.getPicUrl(2), icon3, options);
                    break;

            }
            // the first news of the list gets a big picture
            if (position == 1 && news.getPicNum() > 0) {
                // Replaces whatever layout the switch chose with the big-image one, loaded with
                // options1.
                viewNews = getLayoutInflater().inflate(R.layout.one_image_big, null);
                TextView title = (TextView) viewNews.findViewById(R.id.title);
                title.setText(news.getTitle());
                ImageView imageView = (ImageView)viewNews.findViewById(R.id.icon1);
                ImageLoader.getInstance().displayImage(news.getPicUrl(0), imageView, options1);
            }
            TextView timeTextView = (TextView) viewNews.findViewById(R.id.time);
            // news.time is taken as milliseconds since the epoch and formatted as year.month.day
            // in the device's default time zone.
            String timeString = sdf.format(new Date(news.time));
            timeTextView.setText(timeString);
            TextView clickTextView = (TextView) viewNews.findViewById(R.id.click);
            clickTextView.setText(news.clicks + " 阅读");
            // Type 1 makes the listener open the article. Its second argument is the news id, not
            // the list position.
            viewNews.setOnClickListener(new ItemListener(1, news.newsId, news.comments));
            viewHolder.layouts[0].addView(viewNews);

        }

        /**
         * Builds the row for a column's first news. Any picture count above zero gives the
         * big-image layout with the first picture URL and options; otherwise the no-image layout
         * is used. Time, read count and click handling then match addNews.
         */
        public void addFirstNews(ViewHolder viewHolder, News news,int position) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            View viewNews = null;
            if (news.getPicNum() > 0) {
                viewNews = getLayoutInflater().inflate(R.layout.one_image_big, null);
                TextView title = (TextView) viewNews.findViewById(R.id.title);
                title.setText(news.getTitle());
                    ImageView imageView = (ImageView)viewNews.findViewById(R.id.icon1);
                    ImageLoader.getInstance().displayImage(news.getPicUrl(0), imageView, options);
            }
            else {
                viewNews = getLayoutInflater().inflate(R.layout.no_image_local_content, null);
                TextView title = (TextView) viewNews.findViewById(R.id.title);
                title.setText(news.getTitle());
            }
            Log.e(tag + "time", "" + news.time);
            TextView timeTextView = (TextView) viewNews.findViewById(R.id.time);
            String timeString = sdf.format(new Date(news.time));
            timeTextView.setText(timeString);
            TextView clickTextView = (TextView) viewNews.findViewById(R.id.click);
            clickTextView.setText(news.clicks + " 阅读");
            viewNews.setOnClickListener(new ItemListener(1, news.newsId, news.comments));
            viewHolder.layouts[0].addView(viewNews);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and its ViewHolder when one is given. Otherwise it inflates
            // the blank container and stores the holder as the view's tag.
            View view = convertView;
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.layout_blank, null);
                viewHolder.layouts[0] = (LinearLayout) view.findViewById(R.id.blank);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Removes the children of the row this view showed before. Without this, recycled rows
            // would stack old and new content.
            viewHolder.layouts[0].removeAllViews();
            NewsMap mNewsMap = mapList.get(position);
            // A row type other than 0, 1, 2 or 5 leaves the container empty.
            switch (mNewsMap.type) {
                case 0:
                    View viewCol = getLayoutInflater().inflate(R.layout.col, null);
                    TextView colView = (TextView) viewCol.findViewById(R.id.clmn);
                    String name = (String) mNewsMap.item.get("columnName");
                    colView.setText(name);
                    // Header and "more" rows give the listener their list position, which is used
                    // at click time to look up the column's names in mapList.
                    viewCol.setOnClickListener(new ItemListener(0, position, 0));
                    viewHolder.layouts[0].addView(viewCol);
                    break;
                case 1:
                    News news = (News) mNewsMap.item.get("news");
                    addNews(viewHolder, news,position);
                    break;
                case 2:
                    viewCol = getLayoutInflater().inflate(R.layout.layout_three_dots, null);
                    viewCol.setOnClickListener(new ItemListener(2, position, 0));
                    viewHolder.layouts[0].addView(viewCol);
                    break;
                case 5:
                    news = (News) mNewsMap.item.get("news");
                    addFirstNews(viewHolder, news,position);
                    break;
            }
            return view;
        }

        /**
         * Keeps the container found once per inflated row, so recycled views skip findViewById.
         */
        private class ViewHolder {
            public LinearLayout[] layouts = new LinearLayout[1];
        }


        /**
         * Click target for every row. commentNum is passed on only for news items; header and
         * "more" rows give 0.
         */
        class ItemListener implements View.OnClickListener {
            private int type;
            private int position;
            private int commentNum;

            ItemListener(int type, int position, int commentNum) {
                this.type = type;
                this.position = position;
                this.commentNum = commentNum;
            }

            @Override
            public void onClick(View v) {
                // Header and "more" rows open the column's page, if it has an English name. The
                // URL is the channel URL followed by the column's English name and a slash.
                if (this.type != 1) {
                    if (mapList.get(position).item.get("columnEnglishName") == null) {
                        return;
                    }
                    Intent intent = new Intent(ThirdActivity.this, DetailPageActivity.class);
                    intent.putExtra("url",
                            url + mapList.get(position).item.get("columnEnglishName").toString() + "/");
                    intent.putExtra("columnName",
                            mapList.get(position).item.get("columnName").toString());
                    startActivity(intent);
                } else {
                    // for news items, position holds the news id
                    Intent intent = new Intent(ThirdActivity.this, NewsContent_1.class);
                    intent.putExtra("newsId", position);
                    intent.putExtra("commentNum", commentNum);
                    startActivity(intent);
                }
            }
        }

    }

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading. The URI list is
     * static and synchronized and shared by all instances, so later loads of the same URI appear
     * without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Fetches the channel JSON off the UI thread and hands it to the UI through message 2100. The
     * task result is always null; the data travels through tmpmapList instead.
     */
    class GetDatas extends AsyncTask<Void, Integer, ArrayList<Column>> {

        private Context context;

        public GetDatas() {
        }

        public GetDatas(Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<Column> doInBackground(Void... params) {
            // Runs on the background thread. On any request or parse failure tmpmapList stays
            // empty, and onPostExecute then keeps the rows shown.
            tmpmapList.clear();
            getDatas();
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Column> result) {
            // Runs on the UI thread after doInBackground has returned, so tmpmapList is complete
            // when the handler copies it.
            handler.sendEmptyMessage(2100);
        }

        public void getDatas() {
            HttpClient httpclient = new DefaultHttpClient();
            // Plain GET of the channel URL; the whole response body is read into one string.
            HttpGet httpGet = new HttpGet(url);
            try {
                HttpResponse response = httpclient.execute(httpGet);
                String strResult = EntityUtils.toString(response.getEntity());
                // A non-empty body that parses into rows replaces the cached copy. An empty body
                // keeps the older cache and shows that instead.
                if (strResult.isEmpty() == false) {
                    dealDatas(strResult);
                    // A body that parses only partway still leaves rows, so it is cached too. A
                    // non-empty body that yields no rows neither updates the cache nor falls back
                    // to it, so the shown rows are kept.
                    if (tmpmapList.isEmpty() == false) {
                        mCache.put(tag, strResult);
                    }
                } else {
                    // fall back to the cached response
                    String cached = mCache.getAsString(tag);
                    if (cached != null) {
                        dealDatas(cached);
                    }
                }
            } catch (ClientProtocolException e) {
                // Network failures are only logged. tmpmapList stays empty, and message 2100 still
                // follows from onPostExecute.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Flattens the response into rows in display order: for each column a header, then its news
     * items, then a "more" row. For example, column A with three news and column B with none give
     * seven rows: header A, news (type 5), news, news, more A, header B, more B. News fields
     * missing from the JSON keep the values News starts with.
     */
    public void dealDatas(String strResult) {
        try {
            JSONObject jsonObject = new JSONObject(strResult);
            JSONArray contentColumns = jsonObject.getJSONArray("contentColumns");
            // The clear comes after contentColumns is read, so input that is not JSON or lacks
            // that array leaves tmpmapList as it was.
            tmpmapList.clear();
            for (int i = 0; i < contentColumns.length(); i++) {
                JSONObject columnObject = contentColumns.getJSONObject(i);
                // type 0: column header
                NewsMap newsMap = new NewsMap();
                newsMap.type = 0;
                if (columnObject.has("columnName") == true) {
                    newsMap.item.put("columnName", columnObject.getString("columnName"));
                }
                if (columnObject.has("columnEnglishName") == true) {
                    newsMap.item.put("columnEnglishName", columnObject.getString("columnEnglishName"));
                }
                tmpmapList.add(newsMap);
                // content is read without a has() check, so a column lacking it ends parsing right
                // after its header row.
                JSONArray content = columnObject.getJSONArray("content");
                for (int j = 0; j < content.length(); j++) {
                    News nws = new News();
                    JSONObject newsObject = content.getJSONObject(j);
                    if (newsObject.has("title") == true) {
                        nws.title = newsObject.getString("title");
                    }
                    if (newsObject.has("summary") == true) {
                        nws.summary = newsObject.getString("summary");
                    }
                    if (newsObject.has("newsId") == true) {
                        nws.newsId = newsObject.getInt("newsId");
                    }
                    if (newsObject.has("clicks") == true) {
                        nws.clicks = newsObject.getInt("clicks");
                    }
                    if (newsObject.has("time") == true) {
                        nws.time = newsObject.getLong("time");
                    }
                    if (newsObject.has("comments") == true) {
                        nws.comments = newsObject.getInt("comments");
                    }
                    if (newsObject.has("midPicUrl") == true) {
                        JSONArray picUrlAr = newsObject.getJSONArray("midPicUrl");
                        for (int k = 0; k < picUrlAr.length(); k++) {
                            // Each entry is stored as a string, in array order.
                            nws.picUrls.add(picUrlAr.get(k).toString());
                        }
                    }
                    // type 5: first news of a column, type 1: other news
                    NewsMap tmpNewsMap = new NewsMap();
                    // Only the first news of each column gets type 5, which the adapter draws
                    // through addFirstNews.
                    if (j == 0) {
                        tmpNewsMap.type = 5;
                    } else {
                        tmpNewsMap.type = 1;
                    }
                    tmpNewsMap.item.put("news", nws);
                    tmpmapList.add(tmpNewsMap);
                }
                // type 2: "more" entry at the end of a column
                NewsMap moreNewsMap = new NewsMap();
                moreNewsMap.type = 2;
                // Unlike the header, the "more" row reads the name without a has() check. A column
                // missing it ends parsing at this point, and the rows added so far are kept. A
                // missing English name is kept as null, and the row then opens nothing.
                moreNewsMap.item.put("columnName", columnObject.getString("columnName"));
                moreNewsMap.item.put("columnEnglishName", columnObject.opt("columnEnglishName"));
                tmpmapList.add(moreNewsMap);
            }

        } catch (JSONException e) {
            // A parse error is only logged, and the rows added before it stay in tmpmapList.
            e.printStackTrace();
        }
    }

    public void call(View v) {
        new ListClickListener();
    }


    /**
     * Opens DetailPageActivity with no extras for any clicked item.
     */
    class ListClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(ThirdActivity.this, DetailPageActivity.class);
            startActivity(intent);
        }
    }


}

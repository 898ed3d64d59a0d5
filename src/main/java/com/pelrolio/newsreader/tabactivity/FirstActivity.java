/*
 * Shows the first channel's news as a pull-to-refresh list of column headers, articles and "more"
 * rows. GetDatas fetches the channel JSON on a worker thread, and dealDatas flattens it into
 * tmpmapList. Message 2100 on the main-thread handler then copies that staging list into mapList,
 * which ItemAdapter draws by row type. The raw JSON is cached under tag, so an offline start can
 * parse it without the network. Header and "more" rows open the column page, article rows open the
 * article by id, and the back key needs two presses within two seconds to end the process.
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
import com.pelrolio.newsreader.activity.LoginActivity;
import com.pelrolio.newsreader.activity.NewsContent_1;
import com.pelrolio.newsreader.ui.activity.SearchActivity;
import com.pelrolio.newsreader.activity.UserActivity;
import com.pelrolio.newsreader.util.Column;
import com.pelrolio.newsreader.util.News;
import com.pelrolio.newsreader.util.NewsMap;
import com.pelrolio.newsreader.utl.ACache;
import com.pelrolio.newsreader.utl.DealCookie;
import com.pelrolio.newsreader.utl.NetJudge;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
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

public class FirstActivity extends Activity {
    /**
     * Used as the log prefix and also as the cache key for the last good JSON body, so changing it
     * leaves the earlier cached copy unreachable.
     */
    private String tag = "FirstActivity---";
    private TextView channelNameTView;
    /**
     * The inner ListView taken from the pull-to-refresh wrapper; the adapter is set on this view,
     * not on the wrapper.
     */
    private ListView listView;
    private PullToRefreshListView mPullRefreshListView;
    private ItemAdapter adapter;
    /**
     * Base URL of the first channel. GetDatas fetches it, and column links are built by appending
     * an English name and a slash to it.
     */
    private String url;
    /**
     * The rows the adapter shows. Changed only on the main thread, by the 2100 message.
     */
    private List<NewsMap> mapList = new ArrayList<NewsMap>();
    /**
     * Staging list that dealDatas fills. It is cleared before each fetch and copied into mapList
     * only when it is non-empty.
     */
    private List<NewsMap> tmpmapList = new ArrayList<NewsMap>();


    /**
     * Static and public, and rebuilt each time onCreate runs; options uses the small thumbnail
     * placeholder and options1 the larger one.
     */
    public static DisplayImageOptions options; // display image options
    public static DisplayImageOptions options1; // display image options
    private ACache mCache;

    /**
     * Static, so it outlives any one activity instance; it is true only during the two seconds
     * after a first back press.
     */
    private static boolean isExit = false;
    /**
     * Any message clears isExit. exit() posts one 2000 ms after the first back press, which closes
     * the window for the second press.
     */
    Handler mHandler = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            isExit = false;

        }};

    /**

     * 监听返回--是否退出程序

     */

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back key, so the default handling does not finish the
        // activity on the first press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            exit();

            return true;

        }

        return super.onKeyDown(keyCode, event);

    }



    private void exit() {

        // On the first press the flag is armed and the hint is shown. A second press before the
        // delayed message arrives ends the app.
        if (!isExit) {

            isExit = true;

            Toast.makeText(getApplicationContext(), "再按一次退出程序",

                    Toast.LENGTH_SHORT).show();

            // 利用handler延迟发送更改状态信息

            mHandler.sendEmptyMessageDelayed(0, 2000);

        } else {

            finish();

            // Ends the whole process after finishing, not just this activity.
            System.exit(0);

        }

    }


    @Override
    protected void onPause(){
        super.onPause();
        // Umeng analytics session tracking; each pause report here is paired with the resume
        // report in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.latest);
        // Index 0 ties this tab to the first entry of MainTabHost's channel arrays, for both the
        // URL and the title.
        url = MainTabHost.channelUrl[0];
        channelNameTView = (TextView) findViewById(R.id.channelName);
        channelNameTView.setText(MainTabHost.channelName[0]);
        // Both option sets stretch images to the view bounds and decode them as RGB_565, which
        // uses less memory than ARGB_8888. They differ only in the placeholder shown while
        // loading, on an empty URI or on failure.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_thumbnail) // image on loading
                .showImageForEmptyUri(R.drawable.default_thumbnail)// image if uri is empty
                .showImageOnFail(R.drawable.default_thumbnail) // image if fail
                .cacheInMemory(true) // cache image in memory
                .cacheOnDisc(true) // cache image in disk
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        options1 = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_thumbnail1) // image on loading
                .showImageForEmptyUri(R.drawable.default_thumbnail1)// image if uri is empty
                .showImageOnFail(R.drawable.default_thumbnail1) // image if fail
                .cacheInMemory(true) // cache image in memory
                .cacheOnDisc(true) // cache image in disk
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                Log.e(tag, "+++++/////");
                // On refresh, the rows shown stay until the 2100 message replaces them with
                // tmpmapList.
                if (NetJudge.isNetworkAvailable(getApplicationContext())) {
                    new GetDatas().execute();
                } else {
                    showToast();
                    // Offline, tmpmapList is emptied so the 2100 message changes nothing and only
                    // ends the refresh animation. The rows already shown stay.
                    tmpmapList.clear();
                    handler.sendEmptyMessage(2100);
                }
            }
        });
        // Only a pull down from the top triggers a refresh; there is no load-more at the bottom.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView = mPullRefreshListView.getRefreshableView();
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        // Shares the application-wide cache held by MainTabHost, in which the key tag maps to the
        // last good JSON body.
        mCache = MainTabHost.mCache;
        // When online, the data is fetched fresh. When offline with no cached body, the fetch is
        // still tried, and if it fails the list stays empty. When offline with a cached body, the
        // body is parsed and mapList is filled here on the main thread, without the 2100 message.
        if (NetJudge.isNetworkAvailable(this)) {
            new GetDatas().execute();
        } else {
            String value = mCache.getAsString(tag);
            if (value == null) {
                new GetDatas(this).execute();
            } else {
                dealDatas(value);
                // Copies the rows one by one into the still-empty mapList; tmpmapList keeps its
                // own rows.
                for (int i = 0; i < tmpmapList.size(); i++) {
                    mapList.add(tmpmapList.get(i));
                }
                Log.e(tag + "tmpcolumns.size()", "" + tmpmapList.size());
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Shows a toast built from the R.layout.toast_net view rather than from text. It is used when
     * a refresh is tried offline.
     */
    public void showToast(){
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_net, null);

        Toast toast = new Toast(this);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Opens UserActivity only when both the remember-me cookie and JSESSIONID are cached and
     * non-empty; otherwise it opens LoginActivity. Any exception thrown while reading them also
     * leads to LoginActivity.
     */
    public void login(View view){
        String spring = "SPRING_SECURITY_REMEMBER_ME_COOKIE";
        DealCookie dealCookie = new DealCookie(this);
        try{
            if(mCache.getAsString(spring).isEmpty() || mCache.getAsString("JSESSIONID" ).isEmpty()){
                Intent intent = new Intent(this,LoginActivity.class);
                startActivity(intent);
            }else if(mCache.getAsString("JSESSIONID" ).equals("") || mCache.getAsString(spring).equals("")){
                Intent intent = new Intent(this,LoginActivity.class);
                startActivity(intent);
            }else{
                Intent intent = new Intent(this,UserActivity.class);
                startActivity(intent);
            }
        }catch (Exception e){
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
        }
    }

    public void search(View view){
        Intent intent = new Intent(this,SearchActivity.class);
        startActivity(intent);
    }

    /**
     * Runs on the main thread. Both GetDatas.onPostExecute and the offline refresh path post
     * message 2100 here.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Replaces the rows with tmpmapList. An empty tmpmapList (offline, or a failed
                // fetch) keeps the rows shown.
                case 2100:
                    if (!tmpmapList.isEmpty())
                        mapList.clear();
                    for(int i = 0;i < tmpmapList.size();++ i){
                        mapList.add(tmpmapList.get(i));
                    }
                    Log.e(tag + "tmpcolumns.size()", "" +tmpmapList.size());
                    adapter.notifyDataSetChanged();
                    // Stops the refresh indicator whether or not the fetch produced rows.
                    mPullRefreshListView.onRefreshComplete();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Flattens the JSON into rows. Each entry of contentColumns gives a header row (type 0), then
     * one row per article, where the first is type 5 and the rest are type 1, then a "more" row
     * (type 2). For example, columns with 3 and 2 articles give 5 + 4 = 9 rows. A JSONException
     * stops parsing but keeps the rows added so far. If contentColumns itself is missing,
     * tmpmapList is left unchanged, because the clear comes after that lookup.
     */
    public void dealDatas(String strResult)  {
        try {
            JSONObject jsonObject = new JSONObject(strResult);
            //获得栏目JSONArray
            JSONArray contentColumns = jsonObject.getJSONArray("contentColumns");
            tmpmapList.clear();
            for (int i = 0; i < contentColumns.length(); i++) {
                JSONObject contentColumn = contentColumns.getJSONObject(i);
                NewsMap newsMap = new NewsMap();
                newsMap.type = 0;
                if (contentColumn.has("columnName"))
                    newsMap.item.put("columnName", contentColumn.getString("columnName"));
                if (contentColumn.has("columnEnglishName"))
                    newsMap.item.put("columnEnglishName", contentColumn.getString("columnEnglishName"));
                tmpmapList.add(newsMap);
                //获取新闻
                JSONArray contents = contentColumn.getJSONArray("content");
                for (int j = 0; j < contents.length(); j++) {
                    News nws = new News();
                    JSONObject content = contents.getJSONObject(j);
                    // Every article field is optional, and a missing one keeps whatever value a
                    // new News starts with.
                    if (content.has("title"))
                        nws.title = content.getString("title");
                    if (content.has("summary"))
                        nws.summary = content.getString("summary");
                    if (content.has("newsId"))
                        nws.newsId = content.getInt("newsId");
                    if (content.has("comments"))
                        nws.comments = content.getInt("comments");
                    if (content.has("clicks"))
                        nws.clicks = content.getInt("clicks");
                    if (content.has("time"))
                        nws.time = content.getLong("time");
                    // Picture URLs keep their JSON order, and the adapter reads indexes 0 to 2
                    // from them.
                    if (content.has("midPicUrl")) {
                        JSONArray picArray = content.getJSONArray("midPicUrl");
                        for (int k = 0; k < picArray.length(); k++) {
                            nws.picUrls.add(picArray.get(k).toString());
                        }
                    }
                    NewsMap newsRow = new NewsMap();
                    // The first article of each column gets type 5, which the adapter draws with
                    // addFirstNews in the big-picture style.
                    if (j == 0)
                        newsRow.type = 5;
                    else
                        newsRow.type = 1;
                    newsRow.item.put("news", nws);
                    tmpmapList.add(newsRow);
                }
                //添加三个点
                NewsMap moreRow = new NewsMap();
                moreRow.type = 2;
                // Unlike the header, the name uses getString, so a column missing it ends parsing
                // here. A missing English name is kept as null: the click handler then opens nothing.
                moreRow.item.put("columnName", contentColumn.getString("columnName"));
                moreRow.item.put("columnEnglishName", contentColumn.opt("columnEnglishName"));
                tmpmapList.add(moreRow);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void call(View v) {
        new ListClickListener();
    }

    /**
     * Fetch-and-parse task. The request and the parsing run on a worker thread, and results reach
     * the UI only through the 2100 message, since the return value is always null.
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
            // Clearing first means a failed request leaves tmpmapList empty, so the 2100 message
            // keeps the rows already shown.
            tmpmapList.clear();
            getDatas();
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Column> result) {
            // Runs on the main thread after doInBackground; the handler does the copy into mapList
            // and ends the refresh.
            handler.sendEmptyMessage(2100);
        }


        public void getDatas() {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            try {
                Log.e(tag, "here");
                HttpResponse response = httpclient.execute(httpGet);
                // The charset comes from the response's Content-Type; when there is none,
                // EntityUtils uses its default.
                String strResult = EntityUtils.toString(response.getEntity());
                // A non-empty body that parses into rows is cached so a later offline start can
                // show it. An empty body reuses the cached copy instead, if there is one.
                if (!strResult.isEmpty()) {
                    dealDatas(strResult);
                    if (!tmpmapList.isEmpty())
                        mCache.put(tag, strResult);
                } else if (mCache.getAsString(tag) != null) {
                    dealDatas(mCache.getAsString(tag));
                }
            }catch (ClientProtocolException e) {
                // Network failures are only logged, and tmpmapList stays empty.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws each mapList row by its type inside a reusable blank container. Every getView call
     * inflates new child views for the row rather than reusing the old ones.
     */
    class ItemAdapter extends BaseAdapter {

        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        @Override
        public int getCount() {
            return mapList.size();
        }

        /**
         * Returns the position itself, not the NewsMap, so callers must read mapList to get the
         * row.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds the single container LinearLayout of the blank row layout, cached through the
         * view's tag.
         */
        private class ViewHolder{
            public LinearLayout[] layouts = new LinearLayout[1];
        }

        /**
         * Chooses a layout by picture count: 0 gives the no-image layout, 1 or 2 give the
         * one-image layout, and 3 or more give the three-image layout with the first three URLs.
         * For example, 2 pictures show only the first, and 5 pictures show the first three.
         */
        public void addNews(ViewHolder viewHolder,News news,int position){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            int num = news.getPicNum();
            View viewNews = null;
            if(num == 2)
                num = 1;
            if(num > 3)
                num = 3;
            Log.e(tag + "num---",""+num);
            switch (num){
                case 0:
                    viewNews = getLayoutInflater().inflate(R.layout.no_image_local_content,null);
                    TextView title = (TextView) viewNews.findViewById(R.id.title);
                    title.setMinHeight(80);
                    title.setText(news.getTitle());
                    break;
                case 1:
                    viewNews = getLayoutInflater().inflate(R.layout.one_image_right,null);
                    title = (TextView) viewNews.findViewById(R.id.title);
                    title.setText(news.getTitle());
                    ImageView imageView = (ImageView) viewNews.findViewById(R.id.icon1);
                    ImageLoader.getInstance().displayImage(news.getPicUrl(0), imageView, options);
                    break;
                case 3:
                    viewNews = getLayoutInflater().inflate(R.layout.three_image_local_content,null);
                    title = (TextView) viewNews.findViewById(R.id.title);
                    title.setText(news.getTitle());
                    ImageView imageView1 = (ImageView) viewNews.findViewById(R.id.icon1);
                    ImageView imageView2 = (ImageView) viewNews.findViewById(R.id.icon2);
                    ImageView imageView3 = (ImageView) viewNews.findViewById(R.id.icon3);
                    ImageLoader.getInstance().displayImage(news.getPicUrl(0), imageView1, options);
                    ImageLoader.getInstance().displayImage(news.getPicUrl(1), imageView2, options);
                    ImageLoader.getInstance().displayImage(news.getPicUrl(2), imageView3, options);
                    break;
                default:
                    break;
            }
            // At position 1, an article with at least one picture has the view built above
            // replaced by the big single-image layout.
            if(position == 1 && news.getPicNum() > 0){
                viewNews = getLayoutInflater().inflate(R.layout.one_image_big,null);
                TextView title = (TextView) viewNews.findViewById(R.id.title);
                title.setText(news.getTitle());
                ImageView imageView = (ImageView) viewNews.findViewById(R.id.icon1);
                ImageLoader.getInstance().displayImage(news.getPicUrl(0), imageView, options1);
            }
            Log.e(tag + "time",""+news.time);
            TextView timeTextView = (TextView) viewNews.findViewById(R.id.time);
            // news.time is read as epoch milliseconds and shown as a date only, in the device's
            // time zone.
            String timeString = sdf.format(new Date(news.time));
            timeTextView.setText(timeString);
            TextView clickTextView = (TextView) viewNews.findViewById(R.id.click);
            clickTextView.setText(news.clicks + " 阅读");
            // For article rows, the listener's position argument carries the news id, not a list
            // index.
            viewNews.setOnClickListener(new ItemListener(1,news.newsId,news.comments));
            viewHolder.layouts[0].addView(viewNews);
        }

        /**
         * Draws the first article of a column. It uses a big single image that fades in the first
         * time its URL is shown, or the no-image layout when the article has no pictures.
         */
        public void addFirstNews(ViewHolder viewHolder,News news,int position){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            int num = news.getPicNum();
            View viewNews;
            if(news.getPicNum() > 0){
                viewNews = getLayoutInflater().inflate(R.layout.one_image_big,null);
                TextView title = (TextView) viewNews.findViewById(R.id.title);
                title.setText(news.getTitle());
                ImageView imageView = (ImageView) viewNews.findViewById(R.id.icon1);
                ImageLoader.getInstance().displayImage(news.getPicUrl(0), imageView, options, animateFirstListener);
            }
            else{
                viewNews = getLayoutInflater().inflate(R.layout.no_image_local_content,null);
                TextView title = (TextView) viewNews.findViewById(R.id.title);
                title.setText(news.getTitle());
            }
            Log.e(tag + "time",""+news.time);
            TextView timeTextView = (TextView) viewNews.findViewById(R.id.time);
            String timeString = sdf.format(new Date(news.time));
            timeTextView.setText(timeString);
            TextView clickTextView = (TextView) viewNews.findViewById(R.id.click);
            clickTextView.setText(news.clicks + " 阅读");
            viewNews.setOnClickListener(new ItemListener(1,news.newsId,news.comments));
            viewHolder.layouts[0].addView(viewNews);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A new container is inflated only when the list has none to recycle, and its holder
            // is stored as the view tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.layout_blank,null);
                viewHolder.layouts[0] = (LinearLayout) convertView.findViewById(R.id.blank);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Clearing is needed because a recycled container still holds the previous row's child
            // view.
            viewHolder.layouts[0].removeAllViews();
            NewsMap mNewsMap = mapList.get(position);//获得NewsMap类对象
            switch (mNewsMap.type){
                case 0:
                    View viewCol = getLayoutInflater().inflate(R.layout.col,null);
                    TextView colView = (TextView) viewCol.findViewById(R.id.clmn);
                    String name = (String) mNewsMap.item.get("columnName");
                    colView.setText(name);
                    // Header and "more" rows pass their list position, so the click handler can
                    // look up the column names.
                    viewCol.setOnClickListener(new ItemListener(0,position,0));
                    viewHolder.layouts[0].addView(viewCol);
                    break;
                case 1:
                    News news = (News) mNewsMap.item.get("news");
                    addNews(viewHolder,news,position);
                    break;
                case 5:
                    News nws = (News) mNewsMap.item.get("news");
                    addFirstNews(viewHolder,nws,position);
                    break;
                case 2:
                    View moreView = getLayoutInflater().inflate(R.layout.layout_three_dots,null);
                    moreView.setOnClickListener(new ItemListener(2,position,0));
                    viewHolder.layouts[0].addView(moreView);
                    break;
                // Rows of any other type are left blank.
                default:
                    break;
            }

            return convertView;
        }

        /**
         * For type 1 (article), position holds the news id and commentNum the comment count. For
         * the other types, position is a mapList index.
         */
        class ItemListener implements View.OnClickListener{
            private int type;
            private int position;
            private int commentNum;

            ItemListener(int type,int position,int commentNum){
                this.type = type;
                this.position = position;
                this.commentNum = commentNum;
            }

            @Override
            public void onClick(View v) {
                // Types 0 and 2 open the column page, if the column has an English name. Type 1
                // opens the article by id.
                if(type != 1) {
                    if (mapList.get(position).item.get("columnEnglishName") == null)
                        return;
                    Intent intent = new Intent(FirstActivity.this, DetailPageActivity.class);
                    // The column page URL is the channel url followed by the English name and a
                    // slash. The row is read at click time, so it reflects whatever mapList holds
                    // at that position then.
                    intent.putExtra("url", url + mapList.get(position).item.get("columnEnglishName").toString() + "/");
                    intent.putExtra("columnName",mapList.get(position).item.get("columnName").toString());
                    startActivity(intent);
                }
                else{
                    Intent intent = new Intent(FirstActivity.this, NewsContent_1.class);
                    intent.putExtra("newsId",position);
                    intent.putExtra("commentNum",commentNum);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Fades an image in only the first time its URI loads. The static list is shared by all
     * adapters and activity instances and never shrinks.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed load gives a null bitmap, and then no animation runs.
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
     * Opens DetailPageActivity with no extras, whichever item is clicked.
     */
    class ListClickListener implements ListView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent,View view,int position,long id){
            Intent intent = new Intent(FirstActivity.this,DetailPageActivity.class);
            startActivity(intent);
        }
    }
}

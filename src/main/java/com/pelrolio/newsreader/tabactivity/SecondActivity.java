/*
 * Shows the second news channel as a pull-to-refresh list of column sections, each with a header
 * row, its news rows and a closing row. The channel's JSON is fetched on a background task, or
 * read from the disk cache when offline. dealDatas flattens it into tmpmapList, a staging list.
 * The main-thread handler then copies it into mapList, the list the adapter reads. Tapping a news
 * row opens the article by id; tapping a header or closing row opens that column's detail page.
 * Pressing back twice within two seconds ends the process.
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

public class SecondActivity extends Activity {

    /**
     * Besides tagging log output, this string is the key under which the last good JSON body is
     * cached.
     */
    private String tag = "SecondActivity---";
    private String url;
    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;
    private ItemAdapter adapter;
    /**
     * Rows the adapter draws. It is changed only on the main thread: in onCreate's offline branch
     * or by message 2100.
     */
    private List<NewsMap> mapList = new ArrayList<NewsMap>();
    /**
     * Staging list that dealDatas fills and the background task writes to before the rows are
     * handed to mapList.
     */
    private List<NewsMap> tmpmapList = new ArrayList<NewsMap>();
    /**
     * Static, so the pending second back press is tracked for the class, not for one instance.
     * mHandler clears it two seconds after the first press.
     */
    private static boolean isExit = false;
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }

    };
    /**
     * Reports the pause to the analytics agent; it is paired with the onResume call below.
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
    private TextView channelNameTView;
    private DisplayImageOptions options;
    private DisplayImageOptions options1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.local);
        // Index 1 of the tab host's channel tables picks this tab's feed; this base URL is also
        // prefixed to column detail URLs.
        url = MainTabHost.channelUrl[1];
        channelNameTView = (TextView) findViewById(R.id.channelName);
        channelNameTView.setText(MainTabHost.channelName[1]);
        // Image options are shared from FirstActivity's static fields, so FirstActivity must have
        // set them before this screen is created.
        options = FirstActivity.options;
        options1 = FirstActivity.options1;
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        //setOnRefreshListener(如果不调用，就无法详细描述刷新时候需要发生的动作)
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        //一般在这里可以加入网络请求代码，在网络请求完成之后，需要调用onRefreshComplete()
                        if(NetJudge.isNetworkAvailable(
                                getApplicationContext())){
                            // The rows shown stay during the request. The fresh rows replace them
                            // only when GetDatas posts 2100.
                            new GetDatas().execute();
                        }else {
                            showToast();
                            tmpmapList.clear();
                            // With no network only the spinner is stopped. tmpmapList is emptied,
                            // so the rows already shown stay as they are.
                            handler.sendEmptyMessage(2100);
                        }
                    }

                });
        // Only a pull from the top refreshes; nothing loads more rows from the bottom.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView = mPullRefreshListView.getRefreshableView();
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        // The cache must exist before any GetDatas runs, because getDatas reads and writes mCache.
        mCache = ACache.get(this);
        if(NetJudge.isNetworkAvailable(
                this)){
            new GetDatas().execute();
        }else {
            // Offline start: the cached body from the last successful fetch is used if there is
            // one.
            String value = mCache.getAsString(tag);
            if(value == null){
                // With no network and no cache the fetch is still attempted; on failure tmpmapList
                // stays empty and the list stays blank.
                new GetDatas(this).execute();
            }else {
                dealDatas(value);
                // Here rows go straight into mapList on the main thread, bypassing message 2100,
                // because no refresh spinner is running.
                for(int i=0;i<tmpmapList.size();i++){
                    mapList.add(tmpmapList.get(i));
                }
                Log.e(tag + "tmpcolumns.size()", "" + tmpmapList.size());
                adapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Inflates toast_net into a short custom toast shown when a pull refresh finds no network.
     */
    public void showToast(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.toast_net, null);
        Toast toast = new Toast(this);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Back is always consumed here, so the default back handling never runs; any other key goes to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean flag =  false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            flag = true;
        }else{
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    /**
     * The first back press arms isExit and shows a prompt; a second press before mHandler clears
     * it finishes the activity.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            // After 2000 ms this message reaches mHandler, which resets isExit so a lone later
            // press only re-arms the prompt.
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            // Ends the whole process, not just this activity.
            System.exit(0);
        }
    }
    /**
     * Message 2100 is the single point where staged rows reach the adapter. It runs on the main
     * thread, replaces mapList with tmpmapList (an empty tmpmapList keeps the rows shown) and ends
     * the pull-to-refresh spinner.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 2100:
                    if(!tmpmapList.isEmpty())
                        mapList.clear();
                    for(int i=0;i<tmpmapList.size();i++){
                        mapList.add(tmpmapList.get(i));
                    }
                    adapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs the network fetch off the main thread. Results travel through tmpmapList rather than
     * through the task's return value.
     */
    class GetDatas extends AsyncTask<Void, Integer, ArrayList<Column>> {
        private Context context;
        public GetDatas(){

        }
        public GetDatas(Context context){
            this.context = context;
        }
        @Override
        protected ArrayList<Column> doInBackground(Void... params) {

            // Clearing first means a failed request leaves tmpmapList empty, which message 2100
            // treats as keep the current rows.
            tmpmapList.clear();

            getDatas();

            // The null result is never read; onPostExecute only signals the handler.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Column> result) {
            // onPostExecute runs on the main thread, so message 2100 is queued there only after
            // doInBackground has finished filling tmpmapList.
            handler.sendEmptyMessage(2100);

        }
        public void getDatas(){
            //HttpGet请求，并得到响应
            HttpClient httpclient = new DefaultHttpClient();
            // A GET on the channel base URL; the response body is read in full as a string.
            HttpGet httpGet = new HttpGet(url);

            try {

                HttpResponse response = httpclient.execute(httpGet);
                //读取响应内容，为空时使用缓存
                String strResult = EntityUtils.toString(response.getEntity());
                // A non-empty body that parses into rows replaces the cached copy under the key
                // tag. An empty body is parsed from the last cached copy instead, if there is one.
                if(!strResult.isEmpty()){
                    dealDatas(strResult);
                    if(!tmpmapList.isEmpty())
                        mCache.put(tag, strResult);
                }
                else if(mCache.getAsString(tag) != null){
                    dealDatas(mCache.getAsString(tag));
                }
            } catch (ClientProtocolException e) {
                // On a protocol or I/O error only the stack trace is printed. tmpmapList keeps
                // whatever was added before the error, often nothing, so the shown rows may stay.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Disk cache created in onCreate and shared by the offline start and the background fetch.
     */
    private ACache mCache;
    /**
     * Parses the channel JSON into flat rows: per column, a header (type 0), then its news, with
     * the first as type 5 and the rest as type 1, then a closing row (type 2). Two columns with 3
     * and 2 news give 0,5,1,1,2,0,5,1,2, nine rows.
     */
    public void dealDatas(String strResult){
        JSONObject jsonObj;
        try{
            jsonObj = new JSONObject(strResult);
            JSONArray contentColumns = jsonObj.getJSONArray("contentColumns");
            // Clearing happens only after contentColumns is found, so invalid JSON or a missing
            // array throws first and leaves tmpmapList unchanged.
            tmpmapList.clear();
            for(int i = 0; i < contentColumns.length(); i++){
                JSONObject columnObject = contentColumns.getJSONObject(i);
                NewsMap mapColumn = new NewsMap();
                // Header rows keep just the names in item; getView shows columnName and the click
                // handler reads columnEnglishName.
                mapColumn.type = 0;
                if(columnObject.has("columnName"))
                    mapColumn.item.put("columnName", columnObject.getString("columnName"));
                if(columnObject.has("columnEnglishName"))
                    mapColumn.item.put("columnEnglishName", columnObject.getString("columnEnglishName"));
                tmpmapList.add(mapColumn);
                // A column with no content array throws here, after its header is already added;
                // parsing stops and later columns are skipped.
                JSONArray contents = columnObject.getJSONArray("content");
                for(int j = 0; j < contents.length(); j++){
                    News nws = new News();
                    JSONObject newsObject = contents.getJSONObject(j);
                    if(newsObject.has("title"))
                        nws.title = newsObject.getString("title");
                    if(newsObject.has("summary"))
                        nws.summary = newsObject.getString("summary");
                    if(newsObject.has("newsId"))
                        nws.newsId = newsObject.getInt("newsId");
                    if(newsObject.has("comments"))
                        nws.comments = newsObject.getInt("comments");
                    if(newsObject.has("clicks"))
                        nws.clicks = newsObject.getInt("clicks");
                    if(newsObject.has("time"))
                        nws.time = newsObject.getLong("time");
                    if(newsObject.has("midPicUrl")){
                        JSONArray picArray=newsObject.getJSONArray("midPicUrl");
                        for(int k = 0; k < picArray.length(); k++){
                            // Each array element is stored as its string form, in order; the
                            // adapter takes up to the first three.
                            nws.picUrls.add(picArray.get(k).toString());
                        }
                    }
                    NewsMap mapNews = new NewsMap();
                    // The first news of every column is marked type 5 so getView draws it with
                    // addFirstNews.
                    if(j == 0)
                        mapNews.type = 5;
                    else
                        mapNews.type = 1;
                    mapNews.item.put("news", nws);
                    tmpmapList.add(mapNews);
                }

                NewsMap mapThree = new NewsMap();
                mapThree.type = 2;
                // Unlike the header, the footer reads the name without a has() check. A column
                // lacking it throws here and ends parsing, but the rows already added stay in
                // tmpmapList. A missing English name is kept as null, and the row opens nothing.
                mapThree.item.put("columnName", columnObject.getString("columnName"));
                mapThree.item.put("columnEnglishName", columnObject.opt("columnEnglishName"));
                tmpmapList.add(mapThree);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void call(View v){
        new ListClickListener();
    }
    class ListClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(SecondActivity.this,DetailPageActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Builds each row inside one reusable blank container; the inner view is re-inflated on every
     * getView call by row type.
     */
    class ItemAdapter extends BaseAdapter{

        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        @Override
        public int getCount() {
            return  mapList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the NewsMap row.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Picks a layout from the picture count: 0 shows text only, 1 or 2 show the first picture
         * on the right, 3 or more show three pictures. For example, 5 pictures become num 3 and
         * use picture URLs 0, 1 and 2.
         */
        public void addNews(ViewHolder viewHolder, News news,int position){
            SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy.MM.dd" );
            View viewNews = null;
            int num = news.getPicNum();
            if(num==2)
                num = 1;
            if(num>3)
                num=3;
            switch (num) {
                case 0:
                    viewNews = getLayoutInflater().inflate(
                            R.layout.no_image_local_content, null);
                    TextView titleTextView = (TextView) viewNews
                            .findViewById(R.id.title);
                    titleTextView.setText(news.getTitle());
                    break;
                case 1: // 有1、2张图片取第一张
                    viewNews = getLayoutInflater().inflate(
                            R.layout.one_image_right, null);
                    TextView titleTextView1 = (TextView) viewNews
                            .findViewById(R.id.title);
                    titleTextView1.setText(news.getTitle());
                    ImageView iconView = (ImageView) viewNews
                            .findViewById(R.id.icon1);
                    ImageLoader.getInstance().displayImage(news.getPicUrl(0), iconView,
                            options);
                    break;
                case 3: // >=3张
                    viewNews = getLayoutInflater().inflate(
                            R.layout.three_image_local_content, null);
                    TextView titleTextView3 = (TextView) viewNews
                            .findViewById(R.id.title);
                    titleTextView3.setText(news.getTitle());
                    ImageView iconView1 = (ImageView) viewNews
                            .findViewById(R.id.icon1);
                    ImageView iconView2 = (ImageView) viewNews
                            .findViewById(R.id.icon2);
                    ImageView iconView3 = (ImageView) viewNews
                            .findViewById(R.id.icon3);
                    ImageLoader.getInstance().displayImage(news.getPicUrl(0), iconView1,
                            options);
                    ImageLoader.getInstance().displayImage(news.getPicUrl(1), iconView2,
                            options);
                    ImageLoader.getInstance().displayImage(news.getPicUrl(2), iconView3,
                            options);
                    break;
            }
            // A news row at list position 1 with any picture is re-inflated as the big
            // single-image layout using options1, replacing the view chosen above.
            if(position==1&&news.getPicNum()>0){
                viewNews = getLayoutInflater().inflate(
                        R.layout.one_image_big, null);
                TextView titleTextView1 = (TextView) viewNews
                        .findViewById(R.id.title);
                titleTextView1.setText(news.getTitle());
                ImageView iconView = (ImageView) viewNews
                        .findViewById(R.id.icon1);
                ImageLoader.getInstance().displayImage(news.getPicUrl(0), iconView,
                        options1);
            }
            TextView timeTextView = (TextView) viewNews.findViewById(R.id.time);
            // time is taken as epoch milliseconds and shown as year.month.day in the device time
            // zone.
            String timeString=sdf.format(new Date(news.time ));
            timeTextView.setText(timeString);
            TextView clickTextView = (TextView) viewNews
                    .findViewById(R.id.click);
            clickTextView.setText(news.clicks + " 阅读");
            // For news rows the listener's position slot carries the newsId, not a list index.
            viewNews.setOnClickListener(new ItemListener(1, news.newsId, news.comments));
            viewHolder.layouts[0].addView(viewNews);
        }
        /**
         * Draws a column's lead story: the big single-image layout if it has at least one picture,
         * otherwise the text-only layout.
         */
        public void addFirstNews(ViewHolder viewHolder,News news,int position){
            SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy.MM.dd" );
            View viewNews;
            if(news.getPicNum()>0){
                viewNews = getLayoutInflater().inflate(
                        R.layout.one_image_big, null);
                TextView titleTextView1 = (TextView) viewNews
                        .findViewById(R.id.title);
                titleTextView1.setText(news.getTitle());
                ImageView iconView = (ImageView) viewNews
                        .findViewById(R.id.icon1);
                // Unlike addNews's big-image case, this uses options, not options1.
                ImageLoader.getInstance().displayImage(news.getPicUrl(0), iconView,
                        options);
            }
            else{
                viewNews = getLayoutInflater().inflate(
                        R.layout.no_image_local_content, null);
                TextView titleTextView = (TextView) viewNews
                        .findViewById(R.id.title);
                titleTextView.setText(news.getTitle());
            }
            Log.e(tag+"time",""+news.time);
            TextView timeTextView = (TextView) viewNews.findViewById(R.id.time);
            String timeString=sdf.format(new Date(news.time ));
            timeTextView.setText(timeString);
            TextView clickTextView = (TextView) viewNews
                    .findViewById(R.id.click);
            clickTextView.setText(news.clicks + " 阅读");
            viewNews.setOnClickListener(new ItemListener(1, news.newsId, news.comments));
            viewHolder.layouts[0].addView(viewNews);
        }
        /**
         * Reuses convertView's holder when given one. Each row type adds exactly one child to the
         * container, and unknown types leave it empty.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder viewHolder;
            if(convertView == null)
            {
                viewHolder = new ViewHolder();
                v = getLayoutInflater().inflate(
                        R.layout.layout_blank, null);
                viewHolder.layouts[0] = (LinearLayout) v.findViewById(R.id.blank);
                v.setTag(viewHolder);
            }
            else
                viewHolder = (ViewHolder) v.getTag();

            // A recycled container still holds the previous row's child; without this clear,
            // children would pile up across rows.
            viewHolder.layouts[0].removeAllViews();
            NewsMap mNewsMap = mapList.get(position);
            switch (mNewsMap.type) {
                case 0: // 栏目
                    View viewCol = getLayoutInflater().inflate(R.layout.col,
                            null);
                    TextView colView = (TextView) viewCol.findViewById(R.id.clmn);
                    String name = (String) mNewsMap.item.get("columnName");
                    colView.setText(name);
                    // Header and closing rows pass their list index so the listener can read that
                    // row's names from mapList.
                    viewCol.setOnClickListener(new ItemListener(0, position, 0));
                    viewHolder.layouts[0].addView(viewCol);
                    break;
                case 5:
                    News nws = (News) mNewsMap.item.get("news");
                    addFirstNews(viewHolder, nws, position);
                    break;
                case 1: // 普通新闻
                    News news = (News) mNewsMap.item.get("news");
                    addNews(viewHolder, news, position);
                    break;
                case 2: // 三个点的
                    View moreView = getLayoutInflater().inflate(
                            R.layout.layout_three_dots, null);
                    moreView.setOnClickListener(new ItemListener(2, position, 0));
                    viewHolder.layouts[0].addView(moreView);
                    break;
            }
            return v;
        }
        /**
         * Opens either a column detail page (types 0 and 2) or an article (type 1); the meaning of
         * position depends on type.
         */
        class ItemListener implements View.OnClickListener{
            private int type;// 0栏目 1新闻 2多一点
            private int position;
            private int commentNum;

            ItemListener(int type, int position,int commentNum) {
                super();
                this.type = type;
                this.position = position;
                this.commentNum = commentNum;
            }

            @Override
            public void onClick(View v) {
                if (type != 1) {
                    // A row with no English name opens nothing. For closing rows this is the case
                    // when the JSON lacked columnEnglishName, since opt stored null.
                    if (mapList.get(position).item.get("columnEnglishName") == null)
                        return;
                    Intent intent = new Intent(SecondActivity.this, DetailPageActivity.class);
                    // Detail URL is the channel base URL, the column's English name and a slash;
                    // with English name sports it ends in sports/.
                    intent.putExtra("url",
                            url+ mapList.get(position).item
                                    .get("columnEnglishName").toString()+"/");
                    intent.putExtra("columnName", mapList.get(position).item.get("columnName").toString());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SecondActivity.this, NewsContent_1.class);
                    // Here position holds the newsId stored by addNews or addFirstNews, passed on
                    // with the comment count.
                    intent.putExtra("newsId", position);
                    intent.putExtra("commentNum", commentNum);
                    startActivity(intent);
                }
            }
        }

        /**
         * Holds the row's single container, fetched once per inflated view and reused through the
         * view tag.
         */
        private class ViewHolder{
            public LinearLayout[] layouts = new LinearLayout[1];
        }
    }
    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading; later loads of
     * the same URI show at once.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so every listener shares one record of shown URIs, safe to
         * touch from loader threads. Entries are never removed.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only a successfully loaded bitmap counts, so a failed load can still fade in on
                // a later attempt.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}

/*
 * Shows a pull-to-refresh list of news, grouped by column, for channel index 3 of MainTabHost. A
 * GetDatas task fetches the channel JSON off the main thread, caches a non-empty body in ACache
 * under the tag key, and parses it with dealDatas into a flat list of typed NewsMap rows.
 * onPostExecute then posts message 2100, and the main-thread handler copies that list into mapList
 * and refreshes the adapter. If the app starts offline and a cached copy exists, the copy is
 * parsed straight into mapList on the main thread. ItemAdapter draws each row by its type, and
 * taps open either a column page or an article. Pressing Back twice within two seconds ends the
 * process.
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

public class ForthActivity extends Activity {
	/**
	 * Besides prefixing log messages, tag is the ACache key for the raw channel JSON, so renaming
	 * it loses access to the cached copy.
	 */
	private String tag = "ForthActivity---";
	/**
	 * These are not built here: onCreate reads both from FirstActivity's static fields, and they
	 * are passed to ImageLoader for thumbnails (options) and for the big picture drawn by addNews
	 * (options1).
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options1;
	/**
	 * Backs the adapter and is only changed on the main thread; tmpmapList is the last list built
	 * by dealDatas, possibly on the background thread, and copied in here on message 2100.
	 */
	private List<NewsMap> mapList = new ArrayList<NewsMap>();
	/**
	 * volatile so that the list reference assigned at the end of dealDatas on the worker thread is
	 * seen when the handler reads it on the main thread.
	 */
	private volatile List<NewsMap> tmpmapList = new ArrayList<NewsMap>();

	private PullToRefreshListView mPullRefreshListView;

	private ListView listView;
	private ItemAdapter adapter;
	private TextView channelNameTView;
	private String url;
	private ACache mCache;

	/**
	 * This flag is static, so it is shared by every instance. The first Back press sets it and
	 * mHandler clears it 2000 ms later.
	 */
	private static boolean isExit = false;
	/**
	 * Whatever message it receives, this handler only clears the exit flag.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ForthActivity.isExit = false;// 把标记设为flase
		}
	};
	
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
		
		// Index 3 selects this tab's entry in MainTabHost's parallel arrays channelUrl and
		// channelName, so both arrays need at least four entries.
		url = MainTabHost.channelUrl[3];
		Log.e(tag + "url", url);
		channelNameTView = (TextView) findViewById(R.id.channelName);
		channelNameTView.setText(MainTabHost.channelName[3]);

		options = FirstActivity.options;
		options1 = FirstActivity.options1;

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.e(tag, "+++++/////");
						// Online: the rows stay until message 2100 replaces them. Offline: 2100
						// shows the last list again, which leaves the current rows and stops the
						// refresh spinner.
						if (NetJudge.isNetworkAvailable(getApplicationContext())) {
							new GetDatas().execute();
						} else {
							showToast();
							handler.sendEmptyMessage(2100);
						}
					}
				});
		// Only a downward pull from the top of the list triggers onRefresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// The adapter goes on the inner ListView returned by getRefreshableView, not on the
		// pull-to-refresh wrapper.
		listView = mPullRefreshListView.getRefreshableView();
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);

		// getDatas writes to mCache, so mCache has to be set before either execute call below, as
		// it is here.
		mCache = ACache.get(this);
		// If the app starts offline with no cached JSON, a task is still started, and its outcome
		// reaches the list through message 2100 like any other load.
		if (NetJudge.isNetworkAvailable(this)) {
			new GetDatas().execute();
		} else {
			String value = mCache.getAsString(tag);
			if (value==null) {
				new GetDatas(this).execute();
			} else {
				// dealDatas runs synchronously here, so tmpmapList already holds the parsed rows
				// on the next line. They are copied in directly rather than through message 2100,
				// because no refresh is in progress to complete.
				dealDatas(value);
				for (int i = 0; i < tmpmapList.size(); i++) {
					mapList.add(tmpmapList.get(i));
				}
				Log.e(tag + "tmpcolumns.size()", "" + tmpmapList.size());
				adapter.notifyDataSetChanged();
			}			
		}
	}

	/**
	 * Shows the custom toast_net layout as the toast view instead of a text toast.
	 */
	public void showToast() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.toast_net, null);

		Toast toast = new Toast(this);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Opens UserActivity only when the cached SPRING_SECURITY_REMEMBER_ME_COOKIE and JSESSIONID
	 * values are both non-empty; any other case opens LoginActivity. A null from getAsString makes
	 * isEmpty throw, and the catch below also opens LoginActivity.
	 */
	public void login(View view) {
		String spring = "SPRING_SECURITY_REMEMBER_ME_COOKIE";
		try{
			if (!mCache.getAsString(spring).isEmpty()&&!mCache.getAsString("JSESSIONID").isEmpty()) {
				if (!mCache.getAsString("JSESSIONID").equals("")&&!mCache.getAsString(spring).equals("")) {
					Intent intent = new Intent(this, UserActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		}catch(Exception e){
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}	
	}

	public void search(View view) {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Trace: the first Back sets isExit and shows the toast. A second Back within 2000 ms finishes
	 * the activity and calls System.exit(0). Once the delayed message clears the flag, the next
	 * Back shows the toast again.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;// 准备退出
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}

	// Item types: 0 column header, 1 news, 5 first news of a column, 2 "more" row
	public void dealDatas(String strResult) {
		// Built apart and handed over whole at the end, so that a list message 2100 may be
		// reading is never changed.
		List<NewsMap> tmpmapList = new ArrayList<NewsMap>();
		try {
			int i, j, k;
			JSONObject json;
			NewsMap mNewsMap;

			// Text that is not JSON, or has no contentColumns array, throws JSONException, which
			// the catch below handles. Rows added before the failure are still handed over, so an
			// error inside column 2 leaves column 1's rows plus column 2's header.
			JSONObject jsonObj = new JSONObject(strResult); // String转化成json格式
			JSONArray contentColumns = jsonObj.getJSONArray("contentColumns");
			// Worked example: a column with three stories yields five rows in order, types 0, 5,
			// 1, 1, 2.
			for (i = 0; i < contentColumns.length(); i++) {
				json = contentColumns.getJSONObject(i);
				mNewsMap = new NewsMap();
				mNewsMap.type = 0;
				if (json.has("columnName"))
					mNewsMap.item.put("columnName", json.getString("columnName"));
				if (json.has("columnEnglishName"))
					mNewsMap.item.put("columnEnglishName",
							json.getString("columnEnglishName"));
				tmpmapList.add(mNewsMap);

				// getJSONArray throws if a column has no content array, which ends parsing at that
				// column's header.
				JSONArray contents = json.getJSONArray("content");

				for (j = 0; j < contents.length(); j++) {
					News nws = new News();
					json = contents.getJSONObject(j);
					if (json.has("title"))
						nws.title = json.getString("title");
					if (json.has("summary"))
						nws.summary = json.getString("summary");
					if (json.has("newsId"))
						nws.newsId = json.getInt("newsId");
					if (json.has("comments"))
						nws.comments = json.getInt("comments");
					if (json.has("clicks"))
						nws.clicks = json.getInt("clicks");
					if (json.has("time"))
						nws.time = json.getLong("time");
					if (json.has("midPicUrl")) {
						JSONArray picArray = json.getJSONArray("midPicUrl");
						for (k = 0; k < picArray.length(); k++)
							nws.picUrls.add(picArray.get(k).toString());
					}
					mNewsMap = new NewsMap();
					// The first story of a column becomes type 5 and is drawn by addFirstNews with a
					// large picture.
					if (j != 0)
						mNewsMap.type = 1;
					else
						mNewsMap.type = 5;
					mNewsMap.item.put("news", nws);
					tmpmapList.add(mNewsMap);
				}
				mNewsMap = new NewsMap();
				mNewsMap.type = 2;
				// Unlike the header row above, this row reads columnName and columnEnglishName
				// with getString and no has() check. A missing key therefore throws and ends
				// parsing, and ItemListener later reads both keys from this row.
				mNewsMap.item.put("columnName", contentColumns.getJSONObject(i)
						.getString("columnName"));
				mNewsMap.item.put("columnEnglishName",
						contentColumns.getJSONObject(i).getString(
								"columnEnglishName"));
				tmpmapList.add(mNewsMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The field is assigned only after parsing finishes or fails, so a reader never sees a
		// partly built list change underneath it.
		this.tmpmapList = tmpmapList;
	}

	public void call(View v) {
		new ListClickListener();
	}
	
	/**
	 * Holds the single container LinearLayout that each recycled row draws its current content
	 * into.
	 */
	private class ViewHolder {
		public LinearLayout[] layouts = new LinearLayout[1];
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Replaces mapList with tmpmapList, read once as a task may hand over a new one. An
			// empty one (a failed load) keeps the rows shown.
			case 2100:
				List<NewsMap> parsed = tmpmapList;
				if (!parsed.isEmpty())
					mapList.clear();
				mapList.addAll(parsed);
				Log.e(tag + "tmpcolumns.size()", "" + tmpmapList.size());
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;

			default:
				break;
			}
			// The message goes on to the base Handler after the switch, including for unknown
			// codes.
			super.handleMessage(msg);
		}
	};
	
	/**
	 * The request and parse run in doInBackground; onPostExecute runs on the main thread and only
	 * posts message 2100, since the data travels through tmpmapList rather than the result.
	 */
	class GetDatas extends AsyncTask<Void, Integer, ArrayList<Column>> {
		private Context context;

		public GetDatas() {
		}

		public GetDatas(Context context) {
			this.context = context;
		}

		protected ArrayList<Column> doInBackground(Void... params) {			
			// The handoff list is reset first. If the request fails, or the body is empty with no
			// cache, message 2100 then finds an empty list and keeps the rows already shown.
			tmpmapList = new ArrayList<NewsMap>();

			getDatas();

			return null;
		}

		protected void onPostExecute(ArrayList<Column> result) {
			handler.sendEmptyMessage(2100);
		}

		public void getDatas() {
			// 使用HttpGet请求远程URL
			HttpClient httpclient = new DefaultHttpClient();
			// url is the channel URL read from MainTabHost in onCreate.
			HttpGet httpGet = new HttpGet(url);
			
			try {
				Log.e(tag,"here");
				HttpResponse response = httpclient.execute(httpGet);
				String strResult = EntityUtils.toString(response
						.getEntity());
				// Only a non-empty body overwrites the cache. An empty body is answered from the
				// cached copy, if there is one.
				if (!strResult.isEmpty()) {
					// The raw body is cached before it is parsed, so the cached copy is the server
					// text even if parsing then fails.
					mCache.put(tag, strResult);
					dealDatas(strResult);
				}else {
					String cached = mCache.getAsString(tag);
					if (cached != null) {
						dealDatas(cached);
					}
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs after success or after a caught protocol or I/O error, since both catches fall
			// through to it.
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	class ItemAdapter extends BaseAdapter {		
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		@Override
		public int getCount() {
			// The count follows mapList, which only the main thread changes, so it matches the
			// list getView reads.
			return mapList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The picture count picks the layout: 0 gives text only, 1 or 2 gives one image on the
		 * right (2 folds to 1), and 3 or more gives three images (capped at 3). For example,
		 * picNum 2 becomes num 1, so one_image_right shows the first URL.
		 */
		public void addNews(ViewHolder holder, News news,int position){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			View view = null;
			int num = news.getPicNum();
			if (num==2) {
				num=1;
			}
			if (num>3) {
				num=3;
			}
			Log.e(tag +"num---",""+num);
			switch (num) {
			case 0:
				view = getLayoutInflater().inflate(R.layout.no_image_local_content, null);
				TextView title = (TextView)view.findViewById(R.id.title);
				title.setText(news.getTitle());
				break;

			case 1:
				view = getLayoutInflater().inflate(R.layout.one_image_right, null);
				title = (TextView)view.findViewById(R.id.title);
				title.setText(news.getTitle());
				
				ImageView icon = (ImageView)view.findViewById(R.id.icon1);
				ImageLoader.getInstance().displayImage(news.getPicUrl(0), icon,options);
				break;
				
			case 3:
				view = getLayoutInflater().inflate(R.layout.three_image_local_content, null);
				title = (TextView)view.findViewById(R.id.title);
				title.setText(news.getTitle());
				
				ImageView icon1 = (ImageView)view.findViewById(R.id.icon1);
				ImageView icon2 = (ImageView)view.findViewById(R.id.icon2);
				ImageView icon3 = (ImageView)view.findViewById(R.id.icon3);
				ImageLoader.getInstance().displayImage(news.getPicUrl(0), icon1,options);
				ImageLoader.getInstance().displayImage(news.getPicUrl(1), icon2,options);
				ImageLoader.getInstance().displayImage(news.getPicUrl(2), icon3,options);
				break;
			default:
				break;
			}
			// At list position 1, a story with any picture is rebuilt with the big-image layout
			// using options1, replacing the view chosen by the switch.
			if ((position == 1) && (news.getPicNum() > 0)) {
				view = getLayoutInflater().inflate(R.layout.one_image_big, null);
				TextView title = (TextView)view.findViewById(R.id.title);
				title.setText(news.getTitle());
				
				ImageView icon = (ImageView)view.findViewById(R.id.icon1);
				ImageLoader.getInstance().displayImage(news.getPicUrl(0), icon,options1);
			}
			
			Log.e(tag+"time",""+news.time);
			// time and click are looked up on whichever layout was inflated, so each of these
			// layouts needs both ids or setText fails. news.time is used as milliseconds since the
			// epoch, as Date(long) expects.
			TextView time = (TextView)view.findViewById(R.id.time);
			time.setText(sdf.format(new Date(news.time)));
			
			TextView click = (TextView)view.findViewById(R.id.click);
			click.setText(news.clicks+" 阅读");
			// Type 1 passes newsId in the listener's position slot and the comment count as its
			// last argument.
			view.setOnClickListener(new ItemListener(1, news.newsId, news.comments));
			holder.layouts[0].addView(view);
		}

		/**
		 * Draws a column's first story with the big-image layout when it has any picture,
		 * otherwise with the text-only layout. The time and click views are filled the same way as
		 * in addNews.
		 */
		public void addFirstNews(ViewHolder holder, News news,int position){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			news.getPicNum();			
			View view = null;			
			if (news.getPicNum() > 0) {
				view = getLayoutInflater().inflate(R.layout.one_image_big, null);
				TextView title = (TextView)view.findViewById(R.id.title);
				title.setText(news.getTitle());
				
				ImageView icon = (ImageView)view.findViewById(R.id.icon1);
				ImageLoader.getInstance().displayImage(news.getPicUrl(0), icon,options);
			}
			else{
				view = getLayoutInflater().inflate(R.layout.no_image_local_content, null);
				TextView title = (TextView)view.findViewById(R.id.title);
				title.setText(news.getTitle());				
			}
			
			Log.e(tag+"time",""+news.time);
			TextView time = (TextView)view.findViewById(R.id.time);
			time.setText(sdf.format(new Date(news.time)));
			
			TextView click = (TextView)view.findViewById(R.id.click);
			click.setText(news.clicks+" 阅读");
			view.setOnClickListener(new ItemListener(1, news.newsId, news.comments));
			holder.layouts[0].addView(view);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			if (convertView == null) {
				holder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.layout_blank, null);

				holder.layouts[0] = (LinearLayout) view.findViewById(R.id.blank);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.layouts[0].removeAllViews();
			
			NewsMap mNewsMap = mapList.get(position);
			switch (mNewsMap.type) {
			case 0:
				View viewCol = getLayoutInflater().inflate(R.layout.col, null);
				TextView colView = (TextView) viewCol.findViewById(R.id.clmn);
				String name = (String) mNewsMap.item.get("columnName");
				colView.setText(name);
				// Header and "more" rows pass their list position, so onClick reads the column
				// names from mapList at tap time.
				viewCol.setOnClickListener(new ItemListener(0, position,0));
				holder.layouts[0].addView(viewCol);
				break;
			case 1:
				News news = (News) mNewsMap.item.get("news");			
				addNews(holder, news, position);
				break;
			case 5:
				news = (News) mNewsMap.item.get("news");
				addFirstNews(holder, news, position);
				break;
			// Type 2 is the "more" row, which opens the same column page as the header.
			case 2:
				viewCol = getLayoutInflater().inflate(R.layout.layout_three_dots, null);
				viewCol.setOnClickListener(new ItemListener(2, position, 0));
				holder.layouts[0].addView(viewCol);
				break;
			}
			return view;
		}

		/**
		 * Type 1 opens the article screen with a news id; any other type opens the column page for
		 * the row at the stored position.
		 */
		class ItemListener implements View.OnClickListener {
			private int type;
			private int position;
			private int commentNum;
			ItemListener(int type, int position,int commentNum) {
				this.type = type;
				this.position = position;
				this.commentNum = commentNum;
			}

			@Override
			public void onClick(View v) {
				Intent intent;
				if (type != 1) {
					intent = new Intent(ForthActivity.this,
							DetailPageActivity.class);
					// The column URL is the channel url followed by columnEnglishName and a slash,
					// so for a name abc the extra is url plus abc/.
					intent.putExtra("url", url
							+ mapList.get(position).item
									.get("columnEnglishName").toString() + "/");
					intent.putExtra("columnName",mapList.get(position).item.get("columnName").toString());
					startActivity(intent);
				} else {
					intent = new Intent(ForthActivity.this, NewsContent_1.class);
					// Here position holds the newsId passed in by addNews or addFirstNews.
					intent.putExtra("newsId", this.position);
					intent.putExtra("commentNum",commentNum);
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Fades in an image only the first time its URI finishes loading. The static synchronized list
	 * remembers those URIs for the whole process, across every adapter that uses this listener.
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
	 * On an item click, opens DetailPageActivity without extras.
	 */
	class ListClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent(ForthActivity.this,DetailPageActivity.class);
			startActivity(intent);
			
		}
	}
}

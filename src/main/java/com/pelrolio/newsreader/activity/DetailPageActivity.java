/*
 * Shows one news column as a pull-to-refresh list that is filled page by page from a JSON service.
 * A GetDatas task builds the page URL from baseUrl, sets loading, and parses the page into
 * tmpnewsList off the main thread. Its completion posts message 200, and the handler then appends
 * tmpnewsList to newsList, clears loading and redraws ItemAdapter. A header pull or refresh()
 * clears the list and reloads page 1, and a footer pull fetches currentNo + 1 until pageCount is
 * reached. Each row picks a layout by its picture count, and tapping it opens NewsContent_1.
 */
package com.pelrolio.newsreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.tabactivity.FirstActivity;
import com.pelrolio.newsreader.util.Column;
import com.pelrolio.newsreader.util.News;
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

public class DetailPageActivity extends Activity {
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	/**
	 * baseUrl comes from the "url" extra and never changes, while url is rebuilt by every GetDatas
	 * constructor.
	 */
	private String url, baseUrl;
	
	/**
	 * The background task fills tmpnewsList, and newsList is the only list the adapter reads, so
	 * rows change only on the main thread.
	 */
	public List<News> tmpnewsList = new ArrayList<News>();
	public List<News> newsList = new ArrayList<News>();
	public Column column;
	private String tag = "DetailPageActivity---";
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private ItemAdapter adapter;
	/**
	 * Both start at 1 and are overwritten by each response's "pageCount" and "currentNo"; if a
	 * fetch fails before those keys are read, the old values stay and the next footer pull asks
	 * for the same page again.
	 */
	private int pageCount = 1, currentNo = 1;// 总页数、当前页数
	private boolean loading;// 有页面正在加载：建任务时置true，消息200里置false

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

		setContentView(R.layout.detailpage);
		Intent intent = this.getIntent();
		baseUrl = intent.getStringExtra("url");
		// The "url" extra is a base to which the page number is appended, so page 1 is baseUrl +
		// "1".
		url = baseUrl + "1";
		String name = intent.getStringExtra("columnName");
		android.widget.TextView title = (TextView) this.findViewById(R.id.catalog);
		title.setText(name);

		// The same static display options from FirstActivity are passed to every displayImage call
		// in the adapter.
		options = FirstActivity.options;

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables the header pull (reload) and the footer pull (load more) that onRefresh
		// tells apart with the mode it was pulled in (getCurrentMode()).
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull while a page is loading only waits for that load's message 200, which ends
				// the indicator. The header pull clears newsList first, because handler message 200
				// only appends. Load more runs only while currentNo + 1 <= pageCount. With currentNo
				// 3 and pageCount 3 it sends 300 instead of fetching.
				if (loading)
					return;
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					newsList.clear();
					adapter.notifyDataSetChanged();
					new GetDatas("1").execute();
				} else {
					// Load more
					if (currentNo + 1 <= pageCount) {
						new GetDatas("" + (currentNo + 1)).execute();
					} else {
						handler.sendEmptyMessage(300);
					}

				}
			}

		});
		// The inner ListView is the one the adapter is attached to; the wrapper only supplies the
		// pull gestures.
		listView = mPullRefreshListView.getRefreshableView();

		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		// 访问网络来获得列表数据
		new GetDatas("1").execute();
	}

	// 返回键
	public void back(View view) {
		this.finish();
	}

	// 刷新新闻列表
	public void refresh(View view) {
		if (loading)
			return;
		newsList.clear();
		adapter.notifyDataSetChanged();
		new GetDatas("1").execute();
	}

	// 获取数据的类
	class GetDatas extends AsyncTask<Void, Integer, Integer> {

		/**
		 * url is an activity field. No task is built while another is loading, so it holds this
		 * task's page until its message 200.
		 */
		public GetDatas(String tails) {
			url = baseUrl + tails;
			loading = true;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// tmpnewsList is refilled here off the main thread and copied into newsList by the
			// handler on the main thread, before any other task is built.
			tmpnewsList.clear();
			getDatas();
			return null;
		}

		/**
		 * This runs on the main thread even when getDatas failed, so message 200 always follows
		 * and loading is reset; a failed load appends whatever tmpnewsList holds.
		 */
		protected void onPostExecute(Integer result) {
			handler.sendEmptyMessage(200);
		}

		/**
		 * The response must have top-level "pageCount", "currentNo" and a "content" array, or a
		 * JSONException stops the parse with nothing added. A failure partway through the array
		 * keeps the items added before it. Keys missing from an item leave the News defaults in
		 * place, and each "midPicUrl" entry is stored through toString().
		 */
		public void getDatas() {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = null;
			try {
				response = httpclient.execute(httpGet);
				String strResult = EntityUtils.toString(response.getEntity());
				JSONObject jsonobject = new JSONObject(strResult);

				pageCount = jsonobject.getInt("pageCount");
				currentNo = jsonobject.getInt("currentNo");
				JSONArray contents = jsonobject.getJSONArray("content");
				for (int i = 0; i < contents.length(); i++) {
					News news = new News();
					JSONObject newsObject = contents.getJSONObject(i);
					if (newsObject.has("title"))
						news.title = newsObject.getString("title");
					if (newsObject.has("summary"))
						news.summary = newsObject.getString("summary");
					if (newsObject.has("clicks"))
						news.clicks = newsObject.getInt("clicks");
					if (newsObject.has("time"))
						news.time = newsObject.getLong("time");
					if (newsObject.has("comments"))
						news.comments = newsObject.getInt("comments");
					if (newsObject.has("newsId"))
						news.newsId = newsObject.getInt("newsId");
					if (newsObject.has("comments"))
						news.comments = newsObject.getInt("comments");
					if (newsObject.has("midPicUrl")) {
						JSONArray picUrls = newsObject
								.getJSONArray("midPicUrl");
						for (int j = 0; j < picUrls.length(); j++) {
							news.picUrls.add(picUrls.get(j).toString());
						}
					}
					tmpnewsList.add(news);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Row views are built from newsList by position, and getItem returns the position itself
	 * rather than the News.
	 */
	class ItemAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder caches only the row's container. The content view inside it is inflated
			// fresh on every call and swapped in after removeAllViews, so a recycled row never
			// keeps the previous item's content.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.detailpage_layout, null);
				holder.layouts[0] = (LinearLayout) convertView
						.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.layouts[0].removeAllViews();
				// The loop body runs exactly once, for the single container in layouts.
				for (int i = 0; i < 1; i++) {
					View view = null;
					int num = newsList.get(position).getPicNum();
					Log.e(tag+"num",num+"");
					if (num==2)
						num = 1;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

					// This maps the picture count to a layout. For example, 0 gives the text-only
					// row, 1 or 2 give one picture using URL 0, and 5 becomes 3 and shows URLs 0
					// to 2.
					switch (num >3 ? 3:(2==num?1:num)) {
					case 0:// 没有图片
						view = getLayoutInflater().inflate(
								R.layout.no_image_local_content, null);
						TextView title0 = (TextView) view
								.findViewById(R.id.title);
						title0.setText(newsList.get(position).getTitle());
						break;
					case 1:// 一到两个图片，只显示一个
						view = getLayoutInflater().inflate(
								R.layout.one_image_right,
								null);
						TextView title1 = (TextView) view
								.findViewById(R.id.title);
						title1.setText(newsList.get(position).getTitle());
						ImageView icon = (ImageView) view.findViewById(R.id.icon1);
						ImageLoader.getInstance().displayImage(
								newsList.get(position).getPicUrl(0), icon,
								options);
						break;
					case 3:// 三个及以上图片，显示三个
						view = getLayoutInflater().inflate(
								R.layout.three_image_local_content, null);
						TextView title3 = (TextView) view
								.findViewById(R.id.title);
						title3.setText(newsList.get(position).getTitle());
						ImageView icon1 = (ImageView) view
								.findViewById(R.id.icon1);
						ImageView icon2 = (ImageView) view
								.findViewById(R.id.icon2);
						ImageView icon3 = (ImageView) view
								.findViewById(R.id.icon3);
						ImageLoader.getInstance().displayImage(
								newsList.get(position).getPicUrl(0), icon1,
								options);
						ImageLoader.getInstance().displayImage(
								newsList.get(position).getPicUrl(1), icon2,
								options);
						ImageLoader.getInstance().displayImage(
								newsList.get(position).getPicUrl(2), icon3,
								options);
						break;
					default:
						break;
					}
					TextView time = (TextView) view.findViewById(R.id.time);
					// time is read as milliseconds since the epoch and shown with the yyyy.MM.dd
					// pattern built above.
					String dateTime = sdf.format(new Date(newsList.get(position).time));
					time.setText(dateTime);
					TextView click = (TextView) view.findViewById(R.id.click);
					click.setText(newsList.get(position).clicks + " 阅读");
					// The id and comment count are copied into the listener when the row is bound,
					// so a later change to newsList does not affect an existing click target.
					view.setOnClickListener(new ItemListener(newsList.get(position).newsId,newsList.get(position).comments));
					holder.layouts[0].addView(view);
				}
			return convertView;
		}

		/**
		 * Opens the article screen with the news id and comment count captured for this row.
		 */
		class ItemListener implements View.OnClickListener{
			int newsId;
			int commentNum;
			public ItemListener(int newsId,int commentNum){
				this.newsId = newsId;
				this.commentNum = commentNum;
			};
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailPageActivity.this,
						NewsContent_1.class);
				intent.putExtra("newsId", newsId);
				intent.putExtra("commentNum", commentNum);
				startActivity(intent);
			}
			
		}
		/**
		 * A one-element array that holds the row's container so getView can find it again through
		 * the view tag.
		 */
		private class ViewHolder {
			public LinearLayout[] layouts = new LinearLayout[1];
		}
	}

	/**
	 * Opens the article screen by list position, passing only newsId and no comment count.
	 */
	class ListClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			Intent intent = new Intent(DetailPageActivity.this,
					NewsContent_1.class);
			intent.putExtra("newsId", newsList.get(position).newsId);
			startActivity(intent);
		}

	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The static
	 * synchronized list is shared by all instances, so a URI that has been seen once is never
	 * animated again in this process.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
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
	 * Message 200 appends the fetched page, clears loading so new fetches may start, redraws the
	 * list and ends the pull indicator. Message 300 only shows the all-loaded toast and ends the
	 * indicator.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				for (int i = 0; i < tmpnewsList.size(); i++) {
					newsList.add(tmpnewsList.get(i));
				}
				loading = false;
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;

			case 300:
				Toast.makeText(DetailPageActivity.this, "所有内容加载完毕", Toast.LENGTH_SHORT).show();
				mPullRefreshListView.onRefreshComplete();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};

	};
}

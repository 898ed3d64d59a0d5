/*
 * Article screen: onCreate builds the detail URL from the newsId extra and the MainTabHost
 * settings, shows the comment count passed by the caller, and starts GetNews when a network is
 * available. GetNews fetches the article JSON on a worker thread and returns null for any non-200
 * reply or exception. onPostExecute then shows either the network toast or the article through
 * dealDatas. dealDatas fills the text views and appends one clickable ImageView per picture URL,
 * each of which opens ImageActivity.
 */
package com.pelrolio.newsreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrolio.newsreader.MainTabHost;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.utl.NetJudge;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻正文：标题、时间、阅读数、正文和图片；评论数打开CommentActivity，图片打开ImageActivity。
 */
public class NewsContent_1 extends Activity {
	private String tag = "NewsContent_1---";
	private int newsId;
	private String url;
	private TextView titleTextView, timeTextView, clickTextView, contentTextView, commentTextView;
	private LinearLayout picsLayout;
	private DisplayImageOptions options;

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
		setContentView(R.layout.news_content);
		// A missing extra gives id 0, which still produces a request.
		newsId = getIntent().getIntExtra("newsId", 0);
		// The URL is preUrl, then phoneType, then the id between slashes. For example, id 42 gives
		// preUrl + phoneType + "/42/".
		url = MainTabHost.preUrl + MainTabHost.phoneType + "/" + newsId + "/";
		titleTextView = (TextView) findViewById(R.id.title);
		timeTextView = (TextView) findViewById(R.id.time);
		clickTextView = (TextView) findViewById(R.id.click);
		contentTextView = (TextView) findViewById(R.id.content);
		commentTextView = (TextView) findViewById(R.id.commentNum);
		picsLayout = (LinearLayout) findViewById(R.id.pics);
		// Shows the caller's count at once. dealDatas overwrites it only when the reply has a
		// comments field.
		commentTextView.setText(getIntent().getIntExtra("commentNum", 0) + " 评论");
		// One option set serves every picture. The default thumbnail is used while loading, for an
		// empty URL and on failure, and images are cached in memory and on disk as RGB_565, which
		// takes two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_thumbnail)
				.showImageForEmptyUri(R.drawable.default_thumbnail)
				.showImageOnFail(R.drawable.default_thumbnail)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		if (NetJudge.isNetworkAvailable(this)) {
			new GetNews().execute();
		} else {
			showToast();
		}
	}

	public void comment(View view) {
		Intent intent = new Intent(this, CommentActivity.class);
		intent.putExtra("newsId", newsId);
		startActivity(intent);
	}

	public void back(View view) {
		finish();
	}

	public void showToast() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_net, null);
		Toast toast = new Toast(this);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	private void dealDatas(JSONObject obj) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		titleTextView.setText(obj.optString("title"));
		// time is read as epoch milliseconds. A missing field gives 0 and formats as the epoch
		// start in the device time zone.
		timeTextView.setText(sdf.format(new Date(obj.optLong("time"))));
		clickTextView.setText(obj.optInt("clicks") + " 阅读");
		contentTextView.setText(obj.optString("content"));
		if (obj.has("comments")) {
			commentTextView.setText(obj.optInt("comments") + " 评论");
		}
		JSONArray picUrls = obj.optJSONArray("picUrls");
		// The null check in the condition means a reply without picUrls adds no images.
		for (int i = 0; picUrls != null && i < picUrls.length(); i++) {
			// Declared final so each click listener captures its own picture's URL.
			final String picUrl = picUrls.optString(i);
			ImageView imageView = new ImageView(this);
			imageView.setAdjustViewBounds(true);
			imageView.setPadding(0, 10, 0, 10);
			// Loads asynchronously into the new view. This relies on the ImageLoader singleton
			// that MyApplication initialises at startup.
			ImageLoader.getInstance().displayImage(picUrl, imageView, options);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NewsContent_1.this, ImageActivity.class);
					intent.putExtra("url", picUrl);
					startActivity(intent);
				}
			});
			picsLayout.addView(imageView);
		}
	}

	class GetNews extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			Log.e(tag + "url", url);
			try {
				HttpResponse response = httpclient.execute(httpGet);
				// A non-200 status falls through to null, the same as an exception.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return new JSONObject(EntityUtils.toString(response.getEntity(), HTTP.UTF_8));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// null covers both a network failure and a bad status, so both show the network toast.
			if (result == null) {
				showToast();
			} else {
				dealDatas(result);
			}
		}
	}
}

/*
 * Builds the news reader's five-tab screen, taking tab labels and page addresses from the public
 * static arrays channelName and channelUrl. These arrays start with built-in values and can be
 * overwritten by a JSON "channel" list, either fetched from startUrl or read back from ACache
 * under the key held in tag. onCreate fills the defaults, queues the push alias and then either
 * runs GetStart when the network is up or reads the cache directly. Results reach the UI through
 * handler: 200 builds the tabs, 201 shows the network toast, and 404 shows the toast, falls back
 * to the cache and then sends 200. The tabs are built only when message 200 arrives.
 */
package com.pelrolio.newsreader;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.pelrolio.newsreader.tabactivity.FifthActivity;
import com.pelrolio.newsreader.tabactivity.FirstActivity;
import com.pelrolio.newsreader.tabactivity.ForthActivity;
import com.pelrolio.newsreader.tabactivity.SecondActivity;
import com.pelrolio.newsreader.tabactivity.ThirdActivity;
import com.pelrolio.newsreader.utl.ACache;
import com.pelrolio.newsreader.utl.CacheBeforeNet;
import com.pelrolio.newsreader.utl.NetJudge;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel arrays and mCache are static, so any class can read the values last written here.
 */
@SuppressWarnings("deprecation")
public class MainTabHost extends TabActivity {
	
    /*tab上的文字*/
    public static  String[] channelName = new String[5];
	
	/*每个tab的网址*/
    public static String[] channelUrl = new String[5];

	/*网络的不变地址*/
	public static String preUrl ="http://news.example/news/app/";
	
	public static  String phoneType="android";

	/**
	 * Indexed in step with channelName by the tab loop, so slot i's icon goes with slot i's label.
	 */
	private int[] tabIcons = { R.drawable.selector_first,
			R.drawable.selector_second, R.drawable.selector_third,
			R.drawable.selector_forth, R.drawable.selector_fifth };

	/* 获取启动地址 */
	private String startUrl = preUrl+phoneType+"/start";

	/**
	 * Filled by the 200 branch, which then reads positions 0 to 4 in the order they were added.
	 */
	private ArrayList<TabSpec> tabSpecs = new ArrayList<TabSpec>();

	public static ACache mCache;
	
	/**
	 * Serves both as the log prefix and as the ACache key for the last start response.
	 */
	private String tag="MainTabHost---";

	/**
	 * Sampled once in onCreate to choose between the network path and the cache-only path.
	 */
	private boolean netable=false;
	
	/**
	 * Paired with the MobclickAgent.onResume call below so the analytics session is opened and
	 * closed with the activity.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);
		UmengUpdateAgent.update(this);
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		//设置默认可以报告错误
		MobclickAgent.setCatchUncaughtExceptions(true);
		netable=NetJudge.isNetworkAvailable(this);

		mCache = ACache.get(this);
		setAlias();
		// Defaults for when neither the network nor the cache supplies a channel list; the tab
		// loop shows only the first five entries.
		channelName = new String[] { "热点", "本地", "消费", "活动", "快拍","","","",};
		 channelUrl = new String[] {
		 "http://news.example/news/app/android/pachong",
		 "http://news.example/news/app/android/yaowen",
		 "http://news.example/news/app/android/tousu",
		 "http://news.example/news/app/android/huodong",
		 "http://news.example/news/app/android/kuaipai","","","",};
		if(netable){
			Log.e(tag, "网络连通");
			new GetStart().execute();
		}else{
			// Offline path: the cached start response, if any, overwrites the defaults before
			// message 200 builds the tabs.
			String strResult = mCache.getAsString(tag);
		if (!TextUtils.isEmpty(strResult)) {
			Log.e("strResult", strResult);
			dealData(strResult);
			showToast();
		}
		//放在外面，发送200消息到handler，更新ui
		handler.sendEmptyMessage(200);
		}
	}

	/** 网络连接访问失败，显示toast */
	public void showToast() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View toastRoot = inflater.inflate(R.layout.toast_net, null);
		Toast toast = new Toast(MainTabHost.this);
		toast.setView(toastRoot);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	
	//获取内容及设置图标,
	private Handler handler = new Handler() {
		// Runs on the thread that created the activity, so the tabs are built on the UI thread
		// even when GetStart sends the message.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				TabHost tabHost = getTabHost();
				tabHost.getTabWidget().setDividerDrawable(R.color.white);
				// 设置tab上的内容,输入图标，文字
				for (int i = 0; i < 5; i++) {
					View tabView = getLayoutInflater().inflate(
							R.layout.tab_text, null);
					TextView textView = (TextView) tabView
							.findViewById(R.id.tab_item_tv);
					textView.setText(channelName[i]);
					tabHost.getTabWidget().setDividerDrawable(R.color.white);
					// 设置tab上的图标
					ImageView iv_icon = (ImageView) tabView
							.findViewById(R.id.icon);
					iv_icon.setImageResource(tabIcons[i]);
					// Tab tags run "tab0" to "tab4".
					TabSpec spec = tabHost.newTabSpec("tab" + i).setIndicator(
							tabView);
					tabSpecs.add(spec);
				}
				tabHost.addTab(tabSpecs.get(0)
						.setContent(
								new Intent(MainTabHost.this,
										FirstActivity.class)));
				tabHost.addTab(tabSpecs.get(1).setContent(
						new Intent(MainTabHost.this, SecondActivity.class)));
				tabHost.addTab(tabSpecs.get(2).setContent(
						new Intent(MainTabHost.this, ThirdActivity.class)));
				tabHost.addTab(tabSpecs.get(3).setContent(
						new Intent(MainTabHost.this, ForthActivity.class)));
				tabHost.addTab(tabSpecs.get(4).setContent(
						new Intent(MainTabHost.this, FifthActivity.class)));
				tabHost.setCurrentTab(0);
				Log.e(tag, "over");
				break;				
			case 201:
				showToast();
				break;
			// Sent from GetStart's background thread when the request fails or returns a status
			// other than 200.
			case 404://网络没通，给出提示
				showToast();
				String strResult = mCache.getAsString(tag);
				if (!TextUtils.isEmpty(strResult)) {
					Log.e("strResult", strResult);
					dealData(strResult);
					showToast();
				}
				// Outside the if: with nothing cached the built-in channels make the tabs.
				handler.sendEmptyMessage(200);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 获取启动参数
	 */
	private class GetStart extends AsyncTask<String, Integer, String> {
		/**
		 * Set in doInBackground and read in onPostExecute; it is true only after an HTTP 200
		 * response.
		 */
		boolean state = false;

		@Override
		protected String doInBackground(String... params) {
			getDatas();
			return null;
		}

		// 将上面doInBackground(String... params)返回的结果的形参result传入执行
		protected void onPostExecute(String result) {
			// On true, the channel arrays have already been updated by dealData, so the tabs use
			// the fetched names.
			if(state){
			handler.sendEmptyMessage(200);
			}else{
				handler.sendEmptyMessage(201);
			}
		}

		/**
		 * 从网络获取数据
		 */
		private void getDatas() {
			// Both the connect and the read timeouts are 20000 ms, so a stalled server fails
			// within 20 s per phase.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// 设置超时连接时间
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			// 设置等待数据超时时间，20秒
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 20000);
			HttpGet httpget = new HttpGet(startUrl);
			Log.e(tag+"startUrl", startUrl);
			try {
				HttpResponse httpResponse = httpClient.execute(httpget);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 只有在返回的200的情况下，读取数据并且解析数据
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					Log.e(tag+"strResult", strResult);//目前为读出来的strResult
					Log.e(tag+"getStatusLine", httpResponse.getStatusLine().toString());
					Log.e(tag+"response.getStatusLine().toString()", httpResponse.getStatusLine().toString());
					// The body is cached only after dealData has parsed it. dealData also puts the
					// body into the cache itself when it parses.
					if (!strResult.isEmpty()) {
						dealData(strResult);
						mCache.put(tag, strResult);
					}
					state = true;
				} else {
					// Any other status is a failed request: message 404 falls back to the cache.
					handler.sendEmptyMessage(404);
				}
			} catch (Exception e) {
				Log.e(tag, "ere");
				//如果有问题，将网络请求的消息传递给handler，handler处理404的请求
				handler.sendEmptyMessage(404);
			}
		}
	}

	/**
	 * Parses the same "channel" layout as dealData but keeps the cached string when the JSON fails
	 * to parse.
	 */
	class CacheDatas extends CacheBeforeNet {

		public CacheDatas(Context context, String key) {
			super(context, key);
		}

		@Override
		public void dealStr(String strResult) {
			try {
				JSONObject obj = new JSONObject(strResult);
				mCache.put(tag, strResult);
				// 首页channel
				if (!obj.isNull("channel")) {
					JSONArray channelArray = obj.getJSONArray("channel");
					for (int i = 0; i < channelArray.length(); i++) {
						JSONObject channelObj = channelArray.getJSONObject(i);
						channelName[i] = channelObj.getString("channelName");
						// The slash before the placeholder is removed with it, so a channelUrl of
						// "x/{phoneType}" becomes preUrl + "xandroid/".
						channelUrl[i] = preUrl
								+ channelObj.getString("channelUrl").replace(
										"/{phoneType}", phoneType) + "/";
					}
				}
			} catch (JSONException e) {
				Log.e(tag, strResult);
				e.printStackTrace();
			}
		}

	}
	
	
	/**
	 * 解析数据
	 */
	private void dealData(String s) {
		String strResult;
		try {
			// An empty argument falls back to the cached string. A null argument throws inside
			// this try, and the method then returns with the arrays unchanged.
			if(!s.isEmpty()){
				 strResult=s;
			}else{
				if(!mCache.getAsString(tag).isEmpty()){
					strResult=mCache.getAsString(tag);
				}else{
					return;
				}
			}
		} catch (Exception e) {
			return;
		}
			Log.e(tag, strResult);
			JSONObject obj;
			try {
				obj = new JSONObject(strResult);
				mCache.put(tag, strResult);
			
				// 首页channel
				if (!obj.isNull("channel")) {
					JSONArray channelArray = obj.getJSONArray("channel");
					// Entry i overwrites slot i of both arrays, so a list of three channels keeps
					// the defaults in slots 3 and 4.
					for (int i = 0; i < channelArray.length(); i++) {
						JSONObject channelObj = channelArray.getJSONObject(i);
						channelName[i] = channelObj.getString("channelName");
						channelUrl[i] = preUrl
								+ channelObj.getString("channelUrl").replace(
										"/{phoneType}", phoneType) + "/";
					}
				}
			} catch (JSONException e) {
				Log.e(tag, strResult);
				// Clearing the key means the next TextUtils.isEmpty check skips the bad body
				// instead of parsing it again.
				mCache.put(tag,"");
				e.printStackTrace();
			}
	}
	
	
	

    //JPush设置别名
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reads no value from msg.obj; the fixed alias string is passed each time, with null
			// tags.
			case 1001:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						"Coolpad", null, mAliasCallback);
				Log.e(tag + "handler", "handler");
				break;
			}
		}
	};

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				break;

			// Code 6002 retries after 1000 * 60 = 60000 ms, and only if ExampleUtil reports a
			// connection. The retry message again carries 1001, so the same call is repeated.
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(1001,
									alias), 1000 * 60);
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				break;
			}

			Log.e(tag + "logs", logs);
			 // Every result code, success included, is also shown to the user as a toast.
			 ExampleUtil.showToast(logs, getApplicationContext());
		}
	};

	/**
	 * Sends the alias through mHandler rather than calling JPush directly, so the 6002 retry path
	 * and the first attempt share one entry point.
	 */
	private void setAlias() {
		String alias = "Coolpad";
		if (TextUtils.isEmpty(alias)) {
			Toast.makeText(MainTabHost.this, "no", Toast.LENGTH_SHORT).show();
			return;
		}

		// Returns without registering when ExampleUtil.isValidTagAndAlias returns false for the
		// alias.
		if (!ExampleUtil.isValidTagAndAlias(alias)) {
			return;
		}
		// 通过handler调用JPush API设置别名
		Log.e(tag + "alias", alias);
		mHandler.sendMessage(mHandler.obtainMessage(1001,
				alias));
	}

}

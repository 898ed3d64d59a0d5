/*
 * Shows the fifth tab's channel as a two-column grid of photo columns inside a pull-to-refresh
 * list. On create and on each pull, a background task fetches the channel JSON when the network is
 * up; otherwise the last saved response is parsed again. dealCache parses the JSON into
 * tmpdataKuaipai. Message 210 on the main-thread handler then copies that list into dataKuaipai,
 * which is the list the adapter reads. A photo popup lets a user with stored session cookies pick
 * or take a picture, and onActivityResult passes the image path on to the upload screen. The back
 * key has to be pressed twice within two seconds to leave.
 */
package com.pelrolio.newsreader.tabactivity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrolio.newsreader.MainTabHost;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.activity.LoginActivity;
import com.pelrolio.newsreader.activity.PhotoSecondActivity;
import com.pelrolio.newsreader.activity.TkpicActivity;
import com.pelrolio.newsreader.activity.UploadImageActivity;
import com.pelrolio.newsreader.activity.UserActivity;
import com.pelrolio.newsreader.util.PhotoContent;
import com.pelrolio.newsreader.util.PhotoItem;
import com.pelrolio.newsreader.utl.ACache;
import com.pelrolio.newsreader.utl.DealCookie;
import com.pelrolio.newsreader.utl.NetJudge;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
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

/**
 * 
 * 新闻listview加载
 * 
 */
public class FifthActivity extends Activity {

	/**
	 * Set by the first back press and cleared by mHandler 2000 ms later; a back press while it is
	 * true ends the app. It is static, so all instances share it.
	 */
	private static boolean isExit = false;
	public PullToRefreshListView mPullRefreshListView;
	ListView listView;
	ItemAdapter adapter;
	/**
	 * The list the adapter renders. It is changed only on the main thread, inside message 210, so
	 * getView never sees it half-updated.
	 */
	List<PhotoItem> dataKuaipai = new ArrayList<PhotoItem>();
	/**
	 * Volatile because dealCache assigns it on the background thread and message 210 reads it on
	 * the main thread. dealCache swaps the whole reference rather than filling the list in place.
	 */
	volatile List<PhotoItem> tmpdataKuaipai = new ArrayList<PhotoItem>();

	String url;
	String channelName;
	String tag = "ForthActivity---";

	boolean netable = false;
	/**
	 * Key under which the raw response is saved in the ACache, so that an offline start can parse
	 * it again.
	 */
	private String mCacheKey = "PhotoActivity---Key";

	private ACache mCache;
	private PopupWindow mPopupWindow;  
	private View popView;  
	public String picPath;
	public String filePath;
	DisplayImageOptions options;

	/**
	 * 初始化ImageLoader
	 */
	File cacheDir;
	private ImageLoaderConfiguration config;
	private ImageLoader imageLoader;
	/**
	 * Static user id read from the cached userInfo in onCreate. If that read fails, it keeps its
	 * previous value, which is 0 on a first launch.
	 */
	public static int id;
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the call in onResume so the analytics agent can time the visible session.
		MobclickAgent.onPause(FifthActivity.this);
	} 

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(FifthActivity.this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);
		
		// Index 4 picks this tab's entry from MainTabHost's parallel URL and name arrays.
		url = MainTabHost.channelUrl[4];
		TextView channelNameTView = (TextView) findViewById(R.id.kpai);
		channelNameTView.setText(MainTabHost.channelName[4]);
		
		mCache = MainTabHost.mCache;
		// Any failure, such as no userInfo or no id key, is swallowed and id is left unchanged.
		try {
			id=mCache.getAsJSONObject("userInfo").getInt("id");
		} catch (Exception e1) {
				
		}
		
		
		cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "imageloader/Cache");

		// Configures the shared image loader: 2 MB memory cache, 50 MB and at most 100 files on
		// disc, 5 s connect and 30 s read timeouts. LIFO order lets the most recently requested
		// images, which belong to the rows now on screen, load first.
		config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100)
				// 缓存的文件数量
				.discCache(new UnlimitedDiscCache(cacheDir))
				// 自定义缓存路径
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(this, 5 * 1000, 30 * 1000)) // connectTimeout
																			// (5
																			// s),
																			// readTimeout
																			// (30
																			// s)超时时间
				.build();
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
		// One placeholder covers loading, a null URI and failure. This is why getView can pass
		// null to blank a cell.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_thumbnail)
				.showImageForEmptyUri(R.drawable.default_thumbnail)
				.showImageOnFail(R.drawable.default_thumbnail)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The network is checked again on each pull, because it may have changed
						// since onCreate.
						netable = NetJudge
								.isNetworkAvailable(FifthActivity.this);
						if (netable) {
							// The rows shown stay until message 210 replaces them with the new
							// response.
							tmpdataKuaipai.clear();
							DatasKuaipai datasKuaipai = new DatasKuaipai();
							datasKuaipai.execute();
						} else {
							// Offline, message 210 shows the last parse again, so the rows
							// already shown stay on screen.
							showToast();
							handler.sendEmptyMessage(210);
						}
					}
				});
		// Only a pull down from the top of the list starts a refresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView = mPullRefreshListView.getRefreshableView();

		adapter = new ItemAdapter();
		listView.setAdapter(adapter);

		

		// First load uses the same path as a pull: clear, fetch in the background, then message
		// 210.
		netable = NetJudge.isNetworkAvailable(FifthActivity.this);
		if (netable) {
			tmpdataKuaipai.clear();
			DatasKuaipai datasKuaipai = new DatasKuaipai();
			datasKuaipai.execute();
		} else {
			try {
				// Offline start: the last saved response is parsed again and shown. Any exception
				// on this path falls into the catch below.
				String resString = mCache.getAsString(mCacheKey);
				Log.e(mCacheKey, resString);
				dealCache(resString);
				handler.sendEmptyMessage(210);
			} catch (Exception e) {
				// Message 210 is still posted with an empty list, so the grid simply stays empty.
				tmpdataKuaipai.clear();
				handler.sendEmptyMessage(210);
			}
		}
	}

    /**
     * Opens UserActivity only when both the remember-me cookie and JSESSIONID are cached as
     * non-empty strings; otherwise it opens LoginActivity. Any exception thrown while reading the
     * cache also leads to the login screen.
     */
    public void login(View v) {
    	String spring = "SPRING_SECURITY_REMEMBER_ME_COOKIE";
		DealCookie cookie = new DealCookie(FifthActivity.this);
		try {
			if (mCache.getAsString(spring).isEmpty()
					|| mCache.getAsString("JSESSIONID")
							.isEmpty()) {
				Intent intent = new Intent(FifthActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				if (mCache.getAsString(
						"JSESSIONID").equals("")
						|| mCache.getAsString(
								spring).equals("")) {
					Intent intent = new Intent(FifthActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(FifthActivity.this,
							UserActivity.class);
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			Intent intent = new Intent(FifthActivity.this,
					LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Shows a centered popup with two choices, gallery and camera. A background drawable together
	 * with focusable and outside-touchable lets a tap outside the popup close it.
	 */
	public void photoClick(View v) {
		popView = getLayoutInflater().inflate(R.layout.pop_photo, null);  
		mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());  
		mPopupWindow.setFocusable(true);  
		mPopupWindow.setOutsideTouchable(true);  
		mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);  
		View photoImage = popView.findViewById(R.id.photoImag);  
		// Gallery choice: runs the same cookie check as login, then asks any app for an image with
		// request code 2. onActivityResult resolves the returned URI.
		photoImage.setOnClickListener(new View.OnClickListener() {  
		    @Override  
		    public void onClick(View v) {  
		    	mPopupWindow.dismiss();
		    	
		    	String spring = "SPRING_SECURITY_REMEMBER_ME_COOKIE";
				DealCookie cookie = new DealCookie(FifthActivity.this);
				try {
					if (mCache.getAsString(spring).isEmpty()
							|| mCache.getAsString("JSESSIONID")
									.isEmpty()) {
						Intent intent = new Intent(FifthActivity.this,
								LoginActivity.class);
						startActivity(intent);
					} else {
						if (mCache.getAsString(
								"JSESSIONID").equals("")
								|| mCache.getAsString(
										spring).equals("")) {
							Intent intent = new Intent(FifthActivity.this,
									LoginActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setType("image/*");

							intent.setAction(Intent.ACTION_GET_CONTENT);

							startActivityForResult(intent, 2);
						}
					}
				} catch (Exception e) {
					Intent intent = new Intent(FifthActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
		    }  
		});  
		
		View photoTake = popView.findViewById(R.id.photoTake);  
	    photoTake.setOnClickListener(new View.OnClickListener() {  
	        @Override  
	        public void onClick(View v) {  
	        	mPopupWindow.dismiss();
	        	String spring = "SPRING_SECURITY_REMEMBER_ME_COOKIE";
				DealCookie cookie = new DealCookie(FifthActivity.this);
				try {
					if (mCache.getAsString(spring).isEmpty()
							|| mCache.getAsString("JSESSIONID")
									.isEmpty()) {
						Intent intent = new Intent(FifthActivity.this,
								LoginActivity.class);
						startActivity(intent);
					} else {
						if (mCache.getAsString(
								"JSESSIONID").equals("")
								|| mCache.getAsString(
										spring).equals("")) {
							Intent intent = new Intent(FifthActivity.this,
									LoginActivity.class);
							startActivity(intent);
						} else {
							
							// Camera choice: the capture is written to a fixed file, deleted
							// beforehand so a new shot replaces it. The path is kept in filePath
							// because the camera returns no URI, and onActivityResult reads it
							// back under request code 1.
							filePath = Environment.getExternalStorageDirectory()
			                        +"/my_camera/tmp.jpg";
							       File photo = new File(filePath);
			                        if (!photo.getParentFile().exists()) {
			                            //如果文件夹不存在创建文件夹
			                            photo.getParentFile().mkdirs();
			                        }
			                        //如果文件已存在删除文件，重拍
			                        if (photo.exists()){
			                            photo.delete();
			                        }
			                        Uri u = Uri.fromFile(new File(filePath));
			                        Intent intent_ca = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			                        intent_ca.putExtra(MediaStore.EXTRA_OUTPUT, u);
			                        startActivityForResult(intent_ca, 1);
						
						}
					}
				} catch (Exception e) {
					Intent intent = new Intent(FifthActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
				
	        }  
	    });
	    
	    
		
	}
    
	/**
	 * Only a view with id img reacts, and it opens TkpicActivity.
	 */
	public void click(View v) {
		if (v.getId() == R.id.img) {
			Intent intent = new Intent(FifthActivity.this, TkpicActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Shows a short toast with the custom toast_net layout; it is used when a pull finds no
	 * network.
	 */
	public void showToast() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View toastLayout = inflater.inflate(R.layout.toast_net, null);
		
		Toast toast = new Toast(this);

		toast.setView(toastLayout);
		toast.setDuration(Toast.LENGTH_SHORT);

		toast.show();

	}
	
	
	/**
	 * Each list row holds two items: the left cell shows index 2p and the right cell index 2p+1
	 * for row position p.
	 */
	class ItemAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			// two columns per row
			return (dataKuaipai.size() + 1) / 2;
		}

		@Override
		public Object getItem(int position) {
			// Returns the row position itself rather than a data item; nothing here relies on
			// getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			View view = convertView;
			// A new row view is inflated only when none is recycled; the holder caches its four
			// child views in the view's tag.
			if (convertView == null) {

				holder = new ViewHolder();
				LayoutInflater mInflater = getLayoutInflater();

				view = mInflater.inflate(R.layout.gridview_item, null);

				holder.imageView = (ImageView) view.findViewById(R.id.imgview);
				holder.imageView1 = (ImageView) view.findViewById(R.id.imgview1);
				holder.textView = (TextView) view.findViewById(R.id.tag);
				holder.textView1 = (TextView) view.findViewById(R.id.tag1);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Log.e(tag + dataKuaipai.size(), "" + dataKuaipai.size());

			// Click listeners are set again on every bind, because a recycled row would otherwise
			// keep the index of the row it showed before.
			holder.imageView.setOnClickListener(new ItemListener(position * 2));
			holder.textView.setText(dataKuaipai.get(position * 2).columnName);
			// The thumbnail is the first picture of the column's first content entry, so it is
			// only loaded when that entry has one; otherwise the placeholder is shown.
			if(!dataKuaipai.get(position * 2).contents.isEmpty()
					&& !dataKuaipai.get(position * 2).contents.get(0).picUrls.isEmpty()) {
				imageLoader.displayImage(
						dataKuaipai.get(position * 2).contents.get(0).picUrls.get(0),
						holder.imageView, // 目标图片Url，和要显示的ImageView控件
						options); // 设置图片参数
			} else {
				// A null URI shows the placeholder and also replaces any image a recycled row
				// still shows.
				imageLoader.displayImage(null, holder.imageView, options);
			}
			// The right cell exists only when 2p + 1 < size. With 5 items, row 2 holds item 4 and
			// has no item 5, so its right cell is emptied in case the row view is reused.
			if (position * 2 + 1 < dataKuaipai.size()) {
				holder.imageView1.setOnClickListener(new ItemListener(
						position * 2 + 1));
				holder.textView1.setText(dataKuaipai.get(position * 2 + 1).columnName);
				if(!dataKuaipai.get(position * 2+1).contents.isEmpty()
						&& !dataKuaipai.get(position * 2+1).contents.get(0).picUrls.isEmpty()) {
				imageLoader.displayImage(
						dataKuaipai.get(position * 2+1).contents.get(0).picUrls.get(0),
						holder.imageView1, // 目标图片Url，和要显示的ImageView控件
						options); // 设置图片参数
				} else {
					imageLoader.displayImage(null, holder.imageView1, options);
				}
			} else {
				holder.imageView1.setOnClickListener(null);
				holder.textView1.setText("");
				imageLoader.displayImage(null, holder.imageView1, options);
			}
			return view;
		}

		/**
		 * Holds the data index fixed at bind time and reads dataKuaipai when clicked. It opens
		 * PhotoSecondActivity with that column's English name and display name.
		 */
		class ItemListener implements View.OnClickListener {
			private int item;

			ItemListener(int index) {
				item = index;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FifthActivity.this,
						PhotoSecondActivity.class);

						intent.putExtra("columnEnglishName", dataKuaipai.get(item).columnEnglishName);
						intent.putExtra("columnName", dataKuaipai.get(item).columnName);
						startActivity(intent);
			}

		}

		

	}

	/**
	 * Fades in an image for 500 ms the first time its URI finishes loading. The static
	 * synchronized list is shared by all instances, so later loads of the same URI appear without
	 * the fade.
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
	 * Caches the two image and two caption views of a row so getView does not call findViewById on
	 * every bind.
	 */
	private static class ViewHolder {
		public ImageView imageView;
		public ImageView imageView1;
		public TextView textView;
		public TextView textView1;
	}

	/**
	 * Any message clears isExit; exit() posts one delayed by 2000 ms, which closes the
	 * double-press window.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * Created on the main thread, so messages posted from the task or the refresh callback are
	 * handled where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Replaces the shown list with whatever the last parse collected, read once as a
			// load may hand over a new list. An empty one (a failed load) keeps the rows shown.
			case 210: {
				List<PhotoItem> parsed = tmpdataKuaipai;
				if (!parsed.isEmpty())
					dataKuaipai.clear();
				dataKuaipai.addAll(parsed);

				// The adapter is notified first so the new row count applies, then the pull
				// indicator is hidden. This runs on every path, including offline and failed
				// loads.
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();

			}
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	class ListClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

	}

	
	
	/**
	 * doInBackground fetches and parses off the main thread. onPostExecute runs on the main thread
	 * and always posts 210, whether the request worked or not.
	 */
	class DatasKuaipai extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			getDatas();
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			handler.sendEmptyMessage(210);
		}

		public void getDatas() {
			HttpClient httpclient = new DefaultHttpClient();

			HttpGet httpGet = new HttpGet(url);

			try {
				HttpResponse response = httpclient.execute(httpGet);
				// 获得服务器响应的实体对象
				String strResult = EntityUtils.toString(response.getEntity());
				dealCache(strResult);
				// The raw text is saved even if dealCache found it malformed, because dealCache
				// catches its own JSON errors.
				mCache.put(mCacheKey, strResult);
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Reached after either caught exception too, so the client's connections are released
			// when a request fails.
			httpclient.getConnectionManager().shutdown();

		}
	}

	/**
	 * Builds one PhotoItem per entry of "contentColumns" in a new list and hands it over whole as
	 * tmpdataKuaipai. If a required key is missing, parsing stops and the columns already added
	 * stay in the list.
	 */
	private void dealCache(String strResult) {
		// This local list shadows the field. Until the assignment at the end, a main-thread read
		// of the field still sees the previous list, not one that is growing.
		List<PhotoItem> tmpdataKuaipai = new ArrayList<PhotoItem>();
		try {

			JSONObject jsonobject = new JSONObject(strResult);

			// A missing channelName or contentColumns key throws before any column is added, so an
			// empty list is handed over.
			channelName = jsonobject.getString("channelName");

			JSONArray columnArray = jsonobject.getJSONArray("contentColumns");

			for (int k = 0; k < columnArray.length(); k++) {
				PhotoItem dataKp = new PhotoItem();

				JSONObject columnObject = columnArray.getJSONObject(k);

				dataKp.columnName = columnObject.getString("columnName");

				dataKp.columnEnglishName = columnObject
						.getString("columnEnglishName");
				// Each content entry becomes a PhotoContent. The adapter uses only the first
				// picture URL of the first entry as the column thumbnail.
				JSONArray contentArray = columnObject.getJSONArray("content");

				for (int i = 0; i < contentArray.length(); i++) {

					PhotoContent cKuaipai = new PhotoContent();

					JSONObject contentObject = contentArray.getJSONObject(i);
					cKuaipai.titles = contentObject.getString("title");
					cKuaipai.summary = contentObject.getString("summary");
					cKuaipai.newsId = contentObject.getInt("newsId");

					JSONArray picArray = contentObject
							.getJSONArray("midPicUrl");

					if (picArray != null) {
						for (int j = 0; j < picArray.length(); j++) {

							// Each array element is stored through toString, so entries that are
							// not strings are kept as their text form.
							cKuaipai.picUrls.add(picArray.get(j).toString());

						}
					}
					dataKp.contents.add(cKuaipai);
				}
				tmpdataKuaipai.add(dataKp);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Handing over the reference is the only write to the field here, so a reader gets either
		// the old list or the whole new one.
		this.tmpdataKuaipai = tmpdataKuaipai;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		// Back is always consumed here and routed to exit(); other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			handled = true;
		} else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			// Opens a two-second window; a second back press inside it ends the app.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
			// Ends the whole process after finishing this activity, not only this screen.
			System.exit(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled pick or capture starts no upload.
		if (resultCode == RESULT_CANCELED)
			return;
		// Code 2 is the gallery pick, whose URI is turned into a file path. Code 1 is the camera
		// capture, whose path was chosen before launch.
		if (requestCode == 2) {
			picPath = getAbsolutePath(data.getData());
		} else if (requestCode == 1) {
			picPath = getImagePath();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
		// The chosen path goes to the upload screen under the extra key "path".
		Intent intent_u = new Intent(FifthActivity.this,
				UploadImageActivity.class);
		intent_u.putExtra("path", picPath);
		startActivity(intent_u);
	}
	
	
	
	public String getImagePath() {
		return filePath;
	}
	
	/**
	 * Resolves a content URI to a file path through the DATA column of the first row. Returns null
	 * when the query gives no cursor or no row.
	 */
	public String getAbsolutePath(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst())
				res = cursor.getString(column_index);
		}
		return res;
	}

}

/*
 * Shows one column's photo items in a pull-to-refresh list with two items per row, loading them
 * page by page from a JSON feed. A DatasPhotos task sets loading, fetches the page at url into
 * tmpphotoContents on a worker thread, then sends message 210. The handler appends that batch to
 * photoContents, clears loading and refreshes the adapter. A pull from the top empties both lists
 * and reloads page 1. A pull from the bottom fetches page currentNo+1 while pageCount allows,
 * otherwise message 300 reports that everything is loaded. Tapping a photo opens NewsContent_1 for
 * that item.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.util.PhotoContent;
import com.pelrolio.newsreader.utl.NetJudge;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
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

public class PhotoSecondActivity extends Activity {

private ImageLoader imageLoader;
public DisplayImageOptions options;
File cacheDir;
public PullToRefreshListView mPullRefreshListView;

ListView listView;
private TextView columnNameTextView;
/**
 * Address the next DatasPhotos fetches; it is set on the main thread before execute and read on
 * the worker thread in getDatas.
 */
private String url;
private String baseUrl;
/**
 * Page number of the last parsed response; it starts at 1 and is overwritten from the response,
 * not incremented locally.
 */
private int currentNo;
private int pageCount;
private boolean loading;// a DatasPhotos is running or its 210 is pending

String tag = "PhotoSecondActivity---";
/**
 * Items the adapter shows, in arrival order; only the main thread changes this list, through the
 * handler and the refresh listener.
 */
private List<PhotoContent> photoContents = new ArrayList<PhotoContent>();
/**
 * Batch from one fetch; the worker thread fills it and the 210 case copies it into photoContents,
 * so it must be cleared before each new fetch or the previous batch would be appended again.
 */
private List<PhotoContent> tmpphotoContents = new ArrayList<PhotoContent>();
private ItemAdapter itemAdapter;



	/**
	 * Built on the main thread with the activity, so its messages run on the main thread, where
	 * the adapter and the list views may be touched.
	 */
	private Handler handler=new Handler(){

		public void handleMessage(Message msg){
			switch (msg.what) {

			case 210:
				// Appends rather than replaces, so bottom pulls accumulate pages; a top pull
				// empties photoContents before its fetch.
				for (int i = 0; i < tmpphotoContents.size(); i++) {
					photoContents.add(tmpphotoContents.get(i));
				}
				loading = false;
				itemAdapter.notifyDataSetChanged();
				// Each case ends the pull indicator; without this the header or footer would keep
				// spinning.
				mPullRefreshListView.onRefreshComplete();
				break;
			case 300:
				Toast.makeText(PhotoSecondActivity.this, "所有内容加载完毕", Toast.LENGTH_SHORT).show();
				mPullRefreshListView.onRefreshComplete();

				break;
			default:
				break;
			}



			super.handleMessage(msg);
		}
	};

	@Override
    protected void onPause() {
        super.onPause();
        // Analytics session tracking, paired with the call in onResume.
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.photo_second);

    	columnNameTextView = (TextView) findViewById(R.id.columnName);
        Intent intent = getIntent();
        String columnEnglishName = intent.getStringExtra("columnEnglishName");
        String columnNameString = intent.getStringExtra("columnName");
        columnNameTextView.setText(columnNameString);
        currentNo = 1;
        // Page URLs are this base plus the page number, e.g. page 3 is baseUrl + "3". A missing
        // extra is concatenated as the text "null".
        baseUrl = "http://news.example/reader/app/android/kuaipai/"+columnEnglishName+"/";
        url = baseUrl+currentNo;
		cacheDir=StorageUtils.getOwnCacheDirectory(getApplicationContext(), "imageloader/Cache");
		// The default thumbnail stands in while loading, for a null URI and on failure; RGB_565
		// uses two bytes per pixel instead of four.
		options=new DisplayImageOptions.Builder().showStubImage(R.drawable.default_thumbnail)
		.showImageForEmptyUri(R.drawable.default_thumbnail)
		.showImageOnFail(R.drawable.default_thumbnail)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables the top pull (reload) and the bottom pull (next page), told apart by
		// getCurrentMode below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH );
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			Log.e(tag,"+++++/////");
			// A pull while a page is loading only waits for that load's 210, which ends the
			// indicator.
			if (loading)
				return;
			if (NetJudge.isNetworkAvailable(getApplicationContext())) {
					if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
						// Both lists are cleared and the adapter notified before the fetch, so the
						// old rows vanish at once instead of mixing with page 1.
						tmpphotoContents.clear();
						photoContents.clear();
						itemAdapter.notifyDataSetChanged();
						currentNo = 1;
						url = baseUrl+currentNo;
						new DatasPhotos().execute();
					}else {
						// pageCount stays 0 until a response has been parsed, so before that a
						// footer pull always reports that everything is loaded. currentNo follows
						// the response, so a failed page is fetched again on the next pull.
						if (currentNo+1<=pageCount) {
							tmpphotoContents.clear();
							url = baseUrl+(currentNo+1);
							new DatasPhotos().execute();
						}else {
							handler.sendEmptyMessage(300);
						}
					}
				}else {
					// Without network, an empty batch is still sent as 210 so that the indicator
					// stops and loading is reset without adding items.
					showToast();
				tmpphotoContents.clear();
				handler.sendEmptyMessage(210);
			}
		}
		});
		listView = mPullRefreshListView.getRefreshableView();
		itemAdapter = new ItemAdapter();
		listView.setAdapter(itemAdapter);

		// First load of page 1 from the url set above; loading is still false here, so no pull has
		// been blocked yet.
		new DatasPhotos().execute();


    }

    public void showToast(){
        // Shows the toast_net layout as a custom short toast.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(  LAYOUT_INFLATER_SERVICE  );
        View layout = inflater.inflate(R.layout.toast_net, null);

        Toast toast = new Toast(this);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

	public void back(View v) {
		this.finish();
	}


	public void click(View view){
		Intent intent = new Intent(this,TkpicActivity.class);
		startActivity(intent);
	}


	/**
	 * Fades in an image only the first time its URI completes loading; the static list is shared
	 * by every instance for the life of the process.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A linear scan of the linked list, so the cost grows with the number of distinct
				// URIs shown.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}


	class ItemAdapter extends BaseAdapter{

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		// two photos per row
		@Override
		public int getCount() {
			// Rows are items rounded up to pairs: 5 items give (5+1)/2 = 3 rows, the last with
			// only a left item; 0 items give 0 rows.
			return (photoContents.size()+1)/2;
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
			View view = convertView;
			ViewHolder viewHolder;
			if (view==null) {
				viewHolder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.gridview_item, null);
				viewHolder.imageView =(ImageView)view.findViewById(R.id.imgview);
				viewHolder.imageView1 =(ImageView)view.findViewById(R.id.imgview1);
				viewHolder.textView =(TextView)view.findViewById(R.id.tag);
				viewHolder.textView1 =(TextView)view.findViewById(R.id.tag1);
				view.setTag(viewHolder);

			}else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// Row n shows items 2n (left) and 2n+1 (right). Without item 2n+1 the right half is
			// emptied as in a new row, since a recycled row still shows an earlier item there.
			if (2*position<photoContents.size()) {
				viewHolder.textView.setText(photoContents.get(2*position).titles);
				// An item without pictures passes a null URI, which the options show as the
				// default thumbnail; otherwise the first picture is used.
				ImageLoader.getInstance().displayImage(photoContents.get(2*position).picUrls.isEmpty() ? null : photoContents.get(2*position).picUrls.get(0), viewHolder.imageView, options);
				// A new listener on each bind, so a recycled row opens the item it now shows.
				viewHolder.imageView.setOnClickListener(new ItemListener(photoContents.get(2*position).newsId,photoContents.get(2*position).comments));
			}
			if (2*position+1<photoContents.size()) {
				viewHolder.textView1.setText(photoContents.get(2*position+1).titles);
				ImageLoader.getInstance().displayImage(photoContents.get(2*position+1).picUrls.isEmpty() ? null : photoContents.get(2*position+1).picUrls.get(0), viewHolder.imageView1, options);
				viewHolder.imageView1.setOnClickListener(new ItemListener(photoContents.get(2*position+1).newsId,photoContents.get(2*position+1).comments));
			}else {
				viewHolder.textView1.setText("");
				ImageLoader.getInstance().displayImage(null, viewHolder.imageView1, options);
				viewHolder.imageView1.setOnClickListener(null);
			}
			return view;
		}

		private class ItemListener implements View.OnClickListener{

			/**
			 * The two-argument constructor, the only one used in this file, overwrites this value.
			 */
			int newsId = 74;
			int commentNum;
			public ItemListener(){

			}
			public ItemListener(int newsId,int commentNum){
				this.newsId = newsId;
				this.commentNum = commentNum;
			}
			@Override
			public void onClick(View v) {
				// The item's newsId and comment count travel as extras.
				Intent intent = new Intent(PhotoSecondActivity.this, NewsContent_1.class);
				intent.putExtra("newsId",newsId);
				intent.putExtra("commentNum", commentNum);
				startActivity(intent);
			}

		}


		private class ViewHolder{
			public ImageView imageView;
			public ImageView imageView1;
			public TextView textView;
			public TextView textView1;
		}
	}
	/**
	 * onPreExecute and onPostExecute run on the main thread and bracket the worker-thread fetch,
	 * so loading stays true from start until 210 is handled.
	 */
	class DatasPhotos extends AsyncTask<Void, Integer,Integer> {

		@Override
		protected void onPreExecute() {
			loading = true;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			getDatas();
			// The result is ignored; onPostExecute sends 210 whether or not the fetch succeeded.
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			handler.sendEmptyMessage(210);
		}
		public void getDatas() {
			// A new client for each fetch; nothing is kept between pages.
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
	        try
	        {
	        	HttpResponse response = httpclient.execute(httpGet);
	    		String strResult= EntityUtils.toString(response.getEntity());
	            JSONObject jsonobject=new JSONObject(strResult);
	            // Written on the worker thread, then read by the refresh listener on the main
	            // thread after 210 arrives.
	            currentNo = jsonobject.getInt("currentNo");
	            pageCount = jsonobject.getInt("pageCount");
	            JSONArray contentArray = jsonobject.getJSONArray("content");

	            for (int i = 0; i < contentArray.length(); i++) {
	            	PhotoContent photoContent = new PhotoContent();
	            	JSONObject contentObject = contentArray.getJSONObject(i);
		            // Each field is set only when the key is present and non-null; otherwise the
		            // item keeps whatever PhotoContent starts with.
		            if(!contentObject.isNull("title"))
	                {	photoContent.titles = contentObject.getString("title");	}
	            if(!contentObject.isNull("summary"))
	                {	photoContent.summary = contentObject.getString("summary");	}
	            if(!contentObject.isNull("time"))
	                {	photoContent.time = contentObject.getLong("time");	}
	            if(!contentObject.isNull("clicks"))
	                {	photoContent.clicks = contentObject.getInt("clicks");	}
	            if(!contentObject.isNull("comments"))
	                {	photoContent.comments = contentObject.getInt("comments");	}
	            if(!contentObject.isNull("indexId"))
	                {	photoContent.indexId = contentObject.getInt("indexId");	}
	            if(!contentObject.isNull("newsId"))
	                {	photoContent.newsId = contentObject.getInt("newsId");	}
	            if(!contentObject.isNull("midPicUrl")) {
					JSONArray jsonArray = contentObject.getJSONArray("midPicUrl");
					for (int j = 0; j < jsonArray.length(); j++) {// collect the item's picture urls
						photoContent.picUrls.add(jsonArray.get(j).toString());
					}
				}
	            // Items are added one at a time, so if parsing fails partway through the array,
	            // the items parsed before the failure still reach photoContents.
	            tmpphotoContents.add(photoContent);
	            }

	        }
	        catch (JSONException e)
	        {
	            // Failures are only logged; the list keeps its previous items and the footer can
	            // retry the same page.
	            e.printStackTrace();
	        }
	        catch (ClientProtocolException e)
	        {
	            e.printStackTrace();
	        }
	        catch (IOException e)
	        {
	            e.printStackTrace();
	        }
		}
	}
}

/*
 * Upload screen for a local image. onCreate reads the path extra and previews the file, and
 * upload() requires a non-empty title and a network before starting the Upload task. The task
 * posts the raw file bytes, with the encoded title in the query and the cached login cookies in
 * the header, and parses the reply as JSON. onPostExecute treats null as a network problem and
 * code 0 as success, which closes the screen. Any other reply shows the server's status text.
 */
package com.pelrolio.newsreader.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.util.BitmapUtil;
import com.pelrolio.newsreader.utl.ACache;
import com.pelrolio.newsreader.utl.NetJudge;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 上传快拍：显示path处的图片，填标题后带登录cookie上传。
 */
public class UploadImageActivity extends Activity {
	private String tag = "UploadImageActivity---";
	private String uploadUrl = "http://api.example/news/appuser/kuaipai/upload?title=";
	private final String JSESSIONID = "JSESSIONID";
	private final String spring = "SPRING_SECURITY_REMEMBER_ME_COOKIE";
	private String path, title;
	private TextView titleTextView;
	private ACache mCache;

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
		setContentView(R.layout.upload_image);
		mCache = ACache.get(this);
		path = getIntent().getStringExtra("path");
		titleTextView = (TextView) findViewById(R.id.title);
		ImageView imageView = (ImageView) findViewById(R.id.image);
		imageView.setImageBitmap(BitmapUtil.returnBitMap(this, "file://" + path, 800, 800));
	}

	public void upload(View view) {
		title = titleTextView.getText().toString().trim();
		// An empty title stops the upload before the network is checked.
		if (title.isEmpty()) {
			Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
		} else if (NetJudge.isNetworkAvailable(this)) {
			new Upload().execute();
		} else {
			showToast();
		}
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

	class Upload extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			try {
				// URLEncoder writes spaces as +, and replacing that with %20 keeps them as spaces
				// in the query. For example, "my photo" becomes my%20photo. A literal + in the
				// title is already %2B, so it is not affected.
				HttpPost httppost = new HttpPost(uploadUrl + URLEncoder.encode(title, HTTP.UTF_8).replace("+", "%20"));
				// Uses the same two values LoginActivity cached, joined by a semicolon into one
				// Cookie header.
				httppost.addHeader("Cookie", JSESSIONID + "=" + mCache.getAsString(JSESSIONID)
						+ ";" + spring + "=" + mCache.getAsString(spring));
				// The body is the file itself rather than a multipart form, labelled image/jpeg
				// whatever the picked file is.
				httppost.setEntity(new FileEntity(new File(path), "image/jpeg"));
				HttpResponse response = httpclient.execute(httppost);
				String strResult = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				Log.e(tag + "strResult", strResult);
				// A reply that is not a JSON object throws and is returned as null, like a network
				// failure.
				return new JSONObject(strResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result == null) {
				showToast();
			} else if (result.optInt("code", 1) == 0) {
				Toast.makeText(UploadImageActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(UploadImageActivity.this, result.optString("status"), Toast.LENGTH_SHORT).show();
			}
		}
	}
}

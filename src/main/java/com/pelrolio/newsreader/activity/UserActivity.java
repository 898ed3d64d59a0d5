/*
 * Account screen. onCreate first shows the userInfo JSON cached by LoginActivity, then, when
 * online, GetUser requests fresh info using the cached cookies. A 200 reply replaces the cache.
 * onPostExecute shows the server's status text when the reply has a status field and otherwise
 * redraws from the reply. logout() removes both login values and the cached info through
 * DealCookie, then closes.
 */
package com.pelrolio.newsreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.utl.ACache;
import com.pelrolio.newsreader.utl.DealCookie;
import com.pelrolio.newsreader.utl.NetJudge;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 已登录用户：显示缓存的"userInfo"，再从服务器刷新；可修改密码、退出登录。
 */
public class UserActivity extends Activity {
	/* NewPwdActivity修改密码成功后关掉这个界面 */
	public static UserActivity instance;
	private String infoUrl = "https://www.newsreader.example/api/appuser/info";
	private final String JSESSIONID = "JSESSIONID";
	private final String spring = "SPRING_SECURITY_REMEMBER_ME_COOKIE";
	private TextView userNameTextView, phoneTextView, uploadsTextView;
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
		setContentView(R.layout.user);
		instance = this;
		mCache = ACache.get(this);
		userNameTextView = (TextView) findViewById(R.id.userName);
		phoneTextView = (TextView) findViewById(R.id.phone);
		uploadsTextView = (TextView) findViewById(R.id.uploads);
		// Shown before any request, so the screen is filled offline too. Without a cached entry,
		// the views keep their layout text.
		showUser(mCache.getAsJSONObject("userInfo"));
		if (NetJudge.isNetworkAvailable(this)) {
			new GetUser().execute();
		}
	}

	private void showUser(JSONObject user) {
		if (user == null) {
			return;
		}
		userNameTextView.setText(user.optString("username"));
		phoneTextView.setText(user.optString("phone"));
		uploadsTextView.setText("快拍 " + user.optInt("uploads") + " 张");
	}

	public void newpwd(View view) {
		startActivity(new Intent(this, NewPwdActivity.class));
	}

	// 退出登录：删除两个cookie和用户信息
	public void logout(View view) {
		DealCookie dealCookie = new DealCookie(this);
		dealCookie.delete(JSESSIONID);
		dealCookie.delete(spring);
		dealCookie.delete("userInfo");
		Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
		finish();
	}

	public void back(View view) {
		finish();
	}

	class GetUser extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(infoUrl);
			httpGet.addHeader("Cookie", JSESSIONID + "=" + mCache.getAsString(JSESSIONID)
					+ ";" + spring + "=" + mCache.getAsString(spring));
			try {
				HttpResponse response = httpclient.execute(httpGet);
				// The body is parsed before the status is checked, so a JSON error reply is
				// returned and reaches onPostExecute.
				JSONObject obj = new JSONObject(EntityUtils.toString(response.getEntity(), HTTP.UTF_8));
				// Only a 200 reply is cached, so an error body never replaces stored user info.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					mCache.put("userInfo", obj);
				}
				return obj;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// 会话失效时显示服务器的status
			if (result != null && result.has("status")) {
				Toast.makeText(UserActivity.this, result.optString("status"), Toast.LENGTH_SHORT).show();
			} else {
				// After an exception this gets null, which showUser ignores, so the cached view
				// stays.
				showUser(result);
			}
		}
	}
}

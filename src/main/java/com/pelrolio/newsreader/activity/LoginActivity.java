/*
 * Login screen: login() checks both fields and the network, then the Login task posts the
 * credentials as JSON on a worker thread. The task returns a Message whose what code the handler
 * turns into UI: 200 closes the screen, 201 shows the server's status and clears the password, and
 * 404 shows the network toast. On success every received cookie is copied into ACache and handed
 * to DealCookie. The user info request then reuses the cached JSESSIONID and remember-me values.
 * login() writes userName and pwd before the task starts, and the task reads them on the worker
 * thread.
 */
package com.pelrolio.newsreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.utl.ACache;
import com.pelrolio.newsreader.utl.DealCookie;
import com.pelrolio.newsreader.utl.LoginResult;
import com.pelrolio.newsreader.utl.NetJudge;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 登录：成功后把JSESSIONID和SPRING_SECURITY_REMEMBER_ME_COOKIE存进ACache（各tab据此判断是否登录），
 * 再取用户信息存为"userInfo"。
 */
public class LoginActivity extends Activity {
	/* RegisterActivity注册成功后关掉这个界面 */
	public static LoginActivity instance;
	private String tag = "LoginActivity---";
	private String loginUrl = "http://api.newsreader.example/app/auth/login";
	private String infoUrl = "https://www.newsreader.example/api/appuser/info";
	private final String JSESSIONID = "JSESSIONID";
	private final String spring = "SPRING_SECURITY_REMEMBER_ME_COOKIE";
	private TextView userNameTextView, pwdTextView;
	private String userName, pwd;
	private ACache mCache;

	/**
	 * Created while the activity is built on the main thread, so its messages are handled there.
	 * Codes other than 200, 201 and 404 only reach the superclass.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 201:
				Toast.makeText(LoginActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
				pwdTextView.setText("");
				break;
			case 404:
				showToast();
				break;
			}
			super.handleMessage(msg);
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
		setContentView(R.layout.login);
		instance = this;
		mCache = ACache.get(this);
		userNameTextView = (TextView) findViewById(R.id.userName);
		pwdTextView = (TextView) findViewById(R.id.pwd);
	}

	/**
	 * The user name is trimmed but the password is kept as typed. If either is empty, no request
	 * is made and the network is not checked.
	 */
	public void login(View view) {
		userName = userNameTextView.getText().toString().trim();
		pwd = pwdTextView.getText().toString();
		if (userName.isEmpty() || pwd.isEmpty()) {
			Toast.makeText(this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (NetJudge.isNetworkAvailable(this)) {
			new Login().execute();
		} else {
			showToast();
		}
	}

	public void register(View view) {
		startActivity(new Intent(this, RegisterActivity.class));
	}

	public void getNwd(View view) {
		startActivity(new Intent(this, GetNwdActivity.class));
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

	class Login extends AsyncTask<Void, Integer, Message> {

		@Override
		protected Message doInBackground(Void... params) {
			// Message.obtain gives what 0, so any exception before the success branch later
			// becomes 404.
			Message msg = Message.obtain();
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(loginUrl);
			httppost.addHeader("Content-Type", "application/json");
			httppost.addHeader("charset", HTTP.UTF_8);
			try {
				JSONObject obj = new JSONObject();
				obj.put("username", userName);
				obj.put("password", pwd);
				httppost.setEntity(new StringEntity(obj.toString(), HTTP.UTF_8));
				HttpResponse response = httpclient.execute(httppost);
				String strResult = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				Log.e(tag + "strResult", strResult);
				LoginResult result = new Gson().fromJson(strResult, LoginResult.class);
				// A nonzero code is a refused login, and status carries the server's text for the
				// toast. A reply that cannot be mapped throws and ends as 404.
				if (result.code != 0) {
					msg.what = 201;
					msg.obj = result.status;
					return msg;
				}
				// 读取set-cookie和JSESSIONID
				List<Cookie> cookies = httpclient.getCookieStore().getCookies();
				// Each cookie is cached under its own name, which is how JSESSIONID and the
				// remember-me cookie become readable by other screens through ACache.
				for (int i = 0; i < cookies.size(); i++) {
					mCache.put(cookies.get(i).getName(), cookies.get(i).getValue());
				}
				new DealCookie(LoginActivity.this).update(cookies);
				// Set before the info request, so a failure there still reports a completed login.
				msg.what = 200;
				// 用户信息，取不到时UserActivity再取
				HttpGet httpGet = new HttpGet(infoUrl);
				// The header is built from the values just cached, not from the client's cookie
				// store.
				httpGet.addHeader("Cookie", JSESSIONID + "=" + mCache.getAsString(JSESSIONID)
						+ ";" + spring + "=" + mCache.getAsString(spring));
				HttpResponse infoResponse = httpclient.execute(httpGet);
				String info = EntityUtils.toString(infoResponse.getEntity(), HTTP.UTF_8);
				// Only a 200 reply replaces the cached userInfo. Otherwise UserActivity requests
				// it later.
				if (infoResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					mCache.put("userInfo", new JSONObject(info));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Keeps 200 when the exception came from the info request. An earlier failure
				// becomes 404.
				if (msg.what != 200) {
					msg.what = 404;
				}
			}
			return msg;
		}

		@Override
		protected void onPostExecute(Message msg) {
			// onPostExecute runs on the main thread. Sending the Message routes it through
			// handleMessage above.
			handler.sendMessage(msg);
		}
	}
}

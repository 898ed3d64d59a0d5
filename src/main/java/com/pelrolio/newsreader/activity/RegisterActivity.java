/*
 * Runs a phone-number sign-up screen in two network steps. The send button starts GetCode, which
 * asks the server for an SMS code and stores the reply's cookies in cookieMap. It also starts a
 * 60-second countdown that locks the button. The register button validates the form and starts
 * Register, which posts the form as JSON with those cookies attached. So GetCode must have run
 * earlier in the same activity for the server to see the same session. Both tasks report back
 * through reghandler by message code, and the shared second field links the countdown to the
 * server reply.
 */
package com.pelrolio.newsreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.utl.NetJudge;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

	String tag = "RegisterActivity---";
	Button bt;
	/**
	 * Seconds left before the code may be requested again. The click listener resets it, the timer
	 * counts it down, and reghandler can force it below zero.
	 */
	int second;
	private TextView phoneTextView, identifyTextView, userNameTextView, pwdTextView, pwd1TextView;
	private String phone = null,identify,userName,pwd,pwd1;
	/**
	 * Cookie name to value, filled by GetCode and replayed by Register. A repeated name keeps only
	 * the latest value.
	 */
	private Map<String, String> cookieMap = new HashMap<String, String>();
	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics session tracking, paired with the onResume call below.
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
		setContentView(R.layout.register);
		bt = (Button) findViewById(R.id.send);
		second = 60;
		phoneTextView = (TextView) findViewById(R.id.phone);
		identifyTextView = (TextView) findViewById(R.id.identify);
		userNameTextView = (TextView) findViewById(R.id.userName);
		pwdTextView = (TextView) findViewById(R.id.pwd);
		pwd1TextView = (TextView) findViewById(R.id.pwd1);
		// Created on the main thread, so the timer's messages reach the button text on that
		// thread. Code 123 shows the remaining seconds and 234 restores the original label.
		final Handler countdownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 123) {
					bt.setText("  " + second + " 秒后重发");
				} else if (msg.what == 234) {
					bt.setText("发送验证码");
				}
				super.handleMessage(msg);
			}
		};
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press restarts the countdown from 60.
				second = 60;
				phone=""+phoneTextView.getText();
				// Requires exactly 11 characters, so a 10-digit entry falls through to the "wrong
				// phone number" toast.
				if ((!phone.isEmpty()) && phone.length() == 11) {
					if (NetJudge.isNetworkAvailable(RegisterActivity.this)) {
						// GetCode builds its URL from phone when it is constructed, which is why
						// phone is read just above.
						new GetCode().execute();
						// Counts down once per second until the code can be requested again
						final Timer timer = new Timer();
						TimerTask task = new TimerTask() {
							public void run() {
								// A value of zero or less, including the -1 set by reghandler on
								// code 801, re-enables the button and stops the timer.
								if (second > 0) {
									second--;
									countdownHandler.sendEmptyMessage(123);
									bt.setClickable(false);
								} else {
									bt.setClickable(true);
									countdownHandler.sendEmptyMessage(234);
									this.cancel();
									timer.cancel();
								}
							}

							@Override
							public boolean cancel() {
								Log.e(tag, "here");
								return super.cancel();
							}
						};
						// The first tick runs at once, so the label shows 59 immediately. The
						// button unlocks on the tick after second reaches 0.
						timer.schedule(task, 0, 1 * 1000);
					} else {
						showToast();
					}
				} else {
					Toast toast = Toast.makeText(RegisterActivity.this,
							"手机号填写错误", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
	}

	/**
	 * Network-unavailable toast built from a custom layout; also shown when registration gets no
	 * usable reply.
	 */
	public void showToast() {
		View layout = LayoutInflater.from(this).inflate(
				R.layout.toast_net, null);
		Toast toast = new Toast(RegisterActivity.this);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A touch that no child view consumes hides the soft keyboard. It returns true only if the
		// keyboard was actually hidden.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				0);
	}

	/**
	 * Bound to the register button. The checks run in order: code present, phone length, user
	 * name, both passwords present, and passwords equal. Only after all pass, and with a network,
	 * is Register started.
	 */
	public void register(View view) {
		phone = "" + phoneTextView.getText();
		if (phone == null) {
			Toast.makeText(RegisterActivity.this, "请先填写手机号",
					Toast.LENGTH_SHORT).show();
		} else {
			if ("" + identifyTextView.getText() == null || "" + identifyTextView.getText() == "") {
				Toast.makeText(RegisterActivity.this, "请先填写验证码",
						Toast.LENGTH_SHORT).show();
			} else {
				
				if ((!phone.isEmpty()) && phone.length() == 11) {
					if (TextUtils.isEmpty(identifyTextView.getText()
							.toString().trim())) {
						Toast toast = Toast.makeText(RegisterActivity.this,
								"验证码不能为空", Toast.LENGTH_SHORT);
						toast.show();
					} else {
						userName = "" + userNameTextView.getText();
						
						if (userName.isEmpty()) {
							Toast.makeText(RegisterActivity.this, "用户名不能为空",
									Toast.LENGTH_SHORT).show();
						}else {
							pwd = "" + pwdTextView.getText();
							pwd1 = "" + pwd1TextView.getText();
							if (pwd.isEmpty() || pwd1.isEmpty()) {
								Toast.makeText(RegisterActivity.this, "密码不能为空",
										Toast.LENGTH_SHORT).show();
							} else if (pwd.equals(pwd1)) {
								if(NetJudge.isNetworkAvailable(RegisterActivity.this)){
									new Register().execute();
								}else{
									showToast();
								}
							} else {
								Toast.makeText(RegisterActivity.this, "两次输入密码不一样",
										Toast.LENGTH_SHORT).show();
								// A mismatch clears both password fields so they are entered again
								// together.
								pwdTextView.setText("");
								pwd1TextView.setText("");
							}
						}
					}
				} else {
					Toast toast = Toast.makeText(RegisterActivity.this,
							"手机号填写错误", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
	}

	public void getIdentifyCode() {
	}

	public void back(View view) {
		RegisterActivity.this.finish();
	}

	class GetCode extends AsyncTask<Void, Integer, String> {
		/**
		 * The phone number is appended as the last path segment.
		 */
		String codeUrl = "http://api.newsreader.example/app/auth/phoneidentify/"
				+ phone;

		@Override
		protected String doInBackground(Void... params) {
			return getDatas();
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result means the request failed; nothing is shown and the countdown keeps
			// running.
			if (result == null) {
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				// A resultCode of 0 posts 801, which shows the server message and ends the
				// countdown early.
				if (obj.getInt("resultCode") == 0) {
					Message msg = Message.obtain();
					msg.what = 801;
					msg.obj = obj.getString("resultMsg");
					reghandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Runs off the main thread. Cookies are read from this client's store after the response,
		 * so Register can reuse the session. Any I/O error returns null.
		 */
		public String getDatas() {
			String strResult = null;
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(codeUrl);
			try {
				HttpResponse response = httpclient.execute(httpGet);
				strResult = EntityUtils.toString(response.getEntity());
				List<Cookie> cookies = httpclient.getCookieStore().getCookies();
				for (Cookie c : cookies) {
					cookieMap.put(c.getName(), c.getValue());
				}
				return strResult;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return strResult;
		}
	}

	class Register extends AsyncTask<Void, Integer, JSONObject> {
		String regUrl = "http://api.newsreader.example/app/auth/register";

		@Override
		protected JSONObject doInBackground(Void... params) {
			return postDatas();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Null covers both network failures and a reply that is not JSON.
			if (result == null) {
				showToast();
				return;
			}
			Message msg = Message.obtain();
			try {
				// A resultCode of 1 is success (800). Any other code is shown as the server's
				// message (802).
				if (result.getInt("resultCode") == 1) {
					msg.what = 800;
					msg.obj = result.get("resultMsg");
					reghandler.sendMessage(msg);
				} else {
					msg.what = 802;
					msg.obj = result.get("resultMsg");
					reghandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public JSONObject postDatas() {
			String strResult = null;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(regUrl);
			httppost.addHeader("Content-Type", "application/json");
			httppost.addHeader("charset", "UTF-8");

			// Joins the cookies as "a=1;b=2;". The header is empty if GetCode never stored any.
			String cookieString = "";
			for (String key : cookieMap.keySet()) {
				cookieString += key + "=" + cookieMap.get(key) + ";";
			}
			httppost.addHeader("Cookie", cookieString);
			try {
				JSONObject obj = new JSONObject();
				obj.put("phone", phone);
				obj.put("name", "" + userNameTextView.getText());
				obj.put("passwd", "" + pwdTextView.getText());
				// The code is trimmed, matching the emptiness check in register.
				obj.put("identify", identifyTextView.getText().toString().trim());

				StringEntity s = new StringEntity(obj.toString(), "UTF-8");
				httppost.setEntity(s);
				HttpResponse response = httpclient.execute(httppost);
				strResult = EntityUtils.toString(response.getEntity());
				// A body that is not a JSON object throws JSONException and makes the method
				// return null.
				JSONObject resultObject = new JSONObject(strResult);
				Log.e(tag + "strResult", strResult);
				return resultObject;

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Created when the activity is constructed, so it delivers messages on the main thread and can
	 * touch views.
	 */
	final Handler reghandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 800:
				Toast.makeText(RegisterActivity.this, "" + msg.obj,
						Toast.LENGTH_SHORT).show();
				// Success closes the existing login screen through its static instance and opens a
				// new one, then closes this screen.
				LoginActivity.instance.finish();
				Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case 801:
				Toast.makeText(RegisterActivity.this, "" + msg.obj,
						Toast.LENGTH_SHORT).show();
				// Forces the countdown to end on the timer's next tick.
				second=-1;
				break;
			case 802:
				Toast.makeText(RegisterActivity.this, "" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 234:
				Toast.makeText(RegisterActivity.this, "注册失败，请重新填写用户信息",
						Toast.LENGTH_SHORT).show();
				break;
			case 101:
				Toast.makeText(RegisterActivity.this, "验证码不正确",
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

}

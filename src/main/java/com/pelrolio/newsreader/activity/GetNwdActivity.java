/*
 * Handles password reset by phone verification code. The send button checks that the phone field
 * has 11 characters, fires GetCode and starts a one-second Timer countdown on the button label
 * through a local handler. GetCode stores the server's cookies in ACache, and ChangeNwd later
 * sends them back with the code and new password as a JSON POST. Both tasks report resultMsg
 * through reghandler, where 801 shows a toast and stops the countdown, and 800 shows a toast and
 * moves to LoginActivity. Send must come before change, because phone and the cookie are set only
 * by that path.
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
import com.pelrolio.newsreader.utl.ACache;
import com.pelrolio.newsreader.utl.NetJudge;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;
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

public class GetNwdActivity extends Activity {
	private String phone, pwd, pwd1;
	/**
	 * Shared by the timer thread and both handlers: the timer counts it down, and reghandler sets
	 * it to -1 to stop the countdown early.
	 */
	private int second;
	private TextView phoneTextView, pwdTextView, identifyTextView;
	private TextView pwd1TextView, userNameTextView;
	private String tag = "GetNwdActivity---";
	private Button bt;
	/**
	 * Holds the cookie string under the key tag + "Cookie" between GetCode and ChangeNwd.
	 */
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
		setContentView(R.layout.resetpasswd);

		mCache = ACache.get(this);
		bt = (Button) this.findViewById(R.id.send);
		second = 10;

		identifyTextView = (TextView) findViewById(R.id.identify);
		phoneTextView = (TextView) findViewById(R.id.phone);
		userNameTextView = (TextView) findViewById(R.id.userName);
		pwdTextView = (TextView) findViewById(R.id.pwd);
		pwd1TextView = (TextView) findViewById(R.id.pwd1);

		// 123 redraws the remaining seconds on the button, and 234 restores its original label
		// once the countdown ends.
		final android.os.Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 123) {
					bt.setText("  " + second + " 秒后重发");
				} else if (msg.what == 234) {
					bt.setText("发送验证码");
				}
				super.handleMessage(msg);
			};
		};

		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The counter is reset before the phone check, so a click with a bad number still
				// restarts it at 60.
				second = 60;
				phone = phoneTextView.getText() + "";
				// Only the length is checked, so any 11 characters, digits or not, pass.
				if (phone.isEmpty() || phone.length()!=11) {
					Toast.makeText(GetNwdActivity.this, "手机号填写错误",
							Toast.LENGTH_SHORT).show();
				} else {
					if (NetJudge.isNetworkAvailable(GetNwdActivity.this)) {
						// GetCode reads phone in its constructor, which is why phone is assigned
						// above before this call.
						new GetCode().execute();
						// Ticks every second from now. Starting at 60, the label shows 59 down to
						// 0, and the 61st tick re-enables the button and cancels the task and timer.
						final Timer t = new Timer();
						TimerTask tt = new TimerTask() {
							@Override
							public void run() {
								if (second > 0) {
									second--;
									handler.sendEmptyMessage(123);
									bt.setClickable(false);
								} else {
									bt.setClickable(true);
									handler.sendEmptyMessage(234);
									this.cancel();
									t.cancel();
								}
							}

							@Override
							public boolean cancel() {
								Log.e(tag, "here");
								return super.cancel();
							}

						};
						// The first run has no delay, then it repeats every 1000 ms until the else
						// branch cancels it.
						t.schedule(tt, 0, 1000);
					} else {
						showToast();
					}
				}
			}
		});
	}

	// 访问网络来获得验证码
	class GetCode extends AsyncTask<Void, Integer, String> {
		/**
		 * The phone number is appended as the last path segment of the request URL.
		 */
		String codeUrl;

		public GetCode() {
			codeUrl = "https://www.newsreader.example/api/auth/resetpasswd/phoneidentify/"
					+ phone;
		}

		@Override
		protected String doInBackground(Void... params) {
			return getDatas();
		}

		protected void onPostExecute(String result) {
		}

		public String getDatas() {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(codeUrl);
			HttpResponse response = null;
			try {

				response = httpclient.execute(httpGet);
				String strResult = EntityUtils.toString(response.getEntity());
				// The cookies are joined as "name=value;" pairs, such as "a=1;b=2;", and replace
				// any string stored earlier.
				List<Cookie> cookies = httpclient.getCookieStore().getCookies();
				String cookieString = "";
				for (int i = 0; i < cookies.size(); i++) {
					cookieString = cookieString + cookies.get(i).getName()
							+ "=" + cookies.get(i).getValue() + ";";
				}
				mCache.put(tag + "Cookie", cookieString);
				try {
					JSONObject obj = new JSONObject(strResult);
					Message msg = Message.obtain();
					// Both result codes send 801 with the server's resultMsg, so the user sees the
					// message and any running countdown stops.
					if (obj.getInt("resultCode") == 0) {
						msg.what = 801;
						msg.obj = obj.getString("resultMsg");
						reghandler.sendMessage(msg);

					} else {
						msg.what = 801;
						msg.obj = obj.getString("resultMsg");
						reghandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e(tag + "strResult", strResult);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Always null, and onPostExecute does nothing, so all feedback goes through
			// reghandler.
			return null;
		}
	}

	/**
	 * 800 and 801 carry the server's text in msg.obj. 800 also opens LoginActivity and finishes
	 * this screen.
	 */
	final Handler reghandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 234:
				Toast.makeText(GetNwdActivity.this, "验证码输入错误", Toast.LENGTH_SHORT)
						.show();
				break;
			case 235:
				Toast.makeText(GetNwdActivity.this, "用户不存在", Toast.LENGTH_SHORT)
						.show();
				break;
			case 101:
				Toast.makeText(GetNwdActivity.this, "验证码不正确！",
						Toast.LENGTH_SHORT).show();
				break;
			case 800:
				Toast.makeText(GetNwdActivity.this, msg.obj + "",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(GetNwdActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();

				break;
			case 801:
				Toast.makeText(GetNwdActivity.this, msg.obj + "",
						Toast.LENGTH_SHORT).show();
				// With second at -1, the timer's next tick fails the second > 0 test, so it makes
				// the button clickable, restores the label and cancels itself.
				second = -1;
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 返回键
	public void back(android.view.View v) {
		this.finish();
	}

	// 重置密码
	public void change(android.view.View view) {
		// Both fields are trimmed, so a password of only spaces counts as empty.
		pwd = pwdTextView.getText().toString().trim()+"";
		pwd1 = pwd1TextView.getText().toString().trim()+"";
		
		// phone stays null until the send button has been pressed, so this check also makes the
		// user request a code first.
		if (phone == null || phone.isEmpty() || phone.length()!=11) {
			Toast.makeText(GetNwdActivity.this, "手机号填写错误", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (TextUtils.isEmpty(identifyTextView.getText().toString().trim())) {
				Toast.makeText(GetNwdActivity.this, "验证码不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			else{
				if(pwd.isEmpty() || pwd1.isEmpty())
				{
					Toast.makeText(GetNwdActivity.this, "密码不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				else
				{
					if (!pwd.equals(pwd1)) {
						Toast.makeText(GetNwdActivity.this, "两次输入密码不一致",
								Toast.LENGTH_SHORT).show();
						// On a mismatch both password fields are cleared, so both must be typed
						// again.
						pwdTextView.setText("");
						pwd1TextView.setText("");
					} else {
						if (NetJudge.isNetworkAvailable(this)) {
							new ChangeNwd().execute();
						} else {
							showToast();
						}
					}
				}
			}
		}
	}

	class ChangeNwd extends AsyncTask<Void, Integer, JSONObject> {
		String resetUrl = "https://www.newsreader.example/api/auth/resetpasswd";

		@Override
		protected JSONObject doInBackground(Void... params) {
			return postDatas();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// null means an exception was caught, including bad JSON from the server, and each
			// such case shows the no-network toast.
			if (result == null) {
				showToast();
			}
		}

		public JSONObject postDatas() {

			// 创建DefaultHttpClient对象
			HttpClient httpclient = new DefaultHttpClient();
			// 创建一个HttpPost对象，传入目的网址
			HttpPost httppost = new HttpPost(resetUrl);
			httppost.addHeader("Content-Type", "application/json");
			httppost.addHeader("charset", "UTF-8");
			// 向服务器发送cookie
			httppost.addHeader("Cookie", mCache.getAsString(tag + "Cookie"));

			// 返回HttpResponse对象
			HttpResponse response = null;
			// 使用execute方法发送HTTP post请求，并返回HttpResponse对象
			try {
				JSONObject obj = new JSONObject();
				// The verification code is sent under "oldPasswd" and the new password under
				// "newPasswd".
				obj.put("oldPasswd", identifyTextView.getText().toString().trim());
				obj.put("newPasswd", pwdTextView.getText().toString().trim());

				StringEntity s = new StringEntity(obj.toString(), "UTF-8");
				httppost.setEntity(s);
				response = httpclient.execute(httppost);
				String strResult = EntityUtils.toString(response.getEntity());
				JSONObject resultObject = new JSONObject(strResult);
				// A resultCode of 0 sends 801, which shows a toast and stops the countdown. Any
				// other code sends 800, which shows a toast and opens the login screen.
				if (resultObject.getInt("resultCode") == 0) {

					Message msg = Message.obtain();
					msg.what = 801;
					msg.obj = resultObject.getString("resultMsg");
					reghandler.sendMessage(msg);

				} else {
					Message msg = Message.obtain();
					msg.what = 800;
					msg.obj = resultObject.getString("resultMsg");
					reghandler.sendMessage(msg);
				}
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

	// 提示没有网络连接
	public void showToast() {
		// 获取LayoutInflater对象
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.toast_net,
				null);
		// 创建一个Toast对象
		Toast toast = new Toast(this);
		// 设置Toast的显示视图
		toast.setView(layout);
		// 设置Toast显示的时间
		toast.setDuration(Toast.LENGTH_SHORT);
		// 显示Toast
		toast.show();
	}

	/**
	 * The result of hideSoftInputFromWindow is returned as the consumed flag, so the touch counts
	 * as handled only when a keyboard was actually hidden.
	 */
	@Override
	/**
	 * 点击空白位置隐藏软键盘
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// 获取InputMethodManager，隐藏软键盘
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// 隐藏软键盘
		return manager.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);

	}
}

/*
 * Changes the signed-in user's password on the server. newpwd checks the three fields and, with a
 * network, runs NewPwd, whose background postData sends the old and new password as JSON, with the
 * session cookies read from ACache in the Cookie header. onPostExecute reads resultCode and posts
 * 201 when it is 0 and 200 otherwise. The handler answers 200 by closing UserActivity.instance,
 * blanking both cached cookies and opening LoginActivity, and 201 by showing the server message
 * and clearing the new-password fields. A null response shows the network toast instead.
 */
package com.pelrolio.newsreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.utl.ACache;
import com.pelrolio.newsreader.utl.NetJudge;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPwdActivity extends Activity {
    private TextView originEditText;
    private TextView newEditText;
    private TextView againEditText;
    private String originString;
    private String newString;
    private String againString;
    /**
     * Cache keys; their values go into the request's Cookie header under the same names.
     */
    private final String JSESSIONID = "JSESSIONID";
    private String JSESSIONIDCookie = "";
    private String springCookie = "";
    private final String spring = "SPRING_SECURITY_REMEMBER_ME_COOKIE";
    /**
     * From ACache.get(this); holds the session cookie values that postData sends and that message
     * 200 blanks.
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
        setContentView(R.layout.newpwd);
        mCache = ACache.get(this);
        originEditText = (TextView) findViewById(R.id.origin);
        newEditText = (TextView) findViewById(R.id.newpwd);
        againEditText = (TextView) findViewById(R.id.identypwd);
    }

    public void back(View view) {
        finish();
    }

    public void newpwd(View view) {
        originString = "" + originEditText.getText();
        newString = "" + newEditText.getText();
        againString = "" + againEditText.getText();
        // An empty new password passes if both copies are empty. With new "abc" and repeat "abd",
        // only the two new fields are cleared and the old password stays.
        if (originString.isEmpty() || !newString.equals(againString)) {
            Toast.makeText(this, "重新输入", Toast.LENGTH_SHORT).show();
            newEditText.setText("");
            againEditText.setText("");
        } else {
            //请求
            if (NetJudge.isNetworkAvailable(this)) {
                // originString and newString are set above before the task starts, so the
                // background thread reads finished values.
                new NewPwd().execute();
            } else {
                showToast();
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    // 修改成功：清除会话，重新登录
                    UserActivity.instance.finish();
                    Toast.makeText(NewPwdActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(NewPwdActivity.this, LoginActivity.class);
                    // Blank values make later requests send empty cookies until a new login stores
                    // fresh ones.
                    mCache.put(JSESSIONID, "");
                    mCache.put(spring, "");
                    finish();
                    startActivity(intent);
                    break;
                case 201:
                    Toast.makeText(NewPwdActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    // The old-password field is kept so the user only retypes the new one.
                    newEditText.setText("");
                    againEditText.setText("");
                    break;
            }
        }
    };

    public void showToast() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);//获取系统服务，初始化LayoutInflater对象
        View layout = inflater.inflate(R.layout.toast_net, null);//由layout文件创建一个View对象
        Toast toast = new Toast(this);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private class NewPwd extends AsyncTask<String, String, String> {
        String strResult;
        String pwdUrl = "https://www.newsreader.example/api/appuser/update/passwd";

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread; a null return means an exception was caught in postData.
            return postData();
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result means postData failed. The network toast is shown and the fields keep
            // their contents.
            if (result == null) {
                showToast();
                return;
            }
            try {
                JSONObject object = new JSONObject(result);
                // resultCode 0 goes to 201 and any other value to 200, each carrying resultMsg as
                // the toast text.
                if (object.getInt("resultCode") == 0) {
                    Message message = Message.obtain();
                    message.what = 201;
                    message.obj = object.getString("resultMsg");
                    handler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 200;
                    message.obj = object.getString("resultMsg");
                    handler.sendMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private String postData() {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(pwdUrl);
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("charset", "utf-8");
            httpPost.setHeader("Cookie", "JSESSIONID=" + mCache.getAsString(JSESSIONID) + ";SPRING_SECURITY_REMEMBER_ME_COOKIE=" + mCache.getAsString(spring));
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("oldPasswd", originString);
                jsonObject.put("newPasswd", newString);
                // Encoded as UTF-8, so non-ASCII passwords reach the server as UTF-8 bytes.
                httpPost.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // Reads the whole response body into a string, whatever the HTTP status.
                strResult = EntityUtils.toString(httpResponse.getEntity());
                return strResult;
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // A touch outside the input widgets hides the soft keyboard, and the event counts as
        // handled only if the keyboard was hidden.
        return imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}

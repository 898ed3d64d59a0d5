/*
 * Handles a JPush broadcast by parsing the JSON string in its extra payload. It copies the "url"
 * and "ID" values into a NewsResult and opens CommentActivity for that item.
 */
package com.pelrolio.newsreader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.pelrolio.newsreader.result.NewsResult;
import com.pelrolio.newsreader.ui.activity.CommentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(intent
                    .getStringExtra(JPushInterface.EXTRA_EXTRA));
            NewsResult response = new NewsResult();
            response.link = jObject.getString("url");
            response.commentId = jObject.getLong("ID");
            Intent i = CommentActivity.getJumpIntent(context, response);
            // A receiver's context is not an activity, so Android requires a new task to start an
            // activity from it.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (JSONException e) {
            // A missing or non-numeric "url" or "ID" key ends the handler here, and no screen is
            // opened.
            e.printStackTrace();
        }
    }
}

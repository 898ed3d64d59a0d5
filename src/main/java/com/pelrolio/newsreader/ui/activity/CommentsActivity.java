/*
 * Shows a comments web page with a CommentFragment for one comment id; the URL and id both come
 * from the Intent built by getJumpIntent. After a successful comment, the page reloads so the new
 * entry appears.
 */
package com.pelrolio.newsreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.ui.fragment.CommentFragment;

public class CommentsActivity extends WebViewActivity implements CommentFragment.Commentable {

	private static final String EXTRA_ID = "id";
	
    public static Intent getJumpIntent(Context context, String url, long id) {
        Intent i = new Intent(context, CommentsActivity.class);
        i.putExtra("Link", url);
        i.putExtra(EXTRA_ID, id);
        return i;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        // The tag check stops a recreated activity from adding a second fragment. A missing id
        // extra defaults to 0.
        if (getSupportFragmentManager().findFragmentByTag("comment") == null) {
        	getSupportFragmentManager().beginTransaction().add(R.id.container, CommentFragment.getJumpFragment(this, getIntent().getLongExtra(EXTRA_ID, 0)), "comment").commit();
        }
    }

    @Override
    public void onCommentSuccess() {
    	Log.e("Tank", mWebView.getUrl());
    	mWebView.reload();
    }
}

/*
 * Shows a news article with a comment panel and loads the article's detail to fill the action bar.
 * setContentView triggers onSupportContentChanged, which reads the NewsResult from the Intent and
 * builds the fetch; onCreate then creates the CommentFragment with that item's commentId. Loader 1
 * reloads the detail on every resume and after each posted comment. Its result enables the
 * comment-count and share items through a menu invalidation, and tapping the count opens
 * CommentsActivity.
 */
package com.pelrolio.newsreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.aretha.net.loader.RemoteAsyncTaskLoader;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.fetch.NewsDetailFetch;
import com.pelrolio.newsreader.parser.NewsDetailParser;
import com.pelrolio.newsreader.result.NewsDetailResult;
import com.pelrolio.newsreader.result.NewsResult;
import com.pelrolio.newsreader.ui.fragment.CommentFragment;

public class CommentActivity extends DetailActivity implements LoaderManager.LoaderCallbacks<NewsDetailResult>, CommentFragment.Commentable {

    /**
     * Puts the link under "Link" and the whole serializable item under EXTRA_NEWS, where
     * onSupportContentChanged reads it back.
     */
    public static Intent getJumpIntent(Context context, NewsResult response) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("Link", response.link);
        intent.putExtra(DetailActivity.EXTRA_NEWS, response);
        return intent;
    }

    private NewsResult mNewsResponse;
    private NewsDetailFetch mNewsDetailFetch;
    private NewsDetailResult mNewsDetailResponse;

    private Fragment mCommentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // After recreation, the FragmentManager restores the fragment tagged "comment", so it is
        // reused rather than added a second time.
        if (mCommentFragment == null) {
            Fragment savedFragment = getSupportFragmentManager().findFragmentByTag("comment");
            if (savedFragment == null) {
                // mNewsResponse is already set here, because setContentView above ran
                // onSupportContentChanged.
                mCommentFragment = CommentFragment.getJumpFragment(this,  mNewsResponse.commentId);
                getSupportFragmentManager().beginTransaction().add(R.id.container, mCommentFragment, "comment").commit();
            } else {
                mCommentFragment = savedFragment;
            }
        }
    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        mNewsResponse = (NewsResult) getIntent().getSerializableExtra(EXTRA_NEWS);
        mNewsDetailFetch = new NewsDetailFetch(this);
        // The detail request is keyed by commentId, not by the news id.
        mNewsDetailFetch.id = mNewsResponse.commentId;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // restartLoader rather than initLoader, so each return to the screen fetches the detail
        // again and picks up a new comment count.
        getSupportLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public void onClick(View v) {
        // A null view skips the id switch and goes straight to the superclass.
        if (v == null) {
            super.onClick(v);
            return;
        }
        switch (v.getId()) {
        case R.id.comment:
            // mNewsDetailResponse is non-null here, because the comment view only gets this
            // listener after the detail has loaded.
            startActivity(CommentsActivity.getJumpIntent(this, mNewsDetailResponse.commentUrl,
                    mNewsResponse.commentId));
            break;
        default:
            super.onClick(v);
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_comment, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Until the detail loads, the comment and share items stay as the menu XML defines them.
        if (mNewsDetailResponse == null) {
            return super.onPrepareOptionsMenu(menu);
        }
        MenuItem comment = menu.findItem(R.id.comment);
        View commentView = MenuItemCompat.getActionView(comment);
        commentView.setEnabled(true);
        ((TextView) commentView).setText(mNewsDetailResponse.commentCount);
        commentView.setOnClickListener(this);

        MenuItem share = menu.findItem(R.id.share);
        share.setEnabled(true);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onLoaderReset(Loader<NewsDetailResult> loader) {

    }

    @Override
    public void onLoadFinished(Loader<NewsDetailResult> loader, NewsDetailResult results) {
        // A null result starts the same loader again with the same fetch, so the load is retried.
        if (results != null) {
            mNewsDetailResponse = results;
            // Invalidating the menu runs onPrepareOptionsMenu again with the new count.
            supportInvalidateOptionsMenu();
        } else {
            loader.startLoading();
        }

    }

    @Override
    public Loader<NewsDetailResult> onCreateLoader(int id, Bundle bundle) {
        return new RemoteAsyncTaskLoader<NewsDetailResult>(this, mNewsDetailFetch, new NewsDetailParser());
    }

    @Override
    protected String getShareTitle() {
        // Gives an empty title before the detail arrives, instead of the NewsResult title that
        // DetailActivity would use.
        return mNewsDetailResponse == null ? "" : mNewsDetailResponse.title;
    }

	@Override
	public void onCommentSuccess() {
		// Reloading after a posted comment refreshes the count shown in the action bar.
		getSupportLoaderManager().restartLoader(1, null, this);
	}

}

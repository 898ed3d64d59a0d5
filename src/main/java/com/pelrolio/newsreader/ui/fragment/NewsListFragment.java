/*
 * Base for news lists that turns each loaded NewsListResult into rows: a refresh replaces the
 * list, and any other load appends to it. A pull resets the fetch's lastTime to 0 before the
 * refresh goes on, and tapping a row marks it reviewed in the database and opens its comment
 * screen.
 */
package com.pelrolio.newsreader.ui.fragment;

import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.pelrolio.newsreader.fetch.NewsListFetch;
import com.pelrolio.newsreader.result.NewsListResult;
import com.pelrolio.newsreader.result.NewsResult;
import com.pelrolio.newsreader.ui.activity.CommentActivity;

import java.util.ArrayList;

public abstract class NewsListFragment extends
		RemoteListFragment<NewsListFetch, NewsResult, NewsListResult> {

	public NewsListFragment() {

	}

	@Override
	public void onLoadFinished(Loader<NewsListResult> loader,
			NewsListResult result) {
		super.onLoadFinished(loader, result);
		if (null != result) {
			ArrayList<NewsResult> data = getData();
			BaseAdapter adapter = getAdapter();

			if (isRefresh()) {
				data.clear();
			}

			data.addAll(result.news);

			// A refresh and an appended page both only need a change notice: the data stays valid.
			adapter.notifyDataSetChanged();

			// Cleared after the result is applied, so the next result appends unless another pull
			// starts.
			setRefresh(false);
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		NewsListFetch fetch = getFetch();
		// Reset before calling super, so the fetch already holds 0 when the refresh proceeds.
		fetch.lastTime = 0;
		super.onRefreshStarted(view);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		NewsResult news = (NewsResult) adapterView.getItemAtPosition(position);
		// The flag is set on the list's own object, then written through the database helper
		// before the comment screen opens.
		news.isReviewed = true;
		getDatabaseHelper().updateNews(news);
		startActivity(CommentActivity.getJumpIntent(getActivity(), news));
	}
}

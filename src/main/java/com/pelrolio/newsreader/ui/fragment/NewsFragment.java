/*
 * Home news tab whose action bar starts see-through and becomes solid as the list scrolls. Its
 * fetch is built with the value 50, and configFragment turns opaque mode off. The scroll listener
 * turns how far the first row has moved up into an alpha for the action bar.
 */
package com.pelrolio.newsreader.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.fetch.NewsListFetch;
import com.pelrolio.newsreader.ui.activity.HomeActivity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class NewsFragment extends NewsListWithCarouselFragment implements
		OnRefreshListener, AbsListView.OnScrollListener {

	public NewsFragment() {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = getListView();
		// Removes the layout's padding so the first row starts at the top edge of the list.
		listView.setPadding(0, 0, 0, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Attached only on first creation. The ListView is reused across view rebuilds, so the
		// listener stays attached.
		if (!mIsCreated) {
			ListView listView = getListView();
			listView.setOnScrollListener(this);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		HomeActivity activity = (HomeActivity) getActivity();
		int alpha;
		if (firstVisibleItem == 0) {
			if (view.getChildCount() != 0) {
				// Fade the action bar in as the first item scrolls away
				View firstVisibleView = view.getChildAt(0);
				int height = firstVisibleView.getHeight();
				int top = firstVisibleView.getTop();
				// Alpha is the share of the first row scrolled out, times 255. A 400 px row with
				// top -100 gives 100 * 255 / 400 = 63, and the value reaches 255 when the row is
				// fully gone.
				alpha = (int) (Math.abs(top) * 255f / height);
				activity.setMinActionBarAlpha(alpha);
				activity.setActionBarBackgroundAlpha(alpha);
			}
		} else {
			// When any later row is the first one visible, the bar is fully opaque.
			activity.setMinActionBarAlpha(255);
			activity.setActionBarBackgroundAlpha(255);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	protected void configFragment() {
		super.configFragment();

		HomeActivity activity = (HomeActivity) getActivity();
		activity.transitionOpaqueActionMode(false);
		activity.getSupportActionBar().setLogo(R.drawable.logo_news);
	}

	@Override
	protected NewsListFetch onCreateFetch() {
		return new NewsListFetch(getActivity(), 50);
	}
}

/*
 * Home tab that builds its news fetch with the value 66 and switches the home action bar to opaque
 * mode with its own logo. Its rows are drawn by ConsumeListAdapter, which also gets the carousel
 * data inherited from the parent class.
 */
package com.pelrolio.newsreader.ui.fragment;

import android.widget.BaseAdapter;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.adapter.ConsumeListAdapter;
import com.pelrolio.newsreader.fetch.NewsListFetch;
import com.pelrolio.newsreader.result.NewsResult;
import com.pelrolio.newsreader.ui.activity.HomeActivity;

import java.util.ArrayList;

public class ConsumeFragment extends NewsListWithCarouselFragment {

	public ConsumeFragment() {

	}

	@Override
	protected NewsListFetch onCreateFetch() {
		return new NewsListFetch(getActivity(), 66);
	}

	@Override
	protected void configFragment() {
		super.configFragment();
		HomeActivity activity = (HomeActivity) getActivity();
		activity.transitionOpaqueActionMode(true);
		activity.getSupportActionBar().setLogo(R.drawable.logo_consume);
	}

	/**
	 * Called once from ListFragment.onActivityCreated with the shared list, so the adapter sees
	 * items added to it later.
	 */
	@Override
	protected BaseAdapter onCreateAdapter(ArrayList<NewsResult> data) {
		return new ConsumeListAdapter(getActivity(), data, getCarouselData());
	}
}

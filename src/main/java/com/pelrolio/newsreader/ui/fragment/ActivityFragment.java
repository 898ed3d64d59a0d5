/*
 * Home tab showing a news list with carousel. It builds its fetch with the value 64 and, once
 * attached, switches the home action bar to opaque mode with its own logo.
 */
package com.pelrolio.newsreader.ui.fragment;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.fetch.NewsListFetch;
import com.pelrolio.newsreader.ui.activity.HomeActivity;

public class ActivityFragment extends NewsListWithCarouselFragment {

	public ActivityFragment() {

	}

	@Override
	protected void configFragment() {
		super.configFragment();
		HomeActivity activity = (HomeActivity) getActivity();
		activity.transitionOpaqueActionMode(true);
		activity.getSupportActionBar().setLogo(R.drawable.logo_activity);
	}

	@Override
	protected NewsListFetch onCreateFetch() {
		return new NewsListFetch(getActivity(), 64);
	}
}

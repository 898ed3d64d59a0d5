/*
 * Gives subclasses a configFragment hook, called from onActivityCreated before the superclass
 * runs, and an mIsCreated flag set by the first onStart.
 */
package com.pelrolio.newsreader.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

	protected boolean mIsCreated;

	public BaseFragment() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		configFragment();

		super.onActivityCreated(savedInstanceState);
	}

	protected abstract void configFragment();

	@Override
	public void onStart() {
		super.onStart();
		mIsCreated = true;
	}
}

/*
 * Shows a keyword field and, below it, a results fragment in the search wrapper. When the
 * keyboard's search action fires, the typed text creates and adds the results fragment on the
 * first search, or is passed to the existing one through setKeywords on later searches.
 */
package com.pelrolio.newsreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.ui.fragment.SearchFragment;

public class SearchActivity extends BaseActivity implements
		TextView.OnEditorActionListener {

	public SearchActivity() {

	}

	private SearchFragment mFragment;

	/* View */
	private EditText mKeywords;

	public static Intent getJumpIntent(Context context){
		Intent intent = new Intent(context, SearchActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// After recreation the restored results fragment is reused.
		mFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.searchWrapper);
	}

	@Override
	public void onSupportContentChanged() {
		super.onSupportContentChanged();
		// The view can only be found after setContentView has run, so the listener is attached
		// here rather than in onCreate.
		mKeywords = (EditText) findViewById(R.id.keywords);
		mKeywords.setOnEditorActionListener(this);
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean returnVal = false;
		// Only the search action is consumed and returns true; any other action returns false and
		// is left to the default handling.
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH: {
			String keywords = v.getText().toString();
			// The first search creates the fragment with the keywords as its starting query. Later
			// searches reuse it instead of adding another one.
			if (null == mFragment) {
				mFragment = (SearchFragment) SearchFragment.getJumpFragment(
						SearchActivity.this, keywords);
				getSupportFragmentManager().beginTransaction()
						.add(R.id.searchWrapper, mFragment).commit();
			} else {
				mFragment.setKeywords(keywords);
			}
			returnVal = true;
		}
			break;
		}
		return returnVal;
	}
}

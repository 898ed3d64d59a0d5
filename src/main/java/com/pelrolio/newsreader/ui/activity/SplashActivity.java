/*
 * Shows a splash screen for three seconds, then opens the home screen and finishes. While it
 * waits, it shows the ad image URL kept in the shared config and starts a loader for a new ad. A
 * non-null result replaces the image and is stored in the config, which is saved in onDestroy so a
 * later launch can start with the newer image.
 */
package com.pelrolio.newsreader.ui.activity;

import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

import com.aretha.net.loader.RemoteAsyncTaskLoader;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.config.NewsReaderConfig;
import com.pelrolio.newsreader.fetch.AdFetch;
import com.pelrolio.newsreader.parser.AdParser;
import com.pelrolio.newsreader.result.AdResult;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends ActionBarActivity implements
		LoaderManager.LoaderCallbacks<AdResult>, Runnable {

	public SplashActivity() {

	}

	/* View */
	private ImageView mImage;
	private ImageView mLogo;

	/* Config */
	private NewsReaderConfig mConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
	}

	@Override
	public void onSupportContentChanged() {
		super.onSupportContentChanged();

		// The activity itself is the Runnable. After 3 * 1000 ms, run moves on to the home screen
		// whether or not the ad fetch has finished.
		getWindow().getDecorView().postDelayed(this, 3 * 1000);

		mImage = (ImageView) findViewById(R.id.image);
		mLogo = (ImageView) findViewById(R.id.logo);

		TransitionDrawable logoDrawable = (TransitionDrawable) mLogo
				.getDrawable();
		// The logo's drawable is cast to TransitionDrawable, so the layout must supply one. The 5
		// s cross-fade outlasts the 3 s splash.
		logoDrawable.startTransition(5 * 1000);

		// restartLoader makes a new ad request each time, rather than handing back a result kept
		// from an earlier loader.
		getSupportLoaderManager().restartLoader(0, null, this);
		mConfig = NewsReaderConfig.getInstance(this);
		Picasso.with(this).load(mConfig.splashUrl).into(mImage);
	}

	@Override
	public void run() {
		startActivity(HomeActivity.getJumpIntent(this));
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending callback stops run from opening the home screen after the splash
		// has been left early.
		getWindow().getDecorView().removeCallbacks(this);
		mConfig.save();
	}

	@Override
	public Loader<AdResult> onCreateLoader(int id, Bundle args) {
		return new RemoteAsyncTaskLoader<AdResult>(this, new AdFetch(),
				new AdParser());
	}

	@Override
	public void onLoadFinished(Loader<AdResult> loader, AdResult response) {
		if (null != response) {
			String url = response.imageUrl;
			// The URL is set in memory here; mConfig.save in onDestroy writes it out.
			mConfig.splashUrl = url;
			Picasso.with(this).load(url).into(mImage);
		}
	}

	@Override
	public void onLoaderReset(Loader<AdResult> loader) {

	}
}

/*
 * Handles the second step of binding a phone number. The phone arrives in an intent extra; the
 * screen shows that a code was sent and lets the user request a new code or submit the one
 * received. Both requests share one set of loader callbacks, told apart by loader id, and two
 * fetch objects carry the phone and, for binding, the typed code. A 60-tick countdown on the
 * resend button, driven by the activity posting itself as a Runnable, keeps the button disabled
 * until the count ends. A successful bind stores the token and nickname in the shared config and
 * may open nickname editing.
 */
package com.pelrolio.newsreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aretha.net.loader.RemoteAsyncTaskLoader;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.config.NewsReaderConfig;
import com.pelrolio.newsreader.fetch.BindFetch;
import com.pelrolio.newsreader.fetch.ValidateCodeFetch;
import com.pelrolio.newsreader.parser.BindParser;
import com.pelrolio.newsreader.parser.ValidateCodeParser;
import com.pelrolio.newsreader.result.BindResult;
import com.pelrolio.newsreader.result.Result;
import com.pelrolio.newsreader.util.Preconditions;

public class ValidateActivity extends BaseActivity implements Runnable,
		View.OnClickListener, LoaderManager.LoaderCallbacks<Result> {

	/**
	 * Intent key for the phone number: getJumpIntent writes it and onSupportContentChanged reads
	 * it.
	 */
	public static final String EXTRA_PHONE = "Phone";

	/**
	 * Loader ids. onLoadFinished also uses them to tell which kind of result has arrived.
	 */
	private static final int ID_VALIDATE_CODE = 0;
	private static final int ID_BIND = 1;

	/* View */
	private TextView mHint;
	private EditText mValidateCode;
	private Button mResend;

	/* Fetch */
	private BindFetch mBindFetch;
	private ValidateCodeFetch mValidateCodeFetch;

	public ValidateActivity() {
	}

	public static Intent getJumpIntent(Context context, String phone) {
		Intent intent = new Intent(context, ValidateActivity.class);
		intent.putExtra(ValidateActivity.EXTRA_PHONE, phone);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validate);
	}

	@Override
	public void onSupportContentChanged() {
		super.onSupportContentChanged();

		Intent intent = getIntent();
		String phone = intent.getStringExtra(EXTRA_PHONE);

		mBindFetch = new BindFetch(this);
		mValidateCodeFetch = new ValidateCodeFetch(this);
		mBindFetch.phone = phone;
		mValidateCodeFetch.phone = phone;

		mHint = (TextView) findViewById(R.id.hint);
		mHint.setText(getString(R.string.label_validate_code_sent, phone));
		mValidateCode = (EditText) findViewById(R.id.validateCode);
		mResend = (Button) findViewById(R.id.resend);

		// The resend button starts locked, as if a code had just been sent.
		startCountdown();
	}

	private void startCountdown() {
		mResend.setEnabled(false);
		// run decrements before it shows the count, so the first label reads 59. The first tick
		// runs without delay, so the tick that reaches 0 runs about 59 s after this post.
		countdown = 60;
		mResend.post(this);
	}

	/**
	 * Removing callbacks drops any tick still queued, and the label is replaced with the normal
	 * button text.
	 */
	private void stopCountdown() {
		mResend.setEnabled(true);
		mResend.removeCallbacks(this);
		mResend.setText(R.string.button_validate);
	}

	private int countdown;

	@Override
	public void run() {
		countdown--;
		mResend.setText(getString(R.string.button_resend_counting, countdown));
		// Once the count reaches zero the button is unlocked. Otherwise the next tick is posted
		// one second later.
		if (countdown <= 0) {
			stopCountdown();
		} else {
			mResend.postDelayed(this, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pending countdown tick would otherwise keep the finished screen for up to a minute.
		mResend.removeCallbacks(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// restartLoader sends a new code request on each tap that gets through the disabled state.
		case R.id.resend:
			getSupportLoaderManager().restartLoader(ID_VALIDATE_CODE, null,
					this);
			break;
		case R.id.submit:
			// validateInput also copies the typed code into the bind fetch, so the loader sees it.
			if (validateInput()) {
				getSupportLoaderManager().restartLoader(ID_BIND, null, this);
			}
			break;
		}
	}

	private boolean validateInput() {
		boolean valid = true;

		mBindFetch.validateCode = mValidateCode.getText().toString();

		// With the bounds 1 and Integer.MAX_VALUE, only an empty field fails. In that case a toast
		// is shown and nothing is submitted.
		if (!Preconditions.checkLength(mBindFetch.validateCode, 1,
				Integer.MAX_VALUE)) {
			valid = false;
			Toast.makeText(this, R.string.notification_invalid_validate_code,
					Toast.LENGTH_LONG).show();
		}

		return valid;
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	@Override
	public Loader<Result> onCreateLoader(int id, Bundle args) {

		Loader<Result> returnVal = null;

		// The indicator is shown for either request and hidden again in onLoadFinished.
		showLoadingIndicator();

		switch (id) {
		case ID_BIND:
			returnVal = new RemoteAsyncTaskLoader<Result>(this, mBindFetch,
					new BindParser());
			break;
		case ID_VALIDATE_CODE:
			returnVal = new RemoteAsyncTaskLoader<Result>(this,
					mValidateCodeFetch, new ValidateCodeParser());
			break;
		}

		return returnVal;
	}

	@Override
	public void onLoadFinished(Loader<Result> loader, Result result) {
		hideLoadingIndicator();
		// A null result hides the indicator and shows no message.
		if (null == result) {
			return;
		}
		switch (loader.getId()) {
		case ID_BIND:
			BindResult bindResult = (BindResult) result;
			// Status 0 counts as success for both requests.
			if (0 == bindResult.status) {
				// finish only marks the activity to close, so the config writes and the screen
				// launch below still run.
				finish();
				NewsReaderConfig config = NewsReaderConfig
						.getInstance(ValidateActivity.this);
				config.session = bindResult.token;
				config.nickname = bindResult.nickname;
				// Users without a nickname are sent to nickname editing as this screen closes.
				if (!bindResult.hasNickname) {
					startActivity(EditNicknameActivity
							.getJumpIntent(ValidateActivity.this));
				}
			} else {
				Toast.makeText(this, result.message, Toast.LENGTH_LONG).show();
			}
			break;
		case ID_VALIDATE_CODE:
			// A successful resend locks the button again for a new countdown. A failure leaves it
			// as it was and shows the server message.
			if (0 == result.status) {
				startCountdown();
			} else {
				Toast.makeText(this, result.message, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Result> loader) {

	}
}

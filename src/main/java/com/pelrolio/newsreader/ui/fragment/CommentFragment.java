/*
 * Bottom comment bar for one news item. The item id comes from the fragment arguments and the
 * nickname from the shared config; both go into a CommentFetch built in onActivityCreated. Tapping
 * send checks the text, hides the keyboard, swaps the send button for a progress bar, clears the
 * field and restarts the loader. onLoadFinished swaps the two back, toasts the outcome and, on
 * success, notifies a host activity that implements Commentable.
 */
package com.pelrolio.newsreader.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.aretha.net.loader.RemoteAsyncTaskLoader;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.config.NewsReaderConfig;
import com.pelrolio.newsreader.fetch.CommentFetch;
import com.pelrolio.newsreader.parser.CommentParser;
import com.pelrolio.newsreader.result.CommentResult;
import com.pelrolio.newsreader.util.Preconditions;

public class CommentFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<CommentResult>, View.OnClickListener {

	private static final String EXTRA_ID = "id";

	/**
	 * Optional callback for the host activity. A host that does not implement it still gets the
	 * success toast.
	 */
	public interface Commentable {
		void onCommentSuccess();
	}

	/* Fetch */
	private CommentFetch mCommentFetch;

	/* View */
	private View mCommentWrapper;
	private ProgressBar mProgress;
	private EditText mComment;
	private ImageButton mSend;

	/* Animation */
	private Animation mShake;

	private InputMethodManager mInputMethodManager;

	public CommentFragment() {

	}

	/**
	 * The fragment is built with instantiate and the id goes in its arguments, so the id is kept
	 * when the framework recreates the fragment.
	 */
	public static Fragment getJumpFragment(Context context, long id) {
		Fragment fragment = instantiate(context,
				CommentFragment.class.getName());
		Bundle bundle = new Bundle();
		bundle.putLong(EXTRA_ID, id);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_comment, container,
				false);
		mCommentWrapper = root.findViewById(R.id.commentContainer);
		mProgress = (ProgressBar) root.findViewById(R.id.progress);
		mComment = (EditText) root.findViewById(R.id.comment);
		mSend = (ImageButton) root.findViewById(R.id.send);
		mSend.setOnClickListener(this);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Activity activity = getActivity();

		mShake = AnimationUtils.loadAnimation(activity, R.anim.shake);

		mCommentFetch = new CommentFetch(activity);
		NewsReaderConfig config = NewsReaderConfig.getInstance(activity);
		// The nickname is copied once, when the fetch is built.
		mCommentFetch.nickname = config.nickname;
		Bundle arguments = getArguments();
		// Expects the arguments set by getJumpFragment. Without them getArguments returns null and
		// this line throws.
		mCommentFetch.id = arguments.getLong(EXTRA_ID);

		mInputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	@Override
	public Loader<CommentResult> onCreateLoader(int id, Bundle args) {
		return new RemoteAsyncTaskLoader<CommentResult>(getActivity(),
				mCommentFetch, new CommentParser());
	}

	@Override
	public void onLoadFinished(Loader<CommentResult> loader,
			CommentResult result) {
		mProgress.setVisibility(View.GONE);
		mSend.setVisibility(View.VISIBLE);

		Activity activity = getActivity();

		// Only code 1 counts as success. A null result or any other code shows the failure toast.
		if (null != result && 1 == result.code) {
			Toast.makeText(activity, R.string.notification_comment_success,
					Toast.LENGTH_LONG).show();
			if (activity instanceof Commentable) {
				Commentable commentable = (Commentable) activity;
				commentable.onCommentSuccess();
			}
		} else {
			Toast.makeText(activity, R.string.notification_comment_failed,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onLoaderReset(Loader<CommentResult> loader) {
	}

	private boolean validateInput() {
		boolean valid = true;

		mCommentFetch.comment = mComment.getText().toString();
		// With these bounds only empty text fails.
		if (!Preconditions.checkLength(mCommentFetch.comment, 1,
				Integer.MAX_VALUE)) {
			valid = false;
		}

		if (!valid) {
			// A failed check only shakes the input area; no message is shown.
			mCommentWrapper.startAnimation(mShake);
		}

		return valid;
	}

	@Override
	public void onClick(View v) {
		if (validateInput()) {
			// Hides the keyboard before sending; 0 means no extra flags.
			mInputMethodManager.hideSoftInputFromWindow(mComment.getWindowToken(),0);
			
			mProgress.setVisibility(View.VISIBLE);
			mSend.setVisibility(View.GONE);
			// Clearing the field does not affect the request, because validateInput has already
			// copied the text into the fetch.
			mComment.setText("");
			// restartLoader makes every send a new request, not a redelivery of the last result.
			getLoaderManager().restartLoader(0, null, this);
		}
	}
}

/*
 * Drives the pull-to-refresh header: it shows pull progress, switches labels between pull and
 * loading, and animates the header in or out against the action bar. onViewCreated must run first,
 * because it caches the header views, the action bar and the context that all other callbacks use.
 * Showing the header animates the action bar out, and hiding it does the reverse. The header
 * becomes GONE and is reset only once its out animation ends.
 */
package com.pelrolio.newsreader.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.util.ActionBarUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;

import uk.co.senab.actionbarpulltorefresh.library.HeaderTransformer;

public class PullToRefreshHeaderTransformer extends HeaderTransformer {

    private View mRoot;
    /**
     * The action bar view found through ActionBarUtil, which is animated opposite to the header.
     */
    private View mActionBarView;
    private ProgressBar mProgress;
    private TextView mLabel;
    private Context mContext;

    /**
     * Created once and attached to every hide animation, so it can switch the header off after the
     * animation finishes.
     */
    private HideAnimatorListener mHideAnimatorListener;

    @Override
    public void onViewCreated(Activity activity, View headerView) {

        super.onViewCreated(activity, headerView);
        mContext = activity;
        mRoot = headerView;
        mActionBarView = ActionBarUtil.getActionBarView(activity);
        mProgress = (ProgressBar) headerView.findViewById(R.id.progress);
        mLabel = (TextView) headerView.findViewById(R.id.label);
        mHideAnimatorListener = new HideAnimatorListener();
    }

    @Override
    public void onRefreshStarted() {

        super.onRefreshStarted();
        // Switches to indeterminate mode because the refresh length is unknown. onReset later
        // switches it back.
        mProgress.setIndeterminate(true);
        mLabel.setText(R.string.label_loading);
    }

    @Override
    public void onPulled(float percentagePulled) {

        super.onPulled(percentagePulled);
        // Scales pull progress to the bar's range: with max 100 and 0.37 pulled, the progress is
        // 37.
        mProgress.setProgress(Math.round(mProgress.getMax() * percentagePulled));
    }

    @Override
    public void onReset() {

        // Restores the idle state, with empty determinate progress and the pull prompt. It runs
        // both from the library and from HideAnimatorListener.
        mProgress.setProgress(0);
        mProgress.setIndeterminate(false);
        mLabel.setText(R.string.label_pull_to_refresh);
    }

    @Override
    public void onReleaseToRefresh() {

        mLabel.setText(R.string.label_loading);
    }

    @Override
    public boolean hideHeaderView() {
        final View root = mRoot, actionbar = mActionBarView;
        // Animates only a header that is currently visible. The returned flag reports whether an
        // animation started.
        boolean fired = root.getVisibility() == View.VISIBLE;

        if (fired) {
            // Centres the pivots so that any scale or rotation in the animators acts around the
            // middle of each view.
            ViewHelper.setPivotX(root, root.getWidth() / 2);
            ViewHelper.setPivotY(root, root.getHeight() / 2);

            ViewHelper.setPivotX(actionbar, actionbar.getWidth() / 2);
            ViewHelper.setPivotY(actionbar, actionbar.getHeight() / 2);

            Animator ani_root = AnimatorInflater.loadAnimator(mContext, R.animator.pull_to_refresh_header_out);
            ani_root.setTarget(root);

            Animator ani_action_bar = AnimatorInflater.loadAnimator(mContext, R.animator.action_bar_in);
            ani_action_bar.setTarget(actionbar);

            ani_root.start();
            // The listener hides and resets the header only when the out animation ends, so the
            // header stays drawn while that animation plays.
            ani_root.addListener(mHideAnimatorListener);
            ani_action_bar.start();
        }
        return fired;
    }

    @Override
    public boolean showHeaderView() {
        final View root = mRoot, actionbar = mActionBarView;
        // Only a header that is not visible is shown, so repeated calls do not restart the
        // animations.
        boolean fired = root.getVisibility() != View.VISIBLE;

        if(fired) {
            // The header is made visible before its in animation starts so that the animation can
            // be seen. It needs no end listener.
            root.setVisibility(View.VISIBLE);

            ViewHelper.setPivotX(root, root.getWidth() / 2);
            ViewHelper.setPivotY(root, root.getHeight() / 2);

            ViewHelper.setPivotX(actionbar, actionbar.getWidth() / 2);
            ViewHelper.setPivotY(actionbar, actionbar.getHeight() / 2);

            Animator ani_root = AnimatorInflater.loadAnimator(mContext, R.animator.pull_to_refresh_header_in);
            ani_root.setTarget(root);

            Animator ani_action_bar = AnimatorInflater.loadAnimator(mContext, R.animator.action_bar_out);
            ani_action_bar.setTarget(actionbar);

            ani_root.start();
            ani_action_bar.start();
        }
        return fired;
    }

    private class HideAnimatorListener extends AnimatorListenerAdapter{

        @Override
        public void onAnimationEnd(Animator animation) {
            mRoot.setVisibility(View.GONE);
            onReset();
        }
    };

}

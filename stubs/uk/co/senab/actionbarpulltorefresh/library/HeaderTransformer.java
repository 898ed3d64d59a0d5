// Replacement for ActionBar-PullToRefresh's HeaderTransformer (uk.co.senab.actionbarpulltorefresh.library): shows the pull header's states.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

public abstract class HeaderTransformer {

    /** The header view was inflated and added to the activity's window. */
    public void onViewCreated(Activity activity, View headerView) {
    }

    /** A refresh started. */
    public void onRefreshStarted() {
    }

    /** The pull went on: percentagePulled runs from 0 to 1 (the refresh threshold). */
    public void onPulled(float percentagePulled) {
    }

    /** Back to the idle state. */
    public abstract void onReset();

    /** The pull passed the threshold: letting go starts the refresh. */
    public abstract void onReleaseToRefresh();

    /** Returns whether the header was shown by this call. */
    public abstract boolean showHeaderView();

    /** Returns whether the header was hidden by this call. */
    public abstract boolean hideHeaderView();
}

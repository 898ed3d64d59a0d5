// Replacement for ActionBar-PullToRefresh's OnRefreshListener (uk.co.senab.actionbarpulltorefresh.library.listeners): told when a pull starts a refresh.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    /** view: the pulled child, or null when the refresh was not started by a pull. */
    void onRefreshStarted(View view);
}

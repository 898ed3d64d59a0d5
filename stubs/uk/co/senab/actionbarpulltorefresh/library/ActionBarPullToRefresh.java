// Replacement for ActionBar-PullToRefresh's ActionBarPullToRefresh (uk.co.senab.actionbarpulltorefresh.library): builder that sets up a PullToRefreshLayout.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard(activity);
    }

    public static class SetupWizard {
        private final Activity mActivity;
        /**
         * If theseChildrenArePullable is never called, this empty array leaves no child pullable,
         * whereas the library then makes all children pullable.
         */
        private int[] mPullableIds = new int[0];
        private OnRefreshListener mListener;
        private Options mOptions;

        SetupWizard(Activity activity) {
            mActivity = activity;
        }

        public SetupWizard theseChildrenArePullable(int... ids) {
            mPullableIds = ids;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        public SetupWizard options(Options options) {
            mOptions = options;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(mActivity, mOptions, mListener, mPullableIds);
        }
    }
}

// Replacement for ActionBar-PullToRefresh's PullToRefreshLayout (uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat): a frame whose pullable children start a refresh when pulled down at their top.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.HeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    /** How far (dp) a pull must go to start a refresh. */
    private static final int PULL_DISTANCE_DP = 96;

    private final ArrayList<View> mPullables = new ArrayList<View>();
    private OnRefreshListener mListener;
    private HeaderTransformer mTransformer;
    private View mHeader;

    private View mPullView;
    private float mStartX, mStartY;
    private boolean mPulling, mPastThreshold, mRefreshing;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Called by ActionBarPullToRefresh: adds the header to the activity's window, hidden. */
    public void setup(Activity activity, Options options, OnRefreshListener listener, int... pullableIds) {
        mListener = listener;
        mPullables.clear();
        for (int id : pullableIds) {
            View view = findViewById(id);
            if (view != null) {
                mPullables.add(view);
            }
        }
        if (mHeader != null && mHeader.getParent() != null) {
            ((ViewGroup) mHeader.getParent()).removeView(mHeader);
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mHeader = LayoutInflater.from(activity).inflate(options.headerLayout, decor, false);
        mHeader.setVisibility(View.GONE);
        decor.addView(mHeader);
        mTransformer = options.headerTransformer;
        mTransformer.onViewCreated(activity, mHeader);
        mTransformer.onReset();
    }

    /** Ends the refresh: the header is hidden. */
    public void setRefreshComplete() {
        mRefreshing = false;
        if (mTransformer != null) {
            mTransformer.hideHeaderView();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        handleTouch(event);
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        return mPullView != null;
    }

    private void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mPulling = mPastThreshold = false;
            mStartX = event.getX();
            mStartY = event.getY();
            mPullView = mRefreshing || mTransformer == null ? null : findPullableAtTop(mStartX, mStartY);
            break;

        case MotionEvent.ACTION_MOVE:
            if (mPullView == null) {
                break;
            }
            float dy = event.getY() - mStartY;
            if (!mPulling) {
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (dy > slop && dy > Math.abs(event.getX() - mStartX)) {
                    mPulling = true;
                    showHeader();
                } else if (dy < -slop) {
                    mPullView = null;
                }
            }
            if (mPulling) {
                float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                float pulled = Math.min(1f, Math.max(0f, dy) / distance);
                mTransformer.onPulled(pulled);
                if (pulled >= 1f && !mPastThreshold) {
                    mPastThreshold = true;
                    mTransformer.onReleaseToRefresh();
                }
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            View pulled = mPullView;
            // A refresh starts here only when the finger lifts after passing the threshold. In the
            // library this is the refreshOnUp option; by default the library starts the refresh as
            // soon as the threshold is reached.
            boolean start = mPulling && mPastThreshold && event.getActionMasked() == MotionEvent.ACTION_UP;
            boolean wasPulling = mPulling;
            mPullView = null;
            mPulling = mPastThreshold = false;
            if (start) {
                mRefreshing = true;
                mTransformer.onRefreshStarted();
                if (mListener != null) {
                    mListener.onRefreshStarted(pulled);
                }
            } else if (wasPulling) {
                mTransformer.hideHeaderView();
            }
            break;
        }
    }

    private View findPullableAtTop(float x, float y) {
        Rect rect = new Rect();
        for (View view : mPullables) {
            if (!view.isShown()) {
                continue;
            }
            rect.set(0, 0, view.getWidth(), view.getHeight());
            offsetDescendantRectToMyCoords(view, rect);
            if (rect.contains((int) x, (int) y) && !view.canScrollVertically(-1)) {
                return view;
            }
        }
        return null;
    }

    /** Places the header just below the status bar, then lets the transformer show it. */
    private void showHeader() {
        Rect frame = new Rect();
        mHeader.getWindowVisibleDisplayFrame(frame);
        MarginLayoutParams params = (MarginLayoutParams) mHeader.getLayoutParams();
        params.topMargin = frame.top;
        mHeader.setLayoutParams(params);
        mTransformer.showHeaderView();
    }
}

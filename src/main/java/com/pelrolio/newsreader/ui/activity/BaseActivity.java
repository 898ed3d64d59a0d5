/*
 * Base for every screen. It turns on the up button in the action bar, re-margins the home icon and
 * provides one shared loading dialog. Subclasses call showLoadingIndicator before background work
 * and hideLoadingIndicator when it ends; both use the managed dialog id R.id.progress, which
 * onCreateDialog builds.
 */
package com.pelrolio.newsreader.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.util.ActionBarUtil;

public abstract class BaseActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

        }
        // Runs inside super.onCreate of each subclass, so it happens before that subclass calls
        // setContentView.
        resolveActionBar();
    }

    private void resolveActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ImageView home = ActionBarUtil.getHomeView(this);
        // The cast requires the home view's parent to use margin layout params; any other kind
        // throws ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) home.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        // Converts 10dp to pixels for this display; for example, at density 2.0 this gives 20 px.
        layoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10f, getResources().getDisplayMetrics());
        home.setLayoutParams(layoutParams);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case R.id.progress:
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            // Back and outside touches cannot close it, so it stays until hideLoadingIndicator
            // dismisses it.
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.message_loading));
            progress.setCanceledOnTouchOutside(false);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    public void showLoadingIndicator() {
        showDialog(R.id.progress);
    }

    public void hideLoadingIndicator() {
        // dismissDialog throws when no dialog with this id was shown, so each call must follow a
        // showLoadingIndicator.
        dismissDialog(R.id.progress);
    }

}

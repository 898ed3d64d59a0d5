package com.pelrolio.newsreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.adapter.MenuAdapter;
import com.pelrolio.newsreader.config.NewsReaderConfig;
import com.pelrolio.newsreader.ui.fragment.ActivityFragment;
import com.pelrolio.newsreader.ui.fragment.ConsumeFragment;
import com.pelrolio.newsreader.ui.fragment.NewsFragment;
import com.pelrolio.newsreader.ui.fragment.TopicFragment;

/**
 * Home screen: one section fragment at a time, picked from the action bar's list, with
 * SubDrawerFragment as the drawer. The action bar lies over the content; a section either keeps it
 * opaque with its content below it, or fades it by its own scroll.
 */
public class HomeActivity extends BaseActivity implements ActionBar.OnNavigationListener {

    private static final String STATE_SECTION = "Section";
    private static final String STATE_POSITION = "Position";

    public static Intent getJumpIntent(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        return intent;
    }

    /* View */
    private DrawerLayout mDrawer;
    private View mContent;

    private Drawable mActionBarBackground;
    private int mMinActionBarAlpha = 255;
    private int mActionBarHeight;
    private int mSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // Each section shows its own logo.
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        mActionBarBackground = getResources().getDrawable(R.drawable.home_action_bar_background).mutate();
        actionBar.setBackgroundDrawable(mActionBarBackground);
        TypedArray attributes = obtainStyledAttributes(new int[] { R.attr.actionBarSize });
        mActionBarHeight = attributes.getDimensionPixelSize(0, 0);
        attributes.recycle();
        setContentView(R.layout.activity_home);
        // A pick in the bar's list hands the row's id from home_menu_ids to onNavigationItemSelected.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(new MenuAdapter(this, R.array.home_menu_icons,
                R.array.home_menu_titles, R.array.home_menu_ids), this);
        if (savedInstanceState == null) {
            showSection(R.id.home_news);
        } else {
            mSection = savedInstanceState.getInt(STATE_SECTION);
            actionBar.setSelectedNavigationItem(savedInstanceState.getInt(STATE_POSITION));
        }
    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        mContent = findViewById(R.id.homeContent);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer);
        mDrawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The opening drawer brings the bar from its resting alpha up to opaque.
                setActionBarBackgroundAlpha((int) (mMinActionBarAlpha + (255 - mMinActionBarAlpha) * slideOffset));
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SECTION, mSection);
        outState.putInt(STATE_POSITION, getSupportActionBar().getSelectedNavigationIndex());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the session and nickname a bind made while the home screen was open.
        NewsReaderConfig.getInstance(this).save();
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else {
            mDrawer.openDrawer(GravityCompat.START);
        }
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        showSection((int) id);
        return true;
    }

    /**
     * Each section is made once and then detached and attached again, so it comes back with the
     * list it had.
     */
    private void showSection(int id) {
        if (id == mSection) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment current = manager.findFragmentByTag(String.valueOf(mSection));
        if (current != null) {
            transaction.detach(current);
        }
        Fragment fragment = manager.findFragmentByTag(String.valueOf(id));
        if (fragment == null) {
            transaction.add(R.id.homeContent, onCreateSection(id), String.valueOf(id));
        } else {
            transaction.attach(fragment);
        }
        transaction.commit();
        mSection = id;
    }

    private Fragment onCreateSection(int id) {
        switch (id) {
        case R.id.home_consume:
            return new ConsumeFragment();
        case R.id.home_activity:
            return new ActivityFragment();
        case R.id.home_topic:
            return new TopicFragment();
        default:
            return new NewsFragment();
        }
    }

    /**
     * The alpha the bar rests at while the drawer is closed.
     */
    public void setMinActionBarAlpha(int alpha) {
        mMinActionBarAlpha = alpha;
    }

    public void setActionBarBackgroundAlpha(int alpha) {
        mActionBarBackground.setAlpha(alpha);
    }

    /**
     * Opaque: the content starts below the bar, which is fully drawn. Otherwise the content runs
     * under the bar, and the section sets the bar's alpha as it scrolls.
     */
    public void transitionOpaqueActionMode(boolean opaque) {
        mContent.setPadding(0, opaque ? mActionBarHeight : 0, 0, 0);
        if (opaque) {
            setMinActionBarAlpha(255);
            setActionBarBackgroundAlpha(255);
        }
    }
}

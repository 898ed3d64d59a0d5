package com.pelrolio.newsreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.adapter.AboutAdapter;

/**
 * 关于界面，页面由{@link AboutAdapter}提供
 */
public class AboutActivity extends BaseActivity {

    public static Intent getJumpIntent(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new AboutAdapter(this));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

package com.pelrolio.newsreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelrolio.newsreader.R;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 推荐给好友：the recommendation text goes out through the share panel, as news does in
 * DetailActivity.
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener {

    public static Intent getJumpIntent(Context context) {
        Intent intent = new Intent(context, RecommendActivity.class);
        return intent;
    }

    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",
            RequestType.SOCIAL);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        mController.setShareContent(getString(R.string.recommend_content));
        mController.openShare(this, false);
    }
}

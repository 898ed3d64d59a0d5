package com.pelrolio.newsreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.aretha.net.loader.RemoteAsyncTaskLoader;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.adapter.BindAdapter;
import com.pelrolio.newsreader.fetch.ValidateCodeFetch;
import com.pelrolio.newsreader.parser.ValidateCodeParser;
import com.pelrolio.newsreader.result.ValidateCodeResult;
import com.pelrolio.newsreader.util.Preconditions;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 账号绑定界面: the share platforms' accounts ({@link BindAdapter}) and the phone. A code is sent to
 * the phone first; ValidateActivity then binds it with that code.
 */
public class BindActivity extends BaseActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<ValidateCodeResult> {

    public static Intent getJumpIntent(Context context) {
        Intent intent = new Intent(context, BindActivity.class);
        return intent;
    }

    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",
            RequestType.SOCIAL);

    /* View */
    private EditText mPhone;

    /* Fetch */
    private ValidateCodeFetch mFetch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
        setContentView(R.layout.activity_bind);
    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        ListView accounts = (ListView) findViewById(R.id.accounts);
        accounts.setAdapter(new BindAdapter(this, mController));
        mPhone = (EditText) findViewById(R.id.phone);
        mFetch = new ValidateCodeFetch(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        mFetch.phone = mPhone.getText().toString();
        if (Preconditions.checkLength(mFetch.phone, 11, 11)) {
            getSupportLoaderManager().restartLoader(0, null, this);
        } else {
            Toast.makeText(this, R.string.notification_invalid_phone, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Loader<ValidateCodeResult> onCreateLoader(int id, Bundle args) {
        showLoadingIndicator();
        return new RemoteAsyncTaskLoader<ValidateCodeResult>(this, mFetch, new ValidateCodeParser());
    }

    @Override
    public void onLoadFinished(Loader<ValidateCodeResult> loader, ValidateCodeResult result) {
        // Destroyed once delivered, so coming back from ValidateActivity sends no second code.
        getSupportLoaderManager().destroyLoader(0);
        hideLoadingIndicator();
        if (result == null) {
            Toast.makeText(this, R.string.notification_connection_error, Toast.LENGTH_LONG).show();
        } else if (result.status == 0) {
            startActivity(ValidateActivity.getJumpIntent(this, mFetch.phone));
        } else {
            Toast.makeText(this, result.message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoaderReset(Loader<ValidateCodeResult> loader) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-ins started from the account rows come back here.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}

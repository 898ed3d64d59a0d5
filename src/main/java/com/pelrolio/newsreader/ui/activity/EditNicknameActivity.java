/*
 * Lets the user change their nickname. The confirm button checks the typed text, then loader 0
 * sends it through EditNicknameFetch along with the stored session token. The loading dialog shows
 * when the loader is created and hides when it finishes. On status 0 the new nickname is saved to
 * NewsReaderConfig and the screen closes; otherwise the server's message is shown.
 */
package com.pelrolio.newsreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.aretha.net.loader.RemoteAsyncTaskLoader;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.config.NewsReaderConfig;
import com.pelrolio.newsreader.fetch.EditNicknameFetch;
import com.pelrolio.newsreader.parser.EditNicknameParser;
import com.pelrolio.newsreader.result.EditNicknameResult;
import com.pelrolio.newsreader.util.Preconditions;

public class EditNicknameActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<EditNicknameResult>,
        View.OnClickListener {

    public static Intent getJumpIntent(Context context) {
        Intent intent = new Intent(context, EditNicknameActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
    }

    private EditNicknameFetch mFetch;
    private EditText mNickname;

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        mNickname = (EditText) findViewById(R.id.nickname);
        // Built here because setContentView triggers this callback, so the field and the fetch
        // exist before any click.
        mFetch = new EditNicknameFetch(this);
        // The token is copied once, when the content is set, so a later session change is not
        // picked up by this fetch.
        mFetch.token = NewsReaderConfig.getInstance(this).session;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public Loader<EditNicknameResult> onCreateLoader(int id, Bundle bundle) {
        // restartLoader always creates a new loader, so every confirm shows the dialog that
        // onLoadFinished hides.
        showLoadingIndicator();
        return new RemoteAsyncTaskLoader<EditNicknameResult>(this, mFetch, new EditNicknameParser());
    }

    @Override
    public void onLoadFinished(Loader<EditNicknameResult> loader, EditNicknameResult result) {
        hideLoadingIndicator();
        // A null result only hides the dialog; no message is shown and the screen stays open.
        if (result != null) {
            if (result.status == 0) {
                Toast.makeText(this, R.string.notification_nickname_change_success, Toast.LENGTH_LONG).show();
                // The saved value comes from the fetch, which holds the text that passed
                // validation, not a fresh read of the field.
                NewsReaderConfig.getInstance(this).nickname = mFetch.nickname;
                finish();
            } else {
                Toast.makeText(this, result.message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<EditNicknameResult> loader) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.confirm:
            if (validateInput()) {
                // restartLoader discards any earlier request, so tapping again sends the current
                // text anew.
                getSupportLoaderManager().restartLoader(0, null, this);
            }
            break;
        default:
            break;
        }
    }

    private boolean validateInput() {
        // The text is copied into the fetch before the check, so the fetch holds it even when it
        // is rejected.
        mFetch.nickname = mNickname.getText().toString();
        // checkLength gets 1 and 10 as bounds; when it fails, a toast explains and no request is
        // sent.
        if (!Preconditions.checkLength(mFetch.nickname, 1, 10)) {
            Toast.makeText(this, R.string.notification_invalid_nickname, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}

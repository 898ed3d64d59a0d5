package com.pelrolio.newsreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.util.Preconditions;

/**
 * 意见反馈界面。The app has no feedback address of its own, so the text is handed to an app the
 * user picks (mail, messages) to send.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    public static Intent getJumpIntent(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        return intent;
    }

    /* View */
    private EditText mFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        mFeedback = (EditText) findViewById(R.id.feedback);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        String feedback = mFeedback.getText().toString();
        if (!Preconditions.checkLength(feedback, 1, Integer.MAX_VALUE)) {
            Toast.makeText(this, R.string.notification_invalid_feedback, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_feedback));
        intent.putExtra(Intent.EXTRA_TEXT, feedback);
        startActivity(Intent.createChooser(intent, getString(R.string.title_feedback)));
    }
}

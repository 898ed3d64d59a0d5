package com.pelrolio.newsreader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrolio.newsreader.R;

/**
 * Shows the page of the "Link" extra. Subclasses that set a layout of their own give it a WebView
 * with the same id; it is looked up and loaded again after each setContentView.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    public static Intent getJumpIntent(Context context, String link) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("Link", link);
        return intent;
    }

    protected WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        mWebView = (WebView) findViewById(R.id.webView);
        // Links open in this view rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("Link"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Clicks the subclasses do not handle reload the page.
     */
    @Override
    public void onClick(View v) {
        mWebView.reload();
    }
}

/*
 * Drives the comment flow against the local test server that Screens starts before each test. A
 * JPush notification-opened broadcast leads to a CommentActivity that shows the news page and its
 * comment count. A post, made either from CommentsActivity or from the detail's own comment box,
 * must then raise that count by one. Both tests read the count through the count helpers. These
 * scan the window's touchable views for a non-EditText view with id comment whose text is all
 * digits, so the count is found only once the server's answer has filled it in.
 */
package com.pelrolio.newsreader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrolio.newsreader.AppTestRunner;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.Screens;
import com.pelrolio.newsreader.config.NewsReaderConfig;
import com.pelrolio.newsreader.result.NewsResult;

import cn.jpush.android.api.JPushInterface;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A pushed news opens CommentActivity with its comment count; CommentsActivity posts a comment. */
@RunWith(AppTestRunner.class)
public class CommentActivityTest {

    @Before
    public void server() {
        // Every step below loads pages or posts comments over HTTP, so the server must run before
        // each test.
        Screens.startServer();
    }

    @Test
    public void pushOpensTheCountAndACommentIsPosted() throws Exception {
        // The nickname goes into the shared config singleton before posting, so the posted comment
        // carries it; the check on the fetched page looks for this same text.
        NewsReaderConfig.getInstance(RuntimeEnvironment.getApplication()).nickname = "读者二四";
        // The broadcast carries the category and JSON extra a push sender would attach; the url in
        // that JSON is the page the detail is expected to load below.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .addCategory("com.pelrolio.newsreader").putExtra(JPushInterface.EXTRA_EXTRA,
                        "{\"url\":\"http://api.newsreader.example/app/news/page?id=113\",\"ID\":113}"));
        // Idling lets the receiver handle the broadcast and start its activity before the started
        // intent is read.
        Screens.idleFor(0); // PushReceiver
        // The receiver's start is recorded on the application, so the intent is taken from there
        // and handed to Robolectric to build the detail.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The controller is kept so the detail's lifecycle can be replayed at the end.
        ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class, intent).setup();
        CommentActivity detail = controller.get();
        assertEquals("http://api.newsreader.example/app/news/page?id=113",
                shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
        // This blocks until the server's count shows, and that value becomes the baseline for the
        // +1 checks.
        int before = count(detail);

        // The view is non-null here because count(detail) has just found this value; clicking it
        // starts CommentsActivity.
        count(detail, before).performClick();
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) comments.findViewById(R.id.comment)).setText("地铁开通真方便");
        comments.findViewById(R.id.send).performClick();
        // The post completes asynchronously, so success is detected by polling for the success
        // toast.
        assertTrue(Screens.waitFor(() -> comments.getString(R.string.notification_comment_success)
                .equals(ShadowToast.getTextOfLatestToast())));
        WebView page = (WebView) comments.findViewById(R.id.webView);
        // A successful post reloads the page exactly once; the page is then fetched directly to
        // confirm the server stored both nickname and text.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        String html = read(shadowOf(page).getLastLoadedUrl());
        assertTrue(html, html.contains("读者二四") && html.contains("地铁开通真方便"));

        // The check below holds only if returning to the detail refetches the count, so a baseline
        // of 4 must now read 5.
        controller.pause().stop().restart().start().resume(); // back from the comments
        assertTrue(Screens.waitFor(() -> count(detail, before + 1) != null));
    }

    /** The comment box of CommentActivity itself: a post refreshes the count; an empty one is refused. */
    @Test
    public void postingFromTheDetailUpdatesTheCount() throws Exception {
        // Only link and commentId are set; getJumpIntent turns this row into the detail's intent.
        NewsResult row = new NewsResult();
        row.link = "http://api.newsreader.example/app/news/page?id=117";
        row.commentId = 117;
        CommentActivity detail = Robolectric.buildActivity(CommentActivity.class,
                CommentActivity.getJumpIntent(RuntimeEnvironment.getApplication(), row)).setup().get();
        int before = count(detail);
        // The box is looked up inside container because the action bar's count view shares the id
        // comment.
        EditText box = (EditText) detail.findViewById(R.id.container).findViewById(R.id.comment);
        View send = detail.findViewById(R.id.send);

        // An empty box must trigger the shake animation on commentContainer and leave send
        // visible.
        send.performClick(); // empty: refused with a shake, nothing is sent
        assertNotNull(detail.findViewById(R.id.container).findViewById(R.id.commentContainer).getAnimation());
        assertEquals(View.VISIBLE, send.getVisibility());

        box.setText("食堂的饭菜不错");
        send.performClick();
        assertTrue(Screens.waitFor(() -> count(detail, before + 1) != null));
    }

    /** Waits for the detail and reads its comment count from the action bar. */
    private static int count(Activity detail) throws InterruptedException {
        // An expected value of -1 accepts any number, so this waits for the first count shown and
        // parses it, e.g. "12" gives 12.
        assertTrue(Screens.waitFor(() -> count(detail, -1) != null));
        return Integer.parseInt(count(detail, -1).getText().toString());
    }

    /** The comment count view once it shows a number (any when expected is -1), else null. */
    private static TextView count(Activity detail, int expected) {
        // getTouchables lists only touchable views, so the count is found only while it is
        // clickable.
        for (View v : detail.getWindow().getDecorView().getTouchables()) {
            // The comment EditText shares this id, so it is skipped.
            if (v.getId() == R.id.comment && !(v instanceof EditText)) {
                String text = ((TextView) v).getText().toString();
                // Empty or non-numeric text fails the digits match; with text "5" and expected 6
                // the view is skipped.
                if (text.matches("\\d+") && (expected == -1 || Integer.parseInt(text) == expected)) {
                    return (TextView) v;
                }
            }
        }
        // Null means the wanted number is not shown yet, which waitFor keeps polling on.
        return null;
    }

    private static String read(String url) throws Exception {
        // The page is fetched with plain java.net and decoded as UTF-8, and try-with-resources
        // closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

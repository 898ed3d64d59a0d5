/*
 * Broadcasts a JPush notification-opened intent to the app's own package and runs the main looper
 * so the receiver registered in the manifest handles it, then reads which activity was started.
 * The extra is JSON with url and ID. With an ID, CommentActivity starts with the url as its Link
 * and a NewsResult whose commentId is that ID; without one, nothing starts.
 */
package com.pelrolio.newsreader.receiver;

import android.app.Application;
import android.content.Intent;

import com.pelrolio.newsreader.AppTestRunner;
import com.pelrolio.newsreader.result.NewsResult;
import com.pelrolio.newsreader.ui.activity.CommentActivity;
import com.pelrolio.newsreader.ui.activity.DetailActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** An opened push notification, delivered through the manifest's registration, opens the news with its comments
 * (that screen's own loading is ui.activity.CommentActivityTest's). */
@RunWith(AppTestRunner.class)
public class PushReceiverTest {

    private static final String PAGE = "http://api.newsreader.example/app/news/page?id=125";

    @Test
    public void openedNotificationStartsTheNewsWithComments() {
        Intent next = open("{\"url\":\"" + PAGE + "\",\"ID\":125}");
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PAGE, next.getStringExtra("Link"));
        assertEquals(125, ((NewsResult) next.getSerializableExtra(DetailActivity.EXTRA_NEWS)).commentId);
    }

    @Test
    public void notificationWithoutIdStartsNothing() {
        assertNull(open("{\"url\":\"" + PAGE + "\"}"));
    }

    private static Intent open(String extra) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app, so only its manifest receiver gets the
        // broadcast.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra));
        // Broadcasts are delivered on the main looper, and idling it runs the receiver before the
        // started activity is read.
        shadowOf(getMainLooper()).idle();
        // Null when nothing was started, which the second test relies on.
        return shadowOf(app).getNextStartedActivity();
    }
}

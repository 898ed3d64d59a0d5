/*
 * Checks SplashActivity's ad. On the first start the ad picture loads from the local server and
 * HomeActivity opens about three seconds later. On a second start with the api host unreachable,
 * the picture saved the first time must still show. NATIVE graphics mode gives real bitmap pixels,
 * so pixel() can compare a colour.
 */
package com.pelrolio.newsreader.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.pelrolio.newsreader.AppTestRunner;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

    /** The colour of the server's ad picture (pic/ad.png). */
    private static final int AD = 0xFF3F51B5;

    /**
     * The ad picture is shown and, three seconds on, HomeActivity opens; at the next start the
     * ad request fails and the saved picture is shown.
     */
    @Test
    public void showsAdOpensHomeAndShowsSavedPictureNextTime() throws Exception {
        Screens.startServer();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // At 2800 ms the ad shows but home is not yet started; the next 300 ms take the total to
        // 3100, past the three-second mark.
        Screens.idleFor(2800);
        assertEquals(AD, pixel(splash));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Screens.idleFor(300);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The first run is destroyed before the second start so the two runs do not overlap.
        controller.pause().stop().destroy();

        // The api host is unreachable, the picture host is not.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        // news.example bypasses the dead proxy, so only the api requests fail while the picture
        // host stays reachable.
        System.setProperty("http.nonProxyHosts", "news.example");
        try {
            SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Screens.idleFor(1000);
            assertEquals(AD, pixel(again));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    private static int pixel(SplashActivity splash) {
        Drawable drawable = ((ImageView) splash.findViewById(R.id.image)).getDrawable();
        // A drawable that is not a bitmap yields 0, which fails the colour check instead of
        // throwing; the sample point is (10, 10).
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(10, 10) : 0;
    }
}

/*
 * Exercises HomeActivity against the local test server. It covers the news section with its
 * carousel and list, and switching sections from the action bar. It also covers paging with
 * load-more and pull-to-refresh, the offline fallback to stored news with a weather retry, and the
 * drawer with its weather and menu screens. The private helpers search inside homeContent only, so
 * assertions see the section content and not the bar or the drawer.
 */
package com.pelrolio.newsreader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrolio.newsreader.AppTestRunner;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.Screens;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        // Every test here fetches news or weather, so the server runs before each one.
        Screens.startServer();
    }

    /** News lists its page under the carousel (a news whose picture is empty shows none); the bar's menu switches sections. */
    @Test
    public void sectionsListTheirNews() throws Exception {
        HomeActivity home = start();
        // The later checks run without waiting because they read the same first page that this
        // wait has seen arrive.
        assertTrue(Screens.waitFor(() -> texts(home).contains("老旧小区改造完成首批验收")));
        assertTrue(texts(home).contains("城市地铁新线路今日开通运营"));
        // The carousel pager is expected to hold exactly two pages.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
        // row() searches only laid-out children, so both titles must be visible on the first
        // screen.
        assertEquals(View.GONE, row(list(home), "夏粮收购工作全面展开").findViewById(R.id.thumbnail).getVisibility());
        assertEquals(View.VISIBLE, row(list(home), "老旧小区改造完成首批验收").findViewById(R.id.thumbnail).getVisibility());
        String[] firsts = { "预付卡退费难问题调查", "摄影大赛征稿开始", "市政府发布便民服务新举措" };
        // Sections 1 to 3 each pair with firsts[i - 1]; for example, i = 2 expects "摄影大赛征稿开始".
        for (int i = 1; i <= 3; i++) {
            home.getSupportActionBar().setSelectedNavigationItem(i);
            String first = firsts[i - 1];
            assertTrue(first, Screens.waitFor(() -> texts(home).contains(first)));
        }
    }

    /** The load-more row appends the older page; a pull on the list (header shown over the bar) brings back the newest one. */
    @Test
    public void loadMoreThenPullToRefresh() throws Exception {
        HomeActivity home = start();
        ListView list = list(home);
        assertTrue(Screens.waitFor(() -> texts(home).contains("老旧小区改造完成首批验收")));
        // Scrolling to the last position lays out the load-more footer, so findViewById can find
        // it.
        list.setSelection(list.getCount() - 1);
        Screens.idleFor(200);
        ((View) list.findViewById(R.id.loadMore).getParent()).performClick();
        // The adapter count reaching 11 marks the older page as appended.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 11));
        list.setSelection(list.getCount() - 1);
        Screens.idleFor(200);
        assertTrue(texts(home).contains("国际艺术展在市博物馆开幕"));

        // The list must be back at its top for the pull gesture to count as a refresh.
        list.setSelection(0);
        Screens.idleFor(200);
        View pull = home.findViewById(R.id.pull);
        long t = SystemClock.uptimeMillis();
        // The gesture presses at y 20, moves in steps of 40 up to 440 (11 moves with event times t
        // + y), and lifts at t + 500, a drag of 420 pixels.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 440; y += 40) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 440, 0));
        TextView label = (TextView) home.findViewById(R.id.label);
        // Right after release, the header label must read loading and be visible, before the
        // refresh returns.
        assertEquals(home.getString(R.string.label_loading), label.getText().toString());
        assertTrue(label.isShown());
        // A count of 7 shows that the refresh replaced the appended rows with the newest page.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 7));
        Screens.idleFor(200);
        assertTrue(texts(home).contains("老旧小区改造完成首批验收"));
    }

    /** Offline: the stored news show with the connection toast; the drawer's weather comes once the network is back (retry). */
    @Test
    public void offlineShowsStoredNewsAndWeatherRetries() throws Exception {
        // A first online run that is then destroyed leaves the list stored for the offline start
        // below.
        Robolectric.buildActivity(HomeActivity.class, HomeActivity.getJumpIntent(RuntimeEnvironment.getApplication()))
                .setup().pause().stop().destroy();
        // Idling gives the storing time to finish before the network is cut.
        Screens.idleFor(1000); // its list is stored
        HomeActivity home;
        // No network: every request is refused (a proxy on a closed port).
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        // The finally block clears the proxy even if an assertion fails, so later tests are not
        // left offline.
        try {
            home = start();
            String error = home.getString(R.string.notification_connection_error);
            assertTrue(Screens.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(texts(home).contains("城市地铁新线路今日开通运营"));
            assertTrue(texts(home).contains("老旧小区改造完成首批验收"));
            // With no network the weather area stays invisible.
            assertEquals(View.INVISIBLE, home.findViewById(R.id.weatherWrapper).getVisibility());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // With the proxy cleared, idling 3.5 s lets the home's pending weather retry come due.
        Screens.idleFor(3500);
        assertTrue(Screens.waitFor(() -> home.findViewById(R.id.weatherWrapper).getVisibility() == View.VISIBLE));
        assertEquals("多云", ((TextView) home.findViewById(R.id.weather)).getText().toString());
    }

    /** The home button opens the drawer with the weather; its menu opens Bind, Feedback, Recommend and About. */
    @Test
    public void drawerShowsWeatherAndOpensItsScreens() throws Exception {
        HomeActivity home = start();
        Screens.idleFor(300);
        // R.id.home is the bar's home button, which opens the drawer.
        home.findViewById(R.id.home).performClick();
        View decor = home.getWindow().getDecorView();
        // Drawing the decor view onto a bitmap-backed canvas frame by frame drives the drawer's
        // slide animation to its end.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 10; frame++) { // the drawer slides in as frames are drawn
            Screens.idleFor(50);
            decor.draw(canvas);
        }
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer)).isDrawerOpen(GravityCompat.START));
        View drawer = home.findViewById(R.id.subDrawer);
        // The weather text arrives asynchronously, so it is awaited first; the air quality line is
        // checked once it has come.
        assertTrue(Screens.waitFor(() -> Screens.texts(drawer).contains("26℃")));
        assertTrue(Screens.texts(drawer).contains("35 良"));
        ListView menu = (ListView) drawer.findViewById(R.id.menu);
        Class<?>[] screens = { BindActivity.class, FeedbackActivity.class, RecommendActivity.class, AboutActivity.class };
        int[] titles = { R.string.title_bind, R.string.title_feedback, R.string.title_recommend, R.string.title_about };
        for (int i = 0; i < screens.length; i++) {
            // The item id comes from the adapter, so the click carries the same id a real tap
            // would.
            menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // asSubclass gives buildActivity the Activity type it needs for each class in the
            // array.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains(home.getString(titles[i])));
        }
    }

    private static HomeActivity start() {
        // setup() drives create, start and resume, so the returned activity is visible and its
        // first loads have begun.
        return Robolectric.buildActivity(HomeActivity.class,
                HomeActivity.getJumpIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    private static ListView list(HomeActivity home) {
        return (ListView) home.findViewById(R.id.homeContent).findViewById(R.id.list);
    }

    private static List<String> texts(HomeActivity home) {
        return Screens.texts(home.findViewById(R.id.homeContent));
    }

    private static View row(ListView list, String title) {
        // Only laid-out children are searched, so a row scrolled off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(R.id.title);
            if (text instanceof TextView && title.equals(((TextView) text).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // The error names the missing title, so a failing test shows which row was absent.
        throw new AssertionError("no row " + title);
    }
}

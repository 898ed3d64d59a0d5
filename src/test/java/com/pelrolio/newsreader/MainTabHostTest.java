/*
 * Checks where MainTabHost takes its five tab labels from. When the server answers, they come from
 * its start data. When the device is offline or the server is unreachable, they come from the
 * cached copy of that data. When a request fails and nothing is cached, they come from a built-in
 * set. Each test builds the activity through start(), which waits for five tabs, and reads the
 * labels back with tabs(). In the offline and unreachable tests the first start runs online, so
 * the start data is cached before the failing start.
 */
package com.pelrolio.newsreader;

import android.widget.TabWidget;

import com.pelrolio.newsreader.tabactivity.TabsTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start data labels the tabs; offline or on failure the cached copy and the network toast. */
@RunWith(AppTestRunner.class)
public class MainTabHostTest {

    /** The server's channel names (data.json), not MainTabHost's built-in ones. */
    private static final List<String> SERVER_TABS = Arrays.asList("头条", "要闻", "投诉", "活动", "随手拍");

    /**
     * Runs before every test, so each test builds the activity against the running news server.
     */
    @Before
    public void server() {
        Screens.startServer();
    }

    @Test
    public void tabsAreLabelledFromTheServersStartData() throws Exception {
        MainTabHost main = start();
        assertEquals(SERVER_TABS, tabs(main));
        // The current tab's content loads after the labels, so the test waits until its texts
        // include "国内" before reading the first of them.
        assertTrue(Screens.waitFor(() -> Screens.texts(main.getTabHost().getCurrentView()).contains("国内")));
        assertEquals("头条", Screens.texts(main.getTabHost().getCurrentView()).get(0));
    }

    @Test
    public void offlineStartLabelsTheTabsFromTheCachedStartData() throws Exception {
        start();
        TabsTest.offline();
        MainTabHost main = start();
        assertEquals(SERVER_TABS, tabs(main));
        assertTrue(TabsTest.networkToastShown());
    }

    @Test
    public void unreachableServerShowsTheNetworkToastAndTheCachedTabs() throws Exception {
        start();
        String preUrl = MainTabHost.preUrl;
        // Points the activity at a host and port that refuse the connection. preUrl is a static
        // field, so the finally block puts the old value back and later tests use the real server
        // again.
        MainTabHost.preUrl = "http://news.example:1/news/app/";
        try {
            MainTabHost main = start();
            assertTrue(Screens.waitFor(TabsTest::networkToastShown));
            assertEquals(SERVER_TABS, tabs(main));
        } finally {
            MainTabHost.preUrl = preUrl;
        }
    }

    @Test
    public void failingRequestShowsTheNetworkToast() throws Exception {
        String preUrl = MainTabHost.preUrl;
        // a 404 reply, then a refused connection, with no start data cached: the built-in tabs
        for (String failing : new String[] { "http://news.example/missing/app/", "http://news.example:1/news/app/" }) {
            // Each round changes the static preUrl and restores it in its own finally block, even
            // when an assertion in that round throws.
            MainTabHost.preUrl = failing;
            try {
                MainTabHost main = start();
                assertTrue(Screens.waitFor(TabsTest::networkToastShown));
                assertEquals(Arrays.asList("热点", "本地", "消费", "活动", "快拍"), tabs(main));
            } finally {
                MainTabHost.preUrl = preUrl;
            }
        }
    }

    private static MainTabHost start() throws InterruptedException {
        MainTabHost main = Robolectric.buildActivity(MainTabHost.class).setup().get();
        // The result of waitFor is dropped, so if five tabs never appear within ten seconds, the
        // caller's label assertion reports it instead.
        Screens.waitFor(() -> main.getTabHost().getTabWidget().getTabCount() == 5);
        return main;
    }

    private static List<String> tabs(MainTabHost main) {
        TabWidget widget = main.getTabHost().getTabWidget();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < widget.getTabCount(); i++) {
            // Every visible text of a tab view is appended. A tab showing two texts would make the
            // list longer than five, and a tab showing none would make it shorter.
            names.addAll(Screens.texts(widget.getChildTabViewAt(i)));
        }
        return names;
    }
}

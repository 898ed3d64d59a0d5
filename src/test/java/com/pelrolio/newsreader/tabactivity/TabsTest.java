/*
 * Starts MainTabHost against the test server and checks its five tabs: the rows the news tabs
 * list, pictures judged by their centre colour, pull to refresh, the offline fallback to cached
 * lists, and races between a pull and a load still running. Pulls are touch drags built by pull.
 * Races are forced by queuing a task on AsyncTask.SERIAL_EXECUTOR that blocks on a Semaphore, so
 * the screens' tasks queued behind it wait until the test releases it. Offline means clearing the
 * active network. Some tests point MainTabHost's static preUrl or channelUrl at a local HttpServer
 * with a fixed body. The public helpers are shared with other tests, for example
 * ImageActivityTest's offline().
 */
package com.pelrolio.newsreader.tabactivity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrolio.newsreader.AppTestRunner;
import com.pelrolio.newsreader.MainTabHost;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.Screens;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The five tabs list their channel with pictures, refresh on pull, and show the cached list offline.
 * Its public helpers serve the other tab-program tests.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabsTest {

    /** Colours of the server's pictures (stubs/server/pic). */
    public static final int TEAL = 0x4db6ac, RED = 0xe57373, GREEN = 0x81c784, BLUE = 0x64b5f6;

    @Before
    public void server() {
        // Every test starts MainTabHost against this server, so it is started before each one.
        Screens.startServer();
    }

    /** Tabs 1-4 share one code path, each on its own channel index. */
    @Test
    public void newsTabsListTheirChannelsColumnsAndNewsWithPictures() throws Exception {
        // For each of tabs 1-4, the channel title, the first column's name, and another column
        // name that must be among the rows.
        String[][] channels = { { "头条", "国内", "国际" }, { "要闻", "时政", "社会" }, { "投诉", "消费维权", "曝光台" },
                { "活动", "线上活动", "线下活动" } };
        TabHost host = start();
        for (int i = 0; i < 4; i++) {
            host.setCurrentTab(i);
            ListView list = list(host);
            // More than 5 rows means the channel's news has loaded, not only a header.
            assertTrue(Screens.waitFor(() -> adapter(list).getCount() > 5));
            List<String> rows = rows(list);
            // The tab view's first text is the channel title, above the list.
            assertEquals(channels[i][0], Screens.texts(host.getCurrentView()).get(0));
            assertEquals(channels[i][1], rows.get(0));
            assertTrue(rows.contains(channels[i][2]) && rows.contains("更多 ···"));
        }
        host.setCurrentTab(0);
        ListView list = list(host);
        List<String> rows = rows(list);
        // rows flattens each row view into its texts: the column name, then each news item's
        // title, date and clicks, so the second title is at index 4.
        assertEquals(List.of("国内", "城市地铁新线路今日开通运营"), rows.subList(0, 2));
        // The date must look like yyyy.MM.dd, and the clicks must be a number followed by the
        // reading suffix.
        assertTrue(rows.get(2).matches("\\d{4}\\.\\d\\d\\.\\d\\d") && rows.get(3).matches("\\d+ 阅读"));
        assertEquals("全省中小学秋季开学时间公布", rows.get(4));
        // 101 has one picture (the big one), 102 three
        assertTrue(Screens.waitFor(() -> {
            List<ImageView> icons = icons(host.getCurrentView());
            return near(colour(icons.get(0)), TEAL) && near(colour(icons.get(1)), RED)
                    && near(colour(icons.get(2)), GREEN) && near(colour(icons.get(3)), BLUE);
        }));
    }

    @Test
    public void pullRefreshesTheNewsTabAndOfflineKeepsItsRows() throws Exception {
        TabHost host = start();
        ListView list = list(host);
        assertTrue(Screens.waitFor(() -> adapter(list).getCount() > 5));
        // The row count and news 101's shown clicks, both taken before the refresh.
        int count = adapter(list).getCount();
        int clicks = clicks(rows(list));
        // The server counts this read, so a refresh that shows more clicks proves new data
        // arrived.
        readFirstNews();
        pull(host.getCurrentView().findViewById(R.id.pull_refresh_list), 600);
        assertTrue(Screens.waitFor(() -> clicks(rows(list)) > clicks));
        // The refresh replaces the rows rather than appending to them, so the count is unchanged.
        assertEquals(count, adapter(list).getCount());

        offline();
        // Offline, the pull shows the network-failure toast and keeps the rows.
        pull(host.getCurrentView().findViewById(R.id.pull_refresh_list), 600);
        assertTrue(Screens.waitFor(TabsTest::networkToastShown));
        assertEquals(count, adapter(list).getCount());
    }

    @Test
    public void offlineTabsShowTheCachedLists() throws Exception {
        TabHost host = start();
        ListView list = list(host);
        assertTrue(Screens.waitFor(() -> adapter(list).getCount() > 5));
        List<String> shown = rows(list);
        host.setCurrentTab(4);
        ListView photos = list(host);
        // Photo columns sit two to a row, so three columns make 2 rows.
        assertTrue(Screens.waitFor(() -> adapter(photos).getCount() == 2));
        List<String> photoRows = rows(photos);
        // the server's list changes after it was cached: the cached copy still shows the old clicks
        readFirstNews();

        offline();
        // A fresh MainTabHost with no network has only the cache to build its lists from.
        TabHost again = start();
        ListView cached = list(again);
        assertTrue(Screens.waitFor(() -> adapter(cached).getCount() > 5));
        assertEquals(shown, rows(cached));
        again.setCurrentTab(4);
        ListView cachedPhotos = list(again);
        assertTrue(Screens.waitFor(() -> adapter(cachedPhotos).getCount() == 2));
        assertEquals(photoRows, rows(cachedPhotos));
    }

    /** FifthActivity: the photo channel's columns, two a row, each with its first picture. */
    @Test
    public void photoTabListsColumnsWithPicturesAndRefreshesOnPull() throws Exception {
        TabHost host = start();
        host.setCurrentTab(4);
        ListView list = list(host);
        assertTrue(Screens.waitFor(() -> adapter(list).getCount() == 2));
        assertEquals("随手拍", Screens.texts(host.getCurrentView()).get(0));
        // Both rows' texts together: two column names from the first row and one from the second.
        assertEquals(List.of("风景", "街头", "美食"), rows(list));
        // the right cell: 街头's first picture (an upload goes first into 风景)
        ImageView second = host.getCurrentView().findViewById(R.id.imgview1);
        assertTrue(Screens.waitFor(() -> near(colour(second), RED)));

        PullToRefreshListView ptr = host.getCurrentView().findViewById(R.id.pull_refresh_list);
        pull(ptr, 600);
        // Still refreshing right after the lift, because the reload runs asynchronously.
        assertTrue(ptr.isRefreshing());
        assertTrue(Screens.waitFor(() -> !ptr.isRefreshing()));
        assertEquals(List.of("风景", "街头", "美食"), rows(list));
        offline();
        pull(ptr, 600);
        assertTrue(Screens.waitFor(TabsTest::networkToastShown));
        assertEquals(List.of("风景", "街头", "美食"), rows(list));
    }

    /** Tabs 1-3: the shown rows stay until new ones arrive; a tap on a column header while the fetch runs works. */
    @Test
    public void refreshKeepsTheRowsUntilNewOnesArrive() throws Exception {
        TabHost host = start();
        for (int i = 0; i < 3; i++) {
            host.setCurrentTab(i);
            ListView list = list(host);
            assertTrue(Screens.waitFor(() -> adapter(list).getCount() > 5));
            PullToRefreshListView ptr = host.getCurrentView().findViewById(R.id.pull_refresh_list);
            // The column header is the parent of the first clmn view in the list.
            View header = (View) list.findViewById(R.id.clmn).getParent();
            // the fetch waits behind this task, so the tap comes while the refresh runs
            Semaphore fetch = new Semaphore(0);
            // This task blocks the serial executor until release, so the refresh's fetch queued
            // behind it cannot finish.
            AsyncTask.SERIAL_EXECUTOR.execute(fetch::acquireUninterruptibly);
            pull(ptr, 600);
            // Gives the pull time to become a refresh before it is checked.
            Screens.idleFor(300);
            assertTrue(ptr.isRefreshing());
            // The header tap comes while the fetch is held, and the refresh must still end after
            // release.
            header.performClick();
            fetch.release();
            assertTrue(Screens.waitFor(() -> !ptr.isRefreshing()));
        }
        // a refresh that fails online (the channel's server refuses) keeps the cached rows shown
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored after offline(), making the later pull go online.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        String preUrl = MainTabHost.preUrl;
        // preUrl is a static that every later test shares, so it is put back in finally.
        MainTabHost.preUrl = "http://news.example:1/news/app/";
        try {
            // Started offline, so the list comes only from the cache written by the loads above.
            offline();
            TabHost again = start();
            ListView list = list(again);
            assertTrue(Screens.waitFor(() -> adapter(list).getCount() > 5));
            int count = adapter(list).getCount();
            // Back online only after the list shows, so the pull really requests the swapped url
            // and fails.
            shadowOf(cm).setActiveNetworkInfo(online);
            PullToRefreshListView ptr = again.getCurrentView().findViewById(R.id.pull_refresh_list);
            pull(ptr, 600);
            assertTrue(Screens.waitFor(() -> !ptr.isRefreshing()));
            // A failed refresh keeps the cached rows, so the count is the same.
            assertEquals(count, adapter(list).getCount());
        } finally {
            MainTabHost.preUrl = preUrl;
        }
    }

    /** Tabs 1, 2 and 4: an empty reply with nothing cached ends the refresh and shows no rows. */
    @Test
    public void emptyReplyWithNothingCachedEndsTheRefresh() throws Exception {
        // No MainTabHost is started here, so its static cache is set directly for the tab
        // activities built on their own.
        MainTabHost.mCache = com.pelrolio.newsreader.utl.ACache.get(RuntimeEnvironment.getApplication());
        // Every channel url points at a server that answers 200 with an empty body.
        java.util.Arrays.fill(MainTabHost.channelUrl, serve(""));
        for (Class<? extends Activity> tab : List.of(FirstActivity.class, SecondActivity.class, ForthActivity.class)) {
            PullToRefreshListView ptr = Robolectric.buildActivity(tab).setup().get().findViewById(R.id.pull_refresh_list);
            pull(ptr, 600);
            assertTrue(Screens.waitFor(() -> !ptr.isRefreshing()));
            // The empty reply leaves the adapter empty.
            assertEquals(0, adapter(ptr.getRefreshableView()).getCount());
        }
    }

    /** Tab 1: a column without an English name: its header opens nothing, and the columns after it still show. */
    @Test
    public void columnWithoutEnglishNameOpensNothingAndKeepsTheRest() throws Exception {
        ListView first = list(start());
        assertTrue(Screens.waitFor(() -> adapter(first).getCount() > 5));
        // The first tab's feed as cached under the key "FirstActivity---"; its first column loses
        // its English name, and the edited feed is stored back.
        org.json.JSONObject feed = new org.json.JSONObject(MainTabHost.mCache.getAsString("FirstActivity---"));
        feed.getJSONArray("contentColumns").getJSONObject(0).remove("columnEnglishName");
        MainTabHost.mCache.put("FirstActivity---", feed.toString());
        // Offline, the restarted tab must build from the edited cache.
        offline();
        ListView list = list(start());
        assertTrue(Screens.waitFor(() -> adapter(list).getCount() > 5));
        // The column after the edited one still shows.
        assertTrue(rows(list).contains("国际"));
        View header = adapter(list).getView(0, null, list);
        // The header row holds only the first column's name; the click below must not throw.
        assertEquals(List.of("国内"), Screens.texts(header));
        ((android.view.ViewGroup) header.findViewById(R.id.blank)).getChildAt(0).performClick();
    }

    /** ForthActivity: a pull while the first load still waits lists each row once; a column tapped while a pull loads opens. */
    @Test
    public void activityTabPullDuringTheFirstLoadListsRowsOnceAndTapsWhileLoadingOpen() throws Exception {
        TabHost host = start();
        Semaphore busy = new Semaphore(0);
        // Blocks the serial executor so the tab's first load waits; the pull below then queues a
        // second load behind it.
        AsyncTask.SERIAL_EXECUTOR.execute(busy::acquireUninterruptibly);
        host.setCurrentTab(3);
        ListView list = list(host);
        PullToRefreshListView ptr = host.getCurrentView().findViewById(R.id.pull_refresh_list);
        Screens.idleFor(300);
        pull(ptr, 600);
        assertTrue(ptr.isRefreshing());
        busy.release();
        // Real time passes so both background loads finish before their results reach the main
        // thread.
        Thread.sleep(1000); // both loads end before the first is shown
        assertTrue(Screens.waitFor(() -> !ptr.isRefreshing()));
        Screens.idleFor(200);
        // Counting one column's name catches rows added by both loads.
        assertEquals(1, Collections.frequency(rows(list), "线上活动"));

        // A second pull starts loading, and the header tap right after it must still start the
        // column's activity with its name.
        pull(ptr, 600);
        ((View) host.getCurrentView().findViewById(R.id.clmn).getParent()).performClick();
        assertEquals("线上活动", shadowOf((Activity) list.getContext()).getNextStartedActivity().getStringExtra("columnName"));
        assertTrue(Screens.waitFor(() -> !ptr.isRefreshing()));
    }

    /** FifthActivity: columns whose news has no picture, an odd count of them, and a tap while a pull loads. */
    @Test
    public void photoTabShowsColumnsWithoutPicturesAnOddLastRowAndTapsWhileLoading() throws Exception {
        TabHost host = start();
        String column = "{\"columnName\":\"%s\",\"columnEnglishName\":\"c\",\"content\":"
                + "[{\"title\":\"t\",\"summary\":\"s\",\"newsId\":1,\"midPicUrl\":[]}]}";
        // Three photo columns, each with one news item and an empty picture list; set before
        // switching to tab 5, so that tab loads from this server.
        MainTabHost.channelUrl[4] = serve("{\"channelName\":\"随手拍\",\"contentColumns\":[" + String.format(column, "风景")
                + "," + String.format(column, "街头") + "," + String.format(column, "美食") + "]}");
        host.setCurrentTab(4);
        ListView list = list(host);
        // Three columns at two a row make 2 rows.
        assertTrue(Screens.waitFor(() -> adapter(list).getCount() == 2));
        // Row 0 gets a fresh view, which row 1 then reuses.
        View first = adapter(list).getView(0, null, list);
        assertEquals(List.of("风景", "街头"), Screens.texts(first));
        // the last row, drawn in the first row's reused view, has no right cell
        assertEquals(List.of("美食"), Screens.texts(adapter(list).getView(1, first, list)));

        PullToRefreshListView ptr = host.getCurrentView().findViewById(R.id.pull_refresh_list);
        pull(ptr, 600);
        assertTrue(ptr.isRefreshing());
        // imgview is the left cell of the first row, the first column.
        host.getCurrentView().findViewById(R.id.imgview).performClick();
        assertEquals("风景", shadowOf((Activity) list.getContext()).getNextStartedActivity().getStringExtra("columnName"));
        assertTrue(Screens.waitFor(() -> !ptr.isRefreshing()));
    }

    /** A server of the test's own on a free port of this machine, answering every request with body. */
    private static String serve(String body) throws IOException {
        // The loopback address and port 0 give a free port on this machine.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            // HttpServer takes -1 as "no body" and 0 as chunked, so an empty body must be sent
            // with -1.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The "/" context answers every path, so this base url serves whatever path the app
        // appends.
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public static TabHost start() throws InterruptedException {
        MainTabHost main = Robolectric.buildActivity(MainTabHost.class).setup().get();
        // The five tabs are added asynchronously, and waiting for them makes setCurrentTab(4)
        // valid.
        assertTrue(Screens.waitFor(() -> main.getTabHost().getTabWidget().getTabCount() == 5));
        return main.getTabHost();
    }

    public static void offline() {
        // A null active network is what the app sees as no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
    }

    public static ListView list(TabHost host) {
        // The screen's list lives inside the PullToRefreshListView.
        return ((PullToRefreshListView) host.getCurrentView().findViewById(R.id.pull_refresh_list))
                .getRefreshableView();
    }

    /** The screen's own adapter, without the pull-to-refresh header and footer. */
    public static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The pull-to-refresh view wraps the adapter once it adds header or footer views, which
        // would otherwise be counted.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The texts of every row of the list, through the screen's own adapter. */
    public static List<String> rows(ListView list) {
        ListAdapter adapter = adapter(list);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is drawn with a null convertView, so its texts are only those the adapter
            // sets for that row.
            texts.addAll(Screens.texts(adapter.getView(i, null, list)));
        }
        return texts;
    }

    /** Someone reads the first news (101) of the first channel: the server counts the click. */
    private static void readFirstNews() throws Exception {
        // The whole body is read so the request has completed before the test goes on.
        try (InputStream in = new URL("http://news.example/news/app/android/101").openStream()) {
            in.readAllBytes();
        }
    }

    /** The shown clicks of that news (the row text after its title and date), -1 while it is not listed. */
    private static int clicks(List<String> rows) {
        int title = rows.indexOf("城市地铁新线路今日开通运营");
        // The clicks text comes two after the title (title, date, clicks), and dropping the suffix
        // leaves its number, so a row "12 阅读" gives 12.
        return title < 0 ? -1 : Integer.parseInt(rows.get(title + 2).replace(" 阅读", ""));
    }

    /** A finger drags the list by dy (down: from its start; up: from its end), then lifts. */
    public static void pull(View view, int dy) {
        // Event times start now and advance 1 ms per pixel, so the drag speed is steady.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        touch(view, t, MotionEvent.ACTION_DOWN, x, y);
        // Moves in 20-pixel steps: dy 600 gives 30 moves, then the lift at y + 600, 20 ms after
        // the last move.
        for (int d = 20; d <= Math.abs(dy); d += 20) {
            touch(view, t + d, MotionEvent.ACTION_MOVE, x, y + Integer.signum(dy) * d);
        }
        touch(view, t + Math.abs(dy) + 20, MotionEvent.ACTION_UP, x, y + dy);
    }

    private static void touch(View view, long t, int action, float x, float y) {
        // Recycled after dispatch, because obtain takes events from a shared pool.
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static List<ImageView> icons(View root) {
        List<ImageView> icons = new ArrayList<ImageView>();
        collect(root, icons);
        return icons;
    }

    private static void collect(View view, List<ImageView> icons) {
        int id = view.getId();
        // Collects only the news picture views, in depth-first order.
        if (view instanceof ImageView && (id == R.id.icon1 || id == R.id.icon2 || id == R.id.icon3)) {
            icons.add((ImageView) view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), icons);
            }
        }
    }

    /** The RGB at the middle of the picture in the view, or -1 while it shows no bitmap. */
    public static int colour(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return -1;
        }
        android.graphics.Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The centre pixel, with alpha masked off.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xffffff;
    }

    /** Same colour, up to RGB_565's precision. */
    public static boolean near(int a, int b) {
        // The -1 that colour returns before a bitmap shows never matches.
        if (a < 0) {
            return false;
        }
        // Compares blue, green and red, each within 8, because cutting a channel to RGB_565's 5 or
        // 6 bits loses at most 7.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    public static boolean networkToastShown() {
        // Checks every toast shown so far, not only the latest one, by the texts in its view.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null && Screens.texts(toast.getView()).contains("网络连接失败，请检查网络")) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Follows an article from the first tab's list into NewsContent_1 and then CommentActivity,
 * against the news server. The comment list is driven by synthetic drags from pull(): a pull up
 * adds the next page of five, and a pull down reloads the first page. shown() counts only the
 * adapter's own rows. The second test covers refusals: a blank comment, posting and collecting
 * while logged out, an unknown article id, and the cached page once no network is active.
 */
package com.pelrolio.newsreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrolio.newsreader.AppTestRunner;
import com.pelrolio.newsreader.MainTabHost;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.Screens;
import com.pelrolio.newsreader.utl.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An article from a tab list, its comments page by page, posting a comment, collecting the article. */
@RunWith(AppTestRunner.class)
public class ArticleCommentsTest {

    private static final String TITLE = "城市地铁新线路今日开通运营";

    @Before
    public void setUp() {
        Screens.startServer();
    }

    @Test
    public void articleOpensCommentsThatPagePostAndCollect() throws Exception {
        // Logging in before the tabs are built lets the later post and collect succeed.
        login();
        Activity tabs = Robolectric.buildActivity(MainTabHost.class).setup().get();
        View root = tabs.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> find(root, TITLE) != null));
        View row = find(root, TITLE);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        // The intent is read from the application's shadow, which is where the row's start is
        // recorded.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        int total = open.getIntExtra("commentNum", 0);
        // More than five comments are needed so that the list has a second page to pull in.
        assertTrue(total > 5);

        Activity article = Robolectric.buildActivity(NewsContent_1.class, open).setup().get();
        assertTrue(Screens.waitFor(() -> Screens.texts(article.getWindow().getDecorView()).contains(TITLE)));
        TextView count = article.findViewById(R.id.commentNum);
        // The count shows the intent's number followed by " 评论"; with a total of 7 it reads "7
        // 评论".
        assertEquals(total + " 评论", count.getText().toString());
        count.performClick();
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class,
                shadowOf(article).getNextStartedActivity()).setup().get();
        PullToRefreshListView list = comments.findViewById(R.id.pull_refresh_list);
        // After the first page of five, one pull up must bring in all total comments, so total is
        // expected to be at most ten. The next pull up only shows the all-loaded toast.
        assertTrue(Screens.waitFor(() -> shown(list) == 5));
        pull(list, false);
        assertTrue(Screens.waitFor(() -> shown(list) == total));
        pull(list, false);
        assertTrue(Screens.waitFor(() -> "所有评论加载完毕".equals(ShadowToast.getTextOfLatestToast())));

        ((TextView) comments.findViewById(R.id.edit_comment)).setText("tabb 的评论");
        comments.publishComment(null);
        assertTrue(Screens.waitFor(() -> "发表成功!".equals(ShadowToast.getTextOfLatestToast())));
        // A pull down reloads the first page, where the new comment by the logged-in "reader" is
        // expected at position 0.
        pull(list, true);
        assertTrue(Screens.waitFor(() -> shown(list) == 5));
        assertEquals("reader", ((TextView) itemView(list, 0).findViewById(R.id.userName)).getText().toString());
        assertEquals("tabb 的评论", ((TextView) itemView(list, 0).findViewById(R.id.content)).getText().toString());

        comments.collect(null);
        assertTrue(Screens.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        Robolectric.buildActivity(UserActivity.class).setup();
        // The collect is checked in the cached "userInfo" entry, not on screen. The check is a
        // text search over the array, so any id that contains 101 would match.
        ACache cache = ACache.get(comments);
        assertTrue(Screens.waitFor(() -> cache.getAsJSONObject("userInfo").optJSONArray("collection").toString().contains("101")));
    }

    /** The empty comment is refused by the code's own check; offline, the article shows the network toast,
     * the comments the cached page, and posting the network toast; an unknown article shows the network toast. */
    @Test
    public void emptyCommentOfflineAndUnknownArticleAreRefused() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("newsId", 107);
        CommentActivity online = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        PullToRefreshListView onlineList = online.findViewById(R.id.pull_refresh_list);
        assertTrue(Screens.waitFor(() -> shown(onlineList) == 5));
        ((TextView) online.findViewById(R.id.edit_comment)).setText("   ");
        online.publishComment(null);
        // The blank text is refused at once, before any request, so the toast is read without
        // waiting.
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        // a tap on the bar's title and one on a comment, with no view focused
        View title = find(online.getWindow().getDecorView(), "评论");
        int[] at = new int[2];
        title.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Only a down event is sent, 5 px in from the title's top-left corner. Nothing is
        // asserted, so the taps only have to not throw.
        online.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        itemView(onlineList, 0).performClick();
        // not logged in, the server refuses the comment and the collect
        ShadowToast.reset();
        ((TextView) online.findViewById(R.id.edit_comment)).setText("未登录的评论");
        online.publishComment(null);
        assertTrue(Screens.waitFor(ArticleCommentsTest::networkToast));
        // A refused comment stays in the edit field.
        assertEquals("未登录的评论", ((TextView) online.findViewById(R.id.edit_comment)).getText().toString());
        ShadowToast.reset();
        online.collect(null);
        assertTrue(Screens.waitFor(ArticleCommentsTest::networkToast));

        // An article id the server does not know: both the article screen and the comments screen
        // must show the network toast.
        Robolectric.buildActivity(NewsContent_1.class, new Intent().putExtra("newsId", 99999)).setup();
        assertTrue(Screens.waitFor(() -> ShadowToast.getLatestToast() != null && networkToast()));
        ShadowToast.reset();
        Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("newsId", 99999)).setup();
        assertTrue(Screens.waitFor(ArticleCommentsTest::networkToast));

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Clearing the active network info leaves the app with no connection from here on.
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowToast.reset();
        Activity article = Robolectric.buildActivity(NewsContent_1.class, new Intent().putExtra("newsId", 107)).setup().get();
        // Offline, the toast is raised during setup, so no wait is needed, and the title stays
        // empty.
        assertTrue(networkToast());
        assertEquals("", ((TextView) article.findViewById(R.id.title)).getText().toString());
        CommentActivity offline = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        PullToRefreshListView list = offline.findViewById(R.id.pull_refresh_list);
        // The offline screen uses the same intent as the online one and shows the five comments
        // cached by it. Its first comment must match the online list's first.
        assertEquals(5, shown(list));
        assertEquals(((TextView) itemView(onlineList, 0).findViewById(R.id.content)).getText(),
                ((TextView) itemView(list, 0).findViewById(R.id.content)).getText());
        ShadowToast.reset();
        ((TextView) offline.findViewById(R.id.edit_comment)).setText("离线评论");
        offline.publishComment(null);
        assertTrue(networkToast());
    }

    private static boolean networkToast() {
        // Reads the text of the toast's view, which has to be a TextView. A toast with any other
        // view would throw here.
        return ShadowToast.getLatestToast() != null
                && "网络连接失败，请检查网络".equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    private static void login() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.userName)).setText("reader");
        ((TextView) login.findViewById(R.id.pwd)).setText("123456");
        login.login(null);
        assertTrue(Screens.waitFor(login::isFinishing));
    }

    /** The comments the list holds (without the library's header and footer). */
    private static int shown(PullToRefreshListView list) {
        // The pull-to-refresh list wraps the app's adapter in a HeaderViewListAdapter, so the
        // wrapped count leaves out the loading rows.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    private static View itemView(PullToRefreshListView list, int i) {
        ListView lv = list.getRefreshableView();
        // Builds a fresh row from the wrapped adapter at position i, with no view to recycle, so
        // the result does not depend on what is on screen.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv);
    }

    /** Scrolls to the list's start (down) or end (up), then drags it past the loading layout and lets go. */
    private static void pull(PullToRefreshListView view, boolean down) throws InterruptedException {
        ListView lv = view.getRefreshableView();
        // 10000 px is taken as far enough to reach either end of the list.
        lv.scrollListBy(down ? -10000 : 10000);
        Screens.idleFor(200);
        long t = SystemClock.uptimeMillis();
        // dy is 600 for a pull down and -600 for a pull up. Over 20 moves, 10 ms apart, the finger
        // moves from the middle in 30 px steps, and the up event comes at 250 ms, 600 px away.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f, dy = down ? 600 : -600;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static View find(View view, String text) {
        // Depth-first search that returns the first TextView whose text is exactly text, whether
        // visible or not, or null when there is none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}

/*
 * Checks searching against the local test server. The path runs from the tab host's first tab into
 * SearchActivity, through keyword searches fired by the keyboard's search action, and on to
 * replacing and paging results, surviving recreation, and opening a result in WebViewActivity.
 * Every search goes through search(). That helper types the keywords, fires IME_ACTION_SEARCH and
 * waits until the load-more footer shows its idle label, which means the results are in.
 */
package com.pelrolio.newsreader.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrolio.newsreader.AppTestRunner;
import com.pelrolio.newsreader.MainTabHost;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.Screens;
import com.pelrolio.newsreader.result.NewsResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tab program's search button, keywords searched from the keyboard, a result's page. */
@RunWith(AppTestRunner.class)
public class SearchActivityTest {

    @Before
    public void server() {
        // All searches and pages come from the local server, so it is started before each test.
        Screens.startServer();
    }

    @Test
    public void searchFromTheTabsAndOpenAResult() throws Exception {
        MainTabHost host = Robolectric.buildActivity(MainTabHost.class).setup().get();
        // The current view exists only once the tab host has set up its first tab, so the search
        // button can be looked up only after this wait.
        assertTrue(Screens.waitFor(() -> host.getTabHost().getCurrentView() != null)); // FirstActivity
        ArrayList<View> buttons = new ArrayList<View>();
        // The button is found by its visible text, and the first match is clicked.
        host.getTabHost().getCurrentView().findViewsWithText(buttons, "搜索", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick(); // FirstActivity.search(View)
        // The tab's start is read from the application's record of started activities.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        search(search, "国际");
        List<String> texts = Screens.texts(search.findViewById(R.id.list));
        assertTrue(texts.toString(), texts.containsAll(List.of("国际航线陆续恢复航班", "国际马拉松赛事报名开启", "国际艺术展在市博物馆开幕")));
        // A title without the keyword must be filtered out.
        assertFalse(texts.contains("城市地铁新线路今日开通运营"));

        // a second search reuses the fragment and replaces the results
        search(search, "马拉松");
        texts = Screens.texts(search.findViewById(R.id.list));
        assertTrue(texts.toString(), texts.contains("国际马拉松赛事报名开启"));
        // The second search must replace the first search's results rather than append to them.
        assertFalse(texts.contains("国际航线陆续恢复航班"));

        ListView list = (ListView) search.findViewById(R.id.list);
        // Clicking the first result must open WebViewActivity on that result's page.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = shadowOf(search).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("http://api.newsreader.example/app/news/page?id=109",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** SearchFragment pages by the sortTime of the last result: load more appends the older matches. */
    @Test
    public void loadMoreAppendsOlderResults() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(search, "市");
        ListView list = (ListView) search.findViewById(R.id.list);
        // The adapter also counts the footer, so a first page of 5 results gives a count of 6.
        int first = list.getAdapter().getCount() - 1; // without the footer
        assertEquals(5, first);
        ((View) search.findViewById(R.id.loadMore).getParent()).performClick();
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() - 1 > first));
        // With first = 5, position 4 is the last result of the first page and position 5 is the
        // first appended one.
        NewsResult last = (NewsResult) list.getItemAtPosition(first - 1), next = (NewsResult) list.getItemAtPosition(first);
        // The appended result must be strictly older than the last one before it.
        assertTrue(next.sortTime < last.sortTime);
    }

    /** Rotated after a second search, the screen reloads that search; the next search reuses its one results fragment. */
    @Test
    public void recreatedScreenKeepsItsSearch() throws Exception {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        search(controller.get(), "国际");
        search(controller.get(), "马拉松");
        // recreate() builds a new activity instance, so the old reference must not be used after
        // this.
        SearchActivity search = controller.recreate().get();
        // list stays null until the restored fragment is attached, so both conditions are polled
        // together.
        assertTrue(Screens.waitFor(() -> search.findViewById(R.id.list) != null
                && Screens.texts(search.findViewById(R.id.list)).contains("国际马拉松赛事报名开启")));
        assertFalse(Screens.texts(search.findViewById(R.id.list)).contains("国际航线陆续恢复航班"));
        search(search, "国际");
        // A single child in searchWrapper shows that the new search reused the fragment instead of
        // stacking a second one.
        assertEquals(1, ((ViewGroup) search.findViewById(R.id.searchWrapper)).getChildCount());
    }

    private static void search(final SearchActivity search, String keywords) throws InterruptedException {
        EditText field = (EditText) search.findViewById(R.id.keywords);
        field.setText(keywords);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String loaded = search.getString(R.string.label_load_more);
        // loadMore is null until the results fragment lays out its list; the idle label appears
        // only after the request has finished.
        assertTrue(Screens.waitFor(() -> search.findViewById(R.id.loadMore) != null
                && loaded.equals(((TextView) search.findViewById(R.id.loadMore)).getText().toString())));
    }
}

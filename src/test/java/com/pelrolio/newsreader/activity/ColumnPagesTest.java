/*
 * Opens a column's own page from the first tab's "更多 ···" row, and a photo column from the fifth
 * tab, then checks paging on each. The first page holds four items, a pull up from the end adds
 * the rest, another pull up shows the all-loaded toast, and a pull down from the top returns to
 * the first page. Helpers imported from TabsTest build the tabs, read list rows and pixel colours,
 * and perform the drags.
 */
package com.pelrolio.newsreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrolio.newsreader.AppTestRunner;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.pelrolio.newsreader.tabactivity.TabsTest.adapter;
import static com.pelrolio.newsreader.tabactivity.TabsTest.colour;
import static com.pelrolio.newsreader.tabactivity.TabsTest.list;
import static com.pelrolio.newsreader.tabactivity.TabsTest.near;
import static com.pelrolio.newsreader.tabactivity.TabsTest.pull;
import static com.pelrolio.newsreader.tabactivity.TabsTest.RED;
import static com.pelrolio.newsreader.tabactivity.TabsTest.rows;
import static com.pelrolio.newsreader.tabactivity.TabsTest.start;
import static com.pelrolio.newsreader.tabactivity.TabsTest.TEAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A column opens DetailPageActivity with its news, a photo column PhotoSecondActivity, both paged. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColumnPagesTest {

    /** The server's page size is 4: 国内 holds six news, 街头 five photos. */
    private static final List<String> GUONEI = List.of("城市地铁新线路今日开通运营", "全省中小学秋季开学时间公布",
            "老旧小区改造完成首批验收", "夏粮收购工作全面展开", "高速公路新增充电站投入使用", "城区新增三座口袋公园");
    /**
     * At four per page, these five photos take two pages, and the second page holds a single
     * photo.
     */
    private static final List<String> JIETOU = List.of("老街的早点铺", "街头艺人表演", "雨中的斑马线", "夜市灯火通明",
            "骑行上班的人们");

    @Before
    public void server() {
        Screens.startServer();
    }

    @Test
    public void moreRowOpensTheColumnPagedByPulls() throws Exception {
        ListView tab = list(start());
        // Once more than five rows have loaded, the loop below looks for the first row whose only
        // visible text is "更多 ···".
        assertTrue(Screens.waitFor(() -> adapter(tab).getCount() > 5));
        ListAdapter rows = adapter(tab);
        int more = 0;
        while (!Screens.texts(rows.getView(more, null, tab)).equals(List.of("更多 ···"))) {
            more++;
        }
        ((ViewGroup) rows.getView(more, null, tab)).getChildAt(0).performClick();
        Activity page = follow(tab, DetailPageActivity.class);
        assertEquals("国内", Screens.texts(page.findViewById(R.id.catalog)).get(0));
        PullToRefreshListView ptr = page.findViewById(R.id.pull_refresh_list);
        ListView list = ptr.getRefreshableView();
        assertTrue(Screens.waitFor(() -> titles(list).equals(GUONEI.subList(0, 4))));
        ImageView first = page.findViewById(R.id.icon1);
        // The first icon loads in the background, so the test waits until its colour is close to
        // TEAL.
        assertTrue(Screens.waitFor(() -> near(colour(first), TEAL)));

        pullUp(ptr);
        // Worked: four titles are shown, one pull up adds the last two of six, and a second pull
        // up finds nothing more and only raises the toast.
        assertTrue(Screens.waitFor(() -> titles(list).equals(GUONEI)));
        pullUp(ptr);
        assertTrue(Screens.waitFor(() -> "所有内容加载完毕".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(GUONEI, titles(list));
        // Selecting position 0 puts the list at its top, so a 600 px drag downward counts as a
        // pull down.
        list.setSelection(0);
        Screens.idleFor(100);
        pull(ptr, 600);
        assertTrue(Screens.waitFor(() -> titles(list).equals(GUONEI.subList(0, 4))));
        // the bar's 刷新 reloads the first page in place of the list, which may be scrolled
        // meanwhile; a second tap during that load adds nothing
        pullUp(ptr);
        assertTrue(Screens.waitFor(() -> titles(list).equals(GUONEI)));
        list.setSelection(0);
        Screens.idleFor(100);
        click(page, "刷新");
        click(page, "刷新");
        list.scrollListBy(300);
        // If the second tap had added a page, the list would hold eight titles instead of four.
        // The extra 500 ms lets any late load land before the exact check.
        assertTrue(Screens.waitFor(() -> titles(list).size() >= 4));
        Screens.idleFor(500);
        assertEquals(GUONEI.subList(0, 4), titles(list));
    }

    @Test
    public void photoColumnOpensItsPhotosPagedByPulls() throws Exception {
        TabHost host = start();
        // Index 4 is the fifth tab. Its list is expected to have two rows.
        host.setCurrentTab(4);
        ListView tab = list(host);
        assertTrue(Screens.waitFor(() -> adapter(tab).getCount() == 2));
        host.getCurrentView().findViewById(R.id.imgview1).performClick();
        Activity page = follow(tab, PhotoSecondActivity.class);
        assertEquals("街头", Screens.texts(page.findViewById(R.id.columnName)).get(0));
        PullToRefreshListView ptr = page.findViewById(R.id.pull_refresh_list);
        ListView list = ptr.getRefreshableView();
        assertTrue(Screens.waitFor(() -> rows(list).equals(JIETOU.subList(0, 4))));
        ImageView first = page.findViewById(R.id.imgview);
        assertTrue(Screens.waitFor(() -> near(colour(first), RED)));

        pullUp(ptr);
        assertTrue(Screens.waitFor(() -> rows(list).equals(JIETOU)));
        pullUp(ptr);
        assertTrue(Screens.waitFor(() -> "所有内容加载完毕".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(JIETOU, rows(list));
        list.setSelection(0);
        Screens.idleFor(100);
        pull(ptr, 600);
        assertTrue(Screens.waitFor(() -> rows(list).equals(JIETOU.subList(0, 4))));
        // the list recycles a full row for the lone last photo: its right half is emptied
        pullUp(ptr);
        assertTrue(Screens.waitFor(() -> rows(list).equals(JIETOU)));
        // Asking for position 2 with row 0's view as the recycled view forces a full row to be
        // reused. With two photos per row, five photos make rows of 2, 2 and 1, so position 2
        // holds only the fifth photo.
        View last = adapter(list).getView(2, adapter(list).getView(0, null, list), list);
        assertEquals(JIETOU.subList(4, 5), Screens.texts(last));
        assertFalse(last.findViewById(R.id.imgview1).hasOnClickListeners());
    }

    /** Builds the screen the tab's click started, from the intent it built. */
    private static Activity follow(ListView tab, Class<? extends Activity> type) throws InterruptedException {
        Intent next = shadowOf((Activity) tab.getContext()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The titles of the list's news (each row: title, date, clicks). */
    private static List<String> titles(ListView list) {
        List<String> rows = rows(list);
        List<String> titles = new ArrayList<String>();
        // Each news row gives three texts, so every third text from index 0 is a title. A row
        // missing its date or clicks text would shift all the titles after it.
        for (int i = 0; i < rows.size(); i += 3) {
            titles.add(rows.get(i));
        }
        return titles;
    }

    /** Scrolls to the list's end and pulls up from there. */
    private static void pullUp(PullToRefreshListView ptr) throws InterruptedException {
        // Selecting the last position scrolls the list to its end, so the upward drag counts as a
        // pull up.
        ptr.getRefreshableView().setSelection(ptr.getRefreshableView().getCount() - 1);
        Screens.idleFor(100);
        pull(ptr, -600);
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches text contained in a view's text, ignoring case. The first
        // match is clicked, and an empty result throws IndexOutOfBoundsException.
        found.get(0).performClick();
    }
}

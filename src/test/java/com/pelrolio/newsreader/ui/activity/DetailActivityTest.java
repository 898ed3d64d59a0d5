/*
 * Opens the first row of HomeActivity's fourth navigation section and checks that DetailActivity
 * loads that row's page and that its share item can be clicked. It then replays HomeActivity's
 * lifecycle and checks that the clicked row's title has turned the read colour.
 */
package com.pelrolio.newsreader.ui.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrolio.newsreader.AppTestRunner;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class DetailActivityTest {

    /** A topic row opens DetailActivity on its page, the share item runs, and the row shows as read on return. */
    @Test
    public void topicOpensItsPageAndShares() throws Exception {
        // This class has no @Before, so the server is started here.
        Screens.startServer();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                HomeActivity.getJumpIntent(RuntimeEnvironment.getApplication())).setup();
        HomeActivity home = controller.get();
        // Index 3 is the section whose first news is the title awaited next.
        home.getSupportActionBar().setSelectedNavigationItem(3);
        assertTrue(Screens.waitFor(() -> Screens.texts(home.findViewById(R.id.homeContent)).contains("市政府发布便民服务新举措")));
        ListView list = (ListView) home.findViewById(R.id.homeContent).findViewById(R.id.list);
        // Clicks the first laid-out row at position 0 with id 0.
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        WebView web = (WebView) detail.findViewById(R.id.webView);
        assertEquals("http://api.newsreader.example/app/news/page?id=112", shadowOf(web).getLastLoadedUrl());
        // This gives the detail time to finish setting up before the bar's share item is clicked;
        // the test only requires the click not to throw.
        Screens.idleFor(300);
        detail.findViewById(R.id.share).performClick(); // the bar's share item

        // Replaying pause through resume stands for returning to home, which must redraw the row;
        // 0xFFBEBEBE is the opaque grey expected for a read title.
        controller.pause().stop().restart().resume();
        Screens.idleFor(200);
        assertEquals(0xFFBEBEBE, ((TextView) list.getChildAt(0).findViewById(R.id.title)).getCurrentTextColor());
    }
}

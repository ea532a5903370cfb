/*
 * Checks the user's own posts in two places: the timeline in Home's drawer header and
 * MyPostListActivity. It also checks what publishing from Home's add tab does. The tests seed
 * posts and a plan straight into the server and log in through AppStart.home. They then load
 * further pages and compare list sizes with the seeded counts. publish drives the add tab, its
 * publish dialog and AddPostActivity for the two publishing tests. The server is shared between
 * tests, so plans seeded here are removed after each test and a server flag one test turns on is
 * reset in a finally block.
 */
package com.zensatra.superplan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.google.android.material.navigation.NavigationView;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.model.TimelineBean;
import com.zensatra.superplan.db.model.PlanDetailUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.fragment.MainTabFragment;
import app.util.AppPrefs;
import standin.StandInServer;

/** My posts and my timeline (Home's drawer), newest first, twenty a page; a new post shows at once. */
@RunWith(RobolectricTestRunner.class)
public class MyPostListActivityTest {
    @Before
    public void setUp() {
        AppStart.freshInstall();
    }

    /** See PlanUnitDetailActivityTest.dropSeededPlans. */
    @After
    public void dropSeededPlans() throws Exception {
        // Removes only plans carrying the title PlanUnitDetailActivityTest.plan gives; comparing
        // whole JSON values leaves untitled plans in place.
        AppStart.server().table("plans").values().removeIf(p -> new com.google.gson.JsonPrimitive("Read 10 books").equals(p.get("title")));
    }

    @Test
    public void pagesMyPostsAndTimeline() throws Exception {
        StandInServer server = AppStart.server();
        server.addUser("mp-other", "pw");
        // Another user's post checks that neither list picks up posts that are not mine.
        PlanUnitDetailActivityTest.row(server, "units", "unitType", 2, "userid", "mp-other", "topicId", 0, "content", "not mine", "time", "2026-03-01 10:00:00");
        // i runs from 10 to 30, making 21 posts, one per day. "post 30" is the newest, and the
        // two-digit day keeps the time strings in order.
        for (int i = 10; i < 31; i++) {
            PlanUnitDetailActivityTest.row(server, "units", "unitType", 2, "userid", "mp-me", "topicId", 0, "content", "post " + i, "time", "2026-01-" + i + " 10:00:00");
        }
        // One plan of mine is added as well, because the timeline mixes plans with posts: 21 posts
        // plus 1 plan gives 22 items.
        PlanUnitDetailActivityTest.plan(server, "mp-me", 0);
        HomeMainActivity home = AppStart.home("mp-me");

        View drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        BaseQuickAdapter<TimelineBean, ?> timeline = (BaseQuickAdapter<TimelineBean, ?>) ((RecyclerView) drawer.findViewById(R.id.plan_list)).getAdapter();
        assertEquals(20, timeline.getData().size());
        // Item 0 has object type 1 and item 1 is the newest post, so the plan, created after every
        // post, heads the list.
        assertEquals(1, timeline.getData().get(0).getObjectType());
        assertEquals("post 30", timeline.getData().get(1).getTitle());
        TextView loadMore = drawer.findViewById(R.id.plan_home_load_more);
        loadMore.performClick();
        AppStart.idle();
        // The second page adds the remaining two items: 20 + 2 = 22.
        assertEquals(22, timeline.getData().size());
        loadMore.performClick();
        AppStart.idle();
        // A further load finds nothing new, so the button shows its end text and is disabled.
        assertEquals("全部加载完毕", loadMore.getText().toString());
        assertFalse(loadMore.isEnabled());

        // clickable is needed because layouts may repeat the my_post id, and only the copy with a
        // click listener opens the list.
        PlanUnitDetailActivityTest.clickable(home.getWindow().getDecorView(), R.id.my_post).performClick();
        MyPostListActivity posts = AppStart.next(home, MyPostListActivity.class);
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) ((RecyclerView) posts.findViewById(R.id.recycler)).getAdapter();
        assertEquals(20, list.getData().size());
        // onLoadMore is called directly instead of scrolling, and each call needs AppStart.idle
        // for the page to arrive. This list has posts only: 20 and then 1 more gives 21.
        posts.onLoadMore();
        AppStart.idle();
        assertEquals(21, list.getData().size());
        posts.onLoadMore();
        AppStart.idle();
        // The third request brings nothing, so the load-more module reports End.
        assertEquals(LoadMoreStatus.End, list.getLoadMoreModule().getLoadMoreStatus());
    }

    @Test
    public void aNewPostShowsAtOnceInMyPostsAndHomeGoesToDiscover() throws Exception {
        HomeMainActivity home = AppStart.home("mp-new");
        PlanUnitDetailActivityTest.clickable(home.getWindow().getDecorView(), R.id.my_post).performClick();
        // The post list is already open before publishing, so the new post has to reach it without
        // a reload.
        MyPostListActivity posts = AppStart.next(home, MyPostListActivity.class);
        publish(home, "first post");
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) ((RecyclerView) posts.findViewById(R.id.recycler)).getAdapter();
        // A new post goes in at index 0, ahead of anything already loaded.
        assertEquals("first post", ((PlanDetailUnit) list.getData().get(0)).getContent());
        // Home goes to the discover tab
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void withTheNoteTabOnANewPostTurnsDiscoverToFollowing() throws Exception {
        StandInServer server = AppStart.server();
        // The server flag is set before Home opens, so Home's first load already sees it.
        server.showRecommendNotes = true;
        try {
            HomeMainActivity home = AppStart.home("mp-notes");
            publish(home, "a post");
            Fragment tab = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainTabFragment).findFirst().get();
            ViewPager discover = tab.getView().findViewById(R.id.viewPager);
            assertEquals("关注", discover.getAdapter().getPageTitle(discover.getCurrentItem()));
        } finally {
            server.showRecommendNotes = false;
            AppPrefs.setShowRecommendNoteFragment(false);
        }
    }

    /** Home's add tab, 发布, the text sent from AddPostActivity. */
    private static void publish(HomeMainActivity home, String text) throws Exception {
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(2).performClick();
        // The tab layout's first child is the tab strip and its third child is the add tab. Idling
        // lets the publish dialog come up before it is read as the latest dialog.
        AppStart.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPublishMainstay).performClick();
        AddPostActivity add = AppStart.next(home, AddPostActivity.class);
        ((EditText) add.findViewById(R.id.content_input)).setText(text);
        add.findViewById(R.id.content_send).performClick();
        // AddPostActivity finishes once the send completes; waiting for that lets the caller's
        // assertions see the new post.
        AppStart.until(add::isFinishing);
    }
}

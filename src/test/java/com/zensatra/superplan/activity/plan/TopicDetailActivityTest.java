package com.zensatra.superplan.activity.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.AddPostActivity;
import com.zensatra.superplan.activity.PlanUnitDetailActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** A topic from my post's topic tag: its plans and posts, and a post added to it. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {
    @Before
    public void setUp() {
        AppStart.freshInstall();
    }

    /** See PlanUnitDetailActivityTest.dropSeededPlans. */
    @After
    public void dropSeededPlans() throws Exception {
        AppStart.server().table("plans").values().removeIf(p -> "Read 10 books".equals(p.get("title").getAsString()));
    }

    @Test
    public void browsesTopicAndPostsToIt() throws Exception {
        StandInServer server = AppStart.server();
        TopicDetailActivity topic = PlanUnitDetailActivityTest.openTopicOfMyPost(server, "td-me");

        assertEquals("1个计划 | 2个帖子", ((TextView) topic.findViewById(R.id.id_tv_count)).getText().toString());
        RecyclerView plans = topic.findViewById(R.id.myplan_recyclerview);
        RecyclerView posts = topic.findViewById(R.id.recyclerView);
        assertEquals(1, ((BaseQuickAdapter<?, ?>) plans.getAdapter()).getData().size());
        assertEquals(2, ((BaseQuickAdapter<?, ?>) posts.getAdapter()).getData().size());

        shadowOf(topic).clickMenuItem(R.id.action_more);
        AppStart.idle();
        PlanUnitDetailActivityTest.clickable(topic.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof me.shaohui.bottomdialog.BottomDialog).findFirst().get()
                .getView(), R.id.id_tv_addpost).performClick();
        AddPostActivity add = AppStart.next(topic, AddPostActivity.class);
        ((EditText) add.findViewById(R.id.content_input)).setText("my topic post");
        add.findViewById(R.id.content_send).performClick();
        AppStart.idle();
        assertTrue(add.isFinishing());
        JsonObject post = server.table("units").values().stream()
                .filter(u -> "my topic post".equals(u.get("content").getAsString())).findFirst().get();
        assertEquals(topic.getIntent().getLongExtra("intent_topicId", 0), post.get("topicId").getAsLong());
        assertEquals("td-me", post.get("userid").getAsString());
    }
}

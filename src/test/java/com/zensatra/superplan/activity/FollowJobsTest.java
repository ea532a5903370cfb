package com.zensatra.superplan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.service.MyIntentService;

import app.adapter.FollowAdapter;
import app.util.ServiceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/** Follow feed, suggested users, following, fans and a user's profile, from Home against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FollowJobsTest {
    private static final AtomicInteger IN_FLIGHT = new AtomicInteger();
    private static RequestQueue watched;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.freshInstall();
        server = AppStart.server();
        if (ServiceHolder.getService() == null) ServiceHolder.initService(RuntimeEnvironment.getApplication());
        if (watched != ServiceHolder.getService()) {
            watched = ServiceHolder.getService();
            watched.addRequestEventListener((request, event) -> IN_FLIGHT.addAndGet(
                    event == RequestQueue.RequestEvent.REQUEST_QUEUED ? 1 : event == RequestQueue.RequestEvent.REQUEST_FINISHED ? -1 : 0));
        }
    }

    /** Runs the main looper until the app's requests are answered (they go out on Volley's threads), then 1.1 s. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 1000 && IN_FLIGHT.get() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        AppStart.idle();
    }

    @Test
    public void suggestedUserIsFollowedAndTheirPostsFillTheFeed() throws Exception {
        server.addUser("fj_bob", "pw");
        post("fj_bob", "bob's first post");
        HomeMainActivity home = AppStart.home("fj_amy");
        settle();
        click(home.getWindow().getDecorView(), "视界");
        RecyclerView feed = home.findViewById(R.id.recycler_view);
        View row = row(feed, 1);
        assertEquals("fj_bob", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());

        row.findViewById(R.id.follow_child_notify).performClick();
        settle();
        assertTrue(server.table("follows").containsKey("fj_amy/fj_bob"));
        assertEquals("已关注", ((TextView) row(feed, 1).findViewById(R.id.follow_child_notify)).getText().toString());

        // Bob posts again; the push that tells followers reloads the feed.
        post("fj_bob", "bob's second post");
        push("{\"pushtype\":\"0\",\"content\":{\"msgtype\":\"26\"}}");
        FollowAdapter adapter = (FollowAdapter) feed.getAdapter();
        assertEquals(2, adapter.getData().size());
        assertEquals("bob's second post", adapter.getItem(0).getContent());
    }

    /** A unit of the user's in the stand-in, as the posts part keeps it. */
    private void post(String userid, String content) {
        JsonObject unit = new JsonObject();
        long id = server.nextId();
        unit.addProperty("planUnitId", id);
        unit.addProperty("unitType", 2);
        unit.addProperty("userid", userid);
        unit.addProperty("username", userid);
        unit.addProperty("content", content);
        unit.addProperty("time", "2026-01-01 10:00:00");
        unit.addProperty("topicId", 0);
        server.table("units").put(String.valueOf(id), unit);
    }

    /** Hands a payload to the app as the push channel does, and runs the push service it starts. */
    static void push(String payload) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        PushManager.getInstance().deliver(app, payload.getBytes(StandardCharsets.UTF_8));
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(MyIntentService.class, intent).create().startCommand(0, 1);
        }
        settle();
    }

    /** The row at position, laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the shown view with this text, or the nearest parent that takes clicks. */
    static void click(View root, String text) throws InterruptedException {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

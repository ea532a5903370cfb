/*
 * Exercises the social features reached from the home screen, end to end with Robolectric, against
 * the StandInServer. Tests seed server tables directly through share, post and follow, as if other
 * devices had written them. Incoming pushes are fed through push, which delivers the payload and
 * runs every MyIntentService it starts. Network replies come back on Volley threads, so settle
 * watches a shared in-flight counter fed by a listener on the app's RequestQueue. The helpers row,
 * click and find lay out lists and locate views by their text so that tests can tap what a user
 * would see.
 */
package com.zensatra.superplan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.plan.ChatReportActivity;
import com.zensatra.superplan.activity.plan.ChatReportCommitActivity;
import com.zensatra.superplan.bean.model.SessionBean;
import com.zensatra.superplan.db.model.ChatDetailInfo;
import com.zensatra.superplan.service.MyIntentService;

import androidx.fragment.app.Fragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.db.model.PlanDetailUnit;

import app.adapter.FollowAdapter;
import app.adapter.PlanAdapter;
import app.adapter.PlanUnitAdapter3;
import app.db.SessionDao;
import app.fragment.MainTabFragment;
import app.fragment.RecommendNoteFragment;
import app.fragment.RecommendPlanFragment;
import app.fragment.RecommendPlanUnitFragment;
import app.util.AppPrefs;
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

/** The social jobs from Home against the stand-in: follows, fans, profiles, likes and comments to me, chat, system messages. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    /**
     * Requests queued minus requests finished across the app's queue; settle waits while it is
     * above zero. It is static so that it outlives each test instance.
     */
    private static final AtomicInteger IN_FLIGHT = new AtomicInteger();
    /**
     * The queue that the counting listener is attached to. Comparing against it adds the listener
     * once per queue instance, so no request is counted twice.
     */
    private static RequestQueue watched;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.freshInstall();
        server = AppStart.server();
        // The queue is created on first use if no earlier code in this JVM has set it up.
        if (ServiceHolder.getService() == null) ServiceHolder.initService(RuntimeEnvironment.getApplication());
        if (watched != ServiceHolder.getService()) {
            watched = ServiceHolder.getService();
            // A queued event adds 1, a finished event subtracts 1 and any other event adds 0. For
            // example, two requests queued and one finished leaves the count at 1.
            watched.addRequestEventListener((request, event) -> IN_FLIGHT.addAndGet(
                    event == RequestQueue.RequestEvent.REQUEST_QUEUED ? 1 : event == RequestQueue.RequestEvent.REQUEST_FINISHED ? -1 : 0));
        }
    }

    /** Runs the main looper until the app's requests are answered (they go out on Volley's threads), then 1.1 s. */
    static void settle() throws InterruptedException {
        // At most 1000 rounds of idling the main looper and sleeping 5 ms, roughly 5 s, so a reply
        // that never arrives cannot hang the test.
        for (int i = 0; i < 1000 && IN_FLIGHT.get() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // AppStart.idle runs after the wait so that work posted by the last replies is also
        // carried out.
        AppStart.idle();
    }

    @Test
    public void suggestedUserIsFollowedAndTheirPostsFillTheFeed() throws Exception {
        server.addUser("fj_bob", "pw");
        post("fj_bob", "bob's first post");
        HomeMainActivity home = AppStart.home("fj_amy");
        // Home's startup requests must be answered before the feed tab is opened.
        settle();
        click(home.getWindow().getDecorView(), "视界");
        RecyclerView feed = home.findViewById(R.id.recycler_view);
        // The suggested user is expected at adapter position 1 of the feed list.
        View row = row(feed, 1);
        assertEquals("fj_bob", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());

        row.findViewById(R.id.follow_child_notify).performClick();
        settle();
        // Follows are keyed "from/to", the same form the follow helper below uses.
        assertTrue(server.table("follows").containsKey("fj_amy/fj_bob"));
        assertEquals("已关注", ((TextView) row(feed, 1).findViewById(R.id.follow_child_notify)).getText().toString());

        // Bob posts again; the push that tells followers reloads the feed.
        post("fj_bob", "bob's second post");
        // msgtype 26 is the push that makes the feed reload; push also settles, so the reloaded
        // data can be asserted at once.
        push("{\"pushtype\":\"0\",\"content\":{\"msgtype\":\"26\"}}");
        FollowAdapter adapter = (FollowAdapter) feed.getAdapter();
        // Both of bob's posts are listed and the newer one comes first.
        assertEquals(2, adapter.getData().size());
        assertEquals("bob's second post", adapter.getItem(0).getContent());
    }

    @Test
    public void discoverPagesShowWhatOthersMadeOpenly() throws Exception {
        // The notes page is only shown when the server says so; the finally block turns this back
        // off, together with the matching pref, for later tests.
        server.showRecommendNotes = true;
        share("rd_bob", "plans", "planid", "title", "bob's plan", "permission", 0);
        // Permission 1 marks a plan that must not appear on the plans page; a note with
        // sharePermission 3 is likewise left off the notes page.
        share("rd_bob", "plans", "planid", "title", "bob's private plan", "permission", 1);
        share("rd_amy", "plans", "planid", "title", "amy's plan", "permission", 0);
        post("rd_bob", "bob's post");
        // One picture entry is attached to the first unit of rd_bob's in the units table, so its
        // row has one image to lay out.
        server.table("units").values().stream().filter(u -> "rd_bob".equals(u.get("userid").getAsString())).findFirst().get()
                .add("imagelist", com.google.gson.JsonParser.parseString("[{\"width\":\"800\",\"height\":\"600\"}]"));
        post("rd_amy", "amy's post");
        share("rd_bob", "notes", "noteId", "noteTitle", "bob's note", "sharePermission", 0);
        share("rd_bob", "notes", "noteId", "noteTitle", "bob's paid note", "sharePermission", 3);
        share("rd_amy", "notes", "noteId", "noteTitle", "amy's note", "sharePermission", 0);
        HomeMainActivity home = AppStart.home("rd_amy");
        try {
            // Waits until the notes page exists and lists bob's note; shown returns an empty list
            // while the page is still missing.
            AppStart.until(() -> shown(home, RecommendNoteFragment.class).contains("bob's note"));
            // Loading more must not add a second copy of a note that is already shown, which is
            // what the frequency of 1 below checks.
            page(home, RecommendNoteFragment.class).onLoadMore();
            AppStart.idle();
            assertEquals(1, java.util.Collections.frequency(shown(home, RecommendNoteFragment.class), "bob's note"));
            assertFalse(shown(home, RecommendNoteFragment.class).contains("bob's paid note"));
            // The viewer's own shared note is left out of what they are recommended.
            assertFalse(shown(home, RecommendNoteFragment.class).contains("amy's note"));
            assertEquals("bob's plan", shown(home, RecommendPlanFragment.class).get(0));
            assertEquals("bob's post", shown(home, RecommendPlanUnitFragment.class).get(0));
            // its row lays out its picture
            View post = row(page(home, RecommendPlanUnitFragment.class).getView().findViewById(R.id.recommend_recycler), 0);
            // The single picture entry yields exactly one child in the row's picture grid.
            assertEquals(1, ((android.widget.GridView) post.findViewById(R.id.gv_pics)).getChildCount());
        } finally {
            server.showRecommendNotes = false;
            AppPrefs.setShowRecommendNoteFragment(false);
        }
    }

    /** A plan or note of userid's, shared (newest), as another device made it. */
    private void share(String userid, String table, String idKey, String titleKey, String title, String permissionKey, int permission) {
        // The row has the shape a plan or note takes in the server's table; table picks between
        // the userid and userId key spellings.
        JsonObject row = new JsonObject();
        // nextId keeps ids distinct across rows, and the same id is both the stored key and the id
        // property.
        String id = String.valueOf(server.nextId());
        row.addProperty(idKey, id);
        row.addProperty(table.equals("plans") ? "userid" : "userId", userid);
        row.addProperty("starttime", "2026-01-01");
        row.addProperty("endtime", "2026-12-31");
        row.addProperty(titleKey, title);
        row.addProperty(permissionKey, permission);
        row.addProperty("shared", 1);
        // updateTime is the current time, so each call makes the newest shared item.
        row.addProperty("updateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        server.table(table).put(id, row);
    }

    /** A discover page of Home (null until it is made). */
    private static <T extends Fragment> T page(HomeMainActivity home, Class<T> type) {
        // Discover pages are children of Home's MainTabFragment; get() throws if that tab fragment
        // has not been added yet.
        Fragment tab = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainTabFragment).findFirst().get();
        // Returns the first child fragment of the given type, or null while it has not been
        // created.
        return tab.getChildFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /** The titles (or contents) a discover page of Home shows. */
    private static java.util.List<String> shown(HomeMainActivity home, Class<? extends Fragment> type) {
        // A missing page gives an empty list, so callers can poll until items arrive.
        Fragment page = page(home, type);
        // Plans map to their title and notes to their note title; any other item is read as a
        // PlanDetailUnit and maps to its content.
        return (page == null ? java.util.Collections.emptyList()
                : ((BaseQuickAdapter<?, ?>) ((RecyclerView) page.getView().findViewById(R.id.recommend_recycler)).getAdapter()).getData())
                .stream().map(item -> item instanceof PlanDetail ? ((PlanDetail) item).getTitle()
                        : item instanceof Note ? ((Note) item).getNoteTitle() : ((PlanDetailUnit) item).getContent())
                .collect(java.util.stream.Collectors.toList());
    }

    /**
     * Seeds a plan and a post of fp_bob's, opens his profile from the feed, follows him, checks
     * the fans list, then unfollows him.
     */
    @Test
    public void profileShowsPlansAndPostsFollowsUnfollowsAndListsFans() throws Exception {
        server.addUser("fp_bob", "pw");
        JsonObject plan = new JsonObject();
        plan.addProperty("planid", server.nextId());
        plan.addProperty("userid", "fp_bob");
        plan.addProperty("title", "bob's plan");
        plan.addProperty("starttime", "2026-01-01");
        plan.addProperty("endtime", "2026-12-31");
        plan.addProperty("surfaceicon", "/default/image400/surface_default.jpg");
        server.table("plans").put(plan.get("planid").getAsString(), plan);
        post("fp_bob", "bob's post");
        HomeMainActivity home = AppStart.home("fp_amy");
        settle();
        click(home.getWindow().getDecorView(), "视界");
        // The suggested user row at position 1 opens that user's profile.
        row(home.findViewById(R.id.recycler_view), 1).performClick();
        UserInfoDetailActivity profile = AppStart.next(home, UserInfoDetailActivity.class);
        settle();
        assertEquals("fp_bob", ((TextView) profile.findViewById(R.id.user_detail_name)).getText().toString());
        assertEquals("bob's plan", ((PlanAdapter) ((RecyclerView) profile.findViewById(R.id.plan_list)).getAdapter()).getItem(0).getTitle());
        assertEquals("bob's post", ((PlanUnitAdapter3) ((RecyclerView) profile.findViewById(R.id.recyclerView)).getAdapter()).getItem(0).getContent());

        TextView follow = profile.findViewById(R.id.user_detail_follow);
        // The same view toggles between following and unfollowing; each tap is settled before its
        // label is read.
        follow.performClick();
        settle();
        assertEquals("已关注", follow.getText().toString());
        profile.findViewById(R.id.user_detail_fansnum).performClick();
        UserFansActivity fans = AppStart.next(profile, UserFansActivity.class);
        settle();
        // After the follow, fp_amy is the first row of bob's fans list.
        assertEquals("fp_amy", ((TextView) row(fans.findViewById(R.id.recycler_view), 0).findViewById(R.id.text_user_name)).getText().toString());

        // A second tap undoes the follow, both in the label and by removing the server's
        // "fp_amy/fp_bob" entry.
        follow.performClick();
        settle();
        assertEquals("关注", follow.getText().toString());
        assertFalse(server.table("follows").containsKey("fp_amy/fp_bob"));
    }

    /**
     * On one's own profile the follow button reads 编辑资料, the chat button is hidden, and a tap
     * opens editing instead of writing a follow.
     */
    @Test
    public void myOwnProfileOffersEditingNotFollowing() throws Exception {
        HomeMainActivity home = AppStart.home("fo_amy");
        settle();
        home.findViewById(R.id.user_item_self_pay_long_plan).performClick();
        UserInfoDetailActivity profile = AppStart.next(home, UserInfoDetailActivity.class);
        settle();
        TextView button = profile.findViewById(R.id.user_detail_follow);
        assertEquals("编辑资料", button.getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.user_detail_chat).getVisibility());
        button.performClick();
        // No follow row with fo_amy as the follower may exist after the tap.
        assertTrue(server.table("follows").keySet().stream().noneMatch(k -> k.startsWith("fo_amy/")));

        // it opens on my name; the motto is saved on its own, and the screen opened again starts from it
        EditPersonalInfoActivity edit = AppStart.next(profile, EditPersonalInfoActivity.class);
        assertEquals("fo_amy", ((EditText) edit.findViewById(R.id.edit_info_name)).getText().toString());
        edit.findViewById(R.id.editpersonal_maxim).performClick();
        android.app.Dialog motto = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) motto.findViewById(R.id.dialog_usermaxim_content)).setText("每天进步一点");
        motto.findViewById(R.id.dialog_usermaxim_confirm_rl).performClick();
        settle();
        // The motto is sent as soon as its dialog is confirmed, before the main save button is
        // pressed.
        assertEquals("每天进步一点", server.users.get("fo_amy").get("maxim").getAsString());
        assertEquals("每天进步一点", ((TextView) edit.findViewById(R.id.editpersonal_maxim)).getText().toString());
        // Closing and reopening the editor shows that both the field and the dialog are filled
        // from the saved motto rather than kept in memory.
        edit.finish();
        button.performClick();
        edit = AppStart.next(profile, EditPersonalInfoActivity.class);
        assertEquals("每天进步一点", ((TextView) edit.findViewById(R.id.editpersonal_maxim)).getText().toString());
        edit.findViewById(R.id.editpersonal_maxim).performClick();
        assertEquals("每天进步一点", ((EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_usermaxim_content)).getText().toString());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        // the name reaches Mine at once; the motto shows on the profile
        ((EditText) edit.findViewById(R.id.edit_info_name)).setText("Amy");
        edit.findViewById(R.id.edit_info_save).performClick();
        settle();
        // The new name shows in home's nickname view right after saving, without reopening home.
        assertEquals("Amy", ((TextView) home.findViewById(R.id.user_nickname)).getText().toString());
        home.findViewById(R.id.user_item_self_pay_long_plan).performClick();
        UserInfoDetailActivity again = AppStart.next(home, UserInfoDetailActivity.class);
        settle();
        assertEquals("每天进步一点", ((TextView) again.findViewById(R.id.user_detail_maxim)).getText().toString());
    }

    /**
     * Lists the people a user follows, then shows that a fans push raises the new-fans count and
     * that opening the list clears it.
     */
    @Test
    public void followingListAndNewFansClearTheirCount() throws Exception {
        for (String id : new String[]{"fl_bob", "fl_carl", "fl_dan"}) server.addUser(id, "pw");
        follow("fl_amy", "fl_bob");
        follow("fl_amy", "fl_carl");
        HomeMainActivity home = AppStart.home("fl_amy");
        settle();
        click(home.getWindow().getDecorView(), "监督");
        home.findViewById(R.id.user_item_account).performClick();
        FollowActivity following = AppStart.next(home, FollowActivity.class);
        settle();
        RecyclerView list = following.findViewById(R.id.recycler);
        // fl_carl was followed after fl_bob, so he gets the larger seq and is listed first.
        assertEquals("fl_carl", ((TextView) row(list, 0).findViewById(R.id.name_tv)).getText().toString());
        assertEquals("fl_bob", ((TextView) row(list, 1).findViewById(R.id.name_tv)).getText().toString());

        follow("fl_dan", "fl_amy");
        // msgtype 17 is the new-fan push; it raises the id_session_fans session's unread count to
        // 1.
        push("{\"pushtype\":\"0\",\"content\":{\"msgtype\":\"17\"}}");
        click(home.getWindow().getDecorView(), "消息");
        // SessionDao reads the stored sessions, so the count is checked where the app keeps it.
        assertEquals(1, new SessionDao(home).getSession("id_session_fans").getNewMsgnumber());
        ((View) find(home.findViewById(R.id.message_session_list), "新粉丝").getParent()).performClick();
        NewAddFansActivity fans = AppStart.next(home, NewAddFansActivity.class);
        settle();
        assertEquals("fl_dan", ((TextView) row(fans.findViewById(R.id.recycler), 0).findViewById(R.id.fans_name_tv)).getText().toString());
        // Opening the new-fans list sets that session's unread count back to 0.
        assertEquals(0, new SessionDao(fans).getSession("id_session_fans").getNewMsgnumber());
    }

    /**
     * Seeds one unread like and one unread comment aimed at lc_amy; the messages tab then shows a
     * count of 1 for each. Opening each list clears both the local counts and the server's unread
     * flags.
     */
    @Test
    public void likesAndCommentsToMeAreListedAndTheirUnreadCountsClear() throws Exception {
        server.addUser("lc_bob", "pw");
        JsonObject like = new JsonObject();
        like.addProperty("userid", "lc_bob");
        like.addProperty("userName", "lc_bob");
        like.addProperty("planUnitContent", "my post");
        like.addProperty("publictime", "2026-01-02 10:00:00");
        like.addProperty("tarUserId", "lc_amy");
        like.addProperty("unread", "1");
        // Likes are keyed by unit and liker; the other fields are what the like list row shows.
        server.table("likes").put("u1/lc_bob", like);
        JsonObject comment = new JsonObject();
        comment.addProperty("commentid", String.valueOf(server.nextId()));
        comment.addProperty("userid", "lc_bob");
        comment.addProperty("userName", "lc_bob");
        comment.addProperty("content", "nice");
        comment.addProperty("tarUserId", "lc_amy");
        comment.addProperty("readStatus", 1);
        server.table("comments").put(comment.get("commentid").getAsString(), comment);
        HomeMainActivity home = AppStart.home("lc_amy");
        settle();
        SessionDao sessions = new SessionDao(home);
        // The counts are already 1 after home settles, before the messages tab is opened.
        assertEquals(1, sessions.getSession("id_session_like").getNewMsgnumber());
        assertEquals(1, sessions.getSession("id_session_comment").getNewMsgnumber());
        click(home.getWindow().getDecorView(), "消息");

        ((View) find(home.findViewById(R.id.message_session_list), "赞").getParent()).performClick();
        LikeToMeActivity likes = AppStart.next(home, LikeToMeActivity.class);
        settle();
        assertEquals("my post", ((TextView) row(likes.findViewById(R.id.recycler), 0).findViewById(R.id.planUnittext)).getText().toString());
        ((View) find(home.findViewById(R.id.message_session_list), "评论").getParent()).performClick();
        CommentToMeActivity comments = AppStart.next(home, CommentToMeActivity.class);
        settle();
        assertEquals("nice", ((TextView) row(comments.findViewById(R.id.recycler), 0).findViewById(R.id.planUnittext)).getText().toString());
        assertEquals(0, sessions.getSession("id_session_like").getNewMsgnumber());
        assertEquals(0, sessions.getSession("id_session_comment").getNewMsgnumber());
        // These read the objects that were put into the server tables, expecting the server to
        // have cleared their unread flags.
        assertEquals("0", like.get("unread").getAsString());
        assertEquals(0, comment.get("readStatus").getAsInt());
    }

    /**
     * Opens a chat from bob's profile, sends a message that must reach the chats table, then
     * pushes bob's reply. The window must list both messages in order, and the session must keep
     * the last text with one unread.
     */
    @Test
    public void chatSendsAndShowsAnIncomingMessageInOrder() throws Exception {
        server.addUser("ch_bob", "pw");
        post("ch_bob", "hi all");
        HomeMainActivity home = AppStart.home("ch_amy");
        settle();
        click(home.getWindow().getDecorView(), "视界");
        row(home.findViewById(R.id.recycler_view), 1).performClick();
        UserInfoDetailActivity profile = AppStart.next(home, UserInfoDetailActivity.class);
        settle();
        profile.findViewById(R.id.user_detail_chat).performClick();
        ChatDetailActivity chat = AppStart.next(profile, ChatDetailActivity.class);
        ((EditText) chat.findViewById(R.id.input_edit)).setText("hello bob");
        chat.findViewById(R.id.send_button).performClick();
        settle();
        assertTrue(server.table("chats").values().stream().anyMatch(m -> "ch_bob".equals(m.get("touserid").getAsString())
                && "ch_amy".equals(m.get("fromuserid").getAsString()) && "hello bob".equals(m.get("content").getAsString())));

        // The reply arrives through the push path while the chat window is open.
        chatPush("ch_bob", "hello amy");
        ListAdapter list = ((ListView) chat.findViewById(R.id.listview)).getAdapter();
        // The sent message comes first and the received one second, matching the order they
        // happened in.
        assertEquals(2, list.getCount());
        assertEquals("hello bob", ((ChatDetailInfo) list.getItem(0)).getChatcontent());
        assertEquals("hello amy", ((ChatDetailInfo) list.getItem(1)).getChatcontent());
        SessionBean session = new SessionDao(chat).getSession("ch_bob");
        // The session for ch_bob keeps the latest text as its preview and counts the incoming
        // message as unread.
        assertEquals("hello amy", session.getAdditional());
        assertEquals(1, session.getNewMsgnumber());
    }

    /**
     * A chat pushed before the app is reopened must appear in the message sessions. Opening it
     * clears its unread count, and the partner can be reported from the chat's menu.
     */
    @Test
    public void chatPartnerIsReportedFromTheChat() throws Exception {
        server.addUser("cr_bob", "pw");
        AppStart.home("cr_amy");
        settle();
        chatPush("cr_bob", "buy my stuff");
        // Back to the app later: the messages tab lists the chat.
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        settle();
        ((View) find(home.findViewById(R.id.message_session_list), "cr_bob").getParent()).performClick();
        ChatDetailActivity chat = AppStart.next(home, ChatDetailActivity.class);
        ListView rows = chat.findViewById(R.id.listview);
        assertEquals("buy my stuff", ((ChatDetailInfo) rows.getAdapter().getItem(0)).getChatcontent());
        // a received message carries no failed-send mark
        assertFalse(rows.getChildAt(0).findViewById(R.id.iv_data_wrong).isShown());
        assertEquals(0, new SessionDao(chat).getSession("cr_bob").getNewMsgnumber());

        shadowOf(chat).clickMenuItem(R.id.action_chatreport);
        ChatReportActivity report = AppStart.next(chat, ChatReportActivity.class);
        // The report reason at position 7 is chosen; its label starts the reportDesc that reaches
        // the server.
        row(report.findViewById(R.id.recyclerview), 7).performClick();
        ChatReportCommitActivity commit = AppStart.next(report, ChatReportCommitActivity.class);
        ((EditText) commit.findViewById(R.id.detailInput)).setText("spam");
        commit.findViewById(R.id.submitButton).performClick();
        settle();
        // reportDesc joins the chosen reason and the typed detail as "reason : detail", and
        // beReportContent holds the reported user's id.
        assertTrue(server.table("reports").values().stream().anyMatch(r -> "cr_bob".equals(r.get("beReportContent").getAsString())
                && "骚扰 : spam".equals(r.get("reportDesc").getAsString())));
        assertTrue(commit.isFinishing());
    }

    /**
     * A system message push raises the unread system message count to 1; opening the system
     * messages screen shows its text and resets the count to 0.
     */
    @Test
    public void systemMessagePushedIsReadAndItsCountClears() throws Exception {
        HomeMainActivity home = AppStart.home("sm_amy");
        settle();
        // msgtype 43 carries the message text in data.
        push("{\"pushtype\":\"0\",\"content\":{\"msgtype\":\"43\",\"data\":\"maintenance tonight\"}}");
        assertEquals(1, AppPrefs.getNewUnreadSystemMessageNum());
        click(home.getWindow().getDecorView(), "消息");
        click(home.findViewById(R.id.message_session_list).getRootView(), "系统消息");
        SystemMessageActivity messages = AppStart.next(home, SystemMessageActivity.class);
        assertEquals("maintenance tonight", ((TextView) row(messages.findViewById(R.id.recycler_view), 0).findViewById(R.id.text_msg)).getText().toString());
        // Opening the screen is enough to clear the unread count.
        assertEquals(0, AppPrefs.getNewUnreadSystemMessageNum());
    }

    /** A chat message from userid, handed to the app as the push receiver gets it. */
    private static void chatPush(String userid, String content) throws InterruptedException {
        // Notification permission is granted first, so the push handling can post its
        // notification.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // The JSON is built by string concatenation without escaping, so userid and content must
        // not contain quotes or backslashes.
        push("{\"pushtype\":\"1\",\"chatDetailInfo\":{\"otherUserid\":\"" + userid + "\",\"username\":\"" + userid
                + "\",\"chatcontent\":\"" + content + "\",\"time\":\"" + System.currentTimeMillis() + "\"}}");
    }

    /** A follow made on another device. */
    private void follow(String from, String to) {
        JsonObject row = new JsonObject();
        row.addProperty("userid", from);
        row.addProperty("followUserid", to);
        // seq comes from nextId, so a later follow gets a larger seq than an earlier one.
        row.addProperty("seq", server.nextId());
        server.table("follows").put(from + "/" + to, row);
    }

    /** A unit of the user's in the stand-in, as the posts part keeps it. */
    private void post(String userid, String content) {
        JsonObject unit = new JsonObject();
        long id = server.nextId();
        unit.addProperty("planUnitId", id);
        // Each call stores a unit with unitType 2, topicId 0 and a fixed time, keyed by its new
        // id.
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
        // PushManager.deliver hands the bytes to the app as an incoming push.
        PushManager.getInstance().deliver(app, payload.getBytes(StandardCharsets.UTF_8));
        // Drains every service start the push caused; the loop ends when no started service is
        // left.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Each started service is built as MyIntentService with its Intent and given one start
            // command, so its handling runs on this thread.
            Robolectric.buildService(MyIntentService.class, intent).create().startCommand(0, 1);
        }
        // The service may send requests or post work, so the helper settles before returning.
        settle();
    }

    /** The row at position, laid out. */
    static View row(RecyclerView list, int position) {
        // The list is measured and laid out at 1080 by 4000 px. Without a layout,
        // findViewHolderForAdapterPosition returns null, and so does a position whose row falls
        // outside those 4000 px.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the shown view with this text, or the nearest parent that takes clicks. */
    static void click(View root, String text) throws InterruptedException {
        // find returns null when no view has this exact text, so the text must be on screen.
        View view = find(root, text);
        // Text views inside a row often have no listener of their own, so the search climbs to the
        // nearest ancestor that has one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    static View find(View view, String text) {
        // The match is on the whole text and is exact; a label that only contains the text does
        // not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            // Children are searched depth first in index order, so the first match in that order
            // wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Null means neither this view nor any view below it shows the text.
        return null;
    }
}

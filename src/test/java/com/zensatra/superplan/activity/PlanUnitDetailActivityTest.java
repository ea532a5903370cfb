/*
 * Drives a post's detail screen, PlanUnitDetailActivity, through reading, editing, comments and
 * replies, likes, rewards, reporting, sharing and deleting. The static helpers row, plan,
 * clickable, clickMyFirstPost and openTopicOfMyPost seed the StandInServer as if other devices
 * wrote the rows, and reach a post through Home's my-posts list or a topic. Other test classes
 * call these helpers too. Each test acts on the screen and then checks the server's tables and
 * user records, idling or polling between each action and its check. Plans seeded here all share
 * one title, so an @After method can remove them from the shared server.
 */
package com.zensatra.superplan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zensatra.superplan.wxapi.WXEntryActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.plan.CommentReportActivity;
import com.zensatra.superplan.activity.plan.CommentReportCommitActivity;
import com.zensatra.superplan.activity.plan.TopicDetailActivity;
import com.zensatra.superplan.db.model.Comment;
import com.zensatra.superplan.notestyle.CustomTextColorSpan;
import com.zensatra.superplan.notestyle.CustomTextSizeSpan;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.adapter.CommentAdapter;
import app.util.AppPrefs;
import standin.StandInServer;

/** A post from my posts: its markdown text, comments twenty a page, replies on demand, commenting. */
@RunWith(RobolectricTestRunner.class)
public class PlanUnitDetailActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.freshInstall();
        server = AppStart.server();
    }

    /** A row of the stand-in, as another device made it. */
    public static JsonObject row(StandInServer server, String table, Object... pairs) {
        // pairs alternate key and value, and each value goes through Gson's toJsonTree, so
        // numbers, strings and JsonElements all fit. An odd count indexes past the end and throws
        // ArrayIndexOutOfBoundsException.
        JsonObject row = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            row.add((String) pairs[i], new com.google.gson.Gson().toJsonTree(pairs[i + 1]));
        }
        // The id from server.nextId is both the table key and the row's id field, stored as a
        // string. The field is planUnitId for units, planid for plans and commentid for any other
        // table, so a comments row with id n sits under key n with commentid n.
        String id = String.valueOf(server.nextId());
        row.addProperty(table.equals("units") ? "planUnitId" : table.equals("plans") ? "planid" : "commentid", id);
        server.table(table).put(id, row);
        return row;
    }

    /** A plan of the user's in the topic (0: none), as another device made it. */
    public static JsonObject plan(StandInServer server, String userid, long topicId) {
        // Every seeded plan gets the title dropSeededPlans looks for, plus fixed start, end and
        // creation times.
        return row(server, "plans", "userid", userid, "title", "Read 10 books", "topicId", topicId,
                "starttime", "2026-01-01", "endtime", "2026-12-31", "createtime", "2026-02-01 08:00:00", "surfaceicon", "");
    }

    /** The view with that id that the code gave a click listener (layouts may repeat an id). */
    public static View clickable(View v, int id) {
        // Depth-first search: a view matches only if it has the id and a click listener. Otherwise
        // each child is searched in order and the first match wins; null comes back if nothing
        // matches.
        if (v.getId() == id && v.hasOnClickListeners()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickable(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** Opens Home, then my posts, and clicks the first post's view with that id (0: the row). */
    static MyPostListActivity clickMyFirstPost(String me, int id) throws Exception {
        HomeMainActivity home = AppStart.home(me);
        clickable(home.getWindow().getDecorView(), R.id.my_post).performClick();
        MyPostListActivity posts = AppStart.next(home, MyPostListActivity.class);
        RecyclerView list = posts.findViewById(R.id.recycler);
        // Measuring and laying out at 1080x1920 makes the list create its first rows, so child 0
        // is the first post.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        (id == 0 ? list.getChildAt(0) : list.getChildAt(0).findViewById(id)).performClick();
        return posts;
    }

    /**
     * Seeds a topic with a plan, my post and another user's post (as other devices made them), then opens it
     * from my post's topic tag.
     */
    public static TopicDetailActivity openTopicOfMyPost(StandInServer server, String me) throws Exception {
        server.addUser(me + "-other", "pw");
        long id = server.nextId();
        JsonObject topic = new JsonObject();
        topic.addProperty("topicId", id);
        topic.addProperty("topicTitle", "Reading");
        server.table("topics").put(String.valueOf(id), topic);
        // The topic also gets a plan and the other user's post, so the topic page holds more than
        // my post.
        plan(server, me + "-other", id);
        row(server, "units", "unitType", 2, "userid", me + "-other", "username", me + "-other", "topicId", id,
                "content", "other's post", "time", "2026-01-01 09:00:00", "likeNum", 0, "rewardNum", 0);
        row(server, "units", "unitType", 2, "userid", me, "username", me, "topicId", id, "topicTitle", "Reading",
                "content", "my post", "time", "2026-01-01 10:00:00");
        // The user has exactly one post, so it is row 0, and its topic tag opens the topic screen.
        MyPostListActivity posts = clickMyFirstPost(me, R.id.txt_topic);
        return AppStart.next(posts, TopicDetailActivity.class);
    }

    /** Other tests count the plans on the one shared stand-in: the plans seeded here go again. */
    @After
    public void dropSeededPlans() {
        // Compares whole JSON values, so plans with no title or a different one stay on the
        // server.
        server.table("plans").values().removeIf(p -> new JsonPrimitive("Read 10 books").equals(p.get("title")));
    }

    @Test
    public void readsPostCommentsPagedAndReplies() throws Exception {
        server.addUser("pd-other", "pw");
        // commentNum 28 matches the 25 comments and 3 replies seeded below.
        JsonObject unit = row(server, "units", "unitType", 2, "userid", "pd-me", "username", "pd-me", "topicId", 0,
                "content", "**Hello** world", "time", "2026-01-01 10:00:00", "commentNum", 28,
                "imagelist", com.google.gson.JsonParser.parseString("[{\"width\":\"800\",\"height\":\"600\"}]"));
        String unitId = unit.get("planUnitId").getAsString();
        String first = null;
        for (int i = 0; i < 25; i++) {
            // Seconds 10 to 34 keep every publictime string two-digit and sortable as text, so c24
            // is the newest and listed first.
            JsonObject c = row(server, "comments", "planunitid", unitId, "userid", "pd-other", "content", "c" + i, "publictime", "2026-01-02 10:00:" + (10 + i));
            // Keeps the id of c0, the oldest comment, which the three replies point at.
            first = first == null ? c.get("commentid").getAsString() : first;
        }
        for (int i = 0; i < 3; i++) {
            row(server, "comments", "planunitid", unitId, "replyCommentid", first, "userid", "pd-other", "content", "r" + i);
        }
        // clickMyFirstPost with 0 taps the row of pd-me's only post, which opens its detail
        // screen.
        PlanUnitDetailActivity detail = AppStart.next(clickMyFirstPost("pd-me", 0), PlanUnitDetailActivity.class);

        RecyclerView list = detail.findViewById(R.id.comment_list);
        BaseQuickAdapter<Comment, ?> comments = (BaseQuickAdapter<Comment, ?>) list.getAdapter();
        Spanned text = (Spanned) ((TextView) comments.getHeaderLayout().findViewById(R.id.plan_unit_content)).getText();
        assertEquals("Hello world", text.toString().trim());
        // The markdown bold becomes one StyleSpan over the first five characters, "Hello", and the
        // asterisks are gone from the text.
        assertEquals(1, text.getSpans(0, 5, StyleSpan.class).length);
        assertEquals(20, comments.getData().size());
        assertEquals("c24", comments.getData().get(0).getContent());
        // edited after its picture went on another device: the new text shows with its sized span, no picture,
        // no comment twice
        unit.remove("imagelist");
        shadowOf(detail).clickMenuItem(R.id.menu_edit);
        EditPlanUnitContentActivity edit = AppStart.next(detail, EditPlanUnitContentActivity.class);
        ((EditText) edit.findViewById(R.id.content_input)).setText("Bye <span style=\"font-size: 20px;\">now</span> <span style=\"color: red ;\">then</span>");
        // The inline font-size and color spans become one CustomTextSizeSpan and one
        // CustomTextColorSpan, and the tags do not appear in the shown text.
        edit.findViewById(R.id.content_send).performClick();
        TextView content = comments.getHeaderLayout().findViewById(R.id.plan_unit_content);
        AppStart.until(() -> "Bye now then".equals(content.getText().toString().trim()));
        assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), CustomTextSizeSpan.class).length);
        assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), CustomTextColorSpan.class).length);
        AppStart.idle();
        assertEquals(0, ((GridView) comments.getHeaderLayout().findViewById(R.id.plan_unit_images)).getCount());
        // Still 20 after the refresh, not 40, so reloading the post does not add the first comment
        // page a second time.
        assertEquals(20, comments.getData().size());
        detail.onLoadMore();
        AppStart.idle();
        // The second page adds the last 5 comments: 20 + 5 = 25.
        assertEquals(25, comments.getData().size());
        // Index 24 is c0, the oldest comment, which holds the replies: it shows two of them and
        // counts three.
        Comment withReplies = comments.getData().get(24);
        assertEquals(2, withReplies.getReplyComments().size());
        assertEquals(3, withReplies.getReplyCommentNum());

        // the replies' "more" row loads the rest of them
        list.measure(0, 0);
        // A very tall layout lets every row bind, so the holder at header count + 24 exists.
        list.layout(0, 0, 1080, 100000);
        RecyclerView replies = list.findViewHolderForAdapterPosition(comments.getHeaderLayoutCount() + 24).itemView.findViewById(R.id.reply_list);
        replies.measure(0, 0);
        replies.layout(0, 0, 1080, 2000);
        // The reply list's first child holds the control that loads the rest; after it, all three
        // replies are shown.
        replies.getChildAt(0).findViewById(R.id.reminder).performClick();
        AppStart.idle();
        assertEquals(3, ((CommentAdapter) replies.getAdapter()).getData().size());

        // the comment bar shows once the comments are in; an empty comment is refused; a comment goes to the
        // post, a reply under its comment
        EditText input = detail.findViewById(R.id.comment_input);
        View send = detail.findViewById(R.id.send_button);
        // isShown also checks every parent, so the bar is truly visible once the comments are in.
        assertTrue(send.isShown());
        input.setText("  ");
        send.performClick();
        // Whitespace-only input counts as empty: the toast shows and the server still has 28
        // comments for the post.
        assertEquals("评论内空不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(28, server.table("comments").values().stream().filter(c -> new JsonPrimitive(unitId).equals(c.get("planunitid"))).count());
        input.setText("nice");
        send.performClick();
        AppStart.idle();
        // The new comment is put in at index 0, and its commentid finds the server row.
        assertEquals("nice", server.table("comments").get(comments.getData().get(0).getCommentid()).get("content").getAsString());
        // Changing the height forces a fresh layout. With the new comment at 0, c0 has moved to
        // header count + 25.
        list.layout(0, 0, 1080, 100001);
        // Clicking a comment row makes the next send a reply to that comment.
        list.findViewHolderForAdapterPosition(comments.getHeaderLayoutCount() + 25).itemView.performClick();
        input.setText("a reply");
        send.performClick();
        AppStart.idle();
        JsonObject reply = server.table("comments").values().stream().filter(c -> new JsonPrimitive("a reply").equals(c.get("content"))).findFirst().get();
        // The reply points at c0 and names c0's author as its target user.
        assertEquals(first, reply.get("replyCommentid").getAsString());
        assertEquals("pd-other", reply.get("tarUserId").getAsString());
        // 28 seeded, plus the new comment and the reply, gives 30.
        assertEquals(30, server.table("units").get(unitId).get("commentNum").getAsInt());
    }

    @Test
    public void likesRewardsAndReportsAnotherUsersPost() throws Exception {
        TopicDetailActivity topic = openTopicOfMyPost(server, "pa-me");
        // The other user's post, picked out by its userid.
        JsonObject unit = server.table("units").values().stream().filter(u -> new JsonPrimitive("pa-me-other").equals(u.get("userid"))).findFirst().get();
        // A comment by the post's owner, starting at likenum 0 for the comment-like check below.
        JsonObject comment = row(server, "comments", "planunitid", unit.get("planUnitId").getAsString(), "userid", "pa-me-other", "content", "hi", "likenum", 0);
        RecyclerView topicPosts = topic.findViewById(R.id.recyclerView);
        topicPosts.measure(0, 0);
        topicPosts.layout(0, 0, 1080, 1920);
        // Child 1 of the topic list opens the other user's post, as the menu checks below confirm:
        // delete is hidden and report is shown.
        topicPosts.getChildAt(1).performClick();
        PlanUnitDetailActivity detail = AppStart.next(topic, PlanUnitDetailActivity.class);
        Menu menu = new RoboMenu(detail);
        // Building the menu on a RoboMenu makes the item visibility readable without a real action
        // bar.
        detail.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_delete).isVisible());
        assertTrue(menu.findItem(R.id.menu_report).isVisible());

        // like, unlike: the counts follow; the same for a comment
        View header = ((BaseQuickAdapter<?, ?>) ((RecyclerView) detail.findViewById(R.id.comment_list)).getAdapter()).getHeaderLayout();
        header.findViewById(R.id.like_button).performClick();
        AppStart.idle();
        // unit is the server's own row object, so its count can be read right after the like.
        assertEquals(1, unit.get("likeNum").getAsInt());
        // Like rows are keyed "u", then the planUnitId, a slash and the liker. Each row stores the
        // post's owner as tarUserId.
        assertEquals("pa-me-other", server.table("likes").get("u" + unit.get("planUnitId").getAsString() + "/pa-me").get("tarUserId").getAsString());
        header.findViewById(R.id.like_button).performClick();
        AppStart.idle();
        assertEquals(0, unit.get("likeNum").getAsInt());
        RecyclerView list = detail.findViewById(R.id.comment_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        // Child 1 is the first comment row, right after the header.
        View likeComment = list.getChildAt(1).findViewById(R.id.like_comment);
        likeComment.performClick();
        AppStart.idle();
        assertEquals(1, comment.get("likenum").getAsInt());
        likeComment.performClick();
        AppStart.idle();
        assertEquals(0, comment.get("likenum").getAsInt());
        // After both unlikes, no like row by pa-me is left.
        assertTrue(server.table("likes").values().stream().noneMatch(like -> new JsonPrimitive("pa-me").equals(like.get("userid"))));

        // a reward above my coins is refused; one within them moves the coins
        server.users.get("pa-me").addProperty("goldCoin", 10);
        AppPrefs.setMyCoinNum(10);
        // 30 is above the 10 coins and is refused. 4 is paid, leaving 10 - 4 = 6; the owner ends
        // with 4 and the post with one reward.
        for (String amount : new String[] {"30", "4"}) {
            header.findViewById(R.id.reward_button).performClick();
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.getCustomView().findViewById(R.id.pay_num)).setText(amount);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            AppStart.idle();
        }
        assertEquals(6, server.users.get("pa-me").get("goldCoin").getAsInt());
        assertEquals(4, server.users.get("pa-me-other").get("goldCoin").getAsInt());
        assertEquals(1, unit.get("rewardNum").getAsInt());

        // report: a reason, then the detail (an empty one is refused)
        shadowOf(detail).clickMenuItem(R.id.menu_report);
        CommentReportActivity reasons = AppStart.next(detail, CommentReportActivity.class);
        RecyclerView reasonList = reasons.findViewById(R.id.recyclerview);
        reasonList.measure(0, 0);
        reasonList.layout(0, 0, 1080, 1920);
        // Reason row 7 becomes the start of reportDesc, followed by " : " and the typed detail.
        reasonList.getChildAt(7).performClick();
        CommentReportCommitActivity commit = AppStart.next(reasons, CommentReportCommitActivity.class);
        commit.findViewById(R.id.submitButton).performClick();
        // An empty detail is refused before anything is sent.
        assertEquals("请填写举报详细理由", ShadowToast.getTextOfLatestToast());
        ((EditText) commit.findViewById(R.id.detailInput)).setText("again and again");
        // a refused report closes the wait and says why; the page stays for another try
        JsonObject me = server.users.remove("pa-me");
        commit.findViewById(R.id.submitButton).performClick();
        AppStart.idle();
        // On failure the wait dialog closes, the toast gives the reason, and the page stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(commit.isFinishing());
        server.users.put("pa-me", me);
        commit.findViewById(R.id.submitButton).performClick();
        AppStart.idle();
        JsonObject report = server.table("reports").values().stream().filter(r -> new JsonPrimitive("pa-me").equals(r.get("userid"))).findFirst().get();
        assertEquals(unit.get("planUnitId").getAsLong(), report.get("beReportContentId").getAsLong());
        assertEquals("骚扰 : again and again", report.get("reportDesc").getAsString());
        // A report that goes through closes both the detail page and the reason list.
        assertTrue(commit.isFinishing());
        assertTrue(reasons.isFinishing());
    }

    @Test
    public void sharesThenDeletesMyPost() throws Exception {
        JsonObject unit = row(server, "units", "unitType", 2, "userid", "ps-me", "username", "ps-me", "topicId", 0,
                "content", "to share", "time", "2026-01-01 10:00:00");
        PlanUnitDetailActivity detail = AppStart.next(clickMyFirstPost("ps-me", 0), PlanUnitDetailActivity.class);
        // Coins before sharing, to compare after WeChat's reply.
        long coins = server.users.get("ps-me").get("goldCoin").getAsLong();

        // no WeChat here: the request goes nowhere; WeChat's "sent" reply earns the daily share reward.
        // The test's Application started before consent was saved: start it again as a relaunch would.
        RuntimeEnvironment.getApplication().onCreate();
        shadowOf(detail).clickMenuItem(R.id.menu_share);
        // The share sheet is the last view added to the window manager.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(detail.getWindowManager())).getViews();
        windows.get(windows.size() - 1).findViewById(R.id.ll_wechat_session).performClick();
        SendMessageToWX.Resp sent = new SendMessageToWX.Resp();
        sent.errCode = BaseResp.ErrCode.ERR_OK;
        // wechatReplies passes the Resp to WXEntryActivity; with ERR_OK the daily share adds 5
        // coins.
        AppStart.wechatReplies(detail, sent, WXEntryActivity.class);
        assertEquals(coins + 5, server.users.get("ps-me").get("goldCoin").getAsLong());

        shadowOf(detail).clickMenuItem(R.id.menu_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After the delete is confirmed, the server loses the row and the screen finishes.
        AppStart.idle();
        assertFalse(server.table("units").containsKey(unit.get("planUnitId").getAsString()));
        assertTrue(detail.isFinishing());
    }
}

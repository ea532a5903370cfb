/*
 * Feeds push messages to PushManager.getInstance().deliver and runs MyIntentService for each
 * service start that follows. Each test checks the effects on a home screen that AppStart.home
 * opens after a fresh install. The tests cover binding the push client id to the user's server
 * record, and message types that change counters, the message list or the login state. They also
 * cover comment and chat pushes that reach the home badges and session list, and notifications
 * with the screens they open. The last test sends a chat push without notification permission and
 * expects a request through AndPermission's BridgeActivity. Each test calls push(null) once after
 * opening home to run the service starts that are already queued.
 */
package com.zensatra.superplan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.igexin.sdk.PushManager;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.bridge.BridgeService;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.activity.ChatDetailActivity;
import com.zensatra.superplan.activity.SelectLoginActivity;
import com.zensatra.superplan.bean.model.SessionBean;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.MessageRepository;
import app.util.AppPrefs;
import app.util.AppPrefs2;

/** Push (Getui stand-in): the client id bound to the user, messages by type, notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        AppStart.freshInstall();
    }

    /** Delivers a message as the push channel would and runs MyIntentService for every start asked of it. */
    private void push(String json) {
        // A null message skips delivery, so push(null) only runs the service starts that are
        // already queued.
        if (json != null) {
            PushManager.getInstance().deliver(app, json.getBytes(StandardCharsets.UTF_8));
        }
        // getNextStartedService takes each recorded start off the queue, so the loop also covers
        // starts made by the service runs inside it and ends when none are left.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(MyIntentService.class, started).create().startCommand(0, 1);
        }
        // Idling the main looper lets UI updates posted while the messages were handled land
        // before the asserts.
        AppStart.idle();
    }

    @Test
    public void clientIdIsBoundToTheLoggedInUser() throws Exception {
        AppStart.home("push-cid");
        push(null);
        // The client id kept in these preferences must equal the clientid on the push-cid user's
        // server record.
        String cid = app.getSharedPreferences("getui_standin", Context.MODE_PRIVATE).getString("cid", null);
        assertEquals(cid, AppStart.server().users.get("push-cid").get("clientid").getAsString());
    }

    @Test
    public void messagesActByTypeAndUnknownOnesAreIgnored() throws Exception {
        HomeMainActivity home = AppStart.home("push-types");
        push(null);
        // The counter read after setup serves as a baseline, so the pushes below are judged by how
        // much they change it.
        int remind = AppPrefs.getPayPlanRemindNum();
        // msgtype 99 and pushtype 7 are values the handler does not act on: the counter stays the
        // same and the user stays logged in.
        push("{\"pushtype\":\"0\",\"content\":{\"msgtype\":\"99\"}}");
        push("{\"pushtype\":\"7\"}");
        assertEquals(remind, AppPrefs.getPayPlanRemindNum());
        assertTrue(AppPrefs2.isLoggedIn());

        // msgtype 18 raises the pay-plan remind count by one and shows the badge on home.
        push("{\"pushtype\":\"0\",\"content\":{\"msgtype\":\"18\"}}");
        assertEquals(remind + 1, AppPrefs.getPayPlanRemindNum());
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_pay_plan_badge).getVisibility());
        int before = new MessageRepository(app).getMessages(1).size();
        // msgtype 43 with data adds one message to what getMessages(1) returns.
        push("{\"pushtype\":\"0\",\"content\":{\"msgtype\":\"43\",\"data\":\"系统维护\"}}");
        assertEquals(before + 1, new MessageRepository(app).getMessages(1).size());

        // msgtype 14 logs the user out and sends home to SelectLoginActivity.
        push("{\"pushtype\":\"0\",\"content\":{\"msgtype\":\"14\"}}");
        assertFalse(AppPrefs2.isLoggedIn());
        assertEquals(SelectLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCommentPushCountsOnHomesBadgeAndTheMessagesTab() throws Exception {
        HomeMainActivity home = AppStart.home("push-comment");
        push(null);
        push("{\"pushtype\":\"0\",\"content\":{\"msgtype\":\"2\"}}");
        // The tab layout's first child holds the tab views; the second child of tab 3 is the badge
        // that a comment push shows.
        ViewGroup bar = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabLayout)).getChildAt(0);
        assertEquals(View.VISIBLE, ((ViewGroup) bar.getChildAt(3)).getChildAt(1).getVisibility());
        RecyclerView sessions = home.findViewById(R.id.message_session_list);
        // The comment session row, with id id_session_comment, counts one new message.
        SessionBean comments = ((BaseQuickAdapter<SessionBean, ?>) sessions.getAdapter()).getData().stream()
                .filter(b -> "id_session_comment".equals(b.getSessionid())).findFirst().get();
        assertEquals(1, comments.getNewMsgnumber());
    }

    @Test
    public void notificationsOpenTheirScreens() throws Exception {
        // POST_NOTIFICATIONS is granted here so that notices can be posted; the last test covers
        // the case without it.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        HomeMainActivity home = AppStart.home("push-note");
        push(null);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("{\"pushtype\":\"0\",\"content\":{\"msgtype\":\"16\",\"data\":\"计划快到期了\"}}");
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("计划快到期了", shadowOf(notice).getContentText().toString());
        // Tapping the plan notice opens HomeMainActivity.
        assertEquals(HomeMainActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

        // The number of notifications so far is the index the next one will have.
        int shown = shadowOf(manager).size();
        String chat = "{\"pushtype\":\"1\",\"chatDetailInfo\":{\"otherUserid\":\"friend\",\"username\":\"Friend\",\"chatcontent\":\"hi\"}}";
        RecyclerView sessions = home.findViewById(R.id.message_session_list);
        int rows = sessions.getAdapter().getItemCount();
        push(chat);
        // While the app is in front, the chat adds a session row but posts no notification.
        assertEquals(shown, shadowOf(manager).size());
        assertEquals(rows + 1, sessions.getAdapter().getItemCount()); // the messages tab lists the new chat
        ZensatraApplication.mActivitys.replaceAll((screen, inFront) -> false); // the app goes to the background
        push(chat);
        // In the background the same chat posts a notification whose intent opens
        // ChatDetailActivity, with userId taken from chatDetailInfo.otherUserid.
        Notification chatNotice = shadowOf(manager).getAllNotifications().get(shown);
        Intent open = shadowOf(chatNotice.contentIntent).getSavedIntent();
        assertEquals(ChatDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("friend", open.getStringExtra("userId"));
    }

    @Test
    public void aChatPushWithoutTheNotificationPermissionAsksThroughAndPermissionsBridge() throws Exception {
        // The permission is not granted in this test, so the chat push must ask for it.
        AppStart.home("push-ask");
        push(null);
        // the system binds AndPermission's bridge action to the service the manifest declares for it
        Intent bridge = new Intent(app.getPackageName() + ".andpermission.bridge").setPackage(app.getPackageName());
        ResolveInfo declared = app.getPackageManager().resolveService(bridge, 0);
        assertNotNull("AndPermission's BridgeService is not in the manifest", declared);
        // Hands BridgeService's binder to binds on the bridge action under the component the
        // manifest names, so AndPermission can reach it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bridge, new ComponentName(app, declared.serviceInfo.name),
                Robolectric.buildService(BridgeService.class, bridge).create().get().onBind(bridge));

        push("{\"pushtype\":\"1\",\"chatDetailInfo\":{\"otherUserid\":\"friend\",\"username\":\"Friend\",\"chatcontent\":\"hi\"}}");
        Intent[] asked = new Intent[1];
        // AppStart.until retries the check; each round drains the started activities and keeps the
        // one that is BridgeActivity.
        AppStart.until(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (BridgeActivity.class.getName().equals(next.getComponent().getClassName())) asked[0] = next;
            }
            return asked[0] != null;
        });
        // The bridge intent must resolve to an activity declared in the manifest and must name
        // POST_NOTIFICATIONS first in KEY_PERMISSIONS.
        assertNotNull("AndPermission's BridgeActivity is not in the manifest", app.getPackageManager().resolveActivity(asked[0], 0));
        assertEquals(android.Manifest.permission.POST_NOTIFICATIONS, asked[0].getStringArrayExtra("KEY_PERMISSIONS")[0]);
    }
}

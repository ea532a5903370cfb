/*
 * Drives HomeMainActivity under Robolectric against the StandInServer that AppStart provides, and
 * checks what Home does once it opens. It covers the first-login coin reward, the plan sync and
 * the guide note, the update dialog and the hand-off to the installer, the message-tab badge, and
 * the return to SelectLoginActivity. Each test builds Home through AppStart.home with its own user
 * id, so server records from one test never collide with another's. Push messages enter through
 * the push helper, which hands the bytes to the push SDK and then runs each service that the
 * delivery started.
 */
package com.zensatra.superplan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.igexin.sdk.PushManager;
import com.zensatra.superplan.activity.SelectLoginActivity;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.service.MyIntentService;
import com.zensatra.superplan.utils.DateTimeUtils;
import com.zensatra.superplan.utils.InstallationId;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.NoteDao;
import app.db.NoteFolderDao;
import app.util.AppInfoHelper;
import app.util.AppPrefs;
import app.util.AppPrefs2;
import standin.StandInServer;

/** Home's start-up work: first-login sync, rewards and guide note, unread badges, forced logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeSessionTest {

    @Before
    public void fresh() {
        // Each test starts from AppStart.freshInstall, so a preference flag set inside a test only
        // applies to that test.
        AppStart.freshInstall();
    }

    /** Hands MyIntentService a push message as the Getui channel would. */
    static void push(String json) {
        Context app = RuntimeEnvironment.getApplication();
        // The payload is the UTF-8 bytes of the JSON text.
        PushManager.getInstance().deliver(app, json.getBytes(StandardCharsets.UTF_8));
        // Drains every queued service start and builds each one as MyIntentService, whatever
        // component it names. Robolectric only records started services and does not run them, so
        // without this loop the message would never be handled.
        for (Intent started; (started = shadowOf((android.app.Application) app).getNextStartedService()) != null; ) {
            Robolectric.buildService(MyIntentService.class, started).create().startCommand(0, 1);
        }
        // Lets the work set off by the message settle before the caller asserts on badges or login
        // state.
        AppStart.idle();
    }

    @Test
    public void firstLoginSyncsRewardsAndImportsTheGuide() throws Exception {
        // Three preconditions for the first-login work: the first-login flag, the guide flag, and
        // an empty sync date, so the plan sync counts as not yet done today.
        AppPrefs.setFirstLoginOpenMain(true);
        AppPrefs.setShowNoteGuide(true);
        AppPrefs.setSyncPlanDate("");
        HomeMainActivity home = AppStart.home("home-first");
        AppStart.idle();
        // The reward is checked on the server: after Home's first open the user's goldCoin reads
        // 100.
        assertEquals(100, AppStart.server().users.get("home-first").get("goldCoin").getAsInt());
        // The same reward also shows as a popup, and its value view reads "+100".
        PopupWindow reward = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("+100", ((TextView) reward.getContentView().findViewById(R.id.dialog_report_value)).getText().toString());
        // The sync date becomes today's date as formatted by DateTimeUtils, and the first-login
        // flag is cleared, so these flags mark the first-login work as done.
        assertEquals(DateTimeUtils.formatDate(System.currentTimeMillis()), AppPrefs.getSyncPlanDate());
        assertFalse(AppPrefs.isFirstLoginOpenMain());
        // Exactly one MaterialDialog with this title may show.
        assertEquals(1, titled("新手奖励").size());
        // The imported guide shows up as at least one note on the first page of the root folder.
        assertFalse(new NoteDao(home).listNotesInFolderPage(NoteFolderDao.getRootFolder(home), 1).isEmpty());
    }

    /**
     * Returns every shown MaterialDialog whose title text equals the given title. Other dialog
     * types are skipped, and the list is empty when none match.
     */
    private static List<MaterialDialog> titled(String title) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MaterialDialog)
                .map(d -> (MaterialDialog) d).filter(d -> title.equals(d.getTitleView().getText().toString()))
                .collect(Collectors.toList());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalledOlderIsNotOffered() throws Exception {
        StandInServer server = AppStart.server();
        // The APK bytes are arbitrary; the test only checks that they reach the cache file byte
        // for byte.
        byte[] apk = "PK-newer-build".getBytes(StandardCharsets.UTF_8);
        server.latestApkUrl = server.putFile("superplan.apk", apk);
        // One below the installed version code, so the first Home has nothing newer to offer.
        server.latestVersionCode = AppInfoHelper.getVersionCode() - 1;
        AppStart.home("home-update-old");
        // One above the installed code, so the second Home should offer the update.
        server.latestVersionCode = AppInfoHelper.getVersionCode() + 1;
        HomeMainActivity home = AppStart.home("home-update-new");
        server.latestVersionCode = 0;
        AppStart.until(() -> !titled("更新提示").isEmpty());
        // Exactly one update dialog across both Homes, which shows that the older version raised
        // none.
        assertEquals(1, titled("更新提示").size());
        titled("更新提示").get(0).getActionButton(DialogAction.POSITIVE).performClick();

        // no unknown-sources grant yet: the settings screen first, the install when it returns OK
        AppStart.until(() -> !titled("提示").isEmpty());
        titled("提示").get(0).getActionButton(DialogAction.POSITIVE).performClick();
        // The package manager cannot yet request installs, so confirming leads first to the system
        // screen for unknown sources.
        Intent grant = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, grant.getAction());
        // Grants the install permission before RESULT_OK comes back, which is the state the
        // settings screen would leave behind.
        shadowOf(home.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(home).receiveResult(grant, Activity.RESULT_OK, null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The cached file is named after the offered version: with an installed code of 5 it is
        // superplan_6.apk.
        String name = "superplan_" + (AppInfoHelper.getVersionCode() + 1) + ".apk";
        // The install intent carries a FileProvider content URI under the apk path rather than a
        // file URI.
        assertEquals("content://com.example.superplan.fileprovider/apk/" + name, install.getData().toString());
        assertArrayEquals(apk, Files.readAllBytes(new File(home.getCacheDir(), name).toPath()));
        // Home finishes itself once it has handed off to the installer.
        assertTrue(home.isFinishing());
    }

    @Test
    public void messageTabBadgeOnlyWithSomethingUnread() throws Exception {
        HomeMainActivity home = AppStart.home("home-badge");
        // With nothing unread the badge stays GONE; a push of msgtype 17 is enough to show it.
        assertEquals(View.GONE, badge(home));
        push("{\"pushtype\":\"0\",\"content\":{\"msgtype\":\"17\"}}");
        assertEquals(View.VISIBLE, badge(home));
    }

    private static int badge(HomeMainActivity home) {
        // The tabLayout's first child holds the tab views; index 3 is the message tab and its
        // child 1 is the badge.
        ViewGroup bar = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabLayout)).getChildAt(0);
        return ((ViewGroup) bar.getChildAt(3)).getChildAt(1).getVisibility();
    }

    @Test
    public void aLoginOnAnotherPhoneSendsThisOneBackToLogin() throws Exception {
        StandInServer server = AppStart.server();
        HomeMainActivity home = AppStart.home("home-two-phones");
        // the other phone's app logs in with its own device id
        NetDao.login(home, "home-two-phones", "pw-home-two-phones", "second-phone", null);
        AppStart.until(() -> server.users.get("home-two-phones").has("deviceid"));
        // Opening the app again builds a new Home, whose check finds a device id that differs from
        // this installation's and logs the user out.
        HomeMainActivity again = AppStart.next(AppStart.launch(), HomeMainActivity.class);
        AppStart.until(() -> !AppPrefs2.isLoggedIn());
        assertEquals(SelectLoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forcedOutOnlyFromAnotherDeviceOrWhenLimited() throws Exception {
        StandInServer server = AppStart.server();
        HomeMainActivity home = AppStart.home("home-device");
        // Sets the server's device id to this installation's own id, so the checks run on
        // connectivity changes must keep the user logged in.
        server.users.get("home-device").addProperty("deviceid", InstallationId.getInstallationId(home));
        // Two broadcasts, so repeated checks with a matching id still change nothing.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppStart.idle();
        assertTrue(AppPrefs2.isLoggedIn());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Once the id differs, the next connectivity check logs out and opens SelectLoginActivity.
        server.users.get("home-device").addProperty("deviceid", "another-phone");
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppStart.idle();
        assertFalse(AppPrefs2.isLoggedIn());
        assertEquals(SelectLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        HomeMainActivity limited = AppStart.home("home-limited");
        // A msgtype 11 push leaves a user with a normal status logged in; once the status is 4,
        // the same push logs the user out.
        push("{\"pushtype\":\"0\",\"content\":{\"msgtype\":\"11\"}}");
        assertTrue(AppPrefs2.isLoggedIn());
        server.users.get("home-limited").addProperty("status", 4);
        push("{\"pushtype\":\"0\",\"content\":{\"msgtype\":\"11\"}}");
        assertFalse(AppPrefs2.isLoggedIn());
        assertEquals(SelectLoginActivity.class.getName(), shadowOf(limited).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Drives the profile tab's settings screens end to end with Robolectric, against the StandInServer
 * reached through AppStart. Each test starts from a fresh install and a logged-in home screen. It
 * then clicks rows, answers MaterialDialog prompts and follows the activities each click starts
 * via AppStart.next. The tests cover four areas: cache clearing, the length limit on the tail
 * text, logging out, and the update check and download. They also cover the about, privacy and
 * agreement pages and the user-setting links, plus sending feedback. Assertions read the visible
 * views together with the prefs classes or the server tables that the actions should have changed.
 */
package com.zensatra.superplan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.setting.FeedBackActivity;
import com.zensatra.superplan.activity.user.BindPhoneNumberActivity;
import com.zensatra.superplan.activity.user.LogOffActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.constants.MessageKeys;
import app.util.AppInfoHelper;
import app.util.AppPrefs;
import app.util.AppPrefs2;
import standin.StandInServer;

/** The profile tab's settings: cache, tail text, update check, user settings and pages, log out; feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    /**
     * Every test begins from a fresh install so that prefs, login state and server tables left by
     * another test do not leak in.
     */
    @Before
    public void fresh() {
        AppStart.freshInstall();
    }

    /**
     * Logs the given user in to the home screen, taps the settings row and returns the
     * SettingActivity that the tap started.
     */
    private static SettingActivity settings(String user) throws Exception {
        HomeMainActivity home = AppStart.home(user);
        home.findViewById(R.id.user_item_settings).performClick();
        return AppStart.next(home, SettingActivity.class);
    }

    @Test
    public void clearCacheEditTailAndLogOut() throws Exception {
        SettingActivity settings = settings("set-user");
        // Writes a 4096-byte file into the cache directory so that clearing has something to
        // remove and the size label must drop to zero.
        Files.write(new File(settings.getCacheDir(), "img.cache").toPath(), new byte[4096]);
        settings.findViewById(R.id.layout_clear_cache).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("0 Kb", ((TextView) settings.findViewById(R.id.text_cache_size)).getText().toString());
        assertFalse(new File(settings.getCacheDir(), "img.cache").exists());

        TextView tail = settings.findViewById(R.id.text_nickname);
        // Two texts go through the same dialog in turn. The second is longer than the tail may be,
        // so it is refused and the first one stays both on screen and in AppPrefs2.
        for (String text : new String[]{"my tail", "this tail is far too long to keep"}) {
            settings.findViewById(R.id.layout_nickname).performClick();
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.getCustomView().findViewById(R.id.et_nickname)).setText(text);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
        }
        assertEquals("my tail", tail.getText().toString());
        assertEquals("my tail", AppPrefs2.getUserFromDevice());

        settings.findViewById(R.id.layout_logout).performClick();
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The log-out choice dialog lists its options in a RecyclerView; idling lets it lay out,
        // otherwise findViewHolderForAdapterPosition finds no holder.
        AppStart.idle();
        // The option at position 0 is the one that logs out, which is shown by the logged-in flag
        // clearing and the first-login flag being set.
        choice.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(AppPrefs2.isLoggedIn());
        assertTrue(AppPrefs.isFirstLoginOpenMain());
        AppStart.next(settings, LoginActivity.class);
        AppPrefs.setFirstLoginOpenMain(false); // later tests' logins are not first ones
    }

    @Test
    public void updateCheckUserSettingsAndPages() throws Exception {
        StandInServer server = AppStart.server();
        SettingActivity settings = settings("set-update");
        // With the server's latest version equal to the installed one, the check ends in the
        // already-up-to-date toast instead of a dialog.
        server.latestVersionCode = AppInfoHelper.getVersionCode();
        settings.findViewById(R.id.layout_check_update).performClick();
        AppStart.idle();
        assertEquals("你现在已经是最新的版本", ShadowToast.getTextOfLatestToast());
        // A version one higher plus an apk registered on the server makes the next check offer an
        // update.
        server.latestVersionCode = AppInfoHelper.getVersionCode() + 1;
        server.latestApkUrl = server.putFile("superplan.apk", new byte[]{'P', 'K'});
        settings.findViewById(R.id.layout_check_update).performClick();
        AppStart.idle();
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("更新提示", offer.getTitleView().getText().toString());
        server.latestVersionCode = 0;
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        // downloaded, then the install asks for the unknown-sources grant first
        AppStart.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "提示".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        // The download is named after the offered version, for example superplan_2.apk when the
        // installed code is 1. Its length of 2 matches the two bytes given to putFile.
        assertEquals(2, new File(settings.getCacheDir(), "superplan_" + (AppInfoHelper.getVersionCode() + 1) + ".apk").length());

        settings.findViewById(R.id.layout_about_us).performClick();
        AboutActivity about = AppStart.next(settings, AboutActivity.class);
        assertEquals("超级计划 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        about.findViewById(R.id.about_privacy).performClick();
        // The privacy row opens a WebViewActivity whose WebView loads
        // MessageKeys.privacyAgreementUrl.
        assertEquals(MessageKeys.privacyAgreementUrl, shadowOf(AppStart.next(about, WebViewActivity.class).webView).getLastLoadedUrl());
        settings.findViewById(R.id.text_privacy).performClick();
        UserSettingActivity user = AppStart.next(settings, UserSettingActivity.class);
        user.findViewById(R.id.user_setting_bind_phone).performClick();
        // getNextStartedActivity only inspects the Intent, so the bind-phone and log-off screens
        // are checked by class name without being built.
        assertEquals(BindPhoneNumberActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
        user.findViewById(R.id.user_setting_log_off).performClick();
        assertEquals(LogOffActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
        user.findViewById(R.id.user_setting_privacy).performClick();
        WebViewActivity privacy = AppStart.next(user, WebViewActivity.class);
        assertEquals(MessageKeys.privacyAgreementUrl, shadowOf(privacy.webView).getLastLoadedUrl());
        user.findViewById(R.id.user_setting_agreement).performClick();
        AgreementActivity agreement = AppStart.next(user, AgreementActivity.class);
        // The agreement page is served by the server, so only its base URL is checked.
        assertTrue(shadowOf(agreement.webView).getLastLoadedUrl().startsWith(server.baseUrl()));
    }

    @Test
    public void feedbackIsSentAndKeptUnlessEmpty() throws Exception {
        HomeMainActivity home = AppStart.home("set-feedback");
        home.findViewById(R.id.user_item_feedback).performClick();
        FeedBackActivity feedback = AppStart.next(home, FeedBackActivity.class);
        // Posting with empty content shows a toast and leaves the screen open; nothing is sent.
        shadowOf(feedback).clickMenuItem(R.id.item_post);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.contentEdit)).setText("计划列表很好用");
        shadowOf(feedback).clickMenuItem(R.id.item_post);
        AppStart.idle();
        assertTrue(feedback.isFinishing());
        // The feedback must reach the server's feedbacks table with the user id and the exact
        // text.
        assertTrue(AppStart.server().table("feedbacks").values().stream().anyMatch(f -> "set-feedback".equals(f.get("userid").getAsString())
                && "计划列表很好用".equals(f.get("content").getAsString())));
    }
}

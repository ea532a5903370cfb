/*
 * Runs the app from its launcher entry under Robolectric, against a server started once for the
 * class, and checks the splash screen's privacy dialog and where the splash leads. Each test
 * resets consent and login state, launches through launchFromLauncher, then calls
 * nextAfterOneSecond to let the delayed hand-off run and to read which screen was started. Saved
 * consent and a saved session decide the route: without consent the dialog shows, agreeing leads
 * to the login choice, and a saved session goes to Home with its token.
 */
package com.zensatra.superplan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import api.constants.ApiUrls;
import app.util.AppPrefs;
import app.util.AppPrefs2;
import standin.StandInServer;

/** The start job: the launcher's splash, its privacy consent, and the route to login or Home. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
    private static StandInServer server;

    /**
     * Started once per class, with its URL put into ApiUrls before any activity is built, so the
     * requests the screens make reach this server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        ApiUrls.setBaseUrl(server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** CacheStore keeps its values in statics, which outlive one test's Application: start as a fresh install. */
    @Before
    public void freshInstall() {
        AppPrefs.setAgreePrivacy(false);
        AppPrefs2.resetLoginState();
    }

    /**
     * Looks up the launcher activity through the package manager instead of naming SplashActivity,
     * so the test follows the manifest's launcher entry. setup drives create, start and resume,
     * and idling the main looper runs work posted during them, such as showing the dialog.
     */
    private static Activity launchFromLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(type, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /**
     * Moves the paused main-looper clock 1100 ms ahead so work delayed by up to that long runs,
     * then returns the next started intent, or null when nothing was started.
     */
    private static Intent nextAfterOneSecond(Activity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void disagreeingFinishesTheSplashWithoutConsent() throws Exception {
        Activity splash = launchFromLauncher();
        assertTrue(splash instanceof SplashActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.privacy_disagree).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(AppPrefs.isAgreePrivacy());
        // Even after the delay, a user who disagreed must not be sent to another screen.
        assertEquals(null, nextAfterOneSecond(splash));
    }

    @Test
    public void agreeingKeepsConsentAndOpensTheLoginChoice() throws Exception {
        Activity splash = launchFromLauncher();
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_agree).performClick();
        assertTrue(AppPrefs.isAgreePrivacy());
        Intent next = nextAfterOneSecond(splash);
        assertEquals(SelectLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void skippingOpensTheNextScreenOnce() throws Exception {
        AppPrefs.setAgreePrivacy(true);
        Activity splash = launchFromLauncher();
        splash.findViewById(R.id.text_skip).performClick();
        // Skip starts the next screen at once; the null after the delay shows that the timer does
        // not start a second screen.
        assertEquals(SelectLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, nextAfterOneSecond(splash));
    }

    @Test
    public void aSavedSessionOpensHomeWithoutAskingAgain() throws Exception {
        AppPrefs.setAgreePrivacy(true);
        // Consent is already saved, so with this session holding token-1 the splash shows no
        // dialog.
        AppPrefs2.saveSession(true, "u1", "nick", "name", "", "", "", "token-1");
        Activity splash = launchFromLauncher();
        assertEquals(null, ShadowDialog.getLatestDialog());
        Intent next = nextAfterOneSecond(splash);
        assertEquals(HomeMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("token-1", next.getStringExtra("token"));
        // Home is built from the splash's own intent and run for two seconds, so it must accept
        // the passed token without finishing.
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(home.isFinishing());
        assertTrue(home.findViewById(R.id.tabLayout).isShown());
    }
}

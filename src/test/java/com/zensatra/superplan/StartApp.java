/*
 * The class-level hooks start the server once and point both ApiUrls and a system property at it.
 * The single test then walks from the launcher intent through each activity that the shown screen
 * starts. launch builds every screen by the class name in its intent. visibleText collects text
 * depth-first, and writePng renders the screen, with an optional dialog over it, to a file. The
 * server lives in a static field and is stopped after the class.
 */
package com.zensatra.superplan;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import api.constants.ApiUrls;
import standin.StandInServer;

/**
 * The start command, not a test (surefire leaves it out): {@code mvn -B test -Dtest=StartApp}.
 * Starts the server stand-in on 127.0.0.1, points the base URL at it, launches the manifest's
 * LAUNCHER activity (Robolectric makes the manifest's Application first), agrees to the privacy
 * dialog of a first run, lets the splash's 1 s pass, follows the screens it starts, then prints
 * the visible text of the shown screen and writes it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Static so that the class hooks and the test share one server for the whole run.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        // The base URL is set in both places before any activity is built, because activities are
        // only launched inside the test method.
        System.setProperty("superplan.baseUrl", server.baseUrl());
        ApiUrls.setBaseUrl(server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName() + ", server: " + server.baseUrl());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails with this message when the manifest has no launcher entry, instead of a
        // NullPointerException inside launch.
        assertNotNull("the manifest names no LAUNCHER activity", launch);
        Activity shown = launch(launch);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The privacy dialog is recognised by its agree button, not by its type; a dismissed
        // dialog, or one without that button, is left alone.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.privacy_agree) != null) {
            System.out.println("--- privacy dialog ---\n" + visibleText(dialog.getWindow().getDecorView()));
            // The dialog is captured over the launch screen before the tap that accepts it.
            writePng(shown.getWindow().getDecorView(), dialog.getWindow().getDecorView(), "target/start-privacy.png");
            dialog.findViewById(R.id.privacy_agree).performClick();
        }
        // 1500 ms covers the splash's 1 s delay with some margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Asks only the newest screen for its next start, and stops at the first screen that
        // starts nothing.
        for (Intent next; (next = shadowOf(shown).getNextStartedActivity()) != null; ) {
            shown = launch(next);
        }
        View decor = shown.getWindow().getDecorView();
        System.out.println("--- " + shown.getClass().getName() + " ---\n" + visibleText(decor));
        writePng(decor, null, "target/start-screen.png");
        System.out.println("screen written to target/start-screen.png");
    }

    /** Draws the screen, and a dialog over it centred when one shows, to a PNG. */
    private static void writePng(View screen, View dialog, String path) throws Exception {
        // The bitmap takes the screen's laid-out size; a view that has not been laid out has width
        // 0, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            // Alpha 0x80 is half-transparent black, which dims the screen behind the dialog.
            canvas.drawARGB(0x80, 0, 0, 0);
            // Centres the dialog: a 1080-wide screen with an 800-wide dialog gives an x offset of
            // 140.
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Resolves the activity class from the intent's component name; an intent without a
        // component throws here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, and idling the main
        // looper then runs posted work so the returned screen is settled.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        // Only shown TextViews with text contribute; buttons and edit fields count too, since they
        // extend TextView.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        // Children are visited in order, depth-first, so lines come out in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(visibleText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

}

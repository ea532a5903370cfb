package com.zensatra.superplan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.zensatra.superplan.activity.MyPlanDetailActivity2;
import com.zensatra.superplan.activity.note.NoteDetailActivity;
import com.zensatra.superplan.db.model.PlanDetail;

import api.constants.ApiUrls;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import app.util.AppPrefs;
import app.util.AppPrefs2;
import app.util.Navigator;
import standin.StandInServer;

/** Test helper: the app's start as a user meets it, against one server stand-in per test JVM. */
public final class AppStart {
    private static StandInServer server;

    static {
        // On Android, Retrofit answers on the main thread (it knows Android by this property) and the app's
        // callbacks touch views; tell Retrofit so before its first use. The app's io work runs in line, so
        // no test ends while a thread of it still writes to the database.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppStart.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    private AppStart() {
    }

    /** A plan of the owner's, kept by the stand-in as Home's plan sync serves it. */
    public static PlanDetail plan(String owner, String title, String start, String end, int multipleMember) throws IOException {
        PlanDetail plan = new PlanDetail();
        plan.setPlanid(server().nextId());
        plan.setUserid(owner);
        plan.setTitle(title);
        plan.setMultipleMember(multipleMember);
        plan.setStarttime(start);
        plan.setEndtime(end);
        server().table("plans").put(String.valueOf(plan.getPlanid()), new com.google.gson.Gson().toJsonTree(plan).getAsJsonObject());
        return plan;
    }

    /** The plan's detail opened by its owner from Home, once its day pages are in. */
    public static MyPlanDetailActivity2 planDetail(PlanDetail plan) throws Exception {
        HomeMainActivity home = home(plan.getUserid());
        Navigator.openMyPlanDetailWithDetail(home, plan, 0, null);
        MyPlanDetailActivity2 detail = next(home, MyPlanDetailActivity2.class);
        until(() -> !detail.getSupportFragmentManager().getFragments().isEmpty());
        return detail;
    }

    /** The stand-in, started once, with the app's base URL pointed at it. */
    public static synchronized StandInServer server() throws IOException {
        if (server == null) {
            server = StandInServer.start();
        }
        ApiUrls.setBaseUrl(server.baseUrl());
        return server;
    }

    /** CacheStore keeps its values in statics, which outlive one test's Application: a fresh install. */
    public static void freshInstall() {
        AppPrefs.setAgreePrivacy(false);
        AppPrefs2.resetLoginState();
        // EventBus's default instance is static too: drop the subscribers of earlier tests' screens
        try {
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // and so is the app's list of open screens
        ZensatraApplication.mActivitys.clear();
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity first = Robolectric.buildActivity(type, launch).setup().get();
        idle();
        return first;
    }

    /**
     * Runs the main looper for a while (the splash waits 1 s). Network replies come from Volley's own
     * threads in real time and post back to it, so it also gives them a little real time.
     */
    public static void idle() {
        for (int i = 0; i < 11; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper until condition holds (network replies arrive from other threads), at most 10 s. */
    public static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Signs userid up on the stand-in, keeps its session as a login does (consent given), starts the
     * app from its launcher and returns Home, set up and idle.
     */
    public static HomeMainActivity home(String userid) throws Exception {
        String token = server().addUser(userid, "pw-" + userid);
        AppPrefs.setAgreePrivacy(true);
        AppPrefs2.saveSession(true, userid, userid, userid, "", "", "", token);
        Activity splash = launch();
        Intent next = shadowOf(splash).getNextStartedActivity();
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class, next).setup().get();
        idle();
        return home;
    }

    /**
     * Hands the app's .wxapi entry screen a reply, as the WeChat app does (the SDK's own sender, its
     * token and checksum), and returns that screen set up.
     */
    public static <T extends Activity> T wechatReplies(Activity from, BaseResp resp, Class<T> entry) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = from.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        if (!MMessageActV2.send(from, args)) {
            throw new AssertionError("WeChat reply not sent");
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        T activity = Robolectric.buildActivity(entry, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens note noteId ("" for a new one) of folderId from Home, as the app does: the editor, set up and idle. */
    public static ActivityController<NoteDetailActivity> editor(HomeMainActivity home, String folderId, String noteId) {
        Navigator.openNoteDetailBasic(home, folderId, noteId, "");
        ActivityController<NoteDetailActivity> c = Robolectric.buildActivity(NoteDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        idle();
        return c;
    }

    /** Types text at the end of a note's first block in the editor and leaves it, which saves it; returns its id. */
    public static String write(HomeMainActivity home, String folderId, String noteId, String text) {
        ActivityController<NoteDetailActivity> c = editor(home, folderId, noteId);
        EditText edit = firstEdit(c.get().findViewById(R.id.view_container));
        edit.requestFocus();
        edit.getText().append(text);
        c.pause().stop().destroy();
        idle();
        return c.get().getNoteId();
    }

    private static EditText firstEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** Starts the activity that from asked to start last, set up and idle. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }
}

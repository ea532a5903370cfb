/*
 * Walks the account flows that branch from SelectLoginActivity: password login, phone registration
 * with a profile and avatar, password reset, phone binding, account deletion and WeChat sign-in.
 * Every test starts from a fresh install with no user data and reaches the login choice screen
 * through selectLogin, or reaches the settings screens through userSetting. Each flow then types
 * into fields, taps buttons and waits with AppStart.until until the server's records, a toast or
 * the login state show the outcome. SMS codes, WeChat authorisations and users are all read from
 * or seeded into the StandInServer.
 */
package com.zensatra.superplan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yalantis.ucrop.UCrop;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.user.BindPhoneNumberActivity;
import com.zensatra.superplan.activity.user.FindPasswordActivity;
import com.zensatra.superplan.activity.user.LogOffActivity;
import com.zensatra.superplan.service.MyIntentService;
import com.zensatra.superplan.wxapi.WXEntryActivity;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.db.NoteDao;
import app.db.NoteFolderDao;
import app.util.AppPrefs;
import app.util.AppPrefs2;
import standin.StandInServer;

/** The account jobs from the login choice screen: log in, register, reset, bind, delete, WeChat. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server comes from AppStart and is shared with the app under test.
        server = AppStart.server();
        AppStart.freshInstall();
        // Clearing user data means no test starts out logged in.
        AppPrefs2.clearUserData();
    }

    /** Launcher → consent → the login choice screen. */
    private SelectLoginActivity selectLogin() throws Exception {
        Activity splash = AppStart.launch();
        // On a fresh install the latest dialog is taken to be the privacy dialog; accepting it
        // lets the splash move on.
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_agree).performClick();
        AppStart.idle();
        return AppStart.next(splash, SelectLoginActivity.class);
    }

    /**
     * Replaces the field's whole text, so typing again overwrites the earlier value.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void splashAsksForItsImageAndShowsItOnTheNextLaunch() throws Exception {
        // An empty URL means no splash image is known yet, and accepting privacy up front keeps
        // the consent dialog out of the way.
        AppPrefs.setSplashImageUrl("");
        AppPrefs.setAgreePrivacy(true);
        AppStart.launch();
        // The first launch fetches the image URL from the server and stores it in the prefs.
        AppStart.until(() -> (server.baseUrl() + "superplan/images/splash.png").equals(AppPrefs.getSplashImageUrl()));
        Activity again = AppStart.launch();
        ImageView image = again.findViewById(R.id.image_splash);
        // The second launch shows the stored image; the wait ends once the view holds a drawable.
        AppStart.until(() -> image.getDrawable() != null);
    }

    @Test
    public void logInWithPasswordAfterTheAgreementIsAccepted() throws Exception {
        server.addUser("login1", "secret1");
        SelectLoginActivity select = selectLogin();
        CheckBox agree = select.findViewById(R.id.agree_checkbox);
        // The agreement box starts unchecked, so tapping login only raises a dialog and starts no
        // screen.
        assertFalse(agree.isChecked());
        select.findViewById(R.id.login_button).performClick();
        assertNull(shadowOf(select).getNextStartedActivity());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(agree.isChecked());
        LoginActivity login = AppStart.next(select, LoginActivity.class);
        login.findViewById(R.id.start_login).performClick();
        // An empty account is rejected with a toast before anything is sent.
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.start_account, "login1");
        type(login, R.id.start_password, "wrong!");
        login.findViewById(R.id.start_login).performClick();
        AppStart.idle(); // login asks the server 1 s after the tap
        // A wrong password brings the error toast and leaves the user logged out.
        AppStart.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppPrefs2.isLoggedIn());
        type(login, R.id.start_password, "secret1");
        login.findViewById(R.id.start_login).performClick();
        AppStart.idle(); // login asks the server 1 s after the tap
        AppStart.until(AppPrefs2::isLoggedIn);
        AppStart.next(login, HomeMainActivity.class);
        assertEquals("login1", AppPrefs2.getUserId());
        // Home starts push; its client id reaches the app's push service, which binds it to the user
        for (Intent started; (started = shadowOf(login.getApplication()).getNextStartedService()) != null; ) {
            // Only MyIntentService starts are run; any other queued start is taken off the queue
            // and dropped.
            if (MyIntentService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(MyIntentService.class, started).create().startCommand(0, 1);
            }
        }
        // The server stores a clientid on the user once the push service has bound it.
        AppStart.until(() -> server.users.get("login1").has("clientid"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatar preview decodes the cropped image
    public void registerWithPhonePasswordAndProfile() throws Exception {
        // An existing user with this phone number makes the first code request fail with a toast.
        server.addUser("13800000011", "taken1");
        SelectLoginActivity select = selectLogin();
        ((CheckBox) select.findViewById(R.id.agree_checkbox)).setChecked(true);
        select.findViewById(R.id.register_button).performClick();
        RegisterPhoneActivity reg = AppStart.next(select, RegisterPhoneActivity.class);
        ViewPager steps = reg.findViewById(R.id.step_pager);
        type(reg, R.id.id_phone_edit, "13800000011");
        reg.findViewById(R.id.id_phone_get_code).performClick();
        AppStart.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        String phone = "13900000012";
        type(reg, R.id.id_phone_edit, phone);
        reg.findViewById(R.id.id_phone_get_code).performClick();
        // The server keeps each sent code in smsCodes under its phone number, so the test reads
        // the code back from there.
        AppStart.until(() -> server.smsCodes.containsKey(phone));
        type(reg, R.id.id_phone_code_edit, server.smsCodes.get(phone));
        reg.findViewById(R.id.id_phone_next).performClick();
        // The pager's steps are phone and code at 0, password at 1, and profile at 2.
        AppStart.until(() -> steps.getCurrentItem() == 1);
        type(reg, R.id.id_input_password, "pass123");
        reg.findViewById(R.id.id_password_next).performClick();
        AppStart.until(() -> steps.getCurrentItem() == 2);
        type(reg, R.id.id_nickname_edit, "Newbie");
        // the avatar: the gallery's pick, then the cropper's output, as those screens hand them back
        shadowOf(reg.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        reg.findViewById(R.id.id_user_img_layout).performClick();
        AppStart.idle();
        File picked = new File(reg.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 4×4 PNG is enough for the avatar preview to decode.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the gallery request with the picked file; the screen then starts the crop
        // request.
        shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(reg).getNextStartedActivityForResult().intent;
        // Resolution fails unless the app's manifest declares the crop activity.
        assertNotNull("ucrop leaves its UCropActivity to the app's manifest", reg.getPackageManager().resolveActivity(crop, 0));
        // Returns the same file as the crop output.
        shadowOf(reg).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(picked)));
        reg.findViewById(R.id.id_next).performClick();
        AppStart.until(AppPrefs2::isLoggedIn);
        AppStart.next(reg, HomeMainActivity.class);
        JsonObject user = server.users.get(phone);
        assertEquals("Newbie", user.get("username").getAsString());
        // The avatar was uploaded, since its path points into the server's files area.
        assertTrue(user.get("iconpath").getAsString().startsWith(server.baseUrl() + "files/"));
        assertEquals(phone, AppPrefs2.getUserId());
        NoteFolderDao folders = new NoteFolderDao(reg);
        // The last folder in queryAll order is taken as the quick-note folder, and it must hold at
        // least one note after registration.
        String quickNote = folders.queryAll().get(folders.queryAll().size() - 1).getFolderId();
        assertTrue(new NoteDao(reg).countNotesInFolder(quickNote) > 0);
    }

    @Test
    public void resetAForgottenPasswordThenLogInWithIt() throws Exception {
        server.addUser("find1", "old-pw");
        // Gives the account a phone number, so the reset can find it by phone.
        server.users.get("find1").addProperty("phonenumber", "13700000021");
        SelectLoginActivity select = selectLogin();
        ((CheckBox) select.findViewById(R.id.agree_checkbox)).setChecked(true);
        select.findViewById(R.id.login_button).performClick();
        LoginActivity login = AppStart.next(select, LoginActivity.class);
        // On this screen agreement_txt is the control that opens the reset screen.
        login.findViewById(R.id.agreement_txt).performClick();
        FindPasswordActivity find = AppStart.next(login, FindPasswordActivity.class);
        type(find, R.id.findPasswordPhoneEdit, "13700000021");
        find.findViewById(R.id.getCodeView).performClick();
        AppStart.until(() -> server.smsCodes.containsKey("13700000021"));
        String code = server.smsCodes.get("13700000021");
        // Chooses a code that cannot match the one issued: "111111" if the issued code is
        // "000000", and "000000" otherwise.
        type(find, R.id.findPasswordCodeEdit, code.equals("000000") ? "111111" : "000000");
        type(find, R.id.findPasswordNewEdit, "new-pw1");
        find.findViewById(R.id.findPasswordSubmitButton).performClick();
        AppStart.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the reset screen open.
        assertFalse(find.isFinishing());
        type(find, R.id.findPasswordCodeEdit, code);
        find.findViewById(R.id.findPasswordSubmitButton).performClick();
        // The right code finishes the screen, which leaves LoginActivity in front for the new
        // password.
        AppStart.until(find::isFinishing);
        type(login, R.id.start_account, "13700000021");
        type(login, R.id.start_password, "new-pw1");
        login.findViewById(R.id.start_login).performClick();
        AppStart.idle(); // login asks the server 1 s after the tap
        AppStart.until(AppPrefs2::isLoggedIn);
        // Logging in by phone number gives back the account's own user id.
        assertEquals("find1", AppPrefs2.getUserId());
    }

    /** Home → profile tab → settings → privacy and account settings. */
    private UserSettingActivity userSetting(String userid) throws Exception {
        HomeMainActivity home = AppStart.home(userid);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabLayout)).getChildAt(0);
        // The tab at index 4 is the profile tab, which holds the settings entry.
        tabs.getChildAt(4).performClick();
        AppStart.idle();
        home.findViewById(R.id.user_item_settings).performClick();
        SettingActivity setting = AppStart.next(home, SettingActivity.class);
        // text_privacy leads to the account settings screen.
        setting.findViewById(R.id.text_privacy).performClick();
        return AppStart.next(setting, UserSettingActivity.class);
    }

    @Test
    public void bindAPhoneNumber() throws Exception {
        UserSettingActivity settings = userSetting("bind1");
        settings.findViewById(R.id.user_setting_bind_phone).performClick();
        BindPhoneNumberActivity bind = AppStart.next(settings, BindPhoneNumberActivity.class);
        type(bind, R.id.phoneEdit, "13500000031");
        bind.findViewById(R.id.getCodeView).performClick();
        AppStart.until(() -> server.smsCodes.containsKey("13500000031"));
        type(bind, R.id.codeEdit, server.smsCodes.get("13500000031"));
        bind.findViewById(R.id.submitButton).performClick();
        AppStart.until(bind::isFinishing);
        // The bound number is stored both on the server and in the local prefs.
        assertEquals("13500000031", server.users.get("bind1").get("phonenumber").getAsString());
        assertEquals("13500000031", AppPrefs.getPhoneNumber());
    }

    @Test
    public void deleteTheAccountThenItCannotLogIn() throws Exception {
        UserSettingActivity settings = userSetting("gone1");
        settings.findViewById(R.id.user_setting_log_off).performClick();
        LogOffActivity logOff = AppStart.next(settings, LogOffActivity.class);
        logOff.findViewById(R.id.logoffButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppStart.until(() -> !AppPrefs2.isLoggedIn());
        LoginActivity login = AppStart.next(logOff, LoginActivity.class);
        // Deletion removes the user's record from the server.
        assertFalse(server.users.containsKey("gone1"));
        type(login, R.id.start_account, "gone1");
        // The same "pw-" plus user id pattern as the two-phones test in HomeSessionTest; the login
        // is refused because the record is gone.
        type(login, R.id.start_password, "pw-gone1");
        login.findViewById(R.id.start_login).performClick();
        AppStart.idle(); // login asks the server 1 s after the tap
        AppStart.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppPrefs2.isLoggedIn());
    }

    private static void wechatReplies(Activity from, String code) {
        // Builds a successful SendAuth response carrying the given code and hands it to
        // WXEntryActivity through AppStart, as the WeChat app would after consent.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        AppStart.wechatReplies(from, resp, WXEntryActivity.class);
    }

    @Test
    public void wechatRegistersANewUserAndLogsInAKnownOne() throws Exception {
        JsonObject wechat = new JsonObject();
        wechat.addProperty("unionid", "union-wx1");
        wechat.addProperty("openid", "open-wx1");
        wechat.addProperty("nickname", "WeChatter");
        wechat.addProperty("headimgurl", server.baseUrl() + "superplan/images/wx1.png");
        // Both codes map to the same unionid; deepCopy keeps the two records separate, so a change
        // to one cannot alter the other.
        server.table("wechatAuth").put("code-wx1", wechat);
        server.table("wechatAuth").put("code-wx2", wechat.deepCopy());
        SelectLoginActivity select = selectLogin();
        ((CheckBox) select.findViewById(R.id.agree_checkbox)).setChecked(true);
        select.findViewById(R.id.wechat_button).performClick();
        wechatReplies(select, "code-wx1");
        AppStart.until(AppPrefs2::isLoggedIn);
        AppStart.next(select, HomeMainActivity.class);
        String userid = AppPrefs2.getUserId();
        // The first code registers a new user, named after the WeChat nickname.
        assertEquals("WeChatter", server.users.get(userid).get("username").getAsString());
        int users = server.users.size();
        // Clears only the local login; the server's user stays.
        AppPrefs2.clearUserData();
        select.findViewById(R.id.wechat_button).performClick();
        wechatReplies(select, "code-wx2");
        AppStart.until(AppPrefs2::isLoggedIn);
        // The second code carries the same unionid, so it logs into the same user and adds no new
        // one.
        assertEquals(userid, AppPrefs2.getUserId());
        assertEquals(users, server.users.size());
    }

    @Test
    public void anUnknownWechatCodeSignsNobodyIn() throws Exception {
        SelectLoginActivity select = selectLogin();
        ((CheckBox) select.findViewById(R.id.agree_checkbox)).setChecked(true);
        select.findViewById(R.id.wechat_button).performClick();
        // The count is taken after the tap, so any user created by the unknown code would show up
        // in the comparison.
        int users = server.users.size();
        wechatReplies(select, "code-never-issued");
        // An unknown code ends in the failure toast with nobody signed in.
        AppStart.until(() -> "微信登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppPrefs2.isLoggedIn());
        assertEquals(users, server.users.size());
    }
}

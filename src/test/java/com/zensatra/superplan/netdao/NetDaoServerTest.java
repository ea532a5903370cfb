/*
 * Runs NetDao's account calls and FileUploader's transfers against one StandInServer started for
 * the whole class. Before each test, ApiUrls is pointed at that server and the cached user id and
 * token are cleared, so every test starts without a session. Each call reports to a Reply, which
 * keeps the payload or the failure message, and await pumps the main looper until the reply
 * arrives. The tests cover registration, wrong-password and banned logins, password reset with an
 * SMS code, password change that needs a saved session, a transport failure and an upload fetched
 * back from its URL.
 */
package com.zensatra.superplan.netdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import api.constants.ApiUrls;
import api.constants.MessageKeys;
import app.upload.UploadCallback;
import app.util.FileUploader;
import app.util.UiHelper;
import callback.ImageCallback;
import cache.CacheStore;

import com.zensatra.superplan.bean.response.GetSmsCodeRspBean;
import com.zensatra.superplan.bean.response.LoginReqData;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.bean.response.UserInfoData;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** NetDao's account calls against the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetDaoServerTest {
    /**
     * Static, so one server serves every test; setUp points ApiUrls at it again because
     * aTransportFailureReachesOnFailed points it elsewhere.
     */
    private static StandInServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UiHelper.setContext(app);
        ApiUrls.setBaseUrl(server.baseUrl());
        // An empty id and token mean no saved session, which the no-session step in
        // theSavedSessionIdentifiesTheCaller relies on.
        CacheStore.put(MessageKeys.userId, "");
        CacheStore.put(MessageKeys.userToken, "");
    }

    /** Collects what one NetDao call or file transfer reports. */
    static class Reply implements NetDao.OnLoginListener, NetDao.OnUserInfoListener, NetDao.OnRequestDataListener,
            NetDao.OnGetSmsphoneCodeListener, UploadCallback, ImageCallback {
        /**
         * data holds whichever payload arrived, failure holds the onFailed message, and done ends
         * await.
         */
        Object data;
        String failure;
        boolean done;

        public void onSuccess(LoginReqData d) { data = d; done = true; }
        public void onSuccess(UserInfoData d) { data = d; done = true; }
        public void onSuccess(RequestData d) { data = d; done = true; }
        public void onSuccess(GetSmsCodeRspBean d) { data = d; done = true; }
        public void onFailed(int code, String msg) { failure = msg; done = true; }
        /**
         * An upload's onSuccess keeps the URL but leaves done unset; only onComplete ends the wait
         * for an upload.
         */
        public void onSuccess(String url, String name) { data = url; }
        public void onComplete(String url, String path) { done = true; }
        /**
         * An image success only ends the wait; the download test reads the written file itself.
         */
        public void onSuccess(Bitmap bitmap) { done = true; }
        public void onFailed() { failure = "failed"; done = true; }

        /** Waits for the reply, running the main looper that Volley delivers on. */
        Reply await() throws InterruptedException {
            // Under Robolectric the main looper runs only when idled, so each round idles it and
            // sleeps 5 ms. After 10000 ms the assert below fails with no reply instead of hanging.
            for (long end = System.currentTimeMillis() + 10000; !done && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertTrue("no reply", done);
            return this;
        }

        /**
         * Gives the result code of a RequestData reply, or null when the payload is another type
         * or missing, as after onFailed.
         */
        String code() {
            return data instanceof RequestData ? ((RequestData) data).getBody().getCode() : null;
        }
    }

    private Reply login(String account, String password) throws InterruptedException {
        Reply r = new Reply();
        NetDao.login(app, account, password, "device1", r);
        return r.await();
    }

    @Test
    public void loginChecksPasswordAndBanAndPasswordResetNeedsTheSmsCode() throws Exception {
        Reply reg = new Reply();
        NetDao.register(app, 1, "13800000001", "secret", "device1", reg);
        // Account type 1 with a phone number; the asserts use code 1 for success and 0 for a
        // refusal.
        assertEquals("1", ((UserInfoData) reg.await().data).getBody().getCode());

        // A wrong password reaches onFailed with the server's message and no payload.
        Reply wrong = login("13800000001", "nope");
        assertNull(wrong.data);
        assertEquals("账号或密码错误", wrong.failure);
        LoginReqData ok = (LoginReqData) login("13800000001", "secret").data;
        assertNotNull(ok.getBody().getUserInfo().getToken());

        Reply sms = new Reply();
        NetDao.getSmsPhoneCode(app, 1, "13800000001", sms);
        assertTrue(((GetSmsCodeRspBean) sms.await().data).getBody().getSuccess());
        Reply badCode = new Reply();
        NetDao.resetUserPassword(app, "13800000001", "wrong", "newsecret", badCode);
        assertEquals("0", badCode.await().code());
        Reply reset = new Reply();
        // The server keeps the code it sent in smsCodes by phone number, so the test can send the
        // right one.
        NetDao.resetUserPassword(app, "13800000001", server.smsCodes.get("13800000001"), "newsecret", reset);
        assertEquals("1", reset.await().code());
        assertNotNull(login("13800000001", "newsecret").data);

        // Setting status 4 on the stored user makes the next login fail with the ban message even
        // with the right password.
        server.users.get("13800000001").addProperty("status", 4);
        assertEquals("此账号已被封禁", login("13800000001", "newsecret").failure);
    }

    @Test
    public void theSavedSessionIdentifiesTheCaller() throws Exception {
        Reply reg = new Reply();
        NetDao.register(app, 0, "ann", "pw1", "device1", reg);
        reg.await();
        LoginReqData login = (LoginReqData) login("ann", "pw1").data;

        // With no cached id and token, the change is refused with code 0.
        Reply noSession = new Reply();
        NetDao.changeUserPassword(app, "pw1", "pw2", noSession);
        assertEquals("0", noSession.await().code());

        // Once the login's user id and token are cached, the same change succeeds, which shows
        // NetDao sends the saved session.
        CacheStore.put(MessageKeys.userId, login.getBody().getUserInfo().getUserid());
        CacheStore.put(MessageKeys.userToken, login.getBody().getUserInfo().getToken());
        Reply change = new Reply();
        NetDao.changeUserPassword(app, "pw1", "pw2", change);
        assertEquals("1", change.await().code());
        assertNotNull(login("ann", "pw2").data);
    }

    @Test
    public void aTransportFailureReachesOnFailed() throws Exception {
        // Starting and then stopping a server yields a base URL nobody listens on, so the request
        // fails in transport and must still reach onFailed.
        StandInServer gone = StandInServer.start();
        gone.stop();
        ApiUrls.setBaseUrl(gone.baseUrl());
        Reply r = login("anyone", "pw");
        assertNull(r.data);
        assertNotNull(r.failure);
    }

    @Test
    public void anUploadIsServedBackFromItsUrl() throws Exception {
        // Five known bytes let the download be checked by its length.
        File audio = new File(app.getCacheDir(), "memo.mp3");
        Files.write(audio.toPath(), new byte[]{1, 2, 3, 4, 5});
        Reply upload = new Reply();
        FileUploader.upload(app, "1", audio, upload);
        String url = (String) upload.await().data;
        // The returned URL points back at the same server, so the download below fetches from it.
        assertTrue(url, url.startsWith(server.baseUrl()));

        File copy = new File(app.getCacheDir(), "copy.mp3");
        Reply download = new Reply();
        // downloadGif writes the response to the given path; no failure and five bytes show the
        // file came back whole.
        FileUploader.downloadGif(app, url, copy.getPath(), download);
        assertNull(download.await().failure);
        assertEquals(5, Files.readAllBytes(copy.toPath()).length);
    }
}

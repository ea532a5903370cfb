/*
 * Holds process-wide static state for the app: a reference to itself, the package name, a
 * signature helper, a map of tracked activities, shared flags and listener lists. onCreate sets
 * the self reference and package name first, then initializes the helper utilities in a fixed
 * order. The SDK setup, analytics pre-init and WeChat registration run only when the user has
 * agreed to the privacy terms. getProxy lazily builds one CacheServer per application instance and
 * stores it in a private field. exitApp and isAppTopRunning both work off the same activity map.
 */
package com.zensatra.superplan;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.model.ClickInfo;
import com.zensatra.superplan.bean.note.StyleCopy;
import com.zensatra.superplan.db.model.Like;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.widget.CacheNameGenerator;

import com.zensatra.superplan.listener.MessageReceiverCallBack;
import com.zensatra.superplan.listener.PersonStateInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AppInfoHelper;
import app.util.AppPrefs;
import app.util.SdkInitializer;
import app.util.ServiceHolder;
import app.util.SignatureHelper;
import app.util.UiHelper;

import app.note.AudioPlayer;
import app.note.TtsPlayer;

import api.constants.MessageKeys;

import channel.ChannelHelper;

import cache.CacheStore;

import cache.CacheServer;

public class ZensatraApplication extends Application {
    private final String TAG = getClass().getSimpleName();
    /**
     * Assigned in onCreate, so getIntance returns null if called before the application is
     * created.
     */
    private static ZensatraApplication app;
    public static List<Like> myLikes = new ArrayList<>();

    //签名工具类
    private static SignatureHelper signCheck;
    //缓存所有的活动
    public static Map<BaseActivity, Boolean> mActivitys = new HashMap<BaseActivity, Boolean>();
    public static StyleCopy styleCopy;
    public static String clientid;
    public static boolean isChangePlanPermission = false;

    public static boolean ischangeUsericon = false;
    public static boolean ischangeUserName = false;
    public static String packageName;
    //微信的api
    public static IWXAPI winxinapi;
    public static Map<Long, ClickInfo> clickInfoMap=new HashMap<>();
    // flags and listener lists the older plan screens share
    public static boolean isUpdateCalendarDay = false;
    public static boolean isAddOrDeleteNewPlan = false;
    public static boolean isHaveUnreadAttentionPlan = false;
    public static List<MessageReceiverCallBack> messageCallBack = new ArrayList<>();
    public static List<PersonStateInterface> personStateInstances = new ArrayList<>();

    /**
     * 退出应用程序
     */
    public static void exitApp() {
        // Only finishes activities; entries are not removed from the map here, and null keys are
        // skipped.
        for (Map.Entry<BaseActivity, Boolean> entry : mActivitys.entrySet()) {
            BaseActivity temp = entry.getKey();
            if (temp != null)
                temp.finish();
        }
    }

    public static CacheServer getProxy(Context context) {
        // The cast requires the application context to be this class, otherwise it throws
        // ClassCastException.
        ZensatraApplication app = (ZensatraApplication) context.getApplicationContext();
        CacheServer proxy = app.proxy;
        // The first call builds the server through newProxy and stores it in the instance field;
        // later calls return that same object.
        return proxy == null ? (app.proxy = app.newProxy()) : proxy;
    }

    /**
     * 获取签名校验码
     */
    public static String getCertificateSHA1Fingerprint() {
        // signCheck is created in onCreate, so calling this earlier throws NullPointerException.
        return signCheck.getSignatureSha1();
    }

    /**
     * 获取进程名字
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Matches this process's pid against the running processes and returns null when no entry
        // matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }


    public static String getMyPackageName() {
        return packageName;
    }

    /**
     * 获取当前app句柄
     */
    public static ZensatraApplication getIntance() {
        return app;
    }

    /** Releases the app's audio player; BackgroundService calls it when it stops. */
    public void cleanMusicService() {
        AudioPlayer.releasePlayer();
    }

    /**
     * 当前应用是否存在没有退出的
     */
    public static boolean isAppTopRunning() {
        boolean isTopRunning = false;
        for (Map.Entry<BaseActivity, Boolean> entry : mActivitys.entrySet()) {
            // The loop does not stop early: the result is true if any value is true and false for
            // an empty map, and a null value would throw on unboxing.
            if (entry.getValue())
                isTopRunning = true;
        }
        return isTopRunning;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex in attachBaseContext makes classes from secondary dex files loadable
        // before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other init steps so that code they call can already use getIntance and
        // getMyPackageName.
        app = this;
        packageName = getPackageName();
        signCheck = new SignatureHelper(this);
        cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper.init(ZensatraApplication.this, null);
        CommonUtils.init(this);
        CacheStore.getInstance(this).init();
        AppInfoHelper.setContext(this);
        ServiceHolder.initService(this);
        UiHelper.setContext(this);
        TtsPlayer.setContext(this);
        // Without privacy consent none of this block runs, so winxinapi stays null and analytics
        // is not pre-initialized.
        if (AppPrefs.isAgreePrivacy()) {
            SdkInitializer.getInstance().init(getApplicationContext());
            //初始化友盟
            String appKey = MessageKeys.appKey;
            String fnc = ChannelHelper.getChannel(getApplicationContext());
            UMConfigure.preInit(ZensatraApplication.this, appKey, fnc);
            regToWx();
        }
    }

    private CacheServer proxy;

    private CacheServer newProxy() {
        // 1024 * 1024 * 1024 = 1,073,741,824 bytes (1 GiB), which still fits in an int; the cache
        // is also capped at 500 files.
        return new CacheServer.Builder(this)
                .setNameGenerator(new CacheNameGenerator())
                .setMaxCacheSize(1024 * 1024 * 1024)
                .setMaxFileCount(500)
                .build();
    }

    /**
     * 将应用注册到微信
     */
    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        winxinapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // 将应用的appId注册到微信
        winxinapi.registerApp("YOUR_WECHAT_APP_ID");
    }
}

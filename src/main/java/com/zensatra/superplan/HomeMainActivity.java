/*
 * Hosts the main screen: a four-page pager driven by a five-slot bottom tab bar, whose middle slot
 * opens an add dialog instead of a page, plus badge dots fed by local DAOs and preference
 * counters. initView wires analytics, receivers, push, DAOs and views. initData then checks for a
 * login elsewhere, refreshes unread counts and badges, checks for an update and syncs plans. Every
 * regained network connection syncs note folders and queued note changes with the server. A login
 * conflict and account status 4 both lead to the same logout sequence, reached through handler, a
 * local broadcast or an EventBus event. The update flow runs dialog, download, handler message
 * 9999, install and, on Android O and later, an unknown-sources settings round trip.
 */
package com.zensatra.superplan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.activity.SelectLoginActivity;
import com.zensatra.superplan.bean.event.AccountLimitMsgEvent;
import com.zensatra.superplan.bean.event.AddPlanunitEvent;
import com.zensatra.superplan.bean.event.ApplyEnterPlanMsgEvent;
import com.zensatra.superplan.bean.event.FollowNoteEvent;
import com.zensatra.superplan.bean.event.NewFansAddEvent;
import com.zensatra.superplan.bean.event.PayPlanRemindEvent;
import com.zensatra.superplan.bean.event.PlanNewMsgEvent;
import com.zensatra.superplan.bean.event.RewardEvent;
import com.zensatra.superplan.bean.event.SupervisePlanRemindEvent;
import com.zensatra.superplan.bean.event.note.DiscoverChangeEvent;
import com.zensatra.superplan.bean.event.note.NewFolderEvent;
import com.zensatra.superplan.bean.model.SessionBean;
import com.zensatra.superplan.bean.response.AddNoteRspData;
import com.zensatra.superplan.bean.response.CheckUpdateData;
import com.zensatra.superplan.bean.response.FindUnreadNumRspBean;
import com.zensatra.superplan.bean.response.LevelRspBean;
import com.zensatra.superplan.bean.response.NoteFolderListRspBean;
import com.zensatra.superplan.bean.response.PlanListRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.bean.response.RootFolderUpdateTimeRspBean;
import com.zensatra.superplan.bean.response.UserInfoData;
import com.zensatra.superplan.bean.response.UserSupervisionPlansRspBean;
import com.zensatra.superplan.broadcast.MyPushReceiver;
import com.zensatra.superplan.broadcast.ScreenOnReceiver;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.db.model.NoteFolder;
import com.zensatra.superplan.db.model.NoteRecorder;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.db.model.SupervisionPlan;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetNoteDao;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.utils.DateTimeUtils;
import com.zensatra.superplan.widget.CustomViewPager;
import com.zensatra.superplan.widget.HomeTabLayout;
import com.zensatra.superplan.widget.ScannerPicturePopupWindow;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.FragmentTabAdapter;

import me.shaohui.bottomdialog.BottomDialog;

import channel.ChannelHelper;

import api.constants.ApiUrls;
import api.constants.IntentExtras;
import api.constants.MessageKeys;

import app.db.NoteDao;
import app.db.NoteFolderDao;
import app.db.PlanDetailDao;
import app.db.PlanNewMsgDao;
import app.db.SessionDao;
import app.db.SupervisionPlanDao;

import app.fragment.MainFragment;
import app.fragment.MainTabFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import mine.MessageFragment;
import app.mine.MineFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import com.android.volley.toolbox.JsonObjectRequest;

import app.util.ApkUpdater;
import app.util.AppInfoHelper;
import app.util.AppPrefs;
import app.util.BroadcastHelper;
import app.util.Navigator;
import app.util.NoteDialogs;
import com.zensatra.superplan.utils.VolleyHelper;
import app.util.ServiceHolder;
import app.util.SoundPlayer;
import app.util.UiHelper;
import app.util.AppPrefs2;

public class HomeMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag, taken from the runtime simple name of the class.
     */
    private String tag = this.getClass().getSimpleName();
    private RelativeLayout containerLayout;
    private HomeTabLayout tabLayout;
    private RelativeLayout bottomLayout;
    private CustomViewPager viewPager;
    /**
     * Bottom-tab slot last selected through the tab bar: 0, 1, 3 or 4, never 2, because that slot
     * only opens the add dialog. onKeyDown reads it to decide whether the drawer of homeFragment
     * may take the back press.
     */
    private int selectedTab = 0;
    /**
     * Becomes true the first time handler receives message 0, that is, the first time a login
     * check reports no conflict or fails.
     */
    private boolean initialized = false;
    private ZensatraApplication app;
    private SessionDao sessionDao;
    private PlanDetailDao planDao;
    private SupervisionPlanDao supervisionPlanDao;
    /**
     * Downloaded package kept after handler message 9999, so onActivityResult can retry installApk
     * once the unknown-sources permission has been granted.
     */
    private File apkFile;
    /**
     * Last add dialog shown. It stays null until the add slot is first tapped, which is why
     * onClick checks it before dismissing.
     */
    private BottomDialog bottomDialog;

    /**
     * Picture viewer set from outside this class; onKeyDown closes it first whenever it is
     * showing.
     */
    public ScannerPicturePopupWindow scannerPicturePopupWindow;

    ScreenOnReceiver screenOnReceiver;
    MyPushReceiver pushReceiver;

    /** 网络状态改变监听回调 */
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;
    /**
     * Kept separately from the pager list so onKeyDown can ask whether its drawer is open.
     */
    private MainFragment homeFragment;
    private MessageRemindReceiver messageReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * 网络状态监听器
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        // Counts connected events. The first one skips the login check because initData already
        // runs one; each later reconnect repeats the check.
        int connectCount = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    Log.d(tag, "========网络连接=========>");
                    if (connectCount != 0) {
                        checkOtherLogin(AppPrefs2.getUserId());
                    }
                    connectCount++;

                    networkInfo.getTypeName();

                    if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                            && networkInfo.getType() != ConnectivityManager.TYPE_ETHERNET) {
                        networkInfo.getType();
                    }

                    // Both syncs start on every connected event, including the first: root folders
                    // first, then the queued note changes. A lost connection only logs.
                    syncRootFolder();
                    //同步修改笔记
                    syncRecorders();
                } else {
                    Log.d(tag, "========网络断开=========>");
                }

            }
        }
    };

    /**
     * Matches only the noisy-audio action; it is registered in registerMusicNoiseReceiver and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver musicNoiseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent
                    .getAction())) {

            }
        }
    };

    /**
     * 同步文件夹笔记
     */
    private void syncFolders(String serverUpdateTime,String localTime) {
        // Reconciles the two folder lists by folderId, in the direction chosen by the two times: a
        // newer server time overwrites local rows, otherwise local state is pushed to the server.
        // Matched folders are removed from both lists, so after the loop each list holds only the
        // folders the other side lacks.
        final NoteFolderDao folderDao = new NoteFolderDao(this);
        NetNoteDao.findUserAllFolderList(this, new NetNoteDao.OnFolderListListener() {

            @Override
            public void onFailed(int code, String result) {

            }

            @Override
            public void onSuccess(NoteFolderListRspBean rspBean) {
                if("1".equals(rspBean.getBody().getCode())){
                    List<NoteFolder> serverNoteFolders = rspBean.getBody().getFolderList();
                    List<NoteFolder> localFolders = folderDao.queryAll();
                    //比较，服务器时间大，直接同步到本地
                    try {
                        // A positive difference means the server root changed after the locally
                        // stored time. Example: a server time ten seconds later gives d = 10000
                        // ms, so local rows are overwritten; an equal or older server time pushes
                        // local folders up instead.
                        long d = DateTimeUtils.parseTime(serverUpdateTime) - DateTimeUtils.parseTime(localTime);
                        if (d>0) {

                            // Walks the server list backwards so remove(i) never shifts an index
                            // still to visit. The local remove inside the for-each works only
                            // because the break ends that inner loop at once.
                            for (int i = serverNoteFolders.size() - 1; i >= 0; i--) {
                                NoteFolder serverFolder = serverNoteFolders.get(i);
                                for (NoteFolder localFolder : localFolders) {
                                    if (serverFolder.getFolderId().equals(localFolder.getFolderId())) {
                                        // 找到一个则查看更新时间
                                        if (!serverFolder.getUpdateTime().equals(localFolder.getUpdateTime())) {
                                            // 不一致则更新
                                            folderDao.update(serverFolder);
                                        }
                                        serverNoteFolders.remove(i);
                                        localFolders.remove(localFolder);
                                        break;
                                    }
                                }
                            }

                            // Local folders left over have no server twin and are deleted locally;
                            // server folders left over are inserted. Example: server [A, B] and
                            // local [B, C] give C deleted, A inserted, and B updated only if its
                            // updateTime differs.
                            if (localFolders.size() > 0) {
                                for (NoteFolder localFolder : localFolders) {
                                    folderDao.deleteByFolderId(localFolder.getFolderId());
                                }
                            }

                            if (serverNoteFolders.size() > 0) {
                                for (NoteFolder serverFolder : serverNoteFolders) {
                                    folderDao.insert(serverFolder);
                                }
                            }

                            // The stored time advances only in this branch. The upload branch
                            // leaves it unchanged, so the next connected event compares against
                            // the same stored value.
                            AppPrefs.setFolderUpdateTime(serverUpdateTime);
                        }else{//比较，服务器时间小，直接同步到服务器
                            // Same matching as above, but each difference becomes a server call
                            // with no listener: changed folders are updated, local-only folders
                            // are created and server-only folders are deleted.
                            for (int i = serverNoteFolders.size() - 1; i >= 0; i--) {
                                NoteFolder serverFolder = serverNoteFolders.get(i);
                                for (NoteFolder localFolder : localFolders) {
                                    if (serverFolder.getFolderId().equals(localFolder.getFolderId())) {
                                        // 找到一个则查看更新时间
                                        if (!serverFolder.getUpdateTime().equals(localFolder.getUpdateTime())) {
                                            // 不一致则更新
                                            NetNoteDao.updateFolder(HomeMainActivity.this,localFolder.getFolderId(),
                                                    localFolder.getNoteCount(),localFolder.getFolderTitle(),
                                                    localFolder.getFolderColor(),localFolder.getUpdateTime(),null);
                                        }
                                        serverNoteFolders.remove(i);
                                        localFolders.remove(localFolder);
                                        break;
                                    }
                                }
                            }

                            if (localFolders.size() > 0) {
                                for (NoteFolder localFolder : localFolders) {
                                    NetNoteDao.newFolder(HomeMainActivity.this,localFolder.getFolderId(),
                                            localFolder.getNoteCount(),localFolder.getFolderTitle(),
                                            localFolder.getFolderColor(),localFolder.getCreateTime(),localFolder.getUpdateTime(),null);
                                }
                            }

                            if (serverNoteFolders.size() > 0) {
                                for (NoteFolder serverFolder : serverNoteFolders) {
                                    NetNoteDao.deleteFolder(HomeMainActivity.this,serverFolder.getFolderId(),null);
                                }
                            }
                        }

                        // Posted after either branch so folder views can reload. If either time
                        // fails to parse, the exception is rethrown unchecked and this event is
                        // never posted.
                        EventBus.getDefault().post(new NewFolderEvent());
                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });

    }

    /**
     * Replaces the local supervision table with one row per plan the server lists for userId, each
     * row starting with zero unread.
     */
    private void syncSupervisePlans(final String userId){
        NetDao.findSupervisePlanList(HomeMainActivity.this, userId, new NetDao.OnUserSupersivePlansListener() {

            @Override
            public void onSuccess(UserSupervisionPlansRspBean rspBody) {
                List<PlanDetail> planList = rspBody.getBody().getPlanList();
                // Applied only if the same user is still signed in when the reply arrives, so a
                // late reply for a previous account cannot overwrite the table.
                if (userId.equals(AppPrefs2.getUserId())) {
                    SupervisionPlanDao sDao = new SupervisionPlanDao(HomeMainActivity.this);
                    sDao.deleteAll();
                    // A null plan list is treated as empty, which leaves the table cleared.
                    for (PlanDetail plan : planList != null ? planList : Collections.<PlanDetail>emptyList()) {
                        SupervisionPlan supervisionPlan = new SupervisionPlan();
                        supervisionPlan.setUnreadNum(0);
                        supervisionPlan.setPlanid(plan.getPlanid());
                        sDao.insert(supervisionPlan);
                    }
                }
            }

            @Override
            public void onFailed(int code, String result) {
            }
        });
    }


    /**
     * Must run before setupTabs and initViewPager, which use bottomLayout, tabLayout and
     * viewPager. bottomLayout and tabLayout resolve the same view id.
     */
    private void initViews() {
        containerLayout = findViewById(R.id.div_container);
        bottomLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        // A limit of 4 with four pages keeps every created fragment alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCanScroll(false);
        tabLayout = findViewById(R.id.tabLayout);
    }

    /**
     * Page order fixes the indexes used elsewhere: 0 MainFragment, 1 MainTabFragment, 2
     * MessageFragment, 3 MineFragment. setupTabs maps tab slots onto these pages, and
     * onAddPlanunitEvent jumps to page 1.
     */
    private void initViewPager() {
        // 将fragment放到adapter中
        ArrayList<Fragment> pagerFragments = new ArrayList<Fragment>();
        homeFragment = new MainFragment();
        pagerFragments.add(homeFragment);
        pagerFragments.add(new MainTabFragment());
        pagerFragments.add(new MessageFragment());
        pagerFragments.add(new MineFragment());
        FragmentTabAdapter adapter = new FragmentTabAdapter(
                getSupportFragmentManager(), pagerFragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    /**
     * On Android O and later, installing needs the unknown-sources permission. Without it, a
     * dialog sends the user to settings through openUnknownSourceSettings. When the user comes
     * back with RESULT_OK, onActivityResult calls this method again with the saved apkFile.
     */
    private void installApk(File apkFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                new MaterialDialog.Builder(HomeMainActivity.this)
                        .title("提示")
                        .content("安装应用需要打开未知来源权限，请去设置中开启权限")
                        .contentColorRes(R.color.c777777)
                        .negativeText("取消")
                        .positiveText("确定")
                        .positiveColorRes(R.color.black)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    openUnknownSourceSettings();
                                }
                            }
                        }).show();
                return;
            }
        }
        ApkUpdater.installApk(this, apkFile);
    }

    /**
     * Asks the server whether this user is signed in elsewhere, sending the user id and the value
     * from AppInfoHelper.getChannel. The answer arrives asynchronously through handler, not
     * through the return value. Code 1 posts message 1, which broadcasts the other-login action
     * and ends in logout; any other code, or a network error, posts message 0.
     */
    private boolean checkOtherLogin(String userId) {
        //检查一个设备的某个账号是否已在其他地方登陆过了
        AppInfoHelper appInfoHelper = new AppInfoHelper(this);
        String deviceId = appInfoHelper.getChannel();
        String url = ApiUrls.getCheckLoginUrl() + "?userid=" + userId + "&deviceid=" + deviceId;
        Log.d(tag,"isOtherLogin url : " + url);
        // Method 0 is a GET in Volley, so the request has no body and all parameters travel in the
        // query string.
        Request<JSONObject> request = new JsonObjectRequest(
                0, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(tag, "response : " + response.toString());

                // The response is parsed again with fastjson only to read the integer code; a
                // missing code reads as 0 and counts as no conflict.
                int code = JSON.parseObject(response.toString()).getIntValue("code");
                if (code == 1) {
                    Log.d(tag, "已在其它设备上登录过了，需要重新登录");

                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);

                } else {
                    Log.d(tag, "没有在其它设备上登录过");

                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                VolleyLog.e("Error: ",
                        e.getMessage());

                // A network failure also shows a toast and posts message 0, so the user stays
                // signed in.
                Toast.makeText(HomeMainActivity.this, "网络错误", Toast.LENGTH_SHORT).show();

                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }
        );

        //修改超时时间和重试次数
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, 2, 1F));
        //使用自定义的队列管理
        VolleyHelper.getRequestQueue().add(request);

        return false;
    }

    private void registerMusicNoiseReceiver() {
        IntentFilter audioNoiseFilter = new IntentFilter(
                AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(musicNoiseReceiver, audioNoiseFilter);
    }

    /**
     * Registers four system receivers on the activity context, plus the local message receiver;
     * onDestroy unregisters the same set. It is called from initView.
     */
    private void registerReceivers(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        screenOnReceiver = new ScreenOnReceiver();
        registerReceiver(screenOnReceiver, filter);

        //Push
        IntentFilter pushFilter = new IntentFilter();
        pushFilter.addAction(MessageKeys.PUSH_ACTION);
        pushReceiver = new MyPushReceiver();
        registerReceiver(pushReceiver, pushFilter);

        //新数据监听
        registerLocalReceiver();

        //音频输出变化监听
        registerMusicNoiseReceiver();

        //网络监听
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // A server reply with code "1" carries both the latest version number and the flag for the
        // recommend-note fragment; any other code or a failure changes nothing.
        NetDao.checkUpdate(this, new NetDao.OnCheckUpdateListener() {

            @Override
            public void onFailed(int code, String result) {

            }

            @Override
            public void onSuccess(CheckUpdateData rspData) {

                String code = rspData.getBody().getCode();
                if ("1".equals(code)) {

                    //对比版本号
                    if(AppInfoHelper.getVersionCode() != rspData.getBody().getVersionCode()) {
                        // Only a newer server version opens the dialog. Example: installed 12 and
                        // server 13 shows it; server 11 or 12 does nothing.
                        if(AppInfoHelper.getVersionCode() < rspData.getBody().getVersionCode()) {
                            showUpdateDialog(rspData.getBody().getUpdateUrl(), rspData.getBody().getVersionCode());
                        }
                    }

                    //推荐视界切换
                    boolean recommendNoteChange = rspData.getBody().isShowRecommendNoteFragment();
                    // The flag is saved every time, but DiscoverChangeEvent is posted only when it
                    // differs from the stored value, so listeners rebuild only on a real change.
                    boolean oldValue = AppPrefs.isShowRecommendNoteFragment();
                    AppPrefs.setShowRecommendNoteFragment(recommendNoteChange);
                    if(recommendNoteChange != oldValue){
                        EventBus.getDefault().post(new DiscoverChangeEvent());
                    }
                }
            }
        });
    }

    //显示注册奖励
    private void showRegisterReward(){
        // Asks the server to record the registration task. The reward popup appears only if the
        // reply marks the action as done and the activity is not finishing, since the popup
        // anchors on containerLayout.
        NetDao.actionRegister(this, new NetDao.OnLevelRspBeanListener() {

            @Override
            public void onFailed(int code, String result) {

            }

            @Override
            public void onSuccess(LevelRspBean rspBean) {

                if(rspBean.isAction() && !HomeMainActivity.this.isFinishing()){
                    UiHelper.showPopup(containerLayout, "恭喜完成注册任务，获得如下奖励",
                            rspBean.getGoldCoin(), rspBean.getExperience());
                }
            }
        });
    }

    /**
     * Handles three local actions. The message-remind action recomputes the tab-3 badge. The
     * other-login and login-out actions show a toast, clear user data, log out, exit the app and
     * open the login screen with the task cleared.
     */
    private class MessageRemindReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if("notify_message_remind".equals(intent.getAction())){
                refreshCommentBadge();
            } else if (IntentExtras.ACTION_OTHER_LOGIN.equals(intent.getAction())
                    || IntentExtras.notifyLoginOut.equals(intent.getAction())) {
                // logged in on another device, or logged out by the server: back to login, as status 4 does
                Toast.makeText(HomeMainActivity.this, "您的账号已在其他设备登录，请重新登录", Toast.LENGTH_LONG).show();
                AppPrefs2.clearUserData();
                AppPrefs2.logout(HomeMainActivity.this);
                ZensatraApplication.exitApp();
                startActivity(new Intent(HomeMainActivity.this, SelectLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }

    }

    /**
     * Stores the server's unread comment count in the comment session row, then sends the
     * message-remind action that MessageRemindReceiver listens for to recount the badge.
     */
    private void refreshCommentUnread() {
        NetDao.findUnreadCommentNum(this, new NetDao.OnUnreadNumListener() {

            @Override
            public void onFailed(int code, String result) {

            }

            @Override
            public void onSuccess(FindUnreadNumRspBean rspBean) {
                int unreadNum = rspBean.getBody().getUnreadNum();

                // Needs the session row to exist; initView creates the rows through initSessions
                // only when a user is logged in.
                SessionBean bean = sessionDao.getSession("id_session_comment");
                bean.setNewMsgnumber(unreadNum);
                sessionDao.update(bean);

                //更新消息界面的评论数量
                BroadcastHelper.sendBroadcast(HomeMainActivity.this, "notify_message_remind");
            }
        });
    }

    /**
     * Same flow as refreshCommentUnread, for likes, using the like session row.
     */
    private void refreshLikeUnread() {
        NetDao.findUnreadLikeNum(this, new NetDao.OnUnreadNumListener() {

            @Override
            public void onFailed(int code, String result) {

            }

            @Override
            public void onSuccess(FindUnreadNumRspBean rspBean) {
                int unreadNum = rspBean.getBody().getUnreadNum();

                SessionBean bean = sessionDao.getSession("id_session_like");
                bean.setNewMsgnumber(unreadNum);
                sessionDao.update(bean);

                //更新消息界面的点赞数量
                BroadcastHelper.sendBroadcast(HomeMainActivity.this, "notify_message_remind");
            }
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_home_main);
    }

    /**
     * Needs the DAO fields and tabLayout set by initView, since the badge refreshes read them.
     * Steps run in this order: login check, unread counts, badges, update check, then plan sync.
     */
    @Override
    protected void initData() {
        checkOtherLogin(AppPrefs2.getUserId());
        refreshCommentUnread();
        refreshLikeUnread();
        refreshSuperviseBadge();
        refreshPlanBadge();
        refreshFolderBadge();

        //版本更新
        checkUpdate();

        AppPrefs.setDateDescription("");

        //首次登陆同步
        if (AppPrefs.isFirstLoginOpenMain()) {
            // The first-login flag is cleared before syncing, so a failed sync is not repeated as
            // a first login on the next start.
            AppPrefs.setFirstLoginOpenMain(false);

            syncSupervisePlans(AppPrefs2.getUserId());
            syncPlanList();
            //首次显示激励
            if (AppPrefs.isShowIncentive()) {
                NoteDialogs.showIncentiveDialog(this);
            }
        } else {
            //判断按照现在的时间戳，是否应该请求
            try {
                // Later starts sync plans only when no sync date is stored, or when the stored
                // date differs from today's formatted date (compareDate gives a nonzero result).
                // Example: a date stored on an earlier day triggers syncPlanList; today's date
                // skips it. A ParseException skips the sync for this start.
                if(!TextUtils.isEmpty(AppPrefs.getSyncPlanDate())) {
                    if (DateTimeUtils.compareDate(AppPrefs.getSyncPlanDate(),
                            DateTimeUtils.formatDate(System.currentTimeMillis())) != 0) {
                        syncPlanList();
                    }
                }else{
                    syncPlanList();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        //根笔记夹引导
        if (AppPrefs.isShowNoteGuide()) {
            // The flag is cleared before the import, so the guide note goes into the root folder
            // only once.
            AppPrefs.setShowNoteGuide(false);
            NoteDao.importNoteFromRaw(this, NoteFolderDao.getRootFolder(this), R.raw.welcome_guide_2);
        }
    }

    @Override
    protected void initView() {
        // Analytics starts only when the preference allows it, tagged with the channel from
        // ChannelHelper.
        if (AppPrefs.isAnalyticsEnabled()) {
            String channel = ChannelHelper.getChannel(getApplicationContext());
            UMConfigure.init(this, MessageKeys.UMENG_APP_KEY, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
            System.out.println("=====UMENG_CHANNEL====>" + channel);
        }

        SoundPlayer.init(this);

        app = ZensatraApplication.getIntance();
        // Receivers are registered before the DAO fields below are assigned.
        registerReceivers();
        /** 接收个推消息 */
        PushManager.getInstance().initialize(getApplicationContext());
        new ServiceHolder();
        /** 数据库 */
        sessionDao = new SessionDao(this);
        // The DAOs are created before initViews and setupTabs, and the badge refreshes in initData
        // read them afterwards.
        planDao = new PlanDetailDao(this);
        supervisionPlanDao = new SupervisionPlanDao(this);
        /** 初始化view */
        initViews();// 初始化布局
        setupTabs();
        /** 初始化viewpager设置adapter */
        initViewPager();// 初始化PagerAdapter

        // Session rows are created only on a logged-in start; the unread refreshes and
        // refreshCommentBadge read them.
        if (AppPrefs2.isLoggedIn()) {
            sessionDao.initSessions();
        }

        //注册奖励
        if(AppPrefs.isShowRegisterReward()) {
            showRegisterReward();
        }
    }

    @Override
    protected void settingActionBar(androidx.appcompat.app.ActionBar actionBar) {
    }

    @Override
    public boolean isSupportSwipeBack() {
        // Swipe-back is offered only when no navigation bar is shown.
        boolean state = !checkNavigationBarShow();
        return state;
    }

    /**
     * Re-reads the account status after a limit message. Status 4 runs the same logout sequence as
     * MessageRemindReceiver, without the toast. Statuses 1 to 3, and any other value, leave the
     * user signed in.
     */
    @Subscribe
    public void onAccountLimitMsgEvent(AccountLimitMsgEvent msg) {
        NetDao.getUserInfo(this, AppPrefs2.getUserId(), new NetDao.OnUserInfoListener() {
            @Override
            public void onFailed(int code, String result) {

            }

            @Override
            public void onSuccess(UserInfoData rspData) {
                int status = rspData.getBody().getUserinfo().getStatus();
                switch (status) {
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                    case 4:
                        AppPrefs2.clearUserData();
                        AppPrefs2.logout(HomeMainActivity.this);

                        //清除应用中的相关缓存信息
                        ZensatraApplication.exitApp();

                        // 跳转到登录界面
                        Intent intent = new Intent(HomeMainActivity.this, SelectLoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10086 is the request code passed by openUnknownSourceSettings. On a RESULT_OK return the
        // install is tried again with the saved apkFile, which shows the dialog again if the
        // permission is still missing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10086) {
                installApk(apkFile);
            }
        }
    }

    @Subscribe
    public void onAddPlanunitEvent(AddPlanunitEvent event) {
        // Unit type 2 switches the pager to page 1 (MainTabFragment); the tab bar follows through
        // PageChangeListener.
        if (event.getPlanDetailUnit().getUnitType() == 2) {
            viewPager.setCurrentItem(1);
        }
    }

    @Subscribe
    public void onApplyEnterPlanMsgEvent(ApplyEnterPlanMsgEvent msg) {
        refreshPlanBadge();
    }

    @Override
    public void onClick(View view) {
        // Handles the three views that bindBottomView wires in the add dialog. Each one dismisses
        // the dialog, and a null dialog returns before the dismiss.
        switch (view.getId()) {
            case R.id.tvAddPlan:
                MobclickAgent.onEvent(this, MessageKeys.EVENT_ADD_PLAN);
                Navigator.openAddNewPlan(this);
                if (bottomDialog == null) return;
                bottomDialog.dismiss();
                break;
            case R.id.tvPublishMainstay:
                Navigator.openAddPost(this);
                if (bottomDialog == null) return;
                bottomDialog.dismiss();
                break;
            case R.id.imgCancel:
                if (bottomDialog == null) return;
                bottomDialog.dismiss();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The two anonymous receivers are never null. The screen and push receivers are null only
        // if registerReceivers did not run. The local receiver is removed too, all before
        // super.onDestroy.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }

        if (musicNoiseReceiver != null) {
            unregisterReceiver(musicNoiseReceiver);
        }

        if (screenOnReceiver != null) {
            unregisterReceiver(screenOnReceiver);
        }

        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
        }

        unregisterLocalReceiver();
        super.onDestroy();
    }

    @Subscribe
    public void onFollowNoteEvent(FollowNoteEvent event) {
        refreshFolderBadge();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in a fixed order: the picture viewer first, then the home popup when tab 0
        // is selected, then a double press to exit. Two presses within 2000 ms pass through.
        // Example: presses at 0 and 1500 ms exit; presses at 0 and 2500 ms only show the toast
        // again. lastBackPressTime starts at 0, so the first press always shows the toast.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if(scannerPicturePopupWindow != null && scannerPicturePopupWindow.isShowing()) {
                scannerPicturePopupWindow.dismissPopupWindow();
                return true;
            }

            // The drawer is checked only while slot 0 is selected, so a drawer left open on page 0
            // does not block the back press on other tabs.
            if(selectedTab == 0){
                if(homeFragment != null && homeFragment.isDrawerOpen()){
                    homeFragment.closeDrawer();
                    return true;
                }
            }

            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTime;
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void onNewFansAddEvent(NewFansAddEvent event) {
        refreshCommentBadge();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records in preferences that this screen has left the foreground.
        AppPrefs.setForeground(false);
    }

    @Subscribe
    public void onPayPlanRemindEvent(PayPlanRemindEvent event) {
        refreshSuperviseBadge();
    }

    @Subscribe
    public void onPlanNewMsgEvent(PlanNewMsgEvent event) {
        refreshPlanBadge();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The push SDK is initialized again on every resume, as in initView.
        PushManager.getInstance().initialize(getApplicationContext());
    }

    @Subscribe
    public void onRewardEvent(RewardEvent event) {
        refreshSuperviseBadge();
    }

    @Subscribe
    public void onSupervisePlanUpdateEvent(
            SupervisePlanRemindEvent event) {
        refreshSuperviseBadge();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected boolean shouldBindEvent() {
        return true;
    }

    /**
     * Tab slots map to pages as 0→0, 1→1, 3→2 and 4→3. Slot 2 opens the add dialog on both tap and
     * re-tap, and leaves selectedTab and the page unchanged.
     */
    private void setupTabs() {
        bottomLayout.setOnClickListener(this);

        tabLayout.setOnTabSelectedListener(new HomeTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                switch (position) {
                    case 0:// 计划
                        selectedTab = position;
                        viewPager.setCurrentItem(0, false);
                        break;
                    case 1:// 视界
                        selectedTab = position;
                        viewPager.setCurrentItem(1, false);
                        break;
                    case 2:// 增加
                        showBottomDialog();
                        break;
                    case 3:// 消息
                    case 4:// 监督
                        selectedTab = position;
                        // Example: slot 3 gives page 3 - 1 = 2 (MessageFragment), and slot 4 gives
                        // page 3 (MineFragment). Passing false switches without the scroll
                        // animation.
                        viewPager.setCurrentItem(position<3?1:position-1, false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabReselected(int position) {
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:// 增加
                        showBottomDialog();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Keeps the tab bar in step with the pager by passing the selected page index to
     * setCurrentItem.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        @Override
        public void onPageSelected(int i) {
            tabLayout.setCurrentItem(i);
        }
    }

    /**
     * Public background switches for containerLayout, one black and one white, for callers outside
     * this class.
     */
    public void setDarkBackground() {
        containerLayout.setBackgroundColor(getResources().getColor(R.color.black));
    }

    public void setLightBackground() {
        containerLayout.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Registers MessageRemindReceiver only once: a non-null receiver means it is already
     * registered. unregisterLocalReceiver resets the field to null, so a later call can register
     * again.
     */
    protected void registerLocalReceiver() {
        // 注册新消息监听
        if (messageReceiver == null) {
            messageReceiver = new MessageRemindReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("notify_message_remind");
            filter.addAction(IntentExtras.ACTION_OTHER_LOGIN);
            filter.addAction(IntentExtras.notifyLoginOut);
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            localBroadcastManager.registerReceiver(messageReceiver, filter);
        }
    }

    /**
     * 取消注册新消息监听
     */
    protected void unregisterLocalReceiver() {
        if(messageReceiver != null){
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            localBroadcastManager.unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
    }

    /**
     * Created while the activity is built on the main thread, so messages are handled on the UI
     * thread. Message 0 means no conflict, 1 means a conflict, and 9999 carries a downloaded file
     * in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (!initialized) {
                        initialized = true;
                    }
                    break;
                case 1:

                    Intent intent = new Intent(IntentExtras.ACTION_OTHER_LOGIN);
                    // The broadcast reaches MessageRemindReceiver, which runs the logout.
                    LocalBroadcastManager.getInstance(app).sendBroadcast(intent);

                    break;
                case 9999://安装apk
                    // msg.obj must be a File. It is saved in apkFile for the retry in
                    // onActivityResult.
                    apkFile = (File) msg.obj;
                    installApk(apkFile);
                    break;
            }
        }

    };
    private long lastBackPressTime = 0;

    /**
     * 同步云端备忘录
     */
    private void syncRecorders() {
        // Replays locally queued note operations (recorders) against the server. Records are split
        // by operation, and contradictory or redundant ones are dropped from the list and from the
        // database. Each remaining record is sent. A record is deleted locally only when the
        // server returns code "1", so failed ones stay queued for the next connected event.
        final NoteDao noteDao = new NoteDao(HomeMainActivity.this);
        List<NoteRecorder> localRecorderList = noteDao.listRecorders();
        if (localRecorderList.size() > 0) {

            //取出delete记录
            List<NoteRecorder> deleteList = new ArrayList<>();
            // Scans backwards so each removal leaves unvisited indexes in place; deleteList
            // therefore holds delete records in reverse list order.
            for (int i = localRecorderList.size() - 1; i >= 0; i--) {
                NoteRecorder localRecorder = localRecorderList.get(i);
                if (localRecorder.getOperate().equals("delete")) {
                    deleteList.add(localRecorder);
                    localRecorderList.remove(localRecorder);
                }
            }
            //同一笔记既有delete又有其它记录时，去掉其它记录；其它记录为add时delete记录也去掉
            for (int i = deleteList.size() - 1; i >= 0; i--) {
                NoteRecorder deleteRecorder = deleteList.get(i);
                // For each delete record, only the first other record of the same note is dropped.
                // If that record was an add, the note never reached the server, so the delete is
                // dropped too. Example: add(N) then delete(N) removes both and sends nothing for
                // N; update(N) then delete(N) leaves only the delete.
                for (NoteRecorder localRecorder : localRecorderList) {
                    if (deleteRecorder.getNoteId().equals(localRecorder.getNoteId())) {
                        localRecorderList.remove(localRecorder);
                        noteDao.deleteRecorder(localRecorder.getRecorderId());
                        if ("add".equals(localRecorder.getOperate())) {
                            deleteList.remove(deleteRecorder);
                            noteDao.deleteRecorder(deleteRecorder.getRecorderId());
                        }
                        break;
                    }
                }
            }

            //取出update记录
            List<NoteRecorder> updatesList = new ArrayList<>();
            for (int i = localRecorderList.size() - 1; i >= 0; i--) {
                NoteRecorder localRecorder = localRecorderList.get(i);
                if (localRecorder.getOperate().equals("update")) {
                    updatesList.add(localRecorder);
                    localRecorderList.remove(localRecorder);
                }
            }
            //同一笔记还有add记录时，去掉一条update记录
            for (NoteRecorder localRecorder : localRecorderList) {
                for (NoteRecorder updateRecorder : updatesList) {
                    if ("add".equals(localRecorder.getOperate())
                            && updateRecorder.getNoteId().equals(localRecorder.getNoteId())) {
                        updatesList.remove(updateRecorder);
                        noteDao.deleteRecorder(updateRecorder.getRecorderId());
                        break;
                    }
                }
            }
            //判断update操作，去除重复的记录
            for (int i = updatesList.size() - 1; i >= 0; i--) {
                NoteRecorder previousRecorder = updatesList.get(i);
                for (int j = i - 1; j >= 0; j--) {
                    NoteRecorder nextRecorder = updatesList.get(j);
                    if (previousRecorder.getNoteId().equals(nextRecorder.getNoteId())) {
                        updatesList.remove(previousRecorder);
                        noteDao.deleteRecorder(previousRecorder.getRecorderId());
                        break;
                    }
                }
            }

            //判断updateNoteListAttr操作，去除重复的记录
            List<NoteRecorder> updateNoteListAttrList = new ArrayList<>();
            for (int i = localRecorderList.size() - 1; i >= 0; i--) {
                NoteRecorder localRecorder = localRecorderList.get(i);
                if (localRecorder.getOperate().equals("updateNoteListAttr")) {
                    updateNoteListAttrList.add(localRecorder);
                    localRecorderList.remove(localRecorder);
                }
            }
            // Same dedup rule as for updates, applied to list-attribute records of the same note.
            for (int i = updateNoteListAttrList.size() - 1; i >= 0; i--) {
                NoteRecorder previousRecorder = updateNoteListAttrList.get(i);
                for (int j = i - 1; j >= 0; j--) {
                    NoteRecorder nextRecorder = updateNoteListAttrList.get(j);
                    if (previousRecorder.getNoteId().equals(nextRecorder.getNoteId())) {
                        updateNoteListAttrList.remove(previousRecorder);
                        //删除前面的数据
                        noteDao.deleteRecorder(previousRecorder.getRecorderId());
                        break;
                    }
                }
            }

            // Send order: remaining adds and any unrecognised operations first, then deletes,
            // updates and list-attribute updates.
            localRecorderList.addAll(deleteList);
            localRecorderList.addAll(updatesList);
            localRecorderList.addAll(updateNoteListAttrList);
            //循环同步记录
            for (final NoteRecorder recorder : localRecorderList) {
                final Note note;
                // A record without a note id is dropped without any request.
                if(TextUtils.isEmpty(recorder.getNoteId())) {
                    //如果是空的数据，则直接删除
                    noteDao.deleteRecorder(recorder.getRecorderId());
                }else{
                    // The note is read once and shared with the callback; for an add, the orderId
                    // returned by the server is written back to that note.
                    note = noteDao.getNoteById(recorder.getNoteId());
                    if (recorder.getOperate().equals("add")) {
                        NetNoteDao.addNote(HomeMainActivity.this, note, new NetNoteDao.OnAddNoteDataListener() {
                            @Override
                            public void onFailed(int code, String result) {}

                            @Override
                            public void onSuccess(AddNoteRspData rspData) {
                                if ("1".equals(rspData.getBody().getCode())) {
                                    //删除记录
                                    noteDao.deleteRecorder(recorder.getRecorderId());
                                    noteDao.updateOrderId(note.getNoteId(), rspData.getBody().getOrderId());
                                }
                            }
                        });
                    } else if (recorder.getOperate().equals("delete")) {
                        NetNoteDao.deleteNote(HomeMainActivity.this, recorder.getNoteId(), new NetDao.OnRequestDataListener() {

                            @Override
                            public void onFailed(int code, String result) {
                            }

                            @Override
                            public void onSuccess(RequestData rspData) {
                                if ("1".equals(rspData.getBody().getCode())) {
                                    //删除记录
                                    noteDao.deleteRecorder(recorder.getRecorderId());
                                }
                            }
                        });
                    } else if (recorder.getOperate().equals("update")) {
                        NetNoteDao.updateNote(HomeMainActivity.this, note, new NetDao.OnRequestDataListener() {

                            @Override
                            public void onFailed(int code, String result) {
                            }

                            @Override
                            public void onSuccess(RequestData rspData) {
                                if ("1".equals(rspData.getBody().getCode())) {
                                    //删除记录
                                    noteDao.deleteRecorder(recorder.getRecorderId());
                                }
                            }
                        });
                    } else if (recorder.getOperate().equals("updateNoteListAttr")) {
                        // This operation sends the notes that listNotesByEditBean returns for the
                        // record's note id, not a single note.
                        NetNoteDao.updateNoteListAttr(noteDao.listNotesByEditBean(recorder.getNoteId()), new NetDao.OnRequestDataListener() {

                            @Override
                            public void onFailed(int code, String result) {
                            }

                            @Override
                            public void onSuccess(RequestData rspData) {
                                if ("1".equals(rspData.getBody().getCode())) {
                                    //删除记录
                                    noteDao.deleteRecorder(recorder.getRecorderId());
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 同步根目录
     */
    private synchronized void syncRootFolder(){
        // Runs only when a folder update time is stored; with none stored, nothing syncs here. It
        // fetches the server root time and calls syncFolders only when that time differs from the
        // stored string; equal strings only log.
        final String oldTime = AppPrefs.getFolderUpdateTime();

        if(!TextUtils.isEmpty(oldTime)) {

            NetNoteDao.getRootFolderUpdateTime(this, new NetNoteDao.OnRootFolderUpdateTimeListener() {
                @Override
                public void onFailed(int code, String result) {

                }

                @Override
                public void onSuccess(RootFolderUpdateTimeRspBean rspBean) {
                    if ("1".equals(rspBean.getBody().getCode())) {
                        String serverTime = rspBean.getBody().getRootFolderUpdateTime();

                        boolean isSame = false;

                        if(serverTime.equals(oldTime)){
                            isSame = true;
                        }

                        if (isSame) {
                            System.out.println("=======不需要更新======>");
                        } else {
                            syncFolders(serverTime, oldTime);
                        }
                    }
                }
            });
        }
    }

    private void refreshFolderBadge(){
        // Badge 1 shows while the followed-note counter is positive.
        if(AppPrefs.getFollowNoteNum()>0){
            tabLayout.showBadge(1);
        }else{
            tabLayout.hideBadge(1);
        }
    }

    private void refreshCommentBadge() {
        // Badge 3 sums the unread counts of all session rows plus the new-fans counter. Example:
        // comments 2, likes 0 and fans 0 give 2 > 0, so it shows; all zero hides it.
        int total = 0;
        List<SessionBean> beanList = sessionDao.findAll();
        for(SessionBean bean : beanList){
            total += bean.getNewMsgnumber();
        }

        if(total+AppPrefs.getNewFansCount()>0){
            tabLayout.showBadge(3);
        }else{
            tabLayout.hideBadge(3);
        }
    }

    private void bindBottomView(View contentView) {
        // Wires the three views of the add dialog to onClick, which dispatches on their ids.
        TextView tvAddPlan = contentView.findViewById(R.id.tvAddPlan);
        TextView tvPublishMainstay = contentView.findViewById(R.id.tvPublishMainstay);
        ImageView imgCancel = contentView.findViewById(R.id.imgCancel);

        tvAddPlan.setOnClickListener(HomeMainActivity.this);
        tvPublishMainstay.setOnClickListener(HomeMainActivity.this);
        imgCancel.setOnClickListener(HomeMainActivity.this);
    }

    private void refreshSuperviseBadge() {
        // Badge 4 sums the unread counts of the supervision rows and three preference counters:
        // pay-plan reminders, rewards and coin pay-plan reminders.
        int total = 0;
        List<SupervisionPlan> supervisePlanList = supervisionPlanDao.queryAll();
        for(SupervisionPlan supervisionPlan : supervisePlanList){
            total += supervisionPlan.getUnreadNum();
        }

        if(total+AppPrefs.getPayPlanRemindNum() + AppPrefs.getRewardMeNum() + AppPrefs.getCoinPayPlanRemindNum() >0){
            tabLayout.showBadge(4);
        }else{
            tabLayout.hideBadge(4);
        }
    }

    private void refreshPlanBadge() {
        // Badge 0 adds the plan message total to the apply-to-plan counter.
        PlanNewMsgDao planNewMsgDao = new PlanNewMsgDao(this);
        int total = planNewMsgDao.getTotalCount();

        if(total+AppPrefs.getApplyPlanMsgNum()>0){
            tabLayout.showBadge(0);
        }else{
            tabLayout.hideBadge(0);
        }
    }

    private void showBottomDialog() {
        // A new dialog is built on each call, and the field points to the latest, so onClick
        // dismisses the one currently showing.
        bottomDialog = BottomDialog.create(getSupportFragmentManager())
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View contentView) {
                        bindBottomView(contentView);
                    }
                })
                .setLayoutRes(R.layout.view_bottom_add)
                .show();
    }

    /**
     * 显示跟新对话框
     */
    private void showUpdateDialog(final String updateUrl, final int versionCode) {
        // Confirming starts a download into the cache directory under a name built from the
        // version, for example 13 gives superplan_13.apk. Cancel only closes the dialog.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(HomeMainActivity.this)
                .title("更新提示")
                .backgroundColorRes(R.color.divider_color)
                .titleColorRes(R.color.c777777)
                .contentColorRes(R.color.c777777)
                .content("有新的版本可以更新，请立即去各大应用商店下载更新!")
                .positiveText("确定")
                .positiveColorRes(R.color.c777777)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // handler's 9999 installs the downloaded file
                        ApkUpdater.startDownload(HomeMainActivity.this, handler, updateUrl,
                                new File(getCacheDir(), "superplan_" + versionCode + ".apk").getPath());
                    }
                });

        builder.negativeText("取消");
        builder.show();
    }

    private void openUnknownSourceSettings(){
        // Opens the unknown-sources page for this package; request code 10086 lets
        // onActivityResult recognise the return.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent installIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(installIntent, 10086);
    }

    /**
     * 同步云端计划列表
     */
    private void syncPlanList(){
        // Code "1" updates the plan shortcuts, saves each plan and records the sync date that
        // initData compares with today. Any other code shows the server message. A failure leaves
        // the date unchanged, so the next start tries again.
        NetDao.syncPlanList(this, new NetDao.OnFindPlanListListener() {
            @Override
            public void onSuccess(PlanListRspBean rspBean) {
                boolean isUpdate = "1".equals(rspBean.getBody().getCode());
                PlanListRspBean.BodyEntity body = rspBean.getBody();
                if (isUpdate) {
                    List<PlanDetail> planList = body.getPlanlist();
                    CommonUtils.updatePlanShortcuts(HomeMainActivity.this, planList);
                    //同步计划
                    for (PlanDetail planDetail : planList) {
                        planDao.save(planDetail);
                    }

                    AppPrefs.setSyncPlanDate();
                } else {
                    String message = body.getMessage();
                    UiHelper.showToast(message);
                }
            }

            @Override
            public void onFailed(int code, String result) {

            }
        });
    }
}

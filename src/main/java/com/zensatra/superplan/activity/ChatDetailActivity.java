package com.zensatra.superplan.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.model.SessionBean;
import com.zensatra.superplan.bean.requestbean.FindUserInfoRequestBean;
import com.zensatra.superplan.bean.requestbean.SendChatMsgRequestBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.bean.response.UserInfoData;
import com.zensatra.superplan.db.model.ChatDetailInfo;
import com.zensatra.superplan.db.model.UserInfo;
import com.zensatra.superplan.httpmanager.BaseRequest;
import com.zensatra.superplan.httpmanager.RequestManager;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.adapter.ChatMessageAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.db.ChatDetailDao;
import app.db.SessionDao;
import app.util.AppPrefs2;
import app.util.Navigator;
import app.util.UiHelper;

import api.constants.ApiUrls;
import api.constants.IntentExtras;

/**
 * Shows one conversation. sessionId is the other user's id, taken from the launching intent.
 */
public class ChatDetailActivity extends BaseActivity implements View.OnClickListener {

    //聊天内容容器
    private ListView listView;
    //聊天内容输入框
    private EditText inputEdit;
    //聊天服务对象的id
    private String sessionId;
    //发送按钮
    private Button sendButton;
    //目标用户的名字
    private String targetUserName;
    //目标用户的头像路径
    private String targetUserIcon;
    //本地广播管理
    private LocalBroadcastManager broadcastManager;

    private ActionBar actionBar;

    private MessageReceiver receiver;
    //聊天内容数据库
    private ChatDetailDao chatDao;
    //聊天服务数据库
    private SessionDao sessionDao;
    //聊天内容分页
    private int page = 1;

    //历史聊天内容数目
    private int historyCount = 0;

    //聊天记录适配器
    private ChatMessageAdapter adapter;
    private RelativeLayout chatLayout;
    //是否正在加载历史记录
    private boolean loadingHistory = false;

    @Override
    public void finish() {
        super.finish();
    }

    //加载数据
    @Override
    protected void initData() {
        //注册广播
        registerReceiver();
        sessionDao = new SessionDao(this);
        chatDao = new ChatDetailDao(this);
        int mWindowHeight = getWindowManager().getDefaultDisplay().getHeight() / 3;
        sessionId = getIntent().getStringExtra(IntentExtras.userId);
        targetUserName = getIntent().getStringExtra(IntentExtras.userName);
        targetUserIcon = getIntent().getStringExtra("intent_usericon");
        adapter = new ChatMessageAdapter(this);
        // Loads page 1 and reverses it before showing it. Older pages loaded on scroll are
        // reversed the same way, so all rows stay in one order.
        List<ChatDetailInfo> list = chatDao.queryPage(sessionId, page);
        Collections.reverse(list);
        adapter.prependMessages(list);
        adapter.setMyAvatar(targetUserIcon);
        listView.setAdapter(adapter);
        // Jumps to the last row. With no rows this passes -1.
        listView.setSelection(adapter.getCount() - 1);
        loadUserInfo();
    }

    @Override
    protected void initView() {
        chatLayout = findViewById(R.id.base_layout);
        listView = findViewById(R.id.listview);
        inputEdit = findViewById(R.id.input_edit);
        sendButton = findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);
        // 监听输入法的出现
        chatLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                                                 // 当前布局是否被改变过
                                                 boolean mLayoutChagned = true;

                                                 // mLayoutChagned flips on every layout pass, so the
                                                 // jump to the bottom happens only on alternate
                                                 // passes (1st, 3rd, …). While history is loading,
                                                 // the selection stays on the first previously shown
                                                 // row instead.
                                                 @Override
                                                 public void onLayoutChange(View v,
                                                                            int left, int top, int right, int bottom,
                                                                            int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                                     // 主要是第一次布局，和第一次加载历史聊天记录，不情况下，让它到最底部
                                                     if (mLayoutChagned && !loadingHistory) {
                                                         listView.setSelection(adapter.getCount() - 1);
                                                     } else if (loadingHistory) {
                                                         listView.setSelection(historyCount);
                                                     }
                                                     // 加载完成后将之值为false, 以便影响其他时机
                                                     loadingHistory = false;
                                                     // 完成第一次布局，为false
                                                     mLayoutChagned = !mLayoutChagned;
                                                 }
                                             }
        );

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_button:
                String content = inputEdit.getText().toString();
                // Rejects empty text and anything over 800 characters. Exactly 800 is accepted and
                // 801 is refused.
                if (TextUtils.isEmpty(content)) {
                    UiHelper.showToast("不能发送空消息");
                } else if (content.length() > 800) {
                    UiHelper.showToast("发送的信息太长了");
                } else {
                    sendMessage(content);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chatdetail_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the unread count again when leaving, so messages that arrived while open are not
        // left counted.
        markSessionRead();
        unregisterReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                return true;
            case R.id.action_chatreport:
                Navigator.openChatReport(this, sessionId);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        markSessionRead();
        NotificationManager notificationManager = (NotificationManager) ChatDetailActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification with id 1.
        notificationManager.cancel(1);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_chat_detail);
    }

    //设置监听器
    @Override
    protected void setListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                //当前的firstVisibleItem位于顶部的第一item
                if (i == 0) {
                    View v = listView.getChildAt(0);
                    //条件一：当listView第一条展示的子View(position = 0)有视图并且视图到顶部距离是0，而不是负数
                    // 或者超出了屏幕顶部距离，这里0表示顶部为0的位置，你也可以传一个偏移量
                    //条件二：不处于正在加载状态
                    if (v != null && v.getTop() == 0 && !loadingHistory) {
                        // page is advanced before the query. If a page comes back empty, page
                        // stays advanced, so the next time the top is reached the page after it is
                        // queried.
                        page++;
                        List<ChatDetailInfo> list = chatDao.queryPage(sessionId, page);
                        // historyCount is the number of rows being prepended. Selecting that index
                        // keeps the formerly first row in place. For example, after prepending 20
                        // rows, index 20 is the old top row.
                        historyCount = list.size();
                        if (list.size() > 0) {
                            Collections.reverse(list);
                            // 征程正在加载中
                            loadingHistory = true;
                            adapter.prependMessages(list);
                            // 每次都必须设置setSelection, 否则会跳到最顶端
                            listView.setSelection(historyCount);
                        }
                    }
                }

                //设置加载更多的条件
                else if (i + i1 == i2) {//滚到listView的底部
                    //获取最后一个可见view
                    View lastVisibleItemView = listView.getChildAt(listView.getChildCount() - 1);
                    if (lastVisibleItemView != null && (
                            lastVisibleItemView.getBottom() <= listView.getHeight())) {
                    }
                }
            }
        });
    }
    //设置标题栏的标题
    @Override
    protected void settingActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
        actionBar.setTitle(targetUserName);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    //注册表广播
    protected void registerReceiver() {
        // Guarded so repeated calls do not register a second receiver.
        if (receiver == null) {
            receiver = new MessageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("notify_message_remind");
            broadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastManager.registerReceiver(receiver, filter);
        }

    }

    //发送信息
    public void sendMessage(String content) {
        // The message is stored and shown before the request goes out. sendstate starts as "true"
        // and becomes "false" only in onFailure.
        final ChatDetailInfo chatInfo = new ChatDetailInfo();
        chatInfo.setChatid(UUID.randomUUID().toString());
        chatInfo.setOtherUserid(sessionId);
        chatInfo.setChatcontent(content);
        chatInfo.setTime("" + new Date().getTime());
        chatInfo.setIssender("false");
        chatInfo.setSendstate("true");
        chatDao.insert(chatInfo);
        appendMessage(chatInfo);
        inputEdit.setText("");
        SendChatMsgRequestBean requestBean = new SendChatMsgRequestBean();
        requestBean.setFromuserid(AppPrefs2.getUserId());
        requestBean.setFromusername(AppPrefs2.getUserName());
        requestBean.setTouserid(sessionId);
        requestBean.setContent(content);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.PlanChatApi.sendMessage;
        request.extendArgs = requestBean;
        RequestManager.getInstance().requestPost(this, ApiUrls.PlanChatApi.planChatUrl, request, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object data, int statusCode, String statusMessage) {
                // The session row is created or updated only on a successful, non-null response.
                // Its unread count is reset to 0 either way.
                if (data != null) {
                    RequestData respData = (RequestData) data;
                    SessionBean sessionBean = sessionDao.querySession(sessionId);
                    if (sessionBean == null) {
                        sessionBean = new SessionBean();
                        sessionBean.setSessionid(sessionId);
                        sessionBean.setUserid(AppPrefs2.getUserId());
                        sessionBean.setNewMsgnumber(0);
                        sessionBean.setAdditional(content);
                        sessionBean.setTitle(targetUserName);
                        sessionBean.setSessionType("type_person");
                        sessionBean.setUpdateTime("" + new Date().getTime());
                        sessionDao.insert(sessionBean);
                    } else {
                        sessionBean.setTitle(targetUserName);
                        sessionBean.setAdditional(content);
                        sessionBean.setNewMsgnumber(0);
                        sessionBean.setUpdateTime("" + new Date().getTime());
                        sessionDao.update(sessionBean);
                    }
                    //通知服务信息更新
                    Intent intent = new Intent("notify_message_remind");
                    // This broadcast carries no bundle, so this activity's own MessageReceiver
                    // ignores it. Other listeners can still refresh.
                    LocalBroadcastManager.getInstance(ChatDetailActivity.this).sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // Marks the stored row as unsent and redraws, so the list shows the failed state.
                chatInfo.setSendstate("false");
                chatDao.update(chatInfo);
                adapter.notifyDataSetChanged();
            }
        });
    }

    //加载目标用户的信息
    private void loadUserInfo() {
        FindUserInfoRequestBean requestBody = new FindUserInfoRequestBean();
        requestBody.setTarUserId(sessionId);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.UserApi.finduserinfo;
        request.extendArgs = requestBody;
        RequestManager.getInstance().requestGet(this, ApiUrls.UserApi.userUrl, request, UserInfoData.class, new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object response, int statusCode, String statusMessage) {
                if (response != null) {
                    UserInfoData userInfoData = (UserInfoData) response;
                    // The response body is assumed present. Only the user info inside it is
                    // null-checked.
                    UserInfo userInfo = userInfoData.getBody().getUserinfo();
                    if (userInfo != null) {
                        //初始化目标用户的名称以及头像路径
                        targetUserName = userInfo.getUsername();
                        targetUserIcon = userInfo.getSiconpath();
                        adapter.setMyAvatar(targetUserIcon);
                        // Icon and title are written back only if a session row already exists. No
                        // row is created here.
                        SessionBean sessionBean = sessionDao.querySession(sessionId);
                        if (sessionBean != null) {
                            sessionBean.setIcon(targetUserIcon);
                            sessionBean.setTitle(targetUserName);
                            sessionDao.update(sessionBean);
                        }
                        if (actionBar != null) {
                            actionBar.setTitle(targetUserName);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String statusMessage) {
            }
        });
    }

    //取消注册广播
    protected void unregisterReceiver() {
        // Safe to call repeatedly: after the first call receiver is null and nothing happens.
        if (receiver != null) {
            broadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastManager.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    //将当前会化设置为已读
    private void markSessionRead() {
        // The unread count is reset and the broadcast is sent only when a session row exists for
        // sessionId.
        SessionBean sessionBean = sessionDao.querySession(sessionId);
        if (sessionBean != null) {
            sessionBean.setNewMsgnumber(0);
            sessionDao.update(sessionBean);
            Intent intent = new Intent("notify_message_remind");
            LocalBroadcastManager.getInstance(ChatDetailActivity.this).sendBroadcast(intent);
        }
    }

    //目前聊天页面添加新的对话内容
    public void appendMessage(ChatDetailInfo chatDetailInfo) {
        // Only messages for the open session are shown. getOtherUserid must be non-null for a
        // non-null message.
        if (chatDetailInfo != null && chatDetailInfo.getOtherUserid().equals(sessionId)) {
            adapter.addMessage(chatDetailInfo);
            adapter.notifyDataSetChanged();
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    /**
     * 广播接收器
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts that carry the chat bundle add a row. Bare refresh broadcasts are
            // ignored.
            if ("notify_message_remind".equals(intent.getAction())) {
                Bundle bundle = intent.getBundleExtra(IntentExtras.sendBundle);
                if (bundle != null) {
                    ChatDetailInfo chatDetailInfo = (ChatDetailInfo) bundle.getSerializable(IntentExtras.sendBundleChatDetailInfo);
                    appendMessage(chatDetailInfo);
                }
            }
        }
    }
}

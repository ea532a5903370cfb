package com.zensatra.superplan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.zensatra.superplan.bean.event.AccountLimitMsgEvent;
import com.zensatra.superplan.bean.event.ApplyEnterPlanMsgEvent;
import com.zensatra.superplan.bean.event.ApprovalApplyPlanEvent;
import com.zensatra.superplan.bean.event.FollowNoteEvent;
import com.zensatra.superplan.bean.event.NewFansAddEvent;
import com.zensatra.superplan.bean.event.NewSystemMessageEvent;
import com.zensatra.superplan.bean.event.PayPlanRemindEvent;
import com.zensatra.superplan.bean.event.PlanNewMsgEvent;
import com.zensatra.superplan.bean.event.RewardEvent;
import com.zensatra.superplan.bean.event.SupervisePlanRemindEvent;
import com.zensatra.superplan.bean.event.note.AddSharedNoteEvent;
import com.zensatra.superplan.bean.event.note.RemoveSharedNoteEvent;
import com.zensatra.superplan.bean.model.SessionBean;
import com.zensatra.superplan.bean.model.SystemMsgBean;
import com.zensatra.superplan.db.model.ChatDetailInfo;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.db.model.SupervisionPlan;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.utils.DateTimeUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.UUID;

import api.constants.IntentExtras;
import app.db.ChatDetailDao;
import app.db.MessageRepository;
import app.db.NoteDao;
import app.db.PlanNewMsgDao;
import app.db.SessionDao;
import app.db.SupervisionPlanDao;
import app.util.AppPrefs;
import app.util.AppPrefs2;
import app.util.BroadcastHelper;
import app.util.NotificationHelper;

public class MyPushReceiver extends BroadcastReceiver {

    private void handleChatMessage(Context context, ChatDetailInfo chatDetailInfo) {
        chatDetailInfo.setIssender("true");
        // 更新session好聊天记录
        SessionDao sessionDao = new SessionDao(context);
        SessionBean sessionBean = sessionDao.getSessionById(chatDetailInfo.getOtherUserid());
        if (sessionBean != null) {
            sessionBean.setAdditional(chatDetailInfo.getChatcontent());
            sessionBean.setTitle(chatDetailInfo.getUsername());
            sessionBean.setNewMsgnumber(sessionBean.getNewMsgnumber() + 1);
            sessionBean.setUpdateTime(chatDetailInfo.getTime());
            sessionDao.updateSession(sessionBean);
        } else {
            SessionBean sessionBean1 = new SessionBean();
            sessionBean1.setSessionid(chatDetailInfo.getOtherUserid());
            sessionBean1.setUserid(AppPrefs2.getUserId());
            sessionBean1.setNewMsgnumber(1);
            sessionBean1.setSessionType("type_person");
            sessionBean1.setAdditional(chatDetailInfo.getChatcontent());
            sessionBean1.setTitle(chatDetailInfo.getUsername());
            sessionBean1.setUpdateTime(chatDetailInfo.getTime());
            sessionDao.insertSession(sessionBean1);
        }
        ChatDetailDao chatDetailDao = new ChatDetailDao(context);
        chatDetailInfo.setChatid(UUID.randomUUID().toString());
        chatDetailDao.insert(chatDetailInfo);
        Intent intent = new Intent("notify_message_remind");
        Bundle bundle = new Bundle();
        bundle.putSerializable(IntentExtras.sendBundleChatDetailInfo, chatDetailInfo);
        intent.putExtra(IntentExtras.sendBundle, bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    private void handleNewAddFansMessage(Context context) {
        SessionDao sessionDao = new SessionDao(context);
        SessionBean sessionBean = sessionDao.getSessionById("id_session_fans");
        sessionBean.setNewMsgnumber(sessionBean.getNewMsgnumber() + 1);
        sessionDao.updateSession(sessionBean);
        NewFansAddEvent newFansAddEvent = new NewFansAddEvent();
        EventBus.getDefault().post(newFansAddEvent);
    }


    private void removeShortCut(Context context, String id) {
        NoteDao dao = new NoteDao(context);
        final Note note = dao.getNoteById(id);
        if (note != null) {
            CommonUtils.removeShortcuts(context, note.getNoteTitle(), Arrays.asList(note.getNoteId()));
            if (!TextUtils.isEmpty(note.getParentId())) {
                removeShortCut(context, note.getParentId());
            }
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String pushMsgData = intent.getStringExtra(IntentExtras.pushMsgData);
        Gson gson = new Gson();
        PushDataBean pushDataBean = gson.fromJson(pushMsgData, PushDataBean.class);
        String pushType = pushDataBean.getPushtype();
        if ("1".equals(pushType)) {
            ChatDetailInfo chatDetailInfo = pushDataBean.getChatDetailInfo();
            handleChatMessage(context, chatDetailInfo);
            NotificationHelper.showChatNotification(context, chatDetailInfo.getOtherUserid(), chatDetailInfo.getUsername(), chatDetailInfo.getChatcontent());
        } else if ("0".equals(pushType)) {
            PushDataBean.Content content = pushDataBean.getContent();
            String msgTypeStr = content.getMsgtype();
            if ("0".equals(msgTypeStr)) {
                // ignored
            } else if ("2".equals(msgTypeStr)) {
                // counted on the comment session row, which Home's badge and the messages tab read
                SessionDao sessionDao = new SessionDao(context);
                SessionBean sessionBean = sessionDao.getSessionById("id_session_comment");
                sessionBean.setNewMsgnumber(sessionBean.getNewMsgnumber() + 1);
                sessionDao.updateSession(sessionBean);
                BroadcastHelper.sendBroadcast(context, "notify_message_remind");
            } else if ("3".equals(msgTypeStr)) {
                // ignored
            } else if ("4".equals(msgTypeStr)) {
                // ignored
            } else if ("11".equals(msgTypeStr)) {
                EventBus.getDefault().post(new AccountLimitMsgEvent());
            } else if ("12".equals(msgTypeStr)) {
                // ignored
            } else if ("15".equals(msgTypeStr)) {
                final Long planId = pushDataBean.getContent().getPlanId();
                SupervisionPlanDao dao = new SupervisionPlanDao(context);
                SupervisionPlan plan = dao.queryByPlanId(planId);
                if (plan != null) {
                    plan.setUnreadNum(plan.getUnreadNum() + 1);
                    dao.updateUnreadNum(plan);
                }
                SupervisePlanRemindEvent event = new SupervisePlanRemindEvent();
                event.setPlanId(planId);
                EventBus.getDefault().post(event);
            } else if ("14".equals(msgTypeStr)) {
                Intent intent2 = new Intent(IntentExtras.notifyLoginOut);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
            } else if ("16".equals(msgTypeStr)) {
                NotificationHelper.showNotification(context, content.getData());
            } else if ("17".equals(msgTypeStr)) {
                handleNewAddFansMessage(context);
            } else if ("18".equals(msgTypeStr)) {
                AppPrefs.setPayPlanRemindNum(AppPrefs.getPayPlanRemindNum() + 1);
                EventBus.getDefault().post(new PayPlanRemindEvent());
            } else if ("19".equals(msgTypeStr)) {
                AppPrefs.setApplyPlanMsgNum(AppPrefs.getApplyPlanMsgNum() + 1);
                EventBus.getDefault().post(new ApplyEnterPlanMsgEvent());
            } else if ("20".equals(msgTypeStr)) {
                final Long planId = pushDataBean.getContent().getPlanId();
                PlanNewMsgDao planNewMsgDao = new PlanNewMsgDao(context);
                planNewMsgDao.save(planId, 1);
                EventBus.getDefault().post(new PlanNewMsgEvent());
                EventBus.getDefault().post(new ApprovalApplyPlanEvent());
            } else if ("21".equals(msgTypeStr)) {
                final Long planId = pushDataBean.getContent().getPlanId();
                PlanNewMsgDao planNewMsgDao = new PlanNewMsgDao(context);
                planNewMsgDao.save(planId, 1);
                EventBus.getDefault().post(new PlanNewMsgEvent());
            } else if ("22".equals(msgTypeStr)) {
                final Long planId = pushDataBean.getContent().getPlanId();
                final String planTitle = pushDataBean.getContent().getPlanName();
                Intent intent2 = new Intent(IntentExtras.notifyKickout);
                intent2.putExtra(IntentExtras.planDetailId, planId);
                intent2.putExtra(IntentExtras.planDetailTitle, planTitle);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
            } else if ("23".equals(msgTypeStr)) {
                final Long planId = pushDataBean.getContent().getPlanId();
                final String planTitle = pushDataBean.getContent().getPlanName();
                Intent intent2 = new Intent(IntentExtras.notifyPlanDissolution);
                intent2.putExtra(IntentExtras.planDetailId, planId);
                intent2.putExtra(IntentExtras.planDetailTitle, planTitle);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
            } else if ("24".equals(msgTypeStr)) {
                AppPrefs.setRewardMeNum(1);
                EventBus.getDefault().post(new RewardEvent());
            } else if ("25".equals(msgTypeStr)) {
                AppPrefs.setCoinPayPlanRemindNum(AppPrefs.getCoinPayPlanRemindNum() + 1);
                EventBus.getDefault().post(new PayPlanRemindEvent());
            } else if ("26".equals(msgTypeStr)) {
                AppPrefs.setFollowNoteNum(AppPrefs.getFollowNoteNum() + 1);
                EventBus.getDefault().post(new FollowNoteEvent());
            } else if ("43".equals(msgTypeStr)) {
                AppPrefs.setNewUnreadSystemMessageNum(AppPrefs.getNewUnreadSystemMessageNum() + 1);
                String msgContent = pushDataBean.getContent().getData();
                MessageRepository messageRepository = new MessageRepository(context);
                SystemMsgBean systemMsgBean = new SystemMsgBean();
                systemMsgBean.setMessage(msgContent);
                systemMsgBean.setCreateTime(DateTimeUtils.formatDate(System.currentTimeMillis()));
                systemMsgBean.setMsgType(0);
                messageRepository.saveSystemMessage(systemMsgBean);
                NewSystemMessageEvent newSystemMessageEvent = new NewSystemMessageEvent();
                EventBus.getDefault().post(newSystemMessageEvent);
            } else if ("44".equals(msgTypeStr)) {
                String noteId = pushDataBean.getContent().getData();
                AddSharedNoteEvent addSharedNoteEvent = new AddSharedNoteEvent(noteId);
                EventBus.getDefault().post(addSharedNoteEvent);
            } else if ("45".equals(msgTypeStr)) {
                String noteId = pushDataBean.getContent().getData();
                removeShortCut(context, noteId);
                RemoveSharedNoteEvent removeSharedNoteEvent = new RemoveSharedNoteEvent(noteId);
                EventBus.getDefault().post(removeSharedNoteEvent);
            }
        }
    }
}

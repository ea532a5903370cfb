/*
 * Builds explicit Intents for the app's screens: each static opener names one target activity,
 * copies its arguments into extras and calls startActivity on the given Context, and no opener
 * reads or writes any shared state. No opener adds Intent flags or asks for a result. Three of
 * them (openPreview, openBrowseCalendar, openUserIconDetail) also cast the context to Activity to
 * override the transition, so those three need an Activity. Keys come from IntentExtras constants
 * or string literals, and one constant often carries different values for different screens, so a
 * key's meaning holds only for its target activity. Screens reached by several openers, such as
 * NoteDetailActivity, CalendarActivity and MyPlanDetailActivity2, see some extras absent depending
 * on which opener ran, and several constants differ only in letter case, such as n and N or p and
 * P.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import api.constants.IntentExtras;

import com.zensatra.superplan.activity.AddNewPlanActivity;
import com.zensatra.superplan.activity.AddPostActivity;
import com.zensatra.superplan.activity.AgreementActivity;
import com.zensatra.superplan.activity.BrowseCalendarActivity;
import com.zensatra.superplan.activity.CalendarActivity;
import com.zensatra.superplan.activity.ChatDetailActivity;
import com.zensatra.superplan.activity.CommentToMeActivity;
import com.zensatra.superplan.activity.EditPersonalInfoActivity;
import com.zensatra.superplan.activity.EditPlanContentActivity;
import com.zensatra.superplan.activity.EditPlanUnitContentActivity;
import com.zensatra.superplan.activity.FollowActivity;
import com.zensatra.superplan.activity.JoinPlanActivity;
import com.zensatra.superplan.activity.LikeToMeActivity;
import com.zensatra.superplan.activity.MyBuyPlanActivity;
import com.zensatra.superplan.activity.MyPlanDetailActivity2;
import com.zensatra.superplan.activity.MyPostListActivity;
import com.zensatra.superplan.activity.NewAddFansActivity;
import com.zensatra.superplan.activity.PersonSupervisePlanActivity;
import com.zensatra.superplan.activity.PlanGroupActivity;
import com.zensatra.superplan.activity.PlanUnitDetailActivity;
import com.zensatra.superplan.activity.PlanUnitDetailListActivity;
import com.zensatra.superplan.activity.RechargeVipActivity;
import com.zensatra.superplan.activity.ScannerPictureActivity;
import com.zensatra.superplan.activity.SelectTopicActivity;
import com.zensatra.superplan.activity.SupervisionListActivity;
import com.zensatra.superplan.activity.SystemMessageActivity;
import com.zensatra.superplan.activity.UserFansActivity;
import com.zensatra.superplan.activity.UserIconDetail;
import com.zensatra.superplan.activity.UserInfoDetailActivity;
import com.zensatra.superplan.activity.UserSettingActivity;
import com.zensatra.superplan.activity.WebViewActivity;
import com.zensatra.superplan.activity.honor.LevelIntroduceActivity;
import com.zensatra.superplan.activity.honor.MyGoldCoinActivity;
import com.zensatra.superplan.activity.honor.MyLevelActivity;
import com.zensatra.superplan.activity.note.AddSharedNoteActivity;
import com.zensatra.superplan.activity.note.MoveNoteActivity;
import com.zensatra.superplan.activity.note.NoteDetailActivity;
import com.zensatra.superplan.activity.note.PreViewActivity;
import com.zensatra.superplan.activity.note.ShareNoteSettingActivity;
import com.zensatra.superplan.activity.note.SharedNoteDetailActivity;
import com.zensatra.superplan.activity.note.ShowTemplateNoteActivity;
import com.zensatra.superplan.activity.note.TemplateNoteActivity;
import com.zensatra.superplan.activity.plan.ApplyEnterPlanMsgActivity;
import com.zensatra.superplan.activity.plan.ChatReportActivity;
import com.zensatra.superplan.activity.plan.ChatReportCommitActivity;
import com.zensatra.superplan.activity.plan.CommentReportActivity;
import com.zensatra.superplan.activity.plan.CommentReportCommitActivity;
import com.zensatra.superplan.activity.plan.MovePlanActivity;
import com.zensatra.superplan.activity.plan.PlanBusinessSettingActivity;
import com.zensatra.superplan.activity.plan.PlanMembersActivity;
import com.zensatra.superplan.activity.plan.ReportActivity;
import com.zensatra.superplan.activity.plan.ReportContentActivity;
import com.zensatra.superplan.activity.plan.RewardMyListActivity;
import com.zensatra.superplan.activity.plan.TopicDetailActivity;
import com.zensatra.superplan.activity.plan.WithDrawActivity;
import com.zensatra.superplan.activity.plan.WithDrawDetailActivity;
import com.zensatra.superplan.activity.setting.FeedBackActivity;
import com.zensatra.superplan.activity.user.BindPhoneNumberActivity;
import com.zensatra.superplan.activity.user.FindPasswordActivity;
import com.zensatra.superplan.activity.user.LogOffActivity;
import com.zensatra.superplan.activity.user.MyWalletActivity;
import com.zensatra.superplan.activity.user.MyWalletDetailActivity;
import com.zensatra.superplan.bean.note.NoteVideo;
import com.zensatra.superplan.db.model.MyImage;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.fragment.HomeNoteListActivity;
import com.zensatra.superplan.netdao.CalendarDay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Navigator {
    public static int launchFlag = 1;
    public static int launchCount = 0;

    public Navigator(){

    }

    /**
     * 预览
     * @param context
     * @param videoList
     * @param videoPosition
     */
    public static void openPreview(Context context, List<NoteVideo> videoList, int videoPosition, int positon) {
        // The videoList is cast to Serializable before it is stored, so the caller must pass a
        // List implementation that is Serializable, such as ArrayList. Any other list type throws
        // ClassCastException here. A null list passes the cast and is stored as a null extra.
        Intent intent = new Intent(context, PreViewActivity.class);
        intent.putExtra("INTENT_VIDEO_LIST", (Serializable) videoList);
        // Two positions travel separately: positon under IntentExtras.U and videoPosition under
        // the literal key below. Both are plain ints, so swapping the arguments at a call site
        // still compiles and silently opens the wrong item.
        intent.putExtra(IntentExtras.U, positon);
        intent.putExtra("INTENT_WPVIDEO_POSITION", videoPosition);
        // The transition override has to follow startActivity directly, and 0 for both enter and
        // exit turns the animation off. The cast requires context to be an Activity; any other
        // Context throws ClassCastException after the screen has already been launched.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * 申请加入计划信息通知
     * @param context
     */
    public static void openApplyEnterPlanMsg(Context context){
        Intent intent = new Intent(context, ApplyEnterPlanMsgActivity.class);
        context.startActivity(intent);
    }

    /**
     * 关注列表（我关注的）
     * @param context
     * @param userId
     */
    public static void openFollow(Context context,String userId){
        Intent intent = new Intent(context, FollowActivity.class);
        // userId is stored under IntentExtras.f. That is the same key openUserFans,
        // openNewAddFans, openChatDetail, openUserInfoDetail, openMyLevel, openPersonSupervisePlan
        // and openPlanMembers use for a user id, and openChatReport uses for the reported user.
        intent.putExtra(IntentExtras.f, userId);
        context.startActivity(intent);
    }

    /**
     * 展示模板
     * @param context
     */
    public static void openShowTemplateNote(Context context){
        Intent intent = new Intent(context, ShowTemplateNoteActivity.class);
        context.startActivity(intent);
    }

    /**
     * 编辑模板
     * @param context
     * @param noteId
     */
    public static void openTemplateNote(Context context,String noteId){
        Intent intent = new Intent(context, TemplateNoteActivity.class);
        // noteId goes under IntentExtras.M, which the NoteDetailActivity openers,
        // openSharedNoteDetail and openShareNoteSetting also fill with a note id, while
        // openMoveNote puts a folder id under the same key.
        intent.putExtra(IntentExtras.M, noteId);
        context.startActivity(intent);
    }

    public static void openHomeNoteList(Context context,String folderId){
        Intent intent = new Intent(context, HomeNoteListActivity.class);
        // folderId travels under IntentExtras.N, the key the NoteDetailActivity openers fill with
        // their isSharedNote String. The value's meaning therefore depends on which activity reads
        // it.
        intent.putExtra(IntentExtras.N, folderId);
        context.startActivity(intent);
    }

    /**
     * 绑定手机号码
     * @param context
     */
    public static void openBindPhone(Context context){
        Intent intent = new Intent(context,BindPhoneNumberActivity.class);
        context.startActivity(intent);
    }

    /**
     * 监督者列表
     * @param context
     * @param planDetailId
     */
    public static void openSupervisionList(Context context,Long planDetailId){
        Intent intent = new Intent(context, SupervisionListActivity.class);
        // planDetailId is a boxed Long, which matches putExtra(String, Serializable) without
        // unboxing, so Java picks that overload over putExtra(String, long). A null id is stored
        // as a null extra instead of throwing NullPointerException, and a receiver reading it with
        // getLongExtra then gets its default.
        intent.putExtra(IntentExtras.n, planDetailId);
        context.startActivity(intent);
    }

    /**
     * 查看日历
     * @param context
     * @param calendarDays
     * @param position
     */

    public static void openBrowseCalendar(Context context, boolean isEdit, List<CalendarDay> calendarDays,
                                          int position) {
        // position, isEdit and the CalendarDay list go under IntentExtras.q, y and G. openCalendar
        // and openCalendarWithNote reuse y and G for the same values, and openPlanUnitDetailList
        // reuses q for its own position.
        Intent intent = new Intent(context, BrowseCalendarActivity.class);
        intent.putExtra(IntentExtras.q, position);
        intent.putExtra(IntentExtras.y, isEdit);
        // Because generics are erased, the cast only checks at run time that calendarDays is an
        // ArrayList, not its element type. Any other List type, such as a LinkedList, throws
        // ClassCastException here, while a null list passes and is stored as null.
        intent.putParcelableArrayListExtra(IntentExtras.G, (ArrayList<? extends Parcelable>) calendarDays);
        // As in openPreview, zero enter and exit values remove the transition animation, and the
        // cast that follows means context must be an Activity.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * 系统信息
     * @param context
     */
    public static void openSystemMessage(Context context){
        Intent intent = new Intent(context,SystemMessageActivity.class);
        context.startActivity(intent);
    }

    public static void openCalendar(Context context, List<CalendarDay> calendarDays, Long planDetailId,
                                    String startTime, String endTime,boolean isEdit) {
        // The start and end bounds are passed on as the caller's Strings under IntentExtras.E and
        // F, with no parsing or checking here, so their format is whatever the caller supplies.
        Intent intent = new Intent(context, CalendarActivity.class);
        intent.putExtra(IntentExtras.E, startTime);
        intent.putExtra(IntentExtras.F, endTime);
        intent.putExtra(IntentExtras.n, planDetailId);
        intent.putExtra(IntentExtras.y, isEdit);
        intent.putParcelableArrayListExtra(IntentExtras.G,
                (ArrayList<? extends Parcelable>) calendarDays);
        // Unlike openBrowseCalendar, this opener makes no overridePendingTransition call, so the
        // default transition plays and any Context type works.
        context.startActivity(intent);
    }

    public static void openCalendarWithNote(Context context, List<CalendarDay> calendarDays, Long planDetailId,
            String startTime, String endTime,boolean isEdit, String noteCompeleteTimes) {
        // Identical to openCalendar except for the noteCompeleteTimes String under IntentExtras.x,
        // which is absent when CalendarActivity is started through openCalendar.
        Intent intent = new Intent(context, CalendarActivity.class);
        intent.putExtra(IntentExtras.E, startTime);
        intent.putExtra(IntentExtras.F, endTime);
        intent.putExtra(IntentExtras.n, planDetailId);
        intent.putExtra(IntentExtras.y, isEdit);
        // IntentExtras.x also carries textString in openMyPlanDetailWithDetail and unitIds in
        // openMyPlanDetailByIds, so its meaning is fixed only per target screen.
        intent.putExtra(IntentExtras.x, noteCompeleteTimes);
        intent.putParcelableArrayListExtra(IntentExtras.G,
                (ArrayList<? extends Parcelable>) calendarDays);
        context.startActivity(intent);
    }
    /**
     * 聊天界面
     * @param context
     * @param userId
     * @param userName
     * @param userIcon
     */
    public static void openChatDetail(Context context,String userId,String userName,String userIcon){
        Intent intent = new Intent(context, ChatDetailActivity.class);
        intent.putExtra(IntentExtras.f, userId);
        intent.putExtra(IntentExtras.e, userName);
        // The icon is the only value in this opener stored under a literal key rather than an
        // IntentExtras constant, so the receiver must use the exact same spelling.
        intent.putExtra("intent_usericon", userIcon);
        context.startActivity(intent);
    }

    /**
     * 粉丝界面
     * @param context
     */
    public static void openUserFans(Context context,String userId){
        Intent intent = new Intent(context, UserFansActivity.class);
        intent.putExtra(IntentExtras.f,userId);
        context.startActivity(intent);
    }

    /**
     * 新增粉丝
     * @param context
     * @param userId
     */
    public static void openNewAddFans(Context context,String userId){
        Intent intent = new Intent(context, NewAddFansActivity.class);
        intent.putExtra(IntentExtras.f, userId);
        context.startActivity(intent);
    }

    /**
     * 会话界面举报内容
     * @param context
     * @param reportUserId
     */
    public static void openChatReport(Context context,String reportUserId){
        Intent intent = new Intent(context, ChatReportActivity.class);
        intent.putExtra(IntentExtras.f,reportUserId);
        context.startActivity(intent);
    }

    /**
     * 查看头像
     * @param context
     */
    public static void openUserIconDetail(Context context,String userName,String icon){
        Intent intent = new Intent(context, UserIconDetail.class);
        // userName is put under IntentExtras.f, the key other openers use for a user id, and the
        // icon under IntentExtras.d, so UserIconDetail reads the name from f.
        intent.putExtra(IntentExtras.f,userName);
        intent.putExtra(IntentExtras.d,icon);
        // After starting, the context is cast to Activity and two fixed int values are passed as
        // the enter and exit transitions. A non-Activity context throws ClassCastException after
        // the screen is already launched.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(2130772032, 2130772030);
    }

    /**
     * 会话界面举报提交
     * @param context
     * @param reportUserId
     * @param reportStr
     */
    public static void openChatReportCommit(Context context,String reportUserId,String reportStr){
        Intent intent = new Intent(context, ChatReportCommitActivity.class);
        // The reported user id goes under the literal key reportContent and the text under
        // report_str. openCommentReport and openCommentReportCommit use the same literal keys, so
        // a change of spelling must be matched in all three openers and their receivers.
        intent.putExtra("reportContent",reportUserId);
        intent.putExtra("report_str",reportStr);
        context.startActivity(intent);
    }

    public static void openUserInfoDetail(Context context, String userId) {
        Intent intent = new Intent(context, UserInfoDetailActivity.class);
        intent.putExtra(IntentExtras.f, userId);
        context.startActivity(intent);
    }

    /**
     * 计划评论举报
     * @param context
     * @param reportContentType
     * @param targetId
     * @param reportUserId
     */
    public static void openCommentReport(Context context,int reportContentType,Long targetId,String reportUserId){
        // reportContentType goes under IntentExtras.I, which openReportContent also fills with its
        // reportType int. The boxed targetId is stored through the Serializable overload, so a
        // null Long is accepted.
        Intent intent = new Intent(context, CommentReportActivity.class);
        intent.putExtra(IntentExtras.I,reportContentType);
        intent.putExtra(IntentExtras.o,targetId);
        intent.putExtra("reportContent",reportUserId);
        context.startActivity(intent);
    }

    /**
     * 计划评论举报 | 提交
     * @param context
     */
    public static void openCommentReportCommit(Context context,int reportContentType,long targetId,String reportUserId,String reportStr){
        // targetId is a primitive long here, while openCommentReport takes a Long, so a call site
        // holding a null Long throws NullPointerException when unboxing to call this method. Both
        // openers use IntentExtras.o for the id.
        Intent intent = new Intent(context, CommentReportCommitActivity.class);
        intent.putExtra(IntentExtras.o,targetId);
        intent.putExtra(IntentExtras.I,reportContentType);
        intent.putExtra("reportContent",reportUserId);
        intent.putExtra("report_str",reportStr);
        context.startActivity(intent);
    }


    /**
     * 提现详情
     * @param context
     * @param withDrawId
     */
    public static void openWithDrawDetail(Context context,long withDrawId){
        Intent intent = new Intent(context, WithDrawDetailActivity.class);
        // withDrawId is stored as a primitive long under a literal key, so the receiver needs the
        // exact spelling and a long read to get it back.
        intent.putExtra("withDrawId",withDrawId);
        context.startActivity(intent);
    }

    /**
     * 设置界面
     * @param context
     */
    public static void openUserSetting(Context context){
        Intent intent = new Intent(context,UserSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * 我的钱包
     * @param context
     */
    public static void openMyWallet(Context context){
        Intent intent = new Intent(context,MyWalletActivity.class);
        context.startActivity(intent);
    }

    /**
     * 评论通知
     * @param context
     */
    public static void openCommentToMe(Context context,String userId){
        Intent intent = new Intent(context, CommentToMeActivity.class);
        // userId goes under IntentExtras.H here and in openLikeToMe, not under IntentExtras.f as
        // in openFollow and the other profile openers, so these two receivers read a different
        // key.
        intent.putExtra(IntentExtras.H, userId);
        context.startActivity(intent);
    }

    /**
     * 注销账号界面
     * @param context
     */
    public static void openLogOff(Context context){
        Intent intent = new Intent(context, LogOffActivity.class);
        context.startActivity(intent);
    }

    /**
     * 赞我的
     * @param context
     */
    public static void openLikeToMe(Context context,String userId){
        Intent intent = new Intent(context, LikeToMeActivity.class);
        intent.putExtra(IntentExtras.H, userId);
        context.startActivity(intent);
    }

    /**
     * WebView页面
     * @param context
     */
    public static void openWebView(Context context,String linkUrl){
        Intent intent = new Intent(context, WebViewActivity.class);
        // The URL is stored exactly as the caller gave it, including null, under the literal key
        // linkUrl. Nothing here checks or changes it before WebViewActivity receives it.
        intent.putExtra("linkUrl",linkUrl);
        context.startActivity(intent);
    }

    /**
     * 编辑个人信息
     * @param context
     */
    public static void openEditPersonalInfo(Context context){
        Intent intent = new Intent(context,EditPersonalInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * 我的钱包详情
     * @param context
     */
    public static void openMyWalletDetail(Context context){
        Intent intent = new Intent(context,MyWalletDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * 提现
     * @param context
     */
    public static void openWithDraw(Context context){
        Intent intent = new Intent(context,WithDrawActivity.class);
        context.startActivity(intent);
    }

    /**
     * 举报计划
     * @param context
     * @param planId
     */
    public static void openReport(Context context, Long planId){
        Intent intent = new Intent(context, ReportActivity.class);
        // Plan ids go under IntentExtras.n here and in openReportContent, openMovePlan,
        // openPlanMembers, openMyPlanDetailByIds, openEditPlanContent, openSupervisionList and
        // both calendar openers. Long and primitive long arguments both end up as a Long in the
        // extras Bundle, and openPlanGroup alone uses IntentExtras.K instead.
        intent.putExtra(IntentExtras.n, planId);
        context.startActivity(intent);
    }

    /**
     * 举报内容
     * @param context
     */
    public static void openReportContent(Context context, long planId,int reportType){
        // planId is a primitive long here, unlike the Long in openReport, but both reach
        // IntentExtras.n. The report category int goes under IntentExtras.I, shared with
        // openCommentReport.
        Intent intent = new Intent(context,ReportContentActivity.class);
        intent.putExtra(IntentExtras.n, planId);
        intent.putExtra(IntentExtras.I, reportType);
        context.startActivity(intent);
    }

    /**
     * 添加话题下的帖子
     * @param context
     */
    public static void openAddPostForTopic(Context context,Long topicId,String title){
        // The topic id and title use literal keys shared with openTopicDetail and
        // openAddNewPlanForTopic. openAddPost starts the same activity without them, so
        // AddPostActivity sees those keys absent in that case.
        Intent intent = new Intent(context, AddPostActivity.class);
        intent.putExtra("intent_topicId", topicId);
        intent.putExtra("intent_topicTitle", title);
        context.startActivity(intent);
    }

    /**
     * 添加帖子
     * @param context
     */
    public static void openAddPost(Context context) {
        Intent intent = new Intent(context, AddPostActivity.class);
        context.startActivity(intent);
    }

    /**
     * 我的帖子列表
     * @param context
     */
    public static void openMyPostList(Context context){
        Intent intent = new Intent(context, MyPostListActivity.class);
        context.startActivity(intent);
    }

    /**
     *  选择话题
     * @param context
     */
    public static void openSelectTopic(Context context) {
        Intent intent = new Intent(context, SelectTopicActivity.class);
        context.startActivity(intent);
    }

    /**
     * 图片展示
     * @param context
     * @param list
     * @param position
     */
    public static void openScannerPictureList(Context context, List<MyImage> list,
                                              int position) {
        Intent intent = new Intent(context, ScannerPictureActivity.class);
        // The cast needs an ArrayList at run time, and erasure keeps it from checking elements.
        // Callers already holding an ArrayList can use openScannerPictureArrayList, which writes
        // the same IntentExtras.A and B extras.
        intent.putParcelableArrayListExtra(IntentExtras.A, (ArrayList<? extends Parcelable>) list);
        intent.putExtra(IntentExtras.B, position);
        context.startActivity(intent);
    }

    public static void openScannerPictureArrayList(Context context, ArrayList<MyImage> arrayList,
                                              int position) {
        Intent intent = new Intent(context, ScannerPictureActivity.class);
        // No cast is needed: the parameter's type lets the compiler confirm that MyImage is
        // Parcelable, a check the List variant's cast bypasses.
        intent.putParcelableArrayListExtra(IntentExtras.A,arrayList);
        intent.putExtra(IntentExtras.B, position);
        context.startActivity(intent);
    }

    /**
     * 话题详情
     * @param context
     * @param topicId
     */
    public static void openTopicDetail(Context context,Long topicId){
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("intent_topicId", topicId);
        context.startActivity(intent);
    }

    /**
     * 发布分享笔记
     * @param context
     */
    public static void openAddSharedNote(Context context){
        Intent intent = new Intent(context, AddSharedNoteActivity.class);
        context.startActivity(intent);
    }

    /**
     * Four openers start NoteDetailActivity. All of them send the isSharedNote String, noteId and
     * attrId under IntentExtras.N, M and O, and they differ in which of P, Q, R, S and T they add;
     * this one adds only the boxed folderId under P.
     */
    public static void openNoteDetailWithId(Context context, String isSharedNote,String noteId,
                                        String attrId, Long folderId){
        Intent intent = new Intent(context, NoteDetailActivity.class);
        intent.putExtra(IntentExtras.N, isSharedNote);
        intent.putExtra(IntentExtras.M, noteId);
        intent.putExtra(IntentExtras.O, attrId);
        intent.putExtra(IntentExtras.P, folderId);
        context.startActivity(intent);
    }

    public static void openNoteDetailEditable(Context context,String isSharedNote,String noteId,
                                              String attrId,Long folderId,String taskIds,boolean isEdit){
        Intent intent = new Intent(context, NoteDetailActivity.class);
        intent.putExtra(IntentExtras.N, isSharedNote);
        intent.putExtra(IntentExtras.M, noteId);
        intent.putExtra(IntentExtras.O, attrId);
        intent.putExtra(IntentExtras.P, folderId);
        intent.putExtra(IntentExtras.Q, taskIds);
        // R is always sent as an empty String here, where openNoteDetailFull sends timeIds, so the
        // receiver finds the key present but empty rather than missing.
        intent.putExtra(IntentExtras.R, "");
        // isEdit under IntentExtras.T is sent only by this opener, so the other three
        // NoteDetailActivity openers leave T absent.
        intent.putExtra(IntentExtras.T, isEdit);
        context.startActivity(intent);
    }

    public static void openNoteDetailFull(Context context, String isSharedNote,String noteId,
                                         String attrId,Long folderId,String taskIds,String groupName, String timeIds){
        // Adds taskIds, timeIds and groupName under Q, R and S, but sends no isEdit flag under T.
        Intent intent = new Intent(context, NoteDetailActivity.class);
        intent.putExtra(IntentExtras.N, isSharedNote);
        intent.putExtra(IntentExtras.M, noteId);
        intent.putExtra(IntentExtras.O, attrId);
        intent.putExtra(IntentExtras.P, folderId);
        intent.putExtra(IntentExtras.Q, taskIds);
        intent.putExtra(IntentExtras.R, timeIds);
        intent.putExtra(IntentExtras.S, groupName);
        context.startActivity(intent);
    }

    public static void openNoteDetailBasic(Context context, String isSharedNote,String noteId,
                                           String attrId){
        // The shortest variant sends no folderId under P, so that key is absent rather than null.
        Intent intent = new Intent(context, NoteDetailActivity.class);
        intent.putExtra(IntentExtras.N, isSharedNote);
        intent.putExtra(IntentExtras.M, noteId);
        intent.putExtra(IntentExtras.O, attrId);
        context.startActivity(intent);
    }

    /**
     * 分享笔记详情
     * @param context
     */
    public static void openSharedNoteDetail(Context context,String noteId,String attrId,String taskIds){
        // Sends noteId, attrId and taskIds under the same M, O and Q keys the NoteDetailActivity
        // openers use, but to SharedNoteDetailActivity and without an isSharedNote value under N.
        Intent intent = new Intent(context, SharedNoteDetailActivity.class);
        intent.putExtra(IntentExtras.M, noteId);
        intent.putExtra(IntentExtras.O, attrId);
        intent.putExtra(IntentExtras.Q, taskIds);
        context.startActivity(intent);
    }

    /**
     * 分享笔记设置
     * @param context
     */
    public static void openShareNoteSetting(Context context,String noteId,Long attrId){
        // Here attrId is a Long stored under IntentExtras.P, the key the NoteDetailActivity
        // openers fill with folderId; they send attrId as a String under IntentExtras.O.
        // ShareNoteSettingActivity therefore reads this id from P.
        Intent intent = new Intent(context, ShareNoteSettingActivity.class);
        intent.putExtra(IntentExtras.M, noteId);
        // attrId is the page block's id (a Long under IntentExtras.P), as the note-detail openers send it.
        intent.putExtra(IntentExtras.P, attrId);
        context.startActivity(intent);
    }

    /**
     * 用户协议
     * @param context
     */
    public static void openAgreement(Context context){
        Intent intent = new Intent(context,AgreementActivity.class);
        context.startActivity(intent);
    }

    public static void openMoveNote(Context context,String folderId){
        Intent intent = new Intent(context, MoveNoteActivity.class);
        // The folder id is sent under IntentExtras.M, the key the note openers use for a note id,
        // so MoveNoteActivity reads it from M.
        intent.putExtra(IntentExtras.M, folderId);
        context.startActivity(intent);
    }

    public static void openMovePlan(Context context,Long planId){
        Intent intent = new Intent(context, MovePlanActivity.class);
        intent.putExtra(IntentExtras.n, planId);
        context.startActivity(intent);
    }

    public static void openAddNewPlan(Context context) {
        // Sends no extras, so the topic keys that openAddNewPlanForTopic sets are absent when
        // AddNewPlanActivity opens this way.
        Intent intent = new Intent(context, AddNewPlanActivity.class);
        context.startActivity(intent);
    }

    public static void openAddNewPlanForTopic(Context context,Long topicId,String title){
        Intent intent = new Intent(context, AddNewPlanActivity.class);
        intent.putExtra("intent_topicId", topicId);
        intent.putExtra("intent_topicTitle", title);
        context.startActivity(intent);
    }

    public static void openRewardMyList(Context context){
        Intent intent = new Intent(context,RewardMyListActivity.class);
        context.startActivity(intent);
}

    /**
     * 反馈
     * @param context
     */
    public static void openFeedBack(Context context){
        Intent intent = new Intent(context,FeedBackActivity.class);
        context.startActivity(intent);
    }

    /**
     * 查看计划
     * @param context
     * @param planDetail
     */
    public static void openMyPlanDetailWithDetail(Context context, PlanDetail planDetail, int type
            ,String textString) {
        Intent intent = new Intent(context, MyPlanDetailActivity2.class);
        // Two openers start MyPlanDetailActivity2 with different keys. This one passes a whole
        // PlanDetail under IntentExtras.m and an int under D; openMyPlanDetailByIds passes ids
        // under n and r instead. Both put a String under x, so the receiver must handle either
        // meaning.
        intent.putExtra(IntentExtras.m, planDetail);
        intent.putExtra(IntentExtras.D, type);
        intent.putExtra(IntentExtras.x, textString);
        context.startActivity(intent);
    }

    /**
     * 我购买的计划
     * @param context
     */
    public static void openMyBuyPlan(Context context){
        Intent intent = new Intent(context,MyBuyPlanActivity.class);
        context.startActivity(intent);
    }

    /**
     * 查看计划
     * @param context
     */
    public static void openMyPlanDetailByIds(Context context, Long planId, Long planUnitId ,String unitIds) {
        // planId and planUnitId are boxed Longs stored through the Serializable overload, so null
        // ids pass through as null extras. unitIds shares IntentExtras.x with textString in
        // openMyPlanDetailWithDetail.
        Intent intent = new Intent(context, MyPlanDetailActivity2.class);
        intent.putExtra(IntentExtras.n, planId);
        intent.putExtra(IntentExtras.r, planUnitId);
        intent.putExtra(IntentExtras.x, unitIds);
        context.startActivity(intent);
    }

    /**
     * 充值vip
     * @param context
     */
    public static void openRechargeVip(Context context){
        Intent intent = new Intent(context,RechargeVipActivity.class);
        context.startActivity(intent);
    }

    /**
     * 我的金币
     * @param context
     */
    public static void openMyGoldCoin(Context context){
        Intent intent = new Intent(context, MyGoldCoinActivity.class);
        context.startActivity(intent);
    }
    /**
     * 等级介绍
     * @param context
     */
    public static void openLevelIntroduce(Context context){
        Intent intent = new Intent(context, LevelIntroduceActivity.class);
        context.startActivity(intent);
    }

    /**
     * 我的等级
     * @param context
     * @param userId
     */
    public static void openMyLevel(Context context,String userId){
        Intent intent = new Intent(context, MyLevelActivity.class);
        intent.putExtra(IntentExtras.f, userId);
        context.startActivity(intent);
    }

    /**
     * 他人的计划界面
     * @param context
     * @param userId
     */
    public static void openPersonSupervisePlan(Context context,String userId){
        Intent intent = new Intent(context, PersonSupervisePlanActivity.class);
        intent.putExtra(IntentExtras.f, userId);
        context.startActivity(intent);
    }

    /**
     * 找回密码
     * @param context
     */
    public static void openFindPassword(Context context){
        Intent intent = new Intent(context, FindPasswordActivity.class);
        context.startActivity(intent);
    }

    /**
     * 编辑计划内容
     * @param context
     * @param planDetail
     * @param content
     */
    public static void openEditPlanContent(Context context,Long planDetail,String content) {
        Intent intent = new Intent(context, EditPlanContentActivity.class);
        intent.putExtra(IntentExtras.n, planDetail);
        // Despite its name, the planDetail parameter is a Long id stored under n, not a PlanDetail
        // object. content goes under IntentExtras.p, the key openEditPlanUnitContent also uses for
        // its content.
        intent.putExtra(IntentExtras.p, content);
        context.startActivity(intent);
    }

    /**
     * 编辑子计划内容
     * @param context
     * @param planUnitId
     * @param date
     * @param content
     */
    public static void openEditPlanUnitContent(Context context,Long planUnitId,String date,String content){
        Intent intent = new Intent(context, EditPlanUnitContentActivity.class);
        // planUnitId uses IntentExtras.r, as in openPlanUnitDetail and openMyPlanDetailByIds. The
        // date String goes under the literal key PlanunitDate, whose exact capitalization the
        // receiver must match.
        intent.putExtra(IntentExtras.r, planUnitId);
        intent.putExtra(IntentExtras.p, content);
        intent.putExtra("PlanunitDate", date);
        context.startActivity(intent);
    }

    /**
     * 计划业务设置
     * @param context
     * @param planDetail
     */
    public static void openPlanBusinessSetting(Context context, PlanDetail planDetail) {
        Intent intent = new Intent(context, PlanBusinessSettingActivity.class);
        // Passes the whole PlanDetail object under IntentExtras.m, the same key
        // openMyPlanDetailWithDetail uses, rather than an id under n.
        intent.putExtra(IntentExtras.m, planDetail);
        context.startActivity(intent);
    }

    public static void openPlanMembers(Context context, String userId,Long planId) {
        Intent intent = new Intent(context, PlanMembersActivity.class);
        intent.putExtra(IntentExtras.f, userId);
        intent.putExtra(IntentExtras.n, planId);
        context.startActivity(intent);
    }

    public static void openJoinPlan(Context context) {
        Intent intent = new Intent(context, JoinPlanActivity.class);
        context.startActivity(intent);
    }

    public static void openPlanUnitDetailList(Context context, int position,
            PlanDetailUnit planDetailUnit, List<String> times, List<String> timesCompeleted, String siginOpenId) {
        Intent intent = new Intent(context, PlanUnitDetailListActivity.class);
        // Both String lists are cast to ArrayList at run time, so callers must pass ArrayList
        // instances or null; any other List type throws ClassCastException before anything is
        // started.
        intent.putStringArrayListExtra(IntentExtras.s, (ArrayList<String>) times);
        intent.putStringArrayListExtra(IntentExtras.t, (ArrayList<String>) timesCompeleted);
        intent.putExtra(IntentExtras.u, siginOpenId);
        intent.putExtra(IntentExtras.q, position);
        // The PlanDetailUnit object goes under IntentExtras.C, while position shares
        // IntentExtras.q with openBrowseCalendar. siginOpenId above uses lowercase u, a separate
        // constant from the uppercase U in openPreview.
        intent.putExtra(IntentExtras.C, planDetailUnit);
        context.startActivity(intent);
    }

    public static void openPlanUnitDetail(Context context, Long planUnitId) {
        Intent intent = new Intent(context, PlanUnitDetailActivity.class);
        intent.putExtra(IntentExtras.r, planUnitId);
        context.startActivity(intent);
    }

    /**
     * 计划组
     * @param context
     * @param planId
     * @param title
     */
    public static void openPlanGroup(Context context, long planId, String title) {
        Intent intent = new Intent(context, PlanGroupActivity.class);
        // Unlike the other plan openers, this one puts the plan id under IntentExtras.K as a
        // primitive long and the title under L, so PlanGroupActivity receives nothing under n.
        intent.putExtra(IntentExtras.K, planId);
        intent.putExtra(IntentExtras.L, title);
        context.startActivity(intent);
    }

}

/*
 * Static helpers that build an explicit Intent for one screen and fill its extras under IntentKey
 * constants. Each helper then starts that screen from the given Context. Several helpers cast the
 * Context to Activity to apply slide or scale animations or a shared-element transition, so those
 * need an Activity. The receiving screen must read the same keys with the same types written here,
 * e.g. an int for INTENT_TIME_PCT, a Parcelable list for album images and calendar days, and a
 * boolean for IS_ATTENTION_PLANLIST.
 */
package com.zensatra.superplan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.AddNewPlanActivity;
import com.zensatra.superplan.activity.AddPlanUnitActivity;
import com.zensatra.superplan.activity.CalendarActivity;
import com.zensatra.superplan.activity.CommentToMeActivity;
import com.zensatra.superplan.activity.InviteAttentionActivity;
import com.zensatra.superplan.activity.LikeToMeActivity;
import com.zensatra.superplan.activity.MyPlanDetailActivity;
import com.zensatra.superplan.activity.PersonPlanActivity;
import com.zensatra.superplan.activity.PlanUnitDetailActivity;
import com.zensatra.superplan.activity.RemindMeActivity;
import com.zensatra.superplan.activity.ScannerPictureActivity;
import com.zensatra.superplan.activity.SupervisionListActivity;
import com.zensatra.superplan.activity.UserDetailActivity;
import com.zensatra.superplan.activity.UserIconDetail;
import com.zensatra.superplan.constant.IntentKey;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.netdao.CalendarDay;
import com.zensatra.superplan.playlist.model.MyImages;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面跳转工具类；
 */
public class IntentUtil {


    /**
     * 返回用户详情
     * 详情中包括正在演奏的音乐信息；
     *
     */
    public static void toUserDetail(Context context, String username,String userid, String iscurrentsong, String currentsonginfo){
        // Full variant: the user name and both current-song strings travel with the id, so the
        // detail screen can show the playing track.
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra(IntentKey.USER_NAME, username);
        intent.putExtra(IntentKey.USER_ID, userid);
        intent.putExtra(IntentKey.CURRENT_SONG_STATE, iscurrentsong);
        intent.putExtra(IntentKey.CURRENT_SONG_INFO, currentsonginfo);
        // The transition runs after startActivity; the cast means context must be an Activity, or
        // a ClassCastException follows.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.right_enter_page, R.anim.left_quit_page);
    }
    /**
     * 返回用户详情
     * 详情中不包括正在演奏的音乐信息；
     */
    public static void toUserDetail(Context context, String userid){

        // Only the user id is passed, so the detail screen gets no name or song extras from here.
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra(IntentKey.USER_ID, userid);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.right_enter_page, R.anim.left_quit_page);
    }
    /**
     * 跳转到UserIconActivity；显示用户头像的img，可用于设置用户头像；
     * @param context
     * @param userid
     */
    public static void toUserIconActivity(Context context,String userid){
        // Opens the avatar screen with just the user id, entering with the scale animation instead
        // of the right-side slide used for user details.
        Intent intent = new Intent(context, UserIconDetail.class);
        intent.putExtra(IntentKey.USER_ID, userid);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.usericon_scale_enter,R.anim.left_quit_page);
    }
    /**
     * 详情页；
     * 包涵用户信息和用户创建的该计划信息；
     */
    public static void toMyPlanDetailActivity(Context context, ProgressBar progressBar,ImageView imageView , PlanDetail planDetail,int timepct){
        Intent intent = new Intent(context, MyPlanDetailActivity.class);

        // The transition names come from string resources; MyPlanDetailActivity must give its
        // matching views the same names for the shared-element animation to link them.
        String surfaceplot = context.getString(R.string.plan_surface_plot);
        String progressbar = context.getString(R.string.plan_time_progressbar);
        Pair<View,String> surfacepair = Pair.create((View)imageView,surfaceplot);
        Pair<View,String> progressbarpair = Pair.create((View)progressBar,progressbar);
        // The image view and progress bar are paired with those names, and the Context is cast to
        // Activity as makeSceneTransitionAnimation requires.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                surfacepair,progressbarpair);
        intent.putExtra(IntentKey.INTENT_PLAN_DETAIL, planDetail);
        intent.putExtra(IntentKey.INTENT_TIME_PCT, timepct);
        // ActivityCompat.startActivity applies the options bundle where the platform supports
        // scene transitions.
        ActivityCompat.startActivity((Activity) context, intent, options.toBundle());

    }
    /**
     * 返回详情；
     * @param context
     * @param planDetail
     * @param timepct 当前时间百分比
     */
    public static void toMyPlanDetailActivity(Context context,PlanDetail planDetail,int timepct,String date){
        // Plain start without shared elements; it adds the plan-unit date beside the plan and time
        // percentage.
        Intent intent = new Intent(context, MyPlanDetailActivity.class);
        intent.putExtra(IntentKey.INTENT_PLAN_DETAIL, planDetail);
        intent.putExtra(IntentKey.INTENT_TIME_PCT, timepct);
        intent.putExtra(IntentKey.INTENT_PLAN_PLANUNIT_DATE, date);
        context.startActivity(intent);
    }
    /**
     * 跳转到编辑计划：
     */
    public static void toMyPlanEditActivity(Context context,String planid,String planTitle){
        // The edit screen receives only the plan's id and title.
        Intent intent = new Intent(context, AddPlanUnitActivity.class);
        intent.putExtra(IntentKey.INTENT_PLAN_ID, planid);
        intent.putExtra(IntentKey.INTENT_PLAN_TITLE,planTitle);
        context.startActivity(intent);
    }

    /**
     * 跳转到创建新计划；
     * @param context
     */
    public static void toAddPlanActivity(Context context){
        // Starts the create-plan screen with no extras.
        Intent intent = new Intent(context, AddNewPlanActivity.class);
        context.startActivity(intent);
    }
    /**
     * 打开图片浏览界面；
     */
    public static void toScannerActivity(Context context,List<MyImages> images , int position){
        Intent intent = new Intent(context, ScannerPictureActivity.class);
        // The cast needs the caller's list to be an ArrayList of Parcelable MyImages; any other
        // List type throws ClassCastException here.
        intent.putParcelableArrayListExtra(IntentKey.INTENT_ALBUM_IMAGES, (ArrayList<MyImages>) images);
        // Index of the image to open first within that list.
        intent.putExtra(IntentKey.INTENT_ALBUM_IMAGES_INDEX, position);
        context.startActivity(intent);
    }
    /**
     * 进入个人计划页；
     * 包涵计划单元；
     */
    public static void toPersonPlanActivity(Context context,String userid,String personname,boolean isattention){
        // isattention is stored as a boolean, so the receiver must read it with getBooleanExtra.
        Intent intent = new Intent(context, PersonPlanActivity.class);
        intent.putExtra(IntentKey.USER_ID, userid);
        intent.putExtra(IntentKey.USER_NAME, personname);
        intent.putExtra(IntentKey.IS_ATTENTION_PLANLIST, isattention);
        context.startActivity(intent);
    }
    /**
     * Variant that passes the whole PlanDetailUnit along with the user id.
     */
    public static void toPlanUnitDetailActivity(Context context,String userid,PlanDetailUnit planDetailUnit,boolean isgetplandetail){
        Intent intent = new Intent(context, PlanUnitDetailActivity.class);
        intent.putExtra(IntentKey.USER_ID, userid);
        intent.putExtra(IntentKey.INTENT_EXTAR_PLANUNIT, planDetailUnit);
        // This flag uses the literal key "is_getplandetail", not an IntentKey constant, so the
        // receiver must read that same literal.
        intent.putExtra("is_getplandetail", isgetplandetail);
        context.startActivity(intent);
    }
    /**
     * Variant carrying only the unit's id, for callers without the unit object; it uses the same
     * literal flag key as the other overload.
     */
    public static void toPlanUnitDetailActivity(Context context,String planunitid,boolean isgetplandetail){
        Intent intent = new Intent(context, PlanUnitDetailActivity.class);
        intent.putExtra(IntentKey.INTENT_PLANUNIT_ID, planunitid);
        intent.putExtra("is_getplandetail", isgetplandetail);
        context.startActivity(intent);
    }

    /**
     * 打开日历页；
     * @param context
     * @param calendardays 需要标记的日期；
     */
    public static void toCalendarActivity(Context context,List<CalendarDay> calendardays,String planid
            ,String plancreatetime,String planxstime,boolean isfinish){
        // The start time comes from plancreatetime and the end time from planxstime; isfinish is
        // stored under INTENT_PLAN_ISEDITABLE.
        Intent intent = new Intent(context,CalendarActivity.class);
        intent.putExtra(IntentKey.INTENT_PLAN_STARTTIME, plancreatetime);
        intent.putExtra(IntentKey.INTENT_PLAN_ENDTIME, planxstime);
        intent.putExtra(IntentKey.INTENT_PLAN_ID, planid);
        intent.putExtra(IntentKey.INTENT_PLAN_ISEDITABLE, isfinish);
        // As with images, the day list must be an ArrayList of Parcelable CalendarDay for the cast
        // to succeed.
        intent.putParcelableArrayListExtra(IntentKey.INTENT_PLAN_CALENDARDAY_S, (ArrayList<CalendarDay>) calendardays);
        context.startActivity(intent);
    }
    /**
     * Same extras as the overload above, plus selectDate under the plan-unit date key, so the
     * calendar can open on a given day.
     */
    public static void toCalendarActivity(Context context,List<CalendarDay> calendardays,String planid
            ,String plancreatetime,String planxstime,boolean isfinish,String selectDate){
        Intent intent = new Intent(context,CalendarActivity.class);
        intent.putExtra(IntentKey.INTENT_PLAN_STARTTIME, plancreatetime);
        intent.putExtra(IntentKey.INTENT_PLAN_ENDTIME, planxstime);
        intent.putExtra(IntentKey.INTENT_PLAN_ID, planid);
        intent.putExtra(IntentKey.INTENT_PLAN_ISEDITABLE, isfinish);
        intent.putExtra(IntentKey.INTENT_PLAN_PLANUNIT_DATE, selectDate);
        intent.putParcelableArrayListExtra(IntentKey.INTENT_PLAN_CALENDARDAY_S, (ArrayList<CalendarDay>) calendardays);
        context.startActivity(intent);
    }

    /**
     * 打开评论页；
     */
    public static void toCommentToMeActivity(Context context,String unreadCount){
        // The unread count is passed as a String, not a number.
        Intent intent = new Intent(context,CommentToMeActivity.class);
        intent.putExtra(IntentKey.INTENT_UNREAD_COUNT,unreadCount);
        context.startActivity(intent);
    }
    /**
     * 打开赞页
     */
    public static void toLikeToMeActivity(Context context,String unreadCount){
        // Same pattern as the comments screen, with the unread count passed as a String.
        Intent intent = new Intent(context,LikeToMeActivity.class);
        intent.putExtra(IntentKey.INTENT_UNREAD_COUNT,unreadCount);
        context.startActivity(intent);
    }

    /**
     * 邀请列表页：
     */
    public static void toSelectFriendActivity(Context context , PlanDetail planDetail){
        // The invite screen gets the whole PlanDetail, not just its id.
        Intent intent = new Intent(context,InviteAttentionActivity.class);
        intent.putExtra(IntentKey.INTENT_PLAN_DETAIL,planDetail);
        context.startActivity(intent);
    }

    /**
     * 监督者列表页：
     * @param context
     * @param planid
     */
    public static void toSupervisionActivity(Context context,String planid){
        // Only the plan id is passed; the screen works from that alone.
        Intent intent = new Intent(context,SupervisionListActivity.class);
        intent.putExtra(IntentKey.INTENT_PLAN_ID,planid);
        context.startActivity(intent);
    }

    /**
     * 提醒页：
     */
    public static void toRemindMeActivity(Context context,String planid,String date){
        // The remind screen receives the plan id and a date string under the plan-unit date key.
        Intent intent = new Intent(context,RemindMeActivity.class);
        intent.putExtra(IntentKey.INTENT_PLAN_ID,planid);
        intent.putExtra(IntentKey.INTENT_PLAN_PLANUNIT_DATE,date);
        context.startActivity(intent);
    }
}

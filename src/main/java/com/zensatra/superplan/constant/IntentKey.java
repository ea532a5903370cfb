package com.zensatra.superplan.constant;

/**
 * Intent extra keys and actions of the older plan screens. The chat-list action and bundle keys
 * have the values of api.constants.IntentExtras, so either side reaches the other's receivers.
 */
public class IntentKey {
    public static final String CHAT_USERID = "CHAT_USERID";
    public static final String CURRENT_SONG_INFO = "CURRENT_SONG_INFO";
    public static final String CURRENT_SONG_STATE = "CURRENT_SONG_STATE";
    public static final String HAVE_SELECTED_COUNT = "HAVE_SELECTED_COUNT";
    public static final String INTENT_ALBUM_IMAGES = "INTENT_ALBUM_IMAGES";
    public static final String INTENT_ALBUM_IMAGES_INDEX = "INTENT_ALBUM_IMAGES_INDEX";
    public static final String INTENT_EXTAR_PLANUNIT = "INTENT_EXTAR_PLANUNIT";
    public static final String INTENT_PLANUNIT_ID = "INTENT_PLANUNIT_ID";
    public static final String INTENT_PLAN_CALENDARDAY_S = "INTENT_PLAN_CALENDARDAY_S";
    public static final String INTENT_PLAN_DETAIL = "INTENT_PLAN_DETAIL";
    public static final String INTENT_PLAN_ENDTIME = "INTENT_PLAN_ENDTIME";
    public static final String INTENT_PLAN_ID = "INTENT_PLAN_ID";
    public static final String INTENT_PLAN_ISEDITABLE = "INTENT_PLAN_ISEDITABLE";
    public static final String INTENT_PLAN_PLANUNIT_DATE = "INTENT_PLAN_PLANUNIT_DATE";
    public static final String INTENT_PLAN_STARTTIME = "INTENT_PLAN_STARTTIME";
    public static final String INTENT_PLAN_TITLE = "INTENT_PLAN_TITLE";
    public static final String INTENT_SELECT_ALBUM_SINGLE = "INTENT_SELECT_ALBUM_SINGLE";
    public static final String INTENT_TIME_PCT = "INTENT_TIME_PCT";
    public static final String INTENT_UNREAD_COUNT = "INTENT_UNREAD_COUNT";
    public static final String IS_ATTENTION_PLANLIST = "IS_ATTENTION_PLANLIST";
    public static final String NOTIFY_CHAT_LIST_INFO = "com.zensatra.superplan.notifyChatListInfo";
    public static final String SEND_BUNDLE = "sendBundle";
    public static final String SEND_BUNDLE_CHATLISTINFO = "sendBundleChatListInfo";
    public static final String USER_ID = "USER_ID";
    public static final String USER_NAME = "USER_NAME";
    // Not a key: the cropped cover MyPlanDetailActivity shows and saves.
    public static android.graphics.Bitmap cropBitmap;
}

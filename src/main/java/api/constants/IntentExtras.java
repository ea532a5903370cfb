package api.constants;

/** Intent extra keys and broadcast actions. */
public class IntentExtras {
    public static final String ACTION_OTHER_LOGIN = "com.zensatra.superplan.ACTION_OTHER_LOGIN";
    // a note shortcut carries its parent and folder under the keys the note screens read
    public static final String NOTE_EXTRA_FIRST = "noteParentId";
    public static final String NOTE_EXTRA_SECOND = "folderId";
    public static final String VIDEO_PLAY_POSITION = "VIDEO_PLAY_POSITION";
    public static final String albumImages = "albumImages";
    public static final String albumImagesIndex = "albumImagesIndex";
    public static final String calendarContent = "calendarContent";
    public static final String commentDetailId = "commentDetailId";
    public static final String currentPageIndex = "currentPageIndex";
    public static final String editBeanId = "editBeanId";
    public static final String folderId = "folderId";
    public static final String groupByAttrName = "groupByAttrName";
    public static final String groupByAttrValue = "groupByAttrValue";
    public static final String haveSelectedCount = "haveSelectedCount";
    public static final String noteAttrList = "noteAttrList";
    public static final String noteEditable = "noteEditable";
    public static final String noteId = "noteId";
    public static final String noteParentId = "noteParentId";
    public static final String notifyChatListInfo = "com.zensatra.superplan.notifyChatListInfo";
    public static final String notifyKickout = "com.zensatra.superplan.notifyKickout";
    public static final String notifyLoginOut = "com.zensatra.superplan.notifyLoginOut";
    public static final String notifyPlanDissolution = "com.zensatra.superplan.notifyPlanDissolution";
    // Not a key: the bitmap handed to and back from CropImageActivity.
    public static android.graphics.Bitmap placeholderBitmap;
    public static final String planCalendarDays = "planCalendarDays";
    public static final String planDetail = "planDetail";
    public static final String planDetailId = "planDetailId";
    public static final String planDetailTitle = "planDetailTitle";
    public static final String planEditable = "planEditable";
    public static final String planGroupId = "planGroupId";
    public static final String planGroupName = "planGroupName";
    public static final String planUnit = "planUnit";
    public static final String planUnitId = "planUnitId";
    public static final String planUnitIdList = "planUnitIdList";
    public static final String planUnitTimeList = "planUnitTimeList";
    public static final String pushMsgData = "pushMsgData";
    public static final String reportType = "reportType";
    public static final String selectAlbumSingle = "selectAlbumSingle";
    public static final String sendBundle = "sendBundle";
    public static final String sendBundleChatDetailInfo = "sendBundleChatDetailInfo";
    public static final String sendBundleChatListInfo = "sendBundleChatListInfo";
    public static final String unreadCount = com.zensatra.superplan.constant.IntentKey.INTENT_UNREAD_COUNT;
    public static final String userId = "userId";
    public static final String userName = "userName";
    // Other names of the keys above, as openers write them (Navigator's short names, shortcuts):
    // the key the opened screen reads, where it reads one
    public static final String NOTE_ID = noteId;
    public static final String PLAN_ID = planDetailId;
    public static final String A = albumImages;
    public static final String B = albumImagesIndex;
    public static final String C = planUnit;
    public static final String e = userName;
    public static final String f = userId;
    public static final String G = planCalendarDays;
    public static final String H = userId;
    public static final String I = reportType;
    public static final String K = planGroupId;
    public static final String L = planGroupName;
    public static final String M = noteId;
    public static final String m = planDetail;
    public static final String N = folderId;
    public static final String n = planDetailId;
    public static final String O = noteParentId;
    public static final String o = commentDetailId;
    public static final String P = editBeanId;
    public static final String Q = noteAttrList;
    public static final String q = currentPageIndex;
    public static final String r = planUnitId;
    public static final String S = groupByAttrName;
    public static final String s = planUnitIdList;
    public static final String T = noteEditable;
    public static final String t = planUnitTimeList;
    public static final String U = VIDEO_PLAY_POSITION;
    public static final String u = calendarContent;
    public static final String y = planEditable;
    public static final String D = "extraD";
    public static final String E = "extraE";
    public static final String F = "extraF";
    public static final String R = groupByAttrValue;
    public static final String d = "extrad";
    public static final String p = "extrap";
    public static final String x = "extrax";
}

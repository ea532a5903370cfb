/*
 * Static getters and setters for app settings and counters, all kept in CacheStore under fixed
 * string keys. Each getter passes a default to CacheStore.get, or reads with CacheStore.getObject
 * and no default. A getter and its setter must use exactly the same key literal, including its
 * case and spelling, such as "applyplanMsgNum" and "isfirstopenapp". Otherwise a value written by
 * one is never seen by the other.
 */
package app.util;

import com.zensatra.superplan.bean.model.ActionGrowhRecord;
import com.zensatra.superplan.utils.DateTimeUtils;

import java.util.List;

import cache.CacheStore;

public class AppPrefs {
    /**
     * Creates a record on first use, dated today in yyyy-MM-dd form, and stores it right away so
     * that the next call reads it back instead of building another one. The null check relies on
     * getObject returning null when nothing is stored under the key.
     */
    public static ActionGrowhRecord getActionGrowhRecord() {
        ActionGrowhRecord record = (ActionGrowhRecord) CacheStore.getObject("actionGrowhRecord");
        if (record == null) {
            record = new ActionGrowhRecord();
            record.setDate(DateTimeUtils.formatWithPattern(System.currentTimeMillis(), "yyyy-MM-dd"));
            CacheStore.put("actionGrowhRecord", record);
        }
        return record;
    }

    public static void setActionGrowhRecord(ActionGrowhRecord record) {
        CacheStore.put("actionGrowhRecord", record);
    }

    public static int getAccountLimitLevel() {
        return CacheStore.get("accountLimitLevel", 0);
    }

    public static void setAccountLimitLevel(int value) {
        CacheStore.put("accountLimitLevel", value);
    }

    public static int getApplyPlanMsgNum() {
        return CacheStore.get("applyplanMsgNum", 0);
    }

    public static void setApplyPlanMsgNum(int value) {
        CacheStore.put("applyplanMsgNum", value);
    }

    /**
     * The default 0.0 is a double, which matches the double return type; getMyCoinNum does the
     * same with 0L for its long.
     */
    public static double getUserBalance() {
        return CacheStore.get("user_balance", 0.0);
    }

    public static void setUserBalance(double value) {
        CacheStore.put("user_balance", value);
    }

    /**
     * VIP state is stored as an int, and only the value 1 counts as VIP. For example, setVip(0) or
     * setVip(2) both make isVip return false.
     */
    public static boolean isVip() {
        return CacheStore.get("isVip", 0) == 1;
    }

    public static void setVip(int value) {
        CacheStore.put("isVip", value);
    }

    /**
     * An empty string is returned when no end time has been saved, so callers can test for
     * emptiness rather than null.
     */
    public static String getVipEndtime() {
        return CacheStore.get("vipEndtime", "");
    }

    public static void setVipEndtime(String value) {
        CacheStore.put("vipEndtime", value);
    }

    public static boolean isAgreePrivacy() {
        return CacheStore.get("isAgreePrivacy", false);
    }

    public static void setAgreePrivacy(boolean value) {
        CacheStore.put("isAgreePrivacy", value);
    }

    /**
     * No default is passed here, so this can return null when nothing has been copied, the same
     * case that getActionGrowhRecord checks for its own key.
     */
    public static String getCopyFormData() {
        return (String) CacheStore.getObject("copyFormData");
    }

    public static void setCopyFormData(String value) {
        CacheStore.put("copyFormData", value);
    }

    /**
     * The first-use flags default to true, so they read as "first time" until the matching setter
     * stores false.
     */
    public static boolean isFirstLoginOpenMain() {
        return CacheStore.get("isFirstLoginOpenMain", true);
    }

    public static void setFirstLoginOpenMain(boolean value) {
        CacheStore.put("isFirstLoginOpenMain", value);
    }

    public static boolean isFirstNewPlan() {
        return CacheStore.get("isFirstNewPlan", true);
    }

    public static void setFirstNewPlan(boolean value) {
        CacheStore.put("isFirstNewPlan", value);
    }

    public static boolean isFirstOpenApp() {
        return CacheStore.get("isfirstopenapp", true);
    }

    public static void setFirstOpenApp(boolean value) {
        CacheStore.put("isfirstopenapp", value);
    }

    public static int getFollowNoteNum() {
        return CacheStore.get("followNoteNum", 0);
    }

    public static void setFollowNoteNum(int value) {
        CacheStore.put("followNoteNum", value);
    }

    public static long getMyCoinNum() {
        return CacheStore.get("mycoinnum", 0L);
    }

    public static void setMyCoinNum(long value) {
        CacheStore.put("mycoinnum", value);
    }

    public static int getCoinPayPlanRemindNum() {
        return CacheStore.get("coinpayPlanRemindNum", 0);
    }

    public static void setCoinPayPlanRemindNum(int value) {
        CacheStore.put("coinpayPlanRemindNum", value);
    }

    /**
     * The level starts at 1, not 0, when no level has been stored.
     */
    public static int getMyLevel() {
        return CacheStore.get("mylevel", 1);
    }

    public static void setMyLevel(int value) {
        CacheStore.put("mylevel", value);
    }

    public static int getNewUnreadSystemMessageNum() {
        return CacheStore.get("newUnreadSystemMessageNum", 0);
    }

    public static void setNewUnreadSystemMessageNum(int value) {
        CacheStore.put("newUnreadSystemMessageNum", value);
    }

    public static void setOpenedFolderId(String value) {
        CacheStore.put("openedFolderId", value);
    }

    public static int getPayPlanRemindNum() {
        return CacheStore.get("payPlanRemindNum", 0);
    }

    public static void setPayPlanRemindNum(int value) {
        CacheStore.put("payPlanRemindNum", value);
    }

    public static boolean isPersonnalRecommend() {
        return CacheStore.get("personnalRecommend", true);
    }

    public static void setPersonnalRecommend(boolean value) {
        CacheStore.put("personnalRecommend", value);
    }

    public static String getPhoneNumber() {
        return CacheStore.get("phoneNumber", "");
    }

    public static void setPhoneNumber(String value) {
        CacheStore.put("phoneNumber", value);
    }

    /**
     * The stored object is cast to a raw List with no default, so the result may be null when no
     * colours have been saved.
     */
    public static List<String> getRecentUserColors() {
        return (List) CacheStore.getObject("recentUserColors");
    }

    public static void setRecentUserColors(List<String> value) {
        CacheStore.put("recentUserColors", value);
    }

    public static int getRewardMeNum() {
        return CacheStore.get("rewardMeNum", 0);
    }

    public static void setRewardMeNum(int value) {
        CacheStore.put("rewardMeNum", value);
    }

    /**
     * Unlike the other string getters, this one defaults to a fixed timestamp in yyyy-MM-dd
     * HH:mm:ss form rather than an empty string. This gives comparisons against it a real time
     * value before any update has been stored.
     */
    public static String getFolderUpdateTime() {
        return CacheStore.get("folderUpdateTime", "2013-03-01 18:00:00");
    }

    public static void setFolderUpdateTime(String value) {
        CacheStore.put("folderUpdateTime", value);
    }

    public static boolean isShowRecommendNoteFragment() {
        return CacheStore.get("showRecommendNoteFragment", false);
    }

    public static void setShowRecommendNoteFragment(boolean value) {
        CacheStore.put("showRecommendNoteFragment", value);
    }

    public static String getSplashImageUrl() {
        return CacheStore.get("splashImageUrl", "");
    }

    public static void setSplashImageUrl(String value) {
        CacheStore.put("splashImageUrl", value);
    }

    /**
     * An empty string means no sync date has been recorded yet.
     */
    public static String getSyncPlanDate() {
        return CacheStore.get("SyncPlanDate", "");
    }

    /**
     * This overload stamps the current time, formatted by DateTimeUtils.formatDate, while the
     * String overload below stores whatever text it is given. Both write the same "SyncPlanDate"
     * key.
     */
    public static void setSyncPlanDate() {
        CacheStore.put("SyncPlanDate", DateTimeUtils.formatDate(System.currentTimeMillis()));
    }

    public static void setSyncPlanDate(String date) {
        CacheStore.put("SyncPlanDate", date);
    }

    public static int getUnReadCommentNum() {
        return CacheStore.get("unReadCommentNum", 0);
    }

    public static void setUnReadCommentNum(int value) {
        CacheStore.put("unReadCommentNum", value);
    }

    public static boolean isUserUpgradeNoteVersion() {
        return CacheStore.get("isUserUpgradeNoteVersion", false);
    }

    public static void setUserUpgradeNoteVersion(boolean value) {
        CacheStore.put("isUserUpgradeNoteVersion", value);
    }

    public static boolean isWxRegister() {
        return CacheStore.get("WxRegister", false);
    }

    public static void setWxRegister(boolean value) {
        CacheStore.put("WxRegister", value);
    }

    // Flags and counters the home screen reads; nothing in the app sets the new-fans count, the
    // incentive, register-reward or analytics flags, so they keep their defaults: the incentive
    // shows on a first login and the register reward is asked for (the server grants it once).
    public static int getNewFansCount() {
        return CacheStore.get("newFansCount", 0);
    }

    public static boolean isShowIncentive() {
        return CacheStore.get("showIncentive", true);
    }

    public static boolean isShowRegisterReward() {
        return CacheStore.get("showRegisterReward", true);
    }

    public static boolean isAnalyticsEnabled() {
        return CacheStore.get("analyticsEnabled", false);
    }

    /**
     * The note guide shows by default until setShowNoteGuide(false) is stored.
     */
    public static boolean isShowNoteGuide() {
        return CacheStore.get("showNoteGuide", true);
    }

    public static void setShowNoteGuide(boolean value) {
        CacheStore.put("showNoteGuide", value);
    }

    /**
     * Only setters exist in this class for the date description, foreground and last-query keys,
     * so reading them goes straight through CacheStore.
     */
    public static void setDateDescription(String value) {
        CacheStore.put("dateDescription", value);
    }

    public static void setForeground(boolean value) {
        CacheStore.put("foreground", value);
    }

    public static void setLastQuery(String value) {
        CacheStore.put("lastQuery", value);
    }
}

/*
 * Wraps the CacheStore entries that describe the signed-in user and the login flag, with typed
 * getters that fall back to defaults. saveSession writes a login result, and resetLoginState and
 * clearUserData undo it. initialize, also reached through logout, wipes the locally stored notes,
 * recorders and folders through the DAOs.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import api.constants.MessageKeys;

import app.db.NoteDao;
import app.db.NoteFolderDao;

import cache.CacheStore;

public class AppPrefs2 {
    private Context context;

    public AppPrefs2(Context context) {
        this.context = context;
        context.getSharedPreferences(MessageKeys.loginMsg, Context.MODE_PRIVATE);
    }

    /**
     * Deletes all local notes, recorders and folders, then sets the folder update time back to a
     * fixed timestamp and clears the plan sync date.
     */
    public static void initialize(Context ctx) {
        NoteDao noteDao = new NoteDao(ctx);
        noteDao.deleteAll();
        noteDao.deleteAllRecorders();

        NoteFolderDao folderDao = new NoteFolderDao(ctx);
        folderDao.deleteAll();

        AppPrefs.setFolderUpdateTime("2013-03-01 18:00:00");
        AppPrefs.setSyncPlanDate("");
    }

    /**
     * Blanks every profile key and ends the session; userFromDevice and userLevel keep their
     * values.
     */
    public static void clearUserData() {
        CacheStore.put(MessageKeys.userIcon, "");
        CacheStore.put(MessageKeys.userSmallIcon, "");
        CacheStore.put(MessageKeys.userName, "");
        CacheStore.put(MessageKeys.userAccount, "");
        CacheStore.put(MessageKeys.userId, "");
        CacheStore.put(MessageKeys.userMaxim, "");
        CacheStore.put(MessageKeys.userHeaderBanner, "");
        resetLoginState();
    }

    public static String getUserFromDevice() {
        return CacheStore.get(MessageKeys.userFromDevice, "");
    }

    public static String getIconPath() {
        return CacheStore.get(MessageKeys.userIcon, "");
    }

    public static String getSmallIconPath() {
        return CacheStore.get(MessageKeys.userSmallIcon, "");
    }

    public static String getUserAccount() {
        return CacheStore.get(MessageKeys.userAccount, "");
    }

    /**
     * Reads the same key as getUserAccount, so both return the account string.
     */
    public static String getContactEmail() {
        return CacheStore.get(MessageKeys.userAccount, "");
    }

    /**
     * Returns the header banner value, the one saveProfile stores.
     */
    public static String getAvatarUrl() {
        return CacheStore.get(MessageKeys.userHeaderBanner, "");
    }

    public static String getUserId() {
        return CacheStore.get(MessageKeys.userId, "");
    }

    public static int getUserLevel() {
        // Defaults to level 1 when nothing was stored.
        return CacheStore.get(MessageKeys.userLevel, 1);
    }

    public static String getMaxim() {
        return CacheStore.get(MessageKeys.userMaxim, "");
    }

    public static String getUserName() {
        return CacheStore.get(MessageKeys.userName, "");
    }

    public static String getAuthToken() {
        return CacheStore.get(MessageKeys.userToken, "");
    }

    /**
     * False until saveSession stores a true success flag.
     */
    public static boolean isLoggedIn() {
        return CacheStore.get(MessageKeys.isLogining, false);
    }

    public static void resetLoginState() {
        CacheStore.put(MessageKeys.isLogining, false);
        CacheStore.put(MessageKeys.userToken, "");
    }

    /**
     * Overwrites name, maxim, small icon and banner only; icon, account, id and token keep their
     * values.
     */
    public static void saveProfile(String userName, String maxim, String smallIconPath, String headerBanner) {
        CacheStore.put(MessageKeys.userName, userName);
        CacheStore.put(MessageKeys.userMaxim, maxim);
        CacheStore.put(MessageKeys.userSmallIcon, smallIconPath);
        CacheStore.put(MessageKeys.userHeaderBanner, headerBanner);
    }

    public static void saveUserAccount(String userAccount) {
        CacheStore.put(MessageKeys.userAccount, userAccount);
    }

    /**
     * The success flag becomes the login state, so a call with success false still records the
     * other fields while isLoggedIn returns false. The header banner is not touched.
     */
    public static void saveSession(boolean success, String userId, String userAccount, String userName,
                                   String iconPath, String smallIconPath, String maxim, String token) {
        CacheStore.put(MessageKeys.isLogining, success);
        CacheStore.put(MessageKeys.userToken, token);
        CacheStore.put(MessageKeys.userId, userId);
        CacheStore.put(MessageKeys.userAccount, userAccount);
        CacheStore.put(MessageKeys.userName, userName);
        CacheStore.put(MessageKeys.userIcon, iconPath);
        CacheStore.put(MessageKeys.userMaxim, maxim);
        CacheStore.put(MessageKeys.userSmallIcon, smallIconPath);
    }

    public static void saveUserFromDevice(String userFromDevice) {
        CacheStore.put(MessageKeys.userFromDevice, userFromDevice);
    }

    /**
     * Returns the small icon path, not the full icon stored under userIcon.
     */
    public static String getUserIcon() {
        return getSmallIconPath();
    }

    /** 1 for a VIP account, else 0 (the flag AppPrefs keeps). */
    public static int getUserVip() {
        return AppPrefs.isVip() ? 1 : 0;
    }

    /** Ends the session and drops this user's local notes and folders. */
    public static void logout(Activity activity) {
        // Clears the login flag and token first; profile keys such as name and id remain, since
        // only clearUserData blanks those.
        resetLoginState();
        initialize(activity);
    }
}

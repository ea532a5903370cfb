/*
 * Reads app and device details (installation id, manufacturer and model, version code and name)
 * and opens the system app-details settings screen. The lookups read one static Context, so
 * setContext must run before getChannel, getVersionCode or getVersionName. The constructor does
 * not set it, and every instance shares the same value.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zensatra.superplan.utils.InstallationId;

/**
 * 跟app信息相关的帮助类
 */
public class AppInfoHelper {
    /**
     * Shared by all instances and by the static methods. It stays null until setContext is called.
     */
    private static Context context;

    public AppInfoHelper(Context context){
        TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public  static  void setContext(Context cont){
        context=cont;
    }

    public String getChannel(){
        return InstallationId.getInstallationId(context);
    }

    /*设备信息*/
    public String getDeviceInfo(){
        Build bui=new Build();
        return bui.MANUFACTURER+" "+bui.MODEL;
    }

    /**
     * 获取当前应用的版本号
     */
    public static int getVersionCode() {
        // Falls back to 0 when the package lookup throws, so 0 means the code could not be read.
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 获取当前应用的版本名称
     */
    public static String getVersionName() {
        // Stays null when the lookup throws, so callers get null rather than an exception.
        String versionName = null;
        try {
            PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static void openAppSettings(Activity activity){
        Intent localIntent = new Intent();
        // Opens the system details page for this app's own package, given as a package: URI.
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(localIntent);
    }
}

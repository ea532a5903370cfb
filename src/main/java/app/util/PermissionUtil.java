/*
 * Helpers for a vendor-specific permission flow. They detect one manufacturer, read an app-op
 * through reflection, and open that vendor's permission editor, falling back to the standard app
 * details screen.
 */
package app.util;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * 权限工具类
 */
public class PermissionUtil {
    /**
     * 判断是否为小米设备
     */
    public static boolean isXiaomiDevice() {
        String manufacturer = Build.MANUFACTURER;
        System.out.println("Build.MANUFACTURER = " + manufacturer);
        // An exact, case-sensitive match on Build.MANUFACTURER; any other spelling returns false.
        if (manufacturer.equals("Xiaomi")) {
            System.out.println("this is a xiaomi device");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 通过反射检查 MIUI 的 10017 号权限项是否已允许
     */
    public static boolean isAutoStartAllowed(Context context) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        String pkg = context.getPackageName();
        int uid = context.getApplicationInfo().uid;
        int mode = -1;
        try {
            Class c = Class.forName(AppOpsManager.class.getName());
            // The int-op overload of checkOpNoThrow is reached by reflection. Any lookup or invoke
            // failure is rethrown as an unchecked RuntimeException.
            Method m = c.getDeclaredMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
            mode = (Integer) m.invoke(ops, 10017, uid, pkg);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Only MODE_ALLOWED counts; every other mode returns false.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * 打开权限设置
     */
    public static void openPermissionSettings(Context context) {
        Intent intent;
        try {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }
}

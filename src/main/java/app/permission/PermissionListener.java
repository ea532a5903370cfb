package app.permission;

import java.util.List;

/** Result of a runtime permission request, told with the request code the caller chose. */
public interface PermissionListener {
    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}

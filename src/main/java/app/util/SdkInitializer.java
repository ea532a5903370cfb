package app.util;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

/**
 * Third-party set-up that may only run once the user has agreed to the privacy terms: tells the
 * Umeng SDK about the grant. Runs once per process.
 */
public class SdkInitializer {

    private static final SdkInitializer INSTANCE = new SdkInitializer();
    private boolean initialized;

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        UMConfigure.submitPolicyGrantResult(context.getApplicationContext(), true);
        initialized = true;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }
}

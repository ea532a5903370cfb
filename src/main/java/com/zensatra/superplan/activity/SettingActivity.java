/*
 * Shows the settings screen: cache size with a clear action, an editable nickname, an update check
 * with download and install, links to the privacy, feedback and about screens, and a logout menu.
 * Each row click goes through the one onClick switch to a private method that opens a
 * MaterialDialog and acts in its callback. The update path runs checkUpdate, then
 * ApkUpdater.startDownload, then handler, then installApk. On Android O and later, a missing
 * install permission sends the user to the system settings; onActivityResult then retries with the
 * apkFile field that handler stored.
 */
package com.zensatra.superplan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.bean.response.CheckUpdateData;
import com.zensatra.superplan.netdao.NetDao;

import java.io.File;
import java.math.BigDecimal;

import app.util.ApkUpdater;
import app.util.AppInfoHelper;
import app.util.AppPrefs;
import app.util.AppPrefs2;
import app.util.BitmapFileWriter;
import app.util.Navigator;
import app.util.UiHelper;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView textCacheSize,textNickname,textPrivacy;
    private RelativeLayout layoutClearCache, layoutNickname, layoutCheckUpdate, layoutFeedback, layoutAbout, layoutLogout;

    /**
     * Supplies getDeviceInfo, the nickname used when none is saved or the user submits an empty
     * one.
     */
    private AppInfoHelper appInfo;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_setting);
        // The AppPrefs2 and BitmapFileWriter instances are not kept; the code below uses only
        // their static methods.
        new AppPrefs2(this);
        new BitmapFileWriter();
        appInfo = new AppInfoHelper(this);
    }

    @Override
    protected void initView() {
        layoutClearCache = findViewById(R.id.layout_clear_cache);
        layoutNickname = findViewById(R.id.layout_nickname);
        textNickname = findViewById(R.id.text_nickname);
        textCacheSize = findViewById(R.id.text_cache_size);
        layoutCheckUpdate = findViewById(R.id.layout_check_update);
        layoutFeedback = findViewById(R.id.layout_feedback);
        layoutAbout = findViewById(R.id.layout_about_us);
        layoutLogout = findViewById(R.id.layout_logout);
        textPrivacy=(TextView)findViewById(R.id.text_privacy) ;
    }

    @Override
    protected void initData() {

        // getCacheSize is divided by 1048576 (1024 × 1024) to get megabytes. Under 1 MB the label
        // uses the raw size divided by 1024 with a Kb suffix: 524288 gives 0.5 here, so the label
        // shows 524288 / 1024, which is 512.
        float cacheSize = BitmapFileWriter.getCacheSize(this)/1048576f;
        if (cacheSize < 1) {
            textCacheSize.setText(BitmapFileWriter.getCacheSize(this) / 1024 + " Kb");
        } else {
            // At 1 MB or more the value is rounded half-up to two decimals: 3000000 / 1048576 ≈
            // 2.861, shown as 2.86 MB.
            BigDecimal bd2 = new BigDecimal(cacheSize).setScale(2, BigDecimal.ROUND_HALF_UP);
            textCacheSize.setText(bd2.floatValue() + " MB");
        }

        // A saved nickname wins; when it is null or empty, the device info is shown instead, and
        // editNickname later prefills whichever text is shown.
        if (!TextUtils.isEmpty(AppPrefs2.getUserFromDevice())) {
            textNickname.setText(AppPrefs2.getUserFromDevice());
        } else {
            textNickname.setText(appInfo.getDeviceInfo());
        }
    }

    @Override
    protected void setListener() {
        textPrivacy.setOnClickListener(this);
        layoutClearCache.setOnClickListener(this);
        layoutNickname.setOnClickListener(this);
        layoutCheckUpdate.setOnClickListener(this);
        layoutFeedback.setOnClickListener(this);
        layoutAbout.setOnClickListener(this);
        layoutLogout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Privacy and feedback go through Navigator and about starts AboutActivity directly; ids
        // without a case are ignored.
        switch (v.getId()) {
            case R.id.text_privacy:
                Navigator.openUserSetting(this);
                break;
            case R.id.layout_clear_cache:
                clearCache();
                break;
            case R.id.layout_nickname:
                editNickname();
                break;
            case R.id.layout_check_update:
                checkUpdate();
                break;
            case R.id.layout_feedback:
                Navigator.openFeedBack(this);
                break;
            case R.id.layout_about_us:
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                break;
            case R.id.layout_logout:
                logout();
                break;
        }
    }

    /**
     * Null until handler receives a finished download; kept so onActivityResult can retry the
     * install after the permission screen.
     */
    private File apkFile;

    /**
     * Built with no Looper argument during activity construction, so it runs on the main thread.
     * checkUpdate hands it to ApkUpdater.startDownload, and only a message with what 9999 and a
     * File in obj starts installation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 9999) {
                apkFile = (File) msg.obj;
                installApk(apkFile);
            }
        }
    };

    private void installApk(File apkFile) {
        // Below Android O, installation proceeds directly. From O on, if the app may not request
        // package installs, a dialog explains why, and confirming it opens the settings page
        // through openInstallPermissionSettings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                new MaterialDialog.Builder(this)
                        .title("提示")
                        .content("安装应用需要打开未知来源权限，请去设置中开启权限")
                        .contentColorRes(R.color.app_text_normal_color)
                        .negativeText("取消")
                        .positiveText("确定")
                        .positiveColorRes(R.color.common_blue)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    openInstallPermissionSettings();
                                }
                            }
                        })
                        .show();
                // Nothing is installed on this path; a RESULT_OK return from settings calls
                // installApk again, and cancelling the dialog ends the flow.
                return;
            }
        }
        ApkUpdater.installApk(SettingActivity.this, apkFile);
    }


    private void checkUpdate() {
        // The progress dialog is closed in both callbacks; a failure shows nothing else to the
        // user.
        showBaseProgressDialog("检查更新中...");
        NetDao.checkUpdate(this, new NetDao.OnCheckUpdateListener() {
            @Override
            public void onSuccess(CheckUpdateData checkBean) {
                closeBaseProgressDialog();
                // Only a strictly higher server version code prompts; an equal or lower one shows
                // the up-to-date toast. Confirming downloads the APK; handler's 9999 installs it.
                if (AppInfoHelper.getVersionCode() < checkBean.getBody().getVersionCode()) {
                    new MaterialDialog.Builder(SettingActivity.this)
                            .title("更新提示")
                            .backgroundColorRes(R.color.default_gray_color)
                            .titleColorRes(R.color.app_text_normal_color)
                            .contentColorRes(R.color.app_text_normal_color)
                            .content("有新的版本可以更新，请立即去各大应用商店下载更新!")
                            .positiveColorRes(R.color.app_text_normal_color)
                            .positiveText("确定")
                            .negativeText("取消").onPositive((dialog, which) -> {
                        // The file goes in the app cache directory with the server version code in
                        // its name, so version 12 becomes superplan_12.apk.
                        ApkUpdater.startDownload(SettingActivity.this, handler, checkBean.getBody().getUpdateUrl(),
                                new File(getCacheDir(), "superplan_" + checkBean.getBody().getVersionCode() + ".apk").getPath());
                    })
                            .show();

                } else {
                    UiHelper.showToast("你现在已经是最新的版本");
                }
            }

            @Override
            public void onFailed(int error, String msg) {
                closeBaseProgressDialog();
            }
        });
    }

    private void clearCache() {
        // Clearing runs only after the user confirms. The label is then recomputed with the same
        // Kb/MB rule as initData, so it shows what remains after clearCache.
        new MaterialDialog.Builder(SettingActivity.this)
                .backgroundColorRes(R.color.default_gray_color)
                .contentColorRes(R.color.app_text_normal_color)
                .content("确定清除缓存吗？")
                .positiveText("确定")
                .negativeText("取消")
                .positiveColor(getResources().getColor(R.color.common_blue))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        showBaseProgressDialog("正在清除缓存");
                        BitmapFileWriter.clearCache(SettingActivity.this);
                        float cacheSize = BitmapFileWriter.getCacheSize(SettingActivity.this) / 1048576f;
                        if (cacheSize < 1) {
                            textCacheSize.setText(BitmapFileWriter.getCacheSize(SettingActivity.this) / 1024 + " Kb");
                        } else {
                            BigDecimal bd2 = new BigDecimal(cacheSize).setScale(2, BigDecimal.ROUND_HALF_UP);
                            textCacheSize.setText(bd2.floatValue() + " MB");
                        }
                        closeBaseProgressDialog();
                    }
                })
                .show();

    }

    private void logout() {
        // Items come from logout_arrays, and the callback acts only on positions 0 and 1, so any
        // further item does nothing.
        new MaterialDialog.Builder(this)
                .items(R.array.logout_arrays)
                .itemsColor(getResources().getColor(R.color.app_text_normal_color))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {

                        // Position 0 resets the login state, reinitialises AppPrefs2, calls
                        // exitApp, resets three AppPrefs values and opens LoginActivity. Position
                        // 1 only dismisses the list and calls exitApp, leaving the login state
                        // untouched.
                        if (position == 0) {
                            AppPrefs2.resetLoginState();
                            AppPrefs2.initialize(SettingActivity.this);
                            ZensatraApplication.exitApp();

                            AppPrefs.setFirstLoginOpenMain(true);
                            AppPrefs.setWxRegister(false);
                            AppPrefs.setActionGrowhRecord(null);

                            Intent i = new Intent(SettingActivity.this, LoginActivity.class);
                            startActivity(i);
                        } else if (position == 1) {
                            dialog.dismiss();
                            ZensatraApplication.exitApp();
                        }
                    }
                })
                .show();

    }

    private void editNickname() {

        // The dialog is built, not shown, so its EditText can be prefilled with the current
        // nickname and the cursor put at the end before show.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("编辑小尾巴")
                .customView(R.layout.dialog_edittext, false)
                .negativeText("取消")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        EditText editText = dialog.getCustomView().findViewById(R.id.et_nickname);
                        String nickname = editText.getText().toString().trim();
                        // Input is trimmed first. More than 18 characters shows a toast and keeps
                        // the old name; an empty result saves and shows the device info instead;
                        // anything else is saved and shown.
                        if (nickname.length() > 18) {
                            Toast.makeText(SettingActivity.this, "长度不符，最长不超过18个字", Toast.LENGTH_SHORT).show();
                        } else if (!TextUtils.isEmpty(nickname)) {
                            AppPrefs2.saveUserFromDevice(nickname);
                            textNickname.setText(nickname);
                        } else {
                            AppPrefs2.saveUserFromDevice(appInfo.getDeviceInfo());
                            textNickname.setText(appInfo.getDeviceInfo());
                        }
                    }
                })
                .build();

        final EditText editText = dialog.getCustomView().findViewById(R.id.et_nickname);
        editText.setText(textNickname.getText().toString());
        editText.setSelection(textNickname.getText().length());

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code used by openInstallPermissionSettings is handled; on RESULT_OK,
        // installApk re-checks the permission before installing the stored apkFile.
        if (requestCode == 10086) {
            if (resultCode == RESULT_OK) {
                installApk(apkFile);
            }
        }
    }

    private void openInstallPermissionSettings() {
        // The package: URI opens the unknown-sources page for this app's own entry.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 10086);
    }
    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("设置");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}

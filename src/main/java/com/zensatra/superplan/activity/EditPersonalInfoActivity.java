package com.zensatra.superplan.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.SavePersonalInfoEvent;
import com.zensatra.superplan.bean.response.UserInfoData;
import com.zensatra.superplan.db.model.UserInfo;
import com.zensatra.superplan.netdao.NetDao;

import org.greenrobot.eventbus.EventBus;

import api.constants.MessageKeys;
import app.util.AppPrefs2;
import app.util.UiHelper;
import cache.CacheStore;

/**
 * Edits the signed-in user's name (the server's reply is saved as the session's user info and
 * announced with SavePersonalInfoEvent) and motto (its own dialog, saved by updateUserMaxim).
 */
public class EditPersonalInfoActivity extends BaseActivity {
    private EditText nameEdit;
    private TextView maximView;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_edit_personal_info);
    }

    @Override
    protected void initView() {
        nameEdit = findViewById(R.id.edit_info_name);
        maximView = findViewById(R.id.editpersonal_maxim);
    }

    @Override
    protected void initData() {
        nameEdit.setText(AppPrefs2.getUserName());
        maximView.setText(CacheStore.get(MessageKeys.userMaxim, ""));
    }

    @Override
    protected void setListener() {
        findViewById(R.id.edit_info_save).setOnClickListener(v -> {
            String name = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                UiHelper.showToast("请输入昵称");
                return;
            }
            NetDao.registerComplete(this, AppPrefs2.getUserId(), name, AppPrefs2.getIconPath(), AppPrefs2.getSmallIconPath(), new NetDao.OnUserInfoListener() {
                @Override
                public void onSuccess(UserInfoData data) {
                    UserInfo u = data.getBody().getUserinfo();
                    if (!"1".equals(data.getBody().getCode()) || u == null) {
                        UiHelper.showToast(data.getBody().getMessage());
                        return;
                    }
                    AppPrefs2.saveSession(true, u.getUserid(), u.getUserAccount(), u.getUsername(),
                            u.getIconpath(), u.getSiconpath(), u.getMaxim(), u.getToken());
                    EventBus.getDefault().post(new SavePersonalInfoEvent());
                    finish();
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    UiHelper.showToast(msg);
                }
            });
        });
        maximView.setOnClickListener(v -> showMaximDialog());
    }

    /** 编辑个性签名 */
    private void showMaximDialog() {
        final Dialog dialog = new Dialog(this, R.style.NobackDialog);
        View view = View.inflate(this, R.layout.dialog_usermaxim, null);
        final EditText content = view.findViewById(R.id.dialog_usermaxim_content);
        content.setText(maximView.getText());
        view.findViewById(R.id.dialog_usermaxim_cancel_rl).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.dialog_usermaxim_confirm_rl).setOnClickListener(v -> {
            final String maxim = content.getText().toString().trim();
            NetDao.updateUserMaxim(AppPrefs2.getUserId(), maxim, response -> {
                if (response.optInt("code") == 1) {
                    maximView.setText(maxim);
                    CacheStore.put(MessageKeys.userMaxim, maxim);
                } else {
                    UiHelper.showToast("保存失败");
                }
            }, error -> UiHelper.showToast("网络错误"));
            dialog.dismiss();
        });
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("编辑资料");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}

package com.zensatra.superplan.activity;

import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.UserInfoData;
import com.zensatra.superplan.db.model.UserInfo;
import com.zensatra.superplan.netdao.NetDao;

import app.util.AppPrefs2;
import app.util.UiHelper;

/**
 * Edits the signed-in user's name; the server's reply is saved as the session's user info.
 */
public class EditPersonalInfoActivity extends BaseActivity {
    private EditText nameEdit;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_edit_personal_info);
    }

    @Override
    protected void initView() {
        nameEdit = findViewById(R.id.edit_info_name);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        findViewById(R.id.edit_info_save).setOnClickListener(v -> {
            String name = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                UiHelper.showToast("请输入昵称");
                return;
            }
            NetDao.registerComplete(this, AppPrefs2.getNickname(), name, null, null, new NetDao.OnUserInfoListener() {
                @Override
                public void onSuccess(UserInfoData data) {
                    UserInfo u = data.getBody().getUserinfo();
                    if (!"1".equals(data.getBody().getCode()) || u == null) {
                        UiHelper.showToast(data.getBody().getMessage());
                        return;
                    }
                    AppPrefs2.saveSession(true, u.getUserid(), u.getUserAccount(), u.getUsername(),
                            u.getIconpath(), u.getSiconpath(), u.getMaxim(), u.getToken());
                    finish();
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    UiHelper.showToast(msg);
                }
            });
        });
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("编辑资料");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}

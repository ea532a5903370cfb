package com.zensatra.superplan.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.AddPlanUnitRspBean;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetDao2;
import com.zensatra.superplan.utils.PhoneInfoUtil;

import app.util.UiHelper;

/**
 * Publishes a post (Navigator.openAddPost / openAddPostForTopic). The topic extras are optional;
 * the post goes out with whatever of them was given.
 */
public class AddPostActivity extends BaseActivity {
    private EditText input;
    private Long topicId;
    private String topicTitle;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_edit_content);
    }

    @Override
    protected void initView() {
        input = (EditText) findViewById(R.id.content_input);
    }

    @Override
    protected void initData() {
        topicId = (Long) getIntent().getSerializableExtra("intent_topicId");
        topicTitle = getIntent().getStringExtra("intent_topicTitle");
        if (topicTitle != null) {
            ((TextView) findViewById(R.id.content_title)).setText("#" + topicTitle + "#");
        }
    }

    @Override
    protected void setListener() {
        findViewById(R.id.content_send).setOnClickListener(v -> publish(input.getText().toString().trim()));
    }

    private void publish(String content) {
        if (TextUtils.isEmpty(content)) {
            UiHelper.showToast(getString(R.string.plans_empty_content));
            return;
        }
        String device = new PhoneInfoUtil(this).getDeviceName();
        NetDao2.addNewPost(this, content, device, topicId, topicTitle, null, new NetDao.OnAddPlanUnitListener() {
            @Override
            public void onSuccess(AddPlanUnitRspBean data) {
                if ("1".equals(data.getBody().getCode())) {
                    finish();
                } else {
                    UiHelper.showToast(data.getBody().getMessage());
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                UiHelper.showToast(msg);
            }
        });
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}

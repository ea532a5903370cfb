package com.zensatra.superplan.activity;

import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.EditPlancontentEvent;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.netdao.NetDao;

import org.greenrobot.eventbus.EventBus;

import api.constants.IntentExtras;
import app.util.UiHelper;

/**
 * Edits a plan's description (Navigator.openEditPlanContent): the plan id comes under n, the old
 * text under p. The server's "1" posts EditPlancontentEvent and closes the screen.
 */
public class EditPlanContentActivity extends BaseActivity {
    private EditText input;
    private Long planId;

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
        planId = (Long) getIntent().getSerializableExtra(IntentExtras.n);
        input.setText(getIntent().getStringExtra(IntentExtras.p));
    }

    @Override
    protected void setListener() {
        findViewById(R.id.content_send).setOnClickListener(v -> save(input.getText().toString().trim()));
    }

    private void save(final String content) {
        if (TextUtils.isEmpty(content)) {
            UiHelper.showToast(getString(R.string.plans_empty_content));
            return;
        }
        NetDao.updatePlanContent(this, planId, content, new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData data) {
                if ("1".equals(data.getBody().getCode())) {
                    EditPlancontentEvent event = new EditPlancontentEvent();
                    event.setPlanId(planId);
                    event.setContent(content);
                    EventBus.getDefault().post(event);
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

package com.zensatra.superplan.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.AddPlanUnitRspBean;
import com.zensatra.superplan.constant.IntentKey;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.PhoneInfoUtil;

import app.util.UiHelper;

/**
 * Adds a unit (a day's entry) to a plan. The old callers pass the plan id as a Long
 * (MyPlanDetailActivity) or as text (IntentUtil.toMyPlanEditActivity). A saved unit answers
 * RESULT_OK.
 */
public class AddPlanUnitActivity extends BaseActivity {
    private EditText input;
    private Long planId;
    private String planTitle;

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
        Object id = getIntent().getSerializableExtra(IntentKey.INTENT_PLAN_ID);
        planId = id instanceof Long ? (Long) id : id == null ? null : Long.valueOf(id.toString());
        planTitle = getIntent().getStringExtra(IntentKey.INTENT_PLAN_TITLE);
        ((TextView) findViewById(R.id.content_title)).setText(planTitle);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.content_send).setOnClickListener(v -> save(input.getText().toString().trim()));
    }

    private void save(String content) {
        if (TextUtils.isEmpty(content)) {
            UiHelper.showToast(getString(R.string.plans_empty_content));
            return;
        }
        String device = new PhoneInfoUtil(this).getDeviceName();
        NetDao.addNewPlanUnitRequest(this, planId, null, planTitle, content, device, 0, null, new NetDao.OnAddPlanUnitListener() {
            @Override
            public void onSuccess(AddPlanUnitRspBean data) {
                if ("1".equals(data.getBody().getCode())) {
                    setResult(RESULT_OK);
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

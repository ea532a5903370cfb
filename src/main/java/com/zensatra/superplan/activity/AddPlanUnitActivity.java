/*
 * Reads the plan id and title from the launching intent, shows the title, and sends the edited
 * content to NetDao as a new unit of that plan. On code "1" it posts an AddPlanunitEvent carrying
 * the returned unit, sets RESULT_OK and closes. Any other code, or a failed request, shows the
 * message and leaves the screen open so the text is kept.
 */
package com.zensatra.superplan.activity;

import android.widget.TextView;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.AddPlanunitEvent;
import com.zensatra.superplan.bean.response.AddPlanUnitRspBean;
import com.zensatra.superplan.constant.IntentKey;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.PhoneInfoUtil;

import org.greenrobot.eventbus.EventBus;

import app.util.UiHelper;

/**
 * Adds a unit (a day's entry) to a plan. The old callers pass the plan id as a Long
 * (MyPlanDetailActivity) or as text (IntentUtil.toMyPlanEditActivity). A saved unit answers
 * RESULT_OK.
 */
public class AddPlanUnitActivity extends ContentEditActivity {
    private Long planId;
    private String planTitle;

    @Override
    protected void initData() {
        Object id = getIntent().getSerializableExtra(IntentKey.INTENT_PLAN_ID);
        // A Long extra is used as is, and any other value is parsed from its text; for example
        // "42" gives 42L. A missing extra leaves planId null.
        planId = id instanceof Long ? (Long) id : id == null ? null : Long.valueOf(id.toString());
        planTitle = getIntent().getStringExtra(IntentKey.INTENT_PLAN_TITLE);
        ((TextView) findViewById(R.id.content_title)).setText(planTitle);
    }

    @Override
    protected void send(String content) {
        String device = new PhoneInfoUtil(this).getDeviceName();
        NetDao.addNewPlanUnitRequest(this, planId, null, planTitle, content, device, 0, null, new NetDao.OnAddPlanUnitListener() {
            @Override
            public void onSuccess(AddPlanUnitRspBean data) {
                if ("1".equals(data.getBody().getCode())) {
                    AddPlanunitEvent event = new AddPlanunitEvent();
                    event.setPlanDetailUnit(data.getBody().getPlanDetailUnit());
                    // The event is posted before finish, so EventBus subscribers get the new unit
                    // while this screen is still closing.
                    EventBus.getDefault().post(event);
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
}

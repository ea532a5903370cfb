package com.zensatra.superplan.activity;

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
public class EditPlanContentActivity extends ContentEditActivity {
    private Long planId;

    @Override
    protected void initData() {
        planId = (Long) getIntent().getSerializableExtra(IntentExtras.n);
        input.setText(getIntent().getStringExtra(IntentExtras.p));
    }

    @Override
    protected void send(final String content) {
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
}

package com.zensatra.superplan.activity;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.EditPlanUnitContentEvent;
import com.zensatra.superplan.bean.response.PlanUnitRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.netdao.NetDao;

import org.greenrobot.eventbus.EventBus;

import api.constants.IntentExtras;
import app.util.UiHelper;

/**
 * Edits the text of one plan unit (Navigator.openEditPlanUnitContent: unit id under r, text under
 * p, the unit's day under "PlanunitDate"). The unit is fetched first so the event that updates the
 * day page carries its images and note as they are.
 */
public class EditPlanUnitContentActivity extends ContentEditActivity {
    private Long planUnitId;
    private String date;
    private PlanDetailUnit unit;
    private boolean unitLoadFailed;
    private String unitLoadError;

    @Override
    protected void initData() {
        planUnitId = (Long) getIntent().getSerializableExtra(IntentExtras.r);
        date = getIntent().getStringExtra("PlanunitDate");
        input.setText(getIntent().getStringExtra(IntentExtras.p));
        NetDao.findPlanUnit(this, planUnitId, new NetDao.OnFindPlanUnitListener() {
            @Override
            public void onSuccess(PlanUnitRspBean data) {
                if (data.getBody() != null) {
                    unit = data.getBody().getPlanDetailUnit();
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                unitLoadFailed = true;
                unitLoadError = msg;
                UiHelper.showToast(msg);
            }
        });
    }

    @Override
    protected void send(final String content) {
        if (unit == null) {
            if (unitLoadFailed) {
                UiHelper.showToast(unitLoadError);
            } else {
                refuseEmpty();
            }
            return;
        }
        NetDao.editPlanUnitContent(this, planUnitId, content, unit.getNoteId(), new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData data) {
                if ("1".equals(data.getBody().getCode())) {
                    unit.setContent(content);
                    EditPlanUnitContentEvent event = new EditPlanUnitContentEvent();
                    event.setPlanDetailUnit(unit);
                    event.setDate(date);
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

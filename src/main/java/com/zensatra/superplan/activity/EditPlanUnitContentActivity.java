package com.zensatra.superplan.activity;

import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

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
public class EditPlanUnitContentActivity extends BaseActivity {
    private EditText input;
    private Long planUnitId;
    private String date;
    private PlanDetailUnit unit;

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
            }
        });
    }

    @Override
    protected void setListener() {
        findViewById(R.id.content_send).setOnClickListener(v -> save(input.getText().toString().trim()));
    }

    private void save(final String content) {
        if (TextUtils.isEmpty(content) || unit == null) {
            UiHelper.showToast(getString(R.string.plans_empty_content));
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

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}

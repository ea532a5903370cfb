/*
 * Edits whether a plan is charged, and for how much, starting from the PlanDetail passed in the
 * intent. The switch shows or hides the amount field. A text watcher deletes a character that
 * makes the amount fail CommonUtils.isDecimal. Saving is enabled only for VIP users. A save sends
 * charge type 1 or 0 plus the amount to the server. On code "1" the same values are written to the
 * local PlanDetail through PlanDetailDao, a ChangePlanChargeTypeEvent is posted and the screen
 * closes.
 */
package com.zensatra.superplan.activity.plan;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.event.ChangePlanChargeTypeEvent;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import api.constants.IntentExtras;
import app.db.PlanDetailDao;
import app.util.AppPrefs;
import app.util.UiHelper;

//计划商业化设置
public class PlanBusinessSettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Checked means charged, sent as type 1. Its listener toggles chargeAmountContainer.
	 */
	private SwitchCompat chargeSwitch;
	private View chargeAmountContainer;
	private TextView saveButton;
	private PlanDetail planDetail;
	private EditText amountInput;

	@Override
	protected void initData() {
		planDetail = (PlanDetail) getIntent().getSerializableExtra(IntentExtras.planDetail);
		// Charge types other than 0 or 1 leave the switch and the amount container as the layout
		// set them.
		if (planDetail.getChargeType() == 0) {
			chargeSwitch.setChecked(false);
		} else if (planDetail.getChargeType() == 1) {
			chargeSwitch.setChecked(true);
			chargeAmountContainer.setVisibility(View.VISIBLE);
		}
		// The stored amount is filled in even for a free plan, so turning the switch on reveals
		// the previous value.
		amountInput.setText("" + planDetail.getAmountMoney());
		
		// Non-VIP users can see the values, but the save button is disabled, so their clicks never
		// reach onClick.
		if (AppPrefs.isVip()) {
			saveButton.setEnabled(true);
			saveButton.setText("保 存");
			saveButton.setBackgroundResource(R.drawable.button_bg_blue);
			saveButton.setTextColor(getResources().getColor(R.color.start_dialog_background));
		} else {
			saveButton.setEnabled(false);
			saveButton.setText("保 存(会员用户可用)");
			saveButton.setBackgroundResource(R.drawable.button_bg_gray2);
			saveButton.setTextColor(getResources().getColor(R.color.color_FF3C4263));
		}
	}

	@Override
	protected void initView() {
		chargeSwitch = findViewById(R.id.switch_charge);
		chargeAmountContainer = findViewById(R.id.charge_amount_container);
		saveButton = findViewById(R.id.btn_save);
		this.amountInput = findViewById(R.id.et_amount);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_plan_business_setting);
	}

	@Override
	protected void setListener() {

		chargeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					chargeAmountContainer.setVisibility(View.VISIBLE);
				} else {
					chargeAmountContainer.setVisibility(View.GONE);
				}
			}
		});
		
		// Deleting from s re-enters afterTextChanged with the shortened text, which is then
		// checked again the same way.
		this.amountInput.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;

			//未变化之前
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			//正在变化
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			//已变化
			@Override
			public void afterTextChanged(Editable s) {

				selectionStart = amountInput.getSelectionStart();
				selectionEnd = amountInput.getSelectionEnd();
				String trim = amountInput.getText().toString();
				if (!TextUtils.isEmpty(trim)) {
					if (!CommonUtils.isDecimal(trim)) {
						UiHelper.showToast("输入的数字不能超过小数点后两位");
						// Deletes from just before the cursor up to the selection end, which is
						// the character just typed. For example, typing 3 after "1.25" gives
						// "1.253" with the cursor at 5, and delete(4,5) restores "1.25". With the
						// cursor at 0 nothing is deleted.
						if ((selectionStart - 1) >= 0) {
							s.delete(selectionStart - 1, selectionEnd);
						}
					}
				}
			}
		});
		
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_save:
				final int chargeType = chargeSwitch.isChecked() && chargeSwitch.isChecked() ? 1 : 0;

				// Empty text becomes "0", so parseDouble receives a number when a plan is saved
				// without an amount.
				String input = amountInput.getText().toString().trim();
				if (TextUtils.isEmpty(input)) {
					input = "0";
				}
				final String amount = input;

				// The progress dialog is closed in both the success and the failure callback
				// before anything else happens.
				showBaseProgressDialog("数据请求中...");
				NetDao.changeChargetype(this, planDetail.getPlanid(), chargeType, Double.parseDouble(amount), Long.valueOf("10"), new NetDao.OnRequestDataListener(){

					@Override
					public void onSuccess(RequestData r) {
						closeBaseProgressDialog();
						boolean code = "1".equals(r.getBody().getCode());
						if (code) {							
							//数据同步到本地更新
							planDetail.setChargeType(chargeType);
							planDetail.setAmountMoney(Double.parseDouble(amount));
							new PlanDetailDao(PlanBusinessSettingActivity.this).update(planDetail);				
							
							ChangePlanChargeTypeEvent e = new ChangePlanChargeTypeEvent();
							e.setPlanId(planDetail.getPlanid());
							e.setChargeType(chargeType);
							e.setAmountMoney(Double.parseDouble(amount));
							EventBus.getDefault().post(e);
							finish();
						} else {
							UiHelper.showToast(r.getBody().getMessage());
						}
					}

					@Override
					public void onFailed(int code, String msg) {
						closeBaseProgressDialog();
						UiHelper.showToast(msg);
					}
				});
				
				break;
		}
	}
	
	@Override
	protected void settingActionBar(ActionBar actionBar) {
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("商业化设置");
		actionBar.setSubtitle("设置计划收费或者免费");
	}
}

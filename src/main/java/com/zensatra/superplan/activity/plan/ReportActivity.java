/*
 * Offers two kinds of report for the plan whose id comes from the intent. The plan-report entry
 * opens the report form with type 1 and the content-report entry with type 2, both through
 * Navigator.openReportContent.
 */
package com.zensatra.superplan.activity.plan;

import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;

import api.constants.IntentExtras;
import app.util.Navigator;

public class ReportActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	
	private View planReportButton;
	private View contentReportButton;
	private long planId;
	
	@Override
	protected void initData() {
		// Falls back to 0 when the intent carries no id, and is passed on unchanged to the report
		// form.
		planId = getIntent().getLongExtra(IntentExtras.planDetailId, 0l);
	}

	@Override
	protected void initView() {
		this.planReportButton = findViewById(R.id.lay_plan_report);
		this.contentReportButton = findViewById(R.id.lay_content_report);
	}
	
	@Override
	public void onClick(View v) {
		// Only these two view ids are handled; a click from any other view opens nothing.
		int reportType;
		switch (v.getId()) {
		case R.id.lay_plan_report:
			reportType = 1;
			Navigator.openReportContent(this, planId, reportType);
			break;
		case R.id.lay_content_report:
			reportType = 2;
			Navigator.openReportContent(this, planId, reportType);
			break;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_report);
	}

	@Override
	protected void setListener() {
		this.planReportButton.setOnClickListener(this);
		this.contentReportButton.setOnClickListener(this);
	}

	@Override
	protected void settingActionBar(ActionBar actionBar) {
		
		actionBar.setTitle("举报");
		actionBar.setDisplayHomeAsUpEnabled(true);		
	}
}

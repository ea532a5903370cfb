/*
 * Collects and submits a report against a plan. The plan id and report type come from the intent,
 * and the plan's cover and title are fetched from the server for display. Type 2 also reveals a
 * link field. A second plan can be attached by picking it in SelectPlanActivity, and it comes back
 * through onActivityResult under request code 100. Submitting checks the inputs, sends ids,
 * titles, link and description to NetDao.reportPlan, and closes the screen once the server answers
 * with code "1".
 */
package com.zensatra.superplan.activity.plan;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.response.PlanDetailRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.NetDao;

import api.constants.ApiUrls;
import api.constants.IntentExtras;
import app.util.UiHelper;

public class ReportContentActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private long planId;
	private int reportType;
	private View linkContainer;
	private ImageView coverImage, sharedCoverImage, removeSharedPlanButton;
	private TextView titleView, sharedTitleView;
	private TextView selectPlanButton;
	private EditText linkInput;
	private EditText descriptionInput;
	private TextView submitButton;
	private View sharedPlanContainer;

	/**
	 * Null until loadPlanDetail succeeds. Submit then falls back to the intent's planId and an
	 * empty title.
	 */
	private PlanDetail currentPlan;
	/**
	 * Set from the picker result and cleared by the remove button. Null means no attached plan,
	 * which is sent as id 0 and an empty title.
	 */
	private PlanDetail sharedPlan;

	/**
	 * Null, empty and http-prefixed paths pass through unchanged. Anything else is treated as
	 * relative, so "a/b.jpg" becomes ApiUrls.imagesUrl() followed by "a/b.jpg".
	 */
	private String resolveCoverUrl(String coverPath) {
		if (TextUtils.isEmpty(coverPath) || coverPath.startsWith("http")) {
			return coverPath;
		}
		return ApiUrls.imagesUrl() + coverPath;
	}

	private void loadPlanDetail() {
		NetDao.findPlan(this, planId, new NetDao.OnFindPlanDetailListener(){

			@Override
			public void onSuccess(PlanDetailRspBean r) {
				PlanDetail planDetail = r.getBody().getPlanDetail();
				// Assigned even when the body holds no plan, so submit's null checks still choose
				// the fallbacks.
				currentPlan = planDetail;
				if (null != planDetail) {
					RequestOptions options = new RequestOptions().placeholder(R.drawable.place_holder_rect);
					Glide.with(ReportContentActivity.this).applyDefaultRequestOptions(options).load(resolveCoverUrl(planDetail.getSurfaceicon())).into(coverImage);
					titleView.setText(planDetail.getTitle());
				}
			}

			@Override
			public void onFailed(int code, String msg) {
			}
			
		});		
	}

	private void submitReport(int reportType, long planId, String planTitle,
			long sharedPlanId, String sharedPlanTitle, String link,
			String description) {

		// The dialog is closed in both callbacks. The server message is toasted whatever the code,
		// and only "1" closes the screen.
		showBaseProgressDialog("提交中...");
		NetDao.reportPlan(this, reportType, planId, planTitle, sharedPlanId,
				sharedPlanTitle, link, description,
				new NetDao.OnRequestDataListener() {

					@Override
					public void onSuccess(RequestData r) {
						closeBaseProgressDialog();
						UiHelper.showToast(r.getBody().getMessage());
						boolean code = "1".equals(r.getBody().getCode());
						if (code) {
							finish();
						}
					}

					@Override
					public void onFailed(int code, String msg) {
						closeBaseProgressDialog();
						UiHelper.showToast(msg);
					}

				});
	}

	@Override
	protected void initData() {
		planId = getIntent().getLongExtra(IntentExtras.planDetailId, 0l);
		// A missing type defaults to 1, the plan report. Only 2 reveals the link container.
		reportType = getIntent().getIntExtra(IntentExtras.reportType, 1);
		if (reportType == 2) {
			linkContainer.setVisibility(View.VISIBLE);
		}
		// Fills coverImage and titleView, so initView must already have bound them.
		loadPlanDetail();
	}

	@Override
	protected void initView() {
		linkContainer = findViewById(R.id.lay_link_container);
		coverImage = findViewById(R.id.iv_cover);
		titleView = findViewById(R.id.tv_title);
		submitButton = findViewById(R.id.tv_submit);
		selectPlanButton = findViewById(R.id.tv_add_plan);
		linkInput = findViewById(R.id.et_link);
		descriptionInput = findViewById(R.id.et_op_content);
		sharedPlanContainer = findViewById(R.id.lay_shared_plan_container);
		sharedCoverImage = findViewById(R.id.iv_add_plan);
		sharedTitleView = findViewById(R.id.tv_shared_title);
		removeSharedPlanButton = findViewById(R.id.iv_remove_shared_plan);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches the request code used when starting SelectPlanActivity. A result with no data,
		// or with no "plan" extra, leaves any current attachment as it was.
		if (requestCode == 100) {
			if (null == data) {
				return;
			}
			PlanDetail planDetail = (PlanDetail) data.getSerializableExtra("plan");
			if (null != planDetail) {
				this.sharedPlan = planDetail;
				this.sharedPlanContainer.setVisibility(View.VISIBLE);
				RequestOptions options = new RequestOptions().placeholder(R.drawable.place_holder_rect);
				Glide.with(this).applyDefaultRequestOptions(options).load(resolveCoverUrl(planDetail.getSurfaceicon())).into(sharedCoverImage);
				sharedTitleView.setText(planDetail.getTitle());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			String link = linkInput.getText().toString().trim();
			String description = descriptionInput.getText().toString().trim();
			// For type 2, either an attached plan or a link is enough. For example, a link with no
			// attached plan passes this check, and the description is still required after it.
			if (reportType == 2 && this.sharedPlan == null
					&& TextUtils.isEmpty(link)) {
				UiHelper.showToast("原计划或者原文地址不能为空");
				break;
			}
			if (TextUtils.isEmpty(description)) {
				UiHelper.showToast("请描述一下你所举报的内容");
				break;
			}
			submitReport(reportType
					, currentPlan == null ? planId : currentPlan.getPlanid()
					, currentPlan == null ? "" : currentPlan.getTitle()
					, sharedPlan == null ? 0l : sharedPlan.getPlanid()
					, sharedPlan == null ? "" : sharedPlan.getTitle()
					, link
					, description);
			break;
		case R.id.tv_add_plan:
			Intent intent = new Intent(this, SelectPlanActivity.class);
			// The same request code 100 is checked in onActivityResult.
			startActivityForResult(intent, 100);
			break;
		case R.id.iv_remove_shared_plan:
			// Clearing the plan as well as hiding the card makes submit send 0 and an empty title
			// again.
			this.sharedPlan = null;
			this.sharedPlanContainer.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_report_content);
	}

	@Override
	protected void setListener() {
		this.submitButton.setOnClickListener(this);
		this.selectPlanButton.setOnClickListener(this);
		this.removeSharedPlanButton.setOnClickListener(this);
	}

	@Override
	protected void settingActionBar(ActionBar actionBar) {
		actionBar.setTitle("举报内容");
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
}

/*
 * Shows one user's plan list, or in attention mode the plans being supervised, fetched from the
 * server once when the screen is created. onCreate reads the user id, display name and mode flag
 * from the intent. It then calls findViews, which binds the views and starts exactly one of the
 * two requests. Both response handlers parse the JSON array into PlanDetail objects with fastjson.
 * They then either attach a fresh PlanListAdapter or, when nothing came back, show the empty-state
 * text and hide the list container.
 */
package com.zensatra.superplan.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zensatra.superplan.R;
import com.zensatra.superplan.adapter.PlanListAdapter;
import com.zensatra.superplan.constant.IntentKey;
import com.zensatra.superplan.db.dao.PlanDetailDao;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.DateUtil;

import java.util.List;

import org.json.JSONArray;

public class PersonPlanActivity extends SwipeBackBaseActivity implements View.OnClickListener {
	private String userid;
	private String name;
	private TextView nodata,userName;
	private ImageView personplan_back;
	private RelativeLayout personplan_relativelayout;
	private ImageView addPlan;
	private ListView listView;
	private PlanListAdapter planListAdapter;
	private PlanDetailDao planDetailDao;
	private String TAG = getClass().getSimpleName();
	/**
	 * Mode flag from the intent: false selects the user's own plan list and true selects the
	 * supervised-plan list.
	 */
	private boolean isattention=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_plan);
		planDetailDao = new PlanDetailDao(this);
		userid = getIntent().getStringExtra(IntentKey.USER_ID);
		name = getIntent().getStringExtra(IntentKey.USER_NAME);
		// A missing extra defaults to false, so callers that pass only a user id and name get the
		// per-user list.
		isattention = getIntent().getBooleanExtra(IntentKey.IS_ATTENTION_PLANLIST, false);
		findViews();
	}

	private void findViews() {
		personplan_back = findViewById(R.id.personplan_back);
		personplan_back.setOnClickListener(this);
		nodata = findViewById(R.id.activity_attention_nodata);
		
		personplan_relativelayout = findViewById(R.id.personplan_relativelayout);
		listView = findViewById(R.id.personplan_listview);
		userName = findViewById(R.id.personplan_username);
		// The passed name is shown first; attention mode replaces it with a fixed heading below.
		userName.setText(name);
		if(!isattention){
			nodata.setText("TA很懒耶，一个计划都还没有！");
			// Asks for the plans of userid for the current year, formatted from the clock with
			// pattern yyyy; the literal "false" is passed through to NetDao as given.
			findPlanListFromServer(userid, DateUtil.generateTime(System
					.currentTimeMillis(), "yyyy"));
		}else{
			userName.setText("我监督的计划");
			findPlanListAttentionFromServer(userid);
		}
	}

	private void findPlanListAttentionFromServer(String userid) {
		NetDao.findPlanListAttention(userid, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				Log.d(TAG, "response : " + response.toString());
				List<PlanDetail> planlist = JSON.parseArray(response.toString(), PlanDetail.class);
				// Covers both a null parse result and an empty array, and in either case the
				// empty-state view replaces the list instead of an adapter with no rows.
				if (planlist != null && planlist.size() > 0) {
					// A new adapter is created for each response rather than updated in place.
					planListAdapter = new PlanListAdapter(PersonPlanActivity.this, planlist);
					listView.setAdapter(planListAdapter);
				} else {
					nodata.setVisibility(View.VISIBLE);
					personplan_relativelayout.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
	}

	private void findPlanListFromServer(final String userid, String date) {
		NetDao.findPlanList(userid, date, "false", new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Log.d(TAG, "response : " + response.toString());
						List<PlanDetail> planlist = JSON.parseArray(
								response.toString(), PlanDetail.class);
						if (planlist != null && planlist.size() > 0) {
							planListAdapter = new PlanListAdapter(PersonPlanActivity.this, planlist);
							listView.setAdapter(planListAdapter);
						} else {
							nodata.setVisibility(View.VISIBLE);
							personplan_relativelayout.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow is the only view registered with this listener, so every other id falls
		// through.
		case R.id.personplan_back:
			finish();
			break;
		default:
			break;
		}
	}
}

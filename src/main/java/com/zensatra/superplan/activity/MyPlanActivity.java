/*
 * Plan list screen. It shows the plans stored in the local database. When there are none, it
 * fetches the current year's plans from the server, shows them and saves each one locally, so the
 * next visit reads from the database. The add button opens the add-plan screen through IntentUtil.
 */
package com.zensatra.superplan.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zensatra.superplan.R;
import com.zensatra.superplan.adapter.PlanListAdapter;
import com.zensatra.superplan.db.dao.PlanDetailDao;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.DateUtil;
import com.zensatra.superplan.utils.IntentUtil;
import app.util.AppPrefs2;

import java.util.List;

import org.json.JSONArray;

/**
*@描述 : 计划列表界面
*/
public class MyPlanActivity extends SwipeBackBaseActivity implements View.OnClickListener{
    private ListView listView;
    private String TAG = getClass().getSimpleName();
    private PlanListAdapter planListAdapter;
    private PlanDetailDao planDetailDao;
    private ImageView addPlan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planlist);
        // The DAO and the views must exist before initview, which uses both.
        planDetailDao = new PlanDetailDao(this);
        findviews();

        initview();
    }

    private void findviews(){
        listView = findViewById(R.id.myplan_listview);
        addPlan = findViewById(R.id.myplan_add_plan);
    }
    
    private void findPlanListFromServer(String userid, String year) {
        // year is the four-digit current year; the third argument is passed as the string "false".
        NetDao.findPlanList(userid, year, "false", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(TAG, "response : " + response.toString());
                // The array text is parsed by fastjson into PlanDetail objects. The adapter is set
                // even when that list is empty.
                List<PlanDetail> planlist = JSON.parseArray(response.toString(), PlanDetail.class);
                planListAdapter = new PlanListAdapter(MyPlanActivity.this, planlist);
                listView.setAdapter(planListAdapter);
                if(planlist!=null && planlist.size()>0){
                    for (PlanDetail planDetail : planlist) {
                        // Each fetched plan is written through planDetailDao.add, filling the
                        // local table that initview checks on later visits.
                        planDetailDao.add(planDetail);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the error is only printed and no adapter is set, so the list stays
                // empty.
                error.printStackTrace();
            }
        });
    }

    private void initview() {
        List<PlanDetail> planDetailList = planDetailDao.findAllPlanDetailList();
        // A null or empty local result triggers the server fetch; otherwise the stored plans are
        // shown with no network call.
        if(planDetailList==null || planDetailList.size()==0){
            findPlanListFromServer(AppPrefs2.getUserId(), DateUtil.generateTime(System.currentTimeMillis(), "yyyy"));
        }else {
            planListAdapter = new PlanListAdapter(this, planDetailList);
            listView.setAdapter(planListAdapter);
        }

        // The add button is wired here, on both the local and the server path.
        addPlan.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.myplan_add_plan:
                IntentUtil.toAddPlanActivity(this);
                break;
            default:
                //do nothing
                break;
        }
    }
}

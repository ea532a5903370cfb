/*
 * Shows one day of a plan: a list of that day's check-in units under a header with the
 * calendar-day text and a remind count, or an empty-state panel when the day has no units. Data
 * arrives through the four-argument constructor or setDayUnit, plus setCalendarDay, and initView
 * turns it into the header, adapter and list, then asks the server for the day's remind count. The
 * empty-state button either posts a new check-in unit for today or opens a dialog that sends a
 * remind to the plan owner, depending on iseditable. The list is registered with the shared
 * ScrollRootView on build, on touch and when the page becomes visible.
 */
package com.zensatra.superplan.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.MyPlanDetailActivity;
import com.zensatra.superplan.adapter.MyPlanDetailAdapter;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.db.model.Remind;
import com.zensatra.superplan.netdao.CalendarDay;
import com.zensatra.superplan.netdao.DayUnit;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.DateUtil;
import com.zensatra.superplan.utils.IntentUtil;
import com.zensatra.superplan.utils.Order;
import app.util.AppPrefs2;
import com.zensatra.superplan.widget.ScrollRootView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.List;
import app.fragment.BaseFragment;

public class PlanDetailFragment extends BaseFragment implements View.OnClickListener{

    private PlanDetail planDetail;
    private DayUnit dayUnit;
    private CalendarDay calendarDay;
    /**
     * Outer scroll container that is told which list is current; initView and setUserVisibleHint
     * call it without a null check, so it must be set before either runs with a built list.
     */
    private ScrollRootView scrollRootView;

    private View view;
    public ListView listView;

    public MyPlanDetailAdapter myPlanAdapter;

    private RelativeLayout noData;
    /**
     * When true the empty-state button creates a check-in unit; when false it is relabelled and
     * opens the remind dialog instead.
     */
    private boolean iseditable;
    private String TAG = getClass().getSimpleName();
    /**
     * Last remind count returned by requestGetRemind, stored even when it is zero;
     * requestAddRemind shows this value plus one after a successful post.
     */
    private int remindnum = 0;
    /**
     * Header added by the previous initView, kept so a rebuild can remove it before adding a new
     * one and headers do not stack on repeated setDayUnit calls.
     */
    private View addedHeaderView;

    public PlanDetailFragment() {
    }

    /**
     * Fields set here are not put into the arguments bundle, so an instance built through the
     * no-argument constructor has a null dayUnit and onCreateView returns only the bare layout.
     */
    @SuppressLint("ValidFragment")
    public PlanDetailFragment(PlanDetail planDetail,DayUnit dayUnit,ScrollRootView scrollRootView,boolean iseditable) {
        super();
        this.planDetail = planDetail;
        this.dayUnit = dayUnit;
        this.scrollRootView = scrollRootView;
        this.iseditable = iseditable;
    }

    /**
     * Returns a fragment with an empty argument bundle and no fields set, so dayUnit stays null
     * until setDayUnit is called.
     */
    public static PlanDetailFragment newInstance(PlanDetail planDetail,DayUnit dayUnit) {
        PlanDetailFragment fragment = new PlanDetailFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the UI at once if the layout is already inflated; otherwise onCreateView builds it
     * later from these fields.
     */
    public void setDayUnit(PlanDetail planDetail,DayUnit dayUnit,ScrollRootView scrollRootView,boolean iseditable){
        this.planDetail = planDetail;
        this.dayUnit = dayUnit;
        this.scrollRootView = scrollRootView;
        this.iseditable = iseditable;
        if(view != null) {
            initView(view);
        }
    }

    /**
     * Only stored; the header text changes on the next initView, so call this before setDayUnit or
     * before the view is created.
     */
    public void setCalendarDay(CalendarDay calendarDay){
        this.calendarDay = calendarDay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    /**
     * When this page becomes visible its list is handed to the scroll root again, so the scroll
     * root follows whichever page is on screen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && listView != null) {
            scrollRootView.setListView(listView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_plan_detail,container, false);
        // Without a day unit no list, adapter or header is set up and listView stays null.
        if(dayUnit == null){
            return view;
        }
        initView(view);
        return view;
    }

    private void initView(View view){
        initNodataView(view);
        listView = view.findViewById(R.id.myplan_detail_listview);
        View headerView = View.inflate(getActivity(), R.layout.headerview_plandetailfragment, null);
        TextView tv_nodata_content = view.findViewById(R.id.nodata_calendarday_content);
        TextView tv_header_content = headerView.findViewById(R.id.headerview_plandetail_content);
        // Header and empty-state labels show the calendar-day text only when it is non-empty;
        // otherwise both are hidden.
        if(calendarDay != null && !TextUtils.isEmpty(calendarDay.getContent())){
            tv_header_content.setText(calendarDay.getContent());
            tv_nodata_content.setText(calendarDay.getContent());
            tv_header_content.setVisibility(View.VISIBLE);
        }
        else{
            tv_header_content.setVisibility(View.GONE);
            tv_nodata_content.setVisibility(View.GONE);
        }
        // Remove the header from an earlier build before adding the fresh one.
        if(addedHeaderView != null) {
            listView.removeHeaderView(addedHeaderView);
        }
        listView.addHeaderView(headerView);
        addedHeaderView = headerView;
        noData = view.findViewById(R.id.myplan_detail_nolistdata);
        List<PlanDetailUnit> planDetailUnitList = dayUnit.getPlanDetailUnits();
        // A null unit list is replaced by an empty one so the adapter and the size check below
        // work; size 0 shows the empty state.
        if(planDetailUnitList == null) {
            planDetailUnitList = new ArrayList<>();
        }
        myPlanAdapter = new MyPlanDetailAdapter(getActivity(),listView,planDetail,planDetailUnitList,iseditable);
        listView.setAdapter(myPlanAdapter);
        listView.setTag(planDetailUnitList.size());
        // Returning false lets the list still handle the touch after the scroll root is pointed at
        // it.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollRootView.setListView(listView);
                return false;
            }
        });
        scrollRootView.setListView(listView);
        // Only the empty case switches views here; showListView reverses it when a unit is added.
        if(planDetailUnitList == null || planDetailUnitList.size() == 0){
            noData.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        tv_nodata_content.setOnClickListener(this);
        tv_header_content.setOnClickListener(this);
        // Called last because the response handler reads noData and listView, both assigned above.
        requestGetRemind();
    }

    /**
     * Fetches the remind count for this plan and date; when it is above zero both the header label
     * and the empty-state label show it and route clicks to onClick. Network errors are ignored
     * and leave the labels hidden.
     */
    private void requestGetRemind(){
        NetDao.findTheDayRemindNum(planDetail.getPlanid(), dayUnit.getDate(), new Response.Listener<org.json.JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                Log.d(TAG, "response : " + response.toString());
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response.toString());
                jsonObject.getIntValue("code");
                int num = jsonObject.getIntValue("num");
                remindnum = num;
                if(num > 0) {
                    // The remind label lives in the header view, which is a child of the list, so
                    // it is found through listView.
                    TextView headerview_remind = listView.findViewById(R.id.headerview_plandetail_remind);
                    headerview_remind.setVisibility(View.VISIBLE);
                    headerview_remind.setOnClickListener(PlanDetailFragment.this);
                    headerview_remind.setText(num+"个人提醒");
                    TextView nodataview_remind = noData.findViewById(R.id.nodata_plandetail_remind);
                    nodataview_remind.setVisibility(View.VISIBLE);
                    nodataview_remind.setOnClickListener(PlanDetailFragment.this);
                    nodataview_remind.setText(num+"个人提醒");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * The button stays visible only when the day is today (zero days between the unit's date and
     * today's yyyy-MM-dd); a parse failure leaves it visible with its default label.
     */
    private void initNodataView(View view){
        TextView nodata_qiandao_button = view.findViewById(R.id.nodata_qiandao_button);
        try {
            if(DateUtil.daysBetween(dayUnit.getDate(),DateUtil.generateTime(System.currentTimeMillis(),"yyyy-MM-dd")) != 0) {
                nodata_qiandao_button.setVisibility(View.GONE);
            }
            else if(!iseditable){
                nodata_qiandao_button.setText("提醒TA");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        nodata_qiandao_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a unit stamped 23:59:59 today for the current user, with an id made from
                // the current millis and the plan id, then posts it.
                if(iseditable) {
                    PlanDetailUnit planDetailUnit = new PlanDetailUnit();
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY,23);
                    calendar.set(Calendar.MINUTE,59);
                    calendar.set(Calendar.SECOND,59);
                    planDetailUnit.setTime(DateUtil.generateDateOfTime(calendar.getTimeInMillis()));
                    planDetailUnit.setPlanid(planDetail.getPlanid());
                    planDetailUnit.setPlantitle(planDetail.getTitle());
                    planDetailUnit.setContent("");
                    planDetailUnit.setFromdevice("");
                    planDetailUnit.setUserid(AppPrefs2.getUserId());
                    planDetailUnit.setUsername(AppPrefs2.getUserName());
                    planDetailUnit.setPlanUnitId(System.currentTimeMillis()+planDetail.getPlanid());
                    requestAddPlanUnitServer(planDetailUnit);
                }
                else {
                    showRemindDialog();
                }
            }
        });
    }

    /**
     * Held in a field so the dialog's own button listeners can dismiss it.
     */
    private Dialog dialog;

    /**
     * The confirm button builds a Remind for the current user, plan and current date and time with
     * the trimmed text, messages the plan owner through Order.sendMessage, posts it to the server
     * and dismisses without waiting for either reply.
     */
    private void showRemindDialog(){
        dialog = new Dialog(getActivity(), R.style.NobackDialog);
        View view = View.inflate(getActivity(), R.layout.dialog_remind_edit, null);
        final EditText editText = view.findViewById(R.id.dialog_remind_content);
        RelativeLayout cancle = view.findViewById(R.id.dialog_remind_cancel_rl);
        RelativeLayout confirm = view.findViewById(R.id.dialog_remind_confirm_rl);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Remind remind = new Remind();
                remind.setUserid(AppPrefs2.getUserId());
                remind.setPlanid(String.valueOf(planDetail.getPlanid()));
                remind.setDate(DateUtil.generateTime(System.currentTimeMillis()));
                remind.setTime(DateUtil.generateDateOfTime(System.currentTimeMillis()));
                String content = editText.getText().toString().trim();
                if(TextUtils.isEmpty(content)){
                    content = "";
                }
                remind.setContent(content);
                Order.sendMessage(planDetail.getUserid(), "message_type_remind", JSON.toJSONString(remind), null);
                requestAddRemind(remind);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * On success the empty-state label is shown with one more than the last fetched count, for
     * example 2 becomes 3; the header label is not touched. On error a toast is shown only if
     * still attached.
     */
    private void requestAddRemind(Remind remind){
        NetDao.addRemind(remind, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TextView nodataview_remind = noData.findViewById(R.id.nodata_plandetail_remind);
                nodataview_remind.setVisibility(View.VISIBLE);
                nodataview_remind.setText(remindnum+1+"个人提醒");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),"网络错误",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A reply with code 1 shows a toast, appends the unit to the adapter and swaps the empty state
     * for the list; any other code shows the server message. Replies arriving after detachment are
     * dropped.
     */
    private void requestAddPlanUnitServer(final PlanDetailUnit planDetailUnit){
        NetDao.addNewPlanUnitRequest(planDetailUnit, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(getActivity() == null) {
                    return;
                }
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                int code = jsonObject.getIntValue("code");
                String msg = jsonObject.getString("message");
                if(code == 1) {
                    Toast.makeText(getActivity(),"签到成功",Toast.LENGTH_SHORT).show();
                    myPlanAdapter.addData(planDetailUnit);
                    showListView();
                }
                else {
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Null guard because it may run before initView has set the views.
     */
    public void showListView(){
        if(noData != null && listView != null) {
            noData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nodata_calendarday_content:
            case R.id.headerview_plandetail_content:
                // The cast requires the host to be MyPlanDetailActivity, whose calendarDays are
                // passed to the calendar screen.
                IntentUtil.toCalendarActivity(getActivity(),((MyPlanDetailActivity)getActivity()).calendarDays,String.valueOf(planDetail.getPlanid()),planDetail.getStarttime(),planDetail.getEndtime(),iseditable,dayUnit.getDate());
                break;
            case R.id.nodata_plandetail_remind:
            case R.id.headerview_plandetail_remind:
                // Remind labels open the remind list for this plan and date.
                IntentUtil.toRemindMeActivity(getActivity(),String.valueOf(planDetail.getPlanid()),dayUnit.getDate());
                break;
        }
    }
}

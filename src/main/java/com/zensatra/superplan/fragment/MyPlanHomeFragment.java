package com.zensatra.superplan.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.adapter.HomePlanListAdapter;
import com.zensatra.superplan.constant.Constant;
import com.zensatra.superplan.db.dao.PlanDetailDao;
import com.zensatra.superplan.db.dao.RemindDao;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.db.model.Remind;
import com.zensatra.superplan.listener.MessageReceiverCallBack;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.DateUtil;
import com.zensatra.superplan.utils.IntentUtil;
import com.zensatra.superplan.utils.PhoneInfoUtil;
import app.util.AppPrefs2;
import com.zensatra.superplan.widget.stickylistheaders.StickyListHeadersListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import app.fragment.BaseFragment;

public class MyPlanHomeFragment extends BaseFragment implements View.OnClickListener, MessageReceiverCallBack {


    private ImageView addPlan;
    private LinearLayout noDataLayout;
    //默认显示已结束的计划
    private boolean isShowCompleted;
    private static SharedPreferences preferences;
    private LinearLayout noDataAddPlan;
    private String TAG = getClass().getSimpleName();
    private boolean isFirstComeIn = true;

    private RelativeLayout rootView;
    private StickyListHeadersListView listView;
    private PlanDetailDao planDetailDao;
    private HomePlanListAdapter planListAdapter;
    private Spinner selectYear;
    private List<String> data_list;
    private ArrayAdapter<String> arr_adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        planDetailDao = new PlanDetailDao(getActivity());
        preferences = getActivity().getSharedPreferences(Constant.SP_PLAN_MSG, Context.MODE_PRIVATE);
        isShowCompleted = preferences.getBoolean(Constant.PLANHOME_ISSHOW_COMPLETED_PLAN, true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_planlist, container, false);
        rootView = view.findViewById(R.id.planhome_rootview);
        selectYear = view.findViewById(R.id.list_myplan_select_year);
        noDataLayout = view.findViewById(R.id.myplan_no_plan);
        noDataAddPlan = view.findViewById(R.id.myplan_show_addplan);
        listView = view.findViewById(R.id.myplan_listview);
        addPlan = view.findViewById(R.id.myplan_add_plan);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<PlanDetail> planDetailList = planDetailDao.findAllPlanDetailList();
        if (!isShowCompleted) {
            removeCompletedPlan(planDetailList);
        }
        if (planDetailList == null || planDetailList.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        planListAdapter = new HomePlanListAdapter(getActivity(), planDetailList);
        listView.setAdapter(planListAdapter);
        initSpinnerData();
        findPlanListFromServer(AppPrefs2.getUserId(), DateUtil.generateTime(System.currentTimeMillis(), "yyyy"));
        addPlan.setOnClickListener(this);
        noDataAddPlan.setOnClickListener(this);
    }

    private void initSpinnerData() {
        data_list = new ArrayList<>();
        //适配器
        arr_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_checked_text, data_list) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = View.inflate(getActivity(), R.layout.text_line, null);
                TextView textView = view.findViewById(R.id.text_line_text);
                textView.setText(data_list.get(position));
                return view;
            }
        };

        arr_adapter.setDropDownViewResource(R.layout.text_line);
        //加载适配器
        selectYear.setAdapter(arr_adapter);
        //spinner下拉框出现的位置
        selectYear.setDropDownVerticalOffset(getResources().getDimensionPixelSize(R.dimen.actionbar_height));
        selectYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //第一次初始化没必要加载数据
                if (isFirstComeIn) {
                    isFirstComeIn = false;
                } else {
                    String date = data_list.get(position).replace("年", "");
                    isShowCompleted = true;
                    findPlanListFromServer(AppPrefs2.getUserId(), date);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        getPlanYearsData();
    }

    private void getPlanYearsData() {
        NetDao.findPlanYears(AppPrefs2.getUserId(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(TAG, "response : " + response.toString());
                List<String> years = JSON.parseArray(response.toString(), String.class);
                String currentDate = DateUtil.generateTime(System.currentTimeMillis(), "yyyy") + "年";
                boolean needAddCurrentDate = true;
                if (years != null && years.size() != 0) {
                    for (String year : years) {
                        year = year.replaceAll("\"", "").replaceAll("\\[", "").replaceAll("]", "") + "年";
                        if (year.equals(currentDate)) {
                            needAddCurrentDate = false;
                        }
                        data_list.add(year);
                    }
                    if (needAddCurrentDate) {
                        data_list.add(0, currentDate);
                    }
                } else {
                    data_list.add(currentDate);
                }
                arr_adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                data_list.add(DateUtil.generateTime(System.currentTimeMillis(), "yyyy") + "年");
                arr_adapter.notifyDataSetChanged();
            }
        });
    }

    private void findPlanListFromServer(String userid, String date) {
        NetDao.findPlanList(userid, date, "true", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(TAG, "response : " + response.toString());
                List<PlanDetail> planlist = JSON.parseArray(response.toString(), PlanDetail.class);
                if (planlist != null && planlist.size() > 0) {
                    for (PlanDetail planDetail : planlist) {
                        planDetailDao.add(planDetail);
                    }
                }
                if (!isShowCompleted) {
                    removeCompletedPlan(planlist);
                }
                if (planlist != null && planlist.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                planListAdapter.setData(planlist);
                messageReceiver(null, "message_type_remind");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (ZensatraApplication.isChangePlanPermission) {
            ZensatraApplication.isChangePlanPermission = false;
            List<PlanDetail> planDetailList = planDetailDao.findAllPlanDetailList();
            if (!isShowCompleted) {
                removeCompletedPlan(planDetailList);
            }
            planListAdapter.setData(planDetailList);
        }
        if (ZensatraApplication.isAddOrDeleteNewPlan == true) {
            ZensatraApplication.isAddOrDeleteNewPlan = false;
            List<PlanDetail> planDetailList = planDetailDao.findAllPlanDetailList();
            if (!isShowCompleted) {
                removeCompletedPlan(planDetailList);
            }
            planListAdapter.setData(planDetailList);
            if (planDetailList == null || planDetailList.size() <= 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        ZensatraApplication.messageCallBack.add(this);
        remindDao = new RemindDao(getActivity());
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        ZensatraApplication.messageCallBack.remove(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myplan_add_plan:
                showPopupMenuView();
                break;
            case R.id.myplan_show_addplan:
                IntentUtil.toAddPlanActivity(getActivity());
                break;
        }
    }

    /**
     * 隐藏已结束的计划
     *
     * @param planDetailList
     */
    private void removeCompletedPlan(List<PlanDetail> planDetailList) {
        try {
            //这里需要逆序遍历
            for (int i = planDetailList.size() - 1; i >= 0; i--) {
                PlanDetail planDetail = planDetailList.get(i);
                if (DateUtil.daysBetween(planDetail.getEndtime(), DateUtil.generateTime(System.currentTimeMillis(), "yyyy-MM-dd")) > 0) {
                    planDetailList.remove(planDetail);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private PopupWindow popupwindow;

    private void showPopupMenuView() {

        View contentview = View.inflate(getActivity(), R.layout.popupwindow_planhome_menu, null);
        TextView add = contentview.findViewById(R.id.popupwindow_planhome_menu_add);
        final TextView hideshow = contentview.findViewById(R.id.popupwindow_planhome_menu_hideshow);
        if (isShowCompleted) {
            hideshow.setText("隐藏已结束计划");
        } else {
            hideshow.setText("显示已结束计划");
        }
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.toAddPlanActivity(getActivity());
                popupwindow.dismiss();
            }
        });
        hideshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = preferences.edit();
                if (isShowCompleted) {
                    List<PlanDetail> planDetailList = planListAdapter.getData();
                    removeCompletedPlan(planDetailList);
                    if (planDetailList == null || planDetailList.size() <= 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    planListAdapter.notifyDataSetChanged();
                    isShowCompleted = false;
                    editor.putBoolean(Constant.PLANHOME_ISSHOW_COMPLETED_PLAN, false);
                    hideshow.setText("显示已结束计划");
                } else {
                    List<PlanDetail> planDetailList = planDetailDao.findAllPlanDetailList();
                    planListAdapter.setData(planDetailList);
                    if (planDetailList == null || planDetailList.size() <= 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    isShowCompleted = true;
                    editor.putBoolean(Constant.PLANHOME_ISSHOW_COMPLETED_PLAN, true);
                    hideshow.setText("隐藏已结束计划");
                }
                editor.commit();
                popupwindow.dismiss();
            }
        });
        popupwindow = new PopupWindow(contentview,
                getResources().getDimensionPixelSize(R.dimen.detail_menu_width), ViewGroup.LayoutParams.WRAP_CONTENT);

        popupwindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupwindow.setFocusable(true);
        popupwindow.setBackgroundDrawable(new ColorDrawable(0));
        int[] location = new int[2];
        rootView.getLocationInWindow(location);
        popupwindow.showAtLocation(rootView, Gravity.TOP | Gravity.RIGHT, 10, PhoneInfoUtil.getStatusBarHeight(getActivity()) + 110);
        AlphaAnimation scaleAt = new AlphaAnimation(0f, 1f);
        scaleAt.setDuration(200);
        scaleAt.setFillEnabled(true);
        scaleAt.setInterpolator(new DecelerateInterpolator());
        contentview.startAnimation(scaleAt);
    }

    private RemindDao remindDao;

    @Override
    public void messageReceiver(Object message, String messageType) {
        //统计每个计划的未读提醒数
        if ("message_type_remind".equals(messageType)) {
            List<Remind> reminds = remindDao.findUnreadRemind();
            if (reminds != null) {
                List<PlanDetail> detailList = planListAdapter.getData();
                for (PlanDetail planDetail : detailList) {
                    //先置0
                    planDetail.unread = 0;
                    for (Remind remind : reminds) {
                        //如果remind的planid所对应的计划在list中
                        if (remind.getPlanid().equals(planDetail.getPlanid())) {
                            planDetail.unread++;
                        }
                    }
                }
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        planListAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}

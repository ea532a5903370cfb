package com.zensatra.superplan.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.adapter.PlanUnitListAdapter;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.netdao.NetDao;
import app.util.AppPrefs2;
import com.zensatra.superplan.widget.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import app.fragment.BaseFragment;

public class AttentionChildFragment extends BaseFragment {

    //下拉刷新
    private static final int DOWNREFRESH = 0;
    //上拉加载
    private static final int UPLOAD = 1;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String TAG = getClass().getSimpleName();

    private String mParam1;
    private String mParam2;


    private TextView noData;
    private ListView listView;
    private RefreshLayout refreshLayout;
    private PlanUnitListAdapter planUnitListAdapter;
    private List<PlanDetailUnit> listData = new ArrayList<>();
    private int pageNum = 1;

    private int loadmode = DOWNREFRESH;

    public static AttentionChildFragment newInstance(String param1, String param2) {
        AttentionChildFragment fragment = new AttentionChildFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //保存当前实例,供DiscoverFragment调用
        DiscoverFragment.attentionFragment = this;
    }

    public AttentionChildFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private boolean isVisibleToUser = false;
    private boolean isResume = false;

    /**
     * 在该方法中判断该fragment是否是
     * 可见的
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isResume && isVisibleToUser) {
            if (ZensatraApplication.isHaveUnreadAttentionPlan) {
                reFreshData();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        if (isResume && isVisibleToUser) {
            if (ZensatraApplication.isHaveUnreadAttentionPlan) {
                reFreshData();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
    }

    private void reFreshData() {
        if (refreshLayout != null) {
            refreshLayout.setIsCanLoad(true);
            refreshLayout.setRefreshing(true);
        }
        ZensatraApplication.isHaveUnreadAttentionPlan = false;
        pageNum = 1;
        requestData(pageNum + "", DOWNREFRESH);
        if (((HomeMainActivity) getActivity()).attentionUnRead != null) {
            ((HomeMainActivity) getActivity()).attentionUnRead.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_attention, container, false);
        noData = v.findViewById(R.id.fragment_attention_nodata);
        refreshLayout = v.findViewById(R.id.fragment_attention_refreshlayout);
        listView = v.findViewById(R.id.fragment_attention_listview);
        planUnitListAdapter = new PlanUnitListAdapter(getActivity(), listView, listData);
        listView.setAdapter(planUnitListAdapter);
        requestData(pageNum + "", DOWNREFRESH);
        refreshLayout.setColorSchemeResources(R.color.appthemecolor, R.color.pause_color, R.color.playing_color_two);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                refreshLayout.setIsCanLoad(true);
                requestData(pageNum + "", DOWNREFRESH);
            }
        });
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                pageNum += 1;
                requestData(pageNum + "", UPLOAD);
            }
        });
        return v;
    }

    private void requestData(final String pageNumber, final int loadmode) {
        NetDao.findAttentionPlanunitList(AppPrefs2.getUserId(), pageNumber, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                Log.d(TAG, "response : " + response.toString());
                List<PlanDetailUnit> listData = JSON.parseArray(response.toString(), PlanDetailUnit.class);
                if (loadmode == DOWNREFRESH) {
                    refreshLayout.setRefreshing(false);
                    planUnitListAdapter.clearData();
                } else {
                    refreshLayout.setLoading(false);
                }

                if (listData == null || listData.size() == 0) {
                    refreshLayout.setIsCanLoad(false);
                    if ("1".equals(pageNumber)) {
                        noData.setVisibility(View.VISIBLE);
                    }
                } else {
                    if ("1".equals(pageNumber)) {
                        noData.setVisibility(View.INVISIBLE);
                    }
                }
                planUnitListAdapter.addData(listData);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setLoading(false);
                refreshLayout.setRefreshing(false);
                refreshLayout.setIsCanLoad(false);
            }
        });
    }
}

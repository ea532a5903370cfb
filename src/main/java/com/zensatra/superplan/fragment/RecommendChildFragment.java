/*
 * Shows a paged list of recommended plan units with pull-to-refresh and load-more. onCreateView
 * builds the adapter over listData and fetches page 1; a refresh resets to page 1 and re-enables
 * loading, and each load request asks for the next page. requestData's reply clears the adapter
 * only in refresh mode and then appends, and an empty page or any error turns off further loading
 * until the next refresh.
 */
package com.zensatra.superplan.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zensatra.superplan.R;
import com.zensatra.superplan.adapter.PlanUnitListAdapter;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.widget.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import app.fragment.BaseFragment;

public class RecommendChildFragment extends BaseFragment{

    /**
     * Load modes passed to requestData to choose between replacing and appending results.
     */
    private static final int DOWNREFRESH = 0;
    private static final int UPLOAD = 1;

    private RefreshLayout refreshLayout;
    private ListView listView;

    private PlanUnitListAdapter planUnitListAdapter;
    /**
     * Backing list handed to the adapter; the response handler parses into a local list of the
     * same name, not this field.
     */
    private List<PlanDetailUnit> listData = new ArrayList<PlanDetailUnit>();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String TAG = getClass().getSimpleName();

    private String mParam1;
    private String mParam2;

    /**
     * One-based page counter; after the first load-more it is 2.
     */
    private int pageNum = 1;
    private int loadmode = DOWNREFRESH;

    public static RecommendChildFragment newInstance(String param1, String param2) {
        RecommendChildFragment fragment = new RecommendChildFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attention,container, false);
        refreshLayout = view.findViewById(R.id.fragment_attention_refreshlayout);
        listView = view.findViewById(R.id.fragment_attention_listview);
        planUnitListAdapter = new PlanUnitListAdapter(getActivity(),listView,listData);
        listView.setAdapter(planUnitListAdapter);
        // Reset on every view creation so a recreated view starts again from the first page.
        pageNum = 1;
        requestData(""+pageNum,DOWNREFRESH);
        refreshLayout.setColorSchemeResources(R.color.appthemecolor, R.color.pause_color, R.color.playing_color_two);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                // Loading may have been turned off by an empty page or an error, so a refresh
                // turns it back on.
                refreshLayout.setIsCanLoad(true);
                requestData(""+pageNum,DOWNREFRESH);
            }
        });
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Incremented before the request and not rolled back on failure; if page 3 fails,
                // pageNum stays 3 with loading off until a refresh resets it to 1.
                pageNum++;
                requestData(""+pageNum,UPLOAD);
            }
        });
        return view;
    }

    private void requestData(String pageNumber, final int loadmode){
        NetDao.findRecommendPlanunitList(pageNumber, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(TAG, "response : " + response.toString());
                List<PlanDetailUnit> listData = JSON.parseArray(response.toString(),PlanDetailUnit.class);
                // Refresh replies clear old rows before appending, so page 1 replaces the list
                // while later pages extend it.
                if(loadmode == DOWNREFRESH){
                    refreshLayout.setRefreshing(false);
                    planUnitListAdapter.clearData();
                }
                else {
                    refreshLayout.setLoading(false);
                }
                // An empty page means the end of the data, so load-more is disabled.
                if(listData == null || listData.size() == 0){
                    refreshLayout.setIsCanLoad(false);
                }
                planUnitListAdapter.addData(listData);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both indicators are stopped because the failing request may be either a refresh
                // or a load.
                refreshLayout.setLoading(false);
                refreshLayout.setRefreshing(false);
                refreshLayout.setIsCanLoad(false);
            }
        });
    }

}

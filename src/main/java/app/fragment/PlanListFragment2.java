/*
 * Shows one user's plans in a list that pages by cursor: each request sends the id of the last
 * plan received, starting from 0. newInstance stores the user id in the fragment arguments, and
 * onCreate reads it back. onViewCreated sets up the adapter and its load-more module before
 * requesting the first page, and later pages come through onLoadMore.
 */
package app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.PlanListRspBean;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.httpmanager.RequestManager;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.widget.LoadMoreView;

import java.util.List;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

import app.adapter.PlanAdapter;

//计划列表
public class PlanListFragment2 extends BaseFragment implements OnLoadMoreListener {
    private RecyclerView recyclerView;
    /**
     *  创建并返回fragment
     */
    public static Fragment newInstance(String userId) {
        Fragment fragment = new PlanListFragment2();
        Bundle bundle = new Bundle();
        // Kept in the arguments bundle, which survives re-creation of the fragment, under the key
        // onCreate reads back.
        bundle.putString("userid", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("userid");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate( R.layout.plan_list_fragment2, container, false);
        recyclerView =view.findViewById(R.id.plan_list);
        return view;
    }

    private PlanAdapter planAdapter;
    private String userId;
    /**
     * Cursor for onLoadMore: the id of the last plan in the latest non-empty page; it stays null
     * until such a page arrives.
     */
    private Long lastPlanId;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        planAdapter = new PlanAdapter(getActivity());
        planAdapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        planAdapter.getLoadMoreModule().setOnLoadMoreListener(this);
        recyclerView.setLayoutManager( new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(planAdapter);
        // With no user id, nothing is requested and the list stays empty.
        if (!TextUtils.isEmpty(userId)){
            loadPlans(userId,0L);
        }

    }

    /**
     * The lastPlanId parameter is this request's cursor and shadows the field, which the success
     * callback updates through PlanListFragment2.this.
     */
    private void loadPlans(final String userId, Long lastPlanId) {
        NetDao.findUserAllPlanlist(getActivity(), userId, lastPlanId, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                // A failure ends loading, so the load-more module stops asking for pages.
                planAdapter.getLoadMoreModule().loadMoreEnd();
            }

            @Override
            public void onSuccess(Object data, int reqType, String message) {
                planAdapter.getLoadMoreModule().loadMoreComplete();
                // With null data, only the completion call above takes effect.
                if (data != null) {
                    PlanListRspBean planListRspBean = (PlanListRspBean) data;
                    PlanListRspBean.BodyEntity body = planListRspBean.getBody();
                    List<PlanDetail> planlist = body.getPlanlist();
                    if (planlist != null && planlist.size() > 0) {
                        planAdapter.addData(planlist);
                        // For example, if a page ends with the plan whose id is 57, the next
                        // onLoadMore sends 57.
                        PlanDetail planDetail = planlist.get(planlist.size() - 1);
                        //记录最后一个计划的id，用作翻页查询
                        PlanListFragment2.this.lastPlanId = planDetail.getPlanid();
                    } else {
                        planAdapter.getLoadMoreModule().loadMoreEnd();
                        // Checks the cursor sent with this request, so the empty view appears only
                        // when the first page, requested with 0, comes back empty.
                        if (lastPlanId.equals(0L)){
                            planAdapter.setEmptyView(R.layout.no_plan_content_simple);
                        }

                    }
                }
            }
        });
    }


    @Override
    public void onLoadMore() {
        loadPlans(userId,lastPlanId);
    }

}

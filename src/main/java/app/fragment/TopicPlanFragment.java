/*
 * Paged list of the plans under one topic, with load-more and live updates from EventBus. The page
 * field holds the last page requested: onViewCreated resets it to 1 and loads, and onLoadMore
 * raises it before loading. Page 1 replaces the adapter data, while later pages append or mark the
 * end of the list. Add events insert a plan at the top. Delete events remove it from both the
 * local PlanDetailDao and the adapter.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.AddPlanEvent;
import com.zensatra.superplan.bean.event.DeletePlanEvent;
import com.zensatra.superplan.bean.response.PlanListRspBean;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetDao2;
import com.zensatra.superplan.widget.LoadMoreView;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

import app.adapter.PlanAdapter;

import app.db.PlanDetailDao;

public class TopicPlanFragment extends BaseFragment  implements OnLoadMoreListener {

    private Long topicId;
    private RecyclerView recyclerView;
    private PlanAdapter adapter;
    private PlanDetailDao planStore;

    private int page=1;

    public static Fragment newInstance(Long topicId) {
        Fragment fragment = new TopicPlanFragment();
        Bundle args = new Bundle();
        args.putLong("topicId", topicId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The parameter shadows the field: the listener reads this call's page, and only the failure
     * path changes the field, through TopicPlanFragment.this. For example, with the field at 3,
     * onLoadMore requests 4; if that fails the field returns to 3 and the next scroll asks for 4
     * again.
     */
    private void loadPlans(int page){
        NetDao2.findTopicPlanlist(getActivity(), topicId, page, new NetDao.OnFindPlanListListener() {
            @Override
            public void onSuccess(PlanListRspBean rspBean) {
                // Only code "1" is handled. Other codes change nothing.
                if("1".equals(rspBean.getBody().getCode())){
                    // Completes the load-more state for every code-1 response, before the page-1
                    // or later-page branch.
                    adapter.getLoadMoreModule().loadMoreComplete();

                    List<PlanDetail> planList=rspBean.getBody().getPlanlist();
                    if(page==1){
                        if(planList==null||planList.size()==0){
                            adapter.setEmptyView(R.layout.empty_view);
                        }
                        adapter.setNewInstance(planList);
                    }else{
                        if(planList!=null&&planList.size()!=0){
                            adapter.addData(planList);
                        }else{
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                    }
                }

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // A failed first page changes nothing: page stays 1 and no empty view is shown.
                if(page>1){
                    TopicPlanFragment.this.page--;
                    adapter.getLoadMoreModule().loadMoreFail();
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request; a failure steps it back.
        loadPlans(++page);
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Subscribe
    public void onAddPlanEvent(AddPlanEvent event) {
        PlanDetail p = event.getPlanDetail();
        // The new plan goes first, ahead of any paged data.
        adapter.addData(0, p);
        adapter.notifyDataSetChanged();

    }

    @Subscribe
    public void onDeletePlanEvent(DeletePlanEvent event) {
        Long planId = event.getPlanId();
        // Removes the plan from the local store as well as from the list; the store takes the id
        // as text.
        planStore.deleteByPlanId(planId + "");
        adapter.removePlan(planId);
        // Deleting the last row shows the empty view.
        if (adapter.getData().size() <= 0) {
            adapter.setEmptyView(R.layout.empty_view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        planStore = new PlanDetailDao(getActivity());
        if(getArguments()!=null){
            // Bundle.getLong returns 0 when the key is absent.
            topicId=getArguments().getLong("topicId");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_detail, container, false);

        recyclerView = view.findViewById(R.id.myplan_recyclerview);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new PlanAdapter(getActivity());
        // Scrolling to the end calls onLoadMore on this fragment.
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        page=1;
        loadPlans(page);
    }
}

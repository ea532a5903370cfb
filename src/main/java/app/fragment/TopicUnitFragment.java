/*
 * Paged list of the plan units under one topic, loaded through NetDao2 with load-more and kept
 * current by EventBus events. The page field holds the last page requested: onViewCreated resets
 * it to 1 and loads, onLoadMore raises it, and a failed later page lowers it again. Page 1
 * replaces the adapter data and shows the empty view when there is nothing to show. An add event
 * inserts a unit at the top only when its unit type is 2. A delete event removes the first row
 * whose planUnitId matches.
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
import com.zensatra.superplan.bean.event.AddPlanunitEvent;
import com.zensatra.superplan.bean.event.DeletePlanunitEvent;
import com.zensatra.superplan.bean.response.PlanUnitListRspBean;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetDao2;
import com.zensatra.superplan.widget.LoadMoreView;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

import app.adapter.PlanUnitAdapter3;

public class TopicUnitFragment extends BaseFragment implements OnLoadMoreListener {
    private RecyclerView recyclerView;
    private PlanUnitAdapter3 adapter;
    private Long topicId;
    private int page=1;

    public static Fragment newInstance(Long topicId) {
        Fragment fragment = new TopicUnitFragment();
        Bundle args = new Bundle();
        args.putLong("topicId", topicId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener reads this parameter, not the field, so each response is handled against the
     * page it asked for; the field is reached only through TopicUnitFragment.this. For example,
     * with the field at 2, onLoadMore requests 3; if that fails the field drops back to 2.
     */
    private void loadUnits(int page){
        NetDao2.findTopicNotelist(getActivity(), topicId, page, new NetDao.OnFindPlanUnitListListener() {
            @Override
            public void onSuccess(PlanUnitListRspBean entity) {
                // Only code "1" is handled. Any other code leaves the list and the load-more
                // state unchanged.
                if("1".equals(entity.getBody().getCode())){
                    // Runs before both branches, so every code-1 response ends the loading state.
                    adapter.getLoadMoreModule().loadMoreComplete();

                    List<PlanDetailUnit> unitList=entity.getBody().getUnitlist();
                    if(page==1){
                        if(unitList==null||unitList.size()==0){
                            adapter.setEmptyView(R.layout.empty_view);
                        }
                        adapter.setNewInstance(unitList);
                    }else{
                        // Later pages append only when non-empty; otherwise getLoadMoreModule().loadMoreEnd() is called.
                        if(unitList!=null&&unitList.size()!=0){
                            adapter.addData(unitList);
                        }else{
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // A failed first page is left as is: no empty view is shown and page stays 1.
                if(page>1){
                    TopicUnitFragment.this.page--;
                    adapter.getLoadMoreModule().loadMoreFail();
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The field advances before the request; a failure steps it back.
        loadUnits(++page);
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Subscribe
    public void onAddPlanunitEvent(AddPlanunitEvent event) {
        // Null units and units of any type other than 2 are ignored.
        if(event.getPlanDetailUnit()!=null && event.getPlanDetailUnit().getUnitType()==2) {
            adapter.addData(0,event.getPlanDetailUnit());
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onDeletePlanUnitEvent(DeletePlanunitEvent event) {
        Long planUnitId = event.getPlanUnitId();
        // Linear search by id. A value of -1 means no row matched and nothing is removed;
        // otherwise only the first match is removed.
        int pos=-1;
        List<PlanDetailUnit> plans = adapter.getData();
        for (int i = 0; i < plans.size(); i++) {
            if (planUnitId.equals(plans.get(i).getPlanUnitId())) {
                pos = i;
                break;
            }
        }
        if (pos >= 0) {
            adapter.removeAt(pos);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments()!=null){
            // Bundle.getLong gives 0 when the key is absent.
            topicId=getArguments().getLong("topicId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_note, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new PlanUnitAdapter3(getActivity());
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        // Reaching the end of the list calls onLoadMore on this fragment.
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Reset so that a recreated view starts again from the first page.
        page=1;
        loadUnits(page);
    }
}

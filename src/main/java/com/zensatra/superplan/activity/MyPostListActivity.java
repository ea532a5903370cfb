/*
 * Lists the notes returned by findMyNoteList page by page, and keeps the list in step with edits,
 * additions and deletions delivered as EventBus events. loadNotes replaces the list on page 1 and
 * appends on later pages; onIRefresh and onLoadMore set the page counter before calling it. The
 * three @Subscribe handlers change the adapter's data in place and match items by plan unit id.
 */
package com.zensatra.superplan.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.AddPlanunitEvent;
import com.zensatra.superplan.bean.event.DeletePlanunitEvent;
import com.zensatra.superplan.bean.event.EditPlanUnitContentEvent;
import com.zensatra.superplan.bean.response.PlanUnitListRspBean;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetDao2;
import com.zensatra.superplan.widget.LoadMoreView;

import app.adapter.PlanUnitAdapter3;

import java.util.List;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

public class MyPostListActivity extends BaseActivity implements OnLoadMoreListener {

    private RecyclerView recyclerView;
    private PlanUnitAdapter3 adapter;
    /**
     * Next page to request, counted from 1; it is reset to 1 in initData and in onIRefresh.
     */
    private int page = 1;
    private LinearLayout emptyLayout;

    @Override
    protected void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlanUnitAdapter3(this);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        page=1;
        loadNotes(page);
    }

    /**
     * The final parameter shadows the field so the callback sees the page this request was made
     * for, even if the counter moves again meanwhile.
     */
    private void loadNotes(final int page) {
        NetDao2.findMyNoteList(this, page, new NetDao.OnFindPlanUnitListListener() {
            @Override
            public void onSuccess(PlanUnitListRspBean rspBean) {
                adapter.getLoadMoreModule().loadMoreComplete();
                refreshLayout.setRefreshing(false);
                emptyLayout.setVisibility(View.GONE);
                PlanUnitListRspBean.BodyEntity body = rspBean.getBody();
                List<PlanDetailUnit> voBeanList = body.getUnitlist();
                // On page 1 the list is replaced even when empty, with empty_planlist set as the
                // adapter's empty view first; an empty later page only ends load-more.
                if(page==1) {
                    if(voBeanList==null || voBeanList.size()==0){
                        adapter.setEmptyView(R.layout.empty_planlist);
                    }
                    adapter.setList(voBeanList);
                } else {
                    if(voBeanList==null || voBeanList.size()==0){
                        adapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        adapter.addData(voBeanList);
                    }
                }
            }

            @Override
            public void onFailed(int code, String errMsg) {
                emptyLayout.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                // A failure on any page ends load-more.
                adapter.getLoadMoreModule().loadMoreEnd();

            }
        });
    }

    @Override
    protected void initView() {
        emptyLayout = findViewById(R.id.empty_layout);
        recyclerView = findViewById(R.id.recycler);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.template_refresh_only_layout);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected boolean shouldBindEvent() {
        // Returns true, in contrast to MyBuyPlanActivity; this class is the one with @Subscribe
        // handlers.
        return true;
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("我的帖子");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @org.greenrobot.eventbus.Subscribe
    public void OnEditPlanUnitContentEvent(EditPlanUnitContentEvent event) {

        List<PlanDetailUnit> unitList = adapter.getData();
        // Linear scan for the first row with the same plan unit id; the event's id must be
        // non-null because equals is called on it.
        for (int i = 0; i < unitList.size(); i++) {

            if(event.getPlanDetailUnit().getPlanUnitId().equals(unitList.get(i).getPlanUnitId())) {
                // Only the content, the images and the note id and title are copied; other fields
                // of the shown row keep their values.
                unitList.get(i).setContent(event.getPlanDetailUnit().getContent());
                unitList.get(i).setImagelist(event.getPlanDetailUnit().getImagelist());

                unitList.get(i).setNoteId(event.getPlanDetailUnit().getNoteId());
                unitList.get(i).setNoteTitle(event.getPlanDetailUnit().getNoteTitle());

                break;
            }
        }
        // Called even when no row matched, in which case it just redraws the unchanged list.
        adapter.notifyDataSetChanged();
    }

    @org.greenrobot.eventbus.Subscribe
    public void onAddPlanunitEvent(AddPlanunitEvent event) {

        PlanDetailUnit planDetailUnit = event.getPlanDetailUnit();
        if(planDetailUnit!=null) {
            // Only units of type 2 are inserted, and at position 0; units of other types are
            // ignored here.
            if(planDetailUnit.getUnitType()==2) {
                adapter.addData(0,event.getPlanDetailUnit());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onDeletePlanUnitEvent(DeletePlanunitEvent event) {

        Long planUnitId = event.getPlanUnitId();
        List<PlanDetailUnit> list = adapter.getData();
        // Stays -1 when no row has the id, so nothing is removed.
        int position = -1;

        for (int i = 0; i < list.size(); i++) {
            // The planUnitId from the event must be non-null, since equals is called on it.
            if (planUnitId.equals(list.get(i).getPlanUnitId())) {
                position = i;
                break;
            }
        }

        if (position >= 0) {
            adapter.removeAt(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onIRefresh() {
        page = 1;
        loadNotes(page);
    }

    @Override
    public void onLoadMore() {
        page++;
        loadNotes(page);
    }

}

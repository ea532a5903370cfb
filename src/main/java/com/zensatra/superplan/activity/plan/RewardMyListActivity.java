/*
 * Shows a paged list of the rewards other users gave the current user, with pull-to-refresh and
 * load-more. initData builds the adapter, asks for page 1, sets the stored reward count to 0 and
 * posts a RewardEvent. After that, onIRefresh and onLoadMore both go through loadRewardList and
 * share pageIndex: refresh resets it to 1 and load-more steps it up. Tapping a row opens the plan
 * unit detail for that reward's plan unit id.
 */
package com.zensatra.superplan.activity.plan;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.event.RewardEvent;
import com.zensatra.superplan.bean.model.RewardPlanunitBean;
import com.zensatra.superplan.bean.response.RewardListRspBean;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.widget.LoadMoreView;

import org.greenrobot.eventbus.EventBus;

import app.util.AppPrefs;
import app.util.Navigator;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

import com.chad.library.adapter.base.module.LoadMoreModule;

public class RewardMyListActivity extends BaseActivity implements OnLoadMoreListener {
    private RecyclerView recyclerView;
    private RewardAdapter adapter;
    /**
     * Number of the last page asked for. It starts at 1 to match the first request in initData.
     */
    private int pageIndex = 1;

    /**
     * Page 1 replaces the list, later pages append. Only body code "1" changes the data; any other
     * code, or a failure, ends the refresh and the load-more state, and a later page steps
     * pageIndex back so that page is asked for again.
     */
    private void loadRewardList(final int page) {
        NetDao.findRewardList(this, page, new NetDao.OnRewardListListener() {
            @Override
            public void onSuccess(RewardListRspBean bean) {
                refreshLayout.setRefreshing(false);
                adapter.getLoadMoreModule().loadMoreComplete();
                if ("1".equals(bean.getBody().getCode())) {
                    List<RewardPlanunitBean> rewardList = bean.getBody().getRewardList();
                    if (page == 1) {
                        adapter.setNewInstance(rewardList);
                    } else if (rewardList != null) {
                        adapter.addData(rewardList);
                    }
                    // A null or empty page marks the end, so load-more stops firing. For example,
                    // if page 3 comes back empty, the list keeps pages 1 and 2 and load-more ends.
                    // Only page 1 also swaps in the empty-state layout.
                    if (rewardList == null || rewardList.size() <= 0) {
                        adapter.getLoadMoreModule().loadMoreEnd();
                        if (page == 1) {
                            adapter.setEmptyView(R.layout.layout_null_reward);
                        }
                    }
                } else if (page > 1 && page == pageIndex) {
                    pageIndex--;
                }
            }

            @Override
            public void onFailed(int errorType, String msg) {
                refreshLayout.setRefreshing(false);
                adapter.getLoadMoreModule().loadMoreComplete();
                if (page > 1 && page == pageIndex) {
                    pageIndex--;
                }
            }
        });
    }

    // load the next page
    @Override
    public void onLoadMore() {
        // Incremented before the request; a failed page steps it back, so the next call asks for
        // that page again.
        pageIndex++;
        loadRewardList(pageIndex);
    }

    @Override
    protected void initData() {
        adapter = new RewardAdapter();
        // Because this activity is the load-more listener, reaching the end of the list calls
        // onLoadMore.
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // pageIndex is still 1 here, so this is the first-page request that replaces the adapter's
        // empty data.
        loadRewardList(pageIndex);
        // Opening the list resets the stored reward count to 0, and the posted RewardEvent lets
        // any subscriber react to that change.
        AppPrefs.setRewardMeNum(0);
        EventBus.getDefault().post(new RewardEvent());
    }

    @Override
    protected void initView() {
        recyclerView = this.findViewById(R.id.id_recyclerView);
    }

    @Override
    protected void onIRefresh() {
        // Resetting to 1 here means the next onLoadMore asks for page 2 rather than continuing
        // from the old position.
        pageIndex = 1;
        loadRewardList(1);
    }


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_reward_my_list);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("打赏我的人");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }


    /**
     * BaseQuickAdapter only provides getLoadMoreModule when the adapter implements LoadMoreModule,
     * which is why this marker interface is here.
     */
    class RewardAdapter extends BaseQuickAdapter<RewardPlanunitBean, BaseViewHolder> implements LoadMoreModule {

        public RewardAdapter() {
            // Starts with no data; loadRewardList fills it or replaces it.
            super(R.layout.item_rewardme_layout, null);
        }

        // bind one reward item
        @Override
        protected void convert(BaseViewHolder holder, final RewardPlanunitBean item) {
            CommonUtils.loadCircleImage(RewardMyListActivity.this, item.getUserIcon(), (ImageView) holder.getView(R.id.id_iv_user_photo));
            holder.setText(R.id.id_tv_username, item.getUserName());
            // For example, a coinNum of 5 shows as "+5金币".
            holder.setText(R.id.id_tv_coinnum, "+" + item.getCoinNum() + "金币");
            holder.setText(R.id.id_tv_date, item.getCreatetime());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is final, so each row's listener opens the plan unit from the reward
                    // bound to that row.
                    Navigator.openPlanUnitDetail(RewardMyListActivity.this, item.getPlanunitid());
                }
            });
        }
    }
}

/*
 * Shows recharge records as a paged list. onViewCreated builds the adapter with load-more switched
 * on and asks for the first page. Scrolling to the footer calls onLoadMore for the next page, and
 * the inherited onRefresh hook starts again from page 1. Every request returns to one callback,
 * which clears the rows on page 1, appends the new rows and tells the footer whether more may
 * follow. pageIndex is the cursor shared by these paths; a failed later page moves it back, so a
 * retry asks for the same page again.
 */
package app.ui.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.model.PayOrderBean;
import com.zensatra.superplan.bean.response.FindRechargeHistoryRspData;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.widget.LoadMoreView;

import app.fragment.BaseFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

import com.chad.library.adapter.base.module.LoadMoreModule;

public class RechargeHistoryFragment extends BaseFragment implements OnLoadMoreListener {

    private RechargeAdapter adapter;
    /**
     * 1-based number of the page most recently requested; onLoadMore raises it before it sends the
     * request.
     */
    private int pageIndex = 1;


    private void loadRechargeHistory(final int page) {
        NetDao.findRechargeDetail(getActivity(), page, new NetDao.OnFindRechargeHistoryListener() {
            @Override
            public void onSuccess(FindRechargeHistoryRspData bean) {
                // The refresh spinner is stopped on every success, whichever page came back.
                refreshLayout.setRefreshing(false);
                // Page 1 means a first load or a refresh, so the old rows are dropped before the
                // new page is appended; an empty first page shows the empty layout.
                if (page == 1) {
                    adapter.setList(null);
                    if (bean.getBody().getRechargeList() == null || bean.getBody().getRechargeList().size() <= 0)
                        adapter.setEmptyView(R.layout.layout_empty_view);
                }
                List<PayOrderBean> rechargeList = bean.getBody().getRechargeList();
                adapter.addData(rechargeList);
                // A non-empty page keeps load-more armed. An empty page ends it, so if page 3
                // returns zero rows the footer never asks for page 4.
                if (rechargeList != null && rechargeList.size() > 0) {
                    adapter.getLoadMoreModule().loadMoreComplete();
                } else {
                    adapter.getLoadMoreModule().loadMoreEnd();
                }
            }

            @Override
            public void onFailed(int errcode, String errmsg) {
                refreshLayout.setRefreshing(false);
                // A failed page 1 only stops the spinner. For a later page, pageIndex steps back
                // only if it still equals the failed page. For example, page 3 fails with
                // pageIndex 3, so pageIndex becomes 2 and the next load-more asks for page 3
                // again.
                if (page > 1) {
                    if (page == pageIndex) {
                        pageIndex--;
                    }
                    adapter.getLoadMoreModule().loadMoreFail();
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Pre-increment: the cursor moves forward before the request, and onFailed can undo it.
        loadRechargeHistory(++pageIndex);
    }

    @Override
    protected void onRefresh() {
        pageIndex = 1;
        loadRechargeHistory(pageIndex);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_view, container, false);
    }

    private RecyclerView recyclerView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new RechargeAdapter();

        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Uses pageIndex as it stands, which is 1 for a newly created fragment.
        loadRechargeHistory(pageIndex);
    }

    /**
     * Binds one row per PayOrderBean. Implementing LoadMoreModule is what lets getLoadMoreModule
     * serve the footer calls above.
     */
    class RechargeAdapter extends BaseQuickAdapter<PayOrderBean, BaseViewHolder> implements LoadMoreModule {
        public RechargeAdapter() {
            super(R.layout.item_recharge_history, null);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, final PayOrderBean bean) {
            holder.setText(R.id.tv_recharge_time, bean.getCreateTime());
            // The amount is shown as a plus sign and a fullwidth currency sign, followed by the
            // total exactly as returned, with no formatting.
            holder.setText(R.id.tv_recharge_amount, "+ \uffe5" + bean.getTotalAmount());
        }
    }
}

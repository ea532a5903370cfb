/*
 * Shows the withdrawal records as a paged list. onViewCreated loads page 1, scrolling calls
 * onLoadMore for the next page, and the inherited onRefresh resets to page 1. One callback
 * replaces the rows with a non-empty first page, or clears them and shows the empty layout. Later
 * pages are appended, and an empty one ends paging. Each row shows a status label with its colour,
 * the date and the amount, and tapping a row opens that withdrawal's detail screen.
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
import com.zensatra.superplan.bean.model.WithDrawBean;
import com.zensatra.superplan.bean.response.FindWithDrawListRspBean;
import com.zensatra.superplan.netdao.NetDao2;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.widget.LoadMoreView;

import app.fragment.BaseFragment;
import app.util.Navigator;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

import com.chad.library.adapter.base.module.LoadMoreModule;

public class WithdrawListFragment extends BaseFragment implements OnLoadMoreListener {

    private WithdrawAdapter adapter;
    /**
     * 1-based page cursor shared by the load, refresh and failure paths.
     */
    private int pageIndex = 1;

    private void loadWithdrawList(final int page) {
        NetDao2.findWithDrawList(getActivity(), page, new NetDao2.OnFindWithDrawListListener() {
            @Override
            public void onSuccess(FindWithDrawListRspBean bean) {
                refreshLayout.setRefreshing(false);
                // Each success first stops the spinner and resets the footer. An empty later page
                // then turns this into loadMoreEnd below.
                adapter.getLoadMoreModule().loadMoreComplete();
                if (page == 1) {
                    // A first page with rows replaces the list. An empty or absent one clears it
                    // and shows the empty layout, so a refresh that finds nothing leaves no stale
                    // rows behind.
                    if (bean.getBody().getDrawBeans() != null
                            && bean.getBody().getDrawBeans().size() > 0) {
                        adapter.setNewInstance(bean.getBody().getDrawBeans());
                    } else {
                        adapter.setNewInstance(null);
                        adapter.setEmptyView(R.layout.layout_empty_view);
                    }

                } else {
                    List<WithDrawBean> drawBeans = bean.getBody().getDrawBeans();
                    // Rows are appended before the empty check. An empty page ends paging; for
                    // example, if page 3 returns no rows, page 4 is never requested.
                    adapter.addData(drawBeans);
                    if (drawBeans == null || drawBeans.size() <= 0) {
                        adapter.getLoadMoreModule().loadMoreEnd();
                    }
                }
            }

            @Override
            public void onFailed(int errcode, String errmsg) {
                // On failure the spinner stops; a failed later page is marked as failed so it can
                // be retried, and the page index steps back to the last page loaded.
                refreshLayout.setRefreshing(false);
                if (page > 1) {
                    if (pageIndex == page) {
                        pageIndex = page - 1;
                    }
                    adapter.getLoadMoreModule().loadMoreFail();
                } else {
                    // A failed first page ends load-more, so the footer does not go on to ask for
                    // page 2.
                    adapter.getLoadMoreModule().loadMoreEnd();
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        loadWithdrawList(++pageIndex);
    }

    @Override
    protected void onRefresh() {
        pageIndex = 1;
        loadWithdrawList(pageIndex);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses a different layout from the other wallet lists.
        return inflater.inflate(R.layout.fragment_recycler_view_with_empty, container, false);
    }

    private RecyclerView recyclerView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new WithdrawAdapter();

        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // pageIndex is 1 when the fragment is first created.
        loadWithdrawList(pageIndex);
    }

    /**
     * Reuses the trade record row layout and fills its title, bottom and amount views with
     * withdrawal fields.
     */
    class WithdrawAdapter extends BaseQuickAdapter<WithDrawBean, BaseViewHolder> implements LoadMoreModule {
        public WithdrawAdapter() {
            super(R.layout.item_trade_record, null);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, final WithDrawBean bean) {

            // The default title colour is set before the status check, so a recycled row that was
            // green for status 1 goes back to the default colour. Statuses 0 and 2 keep this
            // colour.
            holder.setTextColor(R.id.tv_title, getResources().getColor(R.color.color_lv7));
            if (bean.getStatus() == 0) {
                holder.setText(R.id.tv_title, "未完成");
            } else if (bean.getStatus() == 1) {
                holder.setText(R.id.tv_title, "已完成");
                holder.setTextColor(R.id.tv_title, getResources().getColor(R.color.green_lv5));
            } else if (bean.getStatus() == 2) {
                holder.setText(R.id.tv_title, "被拒绝");
            }
            holder.setText(R.id.tv_bottom, bean.getCreatetime());
            // The amount is passed through CommonUtils.formatTwoDecimals and followed by the yuan
            // character, always drawn in the gold colour.
            holder.setText(R.id.tv_earning_amount, CommonUtils.formatTwoDecimals(bean.getWithdrawAmount()) + "元");
            holder.setTextColor(R.id.tv_earning_amount, getResources().getColor(R.color.gold_lv1));

            // A new listener is set on each bind, so a recycled row opens the detail of the bean
            // it currently shows, by its withdrawal id.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.openWithDrawDetail(getActivity(), bean.getWithDrawId());

                }
            });
        }
    }
}

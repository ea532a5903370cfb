/*
 * Shows paged trade records in one of two modes, chosen by the int passed to newInstance and read
 * back in onCreate: 0 for purchases, 1 for sales. The paging follows one pattern: onViewCreated
 * loads page 1, load-more asks for the next page, refresh resets to page 1, and a single callback
 * either replaces or appends rows. recordType decides the request, the text and sign of each row,
 * and which note screen opens when the title is tapped. In sales mode, showing the view also sets
 * two stored remind counters to zero and posts a PayPlanRemindEvent on the default EventBus.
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
import com.zensatra.superplan.bean.event.PayPlanRemindEvent;
import com.zensatra.superplan.bean.model.TradeRecord;
import com.zensatra.superplan.bean.response.FindTradeRecordRspData;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.widget.LoadMoreView;

import app.fragment.BaseFragment;
import app.util.AppPrefs;
import app.util.Navigator;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

import com.chad.library.adapter.base.module.LoadMoreModule;

import org.greenrobot.eventbus.EventBus;

public class TradeRecordFragment extends BaseFragment implements OnLoadMoreListener {

    //0 buy ; 1 sale
    public static TradeRecordFragment newInstance(int detailType) {
        // The mode is stored in the fragment arguments under "detailType", the same key onCreate
        // reads. Android keeps fragment arguments when it recreates the fragment.
        TradeRecordFragment itemFragment = new TradeRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("detailType", detailType);
        itemFragment.setArguments(bundle);
        return itemFragment;
    }

    private TradeRecordAdapter adapter;
    private int recordType = 0;//0 buy ; 1 sale
    /**
     * 1-based page cursor that onLoadMore, onRefresh and the failure callback all change.
     */
    private int pageIndex = 1;

    /**
     * The mode is passed in alongside the page, and the same mode is sent with every request.
     */
    private void loadTradeRecords(final int page, final int recordType) {
        NetDao.findTradeDetail(getActivity(), page, recordType,
                new NetDao.OnFindTradeRecordListener() {
                    @Override
                    public void onSuccess(FindTradeRecordRspData bean) {
                        refreshLayout.setRefreshing(false);
                        if (page == 1) {
                            // A first page replaces whatever was shown, so the current rows are
                            // cleared before the new page is added.
                            adapter.setNewInstance(null);
                            if (bean.getBody().getTradeRecordList() == null || bean.getBody().getTradeRecordList().size() <= 0)
                                adapter.setEmptyView(R.layout.layout_empty_view);
                        }
                        List<TradeRecord> tradeRecordList = bean.getBody().getTradeRecordList();
                        adapter.addData(tradeRecordList);

                        // An empty page ends load-more; a non-empty page leaves the footer ready
                        // for the next page.
                        if (tradeRecordList != null && tradeRecordList.size() > 0) {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        } else {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                    }

                    @Override
                    public void onFailed(int errcode, String errmsg) {
                        refreshLayout.setRefreshing(false);
                        if (page > 1) {
                            // The cursor steps back only when it still points at the failed page.
                            // For example, a failure on page 2 with pageIndex 2 leaves pageIndex
                            // at 1, and the retry asks for page 2 again.
                            if (pageIndex == page) pageIndex--;
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // The cursor advances before the request.
        loadTradeRecords(++pageIndex, recordType);
    }

    @Override
    protected void onRefresh() {
        pageIndex = 1;
        loadTradeRecords(pageIndex, recordType);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is missing, so a fragment created without
            // newInstance shows purchases.
            recordType = bundle.getInt("detailType");
        }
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
        adapter = new TradeRecordAdapter();

        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // The first page is requested with the mode already read in onCreate, which runs before
        // onViewCreated.
        loadTradeRecords(pageIndex, recordType);

        // Opening the sales list sets both remind counters to zero and posts PayPlanRemindEvent,
        // so any EventBus subscriber to that event can react to the change.
        if (recordType == 1) {
            AppPrefs.setPayPlanRemindNum(0);
            AppPrefs.setCoinPayPlanRemindNum(0);
            EventBus.getDefault().post(new PayPlanRemindEvent());
        }

    }

    class TradeRecordAdapter extends BaseQuickAdapter<TradeRecord, BaseViewHolder> implements LoadMoreModule {
        public TradeRecordAdapter() {
            super(R.layout.item_trade_record, null);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, final TradeRecord bean) {

            // Purchase rows show the amount with a minus sign and sale rows with a plus sign, both
            // followed by the yuan character; the note title is wrapped in title brackets.
            if (recordType == 0) {
                holder.setText(R.id.tv_title, "购买了笔记:");
                holder.setText(R.id.tv_message, String.format("《%s》", bean.getNoteTitle()));
                holder.setText(R.id.tv_bottom, bean.getPayTime());
                holder.setTextColor(R.id.tv_earning_amount, getResources().getColor(R.color.black_lv6));
                holder.setText(R.id.tv_earning_amount, "-" + bean.getAmount() + "元");
            } else if (recordType == 1) {
                holder.setText(R.id.tv_title, "出售了笔记 ");
                holder.setText(R.id.tv_message, String.format("《%s》", bean.getNoteTitle()));
                holder.setText(R.id.tv_bottom, bean.getPayTime());
                holder.setTextColor(R.id.tv_earning_amount, getResources().getColor(R.color.black_lv6));
                holder.setText(R.id.tv_earning_amount, "+" + bean.getAmount() + "元");
            }

            // Tapping the note title opens the shared note detail in purchase mode and the basic
            // note detail in any other mode. The note id goes in a different argument position for
            // each call, and the remaining arguments are empty strings.
            holder.getView(R.id.tv_message).setOnClickListener(view -> {
                if (recordType == 0) {
                    Navigator.openSharedNoteDetail(getActivity(), bean.getNoteId(), "", "");
                } else {
                    Navigator.openNoteDetailBasic(getActivity(), "", bean.getNoteId(), "");
                }
            });
        }
    }
}

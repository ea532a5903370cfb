package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.zensatra.superplan.R;

import java.util.List;

/**
 * The discover tab's recommended lists: pages of what the server recommends, pulled to refresh
 * and loaded further at the end. A subclass makes the adapter and asks for one page.
 */
abstract class RecommendListFragment<T> extends BaseFragment implements OnLoadMoreListener {
    protected BaseQuickAdapter<T, ?> adapter;

    protected abstract BaseQuickAdapter<T, ?> createAdapter();

    /** Requests the page after the given last item (null: the first page), then calls showPage. */
    protected abstract void loadPage(T last);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = createAdapter();
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        RecyclerView list = view.findViewById(R.id.recommend_recycler);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        loadPage(null);
    }

    @Override
    protected void onRefresh() {
        loadPage(null);
    }

    @Override
    public void onLoadMore() {
        List<T> data = adapter.getData();
        loadPage(data.isEmpty() ? null : data.get(data.size() - 1));
    }

    /** Shows a page: the first replaces the list, a later one is appended; an empty one ends it. */
    protected void showPage(boolean first, List<T> page) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (first) {
            adapter.setList(page);
        } else if (page != null) {
            adapter.addData(page);
        }
        if (page == null || page.isEmpty()) {
            adapter.getLoadMoreModule().loadMoreEnd();
        } else {
            adapter.getLoadMoreModule().loadMoreComplete();
        }
    }

    protected void pageFailed() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        adapter.getLoadMoreModule().loadMoreFail();
    }
}

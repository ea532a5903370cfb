/*
 * Lists the notes of the user whose id is passed to newInstance, using PlanUnitAdapter3 for the
 * rows and NetDao2 for the requests. Page 1 is loaded once from onViewCreated; later pages come
 * only through load-more, because this class has no refresh override. The callback replaces the
 * rows with page 1 and appends each later page. A failure steps the page cursor back so the page
 * can be retried, and a failed first page ends load-more.
 */
package app.ui.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.PlanUnitListRspBean;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetDao2;
import com.zensatra.superplan.widget.LoadMoreView;

import app.adapter.PlanUnitAdapter3;
import app.fragment.BaseFragment;

import java.util.List;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

/**
 * A fragment representing a list of Items.
 */
public class UserNoteListFragment extends BaseFragment implements OnLoadMoreListener {

    /**
     * The id is stored under "userid", the key onCreate reads; without arguments userId stays
     * null.
     */
    public static Fragment newInstance(String userId) {
        Fragment fragment = new UserNoteListFragment();
        Bundle args = new Bundle();
        args.putString("userid", userId);
        fragment.setArguments(args);
        return fragment;
    }

    private String userId;
    private PlanUnitAdapter3 adapter;
    /**
     * 1-based page cursor; onViewCreated resets it and onLoadMore advances it.
     */
    private int pageIndex = 1;

    private void loadUserNotes(final int page) {
        NetDao2.findUserNoteList(getActivity(), userId, page,
                new NetDao.OnFindPlanUnitListListener() {
                    @Override
                    public void onSuccess(PlanUnitListRspBean bean) {

                        // The footer is reset on every success. For a later page that comes back
                        // empty, the loadMoreEnd below then overrides this.
                        adapter.getLoadMoreModule().loadMoreComplete();
                        List<PlanDetailUnit> unitlist = bean.getBody().getUnitlist();
                        if (page == 1) {
                            if (unitlist == null || unitlist.size() == 0) {
                                adapter.setEmptyView(R.layout.layout_empty_view);
                            }
                            // Page 1 replaces the rows with the returned list even when it is
                            // empty; the empty layout was set just before.
                            adapter.setNewInstance(unitlist);
                        } else {
                            // An empty later page ends paging and pageIndex keeps that page's
                            // number. For example, if page 4 is empty, page 5 is never requested.
                            if (unitlist == null || unitlist.size() == 0) {
                                adapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                adapter.addData(unitlist);
                            }
                        }

                    }

                    @Override
                    public void onFailed(int errcode, String errmsg) {
                        // There is no spinner to stop here, because this class does not override
                        // onRefresh. A failed later page can be retried.
                        if (page > 1) {
                            if (pageIndex == page) {
                                pageIndex = page - 1;
                            }
                            adapter.getLoadMoreModule().loadMoreFail();
                        } else {
                            // A failed first page ends load-more, so the footer stops asking for
                            // further pages of a list that never loaded.
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                    }
                });
    }

    @Override
    protected boolean usesEventBus() {
        return false;
    }

    @Override
    public void onLoadMore() {
        loadUserNotes(++pageIndex);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("userid");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_view2, container, false);
    }

    private RecyclerView recyclerView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is built with the activity context; the footer setup below needs it to exist
        // first.
        adapter = new PlanUnitAdapter3(getActivity());
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);

        // The field lives on the fragment and survives when its view is destroyed, so it is reset
        // here to make a rebuilt view start again at page 1.
        pageIndex = 1;
        loadUserNotes(pageIndex);

    }
}

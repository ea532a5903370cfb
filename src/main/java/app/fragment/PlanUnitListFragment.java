/*
 * Shows a paged list of plan units for the user id passed to newInstance. newInstance stores the
 * id in the arguments, onCreate reads it back, and onViewCreated builds the adapter with load-more
 * enabled and requests page 1. Each load-more call moves the page counter forward and requests
 * that page. Non-empty pages are appended, while an empty page ends load-more and, if it is the
 * first page, shows the empty layout.
 */
package app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.PlanUnitListRspBean;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.widget.LoadMoreView;

import java.util.List;

import app.adapter.PlanUnitAdapter;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

public class PlanUnitListFragment extends BaseFragment implements OnLoadMoreListener {

    // views
    private RecyclerView recyclerView;

    // adapter
    private PlanUnitAdapter unitAdapter;

    // arguments
    private String userId;
    /**
     * Starts at 1 and only grows: onLoadMore adds 1 before each request, and a failed page is
     * never asked for again.
     */
    private int page = 1;

    public static Fragment newInstance(String userId) {
        Fragment fragment = new PlanUnitListFragment();

        Bundle arguments = new Bundle();
        // The key "userid" must match the one onCreate reads back.
        arguments.putString("userid", userId);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            userId = getArguments().getString("userid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_plan_unit, container, false);

        recyclerView = rootView.findViewById(R.id.f_plan_unit_recyclerview);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        unitAdapter = new PlanUnitAdapter(getActivity());
        unitAdapter.getLoadMoreModule().setEnableLoadMore(true);
        unitAdapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        unitAdapter.getLoadMoreModule().setOnLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(unitAdapter);

        // With a null or empty id no request is made, and the list stays empty with no empty
        // layout.
        if (! TextUtils.isEmpty(userId)) {
            loadUnitList(userId, page);
        }
    }

    @Override
    public void onLoadMore() {
        page += 1;
        if (! TextUtils.isEmpty(userId)) {
            loadUnitList(userId, page);
        }
    }

    private void loadUnitList(String userid, final int page) {
        NetDao.findLikePlanunitList(getActivity(), userid, page, new NetDao.OnFindPlanUnitListListener() {

            @Override
            public void onSuccess(PlanUnitListRspBean rspBean) {
                // The load-more state is completed before the body is read, so the spinner stops
                // whatever the result.
                unitAdapter.getLoadMoreModule().loadMoreComplete();

                PlanUnitListRspBean.BodyEntity body = rspBean.getBody();
                List<PlanDetailUnit> units = body.getUnitlist();
                if (units == null || units.size() <= 0) {
                    unitAdapter.getLoadMoreModule().loadMoreEnd();

                    // This page is the final copy captured for this request, not the field, so
                    // only an empty first page shows the empty layout.
                    if (page == 1) {
                        unitAdapter.setEmptyView(R.layout.view_empty_plan_unit);
                    }
                } else {
                    unitAdapter.addData(units);
                }
            }

            @Override
            public void onFailed(int statusCode, String errorResponse) {
                // A failure ends load-more, so no further pages are requested for this list.
                unitAdapter.getLoadMoreModule().loadMoreEnd();
            }
        });
    }
}

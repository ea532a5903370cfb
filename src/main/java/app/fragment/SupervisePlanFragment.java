/*
 * Shows the plans a user supervises, fetched once from the server when the view is created.
 * newInstance stores the user id under "userid", and onCreate reads it back. onViewCreated builds
 * the adapter before requesting the list, since the response handler writes to that adapter. No
 * request is made for a missing or empty id.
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
import com.zensatra.superplan.bean.response.UserSupervisionPlansRspBean;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.NetDao;

import java.util.List;

import app.adapter.PlanAdapter;

public class SupervisePlanFragment extends BaseFragment {
    private PlanAdapter adapter;

    private RecyclerView recyclerView;
    private String userId;

    /**
     * A non-empty list replaces the adapter data, while a null or empty list shows the empty view
     * instead. Failures are ignored, leaving the list as it was.
     */
    private void loadPlans(String userId) {
        NetDao.findSupervisePlanList(getActivity(), userId, new NetDao.OnUserSupersivePlansListener() {
            @Override
            public void onFailed(int status, String message) {

            }

            @Override
            public void onSuccess(UserSupervisionPlansRspBean rspBean) {
                List<PlanDetail> plans = rspBean.getBody().getPlanList();
                if (plans != null && plans.size() > 0) {
                    adapter.setNewInstance(plans);
                } else {
                    adapter.setEmptyView(R.layout.empty_view);
                }
            }
        });
    }


    public static Fragment newInstance(String userId) {
        Fragment fragment = new SupervisePlanFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate.
        args.putString("userid", userId);
        fragment.setArguments(args);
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
        View view = inflater.inflate(R.layout.fragment_supervise_plan, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new PlanAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Without an id nothing loads and no empty view is shown.
        if (!TextUtils.isEmpty(userId)) {
            loadPlans(userId);
        }
    }
}

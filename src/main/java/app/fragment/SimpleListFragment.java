/*
 * Shows a vertical list whose only visible content is a header inflated from the mark-block date
 * item layout. The adapter starts with no data and its convert binds nothing, so any rows added
 * later look exactly as the item layout inflates them. The list and adapter are public fields,
 * filled during onCreateView.
 */
package app.fragment;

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

import com.chad.library.adapter.base.BaseQuickAdapter;

public class SimpleListFragment extends PlanDayFragment {
    public RecyclerView recyclerView;
    public SimpleAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.simple_list_fragment_layout, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        // The header is inflated with no parent and added to the adapter before the adapter is
        // attached to the list.
        View header = View.inflate(getActivity(), R.layout.mark_block_date_item_layout, null);
        recyclerView = root.findViewById(R.id.simple_list);
        adapter = new SimpleAdapter() ;
        adapter.addHeaderView(header);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    public class SimpleAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {
        public SimpleAdapter() {
            super(R.layout.simple_list_item_layout, null);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, Object o) {

        }
    }

}

package pokercc.android.expandablerecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for pokercc's ExpandableAdapter (not served), with the members the app uses: groups,
 * each followed by its children while expanded; tapping a group row expands or collapses it.
 */
public abstract class ExpandableAdapter<VH extends ExpandableAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final int GROUP = 1, CHILD = 2;
    private static final long ANIM_DURATION = 200;
    private final List<Integer> expanded = new ArrayList<>();
    /** {group, animation duration, 1 if expanded}: the change the group's next binding reports. */
    private long[] lastChange;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    protected abstract VH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateChildViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindGroupViewHolder(VH holder, int groupPosition, boolean expand, List<Object> payloads);

    protected abstract void onBindChildViewHolder(VH holder, int groupPosition, int childPosition, List<Object> payloads);

    /** Called on the group's row when it was expanded or collapsed by the user or by code. */
    protected void onGroupViewHolderExpandChange(VH holder, int groupPosition, long animDuration, boolean expand) {
    }

    public boolean isExpand(int groupPosition) {
        return expanded.contains(groupPosition);
    }

    public void expandGroup(int groupPosition, boolean anim) {
        setExpand(groupPosition, true, anim);
    }

    public void collapseGroup(int groupPosition, boolean anim) {
        setExpand(groupPosition, false, anim);
    }

    private void setExpand(int groupPosition, boolean expand, boolean anim) {
        if (isExpand(groupPosition) == expand) return;
        if (expand) expanded.add(groupPosition);
        else expanded.remove(Integer.valueOf(groupPosition));
        lastChange = new long[]{groupPosition, anim ? ANIM_DURATION : 0, expand ? 1 : 0};
        notifyDataSetChanged();
    }

    /** {group, child} of a flat position; child is -1 for the group row itself. */
    int[] locate(int position) {
        for (int g = 0; g < getGroupCount(); g++) {
            if (position == 0) return new int[]{g, -1};
            position--;
            int children = isExpand(g) ? getChildCount(g) : 0;
            if (position < children) return new int[]{g, position};
            position -= children;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) count += 1 + (isExpand(g) ? getChildCount(g) : 0);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? GROUP : CHILD;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both creators always get view type 0 in this stub, unlike pokercc's adapter, which
        // passes the group or child item view type the subclass declares.
        return viewType == GROUP ? onCreateGroupViewHolder(parent, 0) : onCreateChildViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        int[] at = locate(position);
        if (at[1] >= 0) {
            onBindChildViewHolder(holder, at[0], at[1], payloads);
            return;
        }
        int group = at[0];
        onBindGroupViewHolder(holder, group, isExpand(group), payloads);
        holder.itemView.setOnClickListener(v -> setExpand(group, !isExpand(group), true));
        if (lastChange != null && lastChange[0] == group) {
            long[] change = lastChange;
            lastChange = null;
            onGroupViewHolderExpandChange(holder, group, change[1], change[2] == 1);
        }
    }
}

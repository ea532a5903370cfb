/*
 * Stacks a ListView and a header container in a FrameLayout, adding the container last so it draws
 * over the list. setAdapter wraps the caller's adapter in SectionAdapter, which gives each row a
 * header shown only at section starts. Each scroll callback runs updatePinnedHeader, which pins
 * the first visible row's header. It rebuilds that header only when the section changes and shifts
 * it up as the next section arrives.
 */
package com.zensatra.superplan.widget.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A ListView showing a StickyListHeadersAdapter's section headers: each section's header above
 * its first row, and the header of the topmost visible row pinned over the list, pushed up by
 * the next section's header as it arrives.
 */
public class StickyListHeadersListView extends FrameLayout {

    private final ListView list;
    private final FrameLayout pinned;
    private StickyListHeadersAdapter adapter;
    private long pinnedId;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        addView(list, new LayoutParams(-1, -1));
        pinned = new FrameLayout(context);
        addView(pinned, new LayoutParams(-1, -2));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                updatePinnedHeader();
            }
        });
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        this.adapter = adapter;
        // Clearing the pinned view keeps the old adapter's header from being handed to the new
        // adapter for reuse.
        pinned.removeAllViews();
        list.setAdapter(adapter == null ? null : new SectionAdapter());
    }

    /** Whether the row at position starts a section and so shows its header. */
    static boolean isSectionStart(StickyListHeadersAdapter adapter, int position) {
        // Header ids 5, 5, 7 start sections at positions 0 and 2; only neighbours are compared, so
        // an id that returns after another id starts a new section.
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    private void updatePinnedHeader() {
        int first = list.getFirstVisiblePosition();
        if (adapter == null || first >= adapter.getCount() || list.getChildCount() == 0) {
            pinned.removeAllViews();
            return;
        }
        long id = adapter.getHeaderId(first);
        // An empty container forces a rebuild whatever pinnedId still holds.
        if (pinned.getChildCount() == 0 || id != pinnedId) {
            View old = pinned.getChildCount() == 0 ? null : pinned.getChildAt(0);
            View header = adapter.getHeaderView(first, old, pinned);
            // If the adapter filled in the old view and returned it, that view is already attached
            // and stays in place.
            if (header != old) {
                pinned.removeAllViews();
                pinned.addView(header);
            }
            pinnedId = id;
        }
        // The next section's header pushes the pinned one up as it reaches it.
        float offset = 0;
        // Child 1 is the row below the first visible one, and its wrapper's top is where its
        // header begins. With a pinned height of 40 and that top at 25, the offset is -15; at 60
        // it stays 0.
        if (list.getChildCount() > 1 && first + 1 < adapter.getCount() && isSectionStart(adapter, first + 1)) {
            offset = Math.min(0, list.getChildAt(1).getTop() - pinned.getHeight());
        }
        pinned.setTranslationY(offset);
    }

    /** Wraps each row in a column with the section header above it where a section starts. */
    private class SectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        /**
         * Observers go straight to the caller's adapter, so its data change notices reach the
         * ListView.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.VERTICAL);
            }
            // A recycled wrapper holds header then row, and both are offered back to the caller's
            // adapter for reuse. removeAllViews runs first so the adapter may return them and they
            // can be re-added.
            View oldHeader = row.getChildCount() == 2 ? row.getChildAt(0) : null;
            View oldItem = row.getChildCount() == 2 ? row.getChildAt(1) : null;
            row.removeAllViews();
            View header = adapter.getHeaderView(position, oldHeader, row);
            // Every row carries a header, but GONE keeps it out of the row's height everywhere
            // except at section starts.
            header.setVisibility(isSectionStart(adapter, position) ? VISIBLE : GONE);
            row.addView(header, new LinearLayout.LayoutParams(-1, -2));
            row.addView(adapter.getView(position, oldItem, row), new LinearLayout.LayoutParams(-1, -2));
            return row;
        }
    }
}

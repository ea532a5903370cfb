/*
 * Item decoration that adds the same fixed gap below every item of a RecyclerView.
 */
package com.zensatra.superplan.widget.note;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item之间的间距
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int context, int spacing, Context context1) {
        super();
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        parent.getChildAdapterPosition(view);
        parent.getAdapter().getItemCount();
        // Only the bottom offset is set, so each item, including the last, gets the gap below it.
        outRect.bottom = spacing; //a padding for each view

    }
}

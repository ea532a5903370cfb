/*
 * Sizes a frame to hold its FormTableLayout children side by side at a shared scale: the sum of
 * each child's scaled width plus one gap, and the first child's scaled height.
 */
package com.zensatra.superplan.widget.note;

import com.zensatra.superplan.R;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 表格内容父布局
 */
public class ContentFrameLayout extends FrameLayout {
    private float scaleFactor=1;
    public ContentFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size=getChildCount();
        FormTableLayout child;
        int width,height;
        width=0;
        for (int i=0;i<size;i++){
            // Each child is cast, so all must be FormTableLayout, and at least one must exist for
            // the height. Each step truncates to int: two 301 px children at scale 0.5 with a 10
            // px gap give 160, then 320.
            child=(FormTableLayout) getChildAt(i);
            child.setParentView(this);
            width+=child.getMeasuredWidth()*scaleFactor+getResources().getDimensionPixelSize(R.dimen.form_cell_gap);
        }
        child=(FormTableLayout) getChildAt(0);
        height=(int) (child.getMeasuredHeight()*scaleFactor);
        width=resolveSize(width,widthMeasureSpec);
        height=resolveSize(height,heightMeasureSpec);
        setMeasuredDimension(width,height);
    }

    /**
     * Takes effect at the next measure pass; nothing here requests one.
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }
}

/*
 * Keeps a row of text tabs in step with a ViewPager. setViewPager registers a page listener and
 * builds the tabs. As the user swipes, the listener records the page and the scroll fraction, and
 * onDraw slides the underline from the current tab toward the next by that fraction. Tabs are
 * rebuilt only in notifyDataSetChanged, so it must be called again when the adapter's pages
 * change; it and the listener rely on setViewPager having set pager first.
 */
package com.zensatra.superplan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zensatra.superplan.R;

/**
 * A scrolling row of tabs, one per page title of a ViewPager, with an underline that follows
 * the pager. Tapping a tab shows its page.
 */
public class DiscoverPagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsLayout;
    private final Paint indicator = new Paint();
    private final int pad;
    private ViewPager pager;
    /**
     * position is the index of the tab the underline starts from, and offset is the fraction, from
     * 0 to just under 1, of the way to the next tab.
     */
    private int position;
    private float offset;

    public DiscoverPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public DiscoverPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        // Horizontal padding of each tab, 12 dp in pixels; the scroll margin is four times this
        // value.
        pad = (int) (12 * getResources().getDisplayMetrics().density);
        indicator.setColor(ContextCompat.getColor(context, R.color.widget_accent));
        tabsLayout = new LinearLayout(context);
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT, so the row is as wide as its tabs and as
        // tall as the strip.
        addView(tabsLayout, new LayoutParams(-2, -1));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float posOffset, int pixels) {
                position = pos;
                offset = posOffset;
                View tab = tabsLayout.getChildAt(pos);
                // Scrolls so that 48 dp (pad times four) is left to the left of the tab, which
                // keeps part of the earlier tabs in sight.
                if (tab != null) smoothScrollTo(tab.getLeft() - pad * 4, 0);
                invalidate();
            }

            @Override
            public void onPageSelected(int pos) {
                position = pos;
                offset = 0;
                updateTabs();
            }
        });
        position = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager adapter's titles. */
    public void notifyDataSetChanged() {
        tabsLayout.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A page with no title shows its number counting from 1; for example, an untitled
            // first page reads "1".
            tab.setText(title == null ? String.valueOf(i + 1) : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            final int page = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(-2, -1));
        }
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabsLayout.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(ContextCompat.getColor(getContext(), i == position ? R.color.widget_accent : R.color.widget_tab_normal));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsLayout.getChildAt(position);
        if (tab == null) return;
        float left = tab.getLeft(), right = tab.getRight();
        View next = tabsLayout.getChildAt(position + 1);
        // The underline interpolates toward the next tab. For example, at offset 0.5 from a tab
        // spanning 0 to 100 toward one spanning 100 to 160, it runs from 50 to 130.
        if (next != null && offset > 0) {
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        // The underline is 3 dp tall and drawn along the bottom edge of the strip.
        float h = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - h, right, getHeight(), indicator);
    }
}

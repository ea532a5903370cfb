/*
 * Builds one text tab per ViewPager page title and recolours them when the page changes. Unlike
 * FlycoTabLayout, which draws an indicator and shows dots as separate badge views, this stub draws
 * no indicator and marks a dot by adding a character to the tab text.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for FlycoTabLayout's SlidingTabLayout (not served), with the members the app calls: one
 * tab per page title of the ViewPager, the current one highlighted, a tap selects the page, and a
 * tab can carry a red dot.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int SELECTED = Color.BLACK;
    private static final int NORMAL = Color.GRAY;
    private static final String DOT = " \u25CF";

    private final LinearLayout tabs;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager vp) {
        viewPager = vp;
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelection();
            }
        });
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the adapter's page titles. */
    public void notifyDataSetChanged() {
        tabs.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // A missing adapter gives no tabs here, whereas FlycoTabLayout's setViewPager throws
        // IllegalStateException.
        int count = adapter == null ? 0 : adapter.getCount();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        updateSelection();
    }

    public void showDot(int position) {
        TextView tab = getTab(position);
        if (tab != null && !tab.getText().toString().endsWith(DOT)) {
            tab.setText(tab.getText() + DOT);
        }
    }

    public void hideMsg(int position) {
        TextView tab = getTab(position);
        String text = tab == null ? "" : tab.getText().toString();
        if (text.endsWith(DOT)) {
            tab.setText(text.substring(0, text.length() - DOT.length()));
        }
    }

    private TextView getTab(int position) {
        return position >= 0 && position < tabs.getChildCount() ? (TextView) tabs.getChildAt(position) : null;
    }

    private void updateSelection() {
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == current ? SELECTED : NORMAL);
        }
    }
}

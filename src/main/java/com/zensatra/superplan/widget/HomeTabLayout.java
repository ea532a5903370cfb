/*
 * Builds a bottom bar of five equal cells, each a label with a hidden badge dot over its top end,
 * and sends taps through onTabClick. Tabs are indexed 0 to 4, including the add button at ADD_TAB,
 * while setCurrentItem takes page numbers that leave the add button out. The current index sets
 * the colours in updateTabs. Only taps reach the listener; setCurrentItem changes the look without
 * calling it.
 */
package com.zensatra.superplan.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zensatra.superplan.R;

/**
 * The home screen's bottom bar: five tabs, the middle one an add button with no page of its own.
 * Tapping a tab reports onTabSelected, or onTabReselected when it is already current; the add
 * button reports onTabSelected every time and never becomes current. Each tab has a badge dot.
 */
public class HomeTabLayout extends RelativeLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        void onTabReselected(int position);
    }

    /** The middle tab, which only triggers an action. */
    public static final int ADD_TAB = 2;

    private static final int[] LABELS = {R.string.home_tab_plan, R.string.home_tab_discover,
            R.string.home_tab_add, R.string.home_tab_message, R.string.home_tab_mine};

    private final TextView[] tabs = new TextView[LABELS.length];
    private final View[] badges = new View[LABELS.length];
    private OnTabSelectedListener listener;
    /**
     * Index of the highlighted tab. Neither onTabClick nor setCurrentItem ever sets it to ADD_TAB.
     */
    private int current = 0;

    public HomeTabLayout(Context context) {
        this(context, null);
    }

    public HomeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(ContextCompat.getColor(context, R.color.widget_dialog_bg));
        // 8 dp in pixels, used as the badge's size and for its margins.
        int dot = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < LABELS.length; i++) {
            FrameLayout cell = new FrameLayout(context);
            TextView tab = new TextView(context);
            tab.setText(LABELS[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(i == ADD_TAB ? 24 : 14);
            cell.addView(tab, new FrameLayout.LayoutParams(-1, -1));
            View badge = new View(context);
            GradientDrawable round = new GradientDrawable();
            round.setShape(GradientDrawable.OVAL);
            round.setColor(ContextCompat.getColor(context, R.color.widget_badge));
            badge.setBackground(round);
            badge.setVisibility(GONE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dot, dot, Gravity.TOP | Gravity.END);
            // Places the dot 8 dp below the top of the cell and 16 dp in from its end.
            lp.setMargins(0, dot, dot * 2, 0);
            cell.addView(badge, lp);
            final int position = i;
            cell.setOnClickListener(v -> onTabClick(position));
            // A width of 0 with weight 1 gives all five cells an equal share of the bar's width.
            bar.addView(cell, new LinearLayout.LayoutParams(0, -1, 1));
            tabs[i] = tab;
            badges[i] = badge;
        }
        addView(bar, new LayoutParams(-1, (int) (56 * getResources().getDisplayMetrics().density)));
        updateTabs();
    }

    private void onTabClick(int position) {
        // A repeated tap on the current tab is reported as a reselect. The add button skips this
        // check, so every tap on it is reported as a selection.
        if (position == current && position != ADD_TAB) {
            if (listener != null) listener.onTabReselected(position);
            return;
        }
        if (position != ADD_TAB) {
            current = position;
            updateTabs();
        }
        if (listener != null) listener.onTabSelected(position);
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == current);
            // The add button is always drawn in the accent colour, like the current tab.
            tabs[i].setTextColor(ContextCompat.getColor(getContext(),
                    i == current || i == ADD_TAB ? R.color.widget_accent : R.color.widget_tab_normal));
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /** Marks the tab of a page as current without reporting it; pages skip the add button. */
    public void setCurrentItem(int page) {
        // For example, pages 0 and 1 map to tabs 0 and 1, page 2 maps to tab 3 and page 3 to tab
        // 4.
        current = page < ADD_TAB ? page : page + 1;
        updateTabs();
    }

    public void showBadge(int position) {
        // position is a tab index that counts the add button; a value outside 0 to 4 throws.
        badges[position].setVisibility(VISIBLE);
    }

    public void hideBadge(int position) {
        badges[position].setVisibility(GONE);
    }
}

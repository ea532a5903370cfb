package com.zensatra.superplan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * The plan detail page: a header over a pager of lists, scrolled as one. The root scrolls until
 * the header (mTopScrollHeight pixels) is gone, then leaves drags to the current list; pulling
 * down brings the header back once that list is at its top. Scroll changes are reported to the
 * listener, which fades the action bar in.
 */
public class ScrollRootView extends ScrollView {

    public interface ScrollRootViewListener {
        void onScrollChange(int scrollx, int scrolly);
    }

    /** How far the root scrolls before the list takes over; set by the page. */
    public int mTopScrollHeight;
    private ListView listView;
    private ScrollRootViewListener listener;
    private float lastY;

    public ScrollRootView(Context context) {
        super(context);
    }

    public ScrollRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The list of the page being shown, which gets the drags once the header is gone. */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setScrollRootViewListener(ScrollRootViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) lastY = ev.getY();
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mTopScrollHeight > 0 && listView != null) {
            boolean up = ev.getY() < lastY;
            if (!rootTakesDrag(up)) {
                lastY = ev.getY();
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** @param up the finger moves up, so the content would scroll down */
    boolean rootTakesDrag(boolean up) {
        return up ? getScrollY() < mTopScrollHeight : !listView.canScrollVertically(-1);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) listener.onScrollChange(l, t);
    }
}

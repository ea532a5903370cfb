/*
 * Adds pull-up loading to SwipeRefreshLayout's pull-down refresh. dispatchTouchEvent records where
 * a gesture starts and, on release, checks the drag distance and canLoad. canLoad looks at the
 * flags and the first ListView child. isLoading blocks further loads until the caller clears it
 * with setLoading(false).
 */
package com.zensatra.superplan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-down refresh plus pull-up load: an upward drag that ends with the last row of the inner
 * ListView shown calls OnLoadListener.onLoad() once, until setLoading(false).
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    private final int touchSlop;
    private OnLoadListener onLoadListener;
    private boolean isLoading;
    private boolean isCanLoad = true;
    private float downY;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setIsCanLoad(boolean canLoad) {
        isCanLoad = canLoad;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downY - ev.getY() > touchSlop && canLoad()) {
            // The flag is set before onLoad, so a listener that finishes at once can clear it
            // without being overwritten.
            isLoading = true;
            onLoadListener.onLoad();
        }
        // The event is still passed on, so list scrolling and the refresh gesture behave as usual.
        return super.dispatchTouchEvent(ev);
    }

    private boolean canLoad() {
        ListView list = findList();
        // Loading is refused during a refresh and needs the last adapter row on screen; an empty
        // list never loads.
        return onLoadListener != null && isCanLoad && !isLoading && !isRefreshing() && list != null
                && list.getAdapter() != null && list.getCount() > 0
                && list.getLastVisiblePosition() == list.getCount() - 1;
    }

    private ListView findList() {
        // Only direct children are searched, and the first ListView found is used.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                return (ListView) getChildAt(i);
            }
        }
        return null;
    }
}

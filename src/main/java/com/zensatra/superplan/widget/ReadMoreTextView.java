package com.zensatra.superplan.widget;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text box of a few lines (4 unless maxLines says otherwise) whose longer text is read by
 * dragging it up and down inside the box. A drag that moved the text sets isScrolling, so the
 * click that ends it can be told apart from a tap; the click handler clears the flag.
 */
public class ReadMoreTextView extends AppCompatTextView {

    public boolean isScrolling;
    private final int touchSlop;
    private float downY;

    public ReadMoreTextView(Context context) {
        this(context, null);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (getMaxLines() == Integer.MAX_VALUE) setMaxLines(4);
        setMovementMethod(ScrollingMovementMethod.getInstance());
        setVerticalScrollBarEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean scrollable = canScrollVertically(1) || canScrollVertically(-1);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // The list around must not take a drag that scrolls this text.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(scrollable);
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollable && Math.abs(event.getY() - downY) > touchSlop) isScrolling = true;
                break;
        }
        return super.onTouchEvent(event);
    }
}

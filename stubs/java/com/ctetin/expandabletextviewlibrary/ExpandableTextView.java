package com.ctetin.expandabletextviewlibrary;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Stand-in for ctetin's ExpandableTextView (not served), with the members the app calls: text
 * shown in at most 4 lines, ending in an ellipsis; a tap shows all of it, another folds it again;
 * a tap on text with nothing to unfold goes to the row it sits in.
 */
public class ExpandableTextView extends AppCompatTextView {

    static final int COLLAPSED_LINES = 4;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(android.text.TextUtils.TruncateAt.END);
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(v -> {
            android.text.Layout layout = getLayout();
            boolean folded = layout != null && layout.getLineCount() > 0
                    && layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
            if (!expanded && !folded) {
                // nothing to unfold: the tap is the row's, as on plain text
                for (android.view.ViewParent p = getParent(); p instanceof android.view.View; p = p.getParent()) {
                    if (((android.view.View) p).hasOnClickListeners()) {
                        ((android.view.View) p).performClick();
                        return;
                    }
                }
                return;
            }
            expanded = !expanded;
            setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        });
    }

    /** Shows content folded. */
    public void setContent(String content) {
        expanded = false;
        setMaxLines(COLLAPSED_LINES);
        setText(content);
    }
}

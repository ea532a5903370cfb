/*
 * While loading, the button stores and blanks its text, disables itself, and in onDraw paints a
 * 270-degree arc in the text colour that turns a step each frame. setLoading(false) restores the
 * text and ends the loop.
 */
package com.zensatra.superplan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that turns into a spinning ring while its request runs: setLoading(true) hides the
 * text and refuses clicks until setLoading(false) brings both back.
 */
public class ProgressButton extends AppCompatButton {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private CharSequence savedText;
    private boolean loading;
    private float angle;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setLoading(boolean loading) {
        // Repeating the current state returns early, so a second setLoading(true) cannot overwrite
        // savedText with the blank text.
        if (this.loading == loading) return;
        this.loading = loading;
        if (loading) {
            savedText = getText();
            setText("");
        } else {
            setText(savedText);
        }
        setEnabled(!loading);
        invalidate();
    }

    @Override
    public boolean performClick() {
        // The short-circuit means a programmatic click while loading runs no listener and returns
        // false.
        return !loading && super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loading) return;
        // The radius is a quarter of the shorter side: a 200x80 button gets r = 20, a 40 px ring
        // centred on it.
        float r = Math.min(getWidth(), getHeight()) / 4f;
        ring.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        ringPaint.setColor(getCurrentTextColor());
        canvas.drawArc(ring, angle, 270, false, ringPaint);
        angle = (angle + 12) % 360;
        // The angle advances 12 degrees per frame, so a full turn takes 30 frames. The early
        // return while not loading skips this request, which stops the animation.
        postInvalidateOnAnimation();
    }
}

/*
 * Draws a dark grey full ring with a white arc over it whose sweep is the stored progress in
 * degrees. setProgress clamps the value and requests a redraw, and onDraw rebuilds the ring bounds
 * from the current size on each pass.
 */
package com.zensatra.superplan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with a download's progress, given in degrees (0 to 360).
 */
public class ProgressBarCircle extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float progress;

    public ProgressBarCircle(Context context) {
        this(context, null);
    }

    public ProgressBarCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3dp converted to pixels, for example 9 px at density 3.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.DKGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.WHITE);
    }

    /** Sweep in degrees; values outside 0..360 are held at the ends. */
    public void setProgress(float degrees) {
        // For example, 400 becomes 360, a full ring, and -5 becomes 0, no arc.
        progress = Math.max(0, Math.min(360, degrees));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's outline, and insetting by the whole stroke width
        // keeps it inside the view.
        float inset = trackPaint.getStrokeWidth();
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(ring, trackPaint);
        // A start angle of -90 is twelve o'clock, so a progress of 90 fills the quarter from
        // twelve to three o'clock.
        canvas.drawArc(ring, -90, progress, false, progressPaint);
    }
}

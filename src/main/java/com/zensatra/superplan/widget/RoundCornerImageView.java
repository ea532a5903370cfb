/*
 * Clips the image drawing to a rectangle with 8dp rounded corners, rebuilt from the current size
 * on every draw so size changes need no extra handling.
 */
package com.zensatra.superplan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose picture is clipped to a rectangle with rounded corners (8dp).
 */
public class RoundCornerImageView extends AppCompatImageView {

    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public RoundCornerImageView(Context context) {
        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restore confine the clip to super.onDraw; the background, drawn by View.draw
        // before onDraw, stays unclipped.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}

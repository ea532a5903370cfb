/*
 * Draws a translucent filled circle at its center, sized by the radius field and faded by the
 * alpha field, only while its animator is running.
 */
package com.zensatra.superplan.widget.note;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class RippleView extends View {
    private ValueAnimator animator;
    private Paint paint;
    private float radius;
    private int alpha;

    public RippleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#60616161"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Calling invalidate from onDraw asks for another frame, so the circle keeps redrawing
        // until the animator stops running.
        if (animator != null && animator.isRunning()) {
            paint.setAlpha(alpha);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
            invalidate();
        }
    }
}

/*
 * Draws list markers in the paragraph's leading margin. With a positive position the marker is a
 * text label such as a number and dot. Without one it is a shape: a stroked circle at level 1, a
 * filled square at level 2 or deeper, and a filled circle below level 1. The margin widens by 60
 * px per level. The marker is drawn only on the span's first line, and the paint's colour and
 * style are restored afterwards.
 */
package com.zensatra.superplan.notestyle;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BulletSpan;

import app.note.ListNumbering;

public class MarkDownBulletSpan extends BulletSpan {

    private final String label;
    private final int color;
    private final int level;
    /**
     * Written by getLeadingMargin and read by drawLeadingMargin, so the layout must ask for the
     * margin before drawing.
     */
    private int leadingMargin;

    private static final int STANDARD_GAP_WIDTH = 40;
    private static final int WIDTH = 60;
    private static final int RADIUS = 10;

    private static final Path circlePath;
    private static final Path rectPath = new Path();

    static {
        rectPath.addRect(-RADIUS, -RADIUS, RADIUS, RADIUS, Path.Direction.CW);
        circlePath = new Path();
        circlePath.addCircle(0.0f, 0.0f, RADIUS, Path.Direction.CW);
    }

    public MarkDownBulletSpan(int level, int color, int position) {
        super(STANDARD_GAP_WIDTH, color);
        this.level = level;
        // Position 0 or less leaves label null and selects a shape. Level 1 uses
        // formatLevelOneNumber(position), level 2 or more uses formatNestedNumber(position - 1),
        // and anything lower uses the plain number, so level 0 and position 3 give "3.".
        this.label = position > 0 ? level == 1 ? ListNumbering.formatLevelOneNumber(position) + '.'
                : level >= 2 ? ListNumbering.formatNestedNumber(position - 1) + '.'
                : position + "." : null;
        this.color = color;
    }

    public void setText(CharSequence text) {};

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir,
                                  int top, int baseline, int bottom, CharSequence text,
                                  int start, int end, boolean first, Layout layout) {
        // Matching the span start against the line start limits drawing to the paragraph's first
        // line.
        if (((Spanned) text).getSpanStart(this) == start) {
            int st = paint.getColor();
            paint.setColor(color);
            if (label != null) {
                // The label ends two radii left of where a shape's centre would sit. With level 1
                // the margin is 150, so it starts at x + 90.
                canvas.drawText(label, x + leadingMargin - STANDARD_GAP_WIDTH - RADIUS * 2,
                        baseline, paint);
            } else {
                // Top plus half the font's descent-to-ascent height gives the vertical centre of
                // the first line.
                float v = top
                        + (paint.getFontMetricsInt().descent - paint
                        .getFontMetricsInt().ascent) * 0.5f;
                Paint.Style style = paint.getStyle();
                paint.setStyle(level == 1 ? Paint.Style.STROKE : Paint.Style.FILL);
                if (!canvas.isHardwareAccelerated()) { // 硬件加速不适用
                    // 必须用path实现
                    Path p = level>=2 ? rectPath : circlePath;
                    canvas.save();
                    canvas.translate(x + leadingMargin - STANDARD_GAP_WIDTH, v);
                    canvas.drawPath(p, paint);
                    canvas.restore();
                } else if (level >= 2) {
                    float cx = x + leadingMargin - STANDARD_GAP_WIDTH;
                    canvas.drawRect(cx - RADIUS, v - RADIUS, cx + RADIUS, v + RADIUS, paint);
                } else {
                    canvas.drawCircle(x + leadingMargin - STANDARD_GAP_WIDTH, v,
                            RADIUS, paint);
                }
                paint.setStyle(style);
            }
            paint.setColor(st);
        }
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // For example, level 1 gives 60 * 2 + 30 = 150 and level 2 gives 210. The shape's centre
        // then sits 40 px left of that.
        leadingMargin = WIDTH * (level + 1) + 30;
        return leadingMargin;
    }
}

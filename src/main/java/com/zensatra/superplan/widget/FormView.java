/*
 * Draws a green 5×10 grid behind a red line chart with one dot per elapsed day, and an optional
 * dashed vertical marker; the chart appears only once a day list has been set. setData bounds how
 * many days are plotted. onDraw derives the per-day horizontal step that onTouchEvent later uses
 * to turn a drag's x into a day index, which is reported through ChangePositionCallback.
 * setCurrentPotion places the marker at a whole index plus a fractional offset.
 */
package com.zensatra.superplan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.netdao.DayUnit;

import java.util.List;

public class FormView extends View {
    private Paint mPaint;
    private Paint linePaint;
    private Paint pointPaint;
    private List<PlanDetailUnit> planUnitList;
    private List<DayUnit> dayUnitList;
    /**
     * Number of days plotted; setData keeps it within 0..totalDays, and it sizes both drawing
     * loops.
     */
    private int currentdays = 0;
    private int totalDays = 0;
    /**
     * Horizontal pixels per day, assigned in onDraw only when dayUnitList is non-null; day i is
     * drawn at x = linestep * (i + 1).
     */
    private float linestep;
    private Paint dashLinePaint;
    /**
     * Stays false until setCurrentPotion is called, so no dashed marker is drawn before then.
     */
    private boolean isDraw = false;
    private int currentPotion = 0;
    private float positionOffset = 0;
    private boolean isClickable = false;

    float pointX = 0;

    int prePosition = 0;

    public FormView(Context context) {
        super(context);
        initView();
    }

    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setColor(Color.GREEN);

        linePaint = new Paint();
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(3);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);

        pointPaint = new Paint();
        pointPaint.setColor(Color.RED);
        pointPaint.setStrokeWidth(3);
        pointPaint.setAntiAlias(true);

        dashLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashLinePaint.setStyle(Paint.Style.STROKE);
        dashLinePaint.setColor(Color.GRAY);
        dashLinePaint.setStrokeWidth(2);
        PathEffect effects = new DashPathEffect(new float[]{20, 10}, 1);
        dashLinePaint.setPathEffect(effects);
    }

    /**
     * Down coordinates plus the first move's delta, which decide whether a drag counts as
     * horizontal.
     */
    float flingx = 0;
    float dx = 0;
    float flingy = 0;
    float dy = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pointX = event.getX();
                dx = 0;
                dy = 0;
                flingx = event.getX();
                flingy = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                pointX = event.getX();
                // Inverts x = linestep * (i + 1); with linestep 50 and x 175, this gives 3.5 - 1 =
                // 2.5, truncated to index 2.
                currentPotion = (int) (pointX / linestep - 1);
                // Only the first move after a down records the delta, so the direction is judged
                // once per gesture.
                if (dx == 0 && dy == 0) {
                    dx = event.getX() - flingx;
                    dy = event.getY() - flingy;
                }
                break;
            case MotionEvent.ACTION_UP:
                currentPotion = (int) (pointX / linestep - 1);
                dx = 0;
                dy = 0;
                break;
        }

        // Drags that start mostly vertical never change the selection. ACTION_UP has reset both
        // deltas to 0, so it always passes this test.
        if ((event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) && Math.abs(dx) >= Math.abs(dy)) {
            if (prePosition != currentPotion) {
                // Clamped to 0..currentdays-1 before it reaches the callback; the callback fires
                // only when the index differs from the previous event's index.
                currentPotion = Math.max(0, currentPotion);
                currentPotion = Math.min(currentdays - 1, currentPotion);
                if (null != changePositionCallback) {
                    changePositionCallback.currentPosition(currentPotion);
                }
                invalidate();
            }
        }
        prePosition = currentPotion;
        // When this returns false, Android stops delivering the rest of the gesture to this view
        // after ACTION_DOWN.
        return isClickable;
    }


    public void setIsClickable(boolean clickable) {
        this.isClickable = clickable;
    }

    public void setData(int currentdays, int totaldays) {
        this.totalDays = totaldays;
        this.currentdays = currentdays;
        if (this.currentdays < 0) {
            this.currentdays = 0;
        }
        // Caps the plotted days at totalDays, so the loops in onDraw never run past the chart
        // width.
        if (currentdays > totalDays) {
            this.currentdays = totalDays;
        }
        invalidate();
    }

    public void setDayUnitList(List<DayUnit> dayUnitList) {
        this.dayUnitList = dayUnitList;
        invalidate();
    }

    public void setCurrentPotion(int potion, float positionOffset) {
        isDraw = true;
        this.currentPotion = potion;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight() / 5;
        for (int i = 0; i <= 5; i++) {
            int startY = i * height;
            canvas.drawLine(0, startY, getWidth(), startY, mPaint);
        }

        float width = getWidth() / 10f;

        for (int i = 0; i <= 10; i++) {
            canvas.drawLine(i * width, 0, i * width, getHeight(), mPaint);
        }
        if (null != dayUnitList) {
            Path path = new Path();
            path.moveTo(0, getHeight());
            linestep = getWidth() / ((float) totalDays);

            // Holds each day's y value so the dot loop can reuse it and colour each dot.
            int[] mPpyxList = new int[currentdays + 1];

            for (int i = 0; i < currentdays; i++) {
                // The number of plan entries for the day drives that day's height.
                float height_percent = dayUnitList.get(i).getPlanDetailUnits().size();
                int rat = 0;
                if (height_percent == 0) {
                    rat = getHeight();
                } else {
                    // For n entries, y = H - ((n-1)² + 0.1) / n² * H. With n=1 this is 0.9H, with
                    // n=2 0.725H, and with n=3 about 0.544H. The point climbs toward the top as n
                    // grows.
                    rat = (int) (getHeight() - (((height_percent - 1) * (height_percent - 1)) + 0.1f) / (height_percent * height_percent) * getHeight());
                }
                mPpyxList[i] = rat;
                path.lineTo(linestep + linestep * i, rat);
            }
            canvas.drawPath(path, linePaint);

            for (int i = 0; i < currentdays; i++) {
                int height_ = mPpyxList[i];
                pointPaint.setColor(Color.RED);
                // Days with no entries sit on the bottom edge and are drawn gray instead of red.
                if (height_ == getHeight()) {
                    pointPaint.setColor(Color.GRAY);
                }
                canvas.drawCircle(linestep + linestep * i, height_, 7, pointPaint);
            }

            if (isDraw) {
                // For potion 2, offset 0.5 and linestep 50, vx = 50 + 100 + 25 = 175, so the
                // marker slides smoothly between day dots.
                float vx = linestep + linestep * currentPotion + linestep * (positionOffset);
                canvas.drawLine(vx, 0, vx, getHeight(), dashLinePaint);
            }
        }
    }


    public interface ChangePositionCallback {
        void currentPosition(int position);
    }

    private ChangePositionCallback changePositionCallback;

    public void setChangePositionCallback(ChangePositionCallback changePositionCallback) {
        this.changePositionCallback = changePositionCallback;
    }
}

/*
 * Frame layout that inflates bordered_edit_layout into itself and draws a stroke rectangle over
 * the whole canvas after its children, so the border stays on top of the text field; the inner
 * text view is exposed through getEditText.
 */
package com.zensatra.superplan.widget.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zensatra.superplan.R;

public class BorderedEditLayout extends FrameLayout {
    private Paint borderPaint;
    private TextView editText;

    public BorderedEditLayout(Context context) {
        super(context);
        setupView(context);
    }

    private void setupView(Context context) {
        // 初始化边框绘制
        borderPaint = new Paint();
        // Stroke style with colour and width from resources, so only the outline is drawn and
        // never a fill.
        borderPaint.setColor(getResources().getColor(R.color.color_FF4E5A7B));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.bordered_edit_border_width));

        // 加载XML布局
        View view = View.inflate(context, R.layout.bordered_edit_layout, this);
        // Inflating with this layout as root makes the loaded views its children, so the lookup
        // searches them.
        editText = view.findViewById(R.id.edit_text);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 先绘制子View
        super.dispatchDraw(canvas);
        
        // 再绘制边框,确保边框在最上层
        RectF borderRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        // The rectangle spans the full canvas from 0,0 and is drawn after super.dispatchDraw, so
        // no child paints over it.
        canvas.drawRect(borderRect, borderPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 不在这里绘制边框
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    // 获取EditText的方法
    public TextView getEditText() {
        return editText;
    }
}

package com.zensatra.superplan.widget.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

/**
 * Shows a bitmap fitted into the view with crop boxes over it that the user drags and resizes.
 * getImageMatrix() is one live matrix, updated whenever the view is laid out, so boxes set up
 * before the first layout still map to the right place.
 */
public class CropImageView extends AppCompatImageView {

    public final ArrayList<CropBox> cropBoxes = new ArrayList<>();
    private final Matrix displayMatrix = new Matrix();
    private boolean show;
    private boolean fitToView;
    private CropBox active;
    private int activeEdges;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /** Whether the crop boxes are drawn and can be touched. */
    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    /** @param fitToView scale the bitmap to fit the view, centred; else show it at full size */
    public void setBitmap(Bitmap bitmap, boolean fitToView) {
        this.fitToView = fitToView;
        setImageBitmap(bitmap);
        updateMatrix();
    }

    @Override
    public Matrix getImageMatrix() {
        return displayMatrix;
    }

    public void addCropBox(CropBox box) {
        cropBoxes.add(box);
        invalidate();
    }

    /** Ends editing: the boxes lose focus and are no longer drawn. */
    public void confirmCrop() {
        for (CropBox box : cropBoxes) box.setFocus(false);
        active = null;
        setShow(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0) return;
        displayMatrix.reset();
        if (fitToView) {
            displayMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(new Matrix(displayMatrix));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!show) return;
        for (CropBox box : cropBoxes) box.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!show) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                active = null;
                for (CropBox box : cropBoxes) {
                    int edges = box.hit(event.getX(), event.getY());
                    if (active == null && edges != CropBox.NONE) {
                        active = box;
                        activeEdges = edges;
                    }
                }
                for (CropBox box : cropBoxes) box.setFocus(box == active);
                break;
            case MotionEvent.ACTION_MOVE:
                if (active != null) active.handleMotion(activeEdges, event.getX() - lastX, event.getY() - lastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                active = null;
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}

package com.zensatra.superplan.widget.cropview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop rectangle drawn over a CropImageView. It is kept in bitmap coordinates and mapped to
 * the screen through the view's image matrix. Dragging inside moves it, dragging an edge or
 * corner resizes it; it always stays inside the bitmap and never gets smaller than the minimum
 * size, and with a fixed aspect ratio its height stays width times the starting ratio.
 */
public class CropBox {

    public static final int NONE = 0, LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private final View view;
    private final RectF cropRect = new RectF();
    private final RectF screen = new RectF();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shade = new Paint();
    private Matrix matrix = new Matrix();
    private RectF imageRect = new RectF();
    private float minSize;
    private boolean keepAlpha;
    private float aspect;
    private boolean focused;

    public CropBox(View view) {
        this.view = view;
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * view.getResources().getDisplayMetrics().density);
        shade.setColor(0x88000000);
    }

    /** Smallest width and height, in bitmap pixels. */
    public void setMinSize(float minSize) {
        this.minSize = minSize;
    }

    /**
     * @param keepAlpha the result keeps transparency, so the outside is not shaded either
     * @param maintainAspectRatio resizing keeps the height/width ratio of cropRect
     */
    public void setup(Matrix matrix, Rect imageRect, RectF cropRect, boolean keepAlpha, boolean maintainAspectRatio) {
        this.matrix = matrix;
        this.imageRect = new RectF(imageRect);
        this.cropRect.set(cropRect);
        this.keepAlpha = keepAlpha;
        aspect = maintainAspectRatio ? cropRect.height() / cropRect.width() : 0;
    }

    public void setFocus(boolean focused) {
        this.focused = focused;
        view.invalidate();
    }

    /** The crop area in bitmap pixels. */
    public Rect getCropRect() {
        return new Rect(Math.round(cropRect.left), Math.round(cropRect.top),
                Math.round(cropRect.right), Math.round(cropRect.bottom));
    }

    RectF screenRect() {
        matrix.mapRect(screen, cropRect);
        return screen;
    }

    /** Which edges (or MOVE) a touch at view point x, y takes hold of. */
    int hit(float x, float y) {
        RectF r = screenRect();
        float slop = 24 * view.getResources().getDisplayMetrics().density;
        if (x < r.left - slop || x > r.right + slop || y < r.top - slop || y > r.bottom + slop) return NONE;
        int edges = NONE;
        if (Math.abs(x - r.left) < slop) edges |= LEFT;
        else if (Math.abs(x - r.right) < slop) edges |= RIGHT;
        if (Math.abs(y - r.top) < slop) edges |= TOP;
        else if (Math.abs(y - r.bottom) < slop) edges |= BOTTOM;
        if (edges == NONE && r.contains(x, y)) edges = MOVE;
        return edges;
    }

    /** Applies a drag of dx, dy view pixels to the edges taken by hit(). */
    void handleMotion(int edges, float dx, float dy) {
        RectF r = screenRect();
        float scale = r.width() == 0 ? 1 : cropRect.width() / r.width();
        if (edges == MOVE) move(dx * scale, dy * scale);
        else if (edges != NONE) grow(edges, dx * scale, dy * scale);
        view.invalidate();
    }

    void move(float dx, float dy) {
        dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
        cropRect.offset(dx, dy);
    }

    void grow(int edges, float dx, float dy) {
        RectF r = cropRect;
        float min = Math.min(minSize, Math.min(imageRect.width(), imageRect.height()));
        if ((edges & LEFT) != 0) r.left = Math.max(imageRect.left, Math.min(r.left + dx, r.right - min));
        if ((edges & RIGHT) != 0) r.right = Math.min(imageRect.right, Math.max(r.right + dx, r.left + min));
        if ((edges & TOP) != 0) r.top = Math.max(imageRect.top, Math.min(r.top + dy, r.bottom - min));
        if ((edges & BOTTOM) != 0) r.bottom = Math.min(imageRect.bottom, Math.max(r.bottom + dy, r.top + min));
        if (aspect > 0) keepAspect(edges);
    }

    private void keepAspect(int edges) {
        RectF r = cropRect;
        boolean fromTop = (edges & TOP) != 0;
        float room = fromTop ? r.bottom - imageRect.top : imageRect.bottom - r.top;
        float width = (edges & (LEFT | RIGHT)) != 0 ? r.width() : r.height() / aspect;
        width = Math.max(Math.min(minSize, room / aspect), Math.min(width, room / aspect));
        if ((edges & LEFT) != 0) r.left = r.right - width;
        else r.right = Math.min(imageRect.right, r.left + width);
        r.left = Math.max(imageRect.left, r.left);
        if (fromTop) r.top = r.bottom - r.width() * aspect;
        else r.bottom = r.top + r.width() * aspect;
    }

    void draw(Canvas canvas) {
        RectF r = screenRect();
        if (!keepAlpha) {
            canvas.drawRect(0, 0, canvas.getWidth(), r.top, shade);
            canvas.drawRect(0, r.bottom, canvas.getWidth(), canvas.getHeight(), shade);
            canvas.drawRect(0, r.top, r.left, r.bottom, shade);
            canvas.drawRect(r.right, r.top, canvas.getWidth(), r.bottom, shade);
        }
        border.setColor(focused ? Color.WHITE : Color.LTGRAY);
        canvas.drawRect(r, border);
    }
}

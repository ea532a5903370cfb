package com.zensatra.superplan.widget.cropview;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Wrapper around a Bitmap that also stores a rotation value for it.
 */
public class RotatableBitmap {

    /**
     * The internal bitmap to wrap
     */
    private Bitmap bitmap = null;

    /**
     * Stores the rotation value for this bitmap, in degrees
     */
    private int rotation;

    /**
     * Given a bitmap to wrap, initialize the rotation
     *
     * @param bit The internal bitmap to wrap
     */
    public RotatableBitmap(Bitmap bit) {
        bitmap = bit;
        rotation = 0;
    }

    /**
     * Get the wrapped bitmap
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Get the rotation of the bitmap
     */
    public int getRotation() {
        return rotation;
    }

    /**
     * Returns whether or not the bitmap is sideways
     */
    public boolean isSideways() {
        // Integer division truncates, so 90 and 270 (and -90) count as sideways, 180 does not, and
        // a non-multiple such as 45 becomes 0 and is treated as upright.
        return ((rotation / 90) % 2 != 0);
    }

    /**
     * Get the width of the bitmap according to its current rotation
     */
    public int getRotatedWidth() {
        if (isSideways()) {
            return bitmap.getHeight();
        } else {
            return bitmap.getWidth();
        }
    }

    /**
     * Get the height of the bitmap according to its current rotation
     */
    public int getRotatedHeight() {
        if (isSideways()) {
            return bitmap.getWidth();
        } else {
            return bitmap.getHeight();
        }
    }

    /**
     * Getter for matrix to rotate bitmap for canvas rendering
     *
     * @return Matrix to rotate the bitmap to its appropriate orientation
     */
    public Matrix getRotationMatrix() {
        // Moves the bitmap centre to the origin, rotates, then moves it to the centre of the
        // rotated size. For a 200x100 bitmap at 90°, it shifts by (-100,-50), rotates, then shifts
        // by (50,100).
        Matrix m = new Matrix();

        if (rotation != 0) {

            // Translate back to origin center
            m.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));

            // Rotate about origin
            m.postRotate(rotation);

            // Translate so the rotated bitmap lies in the positive quadrant
            m.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
        }

        return m;
    }

    /**
     * Set the rotation tag to a new value
     *
     * @param newRotation Value to set the bitmap rotation to
     */
    public void setRotation(int newRotation) { rotation = newRotation; }

    /**
     * Update the internal bitmap reference to a new bitmap
     *
     * @param newBitmap The new internal bitmap to wrap
     */
    public void setBitmap(Bitmap newBitmap) {
        bitmap = newBitmap;
    }
}

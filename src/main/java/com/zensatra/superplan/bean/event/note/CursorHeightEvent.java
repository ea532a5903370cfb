/*
 * Bundles four int measurements: a cursor Y value plus an item view's distance to top, bottom
 * screen Y and height. All four are set together in the constructor and can each be replaced by a
 * setter.
 */
package com.zensatra.superplan.bean.event.note;

public class CursorHeightEvent {
    private int cursorY;
    private int itemViewDistanceToTop;
    private int itemViewBottomScreenY;
    private int itemViewHeight;

    /**
     * All four parameters are plain ints, so passing them in the wrong order still compiles. The
     * order must be cursorY, then distance to top, then bottom screen Y, then height.
     */
    public CursorHeightEvent(int cursorY, int itemViewDistanceToTop, int itemViewBottomScreenY, int itemViewHeight) {
        this.cursorY = cursorY;
        this.itemViewDistanceToTop = itemViewDistanceToTop;
        this.itemViewBottomScreenY = itemViewBottomScreenY;
        this.itemViewHeight = itemViewHeight;
    }

    public int getCursorY() {
        return cursorY;
    }

    public int getItemViewBottomScreenY() {
        return itemViewBottomScreenY;
    }

    public int getItemViewDistanceToTop() {
        return itemViewDistanceToTop;
    }

    public int getItemViewHeight() {
        return itemViewHeight;
    }

    public void setCursorY(int cursorY) {
        this.cursorY = cursorY;
    }

    public void setItemViewBottomScreenY(int itemViewBottomScreenY) {
        this.itemViewBottomScreenY = itemViewBottomScreenY;
    }

    public void setItemViewDistanceToTop(int itemViewDistanceToTop) {
        this.itemViewDistanceToTop = itemViewDistanceToTop;
    }

    public void setItemViewHeight(int itemViewHeight) {
        this.itemViewHeight = itemViewHeight;
    }
}

/*
 * Mutable width and height pair for an image block; both ints read 0 until set, and nothing
 * rejects negatives.
 */
package com.zensatra.superplan.bean.note;

/**
 * Pixel size of an image block.
 */
public class NoteImage {
    private int imgW;
    private int imgH;

    public int getImgW() {
        return imgW;
    }

    public void setImgW(int imgW) {
        this.imgW = imgW;
    }

    public int getImgH() {
        return imgH;
    }

    public void setImgH(int imgH) {
        this.imgH = imgH;
    }
}

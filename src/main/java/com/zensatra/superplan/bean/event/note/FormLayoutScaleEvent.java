/*
 * Holds a float scale and a visibility flag. With no constructor, they read 0.0f and false until
 * the setters are called.
 */
package com.zensatra.superplan.bean.event.note;

public class FormLayoutScaleEvent {
    private float scale;
    private boolean visibility;

    public float getScale() {
        return scale;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }
}

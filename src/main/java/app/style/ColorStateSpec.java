/*
 * Holds the three fixed colours StyleMarkerSpan reads when drawing: the fill of a checked box, the
 * outline of an open one and the check mark.
 */
package app.style;

/** Colours of a task-list checkbox. */
public class ColorStateSpec {

    public final int checkedFillColor;
    public final int normalOutlineColor;
    public final int checkMarkColor;

    public ColorStateSpec(int checkedFillColor, int normalOutlineColor, int checkMarkColor) {
        this.checkedFillColor = checkedFillColor;
        this.normalOutlineColor = normalOutlineColor;
        this.checkMarkColor = checkMarkColor;
    }
}

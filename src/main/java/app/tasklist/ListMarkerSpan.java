package app.tasklist;

import android.graphics.Typeface;

/**
 * Marks a whole task-list line and holds the checkbox at its start, whose state the line is
 * rebuilt and saved with.
 */
public class ListMarkerSpan {

    private StyleMarkerSpan markerSpan;

    /** The marker typeface is drawn by the line's StyleMarkerSpan; the line itself draws nothing. */
    public ListMarkerSpan(Typeface typeface) {
    }

    public StyleMarkerSpan getMarkerSpan() {
        return markerSpan;
    }

    public void setMarkerSpan(StyleMarkerSpan markerSpan) {
        this.markerSpan = markerSpan;
    }

    public void setStyleMarker(StyleMarkerSpan markerSpan) {
        this.markerSpan = markerSpan;
    }
}

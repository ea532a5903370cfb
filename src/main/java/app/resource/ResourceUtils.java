package app.resource;

import android.content.Context;
import android.graphics.Typeface;

/** Typefaces of the note editor's code text and task-list markers. */
public class ResourceUtils {

    public static Typeface getIconTypeface(Context context) {
        return Typeface.MONOSPACE;
    }

    public static Typeface getTaskListStyle(Context context) {
        return Typeface.DEFAULT_BOLD;
    }
}

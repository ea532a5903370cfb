package app.span;

import android.graphics.Typeface;

/** Draws code text in the note's code typeface. */
public class TypefaceSpan extends android.text.style.TypefaceSpan {

    public TypefaceSpan(Typeface typeface) {
        super(typeface);
    }
}

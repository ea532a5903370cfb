package app.span;

import android.text.style.BackgroundColorSpan;

/** The sentence being read aloud. */
public class HighlightSpan extends BackgroundColorSpan {

    public HighlightSpan() {
        super(0x66FFD54F);
    }
}

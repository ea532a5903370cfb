package app.span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;

/**
 * Marks an annotated word with a light background. It keeps the id of its note annotation and the
 * ClickableSpan over the same range, so both can be removed together.
 */
public class AnnotationSpan extends CharacterStyle {

    private static final int BACKGROUND = 0x40FFB300;

    private final String text;
    private int annotationId;
    private ClickableSpan clickableSpan;

    public AnnotationSpan(String text) {
        this.text = text;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.bgColor = BACKGROUND;
    }

    public String getText() {
        return text;
    }

    public int getAnnotationId() {
        return annotationId;
    }

    public void setAnnotationId(int annotationId) {
        this.annotationId = annotationId;
    }

    public void setClickableSpan(ClickableSpan clickableSpan) {
        this.clickableSpan = clickableSpan;
    }

    public ClickableSpan getCompanionSpan() {
        return clickableSpan;
    }
}

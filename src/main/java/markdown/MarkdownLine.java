/*
 * Holds one input line for the parser: the raw text stays fixed while the styled text is edited or
 * replaced as rules apply, the recorded span kinds mark which inline rules already ran, and the
 * type tells build whether to emit the line.
 */
package markdown;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class MarkdownLine {

    private String text;
    private CharSequence styledText;
    /**
     * Kinds whose rule was already tried on this line; a kind added twice is harmless because
     * hasSpan only tests presence.
     */
    private List<SpanType> spans = new ArrayList<>();

    /** 块级类型：0 普通行，10 代码块起始行，11 代码块内容行 */
    private int type;

    public static enum SpanType {
        em,
        delete,
        italic,
        underLine,
        bubble,
        link,
        gapLine
    }

    public MarkdownLine(String text){
        this.text = text;
        this.styledText = new SpannableStringBuilder(text);
        this.type = 0;
    }

    public void addSpan(SpanType spanType){
        spans.add(spanType);
    }

    public String getText() {
        return text;
    }

    public CharSequence getStyledText() {
        return styledText;
    }

    public int getType() {
        return type;
    }

    public boolean hasSpan(SpanType spanType){
        for (SpanType span : spans){
            if (spanType.equals(span))
                return true;
        }
        return false;
    }

    public int textLength(){
        return text.length();
    }

    public void setStyledText(CharSequence charSequence){
        this.styledText = charSequence;
    }

    public void setType(int type) {
        this.type = type;
    }
}

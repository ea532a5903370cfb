package app.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

/**
 * A note link: coloured and underlined text that keeps its URL and the ClickableSpan set over the
 * same range. start/end hold the offsets saved while the line is rebuilt.
 */
public class LinkSpan extends ForegroundColorSpan {

    private final String url;
    private ClickableSpan clickableSpan;
    private int start;
    private int end;

    public LinkSpan(String url, int color) {
        super(color);
        this.url = url;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
    }

    public String getUrl() {
        return url;
    }

    public void setClickableSpan(ClickableSpan clickableSpan) {
        this.clickableSpan = clickableSpan;
    }

    /** The click span that opens the link. */
    public ClickableSpan getChildSpan() {
        return clickableSpan;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}

/*
 * Turns a tree of styled text ranges into one string that mixes Markdown and HTML. Each SpanBean
 * holds its plain text, absolute start and end offsets, and a list of child spans that lie inside
 * it. visit renders each child first, then wraps the child's rendered text in the markup for its
 * type and splices it over the child's range in the parent's text. Children are sorted by
 * SpanBeanComparator, so splicing runs from the rightmost start leftward and the offsets still to
 * be used stay valid. getFormatContent builds the HTML span wrappers used for the colour, size and
 * annotation types.
 */
package com.zensatra.superplan.bean.note;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpanBean {
    /**
     * visit renders the first ten types; quote, bulletList and taskList get no wrapper there and
     * their range is left as it is, though SpanBeanComparator places quote and bulletList after
     * other spans with the same start.
     */
    public enum SpanType{
        em, delete, italic, underline, bubble, textColor, backgroundColor, textSize, textLink, textAnnotation, quote, bulletList, taskList
    }

    //嵌套spanBean
    public List<SpanBean> children = new ArrayList<>();

    private SpanType type;
    /**
     * Plain text of this span; visit overwrites it with the rendered markup, and it must be
     * non-null before visit because it seeds a StringBuilder.
     */
    private String content;
    /**
     * start and end share the coordinate space of the parent's start, and end is exclusive; visit
     * subtracts the parent's start to index into the parent's content.
     */
    private int start;
    private int end;
    /**
     * Holds the colour string for both textColor and backgroundColor spans.
     */
    private String textColor;
    /**
     * Inserted with %d into the font-size style, so a value of 14 yields font-size: 14;.
     */
    private int textSize;
    private String linkUrl;
    /**
     * Becomes the id attribute of the annotation span.
     */
    private int annotationId;
    private boolean isChecked;

    public int getAnnotationId() {
        return annotationId;
    }

    public void setAnnotationId(int annotationId) {
        this.annotationId = annotationId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public SpanType getType() {
        return type;
    }

    public void setType(SpanType type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /**
     * Formats prefix with args, then appends content and a closing span tag; for example prefix
     * <span style="color: %s;">, content abc and arg red give <span style="color:
     * red;">abc</span>. A null argument prints as null through String.format.
     */
    public static String getFormatContent(String prefix, String content, Object...args) {
        return String.format(prefix, args) + content + "</span>";
    }

    public void visit() {
        StringBuilder sb = new StringBuilder(content);
        // With no children there is nothing to splice, so content keeps its current text.
        if (children.size() <=0) {
            content = sb.toString();
            return;
        }

        // Sorting by start descending means each splice lands to the right of every remaining
        // child range, so their indices in sb are unchanged; the public children list is reordered
        // in place.
        Collections.sort(children, new SpanBeanComparator());

        for (int i = 0; i< children.size();i++) {
            SpanBean temp = children.get(i);
            // Rendering the child first means its content already carries its own nested markup
            // before it is wrapped here.
            temp.visit();
            String cContent = "";
            if (temp.getType() == SpanType.em) {
                cContent = "**" + temp.getContent() + "**";
            } else if (temp.getType() == SpanType.delete) {
                cContent = "~~" + temp.getContent() + "~~";
            } else if (temp.getType() == SpanType.italic) {
                cContent = "<i>" + temp.getContent() + "</i>";
            } else if (temp.getType() == SpanType.underline) {
                cContent = "<u>" + temp.getContent() + "</u>";
            } else if (temp.getType() == SpanType.bubble) {
                cContent = "`" + temp.getContent() + "`";
            } else if (temp.getType() == SpanType.textColor) {
                String prefix = "<span style=\"color: %s;\">";
                cContent = getFormatContent(prefix, temp.getContent(), temp.getTextColor());
            } else if (temp.getType() == SpanType.backgroundColor) {
                String prefix = "<span style=\"background-color: %s;\">";
                // Reads the textColor field, so a backgroundColor span must store its colour
                // there.
                cContent = getFormatContent(prefix, temp.getContent(), temp.getTextColor());
            } else if (temp.getType() == SpanType.textSize) {
                String prefix = "<span style=\"font-size: %d;\">";
                cContent = getFormatContent(prefix, temp.getContent(), temp.getTextSize());
            } else if (temp.getType() == SpanType.textLink) {
                // Produces a Markdown link, e.g. content docs and url x give [docs](x).
                cContent = String.format("[%s](%s)", temp.getContent(), temp.getLinkUrl());
            } else if (temp.getType() == SpanType.textAnnotation) {
                String prefix = "<span id=\"%d\" class=\"annotation\">";
                cContent = getFormatContent(prefix, temp.getContent(), temp.getAnnotationId());
            }

            // Types with no case above (quote, bulletList, taskList) leave cContent empty and are
            // skipped.
            if (cContent != null && cContent.length() > 0) {
                // Example: a parent at start 10 with content hello world and an em child at 16 to
                // 21 replace indices 6 to 11 with **world**, giving hello **world**. The
                // replacement is the child's rendered content, not the substring of sb. A child
                // that starts before the parent's start, or after the current text ends, makes
                // replace throw StringIndexOutOfBoundsException.
                sb.replace(temp.getStart() - start, temp.getEnd() - start, cContent);
            }
        }

        content = sb.toString();
    }
}

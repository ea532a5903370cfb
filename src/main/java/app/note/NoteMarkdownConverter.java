/*
 * Turns one editor item's styled text into a Markdown string, using HTML tags for styles Markdown
 * lacks. toMarkdown copies each recognised span into a SpanBean, then reshapes that list in a
 * fixed order: inline spans are split at line breaks, spans of the same type and value are merged,
 * crossing spans are split, and covered spans are hung under their container as children. Each
 * reshaping helper pulls its span types out of the shared list, works on them alone and adds the
 * result back, so quote, bullet and task-list spans pass through untouched. Last, every text line
 * is rewritten with the markers of the top-level spans that fit inside it.
 */
package app.note;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;

import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.bean.note.MergeSpanBeanComparator;
import com.zensatra.superplan.bean.note.SpanBean;
import com.zensatra.superplan.bean.note.SpanBeanComparator;
import com.zensatra.superplan.bean.note.SpanBeanLengthComparator;
import com.zensatra.superplan.notestyle.CustomBackgroundColorSpan;
import com.zensatra.superplan.notestyle.CustomTextColorSpan;
import com.zensatra.superplan.notestyle.CustomTextSizeSpan;
import com.zensatra.superplan.notestyle.FontSpan;
import com.zensatra.superplan.notestyle.ItalicSpan;
import com.zensatra.superplan.notestyle.MarkDownBulletSpan;
import com.zensatra.superplan.notestyle.MarkDownQuoteSpan;
import com.zensatra.superplan.notestyle.tasklist.TaskListStrikethroughSpan;

import app.span.AnnotationSpan;
import app.span.BubbleSpan;
import app.span.LinkSpan;

import app.tasklist.StyleMarkerSpan;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoteMarkdownConverter {

    /**
     * Builds the nesting tree: after sorting longest first, each span, from the end of the list
     * back, is made a child of the nearest earlier span whose range covers it and is dropped from
     * the list; spans with no container go back into tempSpanList as roots. With [0,8), [2,4) and
     * [10,12), [2,4) becomes a child of [0,8) and [10,12) stays a root. A partial overlap is never
     * nested, so crossings must be split first.
     */
    private static void nestSpans(List<SpanBean> tempSpanList) {
        List<SpanBean> spanList = extractInlineSpans(tempSpanList);//样式段落
        Collections.sort(spanList, new SpanBeanLengthComparator());
        Collections.reverse(spanList);//从长到短排列
        for (int i = spanList.size() - 1; i >= 0; i--) {
            SpanBean span = spanList.get(i);
            int index = spanList.indexOf(span);
            index--;
            while (index >= 0) {
                SpanBean s = spanList.get(index);
                if (span.getStart() >= s.getStart() && span.getEnd() <= s.getEnd()) {
                    s.children.add(span);
                    spanList.remove(span);
                    break;
                }
                index--;
            }
        }
        tempSpanList.addAll(spanList);
    }


    /**
     * Moves every inline style span (emphasis, italic, strike, underline, bubble, colours, size,
     * link, annotation) out of spanList into the returned list, leaving quote, bullet and
     * task-list spans behind. Walking backwards keeps unvisited indices valid while removing, and
     * the result is in reverse order. Callers must add the returned spans back or they vanish from
     * the output.
     */
    private static List<SpanBean> extractInlineSpans(List<SpanBean> spanList) {
        List<SpanBean> styledSpanList = new ArrayList<>();
        for (int i = spanList.size() - 1; i >= 0; i--) {
            SpanBean span = spanList.get(i);
            if (span.getType() == SpanBean.SpanType.delete || span.getType() == SpanBean.SpanType.em ||
                    span.getType() == SpanBean.SpanType.italic ||
                    span.getType() == SpanBean.SpanType.underline ||
                    span.getType() == SpanBean.SpanType.bubble ||
                    span.getType() == SpanBean.SpanType.textColor ||
                    span.getType() == SpanBean.SpanType.backgroundColor ||
                    span.getType() == SpanBean.SpanType.textSize ||
                    span.getType() == SpanBean.SpanType.textLink ||
                    span.getType() == SpanBean.SpanType.textAnnotation
            ) {
                styledSpanList.add(span);
                spanList.remove(span);
            }
        }
        return styledSpanList;

    }

    //合并相临的相同的span
    private static List<SpanBean> mergeAdjacentSpans(List<SpanBean> spanList, SpanBean.SpanType type) {
        // Pulls every span of type out of spanList, sorts them with MergeSpanBeanComparator and
        // folds each into the previous kept span when the two touch or overlap; the merged spans
        // are returned for the caller to re-add.
        List<SpanBean> list = new ArrayList<>();
        for (int i = spanList.size() - 1; i >= 0; i--) {
            SpanBean span = spanList.get(i);
            if (span.getType() == type) {
                list.add(span);
                spanList.remove(span);
            }
        }
        Collections.sort(list, new MergeSpanBeanComparator());
        List<SpanBean> mergeSpanList = new ArrayList<>();
        SpanBean lastSpan = null;
        for (int i = 0; i < list.size(); i++) {
            SpanBean span = list.get(i);
            if (i == 0) {
                mergeSpanList.add(span);
                lastSpan = span;
            } else {
                //同类型下,上一个的 end>=当前的 start,可以合并
                if (lastSpan.getEnd() < span.getStart()) {
                    mergeSpanList.add(span);
                    lastSpan = span;
                } else {
                    // The arithmetic treats span as starting at or after lastSpan: innerStart
                    // counts span's characters lastSpan already covers, capped at span's length,
                    // and only the rest is appended. lastSpan [0,5) "abcde" with span [3,8)
                    // "defgh" gives innerStart 2 and [0,8) "abcdefgh"; touching [0,3) and [3,6)
                    // give innerStart 0; a span [2,4) inside [0,8) adds nothing.
                    int innerStart = Math.min(lastSpan.getEnd() - span.getStart(), span.getContent().length());
                    lastSpan.setEnd(Math.max(span.getEnd(), lastSpan.getEnd()));
                    lastSpan.setContent(lastSpan.getContent() + span.getContent().substring(innerStart));
                }

            }
        }
        return mergeSpanList;
    }

    //合并相临的相同颜色的span
    private static List<SpanBean> mergeSameColorSpans(List<SpanBean> spanList, SpanBean.SpanType type) {
        // Same extract, sort and fold as mergeAdjacentSpans, but keyed on the colour string, and
        // used for text and background colour alike since toMarkdown keeps both in the textColor
        // field. Two spans with the identical range keep only the later one in sorted order, so
        // one colour wins; touching or overlapping spans merge only when their colour strings are
        // equal, otherwise both stay.
        List<SpanBean> tempSpanList = new ArrayList<>();
        for (int i = spanList.size() - 1; i >= 0; i--) {
            SpanBean span = spanList.get(i);
            if (span.getType() == type) {
                tempSpanList.add(span);
                spanList.remove(span);
            }
        }
        Collections.sort(tempSpanList, new MergeSpanBeanComparator());
        List<SpanBean> mergeSpanList = new ArrayList<>();
        SpanBean lastSpan = null;
        for (int i = 0; i < tempSpanList.size(); i++) {
            SpanBean span = tempSpanList.get(i);
            if (i == 0) {
                mergeSpanList.add(span);
                lastSpan = span;
            } else {
                if (lastSpan.getStart() == span.getStart() && lastSpan.getEnd() == span.getEnd()) {
                    mergeSpanList.remove(lastSpan);
                    mergeSpanList.add(span);
                    lastSpan = span;
                } else if (lastSpan.getEnd() >= span.getStart() && lastSpan.getTextColor().equals(span.getTextColor())) {
                    int innerStart = Math.min(lastSpan.getEnd() - span.getStart(), span.getContent().length());
                    lastSpan.setEnd(Math.max(span.getEnd(), lastSpan.getEnd()));
                    lastSpan.setContent(lastSpan.getContent() + span.getContent().substring(innerStart));
                } else {
                    mergeSpanList.add(span);
                    lastSpan = span;
                }
            }
        }
        return mergeSpanList;
    }

    //合并相临的相同大小的span
    private static List<SpanBean> mergeSameSizeSpans(List<SpanBean> spanList, SpanBean.SpanType type) {
        // Size counterpart of mergeSameColorSpans: an identical range keeps the later span, and
        // touching or overlapping spans merge only when their getTextSize values are equal.
        List<SpanBean> tempSpanList = new ArrayList<>();
        for (int i = spanList.size() - 1; i >= 0; i--) {
            SpanBean span = spanList.get(i);
            if (span.getType() == type) {
                tempSpanList.add(span);
                spanList.remove(span);
            }
        }
        Collections.sort(tempSpanList, new MergeSpanBeanComparator());
        List<SpanBean> mergeSpanList = new ArrayList<>();
        SpanBean lastSpan = null;
        for (int i = 0; i < tempSpanList.size(); i++) {
            SpanBean span = tempSpanList.get(i);
            if (i == 0) {
                mergeSpanList.add(span);
                lastSpan = span;
            } else {
                if (lastSpan.getStart() == span.getStart() && lastSpan.getEnd() == span.getEnd()) {
                    mergeSpanList.remove(lastSpan);
                    mergeSpanList.add(span);
                    lastSpan = span;
                } else if (lastSpan.getEnd() >= span.getStart() && lastSpan.getTextSize() == span.getTextSize()) {
                    int innerStart = Math.min(lastSpan.getEnd() - span.getStart(), span.getContent().length());
                    lastSpan.setEnd(Math.max(span.getEnd(), lastSpan.getEnd()));
                    lastSpan.setContent(lastSpan.getContent() + span.getContent().substring(innerStart));
                } else {
                    mergeSpanList.add(span);
                    lastSpan = span;
                }
            }
        }
        return mergeSpanList;
    }

    /**
     * Each merge pass removes its type from spanList first, so by the addAll calls below spanList
     * holds only quotes, bullets, task markers, links and annotations, and every merged list is
     * re-added exactly once.
     */
    private static void normalizeSpans(List<SpanBean> spanList) {//合并处理样式
        List<SpanBean> emList = mergeAdjacentSpans(spanList, SpanBean.SpanType.em);//合并
        List<SpanBean> italicList = mergeAdjacentSpans(spanList, SpanBean.SpanType.italic);//合并
        List<SpanBean> strikeList = mergeAdjacentSpans(spanList, SpanBean.SpanType.delete);//合并
        List<SpanBean> underlineList = mergeAdjacentSpans(spanList, SpanBean.SpanType.underline);//合并

        List<SpanBean> colorList = mergeSameColorSpans(spanList, SpanBean.SpanType.textColor);//合并
        List<SpanBean> bgColorList = mergeSameColorSpans(spanList, SpanBean.SpanType.backgroundColor);//合并
        List<SpanBean> sizeList = mergeSameSizeSpans(spanList, SpanBean.SpanType.textSize);//合并

        List<SpanBean> cellSpanList = new ArrayList<>();
        for (int i = spanList.size() - 1; i >= 0; i--) {
            SpanBean span = spanList.get(i);
            if (span.getType() == SpanBean.SpanType.bubble) {
                cellSpanList.add(span);
                spanList.remove(span);
            }
        }
        Collections.sort(cellSpanList, new MergeSpanBeanComparator());
        // Bubble spans are not merged: a duplicate range is dropped, and a bubble that covers a
        // later one is cut to end where that one starts. For [0,10) covering [4,6), the outer
        // becomes [0,4) with its content cut to 4 characters. Each span handles at most one match,
        // and the break also leaves the inner loop right after a removal shifts the list.
        for (int i = 0; i < cellSpanList.size(); i++) {//重新调整自己的长度
            SpanBean span = cellSpanList.get(i);
            for (int j = i + 1; j < cellSpanList.size(); j++) {
                SpanBean innerSpan = cellSpanList.get(j);
                if (span.getStart() == innerSpan.getStart() && span.getEnd() == innerSpan.getEnd()) {
                    cellSpanList.remove(innerSpan);
                    break;
                }
                if (span.getStart() <= innerSpan.getStart() && span.getEnd() >= innerSpan.getEnd()) {
                    span.setEnd(innerSpan.getStart());
                    span.setContent(span.getContent().substring(0, span.getEnd() - span.getStart()));
                    break;
                }
            }
        }

        spanList.addAll(emList);
        spanList.addAll(strikeList);
        spanList.addAll(italicList);
        spanList.addAll(underlineList);

        spanList.addAll(cellSpanList);

        spanList.addAll(colorList);
        spanList.addAll(bgColorList);
        spanList.addAll(sizeList);
    }


    /**
     * Only normal, mark and enRead items are converted; any other item type returns
     * bean.getContent() unchanged.
     */
    public static SpannableStringBuilder toMarkdown(EditBean bean) {
        if (bean.getItemType() != EditBean.ListItemType.normal.getValue() &&
                bean.getItemType() != EditBean.ListItemType.mark.getValue() && bean.getItemType() !=
                EditBean.ListItemType.enRead.getValue()) {
            return bean.getContent();
        }

        SpannableStringBuilder content = bean.getContent();
        SpannableStringBuilder spannableString = new SpannableStringBuilder(content);

        List<SpanBean> tempSpanList = new ArrayList<>();
        // Every attached span is read through Object.class and unlisted types are skipped.
        // Zero-length emphasis, italic, strike, underline and bubble spans are dropped, while
        // colour, size, link and annotation spans are kept even when empty.
        Object[] spans = content.getSpans(0, content.length(), Object.class);
        for (Object span : spans) {
            int start = content.getSpanStart(span);
            int end = content.getSpanEnd(span);
            content.getSpanFlags(span);
            SpanBean spanBean = new SpanBean();
            spanBean.setStart(start);
            spanBean.setEnd(end);
            String text = String.valueOf(content.subSequence(start, end));
            if (span instanceof MarkDownQuoteSpan) {
                spanBean.setType(SpanBean.SpanType.quote);
            } else if (span instanceof FontSpan) {
                if (text.isEmpty())
                    continue;
                spanBean.setType(SpanBean.SpanType.em);
            } else if (span instanceof ItalicSpan) {
                if (text.isEmpty())
                    continue;
                spanBean.setType(SpanBean.SpanType.italic);
            } else if (span instanceof StrikethroughSpan) {
                // Task-list strike-through spans are skipped here and not written as ~~ markers.
                if (text.isEmpty() ||span instanceof TaskListStrikethroughSpan)
                    continue;
                spanBean.setType(SpanBean.SpanType.delete);
            } else if (span instanceof UnderlineSpan) {
                if (text.isEmpty())
                    continue;
                spanBean.setType(SpanBean.SpanType.underline);
            } else if (span instanceof BubbleSpan) {
                if (text.isEmpty())
                    continue;
                spanBean.setType(SpanBean.SpanType.bubble);
            } else if (span instanceof MarkDownBulletSpan) {
                spanBean.setType(SpanBean.SpanType.bulletList);
            } else if (span instanceof StyleMarkerSpan) {
                spanBean.setType(SpanBean.SpanType.taskList);
                spanBean.setContent(text);
                spanBean.setChecked(((StyleMarkerSpan) span).isChecked());
                tempSpanList.add(spanBean);
                continue;
            } else if (span instanceof CustomTextColorSpan) {
                spanBean.setType(SpanBean.SpanType.textColor);
                spanBean.setTextColor(((CustomTextColorSpan) span).getColorString());
            } else if (span instanceof CustomBackgroundColorSpan) {
                spanBean.setType(SpanBean.SpanType.backgroundColor);
                // Background colour goes into the textColor field, which the colour merge and the
                // output step read for both colour types.
                spanBean.setTextColor(((CustomBackgroundColorSpan) span).getColorString());
            } else if (span instanceof CustomTextSizeSpan) {
                spanBean.setType(SpanBean.SpanType.textSize);
                spanBean.setTextSize(((CustomTextSizeSpan) span).getSize());
            } else if (span instanceof LinkSpan) {
                spanBean.setType(SpanBean.SpanType.textLink);
                spanBean.setContent(text);
                spanBean.setLinkUrl(((LinkSpan) span).getUrl());
                tempSpanList.add(spanBean);
                continue;
            } else if (span instanceof AnnotationSpan) {
                spanBean.setType(SpanBean.SpanType.textAnnotation);
                spanBean.setContent(text);
                spanBean.setAnnotationId(((AnnotationSpan) span).getAnnotationId());
                tempSpanList.add(spanBean);
                continue;
            } else {
                continue;
            }
            spanBean.setContent(text);
            tempSpanList.add(spanBean);
        }

        // Only spans lying within one line are written later, so multi-line spans are split first;
        // merging comes next and can stretch a span over another one, creating crossings that
        // splitCrossingInlineSpans then cuts before nestSpans builds the tree.
        splitMultilineSpans(tempSpanList);
        normalizeSpans(tempSpanList);


        splitCrossingInlineSpans(tempSpanList);
        //可能会嵌套的span
        nestSpans(tempSpanList);

        Collections.sort(tempSpanList, new SpanBeanComparator());//按照常规排列

        BufferedReader reader = new BufferedReader(new StringReader(spannableString.toString()));
        StringBuilder sb = new StringBuilder();
        String line = null;
        int lineStart = 0;
        try {
            // lineStart is the running end offset including the break and start is the offset of
            // the line's first character; for "ab\ncd" the second line has start 3 and lineStart
            // 6.
            while ((line = reader.readLine()) != null) {
                int length = line.length();
                lineStart += length;
                lineStart = lineStart + 1;//换行占一个
                int start = lineStart - length - 1;
                StringBuilder lineBuilder = new StringBuilder(line);
                for (SpanBean span : tempSpanList) {
                    //需要包含在该行内,开始大于等于本行的开始,结束小于等于本行的结束
                    if (span.getStart() < start || span.getEnd() > lineStart) {
                        // A span is written only if it lies wholly in this line, its end at most
                        // lineStart. Spans hung under a parent as children are no longer in
                        // tempSpanList and are not written here. tempStart and tempEnd are
                        // measured against the original line, so each replacement relies on the
                        // SpanBeanComparator order keeping earlier edits of lineBuilder, including
                        // the "> " and "- " prefixes, from shifting text before it.
                        continue;
                    }
                    if (span.getType() == SpanBean.SpanType.quote) {
                        String preStr = "> ";
                        lineBuilder = new StringBuilder(preStr + lineBuilder);
                    } else if (span.getType() == SpanBean.SpanType.em) {
                        String preStr = "**";
                        int tempStart = span.getStart() - start;
                        int tempEnd = span.getEnd() - start;

                        // visit() is called on the span before its content is read for the marker
                        // text; each inline type below does the same.
                        span.visit();//遍历后
                        String innerStr = span.getContent();
                        String replaceStr = preStr + innerStr + "**";
                        lineBuilder.replace(tempStart, tempEnd, replaceStr);
                    } else if (span.getType() == SpanBean.SpanType.italic) {
                        String preStr = "<i>";
                        String endStr = "</i>";
                        int tempStart = span.getStart() - start;
                        int tempEnd = span.getEnd() - start;

                        span.visit();//遍历后
                        String replaceStr = preStr + span.getContent() + endStr;
                        lineBuilder.replace(tempStart, tempEnd, replaceStr);
                    } else if (span.getType() == SpanBean.SpanType.delete) {
                        String preStr = "~~";
                        int tempStart = span.getStart() - start;
                        int tempEnd = span.getEnd() - start;

                        span.visit();//遍历后
                        String replaceStr = preStr + span.getContent() + preStr;
                        lineBuilder.replace(tempStart, tempEnd, replaceStr);
                    } else if (span.getType() == SpanBean.SpanType.underline) {
                        String preStr = "<u>";
                        String endStr = "</u>";
                        int tempStart = span.getStart() - start;
                        int tempEnd = span.getEnd() - start;

                        span.visit();//遍历后
                        String replaceStr = preStr + span.getContent() + endStr;
                        lineBuilder.replace(tempStart, tempEnd, replaceStr);
                    } else if (span.getType() == SpanBean.SpanType.bubble) {
                        String preStr = "`";
                        int tempStart = span.getStart() - start;
                        int tempEnd = span.getEnd() - start;

                        span.visit();//遍历后
                        String replaceStr = preStr + span.getContent() + preStr;
                        lineBuilder.replace(tempStart, tempEnd, replaceStr);
                    } else if (span.getType() == SpanBean.SpanType.bulletList) {
                        String preStr = "- ";
                        lineBuilder = new StringBuilder(preStr + lineBuilder);
                    } else if (span.getType() == SpanBean.SpanType.taskList) {
                        // The marker span's own characters are replaced by a checked or unchecked
                        // Markdown checkbox.
                        int tempStart = span.getStart() - start;
                        int tempEnd = span.getEnd() - start;

                        String replaceStr = "";
                        if (span.isChecked()) {
                            replaceStr = "- [x] ";
                        } else {
                            replaceStr = "- [ ] ";
                        }
                        lineBuilder.replace(tempStart, tempEnd, replaceStr);
                    } else if (span.getType() == SpanBean.SpanType.textColor) {
                        int tempStart = span.getStart() - start;
                        int tempEnd = span.getEnd() - start;
                        span.visit();//遍历后
                        String replaceStr = SpanBean.getFormatContent("<span style=\"color: %s;\">", span.getContent(), span.getTextColor());
                        lineBuilder.replace(tempStart, tempEnd, replaceStr);
                    } else if (span.getType() == SpanBean.SpanType.backgroundColor) {
                        int tempStart = span.getStart() - start;
                        int tempEnd = span.getEnd() - start;
                        span.visit();//遍历后
                        String replaceStr = SpanBean.getFormatContent("<span style=\"background-color: %s;\">", span.getContent(), span.getTextColor());
                        lineBuilder.replace(tempStart, tempEnd, replaceStr);
                    } else if (span.getType() == SpanBean.SpanType.textSize) {
                        int tempStart = span.getStart() - start;
                        int tempEnd = span.getEnd() - start;
                        span.visit();//遍历后
                        String replaceStr = SpanBean.getFormatContent("<span style=\"font-size: %d;\">", span.getContent(), span.getTextSize());
                        lineBuilder.replace(tempStart, tempEnd, replaceStr);
                    } else if (span.getType() == SpanBean.SpanType.textLink) {
                        int tempStart = span.getStart() - start;
                        int tempEnd = span.getEnd() - start;
                        span.visit();//遍历后
                        // Links become Markdown [text](url) pairs.
                        String replaceStr = String.format("[%s](%s)", span.getContent(), span.getLinkUrl());
                        lineBuilder.replace(tempStart, tempEnd, replaceStr);
                    } else if (span.getType() == SpanBean.SpanType.textAnnotation) {
                        int tempStart = span.getStart() - start;
                        int tempEnd = span.getEnd() - start;
                        span.visit();//遍历后
                        String replaceStr = SpanBean.getFormatContent("<span id=\"%d\" class=\"annotation\">", span.getContent(), span.getAnnotationId());
                        lineBuilder.replace(tempStart, tempEnd, replaceStr);
                    }
                }
                // readLine strips the break, so one "\n" is put back after every line.
                sb.append(lineBuilder + "\n");
            }
            // When the source ends with a newline, readLine yields no empty last line and one more
            // "\n" is appended: "ab" gives "ab\n" and "ab\n" gives "ab\n\n". Empty content gives
            // an empty result; on an exception the text built so far is returned.
            if (!TextUtils.isEmpty(spannableString)) {
                char lastChar = spannableString.toString().charAt(spannableString.length() - 1);
                if (lastChar == '\n') {
                    sb.append(lastChar);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SpannableStringBuilder(sb);
    }


    //拆分交叉追段
    private static void splitCrossingSpans(List<SpanBean> spanList) {
        // Looks for a span that starts before a later span s and ends strictly inside it. Such an
        // s is replaced by two copies split at span's end, keeping type, colour, size, link and
        // annotation id, so the first piece lies inside span and the second starts where span
        // ends. For span [0,5) and s [3,9) with content "defghi", the pieces are [3,5) "de" and
        // [5,9) "fghi".
        Collections.sort(spanList, new SpanBeanComparator());
        Collections.reverse(spanList);
        for (SpanBean span : spanList) {
            int index = spanList.indexOf(span);
            index++;
            while (index < spanList.size()) {
                SpanBean s = spanList.get(index);
                //判断是否交叉
                if (span.getStart() < s.getStart()
                        && span.getEnd() > s.getStart()
                        && span.getEnd() < s.getEnd()

                ) {
                    String pre = s.getContent().substring(0, span.getEnd() - s.getStart());
                    String last = s.getContent().substring(span.getEnd() - s.getStart());
                    SpanBean spanBeanPre = new SpanBean();
                    spanBeanPre.setContent(pre);
                    spanBeanPre.setStart(s.getStart());
                    spanBeanPre.setEnd(span.getEnd());

                    spanBeanPre.setType(s.getType());
                    spanBeanPre.setTextColor(s.getTextColor());
                    spanBeanPre.setTextSize(s.getTextSize());
                    spanBeanPre.setLinkUrl(s.getLinkUrl());
                    spanBeanPre.setAnnotationId(s.getAnnotationId());

                    SpanBean spanBeanLast = new SpanBean();
                    spanBeanLast.setContent(last);
                    spanBeanLast.setStart(span.getEnd());
                    spanBeanLast.setEnd(s.getEnd());
                    spanBeanLast.setType(s.getType());
                    spanBeanLast.setTextColor(s.getTextColor());
                    spanBeanLast.setTextSize(s.getTextSize());
                    spanBeanLast.setLinkUrl(s.getLinkUrl());
                    spanBeanLast.setAnnotationId(s.getAnnotationId());


                    spanList.remove(s);

                    spanList.add(spanBeanPre);
                    spanList.add(spanBeanLast);
                    // The list changed while the for-each loop runs over it, so the scan restarts
                    // through recursion and this call returns at once, since going on would hit a
                    // ConcurrentModificationException. The recursion ends when a full scan finds
                    // no crossing.
                    splitCrossingSpans(spanList);//递归
                    return;
                }
                index++;
            }

        }
    }

    /**
     * Splits an inline span at its first line break: the part before stays in span, shrunk to end
     * at the break, and the part after becomes a new span added to spanList and split again
     * recursively. For [10,20) "abc\ndefghi", span becomes [10,13) "abc" and the new one [14,20)
     * "defghi". An empty first part removes span; a blank rest is dropped.
     */
    private static void splitMultilineSpan(List<SpanBean> spanList, SpanBean span) {
        if (NoteLineUtils.containsNewline(span.getContent())) {
            int index = span.getContent().indexOf("\n");//第一个-> 换行位置
            String pre = span.getContent().substring(0, index);//前面的
            String last = span.getContent().substring(index + 1);
            int lastStart = span.getStart() + index + 1;
            // When the next line starts with a task-list checkbox, its first six characters are
            // left out of the new span's range and content.
            if (last.startsWith("- [ ]") || last.startsWith("- [x]")) {
                lastStart = lastStart + 6;
                last = last.substring(6);
            }

            if (!TextUtils.isEmpty(last.trim())) {//是否有后半部分
                SpanBean spanBeanLast = new SpanBean();//复制
                spanBeanLast.setStart(lastStart);//start-end 是第二行的样式字体
                spanBeanLast.setEnd(span.getEnd());
                spanBeanLast.setType(span.getType());
                spanBeanLast.setContent(last);
                spanBeanLast.setTextSize(span.getTextSize());
                spanBeanLast.setTextColor(span.getTextColor());
                spanBeanLast.setLinkUrl(span.getLinkUrl());
                spanBeanLast.setAnnotationId(span.getAnnotationId());
                spanList.add(spanBeanLast);
                splitMultilineSpan(spanList, spanBeanLast);
            }

            if (!TextUtils.isEmpty(pre)) {//是否有前半部分
                span.setEnd(span.getStart() + index);
                span.setContent(pre);
            } else {
                spanList.remove(span);
            }

        }
    }

    /**
     * The loop runs backwards over the starting size: pieces appended by splitMultilineSpan are
     * already split by its recursion and lie past that range, and removing the current span shifts
     * only entries at higher indices.
     */
    private static void splitMultilineSpans(List<SpanBean> spanList) {//拆分多行追段
        List<SpanBean> tempSpanList = extractInlineSpans(spanList);
        for (int i = tempSpanList.size() - 1; i >= 0; i--) {
            SpanBean span = tempSpanList.get(i);
            splitMultilineSpan(tempSpanList, span);
        }
        spanList.addAll(tempSpanList);
    }

    /**
     * Crossing splits touch only inline spans, so quote, bullet and task-list spans are never cut.
     */
    private static void splitCrossingInlineSpans(List<SpanBean> spanList) {//拆分交叉追段
        List<SpanBean> tempSpanList = extractInlineSpans(spanList);
        splitCrossingSpans(tempSpanList);
        spanList.addAll(tempSpanList);
    }



}

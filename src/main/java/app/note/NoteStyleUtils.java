/*
 * Applies and rebuilds paragraph-level note styles (bullet list, quote and task list) on the line
 * that holds the cursor of an EditText, and records inline character styles so they can be applied
 * again. applyBlockStyle works on the live editor text and copies the result into an EditBean.
 * convertBlockStyle rewrites a separate SpannableStringBuilder through SpanFactory and can return
 * a new cursor position. collectMarkSpans saves the LinkSpans on the cursor line along with their
 * offsets, and restoreMarkSpans uses those offsets to reattach them. applyCachedSpans turns
 * integer style codes into spans, keeps them in a list owned by the caller and sets them on the
 * text; its colour and size values come from three shared static fields.
 */
package app.note;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.widget.EditText;

import com.zensatra.superplan.R;
import com.zensatra.superplan.adapter.NoteAdapter;
import com.zensatra.superplan.bean.note.CacheSpan;
import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.notestyle.CustomBackgroundColorSpan;
import com.zensatra.superplan.notestyle.CustomTextColorSpan;
import com.zensatra.superplan.notestyle.CustomTextSizeSpan;
import com.zensatra.superplan.notestyle.FontSpan;
import com.zensatra.superplan.notestyle.ItalicSpan;
import com.zensatra.superplan.notestyle.MarkDownBulletSpan;
import com.zensatra.superplan.notestyle.MarkDownQuoteSpan;
import com.zensatra.superplan.notestyle.MyForegroundColorSpan;
import com.zensatra.superplan.notestyle.tasklist.TaskListStrikethroughSpan;

import app.tasklist.StyleMarkerSpan;
import app.tasklist.ListMarkerSpan;
import app.tasklist.TaskListTextSpan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.adapter.NoteEditAdapter;
import app.style.ColorStateSpec;
import app.span.BubbleSpan;
import app.span.BulletMarkSpan;
import app.span.LinkSpan;
import app.resource.ResourceUtils;

/**
 * Every member is static, so the three public fields below are the only state, and code that sets
 * them changes what later calls produce.
 */
public class NoteStyleUtils {

    /**
     * Removes the four task-list span types that overlap [start, end] from the editor text and
     * leaves other spans, such as inline styles, in place. applyTaskList calls it before it lays
     * fresh task spans over the same line.
     */
    private static void removeTaskSpans(EditText editText, int start, int end) {
        // Querying with Object.class returns every span in the range, so the type test below does
        // the filtering.
        Object[] spans = editText.getText().getSpans(start, end, Object.class);
        for (Object span : spans) {
            if (span instanceof ListMarkerSpan || span instanceof StyleMarkerSpan ||
                    span instanceof TaskListTextSpan || span instanceof TaskListStrikethroughSpan) {
                editText.getText().removeSpan(span);
            }
        }
    }

    /**
     * Only applyCachedSpans reads this, for style code 6. It must hold the wanted colour before
     * that call, because the span is built from whatever value is present at that moment.
     */
    public static String textColor;//当前字体颜色
    /**
     * Used for style code 7 in applyCachedSpans, in the same way.
     */
    public static String backgroundColor;//当前背景颜色
    /**
     * Used for style code 8. As an int field it is 0 until it is set.
     */
    public static int textSize;//当前字体大小

    /**
     * Re-applies block styles to the cursor line after an edit. For each code in noteTypeStack (30
     * bullet, 31 quote, 32 task list) it removes that style's spans from the line, rebuilds the
     * line above when fillLine holds a newline, inserts a marker prefix where needed and sets new
     * spans. is_backspace together with deleteEnd removes a list marker that is left on an empty
     * line. After each handled code the whole editor text is copied into item, so item reflects
     * the last code processed.
     */
    public static void applyBlockStyle(Context context, boolean is_backspace, int deleteEnd, NoteAdapter noteAdapter, Editable content, Set<Integer> noteTypeStack, EditText editText, CharSequence s, String fillLine, EditBean item) {
        // The line text comes from the editor, but its start offset comes from s. s must therefore
        // match the editor text, or the two values describe different lines.
        String currentCursorLine = NoteLineUtils.getCursorLine(editText.getText().toString(), editText);
        int currentCursorLineStart = NoteLineUtils.getCursorLineStart(s.toString(), editText);
        // Declared outside the loop, so a list start found under one code is still visible to a
        // later code in the same call.
        int listStartPosition = -1;
        boolean flag = true;
        // Codes other than 30, 31 and 32 match no case and are skipped.
        Iterator<Integer> iterator = noteTypeStack.iterator();
        while (iterator.hasNext()) {
            Integer value = iterator.next();
            switch (value) {
                case 30: // bullet list
                    // The range catches spans that touch the current line, including one that
                    // started on the line above, as when a bulleted line is split.
                    Object[] objects = editText.getText().getSpans(currentCursorLineStart, currentCursorLineStart + currentCursorLine.length(), Object.class);
                    for (Object object : objects) {
                        if (object instanceof MarkDownBulletSpan || object instanceof BulletMarkSpan) {
                            if (object instanceof MarkDownBulletSpan) {
                                // When several bullet spans are found, the last one iterated sets
                                // the start. That position is what lets the line above be
                                // re-spanned below.
                                listStartPosition = editText.getText().getSpanStart(object);
                            }
                            //删除已有的
                            editText.getText().removeSpan(object);
                        }
                    }
                    // Fresh spans are built because the old ones were just removed. They are set
                    // only if flag stays true.
                    MarkDownBulletSpan bulletSpan = new MarkDownBulletSpan(0, -553648128, 0);
                    bulletSpan.setText(currentCursorLine);
                    BulletMarkSpan bulletMarkSpan = new BulletMarkSpan();
                    flag = true;
                    // A newline in fillLine marks a line break, so the list is either carried onto
                    // the new line or ended there.
                    if (NoteLineUtils.containsNewline(fillLine)) {
                        // An empty line leaves the bullet no text to sit on.
                        if (TextUtils.isEmpty(currentCursorLine)) {
                            Editable myText = editText.getText();
                            if (!is_backspace) {
//                            是添加
                                myText.insert(currentCursorLineStart, " ");
                                // Setting the line to the inserted space lets the check below pass
                                // and gives the bullet span a length of one character.
                                currentCursorLine = " ";
                            } else {
                                // Backspace on an empty bulleted line removes the line break and
                                // the deleteEnd characters before it. With the line starting at 10
                                // and deleteEnd 2, the end is 9, the start is 7, and delete(7, 10)
                                // takes out three characters, ending the list.
                                int removeBackspaceEndPosition = currentCursorLineStart - 1;
                                int removeBackspaceStartPosition = removeBackspaceEndPosition - deleteEnd;
                                removeBulletSpans(myText, removeBackspaceStartPosition, currentCursorLineStart);
                                editText.getText().delete(removeBackspaceStartPosition, currentCursorLineStart);
                                noteAdapter.clearTextStyles();
                                // Setting flag to false skips laying bullet spans on the line that
                                // was just removed.
                                flag = false;
                            }
                        } else {
                            // 重新设置上一行的列表样式
                            if (listStartPosition >= 0) {
                                MarkDownBulletSpan bultSpan = new MarkDownBulletSpan(0, -553648128, 0);
                                BulletMarkSpan bulletMarkSpan1 = new BulletMarkSpan();
                                // Ending at currentCursorLineStart - 1 leaves out the newline, so
                                // the span stays on one line. With the list starting at 0 and this
                                // line at 12, the span covers 0 to 11.
                                editText.getText().setSpan(bultSpan, listStartPosition, currentCursorLineStart - 1, SPAN_EXCLUSIVE_EXCLUSIVE);
                                editText.getText().setSpan(bulletMarkSpan1, listStartPosition, listStartPosition + 1, SPAN_EXCLUSIVE_EXCLUSIVE);
                                // The space becomes the new line's first character.
                                // currentCursorLine was read before this insert, so the span set
                                // below keeps the old line length, measured from the line start.
                                editText.getText().insert(currentCursorLineStart, " ");
                            }
                        }
                    }
                    // Skipped after a backspace removal and when the line is still empty.
                    if (flag && !TextUtils.isEmpty(currentCursorLine)) {
                        editText.getText().setSpan(bulletSpan, currentCursorLineStart, currentCursorLineStart + currentCursorLine.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The marker span covers only the line's first character.
                        editText.getText().setSpan(bulletMarkSpan, currentCursorLineStart, currentCursorLineStart + 1, SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // The copy keeps the spans present now, so item holds the text as it is styled
                    // at this step.
                    SpannableStringBuilder myText = new SpannableStringBuilder(editText.getText());
                    item.setContent(myText);
                    break;
                case 31: // quote
                    // Same scan as the bullet case, but it also clears the quote's text colour
                    // span and its marker span.
                    Object[] objectList = editText.getText().getSpans(currentCursorLineStart, currentCursorLineStart + currentCursorLine.length(), Object.class);
                    int quoteStartPosition = -1;
                    for (Object object : objectList) {
                        if (object instanceof MarkDownQuoteSpan || object instanceof MyForegroundColorSpan || object instanceof BulletMarkSpan) {
                            if (object instanceof MarkDownQuoteSpan) {
                                // Kept so that the line above can be quoted again when a quoted
                                // line has been split.
                                quoteStartPosition = editText.getText().getSpanStart(object);
                            }
                            //删除已有的
                            editText.getText().removeSpan(object);
                        }
                    }
                    // The colours come from app resources, and a new set of spans is made on every
                    // call.
                    MarkDownQuoteSpan quoteSpan = new MarkDownQuoteSpan(context.getResources().getColor(R.color.color_FF4E5A7B));
                    MyForegroundColorSpan quotesForegroundColorSpan = new MyForegroundColorSpan(context.getResources().getColor(R.color.color_FF3C4263));
                    BulletMarkSpan styleBulletMarkSpan = new BulletMarkSpan();
                    // With no line break and text on the line, the quote is simply laid over the
                    // whole line.
                    if (!NoteLineUtils.containsNewline(fillLine) && !TextUtils.isEmpty(currentCursorLine)) {
//                        设置属性
                        editText.getText().setSpan(quoteSpan, currentCursorLineStart, currentCursorLineStart + currentCursorLine.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                        editText.getText().setSpan(quotesForegroundColorSpan, currentCursorLineStart, currentCursorLineStart + currentCursorLine.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                        editText.getText().setSpan(styleBulletMarkSpan, currentCursorLineStart, currentCursorLineStart + 1, SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
//                是换行，是在新的一行设置字体属性
                        String lineAtOffset = NoteLineUtils.getLineAtOffset(editText.getText().toString(), currentCursorLineStart - 1);

                        if (!TextUtils.isEmpty(currentCursorLine)) {
                            // Only a quote that reached into this line triggers the rebuild. A
                            // non-empty line without one is left unstyled here.
                            if (quoteStartPosition >= 0) {
                                MarkDownQuoteSpan quotesSpans = new MarkDownQuoteSpan(context.getResources().getColor(R.color.color_FF4E5A7B));
                                MyForegroundColorSpan quotesForegroundColorSpans = new MyForegroundColorSpan(context.getResources().getColor(R.color.color_FF3C4263));
                                BulletMarkSpan styleBulletMarkSpans = new BulletMarkSpan();
                                // If the line above has non-blank text, it is quoted again from
                                // the quote start up to this line's start. Ending at
                                // currentCursorLineStart keeps the newline inside the span.
                                if (!TextUtils.isEmpty(lineAtOffset.trim())) {
                                    editText.getText().setSpan(quotesSpans, quoteStartPosition, currentCursorLineStart, SPAN_EXCLUSIVE_EXCLUSIVE);
                                    editText.getText().setSpan(quotesForegroundColorSpans, quoteStartPosition, currentCursorLineStart, SPAN_EXCLUSIVE_EXCLUSIVE);
                                    editText.getText().setSpan(styleBulletMarkSpans, quoteStartPosition, quoteStartPosition + 1, SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    // When the line above is blank, only the marker spans in the
                                    // two characters before this line are removed, so that line
                                    // loses its quote marker.
                                    Object[] spans = editText.getText().getSpans(currentCursorLineStart - 2, currentCursorLineStart, Object.class);
                                    for (Object span : spans) {
                                        if (span instanceof BulletMarkSpan) {
                                            editText.getText().removeSpan(span);
                                        }
                                    }
                                }
                                // The inserted space takes the new line's first position. The
                                // quote span keeps the old line length, while the colour span gets
                                // one extra character so that it covers the line including the
                                // space.
                                editText.getText().insert(currentCursorLineStart, " ");
                                editText.getText().setSpan(quoteSpan, currentCursorLineStart, currentCursorLineStart + currentCursorLine.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                                editText.getText().setSpan(quotesForegroundColorSpan, currentCursorLineStart, currentCursorLineStart + currentCursorLine.length() + 1, SPAN_EXCLUSIVE_EXCLUSIVE);
                                editText.getText().setSpan(styleBulletMarkSpan, currentCursorLineStart, currentCursorLineStart + 1, SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                        } else {
                            // For an empty line no quote is set, and the adapter's text styles are
                            // cleared.
                            noteAdapter.clearTextStyles();
                        }
                    }
                    SpannableStringBuilder myText1 = new SpannableStringBuilder(editText.getText());
                    item.setContent(myText1);
                    break;
                case 32: // task list
                    // Collects the line's task spans. The ListMarkerSpan supplies both the start
                    // of the task it belongs to and its checked state.
                    Object[] objectArray = editText.getText().getSpans(currentCursorLineStart, currentCursorLineStart + currentCursorLine.length(), Object.class);
                    boolean isChecked = false;

                    for (Object object : objectArray) {
                        if (object instanceof ListMarkerSpan || object instanceof StyleMarkerSpan ||
                                object instanceof TaskListTextSpan || object instanceof TaskListStrikethroughSpan) {

                            if (object instanceof ListMarkerSpan) {
                                listStartPosition = editText.getText().getSpanStart(object);
                            }
                            if (object instanceof ListMarkerSpan) {
                                // The checked state is taken from this line's ListMarkerSpan. The
                                // rebuilt previous line keeps it; a line that Enter starts is
                                // unchecked.
                                isChecked = ((ListMarkerSpan) object).getMarkerSpan().isChecked();
                            }
                            editText.getText().removeSpan(object);
                        }
                    }

                    flag = true;
                    // After a line break, the task above is rebuilt and a new task prefix is
                    // inserted, unless backspace removes the marker.
                    if (NoteLineUtils.containsNewline(fillLine)) {
                        if (!TextUtils.isEmpty(currentCursorLine)) {
                            if (listStartPosition >= 0) {
                                applyTaskList(context, editText, listStartPosition, currentCursorLineStart, isChecked);
                            }
                            // "- [ ] " is six characters, which matches the six-character marker
                            // spans set below. currentCursorLine is not updated here, so the line
                            // span keeps the length from before the insert.
                            editText.getText().insert(currentCursorLineStart, "- [ ] ");
                        } else if (is_backspace) {
                            Editable taskText = editText.getText();
                            int removeBackspaceEndPosition = currentCursorLineStart - 1;
                            int removeBackspaceStartPosition = removeBackspaceEndPosition - deleteEnd;

                            removeTaskListSpans(taskText, removeBackspaceStartPosition, currentCursorLineStart);
                            editText.getText().delete(removeBackspaceStartPosition, currentCursorLineStart);
                            noteAdapter.clearTextStyles();
                            flag = false;
                        } else {
                            if (listStartPosition >= 0) {
                                applyTaskList(context, editText, listStartPosition, currentCursorLineStart, isChecked);
                            }
                            // An empty line gets a seven-character prefix, one space more than a
                            // line with text. currentCursorLine is set to it so that the line span
                            // covers exactly that prefix.
                            editText.getText().insert(currentCursorLineStart, "- [ ]  ");
                            currentCursorLine = "- [ ]  ";
                        }
                    }

                    // This branch is also reached when fillLine has no line break. In that case
                    // the line keeps the checked state read from its old ListMarkerSpan.
                    if (flag) {
                        if (NoteLineUtils.containsNewline(fillLine)) {
                            isChecked = false;
                        }
                        ListMarkerSpan spanList = new ListMarkerSpan(ResourceUtils.getTaskListStyle(context));
                        // The checked state is passed to the constructor and also set again below.
                        // ListMarkerSpan and TaskListTextSpan both hold this same StyleMarkerSpan
                        // instance.
                        StyleMarkerSpan styleMarkerSpan1 = new StyleMarkerSpan(ResourceUtils.getTaskListStyle(context), new ColorStateSpec(-553648128, -553648128, -536870913), isChecked);
                        TaskListStrikethroughSpan taskListStrikethroughSpan = new TaskListStrikethroughSpan();
                        TaskListTextSpan taskListTextSpan = new TaskListTextSpan(styleMarkerSpan1);
                        // Captures the line text as it stands after any prefix insert.
                        taskListTextSpan.setText(editText.getText().subSequence(currentCursorLineStart, currentCursorLineStart + currentCursorLine.length()));
                        spanList.setMarkerSpan(styleMarkerSpan1);
                        styleMarkerSpan1.setChecked(isChecked);

                        // The strikethrough is added only for a checked task, so an unchecked line
                        // never carries it.
                        if (isChecked) {
                            editText.getText().setSpan(taskListStrikethroughSpan, currentCursorLineStart, currentCursorLineStart + currentCursorLine.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        editText.getText().setSpan(spanList, currentCursorLineStart, currentCursorLineStart + currentCursorLine.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The first six characters are the "- [ ] " prefix. setSpan needs
                        // currentCursorLineStart + 6 to lie within the text, so at least six
                        // characters must follow the line start.
                        editText.getText().setSpan(taskListTextSpan, currentCursorLineStart, currentCursorLineStart + 6, SPAN_EXCLUSIVE_EXCLUSIVE);
                        editText.getText().setSpan(styleMarkerSpan1, currentCursorLineStart, currentCursorLineStart + 6, SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // As in the other cases, item receives a copy of the text with its spans.
                    item.setContent(new SpannableStringBuilder(editText.getText()));
                    break;
            }
        }
    }

    /**
     * Rewrites myText for one style code. It returns a new cursor position only when a task prefix
     * is inserted on a new line, and -1 on every other path. myText is indexed with editText's
     * selection and line offsets, so it must mirror the editor text. s is checked for a newline
     * and, for codes 1 and 2, is the text that gets styled.
     */
    public static int convertBlockStyle(Context context, NoteEditAdapter noteEditAdapter, int item, String s, SpannableStringBuilder myText, EditText editText, CharSequence value, int start, int temp_len, int myInt) {

        switch (item) {
            case 1: // bold
                // Inline styles are not laid across a line break, so a newline in s leaves myText
                // unchanged.
                if (NoteLineUtils.containsNewline(s))
                    break;


                SpannableStringBuilder spannableStringBuilder = SpanFactory.applyFontSpan(context, s);
                // The replaced range runs from temp_len + start to start + myInt. With start 4,
                // temp_len 0 and myInt 3, the styled s replaces characters 4 to 7.
                myText.replace(temp_len + start, start + myInt, spannableStringBuilder);
                break;
            case 2: // strikethrough
                if (NoteLineUtils.containsNewline(s))
                    break;
                // Same range rule as the bold case, using a strikethrough built by SpanFactory.
                SpannableStringBuilder stringBuilder = SpanFactory.applyStrikethrough(context, s);
                myText.replace(temp_len + start, start + myInt, stringBuilder);
                break;
            case 30: // bullet list
                if (!NoteLineUtils.containsNewline(s)) {
                    String str = NoteLineUtils.getCursorLine(myText.toString(), editText);
                    int currentCursorLineStart = NoteLineUtils.getCursorLineStart(myText.toString(), editText);
                    // The line is restyled only when the cursor sits at its end, or at s's length
                    // counted from the line start. With the line starting at 20, a line of 5
                    // characters and an s of 2, selections of 25 or 22 qualify.
                    if ((currentCursorLineStart + str.length() == editText.getSelectionStart()) || editText.getSelectionStart() == (s.length() + currentCursorLineStart)) {
                        SpannableStringBuilder stringBuilder1 = SpanFactory.applyBulletList(context, str);
                        myText.replace(currentCursorLineStart, currentCursorLineStart + str.length(), stringBuilder1);
                    }
                } else {
                    // Only a one-character s, the line break itself, continues the list. A longer
                    // s that contains a newline is left as is.
                    if (s.length() == 1) {
                        String str = NoteLineUtils.getCursorLine(myText.toString(), editText);
                        int currentCursorLineStart = NoteLineUtils.getCursorLineStart(myText.toString(), editText);

                        if (!TextUtils.isEmpty(str)) {
                            Object[] spans = myText.getSpans(currentCursorLineStart, currentCursorLineStart + str.length(), Object.class);
                            for (Object span : spans) {
                                if (span instanceof MarkDownBulletSpan) {
                                    int spanStart = myText.getSpanStart(span);
                                    myText.removeSpan(span);

                                    // The span's text up to the character before this line's start
                                    // is the line above without its newline. It is restyled
                                    // through SpanFactory and put back in place.
                                    CharSequence subsequence = myText.subSequence(spanStart, currentCursorLineStart - 1);
                                    SpannableStringBuilder stringBuilder1 = SpanFactory.applyBulletList(context, subsequence);
                                    myText.replace(spanStart, spanStart + subsequence.length(), stringBuilder1);
                                }
                            }
                        }
                        // A bulleted space is inserted at the cursor to start the new line. The
                        // cursor is then moved past it if that position stays within value's
                        // length.
                        SpannableStringBuilder stringBuilder1 = SpanFactory.applyBulletList(context, " ");
                        myText.insert(editText.getSelectionStart(), stringBuilder1);
                        if (editText.getSelectionStart() + 1 <= value.length())
                            editText.setSelection(editText.getSelectionStart() + 1);
                    }
                }
                break;
            case 31: // quote
                if (!NoteLineUtils.containsNewline(s)) {
                    String str = NoteLineUtils.getCursorLine(myText.toString(), editText);
                    int currentCursorLineStart = NoteLineUtils.getCursorLineStart(myText.toString(), editText);
                    if ((currentCursorLineStart + str.length() == editText.getSelectionStart()) || editText.getSelectionStart() == (s.length() + currentCursorLineStart)) {
                        SpannableStringBuilder stringBuilder1 = SpanFactory.applyQuote(context, str);
                        myText.replace(currentCursorLineStart, currentCursorLineStart + str.length(), stringBuilder1);
                    }
                } else {
                    // A line break ends quote mode instead of carrying the quote forward.
                    noteEditAdapter.resetStyleMode();
                }
                break;
            case 32: // task list
                if (!NoteLineUtils.containsNewline(s)) {
                    String str = NoteLineUtils.getCursorLine(myText.toString(), editText);
                    int currentCursorLineStart = NoteLineUtils.getCursorLineStart(myText.toString(), editText);
                    // The line's existing checked state is read so that it is kept when the line
                    // is restyled.
                    Object[] objects = myText.getSpans(currentCursorLineStart, currentCursorLineStart + str.length(), Object.class);
                    boolean isChecked = false;
                    for (Object object : objects) {
                        if (object instanceof ListMarkerSpan) {
                            if (object instanceof ListMarkerSpan) {
                                isChecked = ((ListMarkerSpan) object).getMarkerSpan().isChecked();
                            }
                        }
                    }
                    if ((currentCursorLineStart + str.length() == editText.getSelectionStart()) || editText.getSelectionStart() == (s.length() + currentCursorLineStart)) {
                        SpannableStringBuilder stringBuilder1 = SpanFactory.applyTaskList(context, str, isChecked);
                        myText.replace(currentCursorLineStart, currentCursorLineStart + str.length(), stringBuilder1);
                    }
                } else {
                    // Same one-character rule as in the bullet case.
                    if (s.length() == 1) {
                        String str = NoteLineUtils.getCursorLine(myText.toString(), editText);
                        int currentCursorLineStart = NoteLineUtils.getCursorLineStart(myText.toString(), editText);

                        boolean isChecked = false;
                        String strings;
                        if (!TextUtils.isEmpty(str)) {
                            Object[] objects = myText.getSpans(currentCursorLineStart, currentCursorLineStart + str.length(), Object.class);
                            for (Object object : objects) {
                                if (object instanceof ListMarkerSpan) {
                                    int spanStart = myText.getSpanStart(object);
                                    myText.removeSpan(object);
                                    if (object instanceof ListMarkerSpan) {
                                        isChecked = ((ListMarkerSpan) object).getMarkerSpan().isChecked();
                                    }

                                    // The task above is rebuilt with the checked state taken from
                                    // its own marker span.
                                    CharSequence subsequence = myText.subSequence(spanStart, currentCursorLineStart - 1);
                                    SpannableStringBuilder stringBuilder1 = SpanFactory.applyTaskList(context, subsequence, isChecked);
                                    myText.replace(spanStart, spanStart + subsequence.length(), stringBuilder1);
                                }
                            }
                            // A line with text gets the six-character prefix and an empty line
                            // gets the seven-character form. Either one is inserted unchecked.
                            strings = "- [ ] ";
                        } else {
                            strings = "- [ ]  ";
                        }
                        SpannableStringBuilder taskList = SpanFactory.applyTaskList(context, strings, false);
                        myText.insert(editText.getSelectionStart(), taskList);
                        // Returns the position just past the inserted prefix. With the cursor at
                        // 20 and a six-character result this is 26, so the caller can place the
                        // cursor there.
                        return editText.getSelectionStart() + taskList.length();
                    }
                }
                break;
        }
        // -1 tells the caller that no cursor move is needed.
        return -1;
    }

    /**
     * Records every LinkSpan that touches the cursor line and writes its current start and end
     * onto the span, so the offsets survive if the span is later detached. Returns null, not an
     * empty list, when there are none.
     */
    public static List<Object> collectMarkSpans(EditText editText) {
        String currentCursorLine = NoteLineUtils.getCursorLine(editText.getText().toString(), editText);
        int currentCursorLineStart = NoteLineUtils.getCursorLineStart(editText.getText().toString(), editText);

        List<Object> list = new ArrayList<>();
        Object[] objects = editText.getText().getSpans(currentCursorLineStart, currentCursorLineStart + currentCursorLine.length(), Object.class);
        for (Object object : objects) {
            if (object instanceof LinkSpan) {
                LinkSpan linkSpan = (LinkSpan) object;

                int spanStart = editText.getText().getSpanStart(object);
                int spanEnd = editText.getText().getSpanEnd(object);

                // These stored offsets are the ones restoreMarkSpans later uses to reattach the
                // span.
                linkSpan.setStart(spanStart);
                linkSpan.setEnd(spanEnd);
                list.add(object);
            }
        }
        return list.size() > 0 ? list : null;
    }

    /**
     * 将原有的list 删除
     */
    public static void removeBulletSpans(Editable content, int ketkeyStartPosition, int start) {
        // Clears only MarkDownBulletSpan in [ketkeyStartPosition, start]. BulletMarkSpan markers
        // in the range stay.
        Object[] spans = content.getSpans(ketkeyStartPosition, start, Object.class);
        for (Object span : spans) {
            if (span instanceof MarkDownBulletSpan) {
                content.removeSpan(span);
            }
        }
    }

    /**
     * Applies the same type filter as removeTaskSpans, but to an Editable passed in rather than
     * the EditText's own text.
     */
    private static void removeTaskListSpans(Editable content, int start, int end) {
        Object[] spans = content.getSpans(start, end, Object.class);
        for (Object span : spans) {
            if (span instanceof ListMarkerSpan || span instanceof StyleMarkerSpan ||
                    span instanceof TaskListTextSpan || span instanceof TaskListStrikethroughSpan) {
                content.removeSpan(span);
            }
        }
    }

    /**
     * Reattaches LinkSpans saved by collectMarkSpans, using the offsets stored on them at that
     * time. A null list does nothing.
     */
    public static void restoreMarkSpans(EditText editText, List<Object> list) {

        if (list != null) {
            String currentCursorLine = NoteLineUtils.getCursorLine(editText.getText().toString(), editText);
            int currentCursorLineStart = NoteLineUtils.getCursorLineStart(editText.getText().toString(), editText);
            Object[] objects = editText.getText().getSpans(currentCursorLineStart, currentCursorLineStart + currentCursorLine.length(), Object.class);
            List<Object> l = new ArrayList<>();
            for (Object object : objects) {
                if (object instanceof LinkSpan) {
                    l.add(object);
                }
            }

            // If the line still holds as many LinkSpans as were saved, nothing is reattached.
            // Otherwise every saved link is considered.
            if (l.size() != list.size()) {
                for (Object object : list) {
                    if (object instanceof LinkSpan) {
                        LinkSpan linkSpan = (LinkSpan) object;
                        int spanStart = linkSpan.getStart();
                        int spanEnd = linkSpan.getEnd();
                        // A link is restored only when the cursor is past its start. Its child
                        // span is set over the same range so that both stay aligned.
                        if (editText.getSelectionStart() > spanStart) {
                            editText.getText().setSpan(object, spanStart, spanEnd, SPAN_EXCLUSIVE_EXCLUSIVE);
                            Object linkSpanChild = linkSpan.getChildSpan();
                            editText.getText().setSpan(linkSpanChild, spanStart, spanEnd, SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds spans for the inline style codes 1 to 8 in noteTypeStack, adds them to cacheSpanList
     * and sets every cached span on the editor text. The list belongs to the caller and carries
     * spans across calls until this method clears it.
     */
    public static void applyCachedSpans(Context context, Set<Integer> noteTypeStack, EditText editText, List<CacheSpan> cacheSpanList, String fillLine, int prePosition, int start, int before) {
        // No new spans are cached when fillLine contains a line break or the task prefix.
        if (!NoteLineUtils.containsNewline(fillLine) && !fillLine.contains("- [ ]")) {
            Iterator<Integer> iterator = noteTypeStack.iterator();
            while (iterator.hasNext()) {
                Integer item = iterator.next();
                switch (item) {
                    case 1:
                        FontSpan fontSpan = new FontSpan(1.0f, 1, -553648128);
                        // Each span covers prePosition + start to prePosition + before. With
                        // prePosition 100, start 2 and before 5, that is 102 to 107.
                        cacheSpanList.add(new CacheSpan(fontSpan, prePosition + start, prePosition + before));
                        break;
                    case 2:
                        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                        cacheSpanList.add(new CacheSpan(strikethroughSpan, prePosition + start, prePosition + before));
                        break;
                    case 3:
                        ItalicSpan italicSpan = new ItalicSpan(1.0f, 2, -553648128);
                        cacheSpanList.add(new CacheSpan(italicSpan, prePosition + start, prePosition + before));
                        break;
                    case 4:
                        UnderlineSpan underlineSpan = new UnderlineSpan();
                        cacheSpanList.add(new CacheSpan(underlineSpan, prePosition + start, prePosition + before));
                        break;
                    case 5:
                        BubbleSpan bubbleSpan = new BubbleSpan(20);
                        cacheSpanList.add(new CacheSpan(bubbleSpan, prePosition + start, prePosition + before));
                        break;
                    case 6:
                        // Codes 6 to 8 read the shared static fields at this moment, so a later
                        // change to those fields does not alter spans that are already cached.
                        CustomTextColorSpan customTextColorSpan = new CustomTextColorSpan(textColor);
                        cacheSpanList.add(new CacheSpan(customTextColorSpan, prePosition + start, prePosition + before));
                        break;
                    case 7:
                        CustomBackgroundColorSpan customBackgroundColorSpan = new CustomBackgroundColorSpan(backgroundColor);
                        cacheSpanList.add(new CacheSpan(customBackgroundColorSpan, prePosition + start, prePosition + before));
                        break;
                    case 8:
                        CustomTextSizeSpan customTextSizeSpan = new CustomTextSizeSpan(textSize);
                        cacheSpanList.add(new CacheSpan(customTextSizeSpan, prePosition + start, prePosition + before));
                        break;
                    // Unknown codes add nothing to the cache.
                    default:
                        break;
                }
            }
        }

        // Walking from the end lets an entry be removed without shifting the indexes still to be
        // visited. A span that is already attached is moved to its cached range again.
        for (int i = cacheSpanList.size() - 1; i >= 0; i--) {
            CacheSpan cacheSpan = cacheSpanList.get(i);
            if (cacheSpan.getEnd() <= editText.getText().length()) {
                editText.getText().setSpan(cacheSpan.getSpan(), cacheSpan.getStart(), cacheSpan.getEnd(), SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // An entry that ends past the current text length is dropped rather than set,
                // because setSpan would reject its range.
                cacheSpanList.remove(cacheSpan);
            }
        }
        // The cache is emptied when before is 0 or when fillLine holds a line break or the task
        // prefix, so those spans are not set again on a later call.
        if (before == 0 || NoteLineUtils.containsNewline(fillLine) || fillLine.contains("- [ ]")) {
            cacheSpanList.clear();
        }
    }

    /**
     * Rebuilds the task spans for a line that runs from start to end - 1, where end is the start
     * of the next line, so the newline is left out. With start 0 and end 15, the line spans cover
     * 0 to 14 and the marker spans cover 0 to 6.
     */
    private static void applyTaskList(Context context, EditText editText, int start, int end, boolean isChecked) {

        // Old task spans are removed first so that the line never carries two marker sets.
        removeTaskSpans(editText, start, end - 1);

        ListMarkerSpan listMarkerSpan = new ListMarkerSpan(ResourceUtils.getTaskListStyle(context));
        StyleMarkerSpan styleMarkerSpan = new StyleMarkerSpan(ResourceUtils.getTaskListStyle(context), new ColorStateSpec(-553648128, -553648128, -536870913), isChecked);
        TaskListStrikethroughSpan taskListStrikethroughSpan = new TaskListStrikethroughSpan();
        TaskListTextSpan taskListTextSpan = new TaskListTextSpan(styleMarkerSpan);
        // The text span holds the line's characters as they are now, without the newline.
        taskListTextSpan.setText(editText.getText().subSequence(start, end - 1));
        listMarkerSpan.setMarkerSpan(styleMarkerSpan);

        if (isChecked) {
            editText.getText().setSpan(taskListStrikethroughSpan, start, end - 1, SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        editText.getText().setSpan(listMarkerSpan, start, end - 1, SPAN_EXCLUSIVE_EXCLUSIVE);
        // The two marker spans cover the six-character "- [ ] " prefix at the line start.
        editText.getText().setSpan(styleMarkerSpan, start, start + 6, SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.getText().setSpan(taskListTextSpan, start, start + 6, SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}

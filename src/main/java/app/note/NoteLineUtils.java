/*
 * Maps a character offset, usually an EditText's cursor, to the line of text that holds it, and
 * turns text-layout and list positions into screen or parent coordinates. The line helpers walk
 * the text with BufferedReader.readLine, adding each line's length plus one for its stripped break
 * to a running end offset; the first line whose end passes the offset is the answer. The
 * coordinate helpers read the EditText's Layout and screen location or the RecyclerView's layout
 * manager, and give 0 when those are not ready.
 */
package app.note;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Pattern;

public class NoteLineUtils {

    public static boolean containsNewline(String content) {
        return Pattern.compile("\n").matcher(content).find();
    }

    /**
     * Returns the line without its break; an offset on the newline belongs to the line before it.
     * For "ab\ncd", offset 2 gives "ab" and offset 3 gives "cd". Empty content, an offset past the
     * end, or the offset right after a trailing newline give "".
     */
    public static String getLineAtOffset(String content, int offset) {
        BufferedReader reader = new BufferedReader(new StringReader(content));
        String line = null;
        int lengthSum = 0;
        try {
            while ((line = reader.readLine()) != null) {
                lengthSum = lengthSum + line.length() + 1;
                if (offset < lengthSum) {
                    return line;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getCursorLine(String content, EditText editText) {
        BufferedReader reader = new BufferedReader(new StringReader(content));
        String line = null;
        int lengthSum = 0;
        // Same walk as getLineAtOffset, keyed on the selection start of editText, so content is
        // expected to be that EditText's text.
        int offset = editText.getSelectionStart();
        try {
            while ((line = reader.readLine()) != null) {
                lengthSum = lengthSum + line.length() + 1;
                if (offset < lengthSum) {
                    return line;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Start offset of the cursor's line is the running end minus the line length and its break:
     * for "ab\ncd" with the cursor at 4 the second line ends at 6, so 6-2-1=3. If no line holds
     * the cursor, as in "ab\n" with the cursor at 3, the total 3 is returned, the start of the
     * empty line after the trailing newline.
     */
    public static int getCursorLineStart(String content, EditText editText) {
        int lineStart = 0;
        BufferedReader reader = new BufferedReader(new StringReader(content));
        String line = null;
        int lengthSum = 0;
        int offset = editText.getSelectionStart();
        try {
            while ((line = reader.readLine()) != null) {
                int length = line.length();
                lengthSum = lengthSum + length + 1;
                if (offset < lengthSum) {
                    lineStart = lengthSum - length - 1;
                    return lineStart;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lengthSum;
    }

    /**
     * Returns the cursor line as a slice of content so its spans come along, without the break;
     * the cast relies on SpannableStringBuilder.subSequence returning a SpannableStringBuilder.
     */
    public static SpannableStringBuilder getCursorLineSpan(SpannableStringBuilder content, EditText editText) {
        BufferedReader reader = new BufferedReader(new StringReader(content.toString()));
        String line = null;
        int lengthSum = 0;
        int offset = editText.getSelectionStart();
        try {
            while ((line = reader.readLine()) != null) {
                int length = line.length();
                lengthSum = lengthSum + length + 1;
                if (offset < lengthSum) {
                    int start = lengthSum - length - 1;
                    CharSequence subSequence = content.subSequence(start, start + line.length());
                    return (SpannableStringBuilder) subSequence;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SpannableStringBuilder("");
    }


    /**
     * Adds the bottom of the layout line holding offset to the view's screen y and total top
     * padding. Returns 0 while the EditText has no Layout yet, before its first layout pass.
     */
    public static int getLineBottomOnScreen(EditText editText, int offset) {
        if (editText.getLayout() == null) {
            return 0;
        }
        Layout layout = editText.getLayout();
        int line = layout.getLineForOffset(offset);
        int baseline = layout.getLineTop(line);
        baseline = baseline + ((layout.getLineBottom(line) - layout.getLineTop(line)));
        int tempY = 0;
        int[] p = new int[2];
        editText.getLocationOnScreen(p);//获取在当前屏中的绝对位置
        int tempTop = p[1] + editText.getTotalPaddingTop();

        float softY = (baseline + tempTop);
        tempY = (int) softY;
        return tempY;

    }

    public static int getViewBottomOnScreen(EditText editText) {
        int[] p = new int[2];
        editText.getLocationOnScreen(p);//获取在当前屏中的绝对位置
        return p[1] + editText.getHeight();
    }

    /**
     * Top of the item at adapter position pos within the RecyclerView, decoration insets included.
     * Gives 0 when the item has no attached view holder, such as when scrolled off screen, or when
     * the layout manager is not a LinearLayoutManager, so 0 cannot tell these apart from an item
     * really at the top.
     */
    public static int getItemTop(RecyclerView recyclerView, int pos) {
        int result = 0;

        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(pos);
        if (holder != null) {
            View itemView = holder.itemView;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                int pox = llm.getDecoratedTop(itemView);
                result = pox;
            }
        }


        return result;
    }
}

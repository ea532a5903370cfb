/*
 * Robolectric tests for three note text helpers, each built from its own input. NoteLineUtils
 * finds the caret's line and that line's start offset in an EditText. CodeHighlighter puts
 * foreground colour spans on a code snippet. NoteMarkdownConverter keeps a link's URL when a bold
 * span overlaps it. Only the Context field is shared between the tests.
 */
package app.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.notestyle.FontSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.span.LinkSpan;

/** The editor rebuilds list lines around the caret's line, and colours code blocks. */
@RunWith(RobolectricTestRunner.class)
public class NoteTextRulesTest {

    /**
     * The Robolectric application; it builds the EditText and reads the colour resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void caretLineAndItsStartCountEachBreakAsOneCharacter() {
        EditText editText = new EditText(context);
        String text = "- [ ] buy\nmilk\n";
        editText.setText(text);
        // Offset 12 is inside "milk": "- [ ] buy" is 9 characters, its break sits at index 9, so
        // "milk" covers 10 to 13.
        editText.setSelection(12);
        assertEquals("milk", NoteLineUtils.getCursorLine(text, editText));
        assertEquals(10, NoteLineUtils.getCursorLineStart(text, editText));
        assertEquals("milk", NoteLineUtils.getCursorLineSpan(new SpannableStringBuilder(text), editText).toString());
        // At the end, after the last break, the caret is on a new empty line.
        editText.setSelection(15);
        assertEquals("", NoteLineUtils.getCursorLine(text, editText));
        // The text is 15 long ("- [ ] buy\n" is 10, "milk\n" is 5), so caret 15 is past the final
        // break, and the empty line starts there.
        assertEquals(15, NoteLineUtils.getCursorLineStart(text, editText));
        // Offset 9 is the break itself, yet it resolves to the line before it.
        assertEquals("- [ ] buy", NoteLineUtils.getLineAtOffset(text, 9));
        assertTrue(NoteLineUtils.containsNewline("a\nb"));
        // Only "\n" counts as a break; a lone carriage return does not.
        assertFalse(NoteLineUtils.containsNewline("a\rb"));
    }

    @Test
    public void codeKeywordsCommentsAndCallsGetTheirColours() {
        String code = "public void run() { // go\n  x = null;";
        SpannableString styled = new CodeHighlighter().highlight(context, code);
        assertEquals(color(R.color.keywords), colorAt(styled, code.indexOf("public")));
        assertEquals(color(R.color.comment), colorAt(styled, code.indexOf("go")));
        // "run" is directly followed by "(" and gets the call colour.
        assertEquals(color(R.color.keyword_tag), colorAt(styled, code.indexOf("run")));
        assertEquals(color(R.color.keywords), colorAt(styled, code.indexOf("null")));
        // A plain identifier gets no colour span at all, which is why this checks the span count
        // rather than using colorAt.
        assertEquals(0, styled.getSpans(code.indexOf("x ="), code.indexOf("x =") + 1, ForegroundColorSpan.class).length);
    }

    @Test
    public void aLinkCutByBoldTextOrALineBreakKeepsItsUrlInMarkdown() {
        // The link (1 to 8) only partly overlaps the bold text (0 to 5); in the second text the
        // break at index 2 also falls inside the link.
        for (String text : new String[]{"abcdefgh", "ab\ncdefgh"}) {
            EditBean bean = new EditBean(text);
            bean.getContent().setSpan(new FontSpan(1, Typeface.BOLD, 0), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            bean.getContent().setSpan(new LinkSpan("http://x", 0), 1, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            String markdown = NoteMarkdownConverter.toMarkdown(bean).toString();
            // The markdown is the failure message; the check also rejects any "(null)" link
            // target.
            assertTrue(markdown, markdown.contains("](http://x)") && !markdown.contains("(null)"));
        }
    }

    private int color(int res) {
        return context.getResources().getColor(res);
    }

    private static int colorAt(SpannableString text, int index) {
        ForegroundColorSpan[] spans = text.getSpans(index, index + 1, ForegroundColorSpan.class);
        // Where spans stack over the index, the last one returned decides; with no span the array
        // index fails.
        return spans[spans.length - 1].getForegroundColor();
    }
}

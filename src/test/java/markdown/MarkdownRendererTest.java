package markdown;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Post and note text as the lists show it: markdown marks become spans and leave the text. */
@RunWith(RobolectricTestRunner.class)
public class MarkdownRendererTest {
    @Test
    public void marksBecomeSpans() {
        Spanned text = MarkdownRenderer.render(RuntimeEnvironment.getApplication(), "**bold** and ~~gone~~ and <i>it</i>");
        assertEquals("bold and gone and it", text.toString().trim());
        assertEquals(1, text.getSpans(0, 4, StyleSpan.class).length);
        assertEquals(1, text.getSpans(9, 13, StrikethroughSpan.class).length);
    }
}

/*
 * Records every drawText call on a Canvas to see which labels MarkDownBulletSpan draws for
 * numbered items at levels 0, 1 and 2. Each position gets its own span over a two-line text, drawn
 * once as the item's first line and once as the line after it. The labels come back in the order
 * drawn.
 */
package com.zensatra.superplan.notestyle;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Numbered note lists label their items by nesting level. */
@RunWith(RobolectricTestRunner.class)
public class MarkDownBulletSpanTest {

    /**
     * With one label per item the list lines up with positions; a position that draws nothing
     * shortens it, as position 0 does.
     */
    private static List<String> labels(int level, int... positions) {
        List<String> drawn = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        for (int position : positions) {
            MarkDownBulletSpan span = new MarkDownBulletSpan(level, 0xFF000000, position);
            SpannableString line = new SpannableString("item\nmore");
            // getLeadingMargin is called before drawing, in the order a text layout uses.
            span.getLeadingMargin(true);
            line.setSpan(span, 0, line.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The arguments follow LeadingMarginSpan: x 0, direction 1, top 0, baseline 20, bottom
            // 30, characters 0 to 5 (item plus its newline), and first set to true.
            span.drawLeadingMargin(canvas, new Paint(), 0, 1, 0, 20, 30, line, 0, 5, true, null);
            // Wrapped and following lines of the item get no label.
            span.drawLeadingMargin(canvas, new Paint(), 0, 1, 30, 50, 60, line, 5, 9, false, null);
        }
        return drawn;
    }

    @Test
    public void levelsNumberInDigitsLettersThenRomanNumerals() {
        assertEquals(List.of("3."), labels(0, 3));
        // Level 1 counts in letters: 26 is z, and 27 rolls over to aa.
        assertEquals(List.of("a.", "b.", "z.", "aa."), labels(1, 1, 2, 26, 27));
        // Level 2 uses lowercase roman numerals, including the subtractive forms iv for 4 and ix
        // for 9.
        assertEquals(List.of("i.", "iv.", "ix."), labels(2, 1, 4, 9));
        // Position 0 draws no label at all.
        assertEquals(List.of(), labels(1, 0));
    }
}

/*
 * Decodes WebVTT text with WebvttDecoder and checks the media3 Subtitle it returns. The tests
 * cover event times, cue line placement, STYLE-block CSS turned into spans, and which malformed
 * input drops one cue and which fails the whole decode. decode() encodes a string as UTF-8 and
 * passes the bytes to the decoder. Each test then queries the Subtitle by time in microseconds.
 */
package app.subtitle.webvtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.media3.common.ParserException;
import androidx.media3.common.text.Cue;
import androidx.media3.extractor.text.Subtitle;
import androidx.media3.extractor.text.SubtitleDecoderException;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Note videos show their subtitles through this decoder. */
@RunWith(RobolectricTestRunner.class)
public class WebvttDecoderTest {

    /**
     * Subtitle times are in microseconds: 00:00:02.000 reads back as 2_000_000.
     */
    private static Subtitle decode(String vtt) throws SubtitleDecoderException {
        byte[] bytes = vtt.getBytes(StandardCharsets.UTF_8);
        return new WebvttDecoder().decode(bytes, bytes.length, false);
    }

    @Test
    public void cuesFollowTheirTimesAndSettings() throws Exception {
        Subtitle subtitle = decode("WEBVTT\n\nNOTE skipped\nstill skipped\n\n"
                + "00:00:01.000 --> 00:00:04.000\nfirst\n\n"
                + "00:00:02.000 --> 00:00:03.000\nsecond\n\n"
                + "00:00:05.000 --> 00:00:06.000 line:0 position:10%\ntop\n");
        // The three cues give six distinct boundaries, at 1, 2, 3, 4, 5 and 6 seconds; the NOTE
        // block adds none.
        assertEquals(6, subtitle.getEventTimeCount());
        assertEquals(2_000_000L, subtitle.getEventTime(1));
        // At 1.5 s the next event is index 1 (2 s); past the last event the index is -1.
        assertEquals(1, subtitle.getNextEventTimeIndex(1_500_000L));
        assertEquals(-1, subtitle.getNextEventTimeIndex(7_000_000L));
        assertTrue(subtitle.getCues(500_000L).isEmpty());
        // Cues without a line stack upwards in start order; the end time is exclusive.
        List<Cue> cues = subtitle.getCues(2_500_000L);
        assertEquals("first", cues.get(0).text.toString());
        // Cues without a line setting count up from the bottom: the earlier-starting cue gets -1
        // and the later one gets -2.
        assertEquals(-1f, cues.get(0).line, 0f);
        assertEquals("second", cues.get(1).text.toString());
        assertEquals(-2f, cues.get(1).line, 0f);
        // At 3 s only "first" remains.
        assertEquals(1, subtitle.getCues(3_000_000L).size());
        Cue top = subtitle.getCues(5_000_000L).get(0);
        // line:0 is a line number counted from the top, and position:10% becomes the fraction 0.1.
        assertEquals(0f, top.line, 0f);
        assertEquals(Cue.LINE_TYPE_NUMBER, top.lineType);
        assertEquals(0.1f, top.position, 1e-6f);
    }

    @Test
    public void styleBlocksColourMatchingCues() throws Exception {
        // The cue's identifier line "loud" is what the "#loud" selector matches; the CSS comment
        // before that rule must be skipped for it to apply.
        Subtitle subtitle = decode("WEBVTT\n\nSTYLE\n::cue(.red) { color: red; font-weight: bold }\n"
                + "/* a comment */ ::cue(#loud) { font-style: italic; }\n\n"
                + "loud\n00:00:00.000 --> 00:00:01.000\n<c.red>hot</c> cold\n");
        Spanned text = (Spanned) subtitle.getCues(0).get(0).text;
        ForegroundColorSpan colour = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, colour.getForegroundColor());
        // The red span covers only "hot", the text inside <c.red>, so it ends at offset 3.
        assertEquals(3, text.getSpanEnd(colour));
        // The id rule styles the whole cue.
        boolean italic = false;
        for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class)) {
            // Looks for an italic span that reaches the end of the cue text.
            italic |= span.getStyle() == android.graphics.Typeface.ITALIC && text.getSpanEnd(span) == text.length();
        }
        assertTrue(italic);
    }

    @Test
    public void malformedFilesFailToDecode() throws Exception {
        // a cue whose timing line is broken is dropped; the cues after it still decode
        Subtitle rest = decode("WEBVTT\n\n00:00:00.000 -> 00:00:01.000\nbroken\n\n00:01.000 --> 00:02.000\nkept\n");
        // The broken cue adds no events; the kept cue, whose timestamps omit the hours field,
        // gives the two events at 1 s and 2 s.
        assertEquals(2, rest.getEventTimeCount());
        assertEquals("kept", rest.getCues(1_000_000L).get(0).text.toString());
        // The first input lacks the WEBVTT header; the second puts a STYLE block after a cue, and
        // that also fails the decode.
        String[] bad = {"not a vtt\n\n00:00:00.000 --> 00:00:01.000\nx\n",
                "WEBVTT\n\n00:00:00.000 --> 00:00:01.000\nx\n\nSTYLE\n::cue { color: red }\n"};
        for (String vtt : bad) {
            try {
                decode(vtt);
                fail(vtt);
            } catch (SubtitleDecoderException expected) {
                // The header failure keeps media3's ParserException as its cause.
                assertEquals(vtt == bad[0], expected.getCause() instanceof ParserException);
            }
        }
    }
}

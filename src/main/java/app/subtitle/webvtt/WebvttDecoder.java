/*
 * Decodes a WebVTT byte buffer into a WebvttSubtitle. decode checks the header line and skips the
 * rest of the header block. It then uses peekBlockType to look at each block's first line without
 * consuming it. NOTE blocks go to skipNoteBlock, STYLE blocks to WebvttCssParser, and any other
 * block to WebvttCueParser along with the styles collected so far. byteReader and styleParser are
 * instance fields reused by every decode call, so one instance decodes one buffer at a time.
 */
package app.subtitle.webvtt;

import android.text.TextUtils;

import androidx.media3.common.ParserException;

import androidx.media3.common.util.ParsableByteArray;

import androidx.media3.extractor.text.SimpleSubtitleDecoder;
import androidx.media3.extractor.text.Subtitle;
import androidx.media3.extractor.text.SubtitleDecoderException;
import androidx.media3.extractor.text.webvtt.WebvttCssStyle;
import androidx.media3.extractor.text.webvtt.WebvttCueInfo;
import androidx.media3.extractor.text.webvtt.WebvttCueParser;
import androidx.media3.extractor.text.webvtt.WebvttParserUtil;

import java.util.ArrayList;
import java.util.List;

public final class WebvttDecoder extends SimpleSubtitleDecoder {

    private final ParsableByteArray byteReader;
    private final WebvttCssParser styleParser;

    public WebvttDecoder() {
        super("WebvttDecoder");
        byteReader = new ParsableByteArray();
        styleParser = new WebvttCssParser();
    }

    /**
     * Reads one line to classify the block, then restores the saved position so the handler reads
     * that line again. A null line means end of data. STYLE must be the whole line, while NOTE
     * only needs to be a prefix.
     */
    private static int peekBlockType(ParsableByteArray parsableWebvttData) {
        int searchOffset = parsableWebvttData.getPosition();
        String line = parsableWebvttData.readLine();
        int blockType = line == null ? BLOCK_TYPE_NONE
                : "STYLE".equals(line) ? BLOCK_TYPE_STYLE
                : line.startsWith("NOTE") ? BLOCK_TYPE_COMMENT
                : BLOCK_TYPE_TEXT;
        parsableWebvttData.setPosition(searchOffset);
        return blockType;
    }

    private static void skipNoteBlock(ParsableByteArray parsableWebvttData) {
        // TextUtils.isEmpty is true for null as well as "", so the loop ends at the blank line
        // closing the block or at end of data.
        while (!TextUtils.isEmpty(parsableWebvttData.readLine())) {
        }
    }

    @Override
    protected Subtitle decode(byte[] bytes, int length, boolean reset) throws SubtitleDecoderException {
        // Points the shared reader at the new bytes, limited to length, so nothing from an earlier
        // call is read.
        byteReader.reset(bytes, length);
        List<WebvttCssStyle> styles = new ArrayList<>();
        // Validate the first line of the file.
        try {
            WebvttParserUtil.validateWebvttHeaderLine(byteReader);
        } catch (ParserException e) {
            throw new SubtitleDecoderException(e);
        }

        // Skip the rest of the header block.
        while (!TextUtils.isEmpty(byteReader.readLine())) {
        }

        // Extract any style blocks and comment blocks, and extract cues.
        List<WebvttCueInfo> subtitles = new ArrayList<>();
        int event;
        while ((event = peekBlockType(byteReader)) != BLOCK_TYPE_NONE) {
            switch (event) {
                case BLOCK_TYPE_COMMENT:
                    skipNoteBlock(byteReader);
                    break;
                case BLOCK_TYPE_STYLE:
                    // The check uses the list of parsed cues, so a text block that produced no cue
                    // does not block a later STYLE block.
                    if (!subtitles.isEmpty()) {
                        throw new SubtitleDecoderException("A style block was found after the first cue.");
                    }
                    // Consuming the header first means parseBlock starts on the style rules
                    // themselves.
                    byteReader.readLine(); // Consume the "STYLE" header.
                    styles.addAll(styleParser.parseBlock(byteReader));
                    break;
                case BLOCK_TYPE_TEXT:
                    WebvttCueInfo cue =
                            WebvttCueParser.parseCue(byteReader, styles);
                    if (cue != null) {
                        subtitles.add(cue);
                    }
                    break;
                // Never reached, because BLOCK_TYPE_NONE ends the loop and every other value has
                // its own case.
                default:
                    break;
            }
        }

        return new WebvttSubtitle(subtitles);
    }

    // End of data.
    private static final int BLOCK_TYPE_NONE = 0;

    /**
     * The values are plain distinct tags; only their equality is used.
     */
    private static final int BLOCK_TYPE_COMMENT = 1;

    private static final int BLOCK_TYPE_STYLE = 2;

    private static final int BLOCK_TYPE_TEXT = 3;
}

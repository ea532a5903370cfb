package app.subtitle.webvtt;

import androidx.media3.common.util.ColorParser;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.text.webvtt.WebvttCssStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the "::cue" rules of a WebVTT STYLE block into media3 styles (media3's own parser is not
 * public). Selectors: none, #id, tag, .class, v[voice="name"]; properties: color,
 * background-color, font-weight, font-style, text-decoration, font-family.
 */
final class WebvttCssParser {

    /**
     * Group 1 is the selector inside ::cue(...), absent for a bare ::cue; group 2 is the body
     * between the braces, which cannot itself contain a closing brace.
     */
    private static final Pattern RULE = Pattern.compile("::cue(?:\\((.*?)\\))?\\s*\\{([^}]*)\\}");
    /**
     * Captures the voice name with or without quotes: [voice="Bob"] and [voice=Bob] both give Bob.
     */
    private static final Pattern VOICE = Pattern.compile("\\[voice=\"?([^\"\\]]*)\"?\\]");

    /** Consumes lines up to the first empty one and returns the styles they declare. */
    public List<WebvttCssStyle> parseBlock(ParsableByteArray input) {
        StringBuilder css = new StringBuilder();
        String line;
        // Stops at the blank line that ends the block or at the end of input; the blank line is
        // consumed too.
        while ((line = input.readLine()) != null && !line.isEmpty()) {
            css.append(line).append('\n');
        }
        // Comments are removed first so that braces or ::cue inside them cannot start or end a
        // rule.
        Matcher rule = RULE.matcher(css.toString().replaceAll("(?s)/\\*.*?\\*/", ""));
        List<WebvttCssStyle> styles = new ArrayList<>();
        while (rule.find()) {
            WebvttCssStyle style = new WebvttCssStyle();
            if (rule.group(1) != null) {
                setTarget(style, rule.group(1).trim());
            }
            for (String declaration : rule.group(2).split(";")) {
                int colon = declaration.indexOf(':');
                // A colon at index 0 or no colon at all, as in the empty piece after a trailing
                // semicolon, skips the declaration.
                if (colon > 0) {
                    setProperty(style, declaration.substring(0, colon).trim(),
                            declaration.substring(colon + 1).trim());
                }
            }
            styles.add(style);
        }
        return styles;
    }

    private static void setTarget(WebvttCssStyle style, String selector) {
        Matcher voice = VOICE.matcher(selector);
        if (voice.find()) {
            style.setTargetVoice(voice.group(1));
            // The voice part is cut off so the rest can still give a tag and classes:
            // v.loud[voice=Bob] leaves v.loud.
            selector = selector.substring(0, voice.start());
        }
        // An id selector sets only the id; nothing after # is split into classes.
        if (selector.startsWith("#")) {
            style.setTargetId(selector.substring(1));
            return;
        }
        // Example: b.red.big gives tag b and classes red and big; .red leaves parts[0] empty, so
        // only the class is set.
        String[] parts = selector.split("\\.");
        if (!parts[0].isEmpty()) {
            style.setTargetTagName(parts[0]);
        }
        if (parts.length > 1) {
            style.setTargetClasses(Arrays.copyOfRange(parts, 1, parts.length));
        }
    }

    private static void setProperty(WebvttCssStyle style, String name, String value) {
        try {
            switch (name) {
                case "color":
                    style.setFontColor(ColorParser.parseCssColor(value));
                    break;
                case "background-color":
                    style.setBackgroundColor(ColorParser.parseCssColor(value));
                    break;
                case "font-weight":
                    // Only the exact value bold sets bold; any other value, numeric weights
                    // included, clears it.
                    style.setBold("bold".equals(value));
                    break;
                case "font-style":
                    style.setItalic("italic".equals(value));
                    break;
                case "text-decoration":
                    style.setUnderline(value.contains("underline"));
                    style.setLinethrough(value.contains("line-through"));
                    break;
                case "font-family":
                    style.setFontFamily(value.replace("\"", ""));
                    break;
                default:
                    break;
            }
        } catch (IllegalArgumentException e) {
            // An unreadable colour leaves the property unset.
        }
    }
}

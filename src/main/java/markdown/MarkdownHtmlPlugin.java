package markdown;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * Drops the html tags the markdown parser does not style (it styles i, u and span; s, del and
 * strike are left for MarkdownStrikePlugin), keeping their text.
 */
public class MarkdownHtmlPlugin implements MarkdownPlugin {

    private static final Pattern OTHER_TAG =
            Pattern.compile("</?(?!(?:i|u|span|s|del|strike)\\b)[a-zA-Z][^>]*>");

    public static MarkdownHtmlPlugin create(Context context) {
        return new MarkdownHtmlPlugin();
    }

    @Override
    public String processMarkdown(String markdown) {
        return OTHER_TAG.matcher(markdown).replaceAll("");
    }
}

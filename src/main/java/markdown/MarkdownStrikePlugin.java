package markdown;

import java.util.regex.Pattern;

/** Turns html strikethrough (<s>, <del>, <strike>) into the parser's ~~text~~. */
public class MarkdownStrikePlugin implements MarkdownPlugin {

    private static final Pattern STRIKE_TAG = Pattern.compile("</?(?:s|del|strike)>");

    public static MarkdownStrikePlugin create() {
        return new MarkdownStrikePlugin();
    }

    @Override
    public String processMarkdown(String markdown) {
        return STRIKE_TAG.matcher(markdown).replaceAll("~~");
    }
}

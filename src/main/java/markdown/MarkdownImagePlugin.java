/*
 * Replaces every markdown image with a localised label string, which create reads once from
 * resources.
 */
package markdown;

import android.content.Context;

import com.zensatra.superplan.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shows each image of a note preview, ![alt](url), as a short "[image]" label. */
public class MarkdownImagePlugin implements MarkdownPlugin {

    /**
     * Alt text ends at the first ] and the url at the first ), so for example ![a](x.png) is
     * matched whole and becomes the label.
     */
    private static final Pattern IMAGE = Pattern.compile("!\\[[^\\]]*]\\([^)]*\\)");

    private final String label;

    private MarkdownImagePlugin(String label) {
        this.label = label;
    }

    public static MarkdownImagePlugin create(Context context) {
        return new MarkdownImagePlugin(context.getString(R.string.markdown_image_label));
    }

    @Override
    public String processMarkdown(String markdown) {
        // quoteReplacement keeps a $ or \ in the label from being read as a group reference.
        return IMAGE.matcher(markdown).replaceAll(Matcher.quoteReplacement(label));
    }
}

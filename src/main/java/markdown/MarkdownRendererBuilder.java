package markdown;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A reusable markdown renderer: builder(context).usePlugin(...).build(), then render(text). The
 * plugins rewrite the text in the order they were added, then MarkdownRenderer styles it.
 */
public class MarkdownRendererBuilder {

    private final Context context;
    private final List<MarkdownPlugin> plugins = new ArrayList<>();

    private MarkdownRendererBuilder(Context context) {
        this.context = context;
    }

    public static MarkdownRendererBuilder builder(Context context) {
        return new MarkdownRendererBuilder(context);
    }

    public MarkdownRendererBuilder usePlugin(MarkdownPlugin plugin) {
        plugins.add(plugin);
        return this;
    }

    public MarkdownRendererBuilder build() {
        return this;
    }

    public CharSequence render(String markdown) {
        String text = markdown == null ? "" : markdown;
        for (MarkdownPlugin plugin : plugins) {
            text = plugin.processMarkdown(text);
        }
        return MarkdownRenderer.render(context, text);
    }
}

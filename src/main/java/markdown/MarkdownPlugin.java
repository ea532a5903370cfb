package markdown;

/** A step of MarkdownRendererBuilder: rewrites the raw markdown before it is parsed. */
public interface MarkdownPlugin {

    String processMarkdown(String markdown);
}

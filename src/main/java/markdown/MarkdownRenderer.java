/*
 * Parses raw text into styled text; null yields empty text and an IOException is rethrown
 * unchecked.
 */
package markdown;

import android.content.Context;
import android.text.Spanned;

import java.io.IOException;

public class MarkdownRenderer {

    public static Spanned render(Context context, String raw){
        MarkdownParser parser = new MarkdownParser(context, raw);
        try {
            return parser.parse();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

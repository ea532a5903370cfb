/*
 * Colours Java-like source text by returning a SpannableString that carries ForegroundColorSpans.
 * highlight runs five passes in a fixed order: annotations, line comments, method-call names, null
 * literals, then a fixed keyword list. Each finder gathers the distinct regex matches in a set,
 * then finds every occurrence of each distinct text with indexOf over the remaining suffix. Span
 * positions therefore come from plain text search rather than from the match positions, and spans
 * from different passes may overlap.
 */
package app.note;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.zensatra.superplan.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeHighlighter {

    /**
     * Entries are matched as plain substrings with no word-boundary check. Entries with a trailing
     * space need a space after the word, while the others, such as "if", also match inside longer
     * words.
     */
    private String[] keywords = {"import ", "public ", "private ", "protected ", "static ",
            "true", "false", "new ", "class ", "extends ",
            "implements ", "boolean", "super", "void", "return",
            "int ", "long ", "float ", "double ", "String ",
            "if", "else", "switch", "case ", "break"};


    /**
     * Half-open character range [start, end) into the highlighted content.
     */
    public class Span {
        private int start;
        private int end;

        public int getEnd() {
            return end;
        }

        public int getStart() {
            return start;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public void setStart(int start) {
            this.start = start;
        }
    }

    private List<Span> findAnnotations(String content) {
        List<Span> roundBracketsList = new ArrayList<>();
        Pattern pattern = Pattern.compile("@[a-zA-Z]+\\s");
        Matcher matcher = pattern.matcher(content);
        Set<String> set = new HashSet<>();
        while (matcher.find()) {
            set.add(matcher.group(0));
        }

        // offset is the absolute index where the search resumes. start is relative to the suffix,
        // so offset is added back. For "a@Foo b@Foo ", the first hit gives 1..6, then the suffix
        // "b@Foo " gives 7..12.
        for (String item : set) {
            int start;
            int offset = 0;
            String sourceStr = content;
            do {
                start = sourceStr.indexOf(item);
                if (start != -1) {
                    Span span = new Span();
                    span.setStart(start + offset);
                    span.setEnd(start + item.length() + offset);
                    roundBracketsList.add(span);
                    offset = span.getEnd();
                    sourceStr = content.substring(offset);
                }
            } while (start != -1);
        }

        return roundBracketsList;
    }

    /**
     * The dot does not match a line break, so a match runs from "//" to the last whitespace on its
     * line. A comment on the last line with no trailing newline is covered only up to its last
     * space, or not at all if it has none.
     */
    private List<Span> findLineComments(String content) {
        List<Span> roundBracketsList = new ArrayList<>();
        Pattern pattern = Pattern.compile("//.*\\s");
        Matcher matcher = pattern.matcher(content);
        Set<String> set = new HashSet<>();
        while (matcher.find()) {
            set.add(matcher.group(0));
        }

        for (String item : set) {
            int start;
            int offset = 0;
            String sourceStr = content;
            do {
                start = sourceStr.indexOf(item);
                if (start != -1) {
                    Span span = new Span();
                    span.setStart(start + offset);
                    span.setEnd(start + item.length() + offset);
                    roundBracketsList.add(span);
                    offset = span.getEnd();
                    sourceStr = content.substring(offset);
                }
            } while (start != -1);
        }

        return roundBracketsList;
    }

    /**
     * Matches a whitespace character, letters, then "(", and the span includes both ends.
     * highlight drops the bracket, and a call written right after a dot is not matched.
     */
    private List<Span> findMethodCalls(String content) {
        List<Span> roundBracketsList = new ArrayList<>();
        Pattern pattern = Pattern.compile("\\s[a-zA-Z]+\\(");
        Matcher matcher = pattern.matcher(content);
        Set<String> set = new HashSet<>();
        while (matcher.find()) {
            set.add(matcher.group(0));
        }

        for (String item : set) {
            int start;
            int offset = 0;
            String sourceStr = content;
            do {
                start = sourceStr.indexOf(item);
                if (start != -1) {
                    Span span = new Span();
                    span.setStart(start + offset);
                    span.setEnd(start + item.length() + offset);
                    roundBracketsList.add(span);
                    offset = span.getEnd();
                    sourceStr = content.substring(offset);
                }
            } while (start != -1);
        }

        return roundBracketsList;
    }

    /**
     * Each match carries one non-identifier character on either side of "null". The start is
     * shifted past the leading one and highlight drops the trailing one: " null;" at index 10
     * yields span 11..16, coloured 11..15.
     */
    private List<Span> findNullLiterals(String content) {
        List<Span> roundBracketsList = new ArrayList<>();
        Pattern pattern = Pattern.compile("([^0-9a-zA-Z])null([^0-9a-zA-Z])");
        Matcher matcher = pattern.matcher(content);
        Set<String> set = new HashSet<>();
        while (matcher.find()) {
            set.add(matcher.group(0));
        }

        for (String item : set) {
            int start;
            int offset = 0;
            String sourceStr = content;
            do {
                start = sourceStr.indexOf(item);
                if (start != -1) {
                    Span span = new Span();
                    // skip the leading non-identifier character of the match
                    span.setStart(1 + start + offset);
                    span.setEnd(start + item.length() + offset);
                    roundBracketsList.add(span);
                    offset = span.getEnd();
                    sourceStr = content.substring(offset);
                }
            } while (start != -1);
        }

        return roundBracketsList;
    }

    /**
     * Comment, method and null spans are added after annotation spans and before keyword spans, so
     * text such as "public" inside a comment gets both a comment span and a keyword span.
     */
    public SpannableString highlight(Context context, String content) {
        SpannableString spannableString = new SpannableString(content);

        // 1、识别@ 注解
        List<Span> annotationsSpans = findAnnotations(content);
        for (Span span : annotationsSpans) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.comment_tag));
            spannableString.setSpan(colorSpan, span.getStart(), span.getEnd(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 2、识别 // 注解
        List<Span> commentSpan = findLineComments(content);
        for (Span span : commentSpan) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.comment));
            spannableString.setSpan(colorSpan, span.getStart(), span.getEnd(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 3、识别 () 方法内容
        List<Span> methodCallsSpan = findMethodCalls(content);
        for (Span span : methodCallsSpan) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.keyword_tag));
            // end − 1 excludes the opening bracket, leaving the leading whitespace and the method
            // name coloured.
            spannableString.setSpan(colorSpan, span.getStart(), span.getEnd() - 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 4、识别 null 内容
        List<Span> nullSpan = findNullLiterals(content);
        for (Span span : nullSpan) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.keywords));
            // end − 1 drops the trailing delimiter, leaving exactly the four letters of "null".
            spannableString.setSpan(colorSpan, span.getStart(), span.getEnd() - 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 5、识别 关键词 内容
        List<Span> keywordSpan = new ArrayList<>();
        // The same suffix search as the finders, but over the fixed keyword list with no regex, so
        // every occurrence of each entry gets its own span.
        for (String item : keywords) {
            int start;
            int offset = 0;
            String sourceStr = content;
            do {
                start = sourceStr.indexOf(item);
                if (start != -1) {
                    Span span = new Span();
                    span.setStart(start + offset);
                    span.setEnd(start + item.length() + offset);
                    keywordSpan.add(span);
                    offset = span.getEnd();
                    sourceStr = content.substring(offset);
                }
            } while (start != -1);
        }
        for (Span span : keywordSpan) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.keywords));
            spannableString.setSpan(colorSpan, span.getStart(), span.getEnd(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }
}

/*
 * Turns markdown-like text, which may also carry HTML span, i and u tags, into one Spannable.
 * parse reads every line into a MarkdownLine, then parseLines sends each line through
 * handleCodeLine, which tracks fenced code blocks across lines in shared fields. Lines left as
 * normal text get a block prefix rule (task, bullet or quote) and then the inline rules, each
 * rewriting the line's styled text in place or replacing it, and build joins the results with
 * newlines. The matchers are static, so each use resets one onto new input.
 */
package markdown;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.zensatra.superplan.activity.note.NoteDetailActivity;
import com.zensatra.superplan.activity.note.TemplateNoteActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.note.SpanFactory;
import org.jsoup.Jsoup;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;

public class MarkdownParser {

    /**
     * Handed to the SpanFactory builders that take a context; for annotation spans its activity
     * type also decides where the note id comes from.
     */
    private Context context;
    private BufferedReader reader;

    /**
     * Code-block state that outlives a single line: inCodeBlock is true from an opening fence
     * until the next fence, codeBuffer gathers the block's text, and codeBlock is the opening line
     * whose styled text becomes the whole block.
     */
    private boolean inCodeBlock = false;
    private StringBuilder codeBuffer = new StringBuilder();
    private MarkdownLine codeBlock;

    /**
     * Group 1 is the whole tag pair to replace and group 3 the shortest inner text, so
     * "<i>a</i><i>b</i>" gives two matches.
     */
    private static final Matcher italicMatcher = Pattern.compile("((<i>)(.*?)(</i>))").matcher("");

    /** 加粗*/
    private static final Matcher emMatcher = Pattern.compile("(([*])\\2([^*].*?)\\2\\2)").matcher("");

    /** 下划线 */
    private static final Matcher underlineMatcher = Pattern.compile("((<u>)(.*?)(</u>))").matcher("");

    /** 引用 */
    private static final Matcher quoteMatcher = Pattern.compile("^\\s{0,3}>\\s(.*)").matcher("");

    private static final Matcher bulletMatcher = Pattern.compile("^\\s{0,3}-\\s(.*)").matcher("");

    /**
     * Exactly one whitespace character between the brackets; group 2 is the task text.
     */
    private static final Matcher uncheckedMatcher = Pattern.compile("^\\s{0,3}(- \\[\\s\\])\\s(.*)").matcher("");

    /**
     * Only a lowercase x counts, so "- [X] a" falls through to the bullet rule.
     */
    private static final Matcher checkedMatcher = Pattern.compile("^\\s{0,3}(- \\[x\\])\\s(.*)").matcher("");

    /**
     * Two to four tildes, content not starting with '~', then the same run again via backreference
     * 2; "~~a~~" gives group 3 "a".
     */
    private static final Matcher strikeMatcher = Pattern.compile("((~{2,4})([^~].*?)\\2)").matcher("");

    private static final Matcher codeSpanMatcher = Pattern.compile("((`+)([^`].*?)\\2)").matcher("");

    /**
     * Text after the backticks, such as a language name, is allowed on the fence line.
     */
    private static final Matcher fenceMatcher = Pattern.compile("^\\s*```").matcher("");

    /**
     * Group 1 spans from '[' to ')'; group 2 is the link text with outer spaces trimmed, group 3
     * the target without whitespace, and an optional quoted title is matched only so it is removed
     * with the rest.
     */
    private static final Matcher linkMatcher = Pattern.compile(".*?(\\[\\s*(.*?)\\s*]\\(\\s*(\\S*?)(\\s+(['\"])(.*?)\\5)?\\s*?\\))").matcher("");

    /**
     * A whole line of at least three '-' or '*' characters, mixed and spaced freely, such as "- -
     * -" or "*-*".
     */
    private static final Matcher ruleMatcher = Pattern.compile("^\\s*([-*]\\s*){3,}$").matcher("");

    MarkdownParser(Context context, BufferedReader reader){
        this.reader = reader;
        this.context = context;
    }

    /**
     * A null string is read as empty text, which yields no lines and an empty result.
     */
    MarkdownParser(Context context, String raw){
        this(context, new BufferedReader(new StringReader(raw == null ? "" : raw)));
    }

    private List<MarkdownLine> readLines() throws IOException {
        List<MarkdownLine> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null){
            lines.add(new MarkdownLine(line));
        }
        return lines;
    }

    /**
     * Adds a newline after each emitted line except the last in the list and code-block start
     * lines, whose buffered text already ends in one. For "a", "```", "x", "```", "b" the start
     * line holds "\nx\n\n", so the result is "a\n\nx\n\nb".
     */
    private Spannable build(List<MarkdownLine> lines){
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < lines.size(); i++){
            MarkdownLine line = lines.get(i);
            // 代码块内容行已合并到起始行
            if (line.getType() == 11)
                continue;
            CharSequence text = line.getStyledText();
            spannableStringBuilder.append(text);
            if (i != lines.size() - 1 && line.getType() != 10){
                spannableStringBuilder.append('\n');
            }
        }
        return spannableStringBuilder;
    }

    /**
     * handleCodeLine must run first so fence and block-content lines are marked and kept away from
     * the markdown rules; the inline rules then search the text the prefix rule produced.
     */
    private Spannable parseLines(List<MarkdownLine> lines){
        if(lines.size() == 0){
            return new SpannableStringBuilder("");
        }

        for(MarkdownLine line : lines){
            handleCodeLine(line);
            if (line.getType() != 0)
                continue;
            parseBlockPrefix(line);
            parseInline(line);
        }
        return build(lines);

    }

    /**
     * Blank lines stay as they are. The loop scans the raw text for trigger characters: the first
     * '*', 'i', 'u', '-', '[', '~' or '`' runs its rule once, which replaces every match by
     * recursion, and later occurrences of that character are skipped. Any 'i' or 'u', even inside
     * a word, triggers the tag search.
     */
    private void parseInline(MarkdownLine line){
        if (TextUtils.isEmpty(line.getText().trim())){
            return;
        }

        // A line made only of '-' or '*' is a rule, whichever character it uses.
        if (ruleMatcher.reset(line.getText()).find()){
            this.parseRule(line);
            return;
        }

        applyHtmlSpans(line);

        // Length and characters come from the raw text, which never changes while the rules edit
        // the styled text, so replacements do not shift the scan.
        int length = line.textLength();
        for (int i = 0; i < length; i++){
            char c = line.getText().charAt(i);
            MarkdownLine.SpanType type = null;
            switch (c) {
                case '*':
                    type = MarkdownLine.SpanType.em;
                    if (line.hasSpan(type))
                        continue;
                    this.parseEmphasis(line);
                    break;
                case 'i':
                    type = MarkdownLine.SpanType.italic;
                    if (line.hasSpan(type))
                        continue;
                    this.parseItalic(line);
                    break;
                case 'u':
                    type = MarkdownLine.SpanType.underLine;
                    if (line.hasSpan(type))
                        continue;
                    this.parseUnderline(line);
                    break;
                case '-':
                    type = MarkdownLine.SpanType.gapLine;
                    if (line.hasSpan(type))
                        continue;
                    this.parseRule(line);
                    break;
                case '[':
                    type = MarkdownLine.SpanType.link;
                    if (line.hasSpan(type))
                        continue;
                    this.parseLink(line);
                    break;
                case '~':
                    type = MarkdownLine.SpanType.delete;
                    if (line.hasSpan(type))
                        continue;
                    this.parseStrike(line);
                    break;
                case '`':
                    type = MarkdownLine.SpanType.bubble;
                    if (line.hasSpan(type))
                        continue;
                    this.parseInlineCode(line);
                    break;
                default:
            }
            // Recorded whether or not the rule matched, so each rule is tried at most once per
            // line.
            if (type != null)
                line.addSpan(type);
        }
    }

    /**
     * Only the first ten characters are scanned, and the first '-' or '>' among them decides the
     * rule and ends the loop. The prefix patterns are anchored at the line start, so a later '-',
     * as in "ab - c", matches nothing and leaves the line unchanged.
     */
    private void parseBlockPrefix(MarkdownLine line){
        if (TextUtils.isEmpty(line.getText().trim())){
            return;
        }
        int length = line.textLength();
        int maxIndex = (length > 10) ? 10 : length;
        for (int i = 0; i < maxIndex; i++){
            char c = line.getText().charAt(i);
            switch (c) {
                case '-':
                    // A rule such as "- - -" also fits the bullet pattern and is left for
                    // parseInline.
                    if (ruleMatcher.reset(line.getText()).find())
                        break;
                    // Tasks are tried first because "- [ ] a" also fits the bullet pattern;
                    // parseTask returns false for a non-task line.
                    if(this.parseTask(line))
                        break;
                    this.parseBullet(line);
                    break;
                case '>':
                    this.parseQuote(line);
                    break;
                default:
                    continue;
            }
            break;
        }
    }

    /**
     * Each span Jsoup finds has its unescaped outer HTML located in the current styled text and
     * replaced by its styled inner text. A classless span is checked for color, then
     * background-color, then font-size, applying only the first found; class "annotation" builds
     * an annotation span; other spans are skipped. If Jsoup's regenerated HTML differs from the
     * source, indexOf returns -1 and the span is skipped.
     */
    private void applyHtmlSpans(MarkdownLine line) {
        Document doc = Jsoup.parse(line.getText());
        // Stops pretty printing from adding indentation and line breaks to outerHtml, which would
        // keep it from matching the source text.
        doc.outputSettings().prettyPrint(false);
        for (Element element : doc.select("span")){
            String data = Entities.unescape(element.outerHtml());
            String temp = Entities.unescape(element.text());
            String style = element.attr("style");
            String cssClass = element.attr("class");

            int s = 0;
            int e = 0;
            SpannableStringBuilder result = null;
            SpannableStringBuilder spannableStringBuilder = null;

            if (TextUtils.isEmpty(cssClass)) {
                // The lookbehind keeps "background-color: red" from matching here, so it falls
                // through to the background branch.
                Pattern colorRegex = Pattern.compile("(?<!-)color:\\s*([^;\\s]+)");
                Matcher matcher = colorRegex.matcher(style);
                if (matcher.find()){
                    String color = matcher.group(1);
                    spannableStringBuilder = (SpannableStringBuilder) line.getStyledText();
                    s = spannableStringBuilder.toString().indexOf(data);
                    e = s + data.length();
                    if(s < 0)
                        continue;
                    result = SpanFactory.applyTextColor(temp, color);
                }else {
                    Pattern bgRegex = Pattern.compile("background-color:\\s*([^;\\s]+)");
                    matcher = bgRegex.matcher(style);
                    if (matcher.find()){
                        String color = matcher.group(1);
                        spannableStringBuilder = (SpannableStringBuilder) line.getStyledText();
                        s = spannableStringBuilder.toString().indexOf(data);
                        e = s + data.length();
                        if(s < 0)
                            continue;
                        result = SpanFactory.applyBackgroundColor(temp, color);
                    }else {
                        Pattern sizeRegex = Pattern.compile("font-size:\\s*(\\d+)");
                        matcher = sizeRegex.matcher(style);
                        if (matcher.find()){
                            // The size is the whole number at the value's start; a unit or space after it
                            // is left out.
                            int fontSize = Integer.parseInt(matcher.group(1));
                            spannableStringBuilder = (SpannableStringBuilder) line.getStyledText();
                            s = spannableStringBuilder.toString().indexOf(data);
                            e = s + data.length();
                            if(s < 0)
                                continue;
                            result = SpanFactory.applyTextSize(temp, fontSize);
                        }else {
                            continue;
                        }
                    }
                }
            }else if ("annotation".equals(cssClass)){
                String id = element.attr("id");
                spannableStringBuilder = (SpannableStringBuilder) line.getStyledText();
                s = spannableStringBuilder.toString().indexOf(data);
                e = s + data.length();
                if(s < 0)
                    continue;
                // Any context other than the note activities gives an empty note id.
                String noteId = (context instanceof NoteDetailActivity || context instanceof TemplateNoteActivity)
                        ? ((NoteDetailActivity)context).getNoteId()
                        : "";
                // An empty id becomes 0; a non-numeric id makes parseInt throw
                // NumberFormatException.
                result = SpanFactory.createAnnotationSpan(context, TextUtils.isEmpty(id) ? 0 : Integer.parseInt(id), noteId, temp);
            }else {
                continue;
            }
            // Only the first occurrence is replaced per element, so two identical spans are
            // handled in turn as each earlier copy disappears.
            spannableStringBuilder.replace(s, e, result);
        }

    }

    /**
     * Only the text after the marker goes to applyBulletList, dropping the '-' and indent; "  - "
     * with nothing after it keeps its styled text and still returns true.
     */
    public boolean parseBullet(MarkdownLine line) {
        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) line.getStyledText();
        Matcher matcher = bulletMatcher.reset(spannableStringBuilder);
        if(matcher.find()){
            CharSequence temp = (SpannableStringBuilder)spannableStringBuilder.subSequence(matcher.start(1), matcher.end(1));
            CharSequence result = TextUtils.isEmpty(temp.toString()) ? line.getStyledText() : SpanFactory.applyBulletList(context, temp);
            line.setStyledText(result);
            return true;
        }
        return false;
    }

    /**
     * The whole styled text, marker included, goes to applyTaskList with a flag telling checked
     * from unchecked.
     */
    public boolean parseTask(MarkdownLine line) {
        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) line.getStyledText();
        SpannableStringBuilder result = null;

        Matcher matcher = uncheckedMatcher.reset(spannableStringBuilder);
        if(matcher.find()){
            result = SpanFactory.applyTaskList(context, spannableStringBuilder, false);
        }else {
            matcher = checkedMatcher.reset(spannableStringBuilder);
            if(matcher.find()){
                result = SpanFactory.applyTaskList(context, spannableStringBuilder, true);
            }else {
                return false;
            }
        }

        line.setStyledText(result);
        return true;
    }

    /**
     * Each call replaces the first match, delimiters and all, with its styled inner text, then
     * calls itself on the edited text until nothing matches; "`a` and `b`" takes three calls.
     * parseStrike, parseEmphasis, parseItalic, parseUnderline and parseLink follow the same
     * pattern.
     */
    public boolean parseInlineCode(MarkdownLine line) {
        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) line.getStyledText();
        Matcher matcher = codeSpanMatcher.reset(spannableStringBuilder);
        if(matcher.find()){
            CharSequence tempText = (SpannableStringBuilder)spannableStringBuilder.subSequence(matcher.start(3), matcher.end(3));
            CharSequence tempText1 = SpanFactory.applyLeadingMargin(tempText);
            spannableStringBuilder.replace(matcher.start(1), matcher.end(1), tempText1);
            this.parseInlineCode(line);
            return true;
        }
        return false;
    }

    /**
     * On the closing fence, any text left after removing ``` joins the block, the line is marked
     * as content so build skips it, and the opening line receives the styled buffer; the reset
     * state lets the next fence open a new block.
     */
    public void closeCodeBlock(MarkdownLine line) {
        String fence = line.getText().replace("```", "");

        codeBuffer.append(fence).append("\n");
        line.setStyledText(fence);
        line.setType(11);
        if(codeBlock != null){
            CharSequence cs = SpanFactory.applyTypeface(context, codeBuffer.toString());
            codeBlock.setStyledText(cs);
        }
        codeBlock = null;
        inCodeBlock = false;
        codeBuffer.delete(0, codeBuffer.length());
    }

    /**
     * The opening fence's text with the backticks removed seeds the buffer, so "```java" starts it
     * with "java\n".
     */
    public boolean openCodeBlock(MarkdownLine line) {
        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) line.getStyledText();
        Matcher matcher = fenceMatcher.reset(spannableStringBuilder);
        if(matcher.find() && !inCodeBlock){
            inCodeBlock = true;
            codeBlock = line;
            line.setType(10);

            String fence = line.getText().replace("```", "");
            codeBuffer.append(fence).append("\n");
            return true;
        }
        return false;
    }

    public boolean parseStrike(MarkdownLine line) {
        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) line.getStyledText();
        Matcher matcher = strikeMatcher.reset(spannableStringBuilder);
        if(matcher.find()){
            CharSequence tempText = (SpannableStringBuilder)spannableStringBuilder.subSequence(matcher.start(3), matcher.end(3));
            CharSequence tempText1 = SpanFactory.applyStrikethrough(context, tempText);
            spannableStringBuilder.replace(matcher.start(1), matcher.end(1), tempText1);
            this.parseStrike(line);
            return true;
        }
        return false;
    }

    /**
     * The '**' pairs are removed with the match; "**a** b" becomes "a b" with a styled.
     */
    public boolean parseEmphasis(MarkdownLine line) {
        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) line.getStyledText();
        Matcher matcher = emMatcher.reset(spannableStringBuilder);
        if(matcher.find()){
            CharSequence tempText = (SpannableStringBuilder)spannableStringBuilder.subSequence(matcher.start(3), matcher.end(3));
            CharSequence tempText1 = SpanFactory.applyFontSpan(context, tempText);
            spannableStringBuilder.replace(matcher.start(1), matcher.end(1), tempText1);
            this.parseEmphasis(line);
            return true;
        }
        return false;
    }

    public boolean parseRule(MarkdownLine line) {
        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) line.getStyledText();
        Matcher matcher = ruleMatcher.reset(spannableStringBuilder);
        if(matcher.find()){
            CharSequence result = SpanFactory.applyThemeSpan(context, spannableStringBuilder);
            line.setStyledText(result);
            return true;
        }
        return false;
    }

    public boolean parseItalic(MarkdownLine line) {
        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) line.getStyledText();
        Matcher matcher = italicMatcher.reset(spannableStringBuilder);
        if(matcher.find()){
            CharSequence tempText = (SpannableStringBuilder)spannableStringBuilder.subSequence(matcher.start(3), matcher.end(3));
            CharSequence tempText1 = SpanFactory.applyItalic(tempText);
            spannableStringBuilder.replace(matcher.start(1), matcher.end(1), tempText1);
            this.parseItalic(line);
            return true;
        }
        return false;
    }

    /**
     * In "see [docs]( page.html 't' )" the part from '[' to ')' becomes a link on "docs" to
     * "page.html".
     */
    public boolean parseLink(MarkdownLine line) {
        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) line.getStyledText();
        Matcher matcher = linkMatcher.reset(spannableStringBuilder);
        if(matcher.find()){
            String temp = matcher.group(2);
            String href = matcher.group(3);
            CharSequence result = SpanFactory.applyLink(temp, href);
            spannableStringBuilder.replace(matcher.start(1), matcher.end(1), result);
            this.parseLink(line);
            return true;
        }
        return false;
    }

    /**
     * All lines are read before parsing because build needs the full list to leave the newline off
     * the last line.
     */
    public Spannable parse() throws IOException {
        List<MarkdownLine> lines = readLines();
        return parseLines(lines);
    }

    /**
     * Only the text after "> " goes to applyQuote; "> " alone keeps the line unchanged.
     */
    public boolean parseQuote(MarkdownLine line) {
        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) line.getStyledText();
        Matcher matcher = quoteMatcher.reset(spannableStringBuilder);
        if(matcher.find()){
            CharSequence tempText = (SpannableStringBuilder)spannableStringBuilder.subSequence(matcher.start(1), matcher.end(1));
            CharSequence result = TextUtils.isEmpty(tempText.toString()) ? line.getStyledText() : SpanFactory.applyQuote(context, tempText);
            line.setStyledText(result);
            return true;
        }
        return false;
    }

    /**
     * Inside a block, a fence line closes it and every other line becomes content: marked for
     * build to skip, appended raw without markdown parsing, and the start line's styled text
     * rebuilt from the buffer, so a block with no closing fence still shows its content.
     */
    public void handleCodeLine(MarkdownLine line) {
        if(!inCodeBlock){
            if(openCodeBlock(line))
                return;
        }else {
            Matcher matcher = fenceMatcher.reset(line.getText());
            if(matcher.find()){
                closeCodeBlock(line);
                return;
            }else {
                line.setType(11);
                codeBuffer.append(line.getText()).append("\n");
                if(codeBlock != null){
                    codeBlock.setStyledText(SpanFactory.applyTypeface(context, codeBuffer.toString()));
                }
            }
        }
    }

    public boolean parseUnderline(MarkdownLine line) {
        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) line.getStyledText();
        Matcher matcher = underlineMatcher.reset(spannableStringBuilder);
        if(matcher.find()){
            CharSequence tempText = (SpannableStringBuilder)spannableStringBuilder.subSequence(matcher.start(3), matcher.end(3));
            CharSequence result = SpanFactory.applyUnderline(tempText);
            spannableStringBuilder.replace(matcher.start(1), matcher.end(1), result);
            this.parseUnderline(line);
            return true;
        }
        return false;
    }

}

/*
 * Builds styled text for the note editor: each static method takes a character sequence, wraps it
 * in a SpannableStringBuilder and attaches one or more spans over the whole text or a fixed
 * leading range. The quote, task-list and bullet methods first remove spans of their own kinds, so
 * applying them again replaces the style rather than stacking it. SpannableStringBuilder.valueOf
 * returns the same object when given a SpannableStringBuilder, so most of these methods change the
 * caller's builder in place; applyThemeSpan always copies. The annotation and link methods pair a
 * display span with a ClickableSpan, whose click opens a dialog or a browser.
 */
package app.note;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;

import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.event.note.DeleteAnnotationSpanEvent;
import com.zensatra.superplan.notestyle.CustomBackgroundColorSpan;
import com.zensatra.superplan.notestyle.CustomTextColorSpan;
import com.zensatra.superplan.notestyle.CustomTextSizeSpan;
import com.zensatra.superplan.notestyle.FontSpan;
import com.zensatra.superplan.notestyle.ItalicSpan;
import com.zensatra.superplan.notestyle.MarkDownBulletSpan;
import com.zensatra.superplan.notestyle.MarkDownQuoteSpan;
import com.zensatra.superplan.notestyle.MyForegroundColorSpan;
import com.zensatra.superplan.notestyle.tasklist.TaskListStrikethroughSpan;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.widget.note.NoteEditText;

import app.span.AnnotationSpan;
import app.span.BubbleSpan;
import app.span.BulletMarkSpan;
import app.span.LinkSpan;
import app.span.ThemeSpan;
import app.span.TypefaceSpan;

import app.tasklist.ListMarkerSpan;
import app.tasklist.StyleMarkerSpan;
import app.tasklist.TaskListTextSpan;

import org.greenrobot.eventbus.EventBus;

import app.resource.ResourceUtils;
import app.style.ColorStateSpec;

import app.fragment.MarkBlockSettingFragment;
import app.fragment.NoteAnnotationDialog;

public class SpanFactory {

    /**
     * Puts a ClickableSpan and an AnnotationSpan over all of source. The annotation span keeps a
     * reference to the clickable one, so code that finds either span can reach the other. A click
     * opens NoteAnnotationDialog for this annotation and note, and confirming it posts a delete
     * event.
     */
    public static SpannableStringBuilder createAnnotationSpan(
            Context context,
            int annotationId,
            String noteId,
            CharSequence source) {
        SpannableStringBuilder spannableStringBuilder = SpannableStringBuilder.valueOf(source);
        final AnnotationSpan annotationSpan = new AnnotationSpan(String.valueOf(source));
        annotationSpan.setAnnotationId(annotationId);
        ClickableSpan clickableSpan =
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        NoteAnnotationDialog dialog =
                                new NoteAnnotationDialog(annotationId, noteId, String.valueOf(source));
                        // The cast needs the context to be a BaseActivity; any other context fails
                        // only when the span is clicked, not when it is created.
                        dialog.show(
                                ((BaseActivity) context).getSupportFragmentManager(),
                                MarkBlockSettingFragment.TAG);
                        // The confirm listener is attached after show, capturing the clicked
                        // widget so deleteAnnotationSpan can check its type.
                        dialog.setConfirmListener(v -> deleteAnnotationSpan(widget, noteId, annotationSpan, v));
                    }
                };
        annotationSpan.setClickableSpan(clickableSpan);
        // EXCLUSIVE_EXCLUSIVE means text typed at either edge of the annotated range is not
        // covered by these spans.
        spannableStringBuilder.setSpan(
                clickableSpan, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(
                annotationSpan, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    private static void deleteAnnotationSpan(
            View widget, String noteId, AnnotationSpan annotationSpan, View v) {
        // Only clicks inside a NoteEditText post the event. Its subscriber receives the note id
        // and the exact span object to remove.
        if (widget instanceof NoteEditText) {
            EventBus.getDefault().post(new DeleteAnnotationSpanEvent(noteId, annotationSpan));
        }
    }

    /**
     * Builds the same annotation span and click handling as createAnnotationSpan but attaches
     * nothing to any text; placing the span and its clickable span is left to the caller.
     */
    public static AnnotationSpan createAnnotation(
            Context context, int annotationId, String noteId, CharSequence source) {
        AnnotationSpan annotationSpan = new AnnotationSpan(String.valueOf(source));
        annotationSpan.setAnnotationId(annotationId);
        ClickableSpan clickableSpan =
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        NoteAnnotationDialog dialog =
                                new NoteAnnotationDialog(annotationId, noteId, String.valueOf(source));
                        dialog.show(
                                ((BaseActivity) context).getSupportFragmentManager(),
                                MarkBlockSettingFragment.TAG);
                        dialog.setConfirmListener(v -> deleteAnnotationSpan(widget, noteId, annotationSpan, v));
                    }
                };
        annotationSpan.setClickableSpan(clickableSpan);
        return annotationSpan;
    }

    /**
     * Removes any quote and foreground color spans first. It then marks all of source with a quote
     * bar color and a text color, and marks the first character with a BulletMarkSpan.
     */
    public static SpannableStringBuilder applyQuote(Context context, CharSequence source) {
        SpannableStringBuilder spannableString = SpannableStringBuilder.valueOf(source);
        // getSpans returns a copy of the span array, so removing spans inside this loop is
        // allowed.
        for (Object obj : spannableString.getSpans(0, source.length(), Object.class)) {
            if (obj instanceof MarkDownQuoteSpan) {
                spannableString.removeSpan(obj);
            } else if (obj instanceof MyForegroundColorSpan) {
                spannableString.removeSpan(obj);
            }
        }
        MarkDownQuoteSpan quoteSpan =
                new MarkDownQuoteSpan(context.getResources().getColor(R.color.color_FF4E5A7B));
        quoteSpan.setText(source);
        MyForegroundColorSpan colorSpan =
                new MyForegroundColorSpan(context.getResources().getColor(R.color.color_FF3C4263));
        colorSpan.setText(source);
        BulletMarkSpan bulletMarkSpan = new BulletMarkSpan();
        spannableString.setSpan(colorSpan, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(quoteSpan, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The range 0 to 1 needs at least one character; an empty source makes setSpan throw
        // IndexOutOfBoundsException.
        spannableString.setSpan(bulletMarkSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The LinkSpan keeps the url and a color, and a click opens the url with ACTION_VIEW.
     */
    public static SpannableStringBuilder applyLink(CharSequence source, String url) {
        SpannableStringBuilder spannableString = SpannableStringBuilder.valueOf(source);
        LinkSpan span = new LinkSpan(url, 0xDC3E7BC9);
        ClickableSpan clickableSpan =
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Uri uri = Uri.parse(url);
                        Context context = widget.getContext();
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Passing the package name as the browser application id lets a browser
                        // reuse one window for links opened from this app.
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.w("URLSpan", "Activity was not found for intent, " + intent.toString());
                        }
                    }
                };
        span.setClickableSpan(clickableSpan);
        spannableString.setSpan(clickableSpan, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(span, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableStringBuilder applyItalic(CharSequence source) {
        SpannableStringBuilder spannableString = SpannableStringBuilder.valueOf(source);
        ItalicSpan italicSpan = new ItalicSpan(1.0f, 2, 0xDF000000);
        spannableString.setSpan(italicSpan, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The icon typeface spans the builder's whole length, so the text draws as glyphs from that
     * font.
     */
    public static SpannableStringBuilder applyTypeface(Context context, CharSequence source) {
        SpannableStringBuilder spannableString = SpannableStringBuilder.valueOf(source);
        TypefaceSpan typefaceSpan =
                new TypefaceSpan(ResourceUtils.getIconTypeface(context));
        spannableString.setSpan(
                typefaceSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Turns source into a checklist item. It first strips existing list marker, style marker, task
     * text and task strikethrough spans, so toggling the checked state rebuilds them from scratch.
     * The list marker spans the whole text and is linked to a style marker that holds the checked
     * state and its colors.
     */
    public static SpannableStringBuilder applyTaskList(
            Context context, CharSequence source, boolean isChecked) {
        SpannableStringBuilder spannableString = SpannableStringBuilder.valueOf(source);
        for (Object obj : spannableString.getSpans(0, source.length(), Object.class)) {
            if (obj instanceof ListMarkerSpan) {
                spannableString.removeSpan(obj);
            } else if (obj instanceof StyleMarkerSpan) {
                spannableString.removeSpan(obj);
            } else if (obj instanceof TaskListTextSpan) {
                spannableString.removeSpan(obj);
            } else if (obj instanceof TaskListStrikethroughSpan) {
                spannableString.removeSpan(obj);
            }
        }

        ListMarkerSpan listMarkerSpan = new ListMarkerSpan(ResourceUtils.getIconTypeface(context));

        StyleMarkerSpan styleMarkerSpan =
                new StyleMarkerSpan(ResourceUtils.getIconTypeface(context), new
                ColorStateSpec(0xDF000000, 0xDF000000, 0xDFFFFFFF), isChecked);
        TaskListStrikethroughSpan taskListStrikethroughSpan = new TaskListStrikethroughSpan();
        // 处于选中状态需要显示划线
        if (isChecked) {
            spannableString.setSpan(
                    taskListStrikethroughSpan, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        listMarkerSpan.setStyleMarker(styleMarkerSpan);
        styleMarkerSpan.setChecked(isChecked);
        // The text span is given the style marker so both refer to the same checked state.
        TaskListTextSpan listTextSpan = new TaskListTextSpan(styleMarkerSpan);
        listTextSpan.setText(source);
        // Both spans cover the fixed range 0 to 6, so source must be at least six characters long
        // or setSpan throws IndexOutOfBoundsException.
        spannableString.setSpan(styleMarkerSpan, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(listTextSpan, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(listMarkerSpan, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Uses the platform StrikethroughSpan rather than TaskListStrikethroughSpan, so
     * applyTaskList's cleanup leaves this one in place.
     */
    public static SpannableStringBuilder applyStrikethrough(Context context, CharSequence source) {
        SpannableStringBuilder spannableString = SpannableStringBuilder.valueOf(source);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        spannableString.setSpan(strikethroughSpan, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableStringBuilder applyFontSpan(Context context, CharSequence source) {
        SpannableStringBuilder spannableString = SpannableStringBuilder.valueOf(source);
        FontSpan fontSpan = new FontSpan(1.0f, 1, 0xDF000000);
        // The text itself is stored as the font family name, so source is expected to be that
        // name.
        fontSpan.setFontFamily(String.valueOf(source));
        spannableString.setSpan(fontSpan, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableStringBuilder applyUnderline(CharSequence source) {
        SpannableStringBuilder spannableString = SpannableStringBuilder.valueOf(source);
        UnderlineSpan span = new UnderlineSpan();
        spannableString.setSpan(span, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Replaces the bullet style on source and places a BulletMarkSpan on its first character.
     */
    public static SpannableStringBuilder applyBulletList(Context context, CharSequence source) {
        SpannableStringBuilder spannableString = SpannableStringBuilder.valueOf(source);
        for (Object obj : spannableString.getSpans(0, source.length(), Object.class)) {
            if (obj instanceof MarkDownBulletSpan) {
                spannableString.removeSpan(obj);
                // The loop stops after the first bullet span it finds, so if several overlap the
                // text, the others stay.
                break;
            }
        }
        MarkDownBulletSpan span = new MarkDownBulletSpan(0, 0xDF000000, 0);
        span.setText(source);
        BulletMarkSpan bulletMarkSpan = new BulletMarkSpan();
        spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The range 0 to 1 needs a non-empty source, or setSpan throws IndexOutOfBoundsException.
        spannableString.setSpan(bulletMarkSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableStringBuilder applyTextColor(CharSequence source, String color) {
        SpannableStringBuilder spannableString = SpannableStringBuilder.valueOf(source);
        // An empty color, a null color or the literal text "null" leaves the text without a color
        // span; the last case covers a null that was turned into a string.
        if (TextUtils.isEmpty(color) || "null".equals(color)) {
            return spannableString;
        }
        CustomTextColorSpan span = new CustomTextColorSpan(color);
        span.setText(source);
        spannableString.setSpan(span, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableStringBuilder applyTextSize(CharSequence source, int textSize) {
        SpannableStringBuilder spannableString = SpannableStringBuilder.valueOf(source);
        // textSize is passed through unchecked, so zero or negative values reach the span as they
        // are.
        CustomTextSizeSpan span = new CustomTextSizeSpan(textSize);
        span.setText(source);
        spannableString.setSpan(span, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableStringBuilder applyBackgroundColor(CharSequence source, String color) {
        SpannableStringBuilder spannableString = SpannableStringBuilder.valueOf(source);
        // Uses the same empty, null and "null" rule as applyTextColor.
        if (TextUtils.isEmpty(color) || "null".equals(color)) {
            return spannableString;
        }
        CustomBackgroundColorSpan span = new CustomBackgroundColorSpan(color);
        span.setText(source);
        spannableString.setSpan(span, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableStringBuilder applyThemeSpan(Context context, CharSequence source) {
        // The constructor always copies source, unlike valueOf, so the caller's builder is not
        // changed.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(source);
        // The span is sized from the current screen width, read once when it is created.
        ThemeSpan span = new ThemeSpan(CommonUtils.getScreenWidth(context));
        spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableStringBuilder applyLeadingMargin(CharSequence source) {
        SpannableStringBuilder spannableString = SpannableStringBuilder.valueOf(source);
        BubbleSpan span = new BubbleSpan(20);
        spannableString.setSpan(span, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}

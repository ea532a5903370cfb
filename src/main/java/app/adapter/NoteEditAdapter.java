/*
 * Drives a RecyclerView note editor in which each EditBean is one list item, bound by its type to
 * one of five layouts, with the bean's SpannableStringBuilder as the content the EditText views
 * are refreshed from. Watchers are attached to the EditText of the focused item and removed when
 * it loses focus: contentWatcher applies each edit to currentBean and then rewrites the view from
 * the bean, while plainWatcher copies the view's plain text back into the bean. The toolbar
 * methods (spans, bullet, checkbox, quote, image and code insertion) act on currentBean and
 * currentEditText, so a focus change or click must have set those first. Text edits, block
 * insertions and deleteItemAt push HistoryNodes onto the doubly linked undo list at historyHead,
 * and cursor, type and style changes are announced through EventBus.
 */
package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.ParcelableSpan;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.text.style.StyleSpan;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;

import app.upload.UploadCallback;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.note.CursorHeightEvent;
import com.zensatra.superplan.bean.event.note.EditBeanTypeChangeEvent;
import com.zensatra.superplan.bean.event.note.HistoryPreButtonStateEvent;
import com.zensatra.superplan.bean.event.note.ResetTextStyleEvent;
import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.bean.note.HistoryNode;
import com.zensatra.superplan.bean.note.RemoveSpanBean;
import com.zensatra.superplan.db.model.MyImage;
import com.zensatra.superplan.notestyle.FontSpan;
import com.zensatra.superplan.notestyle.MarkDownBulletSpan;
import com.zensatra.superplan.notestyle.MarkDownQuoteSpan;
import com.zensatra.superplan.notestyle.MyForegroundColorSpan;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.widget.note.NoteEditText;
import com.zensatra.superplan.widget.note.SpanLinkMovementMethod;

import app.tasklist.ListMarkerSpan;
import app.tasklist.StyleMarkerSpan;
import app.tasklist.TaskListTextSpan;

import app.note.CodeHighlighter;
import app.note.NoteLineUtils;
import app.note.NoteStyleUtils;
import app.note.SpanFactory;

import org.greenrobot.eventbus.EventBus;

import app.util.FileUploader;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteEditAdapter extends BaseMultiItemQuickAdapter<EditBean, BaseViewHolder> {

    /**
     * Registers one layout per item type 0 to 4; convert() branches on the same numbers, so a new
     * type needs both a layout here and a branch there.
     */
    public NoteEditAdapter() {
        super(null);
        addItemType(0, R.layout.item_note_normal);
        addItemType(1, R.layout.item_note_check);
        addItemType(2, R.layout.item_note_foucs);
        addItemType(3, R.layout.item_note_formula);
        addItemType(4, R.layout.item_image);
    }

    /**
     * The EditText and bean that the watchers and toolbar methods act on; they are set when an
     * item gains focus, is clicked, or is bound while its id equals focusedBeanId, and stay null
     * until then, which is why the toolbar methods check currentBean first.
     */
    private EditText currentEditText;
    private EditBean currentBean;
    /**
     * Id of the item that should hold focus; bindEditText compares each bound item with it to
     * restore focus and the cursor after notifyDataSetChanged rebuilds the views.
     */
    public Long focusedBeanId;
    /**
     * Newest node of the undo list; each record method links a new node after it through pre and
     * next and moves this pointer to it.
     */
    public HistoryNode historyHead;
    /**
     * Static, so shared by all adapter instances; set to true after each change contentWatcher
     * handles while not suppressed, and never cleared in this class.
     */
    public static boolean textEdited; //文字有变化吗？
    /**
     * Last known cursor offset in currentEditText, restored (clamped to the text length) when the
     * focused item is rebound.
     */
    public int cursorPosition = 0;
    /**
     * Type of the last focused or clicked bean, so EditBeanTypeChangeEvent is posted only when
     * focus moves to a bean of a different type.
     */
    private EditBean.ListItemType lastItemType;
    /**
     * Set in beforeTextChanged when the change replaces more characters than it adds (count -
     * after >= 1), for example a backspace with count 1 and after 0; onTextChanged then takes the
     * removal branch.
     */
    private boolean inserting = false;

    /**
     * The methods below set 1 (font), 2 (strikethrough), 30 (bullet list), 31 (quote) and 32
     * (checkbox); 0 means none and is what resetStyleMode restores. contentWatcher and
     * NoteStyleUtils.convertBlockStyle read it to decide how an edit is handled.
     */
    private int styleMode = 0; // 样式模式

    public boolean suppressTextChange = false;  // 禁止contentWatcher执行

    /**
     * Previous selection start reported by NoteEditText, so a cursor event is posted only when the
     * start moves; negative starts are dropped before the compare, so the initial -1 makes the
     * first report always count.
     */
    private int lastSelectionStart = -1;

    public TextWatcher contentWatcher;
    public TextWatcher plainWatcher;

    private CodeHighlighter codeHighlighter = new CodeHighlighter();

    /**
     * True for one text change when, in checkbox mode, a removal begins at the start of the cursor
     * line; onTextChanged then skips deleting from the bean and skips removeInlineSpansAndReset,
     * and afterTextChanged clears it.
     */
    private boolean spanAdjusting = false;


    {
        // Keeps currentBean's content in step with the focused EditText: each edit is applied to
        // the bean, then the whole EditText text is replaced from the bean so its spans show, with
        // this watcher detached during the replace so it does not handle its own change.
        contentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (suppressTextChange) {
                    return;
                }
                // Snapshots the text before the change unless the newest history node already
                // holds identical text, so callbacks with no change in between add no duplicate
                // undo steps.
                if (historyHead == null || !historyHead.getContent().toString().equals(s.toString())) {
                    recordTextHistory();
                }
                if (count - after >= 1) {
                    inserting = true;
                } else {
                    inserting = false;
                }
                // In checkbox mode a removal at the very start of the line strips the line's
                // marker spans before the characters go.
                if (inserting && styleMode == 32) {
                    int cursorLineStart = NoteLineUtils.getCursorLineStart(currentBean.getContent().toString(), currentEditText);
                    cursorPosition = currentEditText.getSelectionStart();
                    if (cursorLineStart == cursorPosition) {
                        spanAdjusting = true;
                    }
                    if (spanAdjusting) {
                        clearInlineSpans();
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (suppressTextChange) {
                    return;
                }
                if (inserting) {
                    SpannableStringBuilder sb = currentBean.getContent();
                    CharSequence delSeq = sb.subSequence(start + count, start + before);
                    if (!spanAdjusting) {
                        // Applies the removal to the bean: the removed range is [start + count,
                        // start + before). A backspace at offset 5 gives start 4, before 1, count
                        // 0, so index 4 is deleted. While spanAdjusting the bean is left as
                        // clearInlineSpans made it.
                        currentBean.getContent().delete(start + count, start + before);
                    }
                    cursorPosition = currentEditText.getSelectionStart();
                    currentEditText.removeTextChangedListener(this);
                    currentEditText.getText().replace(0,s.length(),currentBean.getContent());
                    currentEditText.addTextChangedListener(this);
                    // After a removal, bullet and quote modes end once the cursor line is empty;
                    // in checkbox mode the line's marker spans are dropped when the cursor sits at
                    // the line start.
                    if (styleMode == 30) {
                        resetStyleIfNoPrefix();
                    }
                    if (styleMode == 31) {
                        resetStyleIfNoPrefixSecondary();
                    }
                    if (styleMode == 32) {
                        if (!spanAdjusting) {
                            removeInlineSpansAndReset();
                        }
                    }
                } else if (count - before > 0) {
                    // Net insertion: only the characters past the replaced range, s[start +
                    // before, start + count), are new. An input method replacing "te" with "tea"
                    // at offset 0 gives before 2 and count 3, so "a" is inserted at index 2 of the
                    // bean.
                    char[] insertChar = new char[count - before];
                    s.toString().getChars(start + before, start + count, insertChar, 0);
                    String insertStr = new String(insertChar);
                    // An insertion point past the bean's end means the bean and the view no longer
                    // match; the insert is skipped and only logged.
                    if (start + before <= currentBean.getContent().length()) {
                        currentBean.getContent().insert(start + before, insertStr);
                    } else {
                        System.out.println("=====出错了 start=====>" + start + "   before:" + before);
                    }
                    Context context = getContext();
                    // convertBlockStyle may restyle the bean for the current styleMode and returns
                    // a cursor offset to apply once the view is refreshed, or a negative value to
                    // keep the cursor where the replace leaves it.
                    int result = NoteStyleUtils.convertBlockStyle(context, NoteEditAdapter.this, styleMode, insertStr, currentBean.getContent(), currentEditText, s, start, before, count);
                    currentEditText.removeTextChangedListener(this);
                    currentEditText.getText().replace(0,currentEditText.length(),currentBean.getContent());
                    if (result>=0){
                        currentEditText.setSelection(result);
                    }
                    currentEditText.addTextChangedListener(this);
                    // Marks this bean as focused so a later rebind restores focus and the cursor
                    // here.
                    focusedBeanId = currentBean.getId();
                    cursorPosition = currentEditText.getSelectionStart();
                }
                textEdited = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // spanAdjusting lasts for a single change only.
                spanAdjusting = false;
            }

        };

        // Used by items bound with plain text (types 0 and 3): after each change the bean gets a
        // fresh span-free copy of the view's text, so any styling in these items lives only in the
        // view.
        plainWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Unlike contentWatcher this ignores suppressTextChange, so history is recorded
                // for every change whose text differs from the newest snapshot.
                if (historyHead == null || !historyHead.getContent().toString().equals(s.toString())) {
                    recordTextHistory();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                currentBean.setContent(new SpannableStringBuilder(s.toString()));
                cursorPosition = currentEditText.getSelectionStart();
            }
        };
    }

    /**
     * Forces wrap_content height on every bind so a recycled view does not keep a height from its
     * previous item.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Dispatches on item type; a type outside 0 to 4 is left unbound.
     */
    @Override
    protected void convert(BaseViewHolder holder, EditBean item) {
        if (item.getItemType() == 0) {
            bindPlainText(holder, item);
        } else if (item.getItemType() == 1) {
            bindEditableText(holder, item);
        } else if (item.getItemType() == 2) {
            bindFocusTarget(holder, item);
        } else if (item.getItemType() == 3) {
            bindRenderedText(holder, item);
        } else if (item.getItemType() == 4) {
            bindImageItem(holder, item);
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        TextView textView = holder.getViewOrNull(R.id.et);
        if (textView != null) {
            // toggle the enabled state to refresh the reattached text view
            textView.setEnabled(false);
            textView.setEnabled(true);
        }
    }

    /**
     * Shared wiring for the text items. Only the item whose id matches focusedBeanId gets focus
     * and the watcher here, so after notifyDataSetChanged the edited item is found again among the
     * rebuilt views. The cursor is clamped: a saved position of 12 in a text of length 8 becomes
     * 8. While focusLocked the references and cursor still move but focus and the watcher do not.
     */
    private void bindEditText(final EditText et, final EditBean item, TextWatcher watcher) {
        if (item.getId().equals(focusedBeanId)) {
            if (!focusLocked) {
                et.requestFocus();
                et.addTextChangedListener(watcher);
            }
            currentEditText = et;
            currentBean = item;
            et.setSelection(Math.min(cursorPosition, et.getText().length()));
        }
        et.setOnClickListener(v -> onEditClick(et, item, v));
        et.setOnFocusChangeListener((v, hasFocus) -> onEditFocusChange(et, item, watcher, v, hasFocus));
    }

    /**
     * Type 3 items show codeHighlighter output; plainWatcher is removed before setText so loading
     * the highlighted text is not taken as an edit or recorded in history.
     */
    private void bindRenderedText(BaseViewHolder holder, EditBean item) {
        EditText editText = holder.getView(R.id.et);
        editText.setMinWidth(CommonUtils.getScreenWidth(getContext()) - getContext().getResources().getDimensionPixelSize(R.dimen.global_margin));
        editText.removeTextChangedListener(plainWatcher);
        editText.setText(codeHighlighter.highlight(getContext(), item.getContent().toString()));
        bindEditText(editText, item, plainWatcher);
    }

    /**
     * Content that is not an http or https URL is treated as a local path: it is shown from the
     * file and passed to FileUploader, and on success the bean's content becomes the returned URL,
     * so later binds load the URL and take the other branch. Until then each bind calls upload
     * again; failure and progress are ignored.
     */
    private void bindImageItem(BaseViewHolder holder, EditBean item) {
        ImageView imageView = holder.getView(R.id.iv);
        imageView.setAdjustViewBounds(true);
        String image = item.getContent().toString();
        if (!image.startsWith("http://") && !image.startsWith("https://")) {
            Glide.with(getContext()).load("file://" + image).into(imageView);
            FileUploader.upload(getContext(), item, new UploadCallback() {
                @Override
                public void onSuccess(String url, String path) {
                    item.setContent(new SpannableStringBuilder(url));
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onProgress(long current, long total) {
                }
            });
        } else {
            Glide.with(getContext()).load(image).into(imageView);
        }
    }

    /**
     * Type 1 items keep their spans: the bean content is set as is and edits go through
     * contentWatcher. The link movement method is set only for non-empty content. The selection,
     * style and key callbacks tie cursor tracking, style reset and backspace merging to this item.
     */
    private void bindEditableText(BaseViewHolder holder, final EditBean item) {
        final NoteEditText editText = holder.getView(R.id.et);
        editText.removeTextChangedListener(contentWatcher);
        editText.setText(item.getContent());
        if (!item.getContent().toString().isEmpty()) {
            editText.setMovementMethod(SpanLinkMovementMethod.getInstance());
        }
        bindEditText(editText, item, contentWatcher);
        editText.setOnSelectionChangedListener((start, end) -> onSelectionChanged(editText, item, start, end));
        editText.setOnTextStyleChangeListener(styleSet -> onTextStyleChanged(styleSet));
        editText.setOnKeyListener((v, keyCode, event) -> onBackspaceKey(editText, item, v, keyCode, event));
    }

    /**
     * Type 0 items show the bean text without spans and use plainWatcher.
     */
    private void bindPlainText(BaseViewHolder holder, final EditBean item) {
        final EditText et = holder.getView(R.id.et);
        et.removeTextChangedListener(plainWatcher);
        et.setText(item.getContent().toString());
        bindEditText(et, item, plainWatcher);
    }

    /**
     * Type 2 items are not edited themselves; a click moves focus to the item above.
     */
    private void bindFocusTarget(final BaseViewHolder holder, final EditBean item) {
        final TextView editText = holder.getView(R.id.et);
        editText.setOnClickListener(v -> focusPreviousEdit(item, v));
    }

    /**
     * Works only on focused items of the normal type. History is recorded and styleMode set to 1
     * even with no selection, but the span is set only for a non-empty one, with the selected text
     * itself passed as the span's font family. The bean is styled first and the view's text then
     * replaced from it.
     */
    public void applyFontSpan() {
        if (currentBean != null) {
            if (currentBean.getItemType() == EditBean.ListItemType.normal.getValue()) {
                recordTextHistory();
                styleMode = 1;
                int selectionStart = currentEditText.getSelectionStart();
                int selectionEnd = currentEditText.getSelectionEnd();
                if (selectionEnd - selectionStart > 0) {
                    String currentText = currentBean.getContent().toString();
                    FontSpan fontSpan = new FontSpan(1.0F, 1, 0xDF000000);
                    fontSpan.setFontFamily(currentText.substring(selectionStart, selectionEnd));
                    currentBean.getContent().setSpan(fontSpan, selectionStart, selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    currentEditText.getText().replace(0,currentText.length(),currentBean.getContent());
                }
            }
        }
    }

    /**
     * Marks the selection with a grey ForegroundColorSpan and a StrikethroughSpan over the same
     * range; otherwise the steps match applyFontSpan, with styleMode 2.
     */
    public void applyStrikethrough() {
        if (currentBean != null) {
            if (currentBean.getItemType() == EditBean.ListItemType.normal.getValue()) {
                recordTextHistory();
                styleMode = 2;
                int selectionStart = currentEditText.getSelectionStart();
                int selectionEnd = currentEditText.getSelectionEnd();
                if (selectionEnd - selectionStart > 0) {
                    String currentText = currentBean.getContent().toString();
                    StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.grey_66));
                    currentBean.getContent().setSpan(foregroundColorSpan, selectionStart, selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    currentBean.getContent().setSpan(strikethroughSpan, selectionStart, selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    currentEditText.getText().replace(0,currentText.length(),currentBean.getContent());
                }
            }
        }
    }

    public void applyItalic() {
        applySelectionSpan(new StyleSpan(Typeface.ITALIC));
    }

    public void applyUnderline() {
        applySelectionSpan(new UnderlineSpan());
    }

    public void applyHighlight() {
        applySelectionSpan(new BackgroundColorSpan(0xFFFFF176));
    }

    /** Sets span on the selected text of the focused text item, recorded for undo like the other styles. */
    private void applySelectionSpan(Object span) {
        // Unlike applyFontSpan and applyStrikethrough, history is recorded only for a non-empty
        // selection and styleMode is left unchanged.
        if (currentBean != null && currentBean.getItemType() == EditBean.ListItemType.normal.getValue()) {
            int selectionStart = currentEditText.getSelectionStart();
            int selectionEnd = currentEditText.getSelectionEnd();
            if (selectionEnd - selectionStart > 0) {
                recordTextHistory();
                String currentText = currentBean.getContent().toString();
                currentBean.getContent().setSpan(span, selectionStart, selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                currentEditText.getText().replace(0, currentText.length(), currentBean.getContent());
            }
        }
    }

    /**
     * Stops any scroll in progress before measuring, then posts the cursor line's bottom, the
     * item's top and the view's bottom, all in screen coordinates, together with the view height.
     */
    private void postCursorHeightEvent(EditText et, EditBean item, int cursorPos) {
        getRecyclerView().stopScroll();
        int cursorHeightOnScreen = NoteLineUtils.getLineBottomOnScreen(et, cursorPos);
        int editTopOnScreen = NoteLineUtils.getItemTop(getRecyclerView(), indexOfBean(item));
        int editBottomOnScreen = NoteLineUtils.getViewBottomOnScreen(et);
        EventBus.getDefault().post(new CursorHeightEvent(cursorHeightOnScreen, editTopOnScreen, editBottomOnScreen, et.getHeight()));
    }

    /**
     * Linear search by id rather than object identity; returns -1 when no bean in the list has
     * that id.
     */
    private int indexOfBean(EditBean item) {
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).getId().equals(item.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same search for a bare id.
     */
    public int indexOfId(Long id) {
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Expects items on both sides of position, since both neighbours are read and used. History is
     * recorded before the list changes, so it keeps the block's index and the front item's
     * original length. When both neighbours are normal text they merge: front "abc" and after "de"
     * become "abcde", and the delete node keeps length 3 and the after item's id.
     */
    public void deleteItemAt(int position) {
        EditBean frontData = getItem(position - 1);
        EditBean afterData = getItem(position + 1);
        EditBean eliminateData = getItem(position);
        recordBlockDeleteHistory(eliminateData, afterData.getId());
        if (frontData.getItemType() == EditBean.ListItemType.normal.getValue()
                && afterData.getItemType() == EditBean.ListItemType.normal.getValue()) {
            frontData.getContent().append(afterData.getContent());
            // afterData sits above position, so removing it first leaves position still pointing
            // at the deleted block.
            getData().remove(afterData);
        }
        getData().remove(position);
        notifyDataSetChanged();
    }

    public int getStyleMode() {
        return styleMode;
    }

    /**
     * Finds where the cursor's line begins by summing line lengths plus one per line break. For
     * "ab\ncd" with the cursor at 4, the first line ends the sum at 3 and the second at 6, which
     * exceeds 4, so the start is 6 - 2 - 1 = 3. A cursor past every line yields 0 unless the
     * end-of-text check applies.
     */
    private int findLineStart() {
        int pos = 0;
        String text = currentBean.getContent().toString();
        BufferedReader reader = new BufferedReader(new StringReader(text));
        int selectionStart = currentEditText.getSelectionStart();
        try {
            String line = null;
            int len = 0;
            while ((line = reader.readLine()) != null) {
                len += line.length() + 1;
                if (selectionStart < len) {
                    pos = len - line.length() - 1;
                    break;
                }
            }
            // cursor at the end of the text, right after a line break
            if (selectionStart >= text.length() && selectionStart - 1 >= 0) {
                // With text "ab\n" and the cursor at 3, no line passes the loop's check, and the
                // last character is a line break, so 3, the start of the empty last line, is
                // returned.
                Matcher m = Pattern.compile("[\r\n]").matcher(text.substring(selectionStart - 1));
                if (m.find()) {
                    return selectionStart;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pos;
    }

    /**
     * 列表样式
     */
    public void toggleBulletList() {
        // Starts a bullet line in styleMode 30. On an empty line a single space is inserted at the
        // line start through setText, with suppressTextChange false, so contentWatcher handles it
        // like typed text. On a line with text, a new line holding SpanFactory's bullet marker is
        // added after it and the cursor moved past the break and one marker character: line "abc"
        // at 0 gives the break at 3, the marker at 4 and the cursor at 5.
        if (currentBean != null) {
            if (currentBean.getItemType() == EditBean.ListItemType.normal.getValue()) {
                recordTextHistory();
                styleMode = 30;
                String currentLine = NoteLineUtils.getCursorLine(currentBean.getContent().toString(), currentEditText);
                int start = findLineStart();
                int selectionStartCursor = currentEditText.getSelectionStart();
                if (currentLine.isEmpty()) {
                    styleMode = 30;
                    SpannableStringBuilder spannableStringBuilderEmpty = SpannableStringBuilder.valueOf(currentEditText.getText());
                    spannableStringBuilderEmpty.insert(start, " ");
                    currentEditText.setText(spannableStringBuilderEmpty);
                    currentEditText.setSelection(selectionStartCursor + 1);
                } else {
                    int lineEnd = start + currentLine.length();
                    // The bean is edited directly here, so contentWatcher is suppressed to keep
                    // setText from applying the same insertion to the bean a second time.
                    suppressTextChange = true;
                    SpannableStringBuilder content = currentBean.getContent();
                    content.insert(lineEnd, "\n");
                    SpannableStringBuilder style = SpanFactory.applyBulletList(getContext(), " ");
                    content.insert(lineEnd + 1, style);
                    currentEditText.setText(content);
                    currentEditText.setSelection(lineEnd + 2);
                    suppressTextChange = false;
                }
            }
        }
    }

    /**
     * Called from beforeTextChanged in checkbox mode. It acts only when the cursor is at the start
     * of a non-empty line; otherwise it returns before resetStyleMode, leaving the mode on. The
     * view is refreshed after each marker span is removed.
     */
    private void clearInlineSpans() {
        String currentLine = NoteLineUtils.getCursorLine(currentBean.getContent().toString(), currentEditText);
        if (!currentLine.isEmpty()) {
            int start = NoteLineUtils.getCursorLineStart(currentBean.getContent().toString(), currentEditText);
            if (start != cursorPosition) {
                return;
            }
            Object[] spans = currentBean.getContent().getSpans(start, start + currentLine.length(), Object.class);
            for (Object span : spans) {
                if (span instanceof ListMarkerSpan || span instanceof StyleMarkerSpan || span instanceof TaskListTextSpan) {
                    currentBean.getContent().removeSpan(span);
                    currentEditText.setText(currentBean.getContent());
                    currentEditText.setSelection(cursorPosition);
                }
            }
            // The count covers every span on the line, and the line must also start with the
            // checkbox prefix. 6 is the length of that prefix, "- [ ] " with its space.
            if (spans.length > 1 && (currentLine.startsWith("- [ ] ") || currentLine.startsWith("- [x] "))) {
                currentBean.getContent().delete(start, start + 6);
                currentEditText.removeTextChangedListener(contentWatcher);
                currentEditText.getText().replace(0, currentEditText.length(), currentBean.getContent());
                currentEditText.addTextChangedListener(contentWatcher);
                currentEditText.setSelection(start);
            }
        }
        resetStyleMode();
    }

    /**
     * The onTextChanged counterpart of clearInlineSpans: strips the same marker spans from the
     * cursor line when the cursor is at its start, deletes no prefix text, and ends the style mode
     * in the same cases.
     */
    private void removeInlineSpansAndReset() {
        String currentLine = NoteLineUtils.getCursorLine(currentBean.getContent().toString(), currentEditText);
        if (!currentLine.isEmpty()) {
            int start = NoteLineUtils.getCursorLineStart(currentBean.getContent().toString(), currentEditText);
            if (start != cursorPosition) {
                return;
            }
            SpannableStringBuilder content = currentBean.getContent();
            Object[] spans = content.getSpans(start, start + currentLine.length(), Object.class);
            for (Object span : spans) {
                if (span instanceof ListMarkerSpan || span instanceof StyleMarkerSpan || span instanceof TaskListTextSpan) {
                    content.removeSpan(span);
                    currentEditText.setText(content);
                    currentEditText.setSelection(cursorPosition);
                }
            }
        }
        resetStyleMode();
    }

    /**
     * Ends bullet mode once the cursor line is empty.
     */
    private void resetStyleIfNoPrefix() {
        String currentLine = NoteLineUtils.getCursorLine(currentBean.getContent().toString(), currentEditText);
        if (currentLine.isEmpty()) {
            resetStyleMode();
        }
    }

    /**
     * Same rule for quote mode.
     */
    private void resetStyleIfNoPrefixSecondary() {
        String currentLine = NoteLineUtils.getCursorLine(currentBean.getContent().toString(), currentEditText);
        if (currentLine.isEmpty()) {
            resetStyleMode();
        }
    }

    /**
     * checkbox 样式
     */
    public void toggleCheckbox() {
        // Starts a checkbox line in styleMode 32 with the 7-character prefix "- [ ]  ". On an
        // empty line the prefix is inserted at the line start and the cursor moved 7 forward.
        // Otherwise a new line carrying SpanFactory's task-list form of the prefix follows the
        // cursor line: line "abc" at 0 gives the break at 3, the prefix from 4 and the cursor at 3
        // + 7 + 1 = 11.
        if (currentBean != null) {
            if (currentBean.getItemType() == EditBean.ListItemType.normal.getValue()) {
                recordTextHistory();
                currentEditText.setMovementMethod(SpanLinkMovementMethod.getInstance());
                styleMode = 32;
                String currentLine = NoteLineUtils.getCursorLine(currentBean.getContent().toString(), currentEditText);
                int start = findLineStart();
                int selectionStartCursor = currentEditText.getSelectionStart();
                String prefix = "- [ ]  ";
                if (currentLine.isEmpty()) {
                    styleMode = 32;
                    SpannableStringBuilder spannableStringBuilderEmpty = SpannableStringBuilder.valueOf(currentEditText.getText());
                    spannableStringBuilderEmpty.insert(start, prefix);
                    currentEditText.setText(spannableStringBuilderEmpty);
                    currentEditText.setSelection(selectionStartCursor + 7);
                } else {
                    int lineEnd = start + currentLine.length();
                    suppressTextChange = true;  // 在编辑之前设置标志
                    SpannableStringBuilder content = currentBean.getContent();
                    content.insert(lineEnd, "\n");
                    SpannableStringBuilder style = SpanFactory.applyTaskList(getContext(), prefix, false);
                    content.insert(lineEnd + 1, style);
                    currentEditText.setText(content);
                    currentEditText.setSelection(lineEnd + 7 + 1);
                    suppressTextChange = false;
                }
            }
        }
    }


    /**
     * 引用样式
     */
    public void toggleQuote() {
        // Toggles a quote on the cursor line in styleMode 31. An empty line gets a single space.
        // For a line with text, quote and colour spans whose stored text equals the line mean the
        // quote is on, so they are removed and the mode reset; otherwise list and checkbox markers
        // are stripped first and the line is replaced by SpanFactory's quote form.
        if (currentBean != null) {
            if (currentBean.getItemType() == EditBean.ListItemType.normal.getValue()) {
                recordTextHistory();
                styleMode = 31;
                String currentLine = NoteLineUtils.getCursorLine(currentBean.getContent().toString(), currentEditText);
                int start = findLineStart();
                int selectionStartCursor = currentEditText.getSelectionStart();
                if (currentLine.isEmpty()) {
                    styleMode = 31;
                    SpannableStringBuilder spannableStringBuilderEmpty = SpannableStringBuilder.valueOf(currentEditText.getText());
                    spannableStringBuilderEmpty.insert(start, " ");
                    currentEditText.setText(spannableStringBuilderEmpty);
                    currentEditText.setSelection(selectionStartCursor + 1);
                } else {
                    Object[] spans = currentBean.getContent().getSpans(0, currentBean.getContent().length(), Object.class);
                    List<ParcelableSpan> efficaciousSpans = new ArrayList<>();
                    for (Object span : spans) {
                        if (span instanceof MarkDownQuoteSpan && ((MarkDownQuoteSpan) span).getText().equals(currentLine)) {
                            efficaciousSpans.add((ParcelableSpan) span);
                        }
                        if (span instanceof MyForegroundColorSpan && ((MyForegroundColorSpan) span).getText().equals(currentLine)) {
                            efficaciousSpans.add((ParcelableSpan) span);
                        }
                    }

                    if (efficaciousSpans.size() == 0) {
                        // Only this branch changes the bean's characters, so only it suppresses
                        // contentWatcher; the other branch removes spans alone.
                        suppressTextChange = true;
                        // Stripping a checkbox prefix shortens the line, so the returned line and
                        // cursor replace the originals before the quote is built.
                        RemoveSpanBean removeSpanBean = buildRemoveSpanBean(currentLine, selectionStartCursor);
                        selectionStartCursor = removeSpanBean.getSelectionQuoteStart();
                        currentLine = removeSpanBean.getCurrentLine();
                        SpannableStringBuilder spannableStringBuilder = SpanFactory.applyQuote(getContext(), currentLine);
                        currentBean.getContent().replace(start, start + currentLine.length(), spannableStringBuilder);
                    } else {
                        styleMode = 0;
                        EventBus.getDefault().post(new ResetTextStyleEvent());
                        for (ParcelableSpan item : efficaciousSpans
                        ) {
                            currentBean.getContent().removeSpan(item);
                        }
                    }
                    currentEditText.setText(currentBean.getContent());
                    currentEditText.setSelection(selectionStartCursor);
                    suppressTextChange = false;
                }
            }
        }
    }


    /**
     * 插入图片
     */
    public EditBean insertImageItem(MyImage image) {
        // Splits the focused normal text item at the end of the cursor line into head, image and
        // tail items and returns the image item, or null when nothing is focused or the item is
        // not normal text. For "ab\ncd" with the cursor in "ab", the head keeps "ab" and the tail
        // gets "\ncd". An empty item is not split: the image and an empty tail follow it.
        if (currentBean != null) {
            if (currentBean.getItemType() == EditBean.ListItemType.normal.getValue()) {
                // focusedBeanId is unchanged, so bindEditText puts the cursor at 0 of the current
                // item when the list is rebuilt.
                cursorPosition = 0;
                //初始化新的 imageItem
                EditBean imageItem;
                // Keeps contentWatcher from treating the head rewrite as an edit; it is released
                // 50 ms later, after the 10 ms refresh has been posted.
                suppressTextChange = true;
                if (!TextUtils.isEmpty(currentBean.getContent().toString())) {
                    String currentLine = NoteLineUtils.getCursorLine(currentBean.getContent().toString(), currentEditText);
                    int start = NoteLineUtils.getCursorLineStart(currentBean.getContent().toString(), currentEditText);
                    int lineThisIndex = indexOfBean(currentBean);
                    int lineEnd = start + currentLine.length();
                    CharSequence head = currentBean.getContent().subSequence(0, lineEnd);
                    CharSequence leftContent = currentBean.getContent().subSequence(lineEnd, currentBean.getContent().length());
                    getData().get(lineThisIndex).setContent(new SpannableStringBuilder(head));
                    imageItem = new EditBean(EditBean.ListItemType.image);
                    imageItem.setContent(new SpannableStringBuilder(image.getPath()));
                    EditBean tailItem = new EditBean();
                    tailItem.setContent(new SpannableStringBuilder(leftContent));
                    List<EditBean> dataList = new ArrayList<>();
                    dataList.add(imageItem);
                    dataList.add(tailItem);
                    addData(lineThisIndex + 1, dataList);
                    currentEditText.getText().replace(0, currentEditText.length(), head);
                    getRecyclerView().scrollToPosition(lineThisIndex + 1);
                } else {
                    int lineThisIndex = indexOfBean(currentBean);
                    imageItem = new EditBean(EditBean.ListItemType.image);
                    imageItem.setContent(new SpannableStringBuilder(image.getPath()));
                    EditBean tailItem = new EditBean();
                    List<EditBean> dataList = new ArrayList<>();
                    dataList.add(imageItem);
                    dataList.add(tailItem);
                    addData(lineThisIndex + 1, dataList);
                    getRecyclerView().scrollToPosition(lineThisIndex + 1);
                }
                // Recorded after addData, since the node reads the image's index and the head's
                // length from the list.
                recordBlockInsertHistory(imageItem);
                // refresh the list first, lift the suppression afterwards
                getRecyclerView().postDelayed(() -> refreshAfterImage(), 10);
                getRecyclerView().postDelayed(() -> releaseSuppressionAfterImage(), 50);
                return imageItem;
            }
        }
        return null;
    }

    private void releaseSuppressionAfterImage() {
        suppressTextChange = false;
    }

    private void refreshAfterImage() {
        notifyDataSetChanged();  // 这会触发列表刷新
    }

    /**
     * Inserts a code item after the cursor line and moves focus to it by setting focusedBeanId
     * before the refresh rebinds the list. Unlike insertImageItem it runs for any focused type: a
     * non-empty item that is not code is split at the end of the cursor line in the same way,
     * while an empty item or a code item just gets the code item after it.
     */
    public void insertCodeBlock() {
        if (currentBean != null) {
            cursorPosition = 0;
            //初始化新的 codeItem
            EditBean codeItem;
            suppressTextChange = true;
            if (!TextUtils.isEmpty(currentBean.getContent().toString()) && currentBean.getItemType() != EditBean.ListItemType.code.getValue()) {
                String currentLine = NoteLineUtils.getCursorLine(currentBean.getContent().toString(), currentEditText);
                int start = NoteLineUtils.getCursorLineStart(currentBean.getContent().toString(), currentEditText);
                int lineThisIndex = indexOfBean(currentBean);
                int lineEnd = start + currentLine.length();
                CharSequence head = currentBean.getContent().subSequence(0, lineEnd);
                CharSequence leftContent = currentBean.getContent().subSequence(lineEnd, currentBean.getContent().length());
                getData().get(lineThisIndex).setContent(new SpannableStringBuilder(head));
                codeItem = new EditBean(EditBean.ListItemType.code);
                focusedBeanId = codeItem.getId();
                EditBean tailItem = new EditBean();
                tailItem.setContent(new SpannableStringBuilder(leftContent));
                List<EditBean> dataList = new ArrayList<>();
                dataList.add(codeItem);
                dataList.add(tailItem);
                addData(lineThisIndex + 1, dataList);
                currentEditText.getText().replace(0, currentEditText.length(), head);
                getRecyclerView().scrollToPosition(lineThisIndex + 1);

                recordBlockInsertHistory(codeItem);
            } else {
                int lineThisIndex = indexOfBean(currentBean);
                int lineNext = lineThisIndex + 1;
                EditBean lineNextBean = lineNext < getData().size() ? getItem(lineNext) : null;
                codeItem = new EditBean(EditBean.ListItemType.code);
                focusedBeanId = codeItem.getId();
                List<EditBean> dataList = new ArrayList<>();
                dataList.add(codeItem);
                // A normal tail is added only when no normal item already follows, so a text item
                // always comes after the new code block.
                if (lineNextBean == null || lineNextBean.getItemType() != EditBean.ListItemType.normal.getValue()) {
                    EditBean tailItem = new EditBean();
                    dataList.add(tailItem);
                }
                addData(lineNext, dataList);
                getRecyclerView().scrollToPosition(lineNext);
                recordBlockInsertHistory(codeItem);
            }

            getRecyclerView().postDelayed(() -> refreshAfterInsert(), 10);
            getRecyclerView().postDelayed(() -> releaseSuppression(), 50);
        }
    }

    private void releaseSuppression() {
        suppressTextChange = false;
    }

    private void refreshAfterInsert() {
        notifyDataSetChanged();
    }

    /**
     * Block insert node (operation 0). blockPosition comes from getData().indexOf, so the bean
     * must already be in the list and not first, because the length of the item before it is read.
     * Linking sets the old head's next to the new node, replacing any node it pointed to.
     */
    private void recordBlockInsertHistory(EditBean insertCodeData) {
        HistoryNode newHead = new HistoryNode();
        newHead.setId(insertCodeData.getId());
        newHead.setBlockOperation(0);
        newHead.setBlockEditBean(insertCodeData);
        int blockPosition = getData().indexOf(insertCodeData);
        newHead.setBlockPosition(blockPosition);
        newHead.setPreContentLength(getData().get(blockPosition - 1).getContent().length());
        newHead.pre = historyHead;
        if (historyHead != null) {
            historyHead.next = newHead;
        }
        historyHead = newHead;
        EventBus.getDefault().post(new HistoryPreButtonStateEvent());
    }

    /**
     * Text node (blockPosition -1): a copy of currentBean's content with its spans, taken before
     * the change, plus the cursor, using the live selection only when cursorPosition is negative.
     * Needs currentBean and currentEditText to be set.
     */
    private void recordTextHistory() {
        HistoryNode newHead = new HistoryNode();
        newHead.setBlockPosition(-1);
        newHead.setId(currentBean.getId());
        newHead.setContent(new SpannableStringBuilder(currentBean.getContent()));      //记录 Spanned
        newHead.setSelection(cursorPosition < 0 ? currentEditText.getSelectionStart() : cursorPosition);
        newHead.pre = historyHead;
        if (historyHead != null) {
            historyHead.next = newHead;
        }
        historyHead = newHead;
        EventBus.getDefault().post(new HistoryPreButtonStateEvent());
    }

    /**
     * Block delete node (operation 1). id is the item after the deleted block, which deleteItemAt
     * may merge away, and the previous item's length is read before any merge so the join point is
     * kept.
     */
    private void recordBlockDeleteHistory(EditBean eliminateCodeData, Long id) {
        HistoryNode newHead = new HistoryNode();
        newHead.setId(eliminateCodeData.getId());
        newHead.setBlockOperation(1);
        newHead.setBlockEditBean(eliminateCodeData);
        newHead.setDeleteNormalBeanId(id);
        int blockPosition = getData().indexOf(eliminateCodeData);
        newHead.setBlockPosition(blockPosition);
        newHead.setPreContentLength(getData().get(blockPosition - 1).getContent().length());
        newHead.pre = historyHead;
        if (historyHead != null) {
            historyHead.next = newHead;
        }
        historyHead = newHead;
        EventBus.getDefault().post(new HistoryPreButtonStateEvent());
    }

    /**
     * Strips list, checkbox and task marker spans plus bullet and quote spans from the cursor
     * line. A StyleMarkerSpan also removes the checkbox prefix text: 6 characters are deleted at
     * the line start and the cursor moves back 6, so line "- [ ] buy" with the cursor at 9 returns
     * "buy" and 3.
     */
    private RemoveSpanBean buildRemoveSpanBean(String currentLine, int selectionQuoteStart) {
        RemoveSpanBean removeSpanBean = new RemoveSpanBean();
        int start = NoteLineUtils.getCursorLineStart(currentBean.getContent().toString(), currentEditText);
        Object[] spans = currentBean.getContent().getSpans(start, start + currentLine.length(), Object.class);
        for (Object span : spans) {
            if (span instanceof ListMarkerSpan || span instanceof StyleMarkerSpan || span instanceof TaskListTextSpan) {
                currentBean.getContent().removeSpan(span);
                if (span instanceof StyleMarkerSpan) {
                    currentLine = currentLine
                            .replace("- [ ] ", "")
                            .replace("- [x] ", "");
                    currentBean.getContent().delete(start, start + 6);
                    selectionQuoteStart = selectionQuoteStart - 6;
                }
            } else if (span instanceof MarkDownBulletSpan || span instanceof MarkDownQuoteSpan) {
                currentBean.getContent().removeSpan(span);
            }
        }
        removeSpanBean.setSelectionQuoteStart(selectionQuoteStart);
        removeSpanBean.setCurrentLine(currentLine);
        return removeSpanBean;
    }

    /**
     * Makes the clicked item current, posts its cursor position, announces a bean type change only
     * when the type differs from the previous one, and clears the style mode when the item is
     * empty.
     */
    private void onEditClick(EditText et, EditBean item, View v) {
        currentEditText = et;
        currentBean = item;
        cursorPosition = et.getSelectionStart();
        focusedBeanId = item.getId();
        postCursorHeightEvent(et, item, cursorPosition);
        if (lastItemType != currentBean.getType()) {
            EventBus.getDefault().post(new EditBeanTypeChangeEvent(currentBean.getType()));
        }
        lastItemType = currentBean.getType();
        if (TextUtils.isEmpty(item.getContent().toString())) {
            resetStyleMode();
        }
    }

    /**
     * When true, rebinding does not take focus or attach the watcher, and selection changes are
     * ignored; it is set from outside this class.
     */
    public boolean focusLocked = false;

    /**
     * Moves focus to the item above the clicked one, which must be an EditText with id et, puts
     * the cursor at its end, and performs a click so onEditClick updates the current references
     * and posts its events before the soft keyboard is shown.
     */
    private void focusPreviousEdit(EditBean item, View v) {
        int index = indexOfBean(item) - 1;
        EditText edit = (EditText) getViewByPosition(index, R.id.et);
        edit.requestFocus();
        edit.setSelection(edit.getText().length());
        edit.performClick();
        InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(edit, 1);
    }

    /**
     * Watchers are attached only while an item has focus because they write into currentBean; a
     * watcher left on an unfocused view would apply its edits to whichever bean is current.
     */
    private void onEditFocusChange(EditText et, EditBean item, TextWatcher watcher, View v, boolean hasFocus) {
        if (hasFocus) {
            currentEditText = et;
            currentBean = item;
            cursorPosition = et.getSelectionStart();
            focusedBeanId = currentBean.getId();
            if (lastItemType != currentBean.getType()) {
                EventBus.getDefault().post(new EditBeanTypeChangeEvent(currentBean.getType()));
            }
            lastItemType = currentBean.getType();
            et.addTextChangedListener(watcher);
        } else {
            et.removeTextChangedListener(watcher);
        }
    }

    /**
     * Ignored while focus is locked or when the start is negative; otherwise only a moved start
     * updates cursorPosition and posts a cursor event.
     */
    private void onSelectionChanged(NoteEditText editText, EditBean item, int start, int end) {
        if (focusLocked) {
            return;
        }
        if (start < 0) {
            return;
        }
        if (lastSelectionStart != start) {
            lastSelectionStart = start;
            cursorPosition = start;
            postCursorHeightEvent(editText, item, cursorPosition);
        }
    }

    /**
     * An empty style set at the cursor ends the style mode; any style present leaves it unchanged.
     */
    private void onTextStyleChanged(Set styleSet) {
        if (styleSet.size() > 0) {
            return;
        }
        resetStyleMode();
    }

    /**
     * Backspace at offset 0 joins the item with the one above. currIndex must exceed 1, so the
     * first two items never merge upward, and the same check keeps the null upBean from being
     * read. Two normal items merge: above "abc" and current "de" become "abcde" with focus above
     * and the cursor at 3. A normal item under an image removes the image through deleteItemAt,
     * which merges this item into the item above the image when that is normal text. Returning
     * false lets the key go on to the view.
     */
    private boolean onBackspaceKey(NoteEditText editText, EditBean item, View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL
                && event.getAction() == KeyEvent.ACTION_DOWN
                && editText.getSelectionStart() == 0) {
            int currIndex = indexOfBean(item);
            int upIndex = currIndex - 1;
            EditBean upBean = currIndex > 1 ? getItem(upIndex) : null;
            if (currIndex > 1
                    && upBean.getItemType() == EditBean.ListItemType.normal.getValue()
                    && item.getItemType() == EditBean.ListItemType.normal.getValue()) {
                EditBean upData = getData().get(upIndex);
                focusedBeanId = upData.getId();
                cursorPosition = upData.getContent().length();
                upData.getContent().append(item.getContent());
                getData().remove(currIndex);
                notifyDataSetChanged();
                return false;
            }
            if (currIndex > 1
                    && upBean.getItemType() == EditBean.ListItemType.image.getValue()
                    && item.getItemType() == EditBean.ListItemType.normal.getValue()) {
                deleteItemAt(upIndex);
            }
        }
        return false;
    }

    /**
     * Clears the style mode and announces it with ResetTextStyleEvent.
     */
    public void resetStyleMode() {
        styleMode = 0;
        EventBus.getDefault().post(new ResetTextStyleEvent());
    }

    /**
     * Sets the mode without posting any event, unlike resetStyleMode.
     */
    public void setStyleMode(int styleMode) {
        this.styleMode = styleMode;
    }
}

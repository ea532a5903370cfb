/*
 * Turns a list of EditBean note blocks into child views of a LinearLayout and keeps the two in
 * step: bean i is always shown by container child i, so every add, remove, move or swap changes
 * both at the same index. setBeans and addBean choose a builder by item type. Text blocks go
 * through bindEditText, which attaches contentWatcher or titleWatcher only while a field has
 * focus; the watcher copies each edit into that bean's SpannableStringBuilder. The public style,
 * toggle and insert methods act on currentEditText and currentBean, which the focus, click and
 * touch handlers set. Undo state is a chain of HistoryNode objects ending at historyNode, and
 * suppressListener mutes the watchers while the code rewrites text itself. Changes are reported to
 * the host screen as EventBus events such as ForceSaveEvent, SelectTextStyleEvent and
 * HistoryPreButtonStateEvent.
 */
package com.zensatra.superplan.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.activity.note.NoteDetailActivity;
import com.zensatra.superplan.bean.event.note.CursorHeightEvent;
import com.zensatra.superplan.bean.event.note.EditBeanTypeChangeEvent;
import com.zensatra.superplan.bean.event.note.EditTitleEvent;
import com.zensatra.superplan.bean.event.note.ForceSaveEvent;
import com.zensatra.superplan.bean.event.note.FormLayoutScaleEvent;
import com.zensatra.superplan.bean.event.note.HasFocusEvent;
import com.zensatra.superplan.bean.event.note.HistoryPreButtonStateEvent;
import com.zensatra.superplan.bean.event.note.ResetTextStyleEvent;
import com.zensatra.superplan.bean.event.note.SelectTextStyleEvent;
import com.zensatra.superplan.bean.model.EnReadData;
import com.zensatra.superplan.bean.note.BlockViewConfig;
import com.zensatra.superplan.bean.note.CacheSpan;
import com.zensatra.superplan.bean.note.CellInfo;
import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.bean.note.HistoryNode;
import com.zensatra.superplan.bean.note.NoteAttr;
import com.zensatra.superplan.bean.note.NoteImage;
import com.zensatra.superplan.bean.note.NotePage;
import com.zensatra.superplan.bean.note.NoteVideo;
import com.zensatra.superplan.bean.response.NoteListRspBean;
import com.zensatra.superplan.bean.response.NoteRspBean;
import com.zensatra.superplan.bean.response.ParagraphAiRspData;
import com.zensatra.superplan.bean.response.SyncNoteListResponseData;
import com.zensatra.superplan.db.model.MyImage;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.NetNoteDao;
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
import com.zensatra.superplan.widget.note.BaseNoteBlockView;
import com.zensatra.superplan.widget.note.FocusScrollView;
import com.zensatra.superplan.widget.note.FormTableLayout;
import com.zensatra.superplan.widget.note.NoteBoardView;
import com.zensatra.superplan.widget.note.NoteEditText;
import com.zensatra.superplan.widget.note.NoteGroupListView;
import com.zensatra.superplan.widget.note.SpanTouchListener;

import org.greenrobot.eventbus.EventBus;

import callback.BlockMenuClearListener;
import callback.TranslationCallback;
import app.upload.UploadCallback;

import app.span.AnnotationSpan;
import app.span.BubbleSpan;
import app.span.BulletMarkSpan;

import app.tasklist.ListMarkerSpan;
import app.tasklist.StyleMarkerSpan;
import app.tasklist.TaskListTextSpan;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import app.util.AppPrefs;
import app.util.AppPrefs2;
import app.util.FileUploader;
import app.util.Navigator;
import app.util.NoteDialogs;
import app.util.UiHelper;

import app.note.AudioPlayer;
import app.note.CodeHighlighter;
import app.note.NoteLineUtils;
import app.note.NoteStyleUtils;
import app.note.NoteVideoPlayer;
import app.note.SpanFactory;
import app.note.TtsPlayer;

import noteattr.NoteAttrAdapter;

import app.db.NoteDao;
import app.db.PlanDetailDao;

import app.fragment.MarkBlockSettingFragment;
import app.fragment.SubtitleEditDialog;

import api.constants.ApiUrls;

public class NoteAdapter {
    /**
     * Every FormTableLayout that addFormView has built. onCellItemClick uses it to clear focus in
     * the other tables, clearAllFocus clears focus in all of them, and refreshCells reloads each
     * one from its bean.
     */
    Set<FormTableLayout> cellViews;
    /**
     * Shared watcher for normal, mark and enRead blocks. It is attached only to the focused field,
     * so the currentBean and currentEditText it writes to always belong to the field that fires
     * it.
     */
    public TextWatcher contentWatcher;
    /**
     * Read once by addAttrListView when the title block is built, so setCreateTime must run before
     * setBeans for the time to appear.
     */
    private String createTime;
    private Context context;
    // 当前笔记集合
    private List<EditBean> editBeans;
    private boolean editable;
    // 当前正在编辑的Edittext
    private NoteEditText currentEditText;
    /**
     * The bean behind currentEditText. canApplyStyle and every insert method return early when it
     * is null.
     */
    private EditBean currentBean;
    private LinearLayout container;
    /**
     * Receives the caret's screen Y through setCursorY, and is the anchor the table cell popup is
     * shown against.
     */
    private FocusScrollView scrollView;
    /**
     * When null, the title block hides its attribute list and has no add-attribute footer.
     */
    private List<NoteAttr> noteAttrs;
    private String noteId;
    /**
     * Id of the block that should hold focus. addTextView focuses a code block whose id matches
     * it. The insert methods set it to the new block's id before addBean builds that block, and
     * several of them return it.
     */
    public Long focusedBeanId;
    /**
     * One NoteDao shared by the title block's owner lookup, the add-attribute button and the
     * background sync writes in syncNotesInBackground.
     */
    private NoteDao noteCache;
    private BlockSelectListener selectListener;//内容块选择变化事件
    /**
     * Type of the block that last had focus. EditBeanTypeChangeEvent is posted only when the newly
     * focused or clicked block has a different type.
     */
    private EditBean.ListItemType lastType;

    /**
     * Tail of the undo chain, linked both ways through pre and next. recordInsertHistory marks its
     * nodes with block operation 0 and recordDeleteHistory marks its nodes with 1. saveHistory
     * nodes are text snapshots instead, with block position -1.
     */
    public HistoryNode historyNode;
    /**
     * Time in milliseconds of the last text snapshot. saveHistory skips a new snapshot taken
     * within 5000 ms of it unless contentDirty is set or there is no history yet.
     */
    private long lastSaveTime;
    /**
     * While true, the before and on hooks of both watchers return at once, and so does
     * titleWatcher's after hook. contentWatcher.afterTextChanged does not check it and still
     * copies the field into the bean. The insert methods clear it through postDelayed 50 ms later
     * rather than at once.
     */
    public boolean suppressListener = false;
    /**
     * Set in beforeTextChanged when a task-list line is edited at its line start. While set,
     * onTextChanged neither mirrors the deletion into the bean nor calls removeTaskStyle, because
     * releaseSuppressTaskList has already rewritten the bean. afterTextChanged resets it.
     */
    private boolean ignoreSpanEdit = false;
    /**
     * Starts at -1, so the first selection report with an offset of 0 or more always passes the
     * change check in onSelectionChanged.
     */
    private int lastCursorPos = -1;
    /**
     * Last known caret offset. saveHistory stores it as the snapshot selection when it is 0 or
     * more, and the style removers act only when the caret line's start equals it. The insert
     * methods reset it to 0.
     */
    public int cursorPos = 0;
    /**
     * Set to true after every non-suppressed change reported by contentWatcher. It is static, so
     * every adapter instance shares the one flag.
     */
    public static boolean sDirty;

    /**
     * Told which table was tapped. onCellItemClick calls it after the cell popup has been shown or
     * kept.
     */
    public interface BlockSelectListener {
        void onBlockSelected(FormTableLayout formTableLayout);
    }

    /**
     * Starts out editable and unlocked. Both watchers are built here as anonymous classes so they
     * can read and write the adapter's editing state directly.
     */
    public NoteAdapter(Context context, LinearLayout container, FocusScrollView scrollView, List<NoteAttr> attrs) {
        cellViews = new HashSet<>();
        editable = true;
        locked = false;
        this.context = context;
        this.container = container;
        this.scrollView = scrollView;
        noteAttrs = attrs;
        noteCache = new NoteDao(context);
        contentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (suppressListener) return;

                // A snapshot is taken before the text changes. If the tail node reports block
                // operation -1, a new snapshot is taken only when the tail's text differs from the
                // current text, so repeated callbacks on unchanged text add nothing. Otherwise,
                // including when there is no history yet, saveHistory decides alone.
                if (historyNode != null && historyNode.getBlockOperation() == -1) {
                    if (!historyNode.getContent().toString().equals(s.toString())) {
                        saveHistory();
                    }
                } else {
                    saveHistory();
                }

                // count - after is the net number of characters the edit removes. Replacing 3
                // characters with 1 gives 2, so isInsertEdit becomes true; typing one character
                // (count 0, after 1) gives -1, so it becomes false.
                int removeSize = count - after;
                if (removeSize >= 1) {
                    isInsertEdit = true;
                } else {
                    isInsertEdit = false;
                }

                // On a net removal the mark-span snapshot is dropped. With a task list active
                // (style 32) and the caret at its line start, ignoreSpanEdit is set and
                // releaseSuppressTaskList strips the task marker before the deletion lands.
                if (isInsertEdit) {
                    spanSnapshot = null;

                    if (activeStyles.contains(32)) {
                        int lineStart = NoteLineUtils.getCursorLineStart(currentBean.getContent().toString(), currentEditText);
                        // cursorPos must be refreshed before the comparison, because
                        // releaseSuppressTaskList also returns early unless the line start equals
                        // cursorPos.
                        cursorPos = currentEditText.getSelectionStart();

                        if (lineStart == cursorPos) {
                            ignoreSpanEdit = true;
                        }

                        if (ignoreSpanEdit) {
                            releaseSuppressTaskList();
                        }
                    }
                } else {
                    // For insertions and same-length replacements, the caret line's length and
                    // blankness are recorded for NoteStyleUtils.applyBlockStyle, and the mark
                    // spans are captured so they can be restored afterwards.
                    String line = NoteLineUtils.getCursorLine(currentBean.getContent().toString(), currentEditText);
                    textLength = line.length();

                    // On a task-list line the "- [ ] " prefix does not count as content. The line
                    // "- [ ] " reduces to "", so isTextEmpty becomes true.
                    String checkLine = activeStyles.contains(32)
                            ? line.replace("- [ ] ", "")
                            : line;

                    isTextEmpty = TextUtils.isEmpty(checkLine.trim());
                    spanSnapshot = NoteStyleUtils.collectMarkSpans(currentEditText);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (suppressListener) return;

                // diff is negative for a deletion, positive for an insertion and zero for a
                // same-length replacement. Zero mirrors nothing here, and afterTextChanged then
                // copies the whole field into the bean.
                int diff = count - before;

                if (diff < 0) {
                    CharSequence deletedS = currentBean.getContent().subSequence(start + count, start + before);
                    if (!ignoreSpanEdit) {
                        // The removed range is the tail of the replaced region, [start+count,
                        // start+before). Deleting 2 characters at offset 5 gives start 5, before
                        // 2, count 0, so bean characters 5 to 7 are removed.
                        currentBean.getContent().delete(start + count, start + before);
                    }
                    cursorPos = currentEditText.getSelectionStart();

                    // After a deletion each active block style may end. Each remover clears the
                    // style set on an empty line and strips spans only when the caret sits at its
                    // line's start.
                    if (activeStyles.contains(30)) {
                        removeBulletStyle();
                    }

                    if (activeStyles.contains(31)) {
                        removeQuoteStyle();
                    }

                    if (activeStyles.contains(32) && !ignoreSpanEdit) {
                        removeTaskStyle();
                    }

                } else if (diff > 0) {
                    // Only the added tail s[start+before, start+count) is copied into the bean at
                    // start+before. Typing "ab" at offset 4 gives before 0 and count 2, so
                    // characters 4 to 6 are inserted at 4. Any remaining difference is settled
                    // when afterTextChanged replaces the bean with a copy of the field.
                    char[] dest = new char[diff];
                    String s2 = s.toString();
                    s2.getChars(start + before, start + count, dest, 0);
                    String newS = new String(dest);

                    // The bean insert is skipped when the bean is shorter than the insertion
                    // offset, since SpannableStringBuilder.insert would reject that offset.
                    if (start + before <= currentBean.getContent().length()) {
                        currentBean.getContent().insert(start + before, newS);
                    }

                    // A typed or pasted newline sets contentDirty, so the next saveHistory takes a
                    // snapshot whatever the 5-second window says.
                    if (NoteLineUtils.containsNewline(newS)) {
                        contentDirty = true;
                    }

                    // The watcher is detached while the style helpers edit the Editable, so their
                    // own insertions and span changes do not re-enter it. It is attached again
                    // before the mark spans are restored.
                    currentEditText.removeTextChangedListener(this);

                    // 30, 31 and 32 are the codes set by toggleBulletList, toggleQuote and
                    // toggleTaskList. While one of them is active, new text is passed through
                    // NoteStyleUtils.applyBlockStyle along with the line length and blankness
                    // recorded before the change.
                    if ((activeStyles.contains(30) || activeStyles.contains(31) || activeStyles.contains(32))) {
                        NoteStyleUtils.applyBlockStyle(context, isTextEmpty, textLength, NoteAdapter.this, currentEditText.getText(), activeStyles, currentEditText, s, newS, currentBean);
                    }

                    // Inline styles in cacheSpans are applied to the newly typed range whether or
                    // not a block style is active.
                    NoteStyleUtils.applyCachedSpans(context, activeStyles, currentEditText, cacheSpans, newS, start, before, count);

                    currentEditText.addTextChangedListener(this);
                    NoteStyleUtils.restoreMarkSpans(currentEditText, spanSnapshot);
                    focusedBeanId = currentBean.getId();
                    cursorPos = currentEditText.getSelectionStart();
                }

                sDirty = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This copy of the field becomes the bean's content after every edit, suppressed
                // or not, so the bean ends up matching the field.
                currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
                ignoreSpanEdit = false;

                // A mark block's field has its header TextView as its tag. The header shows the
                // text up to the first newline, or all of it when there is none: "Title\nbody"
                // shows "Title".
                if (currentEditText.getTag() != null && currentEditText.getTag() instanceof TextView) {
                    ((TextView) currentEditText.getTag()).setText(currentEditText.getText().subSequence(0, currentBean.getContent().toString().indexOf("\n") < 0 ? currentBean.getContent().length() : currentBean.getContent().toString().indexOf("\n")));
                }

                // The SpanTouchListener keeps its own reference to the text. It is pointed at the
                // new text so its span lookups use the current offsets.
                View.OnTouchListener onTouchListener = currentEditText.getOnTouchListener();

                if (onTouchListener != null && onTouchListener instanceof SpanTouchListener) {
                    ((SpanTouchListener) onTouchListener).setText(currentEditText.getText());
                }
            }
        };
        // Used by code, board, group list and title fields. The text is stored as a plain copy
        // without spans, and only the title item type posts EditTitleEvent.
        titleWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (suppressListener) return;

                if (historyNode != null && historyNode.getBlockOperation() == -1) {
                    if (!historyNode.getContent().toString().equals(s.toString())) {
                        saveHistory();
                    }
                } else {
                    saveHistory();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressListener) return;

                // Building from s.toString() drops every span, so blocks bound to this watcher
                // keep plain text only.
                currentBean.setContent(new SpannableStringBuilder(s.toString()));
                cursorPos = currentEditText.getSelectionStart();

                if (currentBean.getItemType() == EditBean.ListItemType.title.getValue()) {
                    EventBus.getDefault().post(new EditTitleEvent(currentBean.getContent().toString()));
                }
            }
        };
    }

    /**
     * One highlighter shared by every code block. Highlighting is applied only when a block is
     * inflated, not as the user types.
     */
    private CodeHighlighter codeHighlighter = new CodeHighlighter();

    /**
     * Builds a code block at index, where -1 appends, as LinearLayout.addView allows. It is bound
     * with titleWatcher, so edits are stored as plain text.
     */
    private void addTextView(final EditBean itemBean, final int index) {
        View textView = View.inflate(context, R.layout.note_item_code, null);
        container.addView(textView, index);
        final NoteEditText noteText = textView.findViewById(R.id.item_text);
        // The minimum width is the screen width minus the block margin, so the field keeps the
        // block's width even for short lines.
        noteText.setMinWidth(CommonUtils.getScreenWidth(context)
                - context.getResources().getDimensionPixelSize(R.dimen.note_block_margin));
        noteText.setText(codeHighlighter.highlight(context, itemBean.getContent().toString()));
        // 设置数据
        itemBean.setEditText(noteText);
        bindEditText(noteText, itemBean, titleWatcher);
        // 自动请求焦点
        if (itemBean.getId().equals(focusedBeanId)) {
            noteText.requestFocus();
            // 设置选中文字的下标
            noteText.setSelection(itemBean.getContent().length());
        }

        // The code block's menu button opens the shared move and delete menu, or a toast when the
        // note is read-only.
        textView.findViewById(R.id.item_code_menu).setOnClickListener(v -> {
            onNormalDeleteClick(itemBean, v);
        });
    }

    /**
     * Codes for the styles at the caret. The codes used here are 1 font, 2 strikethrough, 3
     * italic, 4 underline, 5 bubble mark, 6 text color, 7 background, 8 size, 9 divider, 30
     * bullet, 31 quote and 32 task list.
     */
    private Set<Integer> activeStyles = new HashSet<>();

    /**
     * Returns the live set. onTextStyleChanged and its two twins replace the set object outright,
     * so a caller holding an earlier reference will not see those changes.
     */
    public Set<Integer> getActiveStyles() {
        return activeStyles;
    }

    /**
     * A non-empty set from the field becomes activeStyles and is posted to the host. An empty set
     * clears the styles and posts ResetTextStyleEvent instead. onTextStyleSelected and
     * onTextStyleSelectedAlt follow the same rule.
     */
    private void onTextStyleChanged(Set<Integer> styles) {
        if (styles.size() > 0) {
            activeStyles = styles;
            EventBus.getDefault().post(new SelectTextStyleEvent(styles));
        } else {
            clearTextStyles();
        }
    }

    /**
     * Builds a mark block: a styled text field with a header TextView showing its first line, a
     * settings icon, and top and bottom gap views. The header is stored as the field's tag, which
     * is how contentWatcher finds it to refresh.
     */
    private void addMarkView(final EditBean itemBean, final int index) {
        View textView = View.inflate(context, R.layout.note_item_mark, null);
        container.addView(textView, index);
        final NoteEditText noteText = textView.findViewById(R.id.item_text);
        noteText.setText(itemBean.getContent());
        TextView markText = textView.findViewById(R.id.item_text_helper);
        markText.setText(noteText.getText().subSequence(0, itemBean.getContent().toString().indexOf("\n") < 0 ? itemBean.getContent().length() : itemBean.getContent().toString().indexOf("\n")));
        noteText.setTag(markText);

        // The touch callback receives the tapped offset. onMarkTouch makes this block current and
        // takes a snapshot when the tap is at offset 0.
        noteText.setOnTouchListener(new SpanTouchListener(itemBean.getContent(), selectionStart -> {
            onMarkTouch(noteText, itemBean, selectionStart);
        }));
        // 设置数据
        itemBean.setEditText(noteText);
        bindEditText(noteText, itemBean, contentWatcher);

        ImageView leftIcon = textView.findViewById(R.id.item_mark_drawable);
        BlockViewConfig blockViewConfig = itemBean.getBlockViewConfig();
        // Without a BlockViewConfig the icon stays visible and the layout keeps its default
        // background.
        if (blockViewConfig != null) {
            if (!blockViewConfig.isLeftDrawableVisibility()) {
                leftIcon.setVisibility(View.GONE);
            }
        }
        if (blockViewConfig != null) {
            View viewById = textView.findViewById(R.id.item_mark_layout);
            viewById.setBackgroundResource(CommonUtils.getTagIconRes(blockViewConfig.getMarkColor()));
        }

        // The gap views insert an empty normal block, but only when the neighbour on that side is
        // also a mark block.
        textView.findViewById(R.id.item_mark_gap_top).setOnClickListener(v -> {
            insertBlankAbove(itemBean, v);
        });
        textView.findViewById(R.id.item_mark_gap_bottom).setOnClickListener(v -> {
            insertBlankBelow(itemBean, v);
        });
        leftIcon.setOnClickListener(v -> {
            openMarkSettings(itemBean, leftIcon, textView, v);
        });
        noteText.setOnTextStyleChangeListener(styles -> {
            onTextStyleChanged(styles);
        });

        // A long press on the block forwards a click to the settings icon when the note is
        // editable. It returns false so the long press is not consumed.
        textView.setOnLongClickListener(v -> onImageLongClick(leftIcon, v));
        // Backspace at offset 0 and Enter are handled by onDeleteKey, which always returns false
        // so the field still receives the key.
        noteText.setOnKeyListener((v, keyCode, event) -> onDeleteKey(noteText, itemBean, v, keyCode, event));
    }

    /**
     * Adds a block-insert node (operation 0) after the current tail. It stores the bean, its index
     * and the previous block's text length, so the bean must already be in the list at index 1 or
     * later. Linking it as the new tail replaces any next link the old tail had.
     */
    private void recordInsertHistory(EditBean bean) {
        HistoryNode historyNode = new HistoryNode();
        historyNode.setId(bean.getId());
        historyNode.setBlockOperation(0);
        historyNode.setBlockEditBean(bean);
        int index = getBeans().indexOf(bean);
        historyNode.setBlockPosition(index);
        EditBean preContentBean = getBeans().get(index - 1);
        historyNode.setPreContentLength(preContentBean.getContent().length());
        historyNode.pre = this.historyNode;
        if (this.historyNode != null)
            this.historyNode.next = historyNode;
        this.historyNode = historyNode;
        EventBus.getDefault().post(new HistoryPreButtonStateEvent());
    }

    /**
     * Same as recordInsertHistory with operation 1, plus the id of the following bean. It must run
     * while the bean is still in the list, because its index is looked up here; mergeWithNext
     * calls it before removing anything.
     */
    private void recordDeleteHistory(EditBean bean, Long nextBeanId) {
        HistoryNode historyNode = new HistoryNode();
        historyNode.setId(bean.getId());
        historyNode.setBlockOperation(1);
        historyNode.setBlockEditBean(bean);
        historyNode.setDeleteNormalBeanId(nextBeanId);
        int index = getBeans().indexOf(bean);
        historyNode.setBlockPosition(index);
        EditBean preContentBean = getBeans().get(index - 1);
        historyNode.setPreContentLength(preContentBean.getContent().length());
        historyNode.pre = this.historyNode;
        if (this.historyNode != null)
            this.historyNode.next = historyNode;
        this.historyNode = historyNode;
        EventBus.getDefault().post(new HistoryPreButtonStateEvent());

    }

    /**
     * Builds a plain text block. Its backspace and Enter handling is onListKeyDown, which joins it
     * with the block above.
     */
    private void addNormalView(final EditBean itemBean, final int index) {
        View textView = View.inflate(context, R.layout.note_item_common, null);
        container.addView(textView, index);
        final NoteEditText noteText = textView.findViewById(R.id.item_text);
        noteText.setText(itemBean.getContent());
        noteText.setOnTouchListener(new SpanTouchListener(itemBean.getContent(), selectionStart -> {
            onListTouch(noteText, itemBean, selectionStart);
        }));
        // 设置数据
        itemBean.setEditText(noteText);
        bindEditText(noteText, itemBean, contentWatcher);
        noteText.setOnTextStyleChangeListener(styles -> {
            onTextStyleSelected(styles);
        });
        noteText.setOnKeyListener((v, keyCode, event) -> onListKeyDown(noteText, itemBean, v, keyCode, event));
    }

    /**
     * Builds a blank spacer block with no field. Tapping it moves focus to the text field of the
     * block above through focusPrevious.
     */
    private void addPlaceholderView(EditBean itemBean, int index) {
        View textView = View.inflate(context, R.layout.note_item_blank, null);
        container.addView(textView, index);
        textView.setOnClickListener(v -> {
            focusPrevious(itemBean, v);
        });
    }

    /**
     * Builds a board block listing the notes attached to this bean's id. Cached notes are shown at
     * once and a sync is requested (syncNotes acts only when read-only). With no cache, the list
     * is fetched from the server, each note is marked fully loaded and stored, and the view is
     * filled. Only a body code of "1" is treated as a result.
     */
    private void addBoardView(final EditBean itemBean, int index) {
        View noteBoardView = View.inflate(context, R.layout.note_item_board, null);
        container.addView(noteBoardView, index);
        final NoteBoardView boardView = noteBoardView.findViewById(R.id.item_board_view);
        boardView.setEditBean(itemBean);

        boardView.setEnabled(editable);
        boardView.setParentNoteId(noteId);
        NoteDao noteDao = new NoteDao(context);
        List<Note> beanNoteList = noteDao.listNotesByEditBean("" + itemBean.getId());
        if (beanNoteList.size() > 0) {
            syncNotes(itemBean, beanNoteList);
            boardView.updateNotes(beanNoteList, this);
        } else {
            NetNoteDao.findEditBeanNoteList(context, String.valueOf(itemBean.getId()), new NetNoteDao.OnNoteListListener() {
                @Override
                public void onSuccess(NoteListRspBean noteListRspBean) {
                    if ("1".equals(noteListRspBean.getBody().getCode())) {
                        List<Note> sbList = noteListRspBean.getBody().getNoteList();
                        for (Note note : sbList) {
                            note.setFullLoad(1);
                        }
                        noteDao.insertAll(sbList);
                        boardView.updateNotes(sbList, NoteAdapter.this);
                    }
                }

                @Override
                public void onFailed(int code, String errorMessage) {

                }
            });
        }
        // The board's own title field is bound with titleWatcher, so it is stored as plain text.
        bindEditText(boardView.getNoteEditText(), itemBean, titleWatcher);
        itemBean.setEditText(boardView.getNoteEditText());
    }

    /**
     * Builds an enRead block: a styled text field, a read-aloud button and an audio button, a
     * translation panel shown according to EnReadData.isShowTranslate, and an AI translate button.
     */
    private void addEnReadView(final EditBean itemBean, final int index) {
        View enReadView = View.inflate(context, R.layout.note_item_enread, null);
        container.addView(enReadView, index);
        final NoteEditText noteText = enReadView.findViewById(R.id.item_text);
        noteText.setText(itemBean.getContent());
        ImageView playBtn2 = enReadView.findViewById(R.id.item_enread_volume);
        ImageView playBtn = enReadView.findViewById(R.id.item_enread_ai_volume);
        LinearProgressIndicator progressIndicator = enReadView.findViewById(R.id.item_ai_translate_lpb);
        noteText.setOnTouchListener(new SpanTouchListener(itemBean.getContent(), selectionStart -> {
            onEnReadTouch(noteText, itemBean, selectionStart);
        }));

        // EnReadData is created here when missing, because the translation field and the buttons
        // below read it without checks.
        if (itemBean.getEnReadData() == null) {
            itemBean.setEnReadData(new EnReadData());
        }
        playBtn.setOnClickListener(v -> {
            onReadAloudClick(itemBean, playBtn, v);
        });
        playBtn2.setOnClickListener(v -> {
            onPlayAudioClick(itemBean, playBtn2, v);
        });
        // 翻译内容是否显示
        LinearLayout translateLayout = enReadView.findViewById(R.id.item_enread_translate_layout);// 翻译外层布局
        EditText translateText = enReadView.findViewById(R.id.item_enread_translate);// 翻译内容显示
        translateText.setText(itemBean.getEnReadData().getTextTranslate());
        translateText.setEnabled(editable);
        if (itemBean.getEnReadData().isShowTranslate())
            translateLayout.setVisibility(View.VISIBLE);
        else translateLayout.setVisibility(View.GONE);
        ImageView translateBtn = enReadView.findViewById(R.id.item_enread_menu);
        translateBtn.setOnClickListener(v -> onTranslateToggleClick(translateBtn, itemBean, translateLayout, v));

        translateText.setOnFocusChangeListener((v, hasFocus) -> {
            onTextFocusChanged(v, hasFocus);
        });
        translateText.setOnClickListener(v -> {
            onTranslationClick(v);
        });
        // Every change to the translation text is written into EnReadData and triggers a
        // ForceSaveEvent, so each keystroke asks the host to save.
        translateText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                itemBean.getEnReadData().setTextTranslate(s.toString());
                EventBus.getDefault().post(new ForceSaveEvent(noteId, true));
            }
        });

        TextView aiTranslateBtn = enReadView.findViewById(R.id.item_ai_translate);// AI翻译按钮
        // The AI translate button is hidden in read-only mode. The translation field is disabled
        // in that mode as well.
        aiTranslateBtn.setVisibility(editable ? View.VISIBLE : View.GONE);
        aiTranslateBtn.setOnClickListener(v -> {
            translateParagraph(itemBean, aiTranslateBtn, progressIndicator, translateText, v);
        });
        noteText.setOnTextStyleChangeListener(styles -> {
            onTextStyleSelectedAlt(styles);
        });
        // 设置数据
        itemBean.setEditText(noteText);
        bindEditText(noteText, itemBean, contentWatcher);
    }

    /**
     * Builds an audio block. AudioPlayer binds the player UI, the subtitle button opens
     * SubtitleEditDialog in mode 0, and the menu button opens the block menu.
     */
    private void addAudioView(EditBean itemBean, int index) {
        View audioView = View.inflate(context, R.layout.note_item_audio, null);
        container.addView(audioView, index);
        AudioPlayer.bindAudioView(context, this, noteId, audioView, itemBean);
        ImageView playBtn = audioView.findViewById(R.id.item_audio_subtitle);
        playBtn.setOnClickListener(v -> {
            onSubtitleClick(itemBean, audioView, v);
        });
        ImageView deleteBtn = audioView.findViewById(R.id.item_audio_menu);
        deleteBtn.setOnClickListener(v -> {
            onDeleteAudioClick(itemBean, v);
        });
    }

    /**
     * Builds a video block in the same way as addAudioView, through NoteVideoPlayer, and its
     * subtitle dialog uses mode 1.
     */
    private void addVideoView(EditBean itemBean, int index) {
        View audioView = View.inflate(context, R.layout.note_item_video, null);
        container.addView(audioView, index);
        NoteVideoPlayer.bindVideoView(context, this, noteId, audioView, itemBean);
        ImageView playBtn = audioView.findViewById(R.id.item_video_subtitle);
        playBtn.setOnClickListener(v -> {
            onSubtitleClickAlt(itemBean, audioView, v);
        });
        ImageView deleteBtn = audioView.findViewById(R.id.item_video_menu);
        deleteBtn.setOnClickListener(v -> {
            onVideoDeleteClick(itemBean, v);
        });
    }

    /**
     * Builds a table block and registers it in cellViews. Cell taps open the shared cell popup,
     * selection changes update its merge button, and scale changes are stored on the bean's
     * BlockViewConfig.
     */
    private void addFormView(final EditBean itemBean, int index) {
        final View formView = View.inflate(context, R.layout.note_item_form, null);
        container.addView(formView, index);
        final FormTableLayout formTableLayout = formView.findViewById(R.id.item_form_view);
        formTableLayout.setEnabled(editable);
        // 绑定数据
        formTableLayout.loadForm(itemBean);
        // 添加到cellSet
        cellViews.add(formTableLayout);
        // 选中单元格点击回调
        formTableLayout.setItemCellOnClickListener((cellItem, rowPosition, itemInfo) -> {
            onCellItemClick(formTableLayout, itemBean, cellItem, rowPosition, itemInfo);
        });
        // 选中单元格变化回调
        formTableLayout.setOnCellSelectListener((startNum, endNum) -> {
            onCellSelectChanged(formTableLayout, startNum, endNum);
        });
        // 表格恢复缩放状态
        BlockViewConfig blockViewConfig = itemBean.getBlockViewConfig();
        HorizontalScrollView hsv = ((HorizontalScrollView) formView.findViewById(R.id.form_scroll_view));

        // The saved scroll offset is applied 50 ms later. A HorizontalScrollView clamps scrollTo
        // to its child's width, which is not known before layout.
        hsv.postDelayed(() -> {
            restoreScroll(blockViewConfig, hsv, itemBean);
        }, 50);

        if (blockViewConfig != null) {
            formTableLayout.setScaleFactor(blockViewConfig.getScale());
        }
        formTableLayout.setOnScaleChangeListener((hasDataChange, scaleFactor) -> {
            onFormScaleChanged(formTableLayout, itemBean, hasDataChange, scaleFactor);
        });
    }

    /**
     * Builds an image block. When the stored size is known, the view is sized before loading: a
     * 1000 by 500 image in a 1000 px wide block gets a height of 0.5 × 1000 = 500 px, so the block
     * keeps its height while the bitmap loads.
     */
    private void addImageView(final EditBean itemBean, int index) {
        final View imageView = View.inflate(context, R.layout.note_item_image, null);
        container.addView(imageView, index);
        final ImageView image = imageView.findViewById(R.id.item_image);
        NoteImage noteImage = itemBean.getImage();

        if (noteImage != null && noteImage.getImgW() > 0 && noteImage.getImgH() > 0) {
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) image.getLayoutParams());
            int width = CommonUtils.getScreenWidth(context)
                    - context.getResources().getDimensionPixelSize(R.dimen.note_block_margin);
            layoutParams.width = width;
            float h = (float) noteImage.getImgH() / noteImage.getImgW();
            layoutParams.height = (int) (h * width);
            image.setLayoutParams(layoutParams);
        }
        final TextView imgTip = imageView.findViewById(R.id.item_image_load_failed);
        image.setAdjustViewBounds(true);
        String path = itemBean.getContent().toString();
        // Content without an http or https prefix is treated as a local file. It is shown from
        // disk and uploaded. On success the bean's content becomes the returned url, the bitmap is
        // loaded again to record its real size, and a save is forced. An empty url shows the
        // failure tip.
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            Glide.with(context)
                    .load("file://"
                            + path)
                    .into(image);
            FileUploader.uploadImage(context, itemBean, new UploadCallback() {
                @Override
                public void onComplete(String url, String localPath) {
                    if (!TextUtils.isEmpty(url)) {
                        imgTip.setVisibility(View.GONE);
                        itemBean.setContent(new SpannableStringBuilder(url));
                        // Glide rejects a destroyed Activity, so the reload is skipped when the
                        // screen has gone. This cast requires the adapter's context to be an
                        // Activity.
                        if (!((Activity) context).isDestroyed()) {
                            Glide.with(context)
                                    .asBitmap()
                                    .load(url)
                                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                            if (resource != null) {
                                                image.setImageBitmap(resource);
                                                if (itemBean.getImage() == null)
                                                    itemBean.setImage(new NoteImage());
                                                itemBean.getImage().setImgW(resource.getWidth());
                                                itemBean.getImage().setImgH(resource.getHeight());
                                            }
                                        }
                                    });
                        }
                        EventBus.getDefault().post(new ForceSaveEvent(noteId, true));
                    } else
                        imgTip.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(long totalSize, long currentSize) {

                }
            });
        } else {
            // A remote image is loaded as a bitmap so its width and height can be stored on the
            // bean's NoteImage, which is created when missing.
            Glide.with(context)
                    .asBitmap()
                    .load(path)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                image.setImageBitmap(resource);
                                if (itemBean.getImage() == null)
                                    itemBean.setImage(new NoteImage());
                                itemBean.getImage().setImgW(resource.getWidth());
                                itemBean.getImage().setImgH(resource.getHeight());
                            }
                        }
                    });
        }
        // The preview list is built when this block is inflated, so a tap opens the image blocks
        // that existed at that moment, positioned on this one.
        List<MyImage> images = collectImages();
        image.setOnClickListener(v -> {
            openImagePreview(images, itemBean, v);
        });
    }

    /**
     * Builds a group list block the same way as addBoardView: cached notes first, with a sync
     * request, otherwise a server fetch that is stored and then shown.
     */
    private void addGroupListView(final EditBean itemBean, int index) {
        View noteGroupListView = View.inflate(context, R.layout.note_item_grouplist, null);
        container.addView(noteGroupListView, index);
        final NoteGroupListView groupListView = noteGroupListView.findViewById(R.id.item_grouplist_view);
        groupListView.setEditBean(itemBean);
        groupListView.setEnabled(editable);
        groupListView.setParentNoteId(noteId);

        NoteDao noteDao = new NoteDao(context);
        List<Note> beanNoteList = noteDao.listNotesByEditBean("" + itemBean.getId());
        if (beanNoteList.size() > 0) {
            syncNotes(itemBean, beanNoteList);
            groupListView.updateNotes(beanNoteList, this);
        } else {
            NetNoteDao.findEditBeanNoteList(context, String.valueOf(itemBean.getId()), new NetNoteDao.OnNoteListListener() {
                @Override
                public void onSuccess(NoteListRspBean noteListRspBean) {
                    if ("1".equals(noteListRspBean.getBody().getCode())) {
                        List<Note> sbList = noteListRspBean.getBody().getNoteList();
                        for (Note note : sbList) {
                            note.setFullLoad(1);
                        }

                        noteDao.insertAll(sbList);
                        groupListView.updateNotes(sbList, NoteAdapter.this);
                    }
                }

                @Override
                public void onFailed(int code, String errorMessage) {

                }
            });
        }
        bindEditText(groupListView.getNoteEditText(), itemBean, titleWatcher);
        itemBean.setEditText(groupListView.getNoteEditText());
    }

    /**
     * Builds the title block: a plain-text title field, the creation time, an author link, and an
     * attribute list when noteAttrs is given.
     */
    private void addAttrListView(final EditBean itemBean, final int index) {
        View textView = View.inflate(context, R.layout.note_item_title, null);
        container.addView(textView, index);
        final NoteEditText noteText = textView.findViewById(R.id.item_text);
        noteText.setText(itemBean.getContent().toString());
        bindEditText(noteText, itemBean, titleWatcher);
        TextView timeTv = textView.findViewById(R.id.item_text_create_time);
        timeTv.setText("创建于 " + createTime);
        TextView userPageBtn = textView.findViewById(R.id.item_note_title_from_user);
        // The author button is shown only when the cached note exists and belongs to another user.
        // With an empty noteId, the button keeps its layout default visibility.
        if (!TextUtils.isEmpty(noteId)) {
            Note note = noteCache.getNoteById(noteId);
            if (note != null && !AppPrefs2.getUserId().equals(note.getUserId())) {
                userPageBtn.setVisibility(View.VISIBLE);
                userPageBtn.setText("访问用户主页");
                userPageBtn.setOnClickListener(v -> {
                    openAuthorPage(note, v);
                });
            } else {
                userPageBtn.setVisibility(View.GONE);
            }
        }
        // 设置数据
        itemBean.setEditText(noteText);
        final RecyclerView attrListView = textView.findViewById(R.id.item_note_attr_list);
        if (noteAttrs != null) {
            attrListView.setVisibility(View.VISIBLE);
            final NoteAttrAdapter adapter = new NoteAttrAdapter(context, noteId, editable);
            attrListView.setLayoutManager(new LinearLayoutManager(context));
            attrListView.setAdapter(adapter);
            adapter.setList(noteAttrs);
            View emptyView = View.inflate(context, R.layout.note_attr_empty, null);
            adapter.addFooterView(emptyView);
            View setAttrBtn = emptyView.findViewById(R.id.add_note_attr);
            setAttrBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The footer button opens the attribute type dialog only when editable. It
                    // reads the note from the cache, so the note must be cached.
                    if (editable) {
                        Note note = noteCache.getNoteById(noteId);
                        NoteDialogs.showAttrTypeDialog(context, adapter, note.getParentId(), note.getEditBeanId());
                    } else UiHelper.showToast(context.getResources().getString(R.string.note_edit2_there_is_nothing_to_do));
                }
            });
        } else {
            attrListView.setVisibility(View.GONE);
        }
    }

    private TextWatcher titleWatcher;
    /**
     * Set in beforeTextChanged to whether the caret line is blank, ignoring a task prefix, and
     * passed to applyBlockStyle.
     */
    private boolean isTextEmpty = false;
    /**
     * Length of the caret line before the change, passed to applyBlockStyle.
     */
    private int textLength = 0;
    /**
     * True when the pending edit removes more characters than it adds. It decides which branch of
     * beforeTextChanged runs.
     */
    private boolean isInsertEdit = false;

    /**
     * In read-only mode the field can be selected and copied but not focused or edited. No watcher
     * is attached here: onEditTextFocusChange attaches it on focus and removes it on blur.
     */
    private void bindEditText(NoteEditText noteText, final EditBean itemBean, TextWatcher watcher) {
        if (!editable) {
            noteText.setKeyListener(null);
            noteText.setFocusable(false);
            noteText.setFocusableInTouchMode(false);
            noteText.setCursorVisible(false);
            noteText.setTextIsSelectable(true);
        }

        noteText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            // Tapping copy shows a toast. Returning false leaves the menu item to the default
            // handling, so the text is still copied.
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() == android.R.id.copy) {
                    UiHelper.showToast("=====copy====>");
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        noteText.setOnClickListener(v -> {
            onEditTextClick(noteText, itemBean, v);
        });
        // 焦点切换监听
        noteText.setOnFocusChangeListener((v, hasFocus) -> {
            onEditTextFocusChange(noteText, itemBean, watcher, v, hasFocus);
        });

        // 选择变化监听
        noteText.setOnSelectionChangedListener((selStart, selEnd) -> {
            onSelectionChanged(noteText, itemBean, selStart, selEnd);
        });
    }

    /**
     * Closing the popup also clears the reference, so onCellItemClick builds a new popup next
     * time.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 选择解绑
     */
    public void clearAllFocus() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        for (FormTableLayout formTableLayout : cellViews
        ) {
            formTableLayout.clearFocus();
        }
    }

    /**
     * The bean goes into the list and its view into the container at the same index, keeping bean
     * i at child i. Types 0 to 4 are matched by raw number, and the rest through
     * EditBean.ListItemType values.
     */
    public void addBean(int index, EditBean itemBean) {
        editBeans.add(index, itemBean);
        // view转换
        if (itemBean.getItemType() == 0) {
            addAttrListView(itemBean, index);
        } else if (itemBean.getItemType() == 1) {
            addNormalView(itemBean, index);
        } else if (itemBean.getItemType() == 2) {
            addPlaceholderView(itemBean, index);
        } else if (itemBean.getItemType() == 3) {
            addTextView(itemBean, index);
        } else if (itemBean.getItemType() == 4) {
            addImageView(itemBean, index);
        } else if (itemBean.getItemType() == EditBean.ListItemType.plan.getValue()) {
            addPlanView(itemBean, index);
        } else if (itemBean.getItemType() == EditBean.ListItemType.page.getValue()) {
            addPageView(itemBean, index);
        } else if (itemBean.getItemType() == EditBean.ListItemType.boardView.getValue()) {
            addBoardView(itemBean, index);
        } else if (itemBean.getItemType() == EditBean.ListItemType.groupListView.getValue()) {
            addGroupListView(itemBean, index);
        } else if (itemBean.getItemType() == EditBean.ListItemType.formView.getValue()) {
            addFormView(itemBean, index);
        } else if (itemBean.getItemType() == EditBean.ListItemType.mark.getValue()) {
            addMarkView(itemBean, index);
        } else if (itemBean.getItemType() == EditBean.ListItemType.enRead.getValue()) {
            addEnReadView(itemBean, index);
        } else if (itemBean.getItemType() == EditBean.ListItemType.video.getValue()) {
            addVideoView(itemBean, index);
        } else if (itemBean.getItemType() == EditBean.ListItemType.audio.getValue()) {
            addAudioView(itemBean, index);
        }
    }

    /**
     * Throws for an index outside the list, so callers that read neighbours, such as getBean(i -
     * 1), need the block to have a neighbour on that side.
     */
    public EditBean getBean(int index) {
        return editBeans.get(index);
    }

    /**
     * Inline styles are accepted only when the current block is a normal, mark or enRead block.
     * With no current block it returns false.
     */
    private boolean canApplyStyle() {
        return this.currentBean != null && (this.currentBean.getItemType() == EditBean.ListItemType.normal
                .getValue() ||
                this.currentBean.getItemType() == EditBean.ListItemType.mark.getValue() ||
                this.currentBean.getItemType() == EditBean.ListItemType.enRead.getValue()
        );
    }

    /**
     * Touch callback that ignores the tapped offset and takes a snapshot through saveHistory.
     */
    private void onTouchSaveHistory(int selectionStart) {
        saveHistory();
    }

    /**
     * While true, onSelectionChanged ignores selection reports. It is public so the host can set
     * it.
     */
    public boolean locked;
    /**
     * Handed to NoteStyleUtils.applyCachedSpans on every insertion in contentWatcher.
     */
    private List<CacheSpan> cacheSpans = new ArrayList<>();

    private void onSaveOnTouch(int selectionStart) {
        saveHistory();
    }

    /**
     * 添加选区改变监听
     */
    private void onSelectionChanged(NoteEditText noteText, EditBean itemBean, int selStart, int selEnd) {
        // Only changes of selection start are handled, and negative offsets are ignored, so moving
        // only the selection end does not post a cursor event.
        if (locked) return;
        if (selStart >= 0 && lastCursorPos != selStart) {
            lastCursorPos = selStart;
            cursorPos = selStart;
            updateCursorHeight(noteText, itemBean, selStart);
        }
    }

    /**
     * Sends the caret line's bottom Y on screen to scrollView. The CursorHeightEvent also carries
     * the current scroll offset and the field's bottom and height, so the host gets all four
     * values together.
     */
    private void updateCursorHeight(EditText editText, EditBean eb, int selectionStart) {
        int h = NoteLineUtils.getLineBottomOnScreen(editText, selectionStart);
        scrollView.setCursorY(h);
        int inputBoxHeight = NoteLineUtils.getViewBottomOnScreen(editText);
        EventBus.getDefault().post(new CursorHeightEvent(h, scrollView.getScrollY(), inputBoxHeight, editText.getHeight()));
    }

    /**
     * 添加焦点改变监听
     */
    private void onEditTextFocusChange(NoteEditText noteText, EditBean itemBean, TextWatcher watcher, View v, boolean hasFocus) {
        // On gaining focus the field becomes the current field, and the shared watcher is attached
        // to it; on losing focus the watcher is removed. This keeps the watcher from firing for
        // any field other than the current one.
        if (hasFocus) {
            this.currentEditText = noteText;
            this.currentBean = itemBean;
            this.cursorPos = this.currentEditText.getSelectionStart();
            focusedBeanId = itemBean.getId();
            if (lastType != currentBean.getType()) {
                EventBus.getDefault().post(new EditBeanTypeChangeEvent(currentBean.getType()));
            }
            lastType = currentBean.getType();
            noteText.addTextChangedListener(watcher);
            EventBus.getDefault().post(new HasFocusEvent());
        } else {
            noteText.removeTextChangedListener(watcher);
        }
    }

    /**
     * A click sets the same current state as focus and also reports the cursor height. An empty
     * block resets the style toolbar. It does not attach a watcher; focus does that.
     */
    private void onEditTextClick(NoteEditText editText, EditBean itemBean, View v) {
        this.currentEditText = editText;
        this.currentBean = itemBean;
        this.cursorPos = this.currentEditText.getSelectionStart();
        focusedBeanId = itemBean.getId();
        updateCursorHeight(editText, itemBean, cursorPos);
        if (lastType != currentBean.getType()) {
            EventBus.getDefault().post(new EditBeanTypeChangeEvent(currentBean.getType()));
        }
        lastType = currentBean.getType();
        if (TextUtils.isEmpty(itemBean.getContent().toString()))
            clearTextStyles();
        EventBus.getDefault().post(new HasFocusEvent());
    }

    /**
     * 添加文字样式回调
     */
    private void onTextStyleSelected(Set<Integer> styles) {
        if (styles.size() > 0) {
            activeStyles = styles;
            EventBus.getDefault().post(new SelectTextStyleEvent(styles));
        } else {
            clearTextStyles();
        }
    }

    /**
     * Requests a new layout and a redraw. playEnterAnimation calls it 300 ms after the audio view
     * is bound again.
     */
    private static void forceLayout(final View view) {
        view.requestLayout();
        view.invalidate();
    }

    /**
     * Same as forceLayout; playUpdateAnimation calls it 300 ms after the video view is bound
     * again.
     */
    private static void forceLayoutView(final View view) {
        view.requestLayout();
        view.invalidate();
    }

    /**
     * 显示单元格弹窗菜单
     */
    public void showCellPopup(final FormTableLayout formTableLayout) {
        // Only one popup exists at a time. A new one replaces the old and is placed with TOP|RIGHT
        // gravity at the table's screen position, 150 px higher.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        View v = View.inflate(context, R.layout.popup_form_cell, null);
        popupWindow = new PopupWindow(v,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent background drawable, so the popup shows only its own layout.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        int[] location = new int[2];
        formTableLayout.getLocationOnScreen(location);
        popupWindow.showAtLocation(scrollView, Gravity.TOP | Gravity.RIGHT, location[0], location[1] - 150);
        TextView editNote = v.findViewById(R.id.form_menu_delete);
        TextView editText = v.findViewById(R.id.form_menu_insert);
        TextView editStyle = v.findViewById(R.id.form_menu_style);
        ImageView rebackbutton = v.findViewById(R.id.merge_scale_reset);
        editText.setOnClickListener(view -> onTableTextMenu(formTableLayout, view));
        editNote.setOnClickListener(view -> onTableNoteMenu(formTableLayout, view));
        editStyle.setOnClickListener(view -> onTableStyleMenu(formTableLayout, view));
        TextView mergebutton = v.findViewById(R.id.merge_cell);
        ImageView deleteText = v.findViewById(R.id.form_menu_more);
        mergebutton.setOnClickListener(view -> onMergeToggleClick(mergebutton, formTableLayout, view));
        rebackbutton.setOnClickListener(view -> resetTableScale(formTableLayout, view));
        deleteText.setOnClickListener(view -> onDeleteTableClick(formTableLayout, view));
    }

    /**
     * Asks for confirmation before the table block is deleted.
     */
    private void confirmDeleteTable(FormTableLayout formTableLayout, View view) {
        NoteDialogs.showMessageDialog(context, "确定删除此表格吗？", (dialog, which) -> {
            deleteTableAfterConfirm(formTableLayout, dialog, which);
        });
    }

    /**
     * Deletes only when the popup is still open. Removal goes through mergeWithNext, which records
     * history and joins the text blocks around the table when both are normal blocks.
     */
    private void deleteTableAfterConfirm(FormTableLayout formTableLayout, MaterialDialog dialog, DialogAction which) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            int indexOfCurrent = indexOfBeanId(formTableLayout.getEditBean().getId());
            mergeWithNext(indexOfCurrent);
        }
    }

    /**
     * 光标所在行的起始位置
     */
    private int lineStartPosition() {
        String text = currentBean.getContent().toString();
        BufferedReader reader = new BufferedReader(new StringReader(text));
        int cursor = currentEditText.getSelectionStart();
        int lineStart = 0;
        int totalLength = 0;
        try {
            while (true) {
                String currentLine = reader.readLine();
                if (currentLine != null) {
                    totalLength += currentLine.length() + 1;
                    if (cursor >= totalLength) {
                        continue;
                    }
                    lineStart = totalLength - currentLine.length() - 1;
                }
                // BufferedReader yields no line after a trailing newline. This branch covers that:
                // when the character before the caret is a line break, the caret already stands at
                // the start of a new, empty line.
                if (cursor >= text.length()) {
                    int prev = cursor - 1;
                    if (prev >= 0) {
                        String lastLine = text.substring(prev);
                        if (Pattern.compile("[\r\n]").matcher(lastLine).find()) {
                            return cursor;
                        }
                    }
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lineStart;
    }

    /**
     * Backspace at offset 0 of a mark block at index 2 or later: an empty mark is removed through
     * mergeWithNext unless the next bean is of block type, and focus moves to the end of the block
     * above. It returns false so the field still handles the key. Enter marks the content dirty.
     */
    private boolean onDeleteKey(NoteEditText noteText, EditBean itemBean, View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (noteText.getSelectionStart() == 0) {
                int indexOfCurrent = indexOfBean(itemBean);
                // Read before the index check, so the block must have a bean above it; getBean
                // throws for -1.
                EditBean prevBean = getBean(indexOfCurrent - 1);
                if (indexOfCurrent > 1 && itemBean.getItemType() == EditBean.ListItemType.mark.getValue()) {
                    EditBean nextBean = getBean(indexOfCurrent + 1);
                    if (TextUtils.isEmpty(itemBean.getContent())) {
                        if (nextBean.getItemType() != EditBean.ListItemType.block.getValue()) {
                            mergeWithNext(indexOfCurrent);
                        }
                    }
                    if (prevBean.getEditText() != null) {
                        prevBean.getEditText().requestFocus();
                        prevBean.getEditText().setSelection(prevBean.getEditText().getText().length());
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            contentDirty = true;
        }
        return false;
    }

    /**
     * Makes the touched mark block current and takes a snapshot when the tap lands at offset 0.
     */
    private void onMarkTouch(NoteEditText marktext, EditBean itemBean, int selectionStart) {
        this.currentEditText = marktext;
        this.currentBean = itemBean;
        this.cursorPos = this.currentEditText.getSelectionStart();
        if (selectionStart == 0) {
            saveHistory();
        }
    }

    /**
     * Backspace at offset 0 of a normal block at index 2 or later joins it with the block above.
     * The case depends on the type of that block: normal, image or mark. It returns false, so the
     * field still receives the key. Enter marks the content dirty.
     */
    private boolean onListKeyDown(NoteEditText noteText, EditBean itemBean, View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (noteText.getSelectionStart() == 0) {
                int indexOfCurrent = indexOfBean(itemBean);
                EditBean prevBean = getBean(indexOfCurrent - 1);
                // Normal above: the text is appended to it and this block is removed. With "abc"
                // above and "de" here, the caret target becomes 3 and the block above becomes
                // "abcde".
                if (indexOfCurrent > 1 && prevBean.getItemType() == EditBean.ListItemType.normal.getValue()
                        && itemBean.getItemType() == EditBean.ListItemType.normal.getValue()) {
                    EditBean prevText = getBeans().get(indexOfCurrent - 1);
                    focusedBeanId = prevText.getId();
                    cursorPos = prevText.getContent().length();
                    prevText.getContent().append(itemBean.getContent());
                    if (prevText.getEditText() != null) {
                        prevText.getEditText().setText(prevText.getContent());
                    }
                    removeBeanAt(indexOfCurrent);

                    return false;
                }
                // Image above: the image block is deleted through mergeWithNext, which joins this
                // block with the text block above the image when both are normal.
                if (indexOfCurrent > 1 && prevBean.getItemType() == EditBean.ListItemType.image.getValue()
                    && itemBean.getItemType() == EditBean.ListItemType.normal.getValue()) {
                    mergeWithNext(indexOfCurrent - 1);
                } else if (indexOfCurrent > 1 && prevBean.getItemType() == EditBean.ListItemType.mark.getValue()
                        && itemBean.getItemType() == EditBean.ListItemType.normal.getValue()) {
                    // Mark above, empty block here: this block is removed unless the next bean is
                    // of block type, and the caret goes to the end of the mark.
                    EditBean nextBean = getBean(indexOfCurrent + 1);
                    if (TextUtils.isEmpty(itemBean.getContent())) {
                        if (nextBean.getItemType() != EditBean.ListItemType.block.getValue()) {
                            mergeWithNext(indexOfCurrent);
                        }
                        if (prevBean.getEditText() != null) {
                            prevBean.getEditText().requestFocus();
                            prevBean.getEditText().setSelection(prevBean.getEditText().getText().length());
                        }
                    } else {
                        // Mark above, text here: the first line moves into the mark. "hi\nthere"
                        // sends "hi" up and keeps "there". A single line "hi" deletes min(3, 2) =
                        // 2 characters, leaving the block empty, so it is removed. Listeners are
                        // muted while this field is rewritten.
                        suppressListener = true;
                        saveHistory();
                        String cursorLine = NoteLineUtils.getCursorLine(itemBean.getContent().toString(), noteText);
                        CharSequence cursorLineSequence = itemBean.getContent().subSequence(0, cursorLine.length());
                        itemBean.getContent().delete(0, Math.min(cursorLine.length() + 1, noteText.getText().length()));
                        noteText.setText(itemBean.getContent());

                        suppressListener = false;
                        if (prevBean.getEditText() != null) {
                            // The mark becomes the current block before its snapshot, so
                            // saveHistory records the mark's text. The caret is placed at the join
                            // point, its old length.
                            this.currentBean = prevBean;
                            this.currentEditText = prevBean.getEditText();
                            saveHistory();
                            prevBean.getEditText().requestFocus();
                            int originLength = prevBean.getEditText().getText().length();
                            prevBean.getEditText().append(cursorLineSequence);
                            prevBean.getEditText().setSelection(originLength);
                        }
                        if (TextUtils.isEmpty(itemBean.getContent())) {
                            if (nextBean.getItemType() != EditBean.ListItemType.block.getValue()) {
                                mergeWithNext(indexOfCurrent);
                            }
                        }
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            contentDirty = true;
        }
        return false;
    }

    /**
     * Forces the next saveHistory to take a snapshot. Enter, typed newlines and every style,
     * toggle and insert method set it; saveHistory clears it.
     */
    private boolean contentDirty = false;

    /**
     * Tells the host that an input now has focus, for the translation field, which is not bound
     * through bindEditText.
     */
    private static void onTextFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            EventBus.getDefault().post(new HasFocusEvent());
        }
    }

    /**
     * Same event on a tap on the translation field.
     */
    private static void onTranslationClick(View view) {
        EventBus.getDefault().post(new HasFocusEvent());
    }

    /**
     * Builds a plan block. Without a PlanDetail it shows the "choose plan" prompt; with one it
     * shows the plan card. The prompt opens pickPlan and the menu button opens the block menu.
     */
    private void addPlanView(final EditBean itemBean, int index) {
        View planView = View.inflate(context, R.layout.note_item_plan, null);
        container.addView(planView, index);
        final TextView choosePlan = planView.findViewById(R.id.item_note_plan_empty_text);
        final RelativeLayout planContent = planView.findViewById(R.id.item_note_plan_layout);
        final ImageView surfaceicon = planView.findViewById(R.id.item_small_myplan_avatar);
        final TextView title = planView.findViewById(R.id.item_small_myplan_title);

        if (itemBean.getPlanDetail() == null) {
            choosePlan.setVisibility(View.VISIBLE);
            planContent.setVisibility(View.GONE);

        } else {
            choosePlan.setVisibility(View.GONE);
            planContent.setVisibility(View.VISIBLE);

            final PlanDetail planDetail = itemBean.getPlanDetail();
            if (planDetail != null) {
                title.setText(planDetail.getTitle());
                // A non-empty icon path without an "http" prefix is relative and gets
                // ApiUrls.imagesUrl() in front; "a.png" becomes imagesUrl() + "a.png". Empty or
                // absolute paths are used as they are.
                final String url = !TextUtils.isEmpty(planDetail.getSurfaceicon())
                        && !planDetail.getSurfaceicon().startsWith("http")
                        ? (ApiUrls.imagesUrl()
                        + planDetail.getSurfaceicon())
                        : planDetail.getSurfaceicon();
                Glide.with(context)
                        .applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.place_holder_rect))
                        .load(url)
                        .into(surfaceicon);
            }
            // Computed once when the block is bound; the card passes its third element to the plan
            // screen.
            int timePct[] = planDetail.caculateTimePct();
            planView.findViewById(R.id.item_plan_cardview).setOnClickListener(v -> {
                openPlanDetail(planDetail, timePct, v);
            });
        }

        choosePlan.setOnClickListener(v -> {
            pickPlan(choosePlan, planContent, title, surfaceicon, planView, itemBean, v);
        });

        planView.findViewById(R.id.item_plan_menu).setOnClickListener(v -> {
            onBlockMenuClickAlt(itemBean, v);
        });
    }

    /**
     * Opens the move and delete menu for a plan block, or shows a toast when read-only.
     */
    private void onBlockMenuClickAlt(EditBean itemBean, View view) {
        if (editable) {
            showBlockMenu(indexOfBean(itemBean), null);
        } else {
            UiHelper.showToast(context.getResources().getString(R.string.note_edit2_there_is_nothing_to_do));
        }
    }

    /**
     * Lists the signed-in user's plans from the local PlanDetailDao in a dialog; choosing one
     * calls bindPlanDetail.
     */
    private void pickPlan(final TextView choosePlan, final RelativeLayout planContent, final TextView title, final ImageView surfaceicon, View planView, EditBean itemBean, View view) {
        final PlanDetailAdapter adapter = new PlanDetailAdapter(context);
        adapter.setList(new PlanDetailDao(context).queryByUserId(AppPrefs2.getUserId()));
        MaterialDialog materialDialog = NoteDialogs.showRecyclerDialog(context, adapter);

        adapter.setPlanClickListener((view1, planDetail) -> {
            bindPlanDetail(choosePlan, planContent, title, surfaceicon, planView, itemBean, materialDialog, view1, planDetail);
        });
    }

    /**
     * Fills the card in place, stores the chosen plan on the bean and closes the dialog. It does
     * not post a save event itself.
     */
    private void bindPlanDetail(final TextView choosePlan, final RelativeLayout planContent, final TextView title, final ImageView surfaceicon, View planView, EditBean itemBean, MaterialDialog materialDialog, View view1, PlanDetail planDetail) {
        choosePlan.setVisibility(View.GONE);
        planContent.setVisibility(View.VISIBLE);
        title.setText(planDetail.getTitle());

        final String url = !TextUtils.isEmpty(planDetail.getSurfaceicon())
                && !planDetail.getSurfaceicon().startsWith("http") ? ApiUrls.imagesUrl()
                + planDetail.getSurfaceicon() : planDetail.getSurfaceicon();
        Glide.with(context)
                .applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.place_holder_rect))
                .load(url)
                .into(surfaceicon);

        int timePct[] = planDetail.caculateTimePct();
        planView.findViewById(R.id.item_plan_cardview).setOnClickListener(v -> {
            openPlanDetailFromList(planDetail, timePct, v);
        });
        itemBean.setPlanDetail(planDetail);
        materialDialog.dismiss();
    }

    /**
     * Opens the plan screen with the third time percentage, or 0 when the array is null.
     */
    private void openPlanDetail(PlanDetail planDetail, int[] timePct, View v) {
        Navigator.openMyPlanDetailWithDetail(context, planDetail, timePct != null ? timePct[2] : 0, null);
    }

    /**
     * Builds a link block to another note page, titled with the page title or a fixed fallback
     * text. A tap opens the page through openNoteOfPage.
     */
    private void addPageView(final EditBean itemBean, int index) {
        View pageView = View.inflate(context, R.layout.note_item_page, null);
        container.addView(pageView, index);
        TextView pageReadAloud = pageView.findViewById(R.id.item_small_page_title);
        // setFlags replaces every paint flag with underline alone, so antialiasing is switched
        // back on right after it.
        pageReadAloud.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        pageReadAloud.getPaint().setAntiAlias(true);

        NotePage notePage = itemBean.getPage();
        NoteDao noteDao = new NoteDao(context);
        if (notePage != null) {
            pageReadAloud.setText(!TextUtils.isEmpty(notePage.getNoteTitle()) ? notePage.getNoteTitle() : "无标题");
            pageReadAloud.setOnClickListener(v -> {
                openNoteOfPage(noteDao, notePage, itemBean, v);
            });
        } else {
            pageReadAloud.setText("无标题");
        }

        pageView.findViewById(R.id.item_page_menu).setOnClickListener(v -> {
            onPageDeleteClick(itemBean, v);
        });
    }

    /**
     * The clear listener passed to the menu runs only after a delete, and records the page's note
     * id on the activity.
     */
    private void onPageDeleteClick(EditBean itemBean, View view) {
        if (editable) {
            showBlockMenu(indexOfBean(itemBean), () -> markPageDeleted(itemBean));
        } else {
            UiHelper.showToast(context.getResources().getString(R.string.note_edit2_there_is_nothing_to_do));
        }
    }

    private void markPageDeleted(EditBean itemBean) {
        // The page's note id is recorded only when the context is NoteDetailActivity and the block
        // holds a page.
        if (context instanceof NoteDetailActivity && itemBean.getPage() != null) {
            ((NoteDetailActivity) context).mDeletePageId.add(itemBean.getPage().getNoteId());
        }
    }

    /**
     * Items come from R.array.note_block_menu; positions 0, 1 and 2 move up, move down and delete.
     * The index is captured when the menu opens, so it refers to the list as it was then.
     */
    private void showBlockMenu(int indexOfCurrent, BlockMenuClearListener clearListener) {
        // 弹窗
        new MaterialDialog.Builder(context)
                .items(R.array.note_block_menu)
                .itemsColor(context.getResources().getColor(R.color.start_dialog_content))
                .itemsCallback((dialog, itemView, which, text) -> {
                    onBlockMenuItemSelected(indexOfCurrent, clearListener, dialog, itemView, which, text);
                }).show();
    }

    /**
     * Removes the bean and the view at the same position, keeping bean i at child i.
     */
    public void removeBeanAt(int position) {
        editBeans.remove(position);
        container.removeViewAt(position);
    }

    public void removeBean(EditBean bean) {
        // The index is looked up by id before removal, because the view is removed by position.
        int index = indexOfBean(bean);
        editBeans.remove(bean);
        container.removeViewAt(index);
    }

    private void onBlockMenuItemSelected(int indexOfCurrent, BlockMenuClearListener clearListener, MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (which == 0) {// 上移
            moveBlockUp(indexOfCurrent);
        } else if (which == 1) {// 下移
            moveBlockDown(indexOfCurrent);
        } else if (which == 2) {// 删除
            mergeWithNext(indexOfCurrent);
            // The clear listener runs only after a delete, and only when one was given.
            if (clearListener != null) clearListener.clear();
        }
    }

    /**
     * Moves a block up past a normal text block. It reads indexOfCurrent - 2, so there must be two
     * blocks above. A blank block right under a title stops the move; a non-text block above
     * leaves everything as it is.
     */
    private void moveBlockUp(int indexOfCurrent) {
        EditBean upBean = editBeans.get(indexOfCurrent - 1);
        EditBean upUpBean = editBeans.get(indexOfCurrent - 2);
        if (upBean.getItemType() == EditBean.ListItemType.normal.getValue() && TextUtils.isEmpty(upBean.getContent().toString().trim())
                && upUpBean.getItemType() == EditBean.ListItemType.title.getValue()) {
            return;
        }

        // Blank text block above: the current block swaps places with the one two above, in both
        // views and beans, and the blank stays between them. With A, blank and X at 2, 3 and 4,
        // moving X gives X, blank, A.
        if (upBean.getItemType() == EditBean.ListItemType.normal.getValue() && TextUtils.isEmpty(upBean.getContent().toString().trim())
                && upUpBean.getItemType() != EditBean.ListItemType.title.getValue()) {
            View upView = container.getChildAt(indexOfCurrent);
            View upUpView = container.getChildAt(indexOfCurrent - 2);
            container.removeView(upView);
            container.removeView(upUpView);
            container.addView(upView, indexOfCurrent - 2);
            container.addView(upUpView, indexOfCurrent);
            EditBean itemEditBean = editBeans.get(indexOfCurrent);
            editBeans.set(indexOfCurrent, editBeans.get(indexOfCurrent - 2));
            editBeans.set(indexOfCurrent - 2, itemEditBean);
            EventBus.getDefault().post(new ForceSaveEvent(noteId, true));
        } else if (upBean.getItemType() == EditBean.ListItemType.normal.getValue() && !TextUtils.isEmpty(upBean.getContent().toString().trim())) {
            BufferedReader reader = new BufferedReader(new StringReader(upBean.getContent().toString()));
            String line;
            int end = 0;
            int lastLineStart = 0;
            try {
                while ((line = reader.readLine()) != null) {
                    end += line.length() + 1;
                    // 记录最后一个非空行的起始位置
                    if (!TextUtils.isEmpty(line.trim())) {
                        lastLineStart = end - line.length() - 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            CharSequence needReplaceSequence = upBean.getContent().subSequence(0, lastLineStart);
            CharSequence remainSeq = upBean.getContent().subSequence(lastLineStart, upBean.getContent().length());
            EditBean downBean = editBeans.get(indexOfCurrent + 1);
            downBean.setContent(new SpannableStringBuilder(remainSeq).append(downBean.getContent()));
            upBean.setContent(new SpannableStringBuilder(needReplaceSequence));
            // Listeners are muted while both fields are rewritten, so neither edit reaches
            // contentWatcher's history or mirroring hooks. No history node is recorded for a move.
            suppressListener = true;
            ((EditText) container.getChildAt(indexOfCurrent - 1).findViewById(R.id.item_text)).setText(upBean.getContent());
            ((EditText) container.getChildAt(indexOfCurrent + 1).findViewById(R.id.item_text)).setText(downBean.getContent());
            suppressListener = false;
            EventBus.getDefault().post(new ForceSaveEvent(noteId, true));
        }
    }

    /**
     * Mirror of moveBlockUp. It reads indexOfCurrent + 2, so there must be two blocks below. A
     * blank text block followed by a block-type bean stops the move; a non-text block below leaves
     * everything as it is.
     */
    private void moveBlockDown(int indexOfCurrent) {
        EditBean downBean = editBeans.get(indexOfCurrent + 1);
        EditBean downDownBean = editBeans.get(indexOfCurrent + 2);
        if (downBean.getItemType() == EditBean.ListItemType.normal.getValue() && TextUtils.isEmpty(downBean.getContent().toString().trim())
                && downDownBean.getItemType() == EditBean.ListItemType.block.getValue()) {
            return;
        }

        // Blank text block below: the current block swaps with the one two below, in both views
        // and beans, leaving the blank between them.
        if (downBean.getItemType() == EditBean.ListItemType.normal.getValue() && TextUtils.isEmpty(downBean.getContent().toString().trim())
                && downDownBean.getItemType() != EditBean.ListItemType.block.getValue()) {
            View downView = container.getChildAt(indexOfCurrent);
            View downDownView = container.getChildAt(indexOfCurrent + 2);
            container.removeView(downView);
            container.removeView(downDownView);
            container.addView(downDownView, indexOfCurrent);
            container.addView(downView, indexOfCurrent + 2);
            EditBean itemEditBean = editBeans.get(indexOfCurrent);
            editBeans.set(indexOfCurrent, editBeans.get(indexOfCurrent + 2));
            editBeans.set(indexOfCurrent + 2, itemEditBean);
            EventBus.getDefault().post(new ForceSaveEvent(noteId, true));
        } else if (downBean.getItemType() == EditBean.ListItemType.normal.getValue() && !TextUtils.isEmpty(downBean.getContent().toString().trim())) {
            BufferedReader reader = new BufferedReader(new StringReader(downBean.getContent().toString()));
            String line;
            int end = 0;
            try {
                while ((line = reader.readLine()) != null) {
                    if (!TextUtils.isEmpty(line.trim())) {
                        end += line.length();
                        break; // Found a non-empty line, exit the loop
                    }
                    end += line.length() + 1; // +1 accounts for the newline character
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            CharSequence needReplaceSequence = downBean.getContent().subSequence(0, end);
            CharSequence remainSeq = downBean.getContent().subSequence(end, downBean.getContent().length());
            EditBean upBean = editBeans.get(indexOfCurrent - 1);
            // append changes the block above's builder in place, so its bean is updated before the
            // fields are rewritten.
            upBean.getContent().append(needReplaceSequence);
            downBean.setContent(new SpannableStringBuilder(remainSeq));
            suppressListener = true;
            ((EditText) container.getChildAt(indexOfCurrent - 1).findViewById(R.id.item_text)).setText(upBean.getContent());
            ((EditText) container.getChildAt(indexOfCurrent + 1).findViewById(R.id.item_text)).setText(downBean.getContent());
            suppressListener = false;
            EventBus.getDefault().post(new ForceSaveEvent(noteId, true));
        }
    }

    /**
     * Inserts a mark block after the current block through insertBlock.
     */
    public void insertMark() {
        insertBlock(EditBean.ListItemType.mark);
    }

    /**
     * Inserts an enRead block after the current block through insertBlock.
     */
    public void insertEnRead() {
        insertBlock(EditBean.ListItemType.enRead);
    }

    /**
     * Clears bullet, quote and task spans in the range so a line carries one block style. A task
     * text span also takes its 6-character "- [ ] " prefix with it, deleted from the line start.
     */
    private void removeStyleSpans(int lineStart, int lineEnd) {
        Object[] spans = currentEditText.getText().getSpans(lineStart, lineEnd, Object.class);
        for (Object span : spans) {
            if (span instanceof MarkDownQuoteSpan ||
                    span instanceof MyForegroundColorSpan ||
                    span instanceof MarkDownBulletSpan ||
                    span instanceof BulletMarkSpan ||
                    span instanceof ListMarkerSpan ||
                    span instanceof StyleMarkerSpan ||
                    span instanceof TaskListStrikethroughSpan ||
                    span instanceof TaskListTextSpan) {
                currentEditText.getText().removeSpan(span);
                // 删除任务标记：- [ ]
                if (span instanceof TaskListTextSpan) {
                    currentEditText.getText().delete(lineStart, lineStart + 6);
                }
            }
        }
    }

    /**
     * Runs after a deletion with quote style active. An empty caret line just resets the styles.
     * Otherwise spans are removed only when the caret sits at the line start, and the bean is then
     * refreshed from the field.
     */
    private void removeQuoteStyle() {
        String line = NoteLineUtils.getCursorLine(currentBean.getContent().toString(), currentEditText);
        if (line.isEmpty()) {
            clearTextStyles();
            return;
        }

        int lineStart = NoteLineUtils.getCursorLineStart(currentBean.getContent().toString(), currentEditText);
        if (lineStart != cursorPos) return;

        Object[] spans = currentEditText.getText().getSpans(lineStart, lineStart + line.length(), Object.class);
        for (Object span : spans) {
            if (span instanceof MarkDownQuoteSpan || span instanceof MyForegroundColorSpan || span instanceof BulletMarkSpan) {
                currentEditText.getText().removeSpan(span);
            }
        }

        currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
        clearTextStyles();
    }

    /**
     * Same rule for bullets. The spans are taken from the bean's text and removed there, then the
     * field is reloaded from the bean and the caret is put back at the line start.
     */
    private void removeBulletStyle() {
        String line = NoteLineUtils.getCursorLine(currentBean.getContent().toString(), currentEditText);
        if (line.isEmpty()) {
            clearTextStyles();
            return;
        }

        int lineStart = NoteLineUtils.getCursorLineStart(currentBean.getContent().toString(), currentEditText);
        if (lineStart != cursorPos) return;

        Object[] spans = currentBean.getContent().getSpans(lineStart, lineStart + line.length(), Object.class);
        for (Object span : spans) {
            if (span instanceof MarkDownBulletSpan || span instanceof BulletMarkSpan) {
                currentBean.getContent().removeSpan(span);
                currentEditText.setText(currentBean.getContent());
                currentEditText.setSelection(lineStart);
            }
        }

        clearTextStyles();
    }

    /**
     * Runs after a deletion with task style active. If the caret is not at its line start, the
     * task text span is handed the current line text and the style stays. At the line start, every
     * task span is removed and the styles reset.
     */
    private void removeTaskStyle() {
        SpannableStringBuilder textAfterCursor = NoteLineUtils.getCursorLineSpan(currentBean.getContent(), currentEditText);
        if (TextUtils.isEmpty(textAfterCursor.toString())) {
            clearTextStyles();
            return;
        }
        int lineStart = NoteLineUtils.getCursorLineStart(currentBean.getContent().toString(), currentEditText);
        if (lineStart != cursorPos) {
            Object[] spans = currentBean.getContent().getSpans(lineStart, lineStart + textAfterCursor.length(), Object.class);
            for (Object span : spans) {
                if (span instanceof TaskListTextSpan) {
                    ((TaskListTextSpan) span).updateText(textAfterCursor);
                    break;
                }
            }
            return;
        }

        Object[] spans = currentBean.getContent().getSpans(lineStart, lineStart + textAfterCursor.length(), Object.class);

        for (Object span : spans) {
            if (span instanceof ListMarkerSpan ||
                    span instanceof StyleMarkerSpan ||
                    span instanceof TaskListTextSpan ||
                    span instanceof TaskListStrikethroughSpan) {
                currentBean.getContent().removeSpan(span);
                currentEditText.setText(currentBean.getContent());
                currentEditText.setSelection(lineStart);
            }
        }

        clearTextStyles();
    }

    /**
     * Runs from beforeTextChanged when a task-list line is edited at its start. It removes the
     * task spans. When the line carried more than one span of any kind, it also deletes the
     * 6-character prefix from the bean, and copies the bean into the field with the watcher
     * detached. The styles are reset in every case.
     */
    private void releaseSuppressTaskList() {
        String line = NoteLineUtils.getCursorLine(currentBean.getContent().toString(), currentEditText);
        if (!line.isEmpty()) {
            int lineStart = NoteLineUtils.getCursorLineStart(currentBean.getContent().toString(), currentEditText);
            if (lineStart != cursorPos) return;
            Object[] spans = currentBean.getContent().getSpans(lineStart, lineStart + line.length(), Object.class);
            for (Object span : spans) {
                if (span instanceof ListMarkerSpan ||
                        span instanceof StyleMarkerSpan ||
                        span instanceof TaskListTextSpan ||
                        span instanceof TaskListStrikethroughSpan) {
                    currentBean.getContent().removeSpan(span);
                    currentEditText.setText(currentBean.getContent());
                    currentEditText.setSelection(cursorPos);
                }
            }
            // 删除任务标记：- [ ]
            if (spans.length > 1) {
                currentBean.getContent().delete(lineStart, lineStart + 6);
                currentEditText.removeTextChangedListener(contentWatcher);
                currentEditText.getText().replace(0, currentEditText.length(), currentBean.getContent());
                currentEditText.addTextChangedListener(contentWatcher);
                currentEditText.setSelection(lineStart);
            }
        }
        clearTextStyles();
    }

    /**
     * Opens the move and delete menu for a code block, or shows a toast when read-only.
     */
    private void onNormalDeleteClick(EditBean itemBean, View view) {
        if (editable) {
            showBlockMenu(indexOfBean(itemBean), null);
        } else {
            UiHelper.showToast(context.getResources().getString(R.string.note_edit2_there_is_nothing_to_do));
        }
    }

    /**
     * Inserts an empty normal block at the current index, directly above this mark, only when the
     * block above is also a mark. It records a block-insert node.
     */
    private void insertBlankAbove(EditBean itemBean, View view) {
        if (!editable) return;
        int currentIndex = indexOfBean(itemBean);
        EditBean prevBean = getBean(currentIndex - 1);
        if (prevBean != null && prevBean.getItemType() == EditBean.ListItemType.mark.getValue()) {
            EditBean newBean = new EditBean();
            addBean(currentIndex, newBean);
            recordInsertHistory(newBean);
        }
    }

    /**
     * Inserts an empty normal block right below this mark, only when the next block is also a
     * mark.
     */
    private void insertBlankBelow(EditBean itemBean, View view) {
        if (!editable) return;
        int currentIndex = indexOfBean(itemBean) + 1;
        EditBean nextBean = getBean(currentIndex);
        if (nextBean != null && nextBean.getItemType() == EditBean.ListItemType.mark.getValue()) {
            EditBean newBean = new EditBean();
            addBean(currentIndex, newBean);
            recordInsertHistory(newBean);
        }
    }

    /**
     * The settings sheet needs a BaseActivity context. Its listener updates the icon's visibility
     * and the block background live as the user changes them.
     */
    private void openMarkSettings(EditBean itemBean, ImageView leftIcon, View markView, View view) {
        if (editable) {
            MarkBlockSettingFragment fragment = new MarkBlockSettingFragment(noteId, itemBean);
            fragment.show(((BaseActivity) context).getSupportFragmentManager(), MarkBlockSettingFragment.TAG);
            fragment.setListener(new MarkBlockSettingFragment.MarkBlockListener() {
                @Override
                public void onLeftDrawableChanged(boolean visible) {
                    leftIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onMarkColorChanged(int color) {
                    markView.findViewById(R.id.item_mark_layout).setBackgroundResource(CommonUtils.getTagIconRes(color));
                }
            });
        }
    }

    /**
     * Posted 50 ms after insertBlock to unmute the watchers. The releaseSuppress methods that
     * follow do the same for the other insert methods.
     */
    private void releaseSuppress() {
        this.suppressListener = false;
    }

    private void releaseSuppressBoard() {
        this.suppressListener = false;
    }

    private void releaseSuppressCode() {
        this.suppressListener = false;
    }

    private void releaseSuppressInsert() {
        this.suppressListener = false;
    }

    private void releaseSuppressPlan() {
        this.suppressListener = false;
    }

    private void releaseSuppressPage() {
        this.suppressListener = false;
    }

    private void releaseSuppressGroup() {
        this.suppressListener = false;
    }

    private void releaseSuppressImage() {
        this.suppressListener = false;
    }

    private void onMergeToggleClick(TextView checkImg, FormTableLayout formTableLayout, View view) {
        // Tag 1 (set by onCellSelectChanged for a merged cell) means the button splits it, then
        // disables itself; tag 0 means it merges the selected range and then offers the split.
        if ((Integer) checkImg.getTag() == 1) {
            checkImg.setBackgroundResource(R.drawable.merge_button_done);
            checkImg.setTag(0);
            checkImg.setEnabled(false);
            checkImg.setTextColor(context.getResources().getColor(R.color.color_FF3C4263));
            formTableLayout.unmergeCell();
        } else {
            checkImg.setBackgroundResource(R.drawable.merge_button_active);
            checkImg.setTag(1);
            formTableLayout.mergeSelection();
        }
    }

    /**
     * Puts the table's scale back to 1.0 and then calls onScaleEnd.
     */
    private static void resetTableScale(FormTableLayout formTableLayout, View view) {
        formTableLayout.setScaleFactor(1.0F);
        formTableLayout.onScaleEnd();
    }

    /**
     * Opens the color menu for the selected cells.
     */
    private void onTableStyleMenu(FormTableLayout formTableLayout, View view) {
        NoteDialogs.showNoteColorMenu(context, view, formTableLayout);
    }

    /**
     * Opens the cell note menu for the table.
     */
    private void onTableNoteMenu(FormTableLayout formTableLayout, View view) {
        NoteDialogs.showNoteMenu(context, view, formTableLayout);
    }

    /**
     * Opens the layout menu for the table.
     */
    private void onTableTextMenu(FormTableLayout formTableLayout, View view) {
        NoteDialogs.showNoteLayoutMenu(context, view, formTableLayout);
    }

    /**
     * The "more" menu's callback asks for delete confirmation.
     */
    private void onDeleteTableClick(FormTableLayout formTableLayout, View view) {
        NoteDialogs.showNoteTextMenu(context, view, formTableLayout, view1 -> {
            confirmDeleteTable(formTableLayout, view1);
        });
    }

    /**
     * Same rule as onTextStyleChanged, used by enRead blocks.
     */
    private void onTextStyleSelectedAlt(Set<Integer> styles) {
        if (styles.size() > 0) {
            activeStyles = styles;
            EventBus.getDefault().post(new SelectTextStyleEvent(styles));
        } else {
            clearTextStyles();
        }
    }

    /**
     * The table is marked as changed whatever hasDataChange says. The BlockViewConfig is created
     * when missing, the scale is stored, and the event's visibility flag is the inverse of
     * hasDataChange.
     */
    private static void onFormScaleChanged(FormTableLayout formTableLayout, EditBean itemBean, boolean hasDataChange, float scaleFactor) {
        formTableLayout.setHasDataChange(true);
        BlockViewConfig blockViewConfig = itemBean.getBlockViewConfig();
        if (blockViewConfig == null) {
            blockViewConfig = new BlockViewConfig();
            itemBean.setBlockViewConfig(blockViewConfig);
        }
        blockViewConfig.setScale(scaleFactor);
        // 发送消息
        FormLayoutScaleEvent formLayoutScaleEvent = new FormLayoutScaleEvent();
        formLayoutScaleEvent.setScale(scaleFactor);
        formLayoutScaleEvent.setVisibility(!hasDataChange);
        EventBus.getDefault().post(formLayoutScaleEvent);
    }

    /**
     * Every other table loses focus. The popup's content view is tagged with the id of the table
     * bean it was opened for, so it is rebuilt only when none exists or the tapped table differs.
     */
    private void onCellItemClick(FormTableLayout formTableLayout, EditBean itemBean, View cellItem, int rowPosition, CellInfo itemInfo) {
        for (FormTableLayout formTableItem : cellViews
        ) {
            if (formTableItem != formTableLayout) {
                formTableItem.clearFocus();
            }
        }

        if (popupWindow == null || !itemBean.getId().equals(popupWindow.getContentView().getTag())) {
            showCellPopup(formTableLayout);
            popupWindow.getContentView()
                    .setTag(itemBean.getId());
        }
        if (selectListener != null) {
            selectListener.onBlockSelected(formTableLayout);
        }
    }

    /**
     * The merge button first resets to enabled, with tag 0 and the "done" background. When both
     * selection ends are 0 or more, it stays that way, so a tap merges the range.
     */
    private void onCellSelectChanged(FormTableLayout formTableLayout, int selectStartPos, int selectEndPos) {
        if (popupWindow != null) {
            TextView checkImg = (TextView) popupWindow.getContentView()
                    .findViewById(R.id.merge_cell);
            checkImg.setTextColor(context.getResources()
                    .getColor(R.color.start_dialog_content));
            checkImg.setEnabled(true);
            checkImg.setBackgroundResource(R.drawable.merge_button_done);
            checkImg.setTag(0);

            // Merging is offered only when one selection end is negative and isMergedCell accepts
            // the start. A disabled button is greyed out.
            if (selectStartPos < 0 || selectEndPos < 0) {
                if (formTableLayout.isMergedCell(selectStartPos)) {
                    checkImg.setBackgroundResource(R.drawable.merge_button_active);
                    checkImg.setTag(1);
                } else {
                    checkImg.setEnabled(false);
                    checkImg.setTextColor(context.getResources()
                            .getColor(R.color.color_FF3C4263));
                }
            }
        }
    }

    /**
     * The saved offset is applied only when a config exists. The listener's flag makes the first
     * scroll event force a save once; every event stores scrollX in the config, which is created
     * when missing.
     */
    private void restoreScroll(BlockViewConfig blockViewConfig, HorizontalScrollView hsv, EditBean itemBean) {
        if (blockViewConfig != null) {
            hsv.scrollTo(itemBean.getBlockViewConfig().getScrollX(), 0);
        }
        hsv.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            boolean scrolly = false;
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!scrolly) {
                    scrolly = true;
                    EventBus.getDefault().post(new ForceSaveEvent(noteId, true, true));
                }
                BlockViewConfig blockViewConfig1 = itemBean.getBlockViewConfig();
                if (blockViewConfig1 == null) {
                    blockViewConfig1 = new BlockViewConfig();
                    itemBean.setBlockViewConfig(blockViewConfig1);
                }

                blockViewConfig1.setScrollX(scrollX);
            }
        });
    }

    /**
     * Position of the first image whose big url equals path, or 0 when none matches.
     */
    private int indexOfImage(List<MyImage> myImages, String path) {
        int imageCurrentPosition = 0;
        for (int i = 0; i < myImages.size(); i++) {
            MyImage myImage = myImages.get(i);
            if (myImage.getImageurl_big()
                    .equals(path)) {
                imageCurrentPosition = i;
                break;
            }
        }
        return imageCurrentPosition;
    }

    private void openImagePreview(List<MyImage> myImages, EditBean itemBean, View view) {
        int i = indexOfImage(myImages, itemBean.getContent().toString());
        // The raw cast works because collectImages returns an ArrayList.
        Navigator.openScannerPictureArrayList(context, (ArrayList) myImages, i);
    }

    /**
     * One MyImage per image block, in list order. The display name is the md5 of the url plus
     * ".jpg".
     */
    private List<MyImage> collectImages() {
        List<MyImage> imageList = new ArrayList<>();
        for (EditBean bean : getBeans()
        ) {
            if (bean.getItemType() == EditBean.ListItemType.image.getValue()) {
                MyImage myImage = new MyImage();
                myImage.setImageurl_big(bean.getContent().toString());
                myImage.setDisplayName(CommonUtils.md5(myImage.getImageurl_big()) + ".jpg");
                imageList.add(myImage);
            }
        }
        return imageList;
    }

    /**
     * Position of the bean with this id, or -1 when absent.
     */
    public int indexOfBeanId(Long id) {
        for (int i = 0; i < getBeans().size(); i++) {
            if (getBeans().get(i).getId().equals(id))
                return i;
        }
        return -1;
    }

    /**
     * Matches by id, not by object, so a different EditBean with the same id is found too. Returns
     * -1 when absent.
     */
    private int indexOfBean(EditBean block) {
        for (int i = 0; i < getBeans().size(); i++) {
            if (getBeans().get(i).getId().equals(block.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Used by mark blocks: when editable, the long press is turned into a click on the given icon.
     * Returns false so the event is not consumed.
     */
    private boolean onImageLongClick(ImageView imageView, View view) {
        if (editable) {
            imageView.performClick();
        }
        return false;
    }

    /**
     * Opens the profile of the note's owner.
     */
    private void openAuthorPage(Note note, View view) {
        Navigator.openUserInfoDetail(context, note.getUserId());
    }

    /**
     * Opens the page note from the cache when it is there: the editing screen when editable, the
     * shared view when read-only. Otherwise it fetches the note, caches it and opens it; a
     * response code other than "1" shows a toast.
     */
    private void openNoteOfPage(NoteDao noteDao, NotePage notePage, EditBean itemBean, View view) {
        Note page = noteDao.getNoteById(notePage.getNoteId());
        if (page != null) {
            if (editable)
                Navigator.openNoteDetailWithId(context, page.getFolderId(), page.getNoteId(), page.getParentId(), itemBean.getId());
            else
                Navigator.openSharedNoteDetail(context, page.getNoteId(), page.getParentId(), "");
        } else {
            NetNoteDao.findNote(context, notePage.getNoteId(), new NetNoteDao.OnNoteListener() {
                @Override
                public void onSuccess(NoteRspBean rspBean) {
                    if ("1".equals(rspBean.getBody()
                            .getCode())) {
                        Note sbNote = rspBean.getBody()
                                .getNote();
                        if (sbNote != null) {
                            noteDao.insert(sbNote);
                            if (editable)
                                Navigator.openNoteDetailWithId(context, sbNote.getFolderId(), sbNote.getNoteId(), sbNote.getParentId(), itemBean.getId());
                            else
                                Navigator.openSharedNoteDetail(context, sbNote.getNoteId(), sbNote.getParentId(), "");
                        }
                    } else {
                        UiHelper.showToast("该页面已被删除");
                    }
                }

                @Override
                public void onFailed(int code, String errorMessage) {

                }
            });
        }
    }

    /**
     * Reads only the local cache, so the page's note must be cached. It is used after
     * refreshPageTitle.
     */
    private void openPageDetail(NotePage notePage, EditBean itemBean, View view) {
        NoteDao noteCache = new NoteDao(context);
        Note note1 = noteCache.getNoteById(notePage.getNoteId());
        Navigator.openNoteDetailWithId(context, note1.getFolderId(), note1.getNoteId(), note1.getParentId(), itemBean.getId());
    }

    /**
     * Same as openPlanDetail, used for a plan chosen from the dialog.
     */
    private void openPlanDetailFromList(PlanDetail planDetail, int timePct[], View v) {
        Navigator.openMyPlanDetailWithDetail(context, planDetail, timePct != null ? timePct[2] : 0, null);
    }

    /**
     * Points the existing view at the bean and reloads its notes, from the cache or from the
     * server. Only board and group list blocks have such a view; other types leave noteBoardView
     * null, so callers must pass one of these two. It does not call syncNotes, so a sync that ends
     * here starts no new sync.
     */
    public void refreshNoteBoard(EditBean itemBean) {
        int index;
        View child;
        BaseNoteBlockView noteBoardView;
        if (itemBean.getItemType() == EditBean.ListItemType.boardView.getValue()) {
            index = indexOfBean(itemBean);
            child = container.getChildAt(index);
            noteBoardView = child.findViewById(R.id.item_board_view);
            noteBoardView.setEditBean(itemBean);

        } else if (itemBean.getItemType() != EditBean.ListItemType.groupListView.getValue()) {
            noteBoardView = null;
        } else {
            index = indexOfBean(itemBean);
            child = container.getChildAt(index);
            noteBoardView = child.findViewById(R.id.item_grouplist_view);
            noteBoardView.setEditBean(itemBean);
        }
        NoteDao noteDao = new NoteDao(context);
        List<Note> beanNoteList = noteDao.listNotesByEditBean("" + itemBean.getId());
        if (beanNoteList.size() > 0) {
            noteBoardView.updateNotes(beanNoteList, NoteAdapter.this);
        } else {
            final BaseNoteBlockView finalNoteBoardView = noteBoardView;
            NetNoteDao.findEditBeanNoteList(context, String.valueOf(itemBean.getId()), new NetNoteDao.OnNoteListListener() {
                @Override
                public void onSuccess(NoteListRspBean noteListRspBean) {
                    if ("1".equals(noteListRspBean.getBody().getCode())) {
                        List<Note> sbList = noteListRspBean.getBody().getNoteList();
                        for (Note note : sbList) {
                            note.setFullLoad(1);
                        }
                        noteDao.insertAll(sbList);
                        finalNoteBoardView.updateNotes(sbList, NoteAdapter.this);
                    }
                }

                @Override
                public void onFailed(int code, String errorMessage) {

                }
            });
        }
    }

    /**
     * Rebinds the title and click of an existing page block. A tap now goes to openPageDetail,
     * which reads only the cache.
     */
    public void refreshPageTitle(EditBean itemBean) {
        int position = indexOfBean(itemBean);
        TextView pageReadAloud = (TextView) container.getChildAt(position).findViewById(R.id.item_small_page_title);
        pageReadAloud.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        pageReadAloud.getPaint().setAntiAlias(true);

        NotePage notePage = itemBean.getPage();
        if (notePage != null) {
            pageReadAloud.setText(!TextUtils.isEmpty(notePage.getNoteTitle())?notePage.getNoteTitle():"无标题");
            pageReadAloud.setOnClickListener(v -> {
                openPageDetail(notePage, itemBean, v);
            });

        } else {
            pageReadAloud.setText("无标题");
        }
    }

    /**
     * Only in read-only mode: the server compares the cached notes for this block and returns the
     * ones to delete, add and update.
     */
    private void syncNotes(EditBean itemBean, List<Note> beanNoteList) {
        if (!editable) {//筛选可显示的所属笔记
            NetNoteDao.syncNoteList("" + itemBean.getId(), beanNoteList, new NetNoteDao.OnSyncNoteListListener() {
                @Override
                public void onSuccess(SyncNoteListResponseData noteListResponseData) {
                    List<Note> deletes = noteListResponseData.getBody().getDeleteNoteList();
                    List<Note> adds = noteListResponseData.getBody().getAddNoteList();
                    List<Note> updates = noteListResponseData.getBody().getUpdateNoteList();

                    syncNoteLists(itemBean, deletes, adds, updates);
                }
                @Override
                public void onFailed(int code, String errorMessage) {

                }
            });
        }

    }

    /**
     * The database writes run on the RxJava io scheduler and the result comes back on the main
     * thread, where views may be touched.
     */
    private void syncNoteLists(EditBean itemBean, List<Note> deletes, List<Note> adds, List<Note> updates) {
        io.reactivex.Observable.create(emitter -> {
            syncNotesInBackground(deletes, adds, updates, emitter);
        })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(o -> {
                onSyncResult(deletes, adds, updates, itemBean, o);
            });
    }

    /**
     * Every note in the three lists is marked fully loaded, then deletes, inserts and updates run
     * in that order, and one item is emitted when done.
     */
    private void syncNotesInBackground(List deletes, List adds, List updates, io.reactivex.ObservableEmitter emitter) throws Exception {

        for (Note note : (List<Note>) deletes
        ) {
            note.setFullLoad(1);
        }
        noteCache.deleteNotes(deletes);
        for (Note note : (List<Note>) adds
        ) {
            note.setFullLoad(1);
        }
        noteCache.insertAll(adds);
        for (Note note : (List<Note>) updates
        ) {
            note.setFullLoad(1);
        }
        noteCache.updateAll(updates);
        emitter.onNext(new Object());
    }

    /**
     * The block is refreshed only when the sync changed something.
     */
    private void onSyncResult(List deletes, List adds, List updates, EditBean itemBean, Object o) throws Exception {
        if (deletes.size() > 0 || adds.size() > 0 || updates.size() > 0) {
            refreshNoteBoard(itemBean);
        }
    }

    /**
     * Used by spacer blocks: focus goes to the item_text field of the view just above, with the
     * caret at its end. performClick runs onEditTextClick, and the soft keyboard is requested. A
     * spacer at index 0 would have no view above it.
     */
    private void focusPrevious(EditBean itemBean, View v) {
        // 焦点到上一个beanview
        if (editable) {
            int indexOfCurrent = indexOfBean(itemBean);
            View preItem = container.getChildAt(indexOfCurrent - 1);
            EditText noteText = preItem.findViewById(R.id.item_text);
            if (noteText != null) {
                noteText.requestFocus();
                noteText.setSelection(noteText.getText().length());
                noteText.performClick();
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(noteText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Binds the video view again and forces a relayout 300 ms later.
     */
    public void playUpdateAnimation(EditBean videoBean) {
        int index = indexOfBean(videoBean);
        final View view = container.getChildAt(index);
        NoteVideoPlayer.bindVideoView(context, this, noteId, view, videoBean);
        view.postDelayed(() -> {
            forceLayoutView(view);
        }, 300);
    }

    /**
     * Binds the audio view again and forces a relayout 300 ms later.
     */
    public void playEnterAnimation(EditBean itemBean) {
        int index = indexOfBean(itemBean);
        View view = container.getChildAt(index);
        // 音频
        AudioPlayer.bindAudioView(context, this, noteId, view, itemBean);
        view.postDelayed(() -> {
            forceLayout(view);
        }, 300);
    }

    /**
     * 发送事件给宿主
     */
    public void clearTextStyles() {
        // Clears the set in place, so references obtained from getActiveStyles see it empty.
        activeStyles.clear();
        EventBus.getDefault().post(new ResetTextStyleEvent());
    }

    /**
     * Makes the touched enRead block current and takes a snapshot when the tap lands at offset 0.
     */
    private void onEnReadTouch(NoteEditText noteText, EditBean itemBean, int selectionStart) {
        this.currentEditText = noteText;
        this.currentBean = itemBean;
        this.cursorPos = this.currentEditText.getSelectionStart();
        if (selectionStart == 0) {
            saveHistory();
        }
    }

    /**
     * For members only, and only with text: the button's drawable must be an AnimationDrawable,
     * which is started before TtsPlayer.speak. Others get a prompt.
     */
    private void onReadAloudClick(EditBean itemBean, ImageView playBtn, View v) {
        if (AppPrefs.isVip()) {
            if (!TextUtils.isEmpty(itemBean.getContent().toString())) {
                AnimationDrawable animationDrawable = (AnimationDrawable) playBtn.getDrawable();
                animationDrawable.start();
                TtsPlayer.getInstance().speak(playBtn, itemBean);
            }
        } else {
            NoteDialogs.showLoginPrompt(context, "AI朗读更清晰更富有情感，马上去开通会员解锁AI朗读");
        }
    }

    /**
     * No membership check here. It starts the button animation and calls TtsPlayer.play when the
     * block has text.
     */
    private static void onPlayAudioClick(EditBean itemBean, ImageView playBtn, View v) {
        if (!TextUtils.isEmpty(itemBean.getContent().toString())) {
            AnimationDrawable animationDrawable = (AnimationDrawable) playBtn.getDrawable();
            animationDrawable.start();
            TtsPlayer.getInstance().play(playBtn, itemBean);
        }
    }

    /**
     * The menu's "more" opens the block menu when editable. The toggle flips showTranslate, shows
     * or hides the panel and forces a save.
     */
    private void onTranslateToggleClick(ImageView translateBtn, EditBean itemBean, LinearLayout layout, View v) {
        NoteDialogs.showEnReadMenu(context, translateBtn, editable, itemBean.getEnReadData().isShowTranslate(), new TranslationCallback() {
            @Override
            public void onMoreClick() {
                if (editable) showBlockMenu(indexOfBean(itemBean), null);
                else
                    UiHelper.showToast(context.getResources().getString(R.string.note_edit2_there_is_nothing_to_do));
            }

            @Override
            public void onToggleClick() {
                itemBean.getEnReadData().setShowTranslate(!itemBean.getEnReadData().isShowTranslate());
                layout.setVisibility(itemBean.getEnReadData().isShowTranslate() ? View.VISIBLE : View.GONE);
                EventBus.getDefault().post(new ForceSaveEvent(noteId, true, true));
            }
        });
    }

    /**
     * For members with non-empty text, the button is swapped for a progress bar during the
     * request. Setting the translation fires the field's watcher, which stores it and forces a
     * save. Both success and failure restore the button.
     */
    private void translateParagraph(EditBean itemBean, TextView aiTranslateBtn, LinearProgressIndicator progressIndicator, EditText translateText, View v) {
        if (AppPrefs.isVip()) {
            if (!TextUtils.isEmpty(itemBean.getContent().toString())) {
                aiTranslateBtn.setVisibility(View.INVISIBLE);
                progressIndicator.setVisibility(View.VISIBLE);
                NetNoteDao.aiParagraphTranslate(context, itemBean.getContent().toString(), new NetNoteDao.OnParagraphAiRspDataListener() {
                    @Override
                    public void onSuccess(ParagraphAiRspData paragraphAiRspData) {
                        if ("1".equals(paragraphAiRspData.getBody().getCode()))
                            translateText.setText(paragraphAiRspData.getBody().getTranslateText());
                        aiTranslateBtn.setVisibility(View.VISIBLE);
                        progressIndicator.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailed(int code, String errorMessage) {
                        aiTranslateBtn.setVisibility(View.VISIBLE);
                        progressIndicator.setVisibility(View.GONE);
                    }
                });
            } else {
                UiHelper.showToast("没有要翻译的内容");
            }
        } else {
            NoteDialogs.showLoginPrompt(context, "请开通会员以使用AI翻译功能");
        }
    }

    /**
     * Opens the block menu for an audio block, or shows a toast when read-only.
     */
    private void onDeleteAudioClick(EditBean itemBean, View v) {
        if (editable) showBlockMenu(indexOfBean(itemBean), null);
        else
            UiHelper.showToast(context.getResources().getString(R.string.note_edit2_there_is_nothing_to_do));
    }

    /**
     * Passes a clear listener that does nothing, so the delete item runs mergeWithNext only.
     */
    private void onVideoDeleteClick(final EditBean itemBean, View v) {
        if (editable) showBlockMenu(indexOfBean(itemBean), () -> noop());
        else
            UiHelper.showToast(context.getResources().getString(R.string.note_edit2_there_is_nothing_to_do));
    }

    /**
     * NoteVideo objects of video blocks that have one, in list order.
     */
    public List<NoteVideo> collectVideos() {
        List<NoteVideo> noteVideoList = new ArrayList<>();
        for (EditBean itemBean : editBeans
        ) {
            if (itemBean.getItemType() == EditBean.ListItemType.video.getValue() && itemBean.getNoteVideo() != null) {
                noteVideoList.add(itemBean.getNoteVideo());
            }
        }
        return noteVideoList;
    }

    public String getNoteId2() {
        return noteId;
    }

    /**
     * May be null when no cell popup is open.
     */
    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * 清空视图
     */
    public void clearBeans() {
        // editBeans is null until the first setBeans. This empties the list currently held, so the
        // list passed to setBeans must be a different object from it.
        if (editBeans != null)
            editBeans.clear();
        container.removeAllViews();
    }

    /**
     * 设置所有视图
     *
     * @param beans
     */
    public void setBeans(List<EditBean> beans) {
        clearBeans();
        // The caller's list is kept as it is. Each view is appended in order (index -1), using the
        // same type dispatch as addBean.
        this.editBeans = beans;
        for (EditBean itemBean : beans
        ) {
            if (itemBean.getItemType() == 0) {
                addAttrListView(itemBean, -1);
            } else if (itemBean.getItemType() == 1) {
                addNormalView(itemBean, -1);
            } else if (itemBean.getItemType() == 2) {
                addPlaceholderView(itemBean, -1);
            } else if (itemBean.getItemType() == 3) {
                addTextView(itemBean, -1);
            } else if (itemBean.getItemType() == 4) {
                addImageView(itemBean, -1);
            } else if (itemBean.getItemType() == EditBean.ListItemType.plan.getValue()) {
                addPlanView(itemBean, -1);
            } else if (itemBean.getItemType() == EditBean.ListItemType.page.getValue()) {
                addPageView(itemBean, -1);
            } else if (itemBean.getItemType() == EditBean.ListItemType.boardView.getValue()) {
                addBoardView(itemBean, -1);
            } else if (itemBean.getItemType() == EditBean.ListItemType.groupListView.getValue()) {
                addGroupListView(itemBean, -1);
            } else if (itemBean.getItemType() == EditBean.ListItemType.formView.getValue()) {
                addFormView(itemBean, -1);
            } else if (itemBean.getItemType() == EditBean.ListItemType.mark.getValue()) {
                addMarkView(itemBean, -1);
            } else if (itemBean.getItemType() == EditBean.ListItemType.enRead.getValue()) {
                addEnReadView(itemBean, -1);
            } else if (itemBean.getItemType() == EditBean.ListItemType.video.getValue()) {
                addVideoView(itemBean, -1);
            } else if (itemBean.getItemType() == EditBean.ListItemType.audio.getValue()) {
                addAudioView(itemBean, -1);
            }
        }
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    /**
     * Holds at most one popup. Its content view's tag is the id of the table bean it was opened
     * for.
     */
    private PopupWindow popupWindow; // 单元格操作弹窗

    /**
     * Mark spans captured in beforeTextChanged for non-removal edits and restored after the
     * insertion. A net removal sets it to null.
     */
    List<Object> spanSnapshot;

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Each table first syncs its form data and is then reloaded from its bean.
     */
    public void refreshCells() {
        for (FormTableLayout form : cellViews
        ) {
            form.syncFormData();
            form.loadForm(form.getEditBean());
        }
    }

    /**
     * Only AnnotationSpan is handled. It is removed together with its companion span, after a
     * snapshot, and the bean and the touch listener's text are then refreshed from the field.
     */
    public void removeLinkSpan(Object span) {
        if (span instanceof AnnotationSpan) {
            saveHistory();
            currentEditText.getText().removeSpan(span);
            currentEditText.getText().removeSpan(((AnnotationSpan) span).getCompanionSpan());
            currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
            View.OnTouchListener onTouchListener = currentEditText.getOnTouchListener();
            if (onTouchListener != null && onTouchListener instanceof SpanTouchListener)
                ((SpanTouchListener) onTouchListener).setText(currentEditText.getText());
        }
    }

    public void setBlockSelectListener(BlockSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * contentDirty is set before the style check, so even a rejected call makes the next snapshot
     * unconditional. With a selection, every background span overlapping it is removed whole: a
     * span over 0..10 with 3..5 selected is dropped entirely. Style code 7 leaves the active set
     * even with no selection.
     */
    public void removeBackgroundColor() {
        contentDirty = true;
        if (!canApplyStyle()) return;
        saveHistory();
        activeStyles.remove(7);
        int start = currentEditText.getSelectionStart();
        int end = currentEditText.getSelectionEnd();
        if (end - start > 0) {
            Object[] spans = currentBean.getContent().getSpans(start, end, Object.class);
            for (Object span : spans
            ) {
                if (span instanceof CustomBackgroundColorSpan) {
                    currentEditText.getText().removeSpan(span);
                }
            }
            currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
        }
    }

    /**
     * Same pattern for FontSpan and style code 1.
     */
    public void removeFont() {
        contentDirty = true;
        if (!canApplyStyle()) return;
        saveHistory();
        activeStyles.remove(1);
        int start = currentEditText.getSelectionStart();
        int end = currentEditText.getSelectionEnd();
        if (end - start > 0) {
            Object[] spans = currentBean.getContent().getSpans(start, end, Object.class);
            for (Object span : spans
            ) {
                if (span instanceof FontSpan) {
                    currentEditText.getText().removeSpan(span);
                }
            }
            currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
        }
    }

    /**
     * Same pattern for ItalicSpan and style code 3.
     */
    public void removeItalic() {
        contentDirty = true;
        if (!canApplyStyle()) return;
        saveHistory();
        activeStyles.remove(3);
        int start = currentEditText.getSelectionStart();
        int end = currentEditText.getSelectionEnd();
        if (end - start > 0) {
            Object[] spans = currentBean.getContent().getSpans(start, end, Object.class);
            for (Object span : spans
            ) {
                if (span instanceof ItalicSpan) {
                    currentEditText.getText().removeSpan(span);
                }
            }
            currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
        }

    }

    /**
     * Same pattern for BubbleSpan and style code 5.
     */
    public void removeMarkSpan() {
        contentDirty = true;
        if (!canApplyStyle()) return;
        saveHistory();
        activeStyles.remove(5);
        int start = currentEditText.getSelectionStart();
        int end = currentEditText.getSelectionEnd();
        if (end - start > 0) {
            Object[] spans = currentBean.getContent().getSpans(start, end, Object.class);
            for (Object span : spans
            ) {
                if (span instanceof BubbleSpan) {
                    currentEditText.getText().removeSpan(span);
                }
            }
            currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
        }

    }

    /**
     * Same pattern for StrikethroughSpan and style code 2.
     */
    public void removeStrikethrough() {
        contentDirty = true;
        if (!canApplyStyle()) return;
        saveHistory();
        activeStyles.remove(2);
        int start = currentEditText.getSelectionStart();
        int end = currentEditText.getSelectionEnd();
        if (end - start > 0) {
            Object[] spans = currentBean.getContent().getSpans(start, end, Object.class);
            for (Object span : spans
            ) {
                if (span instanceof StrikethroughSpan) {
                    currentEditText.getText().removeSpan(span);
                }
            }
            currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
        }

    }

    /**
     * Same pattern for CustomTextColorSpan and style code 6.
     */
    public void removeTextColor() {
        contentDirty = true;
        if (!canApplyStyle()) return;
        saveHistory();
        activeStyles.remove(6);
        int start = currentEditText.getSelectionStart();
        int end = currentEditText.getSelectionEnd();
        if (end - start > 0) {
            Object[] spans = currentBean.getContent().getSpans(start, end, Object.class);
            for (Object span : spans
            ) {
                if (span instanceof CustomTextColorSpan) {
                    currentEditText.getText().removeSpan(span);
                }
            }
            currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
        }

    }

    /**
     * Same pattern for CustomTextSizeSpan and style code 8.
     */
    public void removeTextSize() {
        contentDirty = true;
        if (!canApplyStyle()) return;
        saveHistory();
        activeStyles.remove(8);
        int start = currentEditText.getSelectionStart();
        int end = currentEditText.getSelectionEnd();
        if (end - start > 0) {
            Object[] spans = currentBean.getContent().getSpans(start, end, Object.class);
            for (Object span : spans
            ) {
                if (span instanceof CustomTextSizeSpan) {
                    currentEditText.getText().removeSpan(span);
                }
            }
            currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
        }

    }

    /**
     * Same pattern for UnderlineSpan and style code 4.
     */
    public void removeUnderline() {
        contentDirty = true;
        if (!canApplyStyle()) return;
        saveHistory();
        activeStyles.remove(4);
        int start = currentEditText.getSelectionStart();
        int end = currentEditText.getSelectionEnd();
        if (end - start > 0) {
            Object[] spans = currentBean.getContent().getSpans(start, end, Object.class);
            for (Object span : spans
            ) {
                if (span instanceof UnderlineSpan) {
                    currentEditText.getText().removeSpan(span);
                }
            }
            currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
        }

    }

    /**
     * The color is stored in NoteStyleUtils before the check, so it becomes the current color even
     * when no block accepts styles. With "abcdefg" and 2..5 selected, the span covers "cde".
     * EXCLUSIVE_EXCLUSIVE means text typed at either edge is not covered.
     */
    public void applyBackgroundColor(String color) {
        contentDirty = true;
        NoteStyleUtils.backgroundColor = color;
        if (!canApplyStyle()) return;
        saveHistory();
        activeStyles.add(7);
        int start = currentEditText.getSelectionStart();
        int end = currentEditText.getSelectionEnd();
        if (end - start > 0) {
            String content = currentBean.getContent().toString();
            String style = content.substring(start, end);
            CustomBackgroundColorSpan span = new CustomBackgroundColorSpan(NoteStyleUtils.backgroundColor);
            span.setText(style);
            currentEditText.getText().setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
        }

    }

    /**
     * Adds style code 1. With a selection, a FontSpan is set over it, and the selected text is
     * passed to setFontFamily.
     */
    public void applyFont() {
        contentDirty = true;
        if (!canApplyStyle()) return;
        saveHistory();
        activeStyles.add(1);
        int start = currentEditText.getSelectionStart();
        int end = currentEditText.getSelectionEnd();
        if (end - start > 0) {
            String content = currentBean.getContent().toString();
            String style = content.substring(start, end);
            FontSpan span = new FontSpan(1.0F, 1, 0xdf000000);
            span.setFontFamily(style);
            currentEditText.getText().setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
        }

    }

    /**
     * Adds style code 3 and sets an ItalicSpan over the selection.
     */
    public void applyItalic() {
        contentDirty = true;
        if (!canApplyStyle()) return;
        saveHistory();
        activeStyles.add(3);
        int start = currentEditText.getSelectionStart();
        int end = currentEditText.getSelectionEnd();
        if (end - start > 0) {
            currentBean.getContent().toString();
            ItalicSpan span = new ItalicSpan(1.0F, 2, 0xdf000000);
            currentEditText.getText().setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
        }
    }

    /**
     * Overlapping BubbleSpans are removed first, so the selection ends up with one bubble span.
     */
    public void applyMarkSpan() {
        contentDirty = true;
        if (!canApplyStyle()) return;
        saveHistory();
        activeStyles.add(5);
        int start = currentEditText.getSelectionStart();
        int end = currentEditText.getSelectionEnd();
        if (end - start > 0) {
            Object[] spans = currentBean.getContent().getSpans(start, end, Object.class);
            for (Object span : spans
            ) {
                if (span instanceof BubbleSpan) {
                    currentEditText.getText().removeSpan(span);
                }
            }
            currentBean.getContent().toString();
            BubbleSpan span = new BubbleSpan(20);
            currentEditText.getText().setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
        }
    }

    /**
     * Adds style code 2 and sets a StrikethroughSpan over the selection.
     */
    public void applyStrikethrough() {
        contentDirty = true;
        if (!canApplyStyle()) return;
        saveHistory();
        activeStyles.add(2);
        int start = currentEditText.getSelectionStart();
        int end = currentEditText.getSelectionEnd();
        if (end - start > 0) {
            StrikethroughSpan span = new StrikethroughSpan();
            currentEditText.getText().setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
        }
    }

    /**
     * Stores the color in NoteStyleUtils before the check, like applyBackgroundColor, then spans
     * the selection with it.
     */
    public void applyTextColor(String color) {
        contentDirty = true;
        NoteStyleUtils.textColor = color;
        if (!canApplyStyle()) return;
        saveHistory();
        activeStyles.add(6);
        int start = currentEditText.getSelectionStart();
        int end = currentEditText.getSelectionEnd();
        if (end - start > 0) {
            String content = currentBean.getContent().toString();
            String style = content.substring(start, end);
            CustomTextColorSpan span = new CustomTextColorSpan(NoteStyleUtils.textColor);
            span.setText(style);
            currentEditText.getText().setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
        }
    }

    /**
     * Stores the size in NoteStyleUtils before the check, then spans the selection with it.
     */
    public void applyTextSize(int size) {
        contentDirty = true;
        NoteStyleUtils.textSize = size;
        if (!canApplyStyle()) return;
        saveHistory();
        activeStyles.add(8);
        int start = currentEditText.getSelectionStart();
        int end = currentEditText.getSelectionEnd();
        if (end - start > 0) {
            String content = currentBean.getContent().toString();
            String style = content.substring(start, end);
            CustomTextSizeSpan span = new CustomTextSizeSpan(NoteStyleUtils.textSize);
            span.setText(style);
            currentEditText.getText().setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
        }
    }

    /**
     * Adds style code 4 and sets an UnderlineSpan over the selection.
     */
    public void applyUnderline() {
        contentDirty = true;
        if (!canApplyStyle()) return;
        saveHistory();
        activeStyles.add(4);
        int start = currentEditText.getSelectionStart();
        int end = currentEditText.getSelectionEnd();
        if (end - start > 0) {
            currentBean.getContent().toString();
            UnderlineSpan span = new UnderlineSpan();
            currentEditText.getText().setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
        }
    }

    public Set<FormTableLayout> getCellViews() {
        return this.cellViews;
    }

    /**
     * Needs a non-empty selection, otherwise a toast asks for one. The offsets are captured when
     * the dialog opens, and applyAnnotation uses them when the user picks.
     */
    public void insertLink() {
        contentDirty = true;
        if (!canApplyStyle()) return;
        saveHistory();
        int start = currentEditText.getSelectionStart();
        int end = currentEditText.getSelectionEnd();
        if (end - start > 0) {
            String content = currentBean.getContent().toString();
            String style = content.substring(start, end);
            NoteDialogs.showWordAnnotationDialog(context, noteId, -1, style, which -> applyAnnotation(style, start, end, which));
        } else {
            UiHelper.showToast("请先用光标选中英文文字");
        }
    }

    /**
     * The annotation span and its companion cover the same range. The touch listener's text is
     * refreshed from the field afterwards.
     */
    private void applyAnnotation(String style, int start, int end, int which) {
        AnnotationSpan span = SpanFactory.createAnnotation(context, which, noteId, style);
        currentEditText.getText().setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentEditText.getText().setSpan(span.getCompanionSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
        View.OnTouchListener onTouchListener = currentEditText.getOnTouchListener();
        if (onTouchListener != null && onTouchListener instanceof SpanTouchListener)
            ((SpanTouchListener) onTouchListener).setText(currentEditText.getText());
    }

    /**
     * Touch callback installed by toggleTaskList; it ignores the offset and takes a snapshot.
     */
    private void onSelectionSave(int selectionStart) {
        saveHistory();
    }

    /**
     * Inserts the span text from SpanFactory.applyLink at the caret and stores the field in the
     * bean. A SpanTouchListener is added if the field has none yet.
     */
    public void insertSnippet(String spf, String name) {
        contentDirty = true;
        if (!canApplyStyle()) return;
        saveHistory();
        int selectionStart = currentEditText.getSelectionStart();
        currentEditText.getText().insert(selectionStart, SpanFactory.applyLink(spf, name));
        currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
        if (currentEditText.getOnTouchListener() == null) {
            currentEditText.setOnTouchListener(new SpanTouchListener(currentEditText.getText(), this::onTouchSaveHistory));
        }
    }

    /**
     * updateStyleSet(30) makes bullet the only block style in the set. On an empty line only a
     * space is inserted at the line start, with the watcher running and no span set here.
     */
    public void toggleBulletList() {
        contentDirty = true;
        if (!canApplyStyle()) return;
        saveHistory();
        updateStyleSet(30);
        String line = NoteLineUtils.getCursorLine(currentBean.getContent().toString(), currentEditText);
        int lineStart = NoteLineUtils.getCursorLineStart(currentEditText.getText().toString(), currentEditText);

        int cursor = lineStartPosition();
        if (line.isEmpty()) {
            updateStyleSet(30);
            String str = " ";
            new SpannableStringBuilder(currentEditText.getText()).insert(cursor, str);
            currentEditText.getText().insert(cursor, " ");
        } else {
            Object[] spans = currentEditText.getText().getSpans(cursor, cursor + line.length(), Object.class);
            List<Object> existBullets = new ArrayList<>();
            boolean hasBullet = false;
            for (Object span : spans
            ) {
                if (span instanceof MarkDownBulletSpan || span instanceof BulletMarkSpan) {
                    existBullets.add(span);
                    if (span instanceof MarkDownBulletSpan) hasBullet = true;
                }
            }
            // Without a bullet, other list spans on the line are cleared first (a task marker
            // loses its 6 characters). A one-character space marker then goes in at the line
            // start unless one is already there, and BulletMarkSpan covers just that character.
            if (!hasBullet) {
                suppressListener = true;
                removeStyleSpans(lineStart, lineStart + line.length());
                line = NoteLineUtils.getCursorLine(currentBean.getContent().toString(), currentEditText);
                MarkDownBulletSpan bulletSpan = new MarkDownBulletSpan(0, 0xdf000000, 0);
                BulletMarkSpan bulletMarkSpan = new BulletMarkSpan();
                if (existBullets.size() == 0) currentEditText.getText().insert(cursor, " ");
                currentEditText.getText().setSpan(bulletSpan, lineStart, lineStart + line.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                currentEditText.getText().setSpan(bulletMarkSpan, lineStart, lineStart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Bullet present: both bullet spans are removed, and the one-character marker at
                // the line start is deleted.
                activeStyles.remove(30);
                EventBus.getDefault().post(new ResetTextStyleEvent());
                for (Object obj : existBullets
                ) {
                    currentEditText.getText().removeSpan(obj);
                }
                currentEditText.getText().delete(cursor, cursor + 1);
            }
            suppressListener = false;
        }
        currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
    }

    /**
     * Same flow as toggleBulletList for quotes. A BulletMarkSpan counts as an existing quote, so a
     * line carrying one toggles off.
     */
    public void toggleQuote() {
        contentDirty = true;
        if (!canApplyStyle()) return;
        saveHistory();
        updateStyleSet(31);
        String line = NoteLineUtils.getCursorLine(currentBean.getContent().toString(), currentEditText);
        int lineStart = NoteLineUtils.getCursorLineStart(currentEditText.getText().toString(), currentEditText);

        int cursor = lineStartPosition();
        if (line.isEmpty()) {
            updateStyleSet(31);
            currentEditText.getText().insert(cursor, " ");
        } else {
            Object[] spans = currentEditText.getText().getSpans(cursor, cursor + line.length(), Object.class);
            List<Object> existQuotes = new ArrayList<>();
            for (Object span : spans
            ) {
                if (span instanceof MarkDownQuoteSpan || span instanceof MyForegroundColorSpan || span instanceof BulletMarkSpan) {
                    existQuotes.add(span);
                }
            }
            // No quote spans yet: other block styles are cleared, a marker space goes in at the
            // line start, and the quote and color spans cover the line plus that space (length +
            // 1), while BulletMarkSpan covers the space alone.
            if (existQuotes.size() == 0) {
                suppressListener = true;
                removeStyleSpans(lineStart, lineStart + line.length());
                line = NoteLineUtils.getCursorLine(currentBean.getContent().toString(), currentEditText);
                MarkDownQuoteSpan quoteSpan = new MarkDownQuoteSpan(context.getResources().getColor(R.color.color_FF4E5A7B));
                MyForegroundColorSpan colorSpan = new MyForegroundColorSpan(context.getResources().getColor(R.color.color_FF3C4263));
                BulletMarkSpan bulletMarkSpan = new BulletMarkSpan();
                currentEditText.getText().insert(cursor, " ");
                currentEditText.getText().setSpan(quoteSpan, lineStart, lineStart + line.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                currentEditText.getText().setSpan(colorSpan, lineStart, lineStart + line.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                currentEditText.getText().setSpan(bulletMarkSpan, lineStart, lineStart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                activeStyles.remove(31);
                EventBus.getDefault().post(new ResetTextStyleEvent());
                for (Object obj : existQuotes
                ) {
                    currentEditText.getText().removeSpan(obj);
                }
                currentEditText.getText().delete(cursor, cursor + 1);
            }
            suppressListener = false;
        }
        currentBean.setContent(new SpannableStringBuilder(currentEditText.getText()));
    }

    /**
     * Makes the touched normal block current and takes a snapshot when the tap lands at offset 0.
     */
    private void onListTouch(NoteEditText noteText, EditBean itemBean, int selectionStart) {
        this.currentEditText = noteText;
        this.currentBean = itemBean;
        this.cursorPos = this.currentEditText.getSelectionStart();
        if (selectionStart == 0) {
            saveHistory();
        }
    }

    /**
     * Mode 0 opens the subtitle dialog for audio. The dialog is shown under
     * MarkBlockSettingFragment's tag.
     */
    private void onSubtitleClick(EditBean itemBean, View btn2, View btn1) {
        SubtitleEditDialog dialog = new SubtitleEditDialog(editable, noteId, itemBean, btn2, 0);
        dialog.show(((BaseActivity) context).getSupportFragmentManager(), MarkBlockSettingFragment.TAG);
    }

    /**
     * Mode 1 opens the same dialog for video.
     */
    private void onSubtitleClickAlt(EditBean itemBean, View btn2, View btn1) {
        SubtitleEditDialog dialog = new SubtitleEditDialog(editable, noteId, itemBean, btn2, 1);
        dialog.show(((BaseActivity) context).getSupportFragmentManager(), MarkBlockSettingFragment.TAG);
    }

    /**
     * Clear listener that does nothing, passed by onVideoDeleteClick.
     */
    private static void noop() {
    }

    /**
     * On an empty line it inserts "- [ ]  " at the line start. Otherwise the current line is left
     * unchanged and a new styled task line is added below it. With line "buy" at 0, the line ends
     * at 3; "\n" and the 7-character template follow, and the caret lands at 3 + 1 + 7 = 11.
     */
    public void toggleTaskList() {
        contentDirty = true;
        if (!canApplyStyle()) return;
        saveHistory();
        if (currentEditText.getOnTouchListener() == null) {
            currentEditText.setOnTouchListener(new SpanTouchListener(currentBean.getContent(), this::onSelectionSave));
        }
        updateStyleSet(32);
        String line = NoteLineUtils.getCursorLine(currentBean.getContent().toString(), currentEditText);
        int lineStart = lineStartPosition();

        int cursor = currentEditText.getSelectionStart();
        if (line.isEmpty()) {
            updateStyleSet(32);
            String template = "- [ ]  ";
            currentEditText.getText().insert(lineStart, template);
        } else {
            int cursorPos = lineStart + line.length();
            suppressListener = true;
            // The bean's own Editable is edited and then set on the field, with listeners muted.
            Editable text = currentBean.getContent();
            text.insert(cursorPos, "\n");
            CharSequence style = SpanFactory.applyTaskList(context, "- [ ]  ", false);
            text.insert(cursorPos + 1, style);
            currentEditText.setText(text);
            style = "- [ ]  ";
            currentEditText.setSelection(cursorPos + 1 + style.length());
            suppressListener = false;
        }
    }

    /**
     * On an empty line a themed "---" and a newline are inserted at the line start. Otherwise
     * "\n---\n" goes after the caret line: for "abc" that gives "abc\n---\n", and the caret lands
     * at 3 + 3 + 2 = 8, after the second newline.
     */
    public void insertDivider() {
        contentDirty = true;
        if (!canApplyStyle()) return;
        saveHistory();
        if (currentEditText.getOnTouchListener() == null) {
            currentEditText.setOnTouchListener(new SpanTouchListener(currentBean.getContent(), this::onSaveOnTouch));
        }

        updateStyleSet(9);
        String line = NoteLineUtils.getCursorLine(currentBean.getContent().toString(), currentEditText);
        int lineStart = lineStartPosition();

        currentEditText.getSelectionStart();
        if (line.isEmpty()) {
            updateStyleSet(9);
            currentEditText.getText().insert(lineStart, SpanFactory.applyThemeSpan(context, "---"));
            currentEditText.getText().insert(lineStart + 3, "\n");
        } else {
            int cursorPos = lineStart + line.length();

            suppressListener = true;
            Editable raw = currentBean.getContent();
            raw.insert(cursorPos, "\n");
            raw.insert(cursorPos + 1, SpanFactory.applyThemeSpan(context, "---"));
            raw.insert(cursorPos + 1 + 3, "\n");

            currentEditText.setText(raw);
            currentEditText.setSelection(cursorPos + 3 + 2);
            suppressListener = false;
        }
    }

    /**
     * Codes 30, 31 and 32 are removed before the new code is added, so at most one block style
     * stays active. Removing through the iterator keeps the loop valid.
     */
    private void updateStyleSet(int styleCode) {
        Iterator<Integer> iterator = activeStyles.iterator();
        while (iterator.hasNext()) {
            int v = iterator.next();
            if (v == 31
                    || v == 30
                    || v == 32) {
                iterator.remove();
            }
        }
        activeStyles.add(styleCode);
    }

    /**
     * Inserts a video block after the current block through insertBlock.
     */
    public void insertVideo() {
        insertBlock(EditBean.ListItemType.video);
    }

    /**
     * 插入音频
     */
    public void insertAudio() {
        insertBlock(EditBean.ListItemType.audio);
    }

    /**
     * A non-empty normal block is split at the end of the caret line. "ab\ncd" with the caret on
     * "ab" keeps "ab", the new block follows, and a normal block with "\ncd" comes after it.
     * Otherwise the block goes right after the current one, plus an empty normal block when the
     * next bean is neither normal nor mark. That case reads the next bean, so one must exist.
     */
    private void insertBlock(EditBean.ListItemType type) {
        if (this.currentBean == null) return;
        this.cursorPos = 0;
        suppressListener = true;
        if (!TextUtils.isEmpty(currentBean.getContent()
                .toString()) && this.currentBean.getItemType() == EditBean.ListItemType.normal
                .getValue()) {
            String line = NoteLineUtils.getCursorLine(currentBean.getContent()
                    .toString(), currentEditText);
            int lineStart = NoteLineUtils.getCursorLineStart(currentBean.getContent()
                    .toString(), currentEditText);
            int indexOfCurrent = indexOfBean(this.currentBean);
            CharSequence textBeforeCursor = currentBean.getContent()
                    .subSequence(0, lineStart + line.length());
            CharSequence textAfterCursor = currentBean.getContent()
                    .subSequence(lineStart + line.length(), currentBean.getContent()
                            .length());
            getBeans()
                 .get(indexOfCurrent)
                 .setContent(new SpannableStringBuilder(textBeforeCursor));
            // The field is replaced while listeners are muted. contentWatcher's after hook still
            // copies it into the bean, which already holds the same text.
            currentEditText.getText()
                    .replace(0, currentEditText.length(), textBeforeCursor);
            EditBean newBlock = new EditBean(type);
            focusedBeanId = newBlock.getId();
            EditBean newBean = new EditBean();
            newBean.setContent(new SpannableStringBuilder(textAfterCursor));
            addBean(indexOfCurrent + 1, newBlock);
            addBean(indexOfCurrent + 2, newBean);
            recordInsertHistory(newBlock);
        } else {
            int indexOfCurrent = indexOfBean(this.currentBean);
            EditBean nextBean = getBeans()
                    .get(indexOfCurrent + 1);
            EditBean newBean = new EditBean(type);
            focusedBeanId = newBean.getId();
            addBean(indexOfCurrent + 1, newBean);
            if (nextBean.getItemType() != EditBean.ListItemType.normal.getValue()
                    && nextBean.getItemType() != EditBean.ListItemType.mark.getValue()) {
                EditBean paddingBean = new EditBean();
                addBean(indexOfCurrent + 2, paddingBean);
            }
            recordInsertHistory(newBean);
        }
        container.postDelayed(this::releaseSuppress, 50);
    }

    /**
     * Same as insertBlock, but any non-code block with text is split. The empty padding block is
     * added whenever the next bean is not normal, marks included. Returns the new block's id, or 0
     * when there is no current block.
     */
    public Long insertBoardView() {
        if (this.currentBean == null) return 0L;
        this.cursorPos = 0;
        suppressListener = true;
        if (!TextUtils.isEmpty(currentBean.getContent()
                .toString()) && this.currentBean.getItemType() != EditBean.ListItemType.code
                .getValue()) {
            String line = NoteLineUtils.getCursorLine(currentBean.getContent()
                    .toString(), currentEditText);
            int lineStart = NoteLineUtils.getCursorLineStart(currentBean.getContent()
                    .toString(), currentEditText);
            int indexOfCurrent = indexOfBean(this.currentBean);
            CharSequence textBeforeCursor = currentBean.getContent()
                    .subSequence(0, lineStart + line.length());
            CharSequence textAfterCursor = currentBean.getContent()
                    .subSequence(lineStart + line.length(), currentBean.getContent()
                            .length());
            getBeans()
                 .get(indexOfCurrent)
                 .setContent(new SpannableStringBuilder(textBeforeCursor));
            currentEditText.getText()
                    .replace(0, currentEditText.length(), textBeforeCursor);
            EditBean newBlock = EditBean.getDefaultBoardViewEditBean(noteId);
            focusedBeanId = newBlock.getId();
            EditBean newBean = new EditBean();
            newBean.setContent(new SpannableStringBuilder(textAfterCursor));
            addBean(indexOfCurrent + 1, newBlock);
            addBean(indexOfCurrent + 2, newBean);
            recordInsertHistory(newBlock);
        } else {
            int indexOfCurrent = indexOfBean(this.currentBean);
            EditBean nextBean = getBeans()
                    .get(indexOfCurrent + 1);
            EditBean newBean = EditBean.getDefaultBoardViewEditBean(noteId);
            focusedBeanId = newBean.getId();
            addBean(indexOfCurrent + 1, newBean);
            if (nextBean.getItemType() != EditBean.ListItemType.normal.getValue()) {
                EditBean paddingBean = new EditBean();
                addBean(indexOfCurrent + 2, paddingBean);
            }
            recordInsertHistory(newBean);
        }
        container.postDelayed(this::releaseSuppressBoard, 50);
        return focusedBeanId;
    }

    /**
     * Same flow as insertBoardView with a default group list block.
     */
    public Long insertGroupListView() {
        if (this.currentBean == null)
            return 0L;
        this.cursorPos = 0;
        suppressListener = true;
        if (!TextUtils.isEmpty(currentBean.getContent()
                .toString()) && this.currentBean.getItemType() != EditBean.ListItemType.code
                .getValue()) {
            String line = NoteLineUtils.getCursorLine(currentBean.getContent()
                    .toString(), currentEditText);
            int lineStart = NoteLineUtils.getCursorLineStart(currentBean.getContent()
                    .toString(), currentEditText);
            int indexOfCurrent = indexOfBean(this.currentBean);
            CharSequence textBeforeCursor = currentBean.getContent()
                    .subSequence(0, lineStart + line.length());
            CharSequence textAfterCursor = currentBean.getContent()
                    .subSequence(lineStart + line.length(), currentBean.getContent()
                            .length());
            getBeans()
                 .get(indexOfCurrent)
                 .setContent(new SpannableStringBuilder(textBeforeCursor));
            currentEditText.getText()
                    .replace(0, currentEditText.length(), textBeforeCursor);
            EditBean newBlock = EditBean.getDefaultGroupListViewEditBean(noteId);
            focusedBeanId = newBlock.getId();
            EditBean newBean = new EditBean();
            newBean.setContent(new SpannableStringBuilder(textAfterCursor));
            addBean(indexOfCurrent + 1, newBlock);
            addBean(indexOfCurrent + 2, newBean);
            recordInsertHistory(newBlock);
        } else {
            int indexOfCurrent = indexOfBean(this.currentBean);
            EditBean nextBean = getBeans()
                    .get(indexOfCurrent + 1);
            EditBean newBean = EditBean.getDefaultGroupListViewEditBean(noteId);
            focusedBeanId = newBean.getId();
            addBean(indexOfCurrent + 1, newBean);
            if (nextBean.getItemType() != EditBean.ListItemType.normal.getValue()) {
                EditBean paddingBean = new EditBean();
                addBean(indexOfCurrent + 2, paddingBean);
            }
            recordInsertHistory(newBean);
        }
        container.postDelayed(this::releaseSuppressGroup, 50);
        return focusedBeanId;
    }

    /**
     * Same flow as insertBoardView with an empty page block.
     */
    public Long insertPage() {
        if (this.currentBean == null)
            return 0L;
        this.cursorPos = 0;
        suppressListener = true;
        if (!TextUtils.isEmpty(currentBean.getContent()
                .toString()) && this.currentBean.getItemType() != EditBean.ListItemType.code
                .getValue()) {
            String line = NoteLineUtils.getCursorLine(currentBean.getContent()
                    .toString(), currentEditText);
            int lineStart = NoteLineUtils.getCursorLineStart(currentBean.getContent()
                    .toString(), currentEditText);
            int indexOfCurrent = indexOfBean(this.currentBean);
            CharSequence textBeforeCursor = currentBean.getContent()
                    .subSequence(0, lineStart + line.length());
            CharSequence textAfterCursor = currentBean.getContent()
                    .subSequence(lineStart + line.length(), currentBean.getContent()
                            .length());
            getBeans()
                 .get(indexOfCurrent)
                 .setContent(new SpannableStringBuilder(textBeforeCursor));
            currentEditText.getText()
                    .replace(0, currentEditText.length(), textBeforeCursor);
            EditBean newBlock = new EditBean(EditBean.ListItemType.page);
            focusedBeanId = newBlock.getId();
            EditBean newBean = new EditBean();
            newBean.setContent(new SpannableStringBuilder(textAfterCursor));
            addBean(indexOfCurrent + 1, newBlock);
            addBean(indexOfCurrent + 2, newBean);
            recordInsertHistory(newBlock);
        } else {
            int indexOfCurrent = indexOfBean(this.currentBean);
            EditBean nextBean = getBeans()
                    .get(indexOfCurrent + 1);
            EditBean newBean = new EditBean(EditBean.ListItemType.page);
            focusedBeanId = newBean.getId();
            addBean(indexOfCurrent + 1, newBean);
            if (nextBean.getItemType() != EditBean.ListItemType.normal.getValue()) {
                EditBean paddingBean = new EditBean();
                addBean(indexOfCurrent + 2, paddingBean);
            }
            recordInsertHistory(newBean);
        }
        container.postDelayed(this::releaseSuppressPage, 50);
        return focusedBeanId;
    }

    /**
     * Same flow, but a block with text is split unless it is itself a plan block. The labelled
     * break skips the no-split path.
     */
    public void insertPlan() {
        if (currentBean == null) return;
        cursorPos = 0;
        suppressListener = true;
        lineBlock:
        {
            if (!TextUtils.isEmpty(currentBean.getContent()
                    .toString()) && currentBean.getItemType() != EditBean.ListItemType.plan
                    .getValue()) {
                String line = NoteLineUtils.getCursorLine(currentBean.getContent()
                        .toString(), currentEditText);
                int lineStart = NoteLineUtils.getCursorLineStart(currentBean.getContent()
                        .toString(), currentEditText);
                int indexOfCurrent = indexOfBean(currentBean);
                CharSequence textBeforeCursor = currentBean.getContent()
                        .subSequence(0, lineStart + line.length());
                CharSequence textAfterCursor = currentBean.getContent()
                        .subSequence(lineStart + line.length(), currentBean.getContent()
                                .length());
                getBeans()
                        .get(indexOfCurrent)
                        .setContent(new SpannableStringBuilder(textBeforeCursor));
                currentEditText.getText()
                        .replace(0, currentEditText.length(), textBeforeCursor);
                EditBean newBlock = new EditBean(EditBean.ListItemType.plan);
                focusedBeanId = newBlock.getId();
                EditBean newBean = new EditBean();
                newBean.setContent(new SpannableStringBuilder(textAfterCursor));
                addBean(indexOfCurrent + 1, newBlock);
                addBean(indexOfCurrent + 2, newBean);
                recordInsertHistory(newBlock);
                break lineBlock;
            }
            int indexOfCurrent = indexOfBean(currentBean);
            EditBean nextBean = getBeans()
                    .get(indexOfCurrent + 1);
            EditBean newBean = new EditBean(EditBean.ListItemType.plan);
            focusedBeanId = newBean.getId();
            addBean(indexOfCurrent + 1, newBean);
            if (nextBean.getItemType() != EditBean.ListItemType.normal.getValue()) {
                EditBean paddingBean = new EditBean();
                addBean(indexOfCurrent + 2, paddingBean);
            }
            recordInsertHistory(newBean);
        }
        container.postDelayed(this::releaseSuppressPlan, 50);
    }

    /**
     * Inserts the caller's bean with the same split rule as insertBoardView. One history node is
     * recorded for both paths, and the bean's id is returned.
     */
    public Long insertBeanAfterCurrent(EditBean itemBean) {
        if (this.currentBean == null) return 0L;
        this.cursorPos = 0;
        suppressListener = true;
        if (!TextUtils.isEmpty(currentBean.getContent()
                .toString()) && this.currentBean.getItemType() != EditBean.ListItemType.code
                .getValue()) {
            String line = NoteLineUtils.getCursorLine(currentBean.getContent()
                    .toString(), currentEditText);
            int lineStart = NoteLineUtils.getCursorLineStart(currentBean.getContent()
                    .toString(), currentEditText);
            int indexOfCurrent = indexOfBean(this.currentBean);
            CharSequence textBeforeCursor = currentBean.getContent()
                    .subSequence(0, lineStart + line.length());
            CharSequence textAfterCursor = currentBean.getContent()
                    .subSequence(lineStart + line.length(), currentBean.getContent()
                            .length());
            getBeans()
                 .get(indexOfCurrent)
                 .setContent(new SpannableStringBuilder(textBeforeCursor));
            currentEditText.getText()
                    .replace(0, currentEditText.length(), textBeforeCursor);
            focusedBeanId = itemBean.getId();
            EditBean newBean = new EditBean();
            newBean.setContent(new SpannableStringBuilder(textAfterCursor));
            addBean(indexOfCurrent + 1, itemBean);
            addBean(indexOfCurrent + 2, newBean);
        } else {
            int indexOfCurrent = indexOfBean(currentBean);
            EditBean nextBean = getBeans()
                    .get(indexOfCurrent + 1);
            focusedBeanId = itemBean.getId();
            addBean(indexOfCurrent + 1, itemBean);
            if (nextBean.getItemType() != EditBean.ListItemType.normal.getValue()) {
                EditBean paddingBean = new EditBean();
                addBean(indexOfCurrent + 2, paddingBean);
            }
        }
        recordInsertHistory(itemBean);
        container.postDelayed(this::releaseSuppressInsert, 50);
        return focusedBeanId;
    }

    /**
     * Same flow as insertPlan, but splitting is skipped for code blocks.
     */
    public void insertCodeBlock() {
        if (currentBean == null) return;
        cursorPos = 0;
        suppressListener = true;
        lineBlock:
        {
            if (!TextUtils.isEmpty(currentBean.getContent()
                    .toString()) && currentBean.getItemType() != EditBean.ListItemType.code
                    .getValue()) {
                String line = NoteLineUtils.getCursorLine(currentBean.getContent()
                        .toString(), currentEditText);
                int lineStart = NoteLineUtils.getCursorLineStart(currentBean.getContent()
                        .toString(), currentEditText);
                int indexOfCurrent = indexOfBean(currentBean);
                CharSequence textBeforeCursor = currentBean.getContent()
                        .subSequence(0, lineStart + line.length());
                CharSequence textAfterCursor = currentBean.getContent()
                        .subSequence(lineStart + line.length(), currentBean.getContent()
                                .length());
                getBeans()
                        .get(indexOfCurrent)
                        .setContent(new SpannableStringBuilder(textBeforeCursor));
                currentEditText.getText()
                        .replace(0, currentEditText.length(), textBeforeCursor);
                EditBean newBlock = new EditBean(EditBean.ListItemType.code);
                focusedBeanId = newBlock.getId();
                EditBean newBean = new EditBean();
                newBean.setContent(new SpannableStringBuilder(textAfterCursor));
                addBean(indexOfCurrent + 1, newBlock);
                addBean(indexOfCurrent + 2, newBean);
                recordInsertHistory(newBlock);
                break lineBlock;
            }
            int indexOfCurrent = indexOfBean(currentBean);
            EditBean nextBean = getBeans()
                    .get(indexOfCurrent + 1);
            EditBean newBean = new EditBean(EditBean.ListItemType.code);
            focusedBeanId = newBean.getId();
            addBean(indexOfCurrent + 1, newBean);
            if (nextBean.getItemType() != EditBean.ListItemType.normal.getValue()) {
                EditBean paddingBean = new EditBean();
                addBean(indexOfCurrent + 2, paddingBean);
            }
            recordInsertHistory(newBean);
        }
        container.postDelayed(this::releaseSuppressCode, 50);
    }

    /**
     * Works only from a normal block and otherwise returns null. The image block's content is the
     * image's path, which addImageView then uploads. Unlike the other inserts, an empty normal
     * block is always added after the image, without checking the next bean.
     */
    public EditBean insertImage(MyImage myImage) {
        if (this.currentBean != null && this.currentBean.getItemType() == EditBean.ListItemType.normal
                .getValue()) {//当前处于普通文本区块，可以插入图片
            this.cursorPos = 0;
            suppressListener = true;
            EditBean mpContent;
            if (!TextUtils.isEmpty(currentBean.getContent()
                    .toString())) {//当前文本块中有文字，需要拆解
                String line = NoteLineUtils.getCursorLine(currentBean.getContent()
                        .toString(), currentEditText);
                int lineStart = NoteLineUtils.getCursorLineStart(currentBean.getContent()
                        .toString(), currentEditText);
                int indexOfCurrent = indexOfBean(this.currentBean);
                CharSequence textBeforeCursor = currentBean.getContent()
                        .subSequence(0, lineStart + line.length());
                CharSequence textAfterCursor = currentBean.getContent()
                        .subSequence(lineStart + line.length(), currentBean.getContent()
                                .length());
                getBeans()
                     .get(indexOfCurrent)
                     .setContent(new SpannableStringBuilder(textBeforeCursor));
                mpContent = new EditBean(EditBean.ListItemType.image);
                mpContent.setContent(new SpannableStringBuilder(myImage.getPath()));
                EditBean newBean = new EditBean();
                newBean.setContent(new SpannableStringBuilder(textAfterCursor));
                addBean(indexOfCurrent + 1, mpContent);
                addBean(indexOfCurrent + 2, newBean);
                // Here the field is replaced after the new blocks are added; the bean was already
                // trimmed above.
                currentEditText.getText()
                        .replace(0, currentEditText.length(), textBeforeCursor);
            } else {//当前无文本内容，直接插入
                int indexOfCurrent = indexOfBean(this.currentBean);

                mpContent = new EditBean(EditBean.ListItemType.image);
                mpContent.setContent(new SpannableStringBuilder(myImage.getPath()));
                EditBean newBean = new EditBean();
                addBean(indexOfCurrent + 1, mpContent);
                addBean(indexOfCurrent + 2, newBean);
            }
            recordInsertHistory(mpContent);
            container.postDelayed(this::releaseSuppressImage, 50);
            return mpContent;
        }
        return null;
    }

    /**
     * Deletes the block at indexOfCurrent, which needs a block on each side. When both neighbours
     * are normal, the later one's text is appended to the earlier one and the later block is
     * removed first, so indexOfCurrent still points at the deleted block. Example: "a", an image
     * and "b" become "ab".
     */
    public void mergeWithNext(int indexOfCurrent) {
        EditBean prevBean = getBean(indexOfCurrent - 1);
        EditBean nextBean = getBean(indexOfCurrent + 1);
        // History is recorded before anything is removed, because recordDeleteHistory looks up the
        // bean's index.
        recordDeleteHistory(getBean(indexOfCurrent), nextBean.getId());
        if (prevBean.getItemType() == EditBean.ListItemType.normal.getValue() && nextBean.getItemType() == EditBean.ListItemType.normal.getValue()) {
            prevBean.getContent().append(nextBean.getContent());
            suppressListener = true;
            if (prevBean.getEditText() != null) {
                prevBean.getEditText().setText(prevBean.getContent());
            }
            removeBean(nextBean);
        }
        removeBeanAt(indexOfCurrent);
        suppressListener = false;
    }

    /**
     * Takes a snapshot when there is no history, when contentDirty is set, or when 5000 ms have
     * passed. With edits at 0, 1, 2 and 6 s and nothing dirty, snapshots are taken at 0 and 6 s.
     * It needs currentBean to be set.
     */
    public void saveHistory() {
        long currenttime = System.currentTimeMillis();
        if (this.historyNode == null || contentDirty || (currenttime - lastSaveTime) >= 5 * 1000) {
            lastSaveTime = System.currentTimeMillis();
            contentDirty = false;
            HistoryNode historyNode = new HistoryNode();
            historyNode.setBlockPosition(-1); // 表示当前操作不是添加或删除块操作
            historyNode.setId(currentBean.getId());
            historyNode.setContent(new SpannableStringBuilder(currentBean.getContent()));
            // A negative cursorPos falls back to the field's live selection start.
            historyNode.setSelection(this.cursorPos >= 0 ? this.cursorPos :
                    currentEditText.getSelectionStart());
            historyNode.pre = this.historyNode;
            if (this.historyNode != null)
                this.historyNode.next = historyNode;
            this.historyNode = historyNode;
            EventBus.getDefault()
                    .post(new HistoryPreButtonStateEvent());
        }
    }

    /**
     * Returns the held list itself, so changes by the caller affect the adapter, and views are not
     * updated to match.
     */
    public List<EditBean> getBeans() {
        return editBeans;
    }

}

/*
 * Edits one note as a vertical list of EditBean blocks held by a NoteAdapter, covering text
 * styling, embedded media, form tables, child pages, board views and a step-by-step undo. initData
 * either builds a fresh three-block note with a placeholder row or loads the stored note, fetching
 * the full body from the server when only a summary is local, and initNote rebuilds rich text from
 * stored markdown off the main thread. saveNote persists edits, and onPause calls it according to
 * mIsNewNote, mForceSave, mOnlyLocalSave and the adapter's history. EventBus handlers keep the
 * editor in step with child pages, uploads, boards and attribute edits made elsewhere.
 */
package com.zensatra.superplan.activity.note;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.widget.NestedScrollView;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.activity.MyAlbumActivity;
import com.zensatra.superplan.adapter.NoteAdapter;
import com.zensatra.superplan.bean.event.note.AddNoteAttrEvent;
import com.zensatra.superplan.bean.event.note.ChildPageChangeColorEvent;
import com.zensatra.superplan.bean.event.note.CursorHeightEvent;
import com.zensatra.superplan.bean.event.note.DeleteAnnotationSpanEvent;
import com.zensatra.superplan.bean.event.note.DeleteNoteAttrEvent;
import com.zensatra.superplan.bean.event.note.EditBeanTypeChangeEvent;
import com.zensatra.superplan.bean.event.note.EditNoteAttrEvent;
import com.zensatra.superplan.bean.event.note.EditTitleEvent;
import com.zensatra.superplan.bean.event.note.ForceSaveEvent;
import com.zensatra.superplan.bean.event.note.FormEditTextChangeEvent;
import com.zensatra.superplan.bean.event.note.FormLayoutScaleEvent;
import com.zensatra.superplan.bean.event.note.HasFocusEvent;
import com.zensatra.superplan.bean.event.note.HistoryPreButtonStateEvent;
import com.zensatra.superplan.bean.event.note.NoteDeleteEvent;
import com.zensatra.superplan.bean.event.note.NotePageSavedEvent;
import com.zensatra.superplan.bean.event.note.NoteRemoveEvent;
import com.zensatra.superplan.bean.event.note.NoteSavedEvent;
import com.zensatra.superplan.bean.event.note.OnFullPlayerExitEvent;
import com.zensatra.superplan.bean.event.note.ResetTextStyleEvent;
import com.zensatra.superplan.bean.event.note.SelectNoteColorEvent;
import com.zensatra.superplan.bean.event.note.SelectTextStyleEvent;
import com.zensatra.superplan.bean.event.note.UploadNoteAudioEvent;
import com.zensatra.superplan.bean.event.note.UploadNoteVideoEvent;
import com.zensatra.superplan.bean.note.CellInfo;
import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.bean.note.HistoryNode;
import com.zensatra.superplan.bean.note.NoteAnnotation;
import com.zensatra.superplan.bean.note.NoteAttr;
import com.zensatra.superplan.bean.note.NotePage;
import com.zensatra.superplan.bean.note.NoteVideo;
import com.zensatra.superplan.bean.response.AddNoteRspData;
import com.zensatra.superplan.bean.response.NoteRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.db.model.MyImage;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.db.model.NoteFolder;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetNoteDao;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.utils.DateTimeUtils;
import com.zensatra.superplan.widget.note.FocusScrollView;
import com.zensatra.superplan.widget.note.FormTableLayout;
import com.zensatra.superplan.widget.note.NoteEditText;
import com.zensatra.superplan.widget.note.NoteTextStyleView;
import com.zensatra.superplan.widget.note.SpanTouchListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import api.constants.ApiUrls;
import api.constants.IntentExtras;

import app.adapter.ColorAdapter;
import app.adapter.FontSizeAdapter;
import app.adapter.NoteColorAdapter;
import app.adapter.NoteEditAdapter;

import app.db.NoteDao;
import app.db.NoteFolderDao;

import app.note.AudioPlayer;
import app.note.NoteLineUtils;
import app.note.NoteMarkdownConverter;
import app.note.NoteStyleUtils;
import app.note.NoteVideoPlayer;
import app.note.SnowflakeIdGenerator;
import app.note.TtsPlayer;
import app.note.VideoUploader;

import app.util.AppInfoHelper;
import app.util.AppPrefs;
import app.util.AppPrefs2;
import app.util.BitmapFileWriter;
import app.util.Navigator;
import app.util.NoteDialogs;
import app.util.PermissionUtil;
import app.util.UiHelper;

import markdown.MarkdownRenderer;

import task.Task;

import app.span.AnnotationSpan;

public class NoteDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Note row found in NoteDao by initData or fetched by loadFullNote; it stays null for a
     * brand-new note and when no local row exists.
     */
    protected Note mInitNote;
    private View vAddMoreLayout;
    private TextView tvStyleBold;
    private TextView tvStyleDelete;
    private FormTableLayout mCurrentSelectedForm;
    private EditText etFormInput;
    private TextView tvItalic;
    private TextView tvUnderLine;
    private TextView tvBubble;
    private TextView tvFormScale;
    private NoteTextStyleView ntFormViewPaste;

    protected Menu mMenu;
    protected androidx.appcompat.app.ActionBar mActionBar;
    protected int mNoteColor;
    protected NoteDao noteDao;
    protected View mRootView;

    private ImageView tvAddMore;
    /**
     * Id of the block in a parent note that embeds this note; 0 means the note is not a child
     * block. saveNote, onPause and the delete menu all branch on whether it is 0.
     */
    protected Long editBeanId;
    protected String mNoteId;
    /**
     * Id of the parent note of a child page; when non-empty, the action bar shows the parent's
     * title with this note's title as subtitle.
     */
    protected String mParentId;
    /**
     * True from initData's new-note branch until a saveNote call writes the row; onPause deletes
     * the placeholder row if it is still true for a non-block note without history.
     */
    private boolean mIsNewNote = false;
    /**
     * Set once the user confirms deletion, so onPause skips saving and storing the scroll offset
     * of a note that was just removed.
     */
    private boolean mIsDelete = false;
    private TextView tvTextColorSizeStyle;
    private TextView tvLink;
    private View vNoteBlockStyleLayout;
    private View vNoteTextColorStyleLayout;
    private RecyclerView rvTextColor;
    private RecyclerView rvTextBackgroundColor;
    private RecyclerView rvTextSize;
    private ColorAdapter textColorAdapter;
    private ColorAdapter textBackgroundColorAdapter;
    private FontSizeAdapter textSizeAdapter;
    private me.shaohui.bottomdialog.BottomDialog mBottomDialog;
    public Set<String> mDeletePageId = new HashSet<>();//如果把某一笔记从编辑器中删除，需要在用户退出编辑页面后彻底删除清笔记
    private NoteTextStyleView tvCode;
    private TextView tvTaskList;
    private TextView tvQuote;
    private TextView tvBulletList;
    protected FocusScrollView mScrollView;
    private LinearLayout mViewContainer;
    /**
     * Storage or media permissions checked before export and media picking; initData picks the set
     * by Android version.
     */
    private String[] permissions;
    protected List<NoteAttr> noteAttrs;
    /**
     * True between onResume and onPause; onEditTitleEvent ignores title events while it is false.
     * onPause clears it only for editable notes, since it returns earlier for read-only ones.
     */
    private boolean isResume = false;
    private NoteTextStyleView tvImage;
    private NoteTextStyleView ivPlan;
    private MenuItem mNoteMenuColorItem;
    /**
     * Block that the next video or audio pick belongs to; the start*ActivityLauncher methods set
     * it and the result callbacks pass its id to the upload.
     */
    private EditBean mCurrentSelectEditBean;
    private ImageView ivHistoryPre;
    private LinearLayout bottomPanelLayout;
    /**
     * Makes onPause call saveNote even without undo history; set by a changed form table, a
     * finished upload or a ForceSaveEvent.
     */
    private boolean mForceSave = false;
    protected boolean mOnlyLocalSave = true;//当前笔记是否只保存在本地，不提交给服务器
    /**
     * Request codes handed to the permission listeners; permissionListener acts only on the
     * save-file code, while the audio and video codes go to listeners that ignore the code.
     */
    private final int PERMISSION_REQUEST_SAVE_FILE_CODE = 500;
    private final int PERMISSION_REQUEST_VIDEO_CODE = 501;
    private final int PERMISSION_REQUEST_AUDIO_CODE = 502;
    private NoteTextStyleView ntPage;
    private NoteTextStyleView ntBoardView;
    private NoteTextStyleView ntGroupListView;
    protected NoteAdapter adapter;
    ActivityResultLauncher<Intent> mActivityLauncher;
    ActivityResultLauncher<Intent> mActivityVideoLauncher;
    ActivityResultLauncher<Intent> mActivityAudioLauncher;
    /**
     * Vertical scroll offset stored with the note; initNote reads it from the note and onPause
     * captures it from mScrollView before saving.
     */
    protected int mScrollY;
    private int mCursorY;
    private int mItemBottomY;
    private int mItemViewHeight;
    private int mItemViewDistanceToTop;
    /**
     * Screen Y of the bottom of the focused form cell, or 0 when the form input has no focus; the
     * global layout listener scrolls the page until that point clears the keyboard and bottom
     * panel.
     */
    private int mFormChildHeight = 0;
    private String mFolderId;
    private NoteFolderDao folderDao;
    private String mNoteTitle;
    private NoteTextStyleView ntGap;
    private NoteTextStyleView ntMark;
    private NoteTextStyleView ntAnnotation;
    private NoteTextStyleView ntEnRead;
    private NoteTextStyleView ntVideo;
    private NoteTextStyleView ntAudio;
    /**
     * Message that clears adapter.locked; preHistoryNote schedules it 200 ms after restoring a
     * history step.
     */
    private final int MSG_RESET_HISTORY_OPERATION = 1;
    private NoteTextStyleView ntFormView;
    /**
     * Bound to the main looper so adapter.locked is cleared on the UI thread, after the text
     * changes made by an undo step have been applied.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_RESET_HISTORY_OPERATION) {
                adapter.locked = false;
            }
        }
    };

    /**
     * Reads the note id, folder id, parent id, block id and optional attribute list from the
     * intent, creates the adapter and decides how to fill it. The adapter receives mViewContainer
     * and mScrollView, so initView must already have found them. A missing note id means a new
     * note: three starting blocks, color 8, a Snowflake id and an empty Note row inserted at once,
     * so later saveNote and onPause calls find a row to update or delete.
     */
    @Override
    protected void initData() {
        // Android 13 (TIRAMISU) and later use the granular media-read permissions; older versions
        // use the external storage read/write pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        Gson gson = getGson();
        noteDao = new NoteDao(this);
        folderDao = new NoteFolderDao(this);
        mNoteId = getIntent().getStringExtra(IntentExtras.noteId);
        mFolderId = getIntent().getStringExtra(IntentExtras.folderId);
        mParentId = getIntent().getStringExtra(IntentExtras.noteParentId);
        editBeanId = getIntent().getLongExtra(IntentExtras.editBeanId, 0);
        String notes = getIntent().getStringExtra(IntentExtras.noteAttrList);
        // A board or grouped list passes its attribute list as JSON; when a grouping value comes
        // along too, initNoteAttrs presets that attribute for this note.
        if (!TextUtils.isEmpty(notes)) {
            noteAttrs = gson.fromJson(notes, new TypeToken<List<NoteAttr>>() {}.getType());
            String attrValue = getIntent().getStringExtra(IntentExtras.groupByAttrValue);
            String attrName = getIntent().getStringExtra(IntentExtras.groupByAttrName);
            if (!TextUtils.isEmpty(attrValue)) {
                initNoteAttrs(attrName, attrValue);
            }
        }
        adapter = new NoteAdapter(this, mViewContainer, mScrollView, noteAttrs);
        // Defaults to editable; a false extra makes setListener, saveNote and onPause skip their
        // editing work and setMenusVisible hide the editing menu items.
        boolean editable = getIntent().getBooleanExtra(IntentExtras.noteEditable, true);
        adapter.setEditable(editable);
        if (TextUtils.isEmpty(mNoteId)) {//这是一个新建的笔记
            List<EditBean> data = new ArrayList<>();
            data.add(new EditBean(EditBean.ListItemType.title));
            data.add(new EditBean(""));
            data.add(new EditBean(EditBean.ListItemType.block));
            adapter.setCreateTime(DateTimeUtils.now());
            adapter.setBeans(data);
            mNoteColor = 8;
            mIsNewNote = true;
            // The generated id is used right away for the adapter and the placeholder row, so
            // mNoteId is non-empty after this branch.
            mNoteId = SnowflakeIdGenerator.getInstance().nextId() + "";
            adapter.setNoteId(mNoteId);
            Note newNote = new Note();
            newNote.setUserId(AppPrefs2.getUserId());
            newNote.setNoteId(mNoteId);
            noteDao.insert(newNote);
        } else {//这是一个已存在的笔记，需要加载笔记数据
            adapter.setNoteId(mNoteId);
            Note note = noteDao.getNoteById(mNoteId);
            mInitNote = note;
            // A getFullLoad() of 0 marks a complete local copy; loadFullNote sets it to 0 after
            // fetching the body from the server.
            if (mInitNote != null && mInitNote.getFullLoad() == 0) {//本地已有笔记的全部数据
                initNote(mInitNote);
            } else if (mInitNote != null) {//本地只有笔记的概要，需要加载全部数据
                loadFullNote();
            } else {//没有在本地找到该笔记
                requestNote();
            }
        }
    }

    /**
     * Applies a loaded note to the page: title, saved scroll offset and color, where a stored 0
     * falls back to 8. The block list is parsed on an io thread and handed to the adapter on the
     * main thread; an empty jsonContent leaves the adapter without blocks.
     */
    protected void initNote(Note note) {
        Gson gson = getGson();
        mNoteTitle = note.getNoteTitle();
        mScrollY = note.getScrollY();
        mNoteColor = note.getNoteColor() == 0 ? 8 : note.getNoteColor();
        adapter.setCreateTime(note.getCreateTime());
        if (!TextUtils.isEmpty(note.getJsonContent())) {
            io.reactivex.Observable.<List<EditBean>>create(emitter -> {
                        List<EditBean> editBeans = parserEditBeanList(gson, note);
                        emitter.onNext(editBeans);
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(editBeans -> {
                        // The scroll view stays invisible while the new blocks lay out; after 50
                        // ms it jumps to the saved offset and reappears, so the user sees the
                        // restored position rather than the scroll.
                        mScrollView.setVisibility(View.INVISIBLE);
                        adapter.setBeans(editBeans);
                        mScrollView.postDelayed(() -> {
                            mScrollView.scrollTo(0,mScrollY);
                            mScrollView.setVisibility(View.VISIBLE);
                        },50);
                    });
        }
    }


    /**
     * Deserializes the stored block list and rebuilds each block's spannable content, which
     * getGson never writes to JSON. Normal, mark and enRead blocks render their markdown back into
     * styled text; every other type keeps its markdown string as plain content. synchronized holds
     * the activity's monitor for the whole parse, so two parses never run at once.
     */
    private synchronized List<EditBean> parserEditBeanList(Gson gson, Note note) {
        Type typeJson = new TypeToken<List<EditBean>>() {
        }.getType();
        List<EditBean> jsonEditBeans = gson.fromJson(note.getJsonContent(), typeJson);
        for (EditBean editBean : jsonEditBeans) {
            SpannableStringBuilder spanContent;
            if (editBean.getItemType() == EditBean.ListItemType.normal.getValue()
                    || editBean.getItemType() == EditBean.ListItemType.mark.getValue()
                    || editBean.getItemType() == EditBean.ListItemType.enRead.getValue()) {
                spanContent = new SpannableStringBuilder(MarkdownRenderer.render(this,editBean.getMarkDownContent()));
            } else {
                spanContent = new SpannableStringBuilder(editBean.getMarkDownContent());
            }
            editBean.setContent(spanContent);
        }
        return jsonEditBeans;
    }

    /**
     * Finds every toolbar and panel view. The strike-through and underline flags go on the paint
     * of those two buttons so each button previews its own style, and the mark button gets a
     * literal tag label.
     */
    @Override
    protected void initView() {
        mRootView = findViewById(R.id.root_layout);
        mScrollView = findViewById(R.id.scrollview);
        mViewContainer = findViewById(R.id.view_container);
        tvStyleBold = findViewById(R.id.tv_style_bold);
        tvStyleDelete = findViewById(R.id.tv_style_delete);
        TextPaint paint = tvStyleDelete.getPaint();
        paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvItalic = findViewById(R.id.tv_italic);
        tvUnderLine = findViewById(R.id.tv_under_line);
        tvUnderLine.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvBubble = findViewById(R.id.tv_style_bubble);
        tvBubble.setText("</>");
        tvAddMore = findViewById(R.id.tv_add_more);
        vAddMoreLayout = findViewById(R.id.add_more_layout);
        tvTextColorSizeStyle = findViewById(R.id.tv_note_text_color_style);
        tvLink = findViewById(R.id.tv_link);
        vNoteBlockStyleLayout = findViewById(R.id.note_text_block_style);
        vNoteTextColorStyleLayout = findViewById(R.id.note_text_color_style);
        rvTextColor = findViewById(R.id.rv_text_color_grid);
        rvTextBackgroundColor = findViewById(R.id.rv_background_color_grid);
        rvTextSize = findViewById(R.id.rv_text_size_grid);
        tvBulletList = findViewById(R.id.tv_bullet_list);
        tvQuote = findViewById(R.id.tv_quote);
        tvTaskList = findViewById(R.id.tv_task_list);
        tvCode = findViewById(R.id.tv_code);
        tvImage = findViewById(R.id.tv_image);
        ivPlan = findViewById(R.id.iv_plan);
        ntPage = findViewById(R.id.nt_page);
        ntBoardView = findViewById(R.id.nt_board_view);
        ntGroupListView = findViewById(R.id.nt_group_list_view);
        ntFormView = findViewById(R.id.nt_form_view);
        ntFormViewPaste = findViewById(R.id.nt_form_paste);
        ntMark = findViewById(R.id.nt_mark);
        ntGap = findViewById(R.id.nt_gap);
        ntAnnotation = findViewById(R.id.nt_annotation);
        ntEnRead = findViewById(R.id.nt_en_read);
        ntVideo = findViewById(R.id.nt_video);
        ntAudio = findViewById(R.id.nt_audio);
        ivHistoryPre = findViewById(R.id.iv_history_pre);
        bottomPanelLayout = findViewById(R.id.bottom_panel_layout);
        tvFormScale = findViewById(R.id.tv_form_scale);
        etFormInput = findViewById(R.id.et_form_input);
        mScrollView.setBottomPanelLayout(bottomPanelLayout);
        disableHistoryPreImage();//初始化时，整个页面还没有任何的动作，所以禁用历史返回键
        initTextColorRecyclerView();//初始化文本颜色选择列表
    }

    /**
     * Sets up three 8-column grids for text color, highlight color and font size. Each grid has
     * one fixed clear entry, position 0 in both color grids and position 1 in the size grid, which
     * calls the adapter's remove method instead of apply; resetTextBackground selects those same
     * positions, so a reset shows the cleared state.
     */
    private void initTextColorRecyclerView() {
        // 初始化文本颜色
        textColorAdapter = new ColorAdapter(this);
        GridLayoutManager textColorLayoutManager = new GridLayoutManager(this, 8);
        rvTextColor.setLayoutManager(textColorLayoutManager);
        rvTextColor.setAdapter(textColorAdapter);
        textColorAdapter.setList(textColorAdapter.getTextColors());
        textColorAdapter.setCheckable(true);
        textColorAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            String color = textColorAdapter.getItem(position);
            textColorAdapter.setSelectedColor(color);
            textColorAdapter.notifyDataSetChanged();
            if (position == 0) {
                adapter.removeTextColor();
            } else {
                adapter.applyTextColor(color);
            }
        });
        // 初始化背景颜色
        textBackgroundColorAdapter = new ColorAdapter(this);
        GridLayoutManager bgColorLayoutManager = new GridLayoutManager(this, 8);
        rvTextBackgroundColor.setLayoutManager(bgColorLayoutManager);
        rvTextBackgroundColor.setAdapter(textBackgroundColorAdapter);
        textBackgroundColorAdapter.setList(textBackgroundColorAdapter.getDefaultColors());
        textBackgroundColorAdapter.setCheckable(false);
        textBackgroundColorAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            String color = textBackgroundColorAdapter.getItem(position);
            textBackgroundColorAdapter.setSelectedColor(color);
            textBackgroundColorAdapter.notifyDataSetChanged();
            if (position == 0) {
                adapter.removeBackgroundColor();
            } else {
                adapter.applyBackgroundColor(color);
            }
        });
        // 初始化文本大小
        textSizeAdapter = new FontSizeAdapter(this);
        GridLayoutManager fontSizelayoutManager = new GridLayoutManager(this, 8);
        rvTextSize.setLayoutManager(fontSizelayoutManager);
        rvTextSize.setAdapter(textSizeAdapter);
        textSizeAdapter.setList(textSizeAdapter.getSizes());
        textSizeAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            int size = textSizeAdapter.getItem(position);
            textSizeAdapter.setSelectedSize(size);
            textSizeAdapter.notifyDataSetChanged();
            // Unlike the color grids, the size grid's clear entry is position 1; tapping position
            // 3, for example, applies the size returned by getItem(3).
            if (position == 1) {
                adapter.removeTextSize();
            } else {
                adapter.applyTextSize(size);
            }
        });
    }

    /**
     * Pins a launcher shortcut for the saved note, labelled with its title or, when the title is
     * empty, the first ten characters of its content: a body of "Buy milk and eggs" gives "Buy
     * milk a". With no stored row, or neither title nor content, it only shows a toast.
     */
    protected void installShortCut() {
        if (!TextUtils.isEmpty(mNoteId)) {
            Note note = noteDao.getNoteById(mNoteId);
            if (note != null) {
                String content = note.getNoteTitle();
                if (TextUtils.isEmpty(content)) {
                    content = note.getContent();
                    if (TextUtils.isEmpty(content)) {
                        UiHelper.showToast("请先保存再添加到主屏幕");
                        return;
                    }
                    int maxLength = note.getContent().length() <= 10 ? note.getContent().length() : 10;
                    content = content.substring(0, maxLength);
                }
                CommonUtils.pinNoteShortcut(this, mNoteId, content, note.getParentId(), note.getFolderId());
                return;
            }
        }
        UiHelper.showToast("请先保存再添加到主屏幕");
    }

    /**
     * Paints the status bar, action bar, navigation bar and root layout in one color.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the window to honour setStatusBarColor and
     * setNavigationBarColor, and mActionBar must already have been stored by settingActionBar.
     */
    private void setPageBackgroundColor(int bgColor) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置顶部状态栏颜色
        getWindow().setStatusBarColor(bgColor);
        mActionBar.setBackgroundDrawable(new ColorDrawable(bgColor));
        // 设置底部导航栏颜色
        getWindow().setNavigationBarColor(bgColor);
        mRootView.setBackgroundColor(bgColor);
    }

    /**
     * Toggles the insert panel against the soft keyboard. Opening hides the keyboard through the
     * focused view's token, or the root view's when nothing has focus, then shows the panel 10 ms
     * later so the two are not on screen together; closing forces the keyboard back up and hides
     * the panel.
     */
    private void openMoreLayout() {
        if (vAddMoreLayout.getVisibility() == View.GONE) {
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mRootView.getWindowToken(), 0);
                }
            }
            vAddMoreLayout.postDelayed(() -> {
                vAddMoreLayout.setVisibility(View.VISIBLE);
            }, 10);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            vAddMoreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the whole note when only a summary is stored locally. On code "1" the result is
     * marked complete with fullLoad 0, saved and applied through initNote; the action bar and
     * color icon are refreshed only if they already exist, because the reply can arrive before or
     * after they are created. Failures and other codes change nothing.
     */
    protected void loadFullNote() {
        NetNoteDao.findNote(this, mNoteId, new NetNoteDao.OnNoteListener() {
            @Override
            public void onSuccess(NoteRspBean noteRspBean) {
                if ("1".equals(noteRspBean.getBody().getCode())) {
                    Note note = noteRspBean.getBody().getNote();
                    mInitNote = note;
                    mInitNote.setFullLoad(0);
                    noteDao.update(mInitNote);
                    initNote(mInitNote);
                    if (mActionBar != null) {
                        settingActionBar(mActionBar);
                    }
                    if (mNoteMenuColorItem != null) {
                        setNoteMenuColor(mNoteColor);
                    }
                }
            }

            @Override
            public void onFailed(int carry, String message) {
            }
        });
    }

    /**
     * Inflates the editor menu with the save item hidden, keeps the color item for
     * setNoteMenuColor, and hides the home-screen shortcut when the note carries board attributes.
     * The template-upload item is turned on only for the account named in the check, and
     * setMenusVisible then hides editing items for read-only notes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        menu.findItem(R.id.menu_save).setVisible(false);
        mMenu = menu;
        mNoteMenuColorItem = menu.findItem(R.id.menu_change_color);
        setNoteMenuColor(mNoteColor);
        if (noteAttrs != null) {
            MenuItem createShortCut = menu.findItem(R.id.menu_home_screen);
            createShortCut.setVisible(false);
        }
        MenuItem item = menu.findItem(R.id.menu_template_note);
        if ("demo_user".equals(AppPrefs2.getUserAccount())) {
            item.setVisible(true);
        }
        setMenusVisible(menu);
        return true;
    }

    /**
     * Dispatches menu taps; each handled branch returns true and unknown items go to the base
     * class. Changing the color is refused with a toast for read-only notes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_shared) {
            clickSharedNote();
        } else if (item.getItemId() == R.id.menu_share_setting) {
            toShareSetting();
        } else if (item.getItemId() == R.id.menu_change_color) {
            if (!adapter.isEditable()) {
                UiHelper.showToast("你没有操作的权限");
                return true;
            }
            showBottomDialog();
        } else if (item.getItemId() == R.id.menu_delete) {
            if (TextUtils.isEmpty(mNoteId)) {//新建笔记
                adapter.historyNode = null;
                finish();
                return true;
            }
            // Runs only after confirmation. A top-level note (no block id, no parent) is deleted
            // locally and on the server and its folder count is recounted and synced; a child page
            // or board note is deleted the same way without the folder step. Since && binds
            // tighter than ||, any note with noteAttrs reaches the second branch. NoteDeleteEvent
            // is posted in every case so a parent editor can unlink or refresh the block.
            NoteDialogs.showDeleteCodeConfirm(this, (dialog, which) -> {
                if (editBeanId == 0 && TextUtils.isEmpty(mParentId)) {//删除文件夹下的笔记
                    mIsDelete = true;
                    noteDao.deleteByNoteId(mNoteId);
                    requestDeleteNote(mNoteId);
                    NoteFolder folder = folderDao.queryByFolderId(mFolderId);
                    if (folder != null) {
                        folder.setNoteCount(noteDao.countNotesInFolder(mFolderId));
                        folder.setUpdateTime(DateTimeUtils.formatDateTime(System.currentTimeMillis()));
                        folderDao.update(folder);
                        AppPrefs.setFolderUpdateTime(DateTimeUtils.now());
                        NetNoteDao.updateFolder(this, folder.getFolderId(), folder.getNoteCount(), folder.getFolderTitle()
                                , folder.getFolderColor(), folder.getUpdateTime(), null);
                    }
                } else if (editBeanId == 0 && !TextUtils.isEmpty(mParentId) || noteAttrs != null) {// 删除块笔记
                    mIsDelete = true;
                    noteDao.deleteByNoteId(mNoteId);
                    requestDeleteNote(mNoteId);
                }
                EventBus.getDefault().post(new NoteDeleteEvent(mNoteId, editBeanId));
                finish();
            });
        } else if (item.getItemId() == R.id.menu_home_screen) {
            // Devices flagged by PermissionUtil's device check need an extra shortcut permission,
            // so its settings page is opened instead when it is missing.
            if (PermissionUtil.isXiaomiDevice()) {
                if (!PermissionUtil.isAutoStartAllowed(this)) {
                    UiHelper.showToast("要创建快捷方式请到“权限管理”页面授予“桌面快捷方式”权限");
                    PermissionUtil.openPermissionSettings(this);
                } else {
                    installShortCut();
                }
            } else {
                installShortCut();
            }
            return true;
        } else if (item.getItemId() == R.id.menu_move) {
            Navigator.openMoveNote(this, mNoteId);
        } else if (item.getItemId() == R.id.menu_export) {
            // Export writes the note only when the storage permissions are held; otherwise an
            // explanation dialog leads to a runtime request whose result reaches
            // permissionListener with PERMISSION_REQUEST_SAVE_FILE_CODE.
            NoteDialogs.showExportDialog(this, ((dialog, which) -> {
                if (com.yanzhenjie.permission.AndPermission.hasPermissions(this, permissions)) {
                    saveNoteFile();
                } else {
                    NoteDialogs.showStoragePermissionDialog(this, (dia, which1) -> {
                        com.yanzhenjie.permission.AndPermission.with(this).runtime().permission(permissions)
                                .rationale((context, data, rationale) -> rationale.execute())
                                .onGranted(data -> permissionListener.onSucceed(PERMISSION_REQUEST_SAVE_FILE_CODE, data))
                                .onDenied(data -> permissionListener.onFailed(PERMISSION_REQUEST_SAVE_FILE_CODE, data)).start();
                    });

                }
            }));
        } else if (item.getItemId() == R.id.menu_copy_link) {
            // The shareable link is the API base URL, then "pcnote/", then the note id.
            String text = ApiUrls.baseUrl + "pcnote/" + mNoteId;
            ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("label", text));
            UiHelper.showToast("复制成功");
        } else if (item.getItemId() == R.id.menu_template_note) {
            uploadTemplateNote();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Sends the stored note to the server as a template under a new Snowflake id and keeps the
     * previous id in originNoteId. Only a code "1" reply shows a success toast; failures are
     * silent.
     */
    private void uploadTemplateNote() {
        Note note = noteDao.getNoteById(mNoteId);
        String originNoteId = note.getNoteId();
        note.setNoteId(SnowflakeIdGenerator.getInstance().nextId() + "");
        note.setOriginNoteId(originNoteId);
        NetNoteDao.addTemplateNote(this, note, new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData requestData) {
                if ("1".equals(requestData.getBody().getCode())) {
                    UiHelper.showToast("上传模板成功！");
                }
            }

            @Override
            public void onFailed(int carry, String message) {
            }
        });
    }

    /**
     * For read-only notes, hides delete, shortcut, move, template and export; editable notes keep
     * the visibility set in onCreateOptionsMenu. A null menu is ignored.
     */
    protected void setMenusVisible(Menu menu) {
        if (menu == null) return;
        if (!adapter.isEditable()) {
            MenuItem delete = menu.findItem(R.id.menu_delete);
            delete.setVisible(false);
            MenuItem homeScreen = menu.findItem(R.id.menu_home_screen);
            homeScreen.setVisible(false);
            MenuItem move = menu.findItem(R.id.menu_move);
            move.setVisible(false);
            MenuItem template = menu.findItem(R.id.menu_template_note);
            template.setVisible(false);
            MenuItem export = menu.findItem(R.id.menu_export);
            export.setVisible(false);
        }
    }

    /**
     * Empty here, so the share item does nothing unless a subclass overrides it.
     */
    protected void clickSharedNote() {
    }

    protected void toShareSetting() {
        Navigator.openShareNoteSetting(this, mNoteId, editBeanId);
    }

    /**
     * Inflates the layout and registers the three result launchers. AndroidX requires
     * registerForActivityResult to be called before the activity reaches STARTED, which is why
     * they are created during setup rather than when a button is tapped.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_note_detail);
        mActivityLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getData() != null) {
                        // 获取返回的 Intent 并处理数据
                        Intent data = result.getData();
                        // The album was opened in single-select mode, so only the first returned
                        // image is inserted; a missing or empty list does nothing.
                        ArrayList<MyImage> images = data.getParcelableArrayListExtra(IntentExtras.albumImages);
                        if (images != null && images.size() > 0) {
                            MyImage selected = images.get(0);
                            adapter.insertImage(selected);
                        }
                    }
                });
        mActivityVideoLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getData() != null) {
                        // 获取返回的 Intent 并处理数据
                        Intent data = result.getData();
                        Uri uri = data.getData();
                        // The upload is tied to the id of mCurrentSelectEditBean, set by
                        // startVideoActivityLauncher before the picker opened. Each callback posts
                        // an UploadNoteVideoEvent that onUploadNoteVideoEvent applies; progress
                        // arrives as a fraction and is turned into a percent, so 0.374 becomes 37.
                        VideoUploader.newUploadTask(this).setUri(uri)
                                .setEditBeanId(mCurrentSelectEditBean.getId()).setCallback(new VideoUploader.UploadCallback() {
                                    @Override
                                    public void onProgress(long editBeanId, float progress) {
                                        UploadNoteVideoEvent event = new UploadNoteVideoEvent();
                                        event.setEditBeanId(editBeanId);
                                        event.setProgress((int) (progress * 100));
                                        event.setComplete(false);
                                        event.setVideoPath("正在上传视频...");
                                        EventBus.getDefault().post(event);
                                    }

                                    @Override
                                    public void onStart(long editBeanId) {
                                        UploadNoteVideoEvent event = new UploadNoteVideoEvent();
                                        event.setEditBeanId(editBeanId);
                                        event.setProgress(0);
                                        event.setComplete(false);
                                        event.setVideoPath("准备中...");
                                        EventBus.getDefault().post(event);
                                    }

                                    @Override
                                    public void onSuccess(long editBeanId, String imageName, String videoName, int w, int h) {
                                        UploadNoteVideoEvent event = new UploadNoteVideoEvent();
                                        event.setComplete(true);
                                        event.setImageUrl(imageName);
                                        event.setVideoUrl(videoName);
                                        event.setVideoPath("上传成功!");
                                        event.setEditBeanId(editBeanId);
                                        event.setWidth(w);
                                        event.setHeight(h);
                                        EventBus.getDefault().post(event);
                                    }
                                }).start();
                    }
                });
        mActivityAudioLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getData() != null) {
                        // 获取返回的 Intent 并处理数据
                        Intent data = result.getData();
                        Uri uri = data.getData();
                        String fileName = BitmapFileWriter.getPathFromUri(this, uri);
                        // The duration divided by 1000 is compared with 10 * 60 = 600: a duration
                        // of 700000 gives 700 and is refused with a toast, while 300000 gives 300
                        // and is uploaded for mCurrentSelectEditBean.
                        long duration = CommonUtils.getAudioDuration(fileName);//音频时间
                        long minutes = duration / 1000;
                        if (minutes > 10 * 60) {
                            UiHelper.showToast("只能上传小于10分钟的音频");
                            return;
                        }
                        CommonUtils.uploadNoteAudio(this, fileName, mCurrentSelectEditBean.getId());
                    }
                });
    }

    /**
     * Wires the toolbar, form input and keyboard tracking, and returns at once for read-only notes
     * so none of these listeners exist. The inline style buttons share one pattern: check whether
     * the adapter reports the style's code as active, apply or remove the style, then redraw every
     * button from getActiveStyles.
     */
    @Override
    protected void setListener() {
        if (!adapter.isEditable()) return;
        tvStyleBold.setOnClickListener(v -> {
            // Code 1 is bold; 2 strike-through, 3 italic, 4 underline and 5 the mark style, the
            // same mapping updateTextBackground uses.
            if (!adapter.getActiveStyles().contains(1)) {
                adapter.applyFont();
                tvStyleBold.setBackgroundResource(R.drawable.toolbar_button_selected_bg);
            } else {
                adapter.removeFont();
                tvStyleBold.setBackgroundResource(R.drawable.toolbar_button_normal_bg);
            }
            updateTextBackground(adapter.getActiveStyles());
        });

        tvStyleDelete.setOnClickListener(v -> {
            if (!adapter.getActiveStyles().contains(2)) {
                adapter.applyStrikethrough();
                tvStyleDelete.setBackgroundResource(R.drawable.toolbar_button_selected_bg);
            } else {
                adapter.removeStrikethrough();
                tvStyleDelete.setBackgroundResource(R.drawable.toolbar_button_normal_bg);
            }
            updateTextBackground(adapter.getActiveStyles());
        });

        tvItalic.setOnClickListener(v -> {
            if (!adapter.getActiveStyles().contains(3)) {
                adapter.applyItalic();
                tvItalic.setBackgroundResource(R.drawable.toolbar_button_selected_bg);
            } else {
                adapter.removeItalic();
                tvItalic.setBackgroundResource(R.drawable.toolbar_button_normal_bg);
            }
            updateTextBackground(adapter.getActiveStyles());
        });

        tvUnderLine.setOnClickListener(v -> {
            if (!adapter.getActiveStyles().contains(4)) {
                adapter.applyUnderline();
                tvUnderLine.setBackgroundResource(R.drawable.toolbar_button_selected_bg);
            } else {
                adapter.removeUnderline();
                tvUnderLine.setBackgroundResource(R.drawable.toolbar_button_normal_bg);
            }
            updateTextBackground(adapter.getActiveStyles());
        });

        // The mark toggle only sets its own button and does not redraw the others through
        // updateTextBackground.
        tvBubble.setOnClickListener(v -> {
            if (!adapter.getActiveStyles().contains(5)) {
                adapter.applyMarkSpan();
                tvBubble.setBackgroundResource(R.drawable.toolbar_button_selected_bg);
            } else {
                adapter.removeMarkSpan();
                tvBubble.setBackgroundResource(R.drawable.toolbar_button_normal_bg);
            }
        });

        // Paragraph toggles first mark their button as selected; updateTextBackground then resets
        // it unless the adapter reports code 30, 31 or 32 as active after the toggle.
        tvBulletList.setOnClickListener(v -> {
            tvBulletList.setBackgroundResource(R.drawable.toolbar_button_selected_bg);
            adapter.toggleBulletList();
            updateTextBackground(adapter.getActiveStyles());
        });

        tvQuote.setOnClickListener(v -> {
            tvQuote.setBackgroundResource(R.drawable.toolbar_button_selected_bg);
            adapter.toggleQuote();
            updateTextBackground(adapter.getActiveStyles());
        });

        tvTaskList.setOnClickListener(v -> {
            tvTaskList.setBackgroundResource(R.drawable.toolbar_button_selected_bg);
            adapter.toggleTaskList();
            updateTextBackground(adapter.getActiveStyles());
        });

        tvCode.setOnClickListener(v -> adapter.insertCodeBlock());
        ivPlan.setOnClickListener(v -> {
            adapter.insertPlan();
            vAddMoreLayout.setVisibility(View.GONE);
        });

        // 历史返回
        ivHistoryPre.setOnClickListener(v -> {
            // Undo applies the current history node, then steps back to its predecessor; once the
            // chain runs out the button is disabled until HistoryPreButtonStateEvent enables it
            // again.
            if (adapter.historyNode != null) {
                preHistoryNote();
                adapter.historyNode = adapter.historyNode.pre;
                if (adapter.historyNode == null) {
                    disableHistoryPreImage();
                }
            }
        });
        tvImage.setOnClickListener(this);
        tvAddMore.setOnClickListener(this);
        ntPage.setOnClickListener(this);
        ntBoardView.setOnClickListener(this);
        ntGroupListView.setOnClickListener(this);
        ntFormView.setOnClickListener(this);
        tvTextColorSizeStyle.setOnClickListener(this);
        ntFormViewPaste.setOnClickListener(this);
        tvLink.setOnClickListener(this);
        ntMark.setOnClickListener(this);
        ntGap.setOnClickListener(this);
        ntAnnotation.setOnClickListener(this);
        ntEnRead.setOnClickListener(this);
        ntVideo.setOnClickListener(this);
        ntAudio.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                }
            });
        }
        // Called when a form table block is selected. The watcher is detached while the cell's
        // formula, or its text when it has none, is copied into etFormInput, so filling the box
        // does not write back into the cell; the cursor goes to the end and the hint shows the key
        // built from the current cell point.
        adapter.setBlockSelectListener((formTableLayout) -> {
            mCurrentSelectedForm = formTableLayout;
            etFormInput.clearFocus();
            if (mCurrentSelectedForm != null) {
                etFormInput.removeTextChangedListener(textWatcher);
                etFormInput.setVisibility(View.VISIBLE);
                CellInfo info = formTableLayout.getCurrentCellInfo();
                if (info != null) {
                    String text = TextUtils.isEmpty(info.getFunction()) ? info.getText() : info.getFunction();
                    etFormInput.setText(text);
                    etFormInput.setSelection(!TextUtils.isEmpty(text) ? text.length() : 0);
                } else {
                    etFormInput.setText("");
                }
                etFormInput.setHint(CommonUtils.formatCellKey(formTableLayout.getCurrentCellPoint().x, formTableLayout.getCurrentCellPoint().y));
                etFormInput.addTextChangedListener(textWatcher);
            }
        });

        // Attached once here; the block listener and onFormEditTextChangeEvent detach and
        // re-attach it around their programmatic setText calls.
        etFormInput.addTextChangedListener(textWatcher);

        // On focus, the form input opens the cell editor, dismisses the adapter popup and records
        // the screen Y of the bottom of the current cell in mFormChildHeight for the keyboard
        // listener; on focus loss the value is cleared and the table is told.
        etFormInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && mCurrentSelectedForm != null) {
                mCurrentSelectedForm.showEditorForCurrentCell();
                adapter.dismissPopup();
                int y = 0;
                if (mCurrentSelectedForm.getCurrentChildView() != null) {
                    int[] location = new int[2];
                    mCurrentSelectedForm.getCurrentChildView().getLocationOnScreen(location);
                    y = location[1] + mCurrentSelectedForm.getCurrentChildView().getHeight();
                }
                mFormChildHeight = y;
            } else {
                mFormChildHeight = 0;
                if (mCurrentSelectedForm != null) {
                    mCurrentSelectedForm.notifyFocusLost();
                }
            }
        });

        //监听键盘弹起，监听键盘高度的变化
        View constraintLayout = findViewById(R.id.root_layout);
        // Runs on every layout pass. With a 2400 px root view and a visible frame ending at 1400,
        // keyboardHeight is 1000, above the 360 px threshold (15%), so the keyboard counts as
        // open.
        constraintLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            //    可视区域高度
            Rect rect = new Rect();
            //获取到了当前可视区域
            constraintLayout.getWindowVisibleDisplayFrame(rect);
            //获取屏幕的高度
            int screenHeight = constraintLayout.getRootView().getHeight();
            //屏幕高度 - 可视区域高度 = 键盘高度 + vitualNavHeight
            int keyboardHeight = screenHeight - rect.bottom;
            //高度差超过屏幕高度的15%时认为键盘已弹出
            double minKeyboardHeight = screenHeight * 0.15;

            if (keyboardHeight > minKeyboardHeight) {//说明键盘弹出
                // NoteEditAdapter.textEdited suppresses exactly one pass: the flag is cleared and
                // no scrolling happens for that layout change.
                if (NoteEditAdapter.textEdited) {
                    NoteEditAdapter.textEdited = false;
                    return;
                }
                // Scrolls the focused form cell above the keyboard and bottom panel. With
                // mFormChildHeight 1500, rect.bottom 1400 and a 200 px panel, diffHeight is 300,
                // the page scrolls 400 (a 100 px margin) and mFormChildHeight drops to 1200, so
                // the next pass computes 0 and does not scroll again.
                int diffHeight = mFormChildHeight - (rect.bottom - bottomPanelLayout.getHeight());
                if (diffHeight > 0) {
                    mScrollView.scrollBy(0, diffHeight + 100);
                    mFormChildHeight -= diffHeight;
                }
            }
        });
    }

    /**
     * Redraws the toolbar from the set of active style codes: everything is reset first, then each
     * code present selects its button or grid entry. Codes 6 to 8 read the current color,
     * highlight and size from NoteStyleUtils, and unknown codes are ignored; for {1, 31} only bold
     * and quote end up selected.
     */
    private void updateTextBackground(Set<Integer> activeStyles) {
        // 先重置所有按钮背景
        resetTextBackground();

        // 根据当前生效的样式设置按钮背景：1-5 文字样式，6-8 颜色/背景色/字号，30-32 段落样式
        for (int style : activeStyles) {
            switch (style) {
                case 1:
                    tvStyleBold.setBackgroundResource(R.drawable.toolbar_button_selected_bg);
                    break;
                case 2:
                    tvStyleDelete.setBackgroundResource(R.drawable.toolbar_button_selected_bg);
                    break;
                case 3:
                    tvItalic.setBackgroundResource(R.drawable.toolbar_button_selected_bg);
                    break;
                case 4:
                    tvUnderLine.setBackgroundResource(R.drawable.toolbar_button_selected_bg);
                    break;
                case 5:
                    tvBubble.setBackgroundResource(R.drawable.toolbar_button_selected_bg);
                    break;
                case 6:
                    textColorAdapter.setSelectedColor(NoteStyleUtils.textColor);
                    textColorAdapter.notifyDataSetChanged();
                    break;
                case 7:
                    textBackgroundColorAdapter.setSelectedColor(NoteStyleUtils.backgroundColor);
                    textBackgroundColorAdapter.notifyDataSetChanged();
                    break;
                case 8:
                    textSizeAdapter.setSelectedSize(NoteStyleUtils.textSize);
                    textSizeAdapter.notifyDataSetChanged();
                    break;
                case 30:
                    tvBulletList.setBackgroundResource(R.drawable.toolbar_button_selected_bg);
                    break;
                case 31:
                    tvQuote.setBackgroundResource(R.drawable.toolbar_button_selected_bg);
                    break;
                case 32:
                    tvTaskList.setBackgroundResource(R.drawable.toolbar_button_selected_bg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns every style button to the normal background and every grid to its clear entry, index
     * 0 for both color lists and index 1 for sizes, matching the positions the grid listeners
     * treat as removal.
     */
    private void resetTextBackground() {
        // 重置所有按钮的背景为普通背景
        tvStyleDelete.setBackgroundResource(R.drawable.toolbar_button_normal_bg);
        tvStyleBold.setBackgroundResource(R.drawable.toolbar_button_normal_bg);
        tvBulletList.setBackgroundResource(R.drawable.toolbar_button_normal_bg);
        tvQuote.setBackgroundResource(R.drawable.toolbar_button_normal_bg);
        tvTaskList.setBackgroundResource(R.drawable.toolbar_button_normal_bg);
        tvItalic.setBackgroundResource(R.drawable.toolbar_button_normal_bg);
        tvUnderLine.setBackgroundResource(R.drawable.toolbar_button_normal_bg);
        tvBubble.setBackgroundResource(R.drawable.toolbar_button_normal_bg);
        // 重置文本颜色列表选择状态
        textColorAdapter.setSelectedColor(textColorAdapter.getData().get(0));
        textColorAdapter.notifyDataSetChanged();

        // 重置文本背景颜色列表选择状态
        textBackgroundColorAdapter.setSelectedColor(textBackgroundColorAdapter.getData().get(0));
        textBackgroundColorAdapter.notifyDataSetChanged();

        // 重置文本大小列表选择状态
        textSizeAdapter.setSelectedSize(textSizeAdapter.getData().get(1));
        textSizeAdapter.notifyDataSetChanged();
    }

    /**
     * Reverts the step in adapter.historyNode without moving the pointer; the undo button steps it
     * afterwards. adapter.locked is set for the whole step and cleared by the delayed message 200
     * ms later, while suppressListener is set only while content is rewritten. The block operation
     * selects the undo: -1 restores typed text, 0 removes an inserted block, 1 puts back a deleted
     * block.
     */
    private void preHistoryNote() {
        adapter.locked = true;
        adapter.suppressListener = true;
        if (adapter.historyNode.getBlockOperation() == -1) {//键盘中输入操作
            for (int i = 0; i< adapter.getBeans().size(); i++) {
                EditBean bean = adapter.getBeans().get(i);
                if (!bean.getId().equals(adapter.historyNode.getId())) {
                    continue;
                }
                // Restores the saved text and selection into the bean with the node's id; a
                // SpanTouchListener on the EditText is given the new content too before setText,
                // so both hold the same text.
                adapter.cursorPos = adapter.historyNode.getSelection();
                bean.setContent(new SpannableStringBuilder(adapter.historyNode.getContent()));
                NoteEditText editText = bean.getEditText();
                if (editText != null) {
                    View.OnTouchListener touchListener = editText.getOnTouchListener();
                    if (touchListener != null && touchListener instanceof SpanTouchListener) {
                        SpanTouchListener listener = (SpanTouchListener) touchListener;
                        listener.setText(bean.getContent());
                    }
                    editText.setText(bean.getContent());
                    editText.setSelection(adapter.cursorPos);
                }
                // Focus moves only when the undone block is not the focused one, and focusedBeanId
                // follows it so the adapter tracks the new block.
                if (!adapter.historyNode.getId().equals(adapter.focusedBeanId)) {
                    adapter.focusedBeanId = adapter.historyNode.getId();
                    if (editText != null) {
                        editText.requestFocus();
                        editText.setSelection(adapter.cursorPos);
                    }
                }
                break;
            }
            adapter.suppressListener = false;
            mHandler.removeMessages(MSG_RESET_HISTORY_OPERATION);
            mHandler.sendEmptyMessageDelayed(MSG_RESET_HISTORY_OPERATION, 200);
        } else if (adapter.historyNode.getBlockOperation() == 0) {//需要撤销插入块的操作
            // Undoing a block insert: when the blocks on both sides are normal text, the later one
            // is appended to the earlier one and removed first, which leaves the inserted block
            // still at insertBlockPosition. For [A, B, C] with B inserted at 1, A becomes A+C, C
            // is removed, then index 1 goes, leaving [A]. The position needs a bean on each side.
            int insertBlockPosition = adapter.historyNode.getBlockPosition();
            EditBean preBean = adapter.getBean(insertBlockPosition - 1);
            EditBean nextBean = adapter.getBean(insertBlockPosition + 1);
            if (preBean.getItemType() == EditBean.ListItemType.normal.getValue()
            && nextBean.getItemType() == EditBean.ListItemType.normal.getValue()) {
                preBean.getContent().append(nextBean.getContent());
                if (preBean.getEditText() != null) {
                    preBean.getEditText().setText(preBean.getContent());
                }
                adapter.removeBean(nextBean);
            }
            adapter.removeBeanAt(insertBlockPosition);
        } else if (adapter.historyNode.getBlockOperation() == 1) {//需要撤销删除块的操作
            // Undoing a block delete: the text merged into the previous block is split at
            // getPreContentLength. If that block reads "HelloWorld" with length 5, it keeps
            // "Hello", the deleted block returns at its old position, and a new normal bean with
            // the recorded id and content "World" follows it.
            HistoryNode node = adapter.historyNode;
            EditBean deleteBean = node.getBlockEditBean();
            EditBean preBean = adapter.getBean(node.getBlockPosition() - 1);
            SpannableStringBuilder ssb = preBean.getContent();
            SpannableStringBuilder preSsb = new SpannableStringBuilder(ssb.subSequence(0, node.getPreContentLength()));
            SpannableStringBuilder nextSsb = new SpannableStringBuilder(ssb.subSequence(node.getPreContentLength(), ssb.length()));
            preBean.setContent(preSsb);
            if (preBean.getEditText() != null) {
                preBean.getEditText().setText(preBean.getContent());
            }
            EditBean newRestBean = new EditBean();
            newRestBean.setId(node.getDeleteNormalBeanId());
            newRestBean.setContent(nextSsb);
            adapter.addBean(node.getBlockPosition(), deleteBean);
            adapter.addBean(node.getBlockPosition() + 1, newRestBean);
        }
        adapter.suppressListener = false;
        mHandler.removeMessages(MSG_RESET_HISTORY_OPERATION);
        mHandler.sendEmptyMessageDelayed(MSG_RESET_HISTORY_OPERATION, 200);
    }

    /**
     * 快速删除缓存在本地删除表中的笔记，需要排除掉在子界面还原的笔记
     */
    private void quiteDeleteNote() {
        // Removal goes through the iterator so the set can shrink while it is walked without a
        // ConcurrentModificationException.
        Iterator<String> iterator = mDeletePageId.iterator();
        while (iterator.hasNext()) {
            String noteId = iterator.next();
            List<EditBean> editBeans = adapter.getBeans();
            for (EditBean bean : editBeans) {
                if (bean.getItemType() == EditBean.ListItemType.page.getValue()) {
                    if (bean.getPage().getNoteId().equals(noteId)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        // Ids still left are deleted from NoteDao and on the server, each with its own
        // pending-operation record.
        for (String noteId : mDeletePageId) {
            noteDao.deleteByNoteId(noteId);
            requestDeleteNote(noteId);
        }
    }

    /**
     * Stops text-to-speech and releases the shared video and audio players only when their current
     * key is this note's id, so a player owned by another editor keeps running. After the base
     * teardown, queued child-page deletions are carried out and click entries for this note's
     * blocks are dropped from the application-wide clickInfoMap.
     */
    @Override
    protected void onDestroy() {
        TtsPlayer.getInstance().stop2();
        TtsPlayer.getInstance().release();
        if (NoteVideoPlayer.getCurrentTitle().equals(mNoteId)) {
            NoteVideoPlayer.releasePlayer();//释放播放器资源
        }
        if (AudioPlayer.getPlayingKey().equals(mNoteId)) {
            AudioPlayer.releasePlayer();//释放音频播放器资源
        }
        super.onDestroy();
        quiteDeleteNote();
        // 清理数据
        if (adapter != null) {
            List<EditBean> beans = adapter.getBeans();
            if (beans != null) {
                for (EditBean bean : beans) {
                    // At most one key is removed per bean and the inner loop breaks right after,
                    // so the key set is not iterated again after it changes.
                    for (Long id : ZensatraApplication.clickInfoMap.keySet()) {
                        if (id.equals(bean.getId())) {
                            ZensatraApplication.clickInfoMap.remove(id);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the image, panel and block-insert buttons. Branches that end in return keep the
     * insert panel as it is; the others fall through to the last line, which hides it after
     * inserting. Views not listed return without doing anything.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_image) {
            Intent intent = new Intent(this, MyAlbumActivity.class);
            intent.putExtra(IntentExtras.selectAlbumSingle, true);
            mActivityLauncher.launch(intent);
            return;
        } else if (v.getId() == R.id.tv_add_more) {
            // If the color panel is already showing, the button switches to the block panel
            // without touching the keyboard; otherwise it selects the block panel and toggles the
            // panel with openMoreLayout.
            if (vAddMoreLayout.getVisibility() == View.VISIBLE && vNoteTextColorStyleLayout.getVisibility() == View.VISIBLE) {
                vNoteBlockStyleLayout.setVisibility(View.VISIBLE);
                vNoteTextColorStyleLayout.setVisibility(View.GONE);
                return;
            }
            vNoteBlockStyleLayout.setVisibility(View.VISIBLE);
            vNoteTextColorStyleLayout.setVisibility(View.GONE);
            // 如果剪贴板中有表格数据，则设置ntFormViewPaste为可点击
            if (!TextUtils.isEmpty(AppPrefs.getCopyFormData())) {
                ntFormViewPaste.setEnabled(true);
                openMoreLayout();
            } else {
                ntFormViewPaste.setEnabled(false);
                openMoreLayout();
            }
            return;
        } else if (v.getId() == R.id.nt_page) {
            // The page block is inserted first and its bean id is passed to the new editor with
            // this note as parent, so onNotePageSavedEvent can match the child's saves back to
            // this block.
            Long id = adapter.insertPage();
            vAddMoreLayout.setVisibility(View.GONE);
            Navigator.openNoteDetailWithId(this, "", "", mNoteId, id);
            return;
        } else if (v.getId() == R.id.nt_board_view) {
            adapter.insertBoardView();
        } else if (v.getId() == R.id.nt_group_list_view) {
            adapter.insertGroupListView();
        } else if (v.getId() == R.id.nt_form_view) {
            EditBean editBean = EditBean.getDefaultFormViewEditBean(this);
            adapter.insertBeanAfterCurrent(editBean);
        } else if (v.getId() == R.id.nt_form_paste) {
            EditBean editBean = EditBean.getCopyFormViewEditBean();
            adapter.insertBeanAfterCurrent(editBean);
        } else if (v.getId() == R.id.tv_link) {
            NoteDialogs.showAddLinkDialog(this, ((name, url) -> {
                adapter.insertSnippet(name, url);
            }));
            return;
        } else if (v.getId() == R.id.nt_mark) {
            adapter.insertMark();
        } else if (v.getId() == R.id.nt_gap) {
            adapter.insertDivider();
        } else if (v.getId() == R.id.nt_annotation) {
            adapter.insertLink();
        } else if (v.getId() == R.id.nt_en_read) {
            adapter.insertEnRead();
        } else if (v.getId() == R.id.nt_video) {
            adapter.insertVideo();
        } else if (v.getId() == R.id.nt_audio) {
            adapter.insertAudio();
        } else if (v.getId() == R.id.tv_note_text_color_style) {
            // Mirror of the add-more button: switches to the color panel directly when the block
            // panel is showing, otherwise selects it and toggles the panel.
            if (vAddMoreLayout.getVisibility() == View.VISIBLE && vNoteBlockStyleLayout.getVisibility() == View.VISIBLE) {
                vNoteBlockStyleLayout.setVisibility(View.GONE);
                vNoteTextColorStyleLayout.setVisibility(View.VISIBLE);
                return;
            }
            vNoteBlockStyleLayout.setVisibility(View.GONE);
            vNoteTextColorStyleLayout.setVisibility(View.VISIBLE);
            openMoreLayout();
            return;
        } else {
            return;
        }
        vAddMoreLayout.setVisibility(View.GONE);
    }

    /**
     * Copies each edit of etFormInput into the selected form cell; with no table selected the text
     * goes nowhere.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mCurrentSelectedForm != null)
                mCurrentSelectedForm.setCellEditText(s.toString());
        }
    };

    /**
     * Back first closes any adapter popup or visible form input, clearing focus and notifying the
     * table; only when neither is showing does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (adapter.getPopupWindow() == null && etFormInput.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        } else {
            adapter.clearAllFocus();
            etFormInput.setVisibility(View.GONE);
            if (mCurrentSelectedForm != null) {
                mCurrentSelectedForm.notifyFocusLost();
            }
        }
    }

    private void openAppSettings(MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        AppInfoHelper.openAppSettings(this);
    }

    /**
     * Result handler for the export permission request: a grant with the save-file code writes the
     * file, and any denial shows a prompt whose button opens the app settings.
     */
    private app.permission.PermissionListener permissionListener = new app.permission.PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == PERMISSION_REQUEST_SAVE_FILE_CODE) {
                saveNoteFile();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            NoteDialogs.showPermissionPrompt(NoteDetailActivity.this, "保存文本文件需要用到手机存储权限，请授予必要的权限以正常使用保存文件功能", ((dialog, which) -> {
                openAppSettings(dialog, which);
            }));
        }
    };

    /**
     * Exports the plain content as a .txt file named after the title, or a no-title prefix plus
     * the current time in seconds when untitled. saveNote runs first so the stored content matches
     * the editor, then the file is handed to the media scanner.
     */
    private void saveNoteFile() {
        BitmapFileWriter fileWriter = new BitmapFileWriter();
        saveNote();//保存一下，否则拿到的内容会是空
        Note note = noteDao.getNoteById(mNoteId);
        String title = TextUtils.isEmpty(mNoteTitle) ? "无标题" + System.currentTimeMillis() / 1000 : mNoteTitle;
        File file = fileWriter.writeTextFile(title + ".txt", note.getContent());
        if (file != null) {
            updatePhotoMedia(file);
        }
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE for the file so the media store indexes it.
     */
    private void updatePhotoMedia(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * Keeps the action bar for later color and title changes and applies the note color. For a
     * child page the parent's title becomes the title and this note's title, or a no-title
     * placeholder, the subtitle.
     */
    @Override
    protected void settingActionBar(androidx.appcompat.app.ActionBar supportActionBar) {
        mActionBar = supportActionBar;
        mActionBar.setTitle(mNoteTitle);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        setPageColor(mNoteColor);
        if (!TextUtils.isEmpty(mParentId)) {
            Note parentNote = noteDao.getNoteById(mParentId);
            if (parentNote != null) {
                mActionBar.setTitle(parentNote.getNoteTitle());
                mActionBar.setSubtitle("- " + (TextUtils.isEmpty(mNoteTitle) ? "无标题" : mNoteTitle));
            }
        }
    }

    /**
     * Maps color ids 1 to 8 to the white, grey, brown, orange, yellow, green, blue and purple page
     * tints; any other id returns without changing the page.
     */
    public void setPageColor(int selectedColorId) {
        int bgColor;
        switch (selectedColorId) {
            case 1:
                bgColor = getResources().getColor(R.color.white);
                break;
            case 2:
                bgColor = getResources().getColor(R.color.color_grey_100);
                break;
            case 3:
                bgColor = getResources().getColor(R.color.color_brown_100);
                break;
            case 4:
                bgColor = getResources().getColor(R.color.color_orange_100);
                break;
            case 5:
                bgColor = getResources().getColor(R.color.color_yellow_100);
                break;
            case 6:
                bgColor = getResources().getColor(R.color.color_green_100);
                break;
            case 7:
                bgColor = getResources().getColor(R.color.color_blue_100);
                break;
            case 8:
                bgColor = getResources().getColor(R.color.color_purple_100);
                break;
            default:
                return;
        }
        setPageBackgroundColor(bgColor);
    }

    /**
     * Sets the color menu icon for ids 1 to 8 and leaves it unchanged otherwise; it needs
     * mNoteMenuColorItem from onCreateOptionsMenu.
     */
    public void setNoteMenuColor(int selectedColorId) {
        switch (selectedColorId) {
            case 1:
                mNoteMenuColorItem.setIcon(getResources().getDrawable(R.drawable.ic_menu_white));
                break;
            case 2:
                mNoteMenuColorItem.setIcon(getResources().getDrawable(R.drawable.ic_menu_grey));
                break;
            case 3:
                mNoteMenuColorItem.setIcon(getResources().getDrawable(R.drawable.ic_menu_brown));
                break;
            case 4:
                mNoteMenuColorItem.setIcon(getResources().getDrawable(R.drawable.ic_menu_orange));
                break;
            case 5:
                mNoteMenuColorItem.setIcon(getResources().getDrawable(R.drawable.ic_menu_yellow));
                break;
            case 6:
                mNoteMenuColorItem.setIcon(getResources().getDrawable(R.drawable.ic_menu_green));
                break;
            case 7:
                mNoteMenuColorItem.setIcon(getResources().getDrawable(R.drawable.ic_menu_blue));
                break;
            case 8:
                mNoteMenuColorItem.setIcon(getResources().getDrawable(R.drawable.ic_menu_purple));
                break;
            default:
                break;
        }
    }

    /**
     * Opens the color picker sheet filled by bindBottomView; onSelectNoteColorEvent closes it
     * through mBottomDialog.
     */
    private void showBottomDialog() {
        mBottomDialog = me.shaohui.bottomdialog.BottomDialog.create(getSupportFragmentManager())
                .setViewListener(this::bindBottomView)
                .setLayoutRes(R.layout.view_pick_color)
                .setHeight(getResources().getDimensionPixelSize(R.dimen.dialog_pick_color_height))
                .show();
    }

    /**
     * Builds a markdown summary of all blocks, stores each block's own markdown in
     * markDownContent, serializes the blocks with getGson and writes the note one of three ways. A
     * new child-block note always updates its placeholder row and is added on the server; a new
     * top-level note is written only when it has content, then updates its folder; an existing
     * note is updated and sent only when mOnlyLocalSave is false. A new, empty top-level note is
     * not written.
     */
    private void saveNote() {
        if (!adapter.isEditable()) return;
        List<EditBean> editBeans = adapter.getBeans();
        adapter.refreshCells();
        boolean noteContentEmpty = true;
        StringBuilder markdown = new StringBuilder();
        String title = "";

        for (EditBean bean : editBeans) {
            // Any block with text makes the note non-empty. Title and normal blocks leave through
            // the continue below, so for a fresh note of an empty title, an empty line and an
            // empty block, noteContentEmpty stays true.
            if (bean.getContent().toString().length() > 0) {
                noteContentEmpty = false;
            }
            if (EditBean.ListItemType.title.getValue() == bean.getItemType()) {
                title = bean.getContent().toString();
            }
            // markDownContent has to be set here because getGson skips the content field;
            // parserEditBeanList rebuilds content from this value on the next load.
            SpannableStringBuilder mdContent = NoteMarkdownConverter.toMarkdown(bean);
            bean.setMarkDownContent(mdContent.toString());
            if (EditBean.ListItemType.code.getValue() == bean.getItemType()) {
                markdown.append("```\n").append(mdContent).append("\n```\n");
            } else if (EditBean.ListItemType.image.getValue() == bean.getItemType()) {
                markdown.append("![[图片]](").append(bean.getContent().toString()).append(")\n");
            } else if (EditBean.ListItemType.plan.getValue() == bean.getItemType()) {
                PlanDetail plan = bean.getPlanDetail();
                if (plan != null) {
                    markdown.append("[计划] **").append(plan.getTitle()).append("** \n");
                } else {
                    markdown.append("[计划] \n");
                }
            } else if (EditBean.ListItemType.page.getValue() == bean.getItemType()) {
                // 子页面不写入文本内容
            } else if (EditBean.ListItemType.boardView.getValue() == bean.getItemType()) {
                markdown.append("[看板视图] **").append(TextUtils.isEmpty(mdContent) ? "无标题" : mdContent).append("** \n");
            } else if (EditBean.ListItemType.groupListView.getValue() == bean.getItemType()) {
                markdown.append("[分组列表视图] **").append(TextUtils.isEmpty(mdContent) ? "无标题" : mdContent).append("** \n");
            } else if (EditBean.ListItemType.formView.getValue() == bean.getItemType()) {
                // A form table adds a fixed empty three-column table to the summary rather than
                // its cell values.
                markdown.append("|     |     |     |\n" +
                        "|:----:|:----:|:----:|\n" +
                        "|     |     |     |\n" +
                        "|     |     |     |\n\n");
            } else if (EditBean.ListItemType.mark.getValue() == bean.getItemType()
                    || EditBean.ListItemType.enRead.getValue() == bean.getItemType()) {
                markdown.append(mdContent).append("\n");
            } else if (EditBean.ListItemType.video.getValue() == bean.getItemType()) {
                markdown.append("[视频]\n");
            } else if (EditBean.ListItemType.audio.getValue() == bean.getItemType()) {
                markdown.append("[音频]\n");
            } else {
                if (EditBean.ListItemType.title.getValue() != bean.getItemType()) {//普通文本
                    markdown.append(mdContent).append("\n");
                }
                continue;
            }
            // 特殊类型的块即使没有文字也算作笔记内容
            noteContentEmpty = false;
        }
        // Needs both a new note and a block id; the row was inserted by initData, so update is
        // enough. orderId starts at Integer.MAX_VALUE until requestAddNote stores the server's
        // value, and NotePageSavedEvent lets the parent editor refresh its page block.
        if (mIsNewNote && editBeanId != 0) {//新建的笔记是一个块笔记
            Gson gson = getGson();
            String jsonContent = gson.toJson(editBeans);
            Note note = noteDao.getNoteById(mNoteId);
            note.setFolderId(mFolderId);
            note.setParentId(mParentId);
            note.setEditBeanId(String.valueOf(editBeanId));
            note.setNoteId(mNoteId);
            note.setNoteTitle(title);
            note.setJsonContent(jsonContent);
            note.setContent(markdown.toString());
            note.setUserId(AppPrefs2.getUserId());
            note.setCreateTime(DateTimeUtils.formatDateTime(System.currentTimeMillis()));
            note.setUpdateTime(DateTimeUtils.formatDateTime(System.currentTimeMillis()));
            note.setScrollY(mScrollY);
            note.setNoteColor(mNoteColor);
            note.setOrderId(Integer.MAX_VALUE);
            if (noteAttrs != null) {
                note.setNoteAttrListJson(gson.toJson(noteAttrs));
            }
            noteDao.update(note);
            mIsNewNote = false;
            EventBus.getDefault().post(new NotePageSavedEvent(note.getNoteId(), editBeanId));
            requestAddNote(note);
        } else if (mIsNewNote && !noteContentEmpty) {//新建的笔记是一个普通文件夹下的笔记
            Gson gson = getGson();
            String jsonContent = gson.toJson(editBeans);
            Note savedNote = noteDao.getNoteById(mNoteId);
            Note note = savedNote;
            if (note == null) {
                note = new Note();
            }
            note.setFolderId(mFolderId);
            note.setParentId(mParentId);
            note.setEditBeanId("");
            note.setNoteId(mNoteId);
            note.setNoteTitle(title);
            note.setJsonContent(jsonContent);
            note.setContent(markdown.toString());
            note.setUserId(AppPrefs2.getUserId());
            note.setCreateTime(DateTimeUtils.formatDateTime(System.currentTimeMillis()));
            note.setUpdateTime(DateTimeUtils.formatDateTime(System.currentTimeMillis()));
            note.setScrollY(mScrollY);
            note.setNoteColor(mNoteColor);
            if (noteAttrs != null) {
                note.setNoteAttrListJson(gson.toJson(noteAttrs));
            }
            if (savedNote != null) {
                noteDao.update(note);
            } else {
                noteDao.insert(note);
            }
            mIsNewNote = false;
            // Only notes in a folder touch a folder: its note count is recounted from NoteDao,
            // stamped and synced.
            if (!TextUtils.isEmpty(mFolderId)) {
                NoteFolder folder = folderDao.queryByFolderId(mFolderId);
                folder.setNoteCount(noteDao.countNotesInFolder(mFolderId));
                folder.setUpdateTime(DateTimeUtils.formatDateTime(System.currentTimeMillis()));
                folderDao.update(folder);
                AppPrefs.setFolderUpdateTime(DateTimeUtils.now());
                NetNoteDao.updateFolder(this, folder.getFolderId(), folder.getNoteCount(), folder.getFolderTitle()
                        , folder.getFolderColor(), folder.getUpdateTime(), null);
            }
            EventBus.getDefault().post(new NoteSavedEvent(note.getNoteId(), true));
            requestAddNote(note);
        } else if (!mIsNewNote) {//打开之前编辑过的笔记
            Gson gson = getGson();
            String jsonContent = gson.toJson(editBeans);
            Note note = noteDao.getNoteById(mNoteId);
            note.setNoteTitle(title);
            note.setJsonContent(jsonContent);
            note.setContent(markdown.toString());
            if (!mOnlyLocalSave) {
                note.setUpdateTime(DateTimeUtils.formatDateTime(System.currentTimeMillis()));
            }
            note.setScrollY(mScrollY);
            note.setNoteColor(mNoteColor);
            if (noteAttrs != null) {
                note.setNoteAttrListJson(gson.toJson(noteAttrs));
            }
            removeRedundantAnnotationSpan(editBeans, note);
            noteDao.update(note);
            if (editBeanId != 0) {
                EventBus.getDefault().post(new NotePageSavedEvent(note.getNoteId(), editBeanId));
            } else {
                EventBus.getDefault().post(new NoteSavedEvent(mNoteId, false));
            }
            if(!mOnlyLocalSave) requestUpdateNote(note);
        }
    }

    /**
     * Keeps only the note annotations still referenced by an AnnotationSpan in a normal, mark or
     * enRead block and writes that subset back as JSON. Each match is taken out of the candidate
     * list, so two spans with the same id keep it once; with annotations 1, 2 and 3 and spans for
     * 1 and 3, only 1 and 3 are saved. A null list saves an empty one.
     */
    private void removeRedundantAnnotationSpan(List<EditBean> editBeans, Note note) {
        List<AnnotationSpan> spans = new ArrayList<>();
        for (EditBean bean : editBeans) {
            if (bean.getItemType() == EditBean.ListItemType.normal.getValue()
                    || bean.getItemType() == EditBean.ListItemType.mark.getValue()
                    || bean.getItemType() == EditBean.ListItemType.enRead.getValue()) {
                SpannableStringBuilder ss = bean.getContent();
                AnnotationSpan[] annotationSpans = ss.getSpans(0, bean.getContent().length(), AnnotationSpan.class);
                for (AnnotationSpan span : annotationSpans) {
                    spans.add(span);
                }
            }
        }
        List<NoteAnnotation> annotationList = note.getNoteAnnotationList();
        List<NoteAnnotation> saveAnnotations = new ArrayList<>();
        if (annotationList != null) {
            for (AnnotationSpan span : spans) {
                for (NoteAnnotation annotation : annotationList) {
                    if (span.getAnnotationId() == annotation.getId()) {
                        saveAnnotations.add(annotation);
                        annotationList.remove(annotation);
                        break;
                    }
                }
            }
        }
        note.setAnnotationListJson(CommonUtils.createGson().toJson(saveAnnotations));
    }

    /**
     * Records a pending "add" operation under a fresh id before the request and deletes that
     * record only when the server replies with code "1", so a failed or rejected add leaves it in
     * NoteDao. On success the server's orderId replaces the placeholder value.
     */
    private void requestAddNote(Note note) {
        String id = SnowflakeIdGenerator.getInstance().nextId() + "";
        noteDao.addRecorder(id, note.getNoteId(), "add");
        NetNoteDao.addNote(this, note, new NetNoteDao.OnAddNoteDataListener() {
            @Override
            public void onSuccess(AddNoteRspData noteRspBean) {
                if ("1".equals(noteRspBean.getBody().getCode())) {
                    noteDao.deleteRecorder(id);
                    noteDao.updateOrderId(note.getNoteId(), noteRspBean.getBody().getOrderId());
                }
            }

            @Override
            public void onFailed(int carry, String message) {

            }
        });
    }

    /**
     * Same pending-record pattern as requestAddNote, with an "update" entry and no order id.
     */
    private void requestUpdateNote(Note note) {
        String id = SnowflakeIdGenerator.getInstance().nextId() + "";
        noteDao.addRecorder(id, note.getNoteId(), "update");
        NetNoteDao.updateNote(this, note, new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData requestData) {
                if ("1".equals(requestData.getBody().getCode())) {
                    noteDao.deleteRecorder(id);
                }
            }

            @Override
            public void onFailed(int carry, String message) {
            }
        });
    }

    /**
     * Same pattern with a "delete" entry; used for the note itself and for child pages deleted by
     * quiteDeleteNote.
     */
    private void requestDeleteNote(String noteId) {
        String id = SnowflakeIdGenerator.getInstance().nextId() + "";
        noteDao.addRecorder(id, noteId, "delete");
        NetNoteDao.deleteNote(this, noteId, new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData requestData) {
                if ("1".equals(requestData.getBody().getCode())) {
                    noteDao.deleteRecorder(id);
                }
            }

            @Override
            public void onFailed(int carry, String message) {

            }
        });
    }

    /**
     * Fills the color sheet with the eight color ids in setPageColor's order and, in a posted task
     * that runs after the current pass, scrolls the sheet so the row of the current color is at
     * the top.
     */
    private void bindBottomView(View bottomView) {
        RecyclerView rvAttachNote = bottomView.findViewById(R.id.rv_file_list);
        NoteColorAdapter noteColorAdapter = new NoteColorAdapter(this, mNoteId, mNoteColor);
        rvAttachNote.setLayoutManager(new LinearLayoutManager(this));
        rvAttachNote.setAdapter(noteColorAdapter);
        List<Integer> colors = new ArrayList<>();
        colors.add(1);//白
        colors.add(2);//灰
        colors.add(3);//棕
        colors.add(4);//橙
        colors.add(5);//黄
        colors.add(6);//绿
        colors.add(7);//蓝
        colors.add(8);//紫
        noteColorAdapter.setList(colors);
        rvAttachNote.postDelayed(()-> {
            NestedScrollView scrollView = bottomView.findViewById(R.id.scrollview);
            scrollView.scrollTo(0, NoteLineUtils.getItemTop(rvAttachNote, noteColorAdapter.indexOfColor(mNoteColor)));
        },0);
    }

    /**
     * Called when the note id is not in NoteDao: shows a toast and closes the editor.
     */
    protected void requestNote() {
        UiHelper.showToast("该笔记已在本地删除，请尝试重新登录");
        finish();
    }

    @Override
    protected boolean shouldBindEvent() {
        return true;
    }

    /**
     * Mirrors title edits into the action bar while this editor is resumed. For a child page the
     * parent title stays and the edited one, or a placeholder, becomes the subtitle; otherwise the
     * title is set directly. mNoteTitle keeps the value for export and later action bar setup.
     */
    @Subscribe
    public void onEditTitleEvent(EditTitleEvent event) {
        if (isResume) {
            if (!TextUtils.isEmpty(mParentId)) {
                Note note = noteDao.getNoteById(mParentId);
                mActionBar.setTitle(note.getNoteTitle());
                mNoteTitle = TextUtils.isEmpty(event.getTitle()) ? "无标题" : event.getTitle();
                mActionBar.setSubtitle("- " + mNoteTitle);
            } else {
                mNoteTitle = event.getTitle();
                mActionBar.setTitle(event.getTitle());
            }
        }
    }

    public String getNoteId() {
        return mNoteId;
    }

    /**
     * Saves on leaving the screen; read-only notes only pause video. A changed form table forces a
     * synced save. Otherwise the note is saved with sync when undo history exists, saved when
     * forced or when it is a new block note, or else only its scroll offset is stored. A new
     * top-level note that was never edited has its placeholder row deleted.
     */
    @Override
    protected void onPause() {
        super.onPause();
        NoteVideoPlayer.pausePlayback();
        if (adapter != null && !adapter.isEditable()) return;
        isResume = false;
        if (vAddMoreLayout != null) vAddMoreLayout.setVisibility(View.GONE);
        Set<FormTableLayout> cellViews = adapter.getCellViews();
        // A table whose data changed turns on force save and turns off local-only mode, so the
        // change also reaches the server.
        if (cellViews != null && cellViews.size() > 0) {
            for (FormTableLayout ll : cellViews) {
                if (ll != null && ll.hasDataChanged()) {
                    mForceSave = true;
                    mOnlyLocalSave = false;
                    break;
                }
            }
        }
        if (!mIsDelete) {
            // The scroll offset is captured before any save so saveNote stores the current
            // position.
            mScrollY = mScrollView.getScrollY();
            if (adapter.historyNode != null) {//有编辑历史
                mOnlyLocalSave = false;
                saveNote();
            } else if (mForceSave || mIsNewNote && editBeanId != 0) {//强制保存或新建的块笔记，退出编辑页面时保存笔记内容
                saveNote();
            } else if (!TextUtils.isEmpty(mNoteId)) {//只保存滚动位置
                Note note = noteDao.getNoteById(mNoteId);
                if (note != null) {
                    note.setScrollY(mScrollY);
                    noteDao.update(note);
                }
            }
        }
        // An untouched new top-level note is removed so leaving the editor leaves no empty row
        // behind.
        if (mIsNewNote && editBeanId == 0 && adapter.historyNode == null) {
            noteDao.deleteByNoteId(mNoteId);
        }
    }

    @Subscribe
    public void onCursorHeightEvent(CursorHeightEvent event) {
        mCursorY = event.getCursorY();
        mItemBottomY = event.getItemViewBottomScreenY();
        mItemViewHeight = event.getItemViewHeight();
        mItemViewDistanceToTop = event.getItemViewDistanceToTop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        NoteVideoPlayer.resumePlayback();
    }

    /**
     * When a child note is deleted elsewhere, its page block here is merged into the following
     * block and its id is queued in mDeletePageId, so onDestroy deletes it unless the block is
     * back by then; board and grouped-list blocks whose id matches the event are refreshed.
     */
    @Subscribe
    public void onNoteDeleteEvent(NoteDeleteEvent event) {
        for (int i = 0; i < adapter.getBeans().size(); i++) {
            EditBean bean = adapter.getBean(i);
            if (bean.getItemType() == EditBean.ListItemType.page.getValue()) {
                if (bean.getPage().getNoteId().equals(event.getNoteId())) {
                    adapter.mergeWithNext(adapter.indexOfBeanId(bean.getId()));
                    mDeletePageId.add(bean.getPage().getNoteId());
                }
            }
        }
        for (int i = 0; i < adapter.getBeans().size(); i++) {
            EditBean bean = adapter.getBean(i);
            if (bean.getItemType() == EditBean.ListItemType.boardView.getValue()
                    || bean.getItemType() == EditBean.ListItemType.groupListView.getValue()) {
                if (bean.getId().equals(event.getEditBeanId())) {
                    adapter.refreshNoteBoard(bean);
                }
            }
        }
    }

    /**
     * Reacts only when the saved note's parent is this note. The matching page block gets a new
     * NotePage with the child's title and this note is saved so the block keeps it; a board or
     * grouped-list block with that id is refreshed instead.
     */
    @Subscribe
    public void onNotePageSavedEvent(NotePageSavedEvent event) {
        Note note = noteDao.getNoteById(event.getNoteId());
        if (note.getParentId().equals(mNoteId)) {//父笔记更新父笔记内子页面描述
            for (int i = 0; i < adapter.getBeans().size(); i++) {
                EditBean bean = adapter.getBean(i);
                if (bean.getItemType() != EditBean.ListItemType.page.getValue()) continue;
                EditBean childEditBean = bean;
                if (childEditBean.getId().equals(event.getEditBeanId())) {
                    NotePage page = new NotePage();
                    page.setNoteTitle(note.getNoteTitle());
                    page.setNoteId(event.getNoteId());
                    childEditBean.setPage(page);
                    adapter.refreshPageTitle(childEditBean);
                    saveNote();
                    break;
                }
            }
        }
        if (note.getParentId().equals(mNoteId)) {
            for (int i = 0; i < adapter.getBeans().size(); i++) {
                EditBean bean = adapter.getBean(i);
                if (bean.getItemType() == EditBean.ListItemType.boardView.getValue()
                        || bean.getItemType() == EditBean.ListItemType.groupListView.getValue()) {
                    if (bean.getId().equals(event.getEditBeanId())) {
                        adapter.refreshNoteBoard(bean);
                    }
                }
            }
        }
    }

    /**
     * Like onNoteDeleteEvent, but the child id is not queued in mDeletePageId, so the page block
     * is unlinked here while the child note itself is kept.
     */
    @Subscribe
    public void onNoteRemoveEvent(NoteRemoveEvent event) {
        for (int i = 0; i < adapter.getBeans().size(); i++) {
            EditBean bean = adapter.getBean(i);
            if (bean.getItemType() == EditBean.ListItemType.page.getValue()) {
                if (bean.getPage().getNoteId().equals(event.getNoteId())) {
                    adapter.mergeWithNext(adapter.indexOfBeanId(bean.getId()));
                }
            }
        }
        for (int i = 0; i < adapter.getBeans().size(); i++) {
            EditBean bean = adapter.getBean(i);
            if (bean.getItemType() == EditBean.ListItemType.boardView.getValue()
                    || bean.getItemType() == EditBean.ListItemType.groupListView.getValue()) {
                if (bean.getId().equals(event.getEditBeanId())) {
                    adapter.refreshNoteBoard(bean);
                }
            }
        }
    }

    /**
     * When full-screen playback ends for the video the inline player holds, the inline player
     * seeks to the same position and keeps playing if it was playing; in every other case playback
     * is paused.
     */
    @Subscribe
    public void onFullPlayerExitEvent(OnFullPlayerExitEvent event) {
        ExoPlayer player = NoteVideoPlayer.getPlayer();
        if (player != null) {
            boolean isSame = event.getPlayVideoUrl().equals(NoteVideoPlayer.getCurrentVideo().getVideoUrl());
            if (isSame) {
                player.seekTo(event.getCurrentPosition());
                if (event.isPlaying()) {
                    player.play();
                    return;
                }
            }
        }
        NoteVideoPlayer.pausePlayback();
    }

    /**
     * Completion stores the uploaded cover and video URLs and size on the block and forces a save
     * on pause. Progress updates touch the block's views directly on the UI thread, because the
     * event can be posted from the uploader's thread and EventBus delivers on the posting thread
     * by default. The container child at the bean's index is taken as that block's view.
     */
    @Subscribe
    public void onUploadNoteVideoEvent(UploadNoteVideoEvent event) {
        long editBeanId = event.getEditBeanId();
        if (event.isComplete()) {
            EditBean bean = null;
            for (int i = 0; i < adapter.getBeans().size(); i++) {
                if (adapter.getBean(i).getId().equals(editBeanId)) {
                    bean = adapter.getBean(i);
                    break;
                }
            }
            if (bean != null) {
                NoteVideo noteVideo = bean.getNoteVideo();
                if (noteVideo == null) {
                    noteVideo = new NoteVideo();
                    bean.setNoteVideo(noteVideo);
                }
                noteVideo.setImageUrl(event.getImageUrl());
                noteVideo.setVideoUrl(event.getVideoUrl());
                noteVideo.setImgW(event.getWidth());
                noteVideo.setImgH(event.getHeight());
                mForceSave = true;
                adapter.playUpdateAnimation(bean);
            }
        } else {
            runOnUiThread(() -> {
                int position = -1;
                for (int i = 0; i < adapter.getBeans().size(); i++) {
                    if (adapter.getBean(i).getId().equals(editBeanId)) {
                        position = i;
                        break;
                    }
                }
                if (position >= 0) {
                    View view = mViewContainer.getChildAt(position);
                    LinearLayout videoProgress = view.findViewById(R.id.video_progress);
                    CircularProgressBar videoProgressBar = view.findViewById(R.id.video_progress_indeterminate);
                    TextView tvProgress = view.findViewById(R.id.tv_progress);
                    if (videoProgressBar != null && tvProgress != null) {
                        videoProgress.setVisibility(View.VISIBLE);
                        videoProgressBar.setProgress(event.getProgress());
                        tvProgress.setText(event.getProgress() + "%");
                    }
                    TextView tvVideoName = view.findViewById(R.id.tv_video_path);
                    if (tvVideoName != null) {
                        tvVideoName.setText(event.getVideoPath());
                    }
                }
            });
        }
    }

    /**
     * Same flow as the video handler: completion makes the audio URL the block's content and
     * forces a save; progress updates the percent view and the audio path label.
     */
    @Subscribe
    public void onUploadNoteAudioEvent(UploadNoteAudioEvent event) {
        long editBeanId = event.getEditBeanId();
        if (event.isComplete()) {
            EditBean bean = null;
            for (int i = 0; i < adapter.getBeans().size(); i++) {
                if (adapter.getBean(i).getId().equals(editBeanId)) {
                    bean = adapter.getBean(i);
                    break;
                }
            }
            if (bean != null) {
                bean.setContent(SpannableStringBuilder.valueOf(event.getAudioUrl()));
                mForceSave = true;
                adapter.playEnterAnimation(bean);
            }
        } else {
            runOnUiThread(() -> {
                int position = -1;
                for (int i = 0; i < adapter.getBeans().size(); i++) {
                    if (adapter.getBean(i).getId().equals(editBeanId)) {
                        position = i;
                        break;
                    }
                }
                if (position >= 0) {
                    View view = mViewContainer.getChildAt(position);
                    LinearLayout videoProgress = view.findViewById(R.id.video_progress);
                    CircularProgressBar videoProgressBar = view.findViewById(R.id.video_progress_indeterminate);
                    TextView tvProgress = view.findViewById(R.id.tv_progress);
                    if (videoProgressBar != null && tvProgress != null) {
                        videoProgress.setVisibility(View.VISIBLE);
                        videoProgressBar.setProgress(event.getProgress());
                        tvProgress.setText(event.getProgress() + "%");
                    }
                    TextView tvVideoName = view.findViewById(R.id.tv_audio_path);
                    if (tvVideoName != null) {
                        tvVideoName.setText(event.getAudioPath());
                    }
                }
            });
        }
    }

    @Subscribe
    public void onHasFocusEvent(HasFocusEvent event) {
        // Any block gaining focus closes the insert panel.
        vAddMoreLayout.setVisibility(View.GONE);
    }

    /**
     * Applies a color picked for this note: page and menu colors change, the sheet closes, and the
     * color is saved with a fresh update time, synced, announced with NoteSavedEvent and passed on
     * through ChildPageChangeColorEvent so the parent editor redraws its boards.
     */
    @Subscribe
    public void onSelectNoteColorEvent(SelectNoteColorEvent event) {
        String eventNoteId = event.getNoteId();
        if (eventNoteId.equals(mNoteId)) {
            mNoteColor = event.getColor();
            setPageColor(mNoteColor);
            setNoteMenuColor(mNoteColor);
            if (mBottomDialog != null) {
                mBottomDialog.dismiss();
            }
            if (!TextUtils.isEmpty(mNoteId)) {
                Note note = noteDao.getNoteById(mNoteId);
                note.setNoteColor(mNoteColor);
                note.setUpdateTime(DateTimeUtils.now());
                noteDao.update(note);
                EventBus.getDefault().post(new NoteSavedEvent(mNoteId, false));
                requestUpdateNote(note);

                EventBus.getDefault().post(new ChildPageChangeColorEvent(mParentId));

            }
        }
    }

    @Subscribe
    public void onSelectTextStyleEvent(SelectTextStyleEvent event) {
        updateTextBackground(event.getTextStyles());
    }

    /**
     * Enables the toolbar subset allowed in the focused block type: everything for normal text,
     * inline styles without code, image, plan or page inserts for mark and enRead blocks, and the
     * text and most insert buttons switched off for any other type.
     */
    @Subscribe
    public void onEditBeanTypeChangeEvent(EditBeanTypeChangeEvent event) {
        if (event.getItemType() == EditBean.ListItemType.normal) {
            enableNormalTextStyleButton();
        } else if (event.getItemType() == EditBean.ListItemType.mark) {
            enableMarkTextStyleButton();
        } else if (event.getItemType() == EditBean.ListItemType.enRead) {
            enableEnReadStyleButton();
        } else {
            disableNormalTextStyleButton();
        }
    }

    @Subscribe
    public void onResetTextStyleEvent(ResetTextStyleEvent event) {
        resetTextBackground();
    }

    @Subscribe
    public void onHistoryPreButtonStateEvent(HistoryPreButtonStateEvent event) {
        // Enables undo once the adapter holds a history node; this handler never disables it.
        if (adapter.historyNode != null) {
            enableHistoryPreImage();
        }
    }

    /**
     * Mirrors text typed into a cell back into etFormInput with the watcher detached, so the copy
     * does not loop back into the cell.
     */
    @Subscribe
    public void onFormEditTextChangeEvent(FormEditTextChangeEvent event) {
        etFormInput.removeTextChangedListener(textWatcher);
        etFormInput.setText(event.getText());
        etFormInput.addTextChangedListener(textWatcher);
    }

    /**
     * Shows the table zoom as a percentage, 1.25 giving "125%"; INVISIBLE keeps the label's space
     * in the layout.
     */
    @Subscribe
    public void onFormLayoutScaleEvent(FormLayoutScaleEvent event) {
        if (event.isVisibility()) {
            tvFormScale.setVisibility(View.VISIBLE);
            float scale = event.getScale();
            tvFormScale.setText(Math.round(scale * 100) + "%");
        } else {
            tvFormScale.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When an attribute is added to a board block of this note, it is added to the block and the
     * note is saved with sync; then on an io thread the attribute is appended to every note listed
     * under the block and saved. Back on the main thread the board is refreshed and the notes are
     * sent in one batch, a code "1" reply showing the server's message. Only the first matching
     * block is handled.
     */
    @Subscribe
    public void onAddNoteAttrEvent(AddNoteAttrEvent event) {
        String eventNoteId = event.getNoteId();
        if (mNoteId.equals(eventNoteId)) {//如果是笔记父笔记
            NoteAttr attr = event.getNoteAttr();
            for (EditBean bean : adapter.getBeans()) {
                if (String.valueOf(bean.getId()).equals(event.getEditBeanId())) {
                    bean.getNoteAttrList().add(attr);
                    mOnlyLocalSave = false;
                    saveNote();
                    io.reactivex.Observable.<List<Note>>create(emitter -> {
                                List<Note> notes = noteDao.listNotesByEditBean(bean.getId() + "");
                                // One copy is made and the same instance goes into every child
                                // note of the batch.
                                NoteAttr newAttr = attr.copy();
                                for (Note note : notes) {
                                    note.getNoteAttrs().add(newAttr);
                                    note.setUpdateTime(DateTimeUtils.now());
                                    note.setNoteAttrListJson(CommonUtils.createGson().toJson(note.getNoteAttrs()));
                                }
                                noteDao.updateAll(notes);
                                emitter.onNext(notes);
                            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(notes -> {
                                adapter.refreshNoteBoard(bean);
                                NetNoteDao.requestUpdateNoteListAttr(this, String.valueOf(bean.getId()), notes, new NetDao.OnRequestDataListener() {
                                    @Override
                                    public void onSuccess(RequestData requestData) {
                                        if ("1".equals(requestData.getBody().getCode())) {
                                            UiHelper.showToast(requestData.getBody().getMessage());
                                        }
                                    }

                                    @Override
                                    public void onFailed(int carry, String message) {
                                    }
                                });
                            });
                    break;
                }
            }
        }
    }

    /**
     * Presets the grouping attribute for a note created inside a grouped view: the attribute named
     * attrName gets boardValue and all others are cleared. With attributes Status and Owner,
     * attrName Status and value Done, Status becomes Done and Owner empty. An empty attrName
     * changes nothing.
     */
    private void initNoteAttrs(String attrName, String boardValue) {
        if (!TextUtils.isEmpty(attrName)) {
            List<NoteAttr> values = noteAttrs;
            for (NoteAttr value : values) {
                if (value.getAttrName().equals(attrName)) {
                    value.setAttrValue(boardValue);
                    continue;
                }
                value.setAttrValue("");
            }
        }
    }

    @Subscribe
    public void onDeleteAnnotationSpanEvent(DeleteAnnotationSpanEvent event) {
        // Removes a deleted annotation's span from the text, only when the event is for this note.
        if (mNoteId.equals(event.getNoteId())) {
            adapter.removeLinkSpan(event.getSpan());
        }
    }

    /**
     * Applies a renamed or re-valued attribute to a board block and to every note under it. One
     * task per note runs in sequence through concatMap and a final task stores the list; notes
     * that needed no change are removed from it, so only changed notes are saved and sent in the
     * batch request doFinally issues before refreshing the board.
     */
    @Subscribe
    public void onEditNoteAttrEvent(EditNoteAttrEvent event) {
        String eventNoteId = event.getNoteId();
        if (mNoteId.equals(eventNoteId)) {//如果是笔记父笔记
            NoteAttr attr = event.getNoteAttr();
            for (EditBean bean : adapter.getBeans()) {
                if (String.valueOf(bean.getId()).equals(event.getEditBeanId())) {
                    List<NoteAttr> attrs = bean.getNoteAttrList();
                    for (NoteAttr value : attrs) {
                        if (value.getAttrId().equals(attr.getAttrId())) {
                            value.setAttrName(attr.getAttrName());
                            value.setValueList(attr.getValueList());
                            break;
                        }
                    }
                    mOnlyLocalSave = false;
                    saveNote();
                    List<Note> notes = noteDao.listNotesByEditBean(bean.getId() + "");
                    List<Task> tasks = new ArrayList<>();
                    for (int i = notes.size() - 1; i >= 0; i--) {
                        Note note = notes.get(i);
                        tasks.add(emitter -> {
                            boolean isUpdate = false;
                            for (NoteAttr value : note.getNoteAttrs()) {
                                if (value.getAttrId().equals(attr.getAttrId())) {
                                    if (!value.getAttrName().equals(attr.getAttrName())) {
                                        value.setAttrName(attr.getAttrName());
                                        isUpdate = true;
                                    }
                                    // For non-text attributes the stored value is replaced by the
                                    // first entry of the new value list with the same getDotIndex
                                    // result; maxNumIndex becomes 1 on a match, and if it stays 0
                                    // nothing matched and the value is cleared. Text attributes
                                    // keep their value.
                                    if (!attr.getAttrType().equals("text")){
                                        int maxNumIndex = 0;
                                        for (String num : attr.getValueList()) {
                                            if (CommonUtils.getDotIndex(num) == CommonUtils.getDotIndex(value.getAttrValue())) {
                                                maxNumIndex ++;
                                                if (!num.equals(value.getAttrValue())) {
                                                    value.setAttrValue(num);
                                                    isUpdate = true;
                                                }
                                                break;
                                            }
                                        }
                                        if (maxNumIndex == 0) {
                                            value.setAttrValue("");
                                            isUpdate = true;
                                        }
                                    }
                                    note.setNoteAttrListJson(CommonUtils.createGson().toJson(note.getNoteAttrs()));
                                    break;
                                }
                            }
                            if (isUpdate) {
                                note.setUpdateTime(DateTimeUtils.now());
                            } else {
                                notes.remove(note);
                            }
                            // concatMap subscribes to the next task only after this onComplete, so
                            // every task has to call it or the chain stops there.
                            emitter.onComplete();
                        });
                    }
                    tasks.add(emitter -> {
                        noteDao.updateAll(notes);
                        emitter.onComplete();
                    });
                    io.reactivex.Observable.fromArray(tasks.toArray(new Task[0]))
                            .concatMap(task -> io.reactivex.Observable.create(emitter -> {
                                task.execute(emitter);
                            }))
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .doFinally(() -> {
                                NetNoteDao.requestUpdateNoteListAttr(this, String.valueOf(bean.getId()), notes, new NetDao.OnRequestDataListener() {
                                    @Override
                                    public void onSuccess(RequestData requestData) {
                                        if ("1".equals(requestData.getBody().getCode())) {
                                            UiHelper.showToast(requestData.getBody().getMessage());
                                        }
                                    }

                                    @Override
                                    public void onFailed(int carry, String message) {
                                    }
                                });
                                adapter.refreshNoteBoard(bean);
                            })
                            .subscribe();
                    break;
                }
            }
        }
    }

    /**
     * Removes an attribute from a board block by id and removes the same index from each child
     * note's attribute list, which assumes those lists follow the block's order. If the id is not
     * found nothing is saved or sent; otherwise the note is saved with sync, the children are
     * updated off the main thread, and the board refresh and batch request follow on the main
     * thread.
     */
    @Subscribe
    public void onDeleteNoteAttrEvent(DeleteNoteAttrEvent event) {
        String eventNoteId = event.getNoteId();
        if (mNoteId.equals(eventNoteId)) {//如果是笔记父笔记
            NoteAttr attr = event.getNoteAttr();
            for (EditBean bean : adapter.getBeans()) {
                if (String.valueOf(bean.getId()).equals(event.getEditBeanId())) {
                    int deleteIndex = -1;
                    for (int i = 0; i < bean.getNoteAttrList().size(); i++) {
                        if (bean.getNoteAttrList().get(i).getAttrId().equals(attr.getAttrId())) {
                            deleteIndex = i;
                            break;
                        }
                    }
                    if (deleteIndex >= 0) {
                        bean.getNoteAttrList().remove(deleteIndex);
                        mOnlyLocalSave = false;
                        saveNote();
                        int finalDropIndex = deleteIndex;
                        io.reactivex.Observable.<List<Note>>create(emitter -> {
                                    List<Note> notes = noteDao.listNotesByEditBean(bean.getId() + "");
                                    for (Note note : notes) {
                                        note.getNoteAttrs().remove(finalDropIndex);
                                        note.setUpdateTime(DateTimeUtils.now());
                                        note.setNoteAttrListJson(CommonUtils.createGson().toJson(note.getNoteAttrs()));
                                    }
                                    noteDao.updateAll(notes);
                                    emitter.onNext(notes);
                                })
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(notes -> {
                                    adapter.refreshNoteBoard(bean);
                                    NetNoteDao.requestUpdateNoteListAttr(this, String.valueOf(bean.getId()), notes, new NetDao.OnRequestDataListener() {
                                        @Override
                                        public void onSuccess(RequestData requestData) {
                                            if ("1".equals(requestData.getBody().getCode())) {
                                                UiHelper.showToast(requestData.getBody().getMessage());
                                            }
                                        }

                                        @Override
                                        public void onFailed(int carry, String message) {
                                        }
                                    });
                                });
                    }
                    break;
                }
            }
        }
    }

    @Subscribe
    public void onChildPageChangeColorEvent(ChildPageChangeColorEvent event) {
        // Redraws every board and grouped-list block when a child page of this note changed color.
        if (event.getParentNoteId().equals(mNoteId)) {
            for (int i = 0; i < adapter.getBeans().size(); i++) {
                EditBean bean = adapter.getBean(i);
                if (bean.getItemType() != EditBean.ListItemType.boardView.getValue()) {
                    if (bean.getItemType() != EditBean.ListItemType.groupListView.getValue()) {
                        continue;
                    }
                }
                adapter.refreshNoteBoard(bean);
            }
        }
    }

    /**
     * Builds the Gson used for block JSON: NoteEditText instances, any field named content or
     * editText, and fields declared in SpannableStringBuilder are skipped, so views and spannable
     * text never go into jsonContent. Text survives only through markDownContent, which saveNote
     * fills before serializing. A new instance is built on each call.
     */
    private Gson getGson() {
        return new GsonBuilder()
                .addSerializationExclusionStrategy(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        if (clazz.getSimpleName().equals(NoteEditText.class.getSimpleName())) {
                            return true;
                        }
                        return false;
                    }
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return "content".equals(f.getName())
                                || f.getDeclaringClass().getSimpleName().equals(SpannableStringBuilder.class.getSimpleName())
                                || "editText".equals(f.getName());
                    }
                })
                .create();
    }

    /**
     * Sets the force-save flag for this note. mOnlyLocalSave can only move from true to the
     * event's value; once it is false, the event cannot switch it back.
     */
    @Subscribe
    public void onForceSaveEvent(ForceSaveEvent event) {
        if (event.getNoteId().equals(mNoteId)) {
            mForceSave = event.isForceSave();
            if (mOnlyLocalSave) {
                mOnlyLocalSave = event.isOnlyLocalSave();
            }
        }
    }

    /**
     * Opens the audio picker for a block, asking for storage permission first when it is missing.
     * mCurrentSelectEditBean is set right after launch, before the result callback can run, and
     * the result launcher uploads for that block. A denial shows a prompt leading to the app
     * settings.
     */
    public void startAudioActivityLauncher(Intent intent, EditBean editBean) {
        if (com.yanzhenjie.permission.AndPermission.hasPermissions(this, permissions)) {
            mActivityAudioLauncher.launch(intent);
            mCurrentSelectEditBean = editBean;
        } else {
            NoteDialogs.showStoragePermissionDialog(this, (dialog, which) -> {
                app.permission.PermissionListener listener = new app.permission.PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, List<String> grantPermissions) {
                                mActivityAudioLauncher.launch(intent);
                                mCurrentSelectEditBean = editBean;
                            }

                            @Override
                            public void onFailed(int requestCode, List<String> deniedPermissions) {
                                NoteDialogs.showPermissionPrompt(NoteDetailActivity.this, "保存文本文件需要用到手机存储权限，请授予必要的权限以正常使用保存文件功能",
                                        (promptDialog, promptWhich) -> openAppSettings(promptDialog, promptWhich));
                            }};
                com.yanzhenjie.permission.AndPermission.with(this).runtime().permission(permissions)
                        .rationale((context, data, rationale) -> rationale.execute())
                        .onGranted(data -> listener.onSucceed(PERMISSION_REQUEST_AUDIO_CODE, data))
                        .onDenied(data -> listener.onFailed(PERMISSION_REQUEST_AUDIO_CODE, data)).start();
            });
        }
    }

    /**
     * Video counterpart of startAudioActivityLauncher, feeding mActivityVideoLauncher and the
     * upload it starts.
     */
    public void startVideoActivityLauncher(Intent intent, EditBean editBean) {
        if (com.yanzhenjie.permission.AndPermission.hasPermissions(this, permissions)) {
            mActivityVideoLauncher.launch(intent);
            mCurrentSelectEditBean = editBean;
        } else {
            NoteDialogs.showStoragePermissionDialog(this, (dialog, which) -> {
                app.permission.PermissionListener listener = new app.permission.PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, List<String> grantPermissions) {
                                mActivityVideoLauncher.launch(intent);
                                mCurrentSelectEditBean = editBean;
                            }

                            @Override
                            public void onFailed(int requestCode, List<String> deniedPermissions) {
                                NoteDialogs.showPermissionPrompt(NoteDetailActivity.this, "保存文本文件需要用到手机存储权限，请授予必要的权限以正常使用保存文件功能",
                                        (promptDialog, promptWhich) -> openAppSettings(promptDialog, promptWhich));
                            }};
                com.yanzhenjie.permission.AndPermission.with(this).runtime().permission(permissions)
                        .rationale((context, data, rationale) -> rationale.execute())
                        .onGranted(data -> listener.onSucceed(PERMISSION_REQUEST_VIDEO_CODE, data))
                        .onDenied(data -> listener.onFailed(PERMISSION_REQUEST_VIDEO_CODE, data)).start();
            });
        }
    }

    /**
     * Turns off the inline styles and most insert buttons for block types without inline text;
     * ntFormView, ntGap, ntAnnotation and the video and audio buttons keep their state.
     */
    private void disableNormalTextStyleButton() {
        tvStyleBold.setEnabled(false);
        tvStyleDelete.setEnabled(false);
        tvItalic.setEnabled(false);
        tvUnderLine.setEnabled(false);
        tvBubble.setEnabled(false);
        tvLink.setEnabled(false);
        tvBulletList.setEnabled(false);
        tvQuote.setEnabled(false);
        tvTaskList.setEnabled(false);
        tvCode.setEnabled(false);
        tvImage.setEnabled(false);
        ivPlan.setEnabled(false);
        ntPage.setEnabled(false);
        ntBoardView.setEnabled(false);
        ntGroupListView.setEnabled(false);
        ntMark.setEnabled(false);
        ntEnRead.setEnabled(false);
    }

    /**
     * Switches back on everything disableNormalTextStyleButton turned off, plus ntFormView.
     */
    private void enableNormalTextStyleButton() {
        tvStyleBold.setEnabled(true);
        tvStyleDelete.setEnabled(true);
        tvItalic.setEnabled(true);
        tvUnderLine.setEnabled(true);
        tvBubble.setEnabled(true);
        tvLink.setEnabled(true);
        tvBulletList.setEnabled(true);
        tvQuote.setEnabled(true);
        tvTaskList.setEnabled(true);
        tvCode.setEnabled(true);
        tvImage.setEnabled(true);
        ivPlan.setEnabled(true);
        ntPage.setEnabled(true);
        ntMark.setEnabled(true);
        ntBoardView.setEnabled(true);
        ntGroupListView.setEnabled(true);
        ntEnRead.setEnabled(true);
        ntFormView.setEnabled(true);
    }

    /**
     * Mark blocks allow inline styles, lists and links but not code, image, plan or page inserts;
     * board, grouped-list and form buttons keep their previous state.
     */
    private void enableMarkTextStyleButton() {
        tvStyleBold.setEnabled(true);
        tvStyleDelete.setEnabled(true);
        tvItalic.setEnabled(true);
        tvUnderLine.setEnabled(true);
        tvBubble.setEnabled(true);
        tvLink.setEnabled(true);
        tvBulletList.setEnabled(true);
        tvQuote.setEnabled(true);
        tvTaskList.setEnabled(true);
        tvCode.setEnabled(false);
        tvImage.setEnabled(false);
        ivPlan.setEnabled(false);
        ntPage.setEnabled(false);
        ntMark.setEnabled(true);
    }

    /**
     * enRead blocks allow the same inline styles as mark blocks and also switch off board,
     * grouped-list and form inserts.
     */
    private void enableEnReadStyleButton() {
        tvStyleBold.setEnabled(true);
        tvStyleDelete.setEnabled(true);
        tvItalic.setEnabled(true);
        tvUnderLine.setEnabled(true);
        tvBubble.setEnabled(true);
        tvLink.setEnabled(true);
        tvBulletList.setEnabled(true);
        tvQuote.setEnabled(true);
        tvTaskList.setEnabled(true);
        tvCode.setEnabled(false);
        tvImage.setEnabled(false);
        ivPlan.setEnabled(false);
        ntPage.setEnabled(false);
        ivPlan.setEnabled(false);
        ntPage.setEnabled(false);
        ntMark.setEnabled(true);
        ntBoardView.setEnabled(false);
        ntGroupListView.setEnabled(false);
        ntFormView.setEnabled(false);
    }

    /**
     * Greys out the undo button and shows its disabled icon.
     */
    private void disableHistoryPreImage() {
        ivHistoryPre.setEnabled(false);
        ivHistoryPre.setImageResource(R.mipmap.ic_back_pre_disable);
    }

    private void enableHistoryPreImage() {
        ivHistoryPre.setEnabled(true);
        ivHistoryPre.setImageResource(R.mipmap.ic_back_pre);
    }

}

/*
 * Edits one note as an ordered list of EditBean blocks in a RecyclerView driven by
 * NoteEditAdapter, and stores it through NoteDao as JSON plus a flattened markdown string. When a
 * noteId arrives in the Intent, the stored JSON is parsed and each block's content is rebuilt from
 * its markDownContent; otherwise a fresh title, text and block trio is shown. Toolbar buttons call
 * the adapter's style methods, while EventBus subscribers receive adapter events that toggle the
 * style buttons, enable undo and record cursor geometry for keyboard scrolling. Undo walks the
 * adapter's historyHead chain backwards through pre, reversing text edits or block inserts and
 * removals. Saving runs from the save menu item and from onPause whenever undo history exists.
 */
package com.zensatra.superplan.activity.note;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.activity.MyAlbumActivity;
import com.zensatra.superplan.bean.event.note.CursorHeightEvent;
import com.zensatra.superplan.bean.event.note.EditBeanTypeChangeEvent;
import com.zensatra.superplan.bean.event.note.HistoryPreButtonStateEvent;
import com.zensatra.superplan.bean.event.note.ResetTextStyleEvent;
import com.zensatra.superplan.bean.event.note.SelectTextStyleEvent;
import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.bean.note.HistoryNode;
import com.zensatra.superplan.db.model.MyImage;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.utils.DateTimeUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.adapter.NoteEditAdapter;
import api.constants.IntentExtras;
import app.db.NoteDao;
import app.note.NoteMarkdownConverter;
import app.note.SnowflakeIdGenerator;
import app.util.AppPrefs2;
import markdown.MarkdownRenderer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 笔记编辑页面（支持多种类型编辑、样式处理、块操作等）
 */
public class EditNoteActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private TextView boldButton, strikeButton, italicButton, underlineButton;
    private TextView highlightButton, listButton, imageButton;
    private ImageView undoButton;
    private RelativeLayout bottomBar;
    /**
     * Registered in setContentView so it exists before the activity starts, as the Activity Result
     * API requires; launched only from onClick for the image button.
     */
    ActivityResultLauncher<Intent> imagePickerLauncher;
    private NoteEditAdapter editAdapter;
    private NoteDao noteDao;

    // 延迟焦点锁定恢复Handler
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                editAdapter.focusLocked = false;
            }
        }
    };

    // 光标及高度相关变量
    private int cursorY;
    private int itemViewDistanceToTop;
    private int itemViewBottomScreenY;
    private int itemViewHeight;

    /**
     * Null or empty means an unsaved note; saveNote fills it after the first insert so later saves
     * update the same row.
     */
    private String noteId;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_edit_note);

        // 注册图片选择结果监听
        imagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A result without data is ignored, and only the first returned image is
                    // inserted even if the album sends several.
                    if (result.getData() != null) {
                        List<MyImage> imgList = result.getData().getParcelableArrayListExtra(IntentExtras.albumImages);
                        if (imgList != null && imgList.size() > 0) {
                            editAdapter.insertImageItem(imgList.get(0));
                        }
                    }
                }
        );
    }

    @Override
    protected boolean shouldBindEvent() {
        return true;
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recycler_view);

        // 初始化富文本按钮
        boldButton = findViewById(R.id.tv_bold);
        strikeButton = findViewById(R.id.tv_strike);
        // The strike-through bit is added to the paint's flags, so anti-aliasing is kept.
        strikeButton.getPaint().setFlags(strikeButton.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 添加删除线
        italicButton = findViewById(R.id.tv_italic);
        underlineButton = findViewById(R.id.tv_underline);
        highlightButton = findViewById(R.id.tv_highlight);
        listButton = findViewById(R.id.tv_list);
        imageButton = findViewById(R.id.tv_image);
        undoButton = findViewById(R.id.iv_undo);
        bottomBar = findViewById(R.id.bottom_bar);

        // Undo starts disabled; onHistoryPreButtonStateEvent enables it once the adapter has a
        // history node.
        disableHistoryPreImage();
    }

    @Override
    protected void initData() {
        noteDao=new NoteDao(this);
        noteId = getIntent().getStringExtra(IntentExtras.noteId);

        editAdapter = new NoteEditAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(editAdapter);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(defaultItemAnimator);

        // A new note starts with a title block, an empty normal text block and a block item.
        if (TextUtils.isEmpty(noteId)){
            List<EditBean> dataList = new ArrayList<>();
            dataList.add(new EditBean(EditBean.ListItemType.title));
            dataList.add(new EditBean(""));
            dataList.add(new EditBean(EditBean.ListItemType.block));
            editAdapter.setList(dataList);
        }else{
            Note noteById = noteDao.getNoteById(noteId);
            Gson gson = new Gson();
            Type type = new TypeToken<List<EditBean>>() {}.getType();
            // The stored JSON holds no content field because getGson excludes it, so each bean's
            // visible text is rebuilt from markDownContent below.
            List<EditBean> beanList = gson.fromJson(noteById.getJsonContent(), type);
            for(EditBean bean:beanList){
                // Only normal blocks are rendered from markdown into styled spans; every other
                // type shows its markdown source as plain text.
                if(bean.getItemType()== EditBean.ListItemType.normal.getValue()){
                    bean.setContent(new SpannableStringBuilder(MarkdownRenderer.render(this,bean.getMarkDownContent())));
                }else{
                    bean.setContent(new SpannableStringBuilder(bean.getMarkDownContent()));
                }
            }
            editAdapter.setList(beanList);
            // Rebinds the whole list 100 ms later, after the RecyclerView has laid out the loaded
            // beans.
            recyclerView.postDelayed(this::refreshList,100);
        }

    }

    /**
     * Builds the title, per-block markdown and a combined markdown string in one pass, then
     * inserts or updates the note; nothing is written when every block's text is empty.
     */
    private void saveNote(){
        List<EditBean> dataList = editAdapter.getData();
        boolean hasEmptyContent=true;
        // If several title blocks exist, the last one wins.
        String title="";

        String markDownStr="";
        for(EditBean bean:dataList){
            if(bean.getContent().toString().length()>0){
                hasEmptyContent=false;
            }
            if (EditBean.ListItemType.title.getValue()==bean.getItemType()){
                title=bean.getContent().toString();
            }

            SpannableStringBuilder markdown = NoteMarkdownConverter.toMarkdown(bean);
            // Each bean's markDownContent is refreshed before serialization, because it is the
            // field the JSON keeps and initData rebuilds from.
            bean.setMarkDownContent(markdown.toString());

            // For title "T", normal "a" and code "x", the loop yields "a\n```\nx\n```\n": code is
            // fenced, titles are left out and other text ends with a newline.
            if (EditBean.ListItemType.code.getValue()==bean.getItemType()){
                markDownStr+="```\n";
                markDownStr+= markdown+"\n";
                markDownStr+="```\n";
            }else{
                if (EditBean.ListItemType.image.getValue()==bean.getItemType()){
                    // Images are written as a markdown image link whose target is the bean's
                    // content text, with no newline after it.
                    markDownStr+="![[图片]]("+bean.getContent().toString()+")";
                }else if(EditBean.ListItemType.title.getValue()==bean.getItemType()){

                }else{
                    markDownStr+=markdown+"\n";
                }
            }
        }
        if(!hasEmptyContent){
            if (TextUtils.isEmpty(noteId)) {
                String jsonStr= getGson().toJson(dataList);
                Note note = new Note();
                // New notes get a snowflake id as a string and identical create and update times.
                note.setNoteId(SnowflakeIdGenerator.getInstance()
                        .nextId()+"");
                note.setNoteTitle(title);
                note.setJsonContent(jsonStr);
                note.setContent(markDownStr);
                note.setUserId(AppPrefs2.getUserId());
                note.setCreateTime(DateTimeUtils.formatDateTime(System.currentTimeMillis()));
                note.setUpdateTime(DateTimeUtils.formatDateTime(System.currentTimeMillis()));
                noteDao.insert(note);
                // 之后的保存更新这条笔记，而不是再插入一条
                noteId = note.getNoteId();
            }else{
                String jsonStr= getGson().toJson(dataList);
                // The update path reloads the stored row and overwrites only title, JSON, markdown
                // and update time, so user id and create time stay as first saved.
                Note note = noteDao.getNoteById(noteId);
                note.setNoteTitle(title);
                note.setJsonContent(jsonStr);
                note.setContent(markDownStr);
                note.setUpdateTime(DateTimeUtils.formatDateTime(System.currentTimeMillis()));
                noteDao.update(note);
            }
        }
    }

    /**
     * Builds a serializer that skips any field named content in any class and every field declared
     * by SpannableStringBuilder, so span objects never reach the JSON; initData reads it back with
     * a plain Gson.
     */
    private Gson getGson() {
        return new GsonBuilder()
                .addSerializationExclusionStrategy(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes field) {
                        // 排除content字段及SpannableStringBuilder内部字段
                        return "content".equals(field.getName())
                                || field.getDeclaringClass().getSimpleName().equals(SpannableStringBuilder.class.getSimpleName())
                                ;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            saveNote();

            for(EditBean bean:editAdapter.getData()){
                System.out.println("====markdown===>"+bean.getMarkDownContent());
            }
            return true;
        }else if(item.getItemId() == R.id.menu_delete){
            // Clearing historyHead before finish keeps onPause from calling saveNote, which would
            // otherwise write the deleted note again.
            noteDao.deleteByNoteId(noteId);
            editAdapter.historyHead = null;
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setListener() {
        editAdapter.addChildClickViewIds(R.id.tv_continue_add);
        // Item clicks open the delete dialog; the image button is routed to this activity's
        // onClick.
        editAdapter.setOnItemClickListener(this::onEditItemClick);
        boldButton.setOnClickListener(this::onBoldClick);
        strikeButton.setOnClickListener(this::onStrikeClick);
        italicButton.setOnClickListener(this::onItalicClick);
        underlineButton.setOnClickListener(this::onUnderlineClick);
        highlightButton.setOnClickListener(this::onHighlightClick);
        listButton.setOnClickListener(this::onListClick);
        undoButton.setOnClickListener(this::onUndoClick);
        imageButton.setOnClickListener(this);

        // 添加布局变化监听，用于键盘弹出时调整滚动位置
        View rootView = findViewById(R.id.drawer_layout);
        // The global layout listener fires on every layout pass, so each keyboard show or resize
        // reruns the scroll adjustment.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> adjustScrollForKeyboard(rootView));

    }

    @Subscribe
    public void onSelectTextStyleEvent(SelectTextStyleEvent event) {
    }


    @Subscribe
    public void onResetTextStyleEvent(ResetTextStyleEvent event) {
        resetTextBackground();
    }

    @Subscribe
    public void onEditBeanTypeChangeEvent(EditBeanTypeChangeEvent event) {
        // Style and image buttons work only while the focused block is normal text.
        if (event.getItemType() == EditBean.ListItemType.normal) {
            enableNormalTextStyleButton();
        } else {
            disableNormalTextStyleButton();
        }
    }

    @Subscribe
    public void onCursorHeightEvent(CursorHeightEvent event) {
        cursorY = event.getCursorY();
        itemViewDistanceToTop = event.getItemViewDistanceToTop();
        itemViewBottomScreenY = event.getItemViewBottomScreenY();
        itemViewHeight = event.getItemViewHeight();
    }


    @Subscribe
    public void onHistoryPreButtonStateEvent(HistoryPreButtonStateEvent event) {
        // This only enables undo; onUndoClick disables it again once the history runs out.
        if (editAdapter.historyHead != null) {
            enableHistoryPreImage();
        }
    }

    private void disableHistoryPreImage() {
        undoButton.setEnabled(false);
        undoButton.setImageResource(R.mipmap.ic_undo_disabled);
    }

    private void enableHistoryPreImage() {
        undoButton.setEnabled(true);
        undoButton.setImageResource(R.mipmap.ic_undo_enabled);
    }


    private void disableNormalTextStyleButton() {
        boldButton.setEnabled(false);
        strikeButton.setEnabled(false);
        italicButton.setEnabled(false);
        underlineButton.setEnabled(false);
        highlightButton.setEnabled(false);
        listButton.setEnabled(false);
        imageButton.setEnabled(false);
    }

    private void enableNormalTextStyleButton() {
        boldButton.setEnabled(true);
        strikeButton.setEnabled(true);
        italicButton.setEnabled(true);
        underlineButton.setEnabled(true);
        highlightButton.setEnabled(true);
        listButton.setEnabled(true);
        imageButton.setEnabled(true);
    }

    /**
     * Measures the keyboard as root view height minus the visible frame's bottom, then scrolls the
     * list so the edited item and cursor sit above keyboard and bottom bar, using the geometry
     * last stored by onCursorHeightEvent.
     */
    private void adjustScrollForKeyboard(View rootView) {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int screenHeight = rootView.getRootView().getHeight();
        int keyboardHeight = screenHeight - rect.bottom;

        // 键盘弹出逻辑
        if (keyboardHeight > screenHeight * 0.15) {
            // 标志位置位时跳过本次调整
            if (NoteEditAdapter.textEdited) {
                // The adapter's flag skips one adjustment and is cleared here so the next layout
                // pass adjusts normally.
                NoteEditAdapter.textEdited = false;
                return;
            }

            int recyclerViewHeight = recyclerView.getHeight();
            int cursorBottomExtra = screenHeight - cursorY;
            int itemBottomShortage = screenHeight - itemViewBottomScreenY;

            // 视图底部被键盘遮盖
            if (itemBottomShortage < keyboardHeight) {
                if (itemViewHeight < recyclerViewHeight) {
                    // 整个item小于视图高度
                    int dy = Math.min(keyboardHeight - bottomBar.getHeight(),
                            keyboardHeight - itemBottomShortage + bottomBar.getHeight());

                    recyclerView.scrollBy(0, -dy);
                } else {
                    // item大于视图高度
                    if (cursorBottomExtra < bottomBar.getHeight() + keyboardHeight) {
                        if (itemViewDistanceToTop > 0) {
                            int dy = Math.min(keyboardHeight - bottomBar.getHeight(),
                                    itemViewDistanceToTop);
                            recyclerView.scrollBy(0, -dy);
                        }
                    } else {
                        if (itemViewDistanceToTop > 0) {
                            recyclerView.scrollBy(0, -itemViewDistanceToTop);
                        }
                    }
                }
            }

            // 底部导航栏遮挡处理
            if (cursorBottomExtra < bottomBar.getHeight() + keyboardHeight) {
                int dy = keyboardHeight - cursorBottomExtra + bottomBar.getHeight();
                recyclerView.scrollBy(0, dy + 20);
            }
        }
    }

    // 编辑条目点击处理
    private void onEditItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Any item click opens the option dialog for that position.
        showStyleDialog(position);
    }

    private void refreshList() {
        editAdapter.notifyDataSetChanged();
    }

    private void resetTextBackground() {
        strikeButton.setBackgroundResource(R.drawable.bg_circle_solid_transparent);
        boldButton.setBackgroundResource(R.drawable.bg_circle_solid_transparent);
        italicButton.setBackgroundResource(R.drawable.bg_circle_solid_transparent);
        underlineButton.setBackgroundResource(R.drawable.bg_circle_solid_transparent);
        highlightButton.setBackgroundResource(R.drawable.bg_circle_solid_transparent);
        listButton.setBackgroundResource(R.drawable.bg_circle_solid_transparent);
    }

    // 富文本按钮点击处理
    private void onBoldClick(View v) {
        resetTextBackground();
        // Style mode 1 goes with the bold button here: a second click clears the mode, otherwise
        // the span is applied and the button shaded.
        if (editAdapter.getStyleMode() == 1) {
            editAdapter.setStyleMode(0);
            boldButton.setBackgroundResource(R.drawable.bg_circle_solid_transparent);
        } else {
            editAdapter.applyFontSpan();
            boldButton.setBackgroundResource(R.drawable.bg_circle_solid_gray);
        }
    }

    private void onItalicClick(View v) {
        // Italic, underline and highlight have no toggle-off branch; each click applies the style
        // again and shades its button.
        resetTextBackground();
        italicButton.setBackgroundResource(R.drawable.bg_circle_solid_gray);
        editAdapter.applyItalic();
    }

    private void onUnderlineClick(View v) {
        resetTextBackground();
        underlineButton.setBackgroundResource(R.drawable.bg_circle_solid_gray);
        editAdapter.applyUnderline();
    }

    private void onStrikeClick(View v) {
        resetTextBackground();
        // Mode 2 goes with the strike button and follows the same toggle as bold.
        if (editAdapter.getStyleMode() == 2) {
            editAdapter.setStyleMode(0);
            strikeButton.setBackgroundResource(R.drawable.bg_circle_solid_transparent);
        } else {
            editAdapter.applyStrikethrough();
            strikeButton.setBackgroundResource(R.drawable.bg_circle_solid_gray);
        }
    }

    private void onHighlightClick(View v) {
        resetTextBackground();
        highlightButton.setBackgroundResource(R.drawable.bg_circle_solid_gray);
        editAdapter.applyHighlight();
    }

    private void onListClick(View v) {
        // Unlike the other style buttons, this leaves the button backgrounds unchanged.
        editAdapter.toggleBulletList();
    }

    private void onUndoClick(View v) {
        // The current node is applied first and only then does historyHead step back to pre, so
        // each click undoes exactly one recorded step.
        if (editAdapter.historyHead != null) {
            preHistoryNote();
            editAdapter.historyHead = editAdapter.historyHead.pre;
            if(editAdapter.historyHead==null){
                disableHistoryPreImage();
            }
        }
    }

    /**
     * Reverses the step recorded in historyHead: -1 restores a block's earlier text and cursor, 0
     * removes an inserted block, 1 puts back a deleted block; any other value changes nothing.
     */
    private void preHistoryNote() {
        // Set before any change so the adapter's focus handling is held while the list rebinds;
        // messageHandler releases it for the text case.
        editAdapter.focusLocked = true;
        if(editAdapter.historyHead.getBlockOperation()==-1){
            for (int i = 0; i < editAdapter.getData().size(); i++) {
                EditBean editBean = editAdapter.getData().get(i);
                // Blocks are matched by id rather than position, so text is restored even if
                // blocks moved; without a match nothing changes, though the lock is still released
                // later.
                if(editBean.getId().equals(editAdapter.historyHead.getId())){
                    editAdapter.cursorPosition=editAdapter.historyHead.getSelection();
                    editBean.setContent(new SpannableStringBuilder(editAdapter.historyHead.getContent()));
                    // Scrolling only when another block had focus keeps the view still when
                    // undoing in the block being edited.
                    if(!editAdapter.historyHead.getId().equals(editAdapter.focusedBeanId)){
                        recyclerView.scrollToPosition(editAdapter.indexOfId(editAdapter.historyHead.getId()));
                        editAdapter.focusedBeanId=editAdapter.historyHead.getId();
                    }
                    editAdapter.notifyDataSetChanged();
                    break;
                }
            }

            // Dropping any pending release restarts the 200 ms window, so quick repeated undos
            // keep focus locked until the last one settles.
            messageHandler.removeMessages(1);
            messageHandler.sendEmptyMessageDelayed(1, 200);
            return;
        }else if(editAdapter.historyHead.getBlockOperation()==0){
            // 撤销：移除块，合并前后正文
            int blockPosition = editAdapter.historyHead.getBlockPosition();

            EditBean preItem = editAdapter.getItem(blockPosition - 1);
            EditBean nextItem = editAdapter.getItem(blockPosition + 1);
            // 前后是正文
            if(preItem.getItemType()== EditBean.ListItemType.normal.getValue()
                && nextItem.getItemType()== EditBean.ListItemType.normal.getValue()){
                // When the block sat between two normal text blocks, the following text is
                // appended to the preceding block so they become one again.
                preItem.getContent().append(nextItem.getContent());

                // The later item is removed first, so blockPosition still points at the block when
                // the int overload removes it next.
                editAdapter.getData().remove(nextItem);
            }
            editAdapter.getData().remove(blockPosition);
        }else if(editAdapter.historyHead.getBlockOperation()==1){
            // 撤销：恢复块并拆分正文
            HistoryNode historyNode = editAdapter.historyHead;
            // The saved block bean is reinserted, and the preceding text is split at the stored
            // length: "abcdef" with length 3 leaves "abc" in place and moves "def" into a new bean
            // after the block.
            EditBean currentItem = historyNode.getBlockEditBean();
            EditBean preItem = editAdapter.getItem(historyNode.getBlockPosition()-1);
            SpannableStringBuilder preItemContent = preItem.getContent();
            SpannableStringBuilder normalPreContent = new SpannableStringBuilder(preItemContent.subSequence(0, historyNode.getPreContentLength()));
            SpannableStringBuilder nextContent = new SpannableStringBuilder(preItemContent.subSequence(historyNode.getPreContentLength(),preItemContent.length()));

            preItem.setContent(normalPreContent);
            EditBean blockNormalEditBean = new EditBean();
            // The recreated text bean reuses the deleted bean's id, so later text undo nodes that
            // refer to that id find it again.
            blockNormalEditBean.setId(historyNode.getDeleteNormalBeanId());
            blockNormalEditBean.setContent(nextContent);
            ArrayList<EditBean> temp = new ArrayList<>();
            temp.add(currentItem);
            temp.add(blockNormalEditBean);
            editAdapter.addData(historyNode.getBlockPosition(),temp);
        }else{
            return;
        }
        editAdapter.notifyDataSetChanged();
    }

    // 图片按钮点击处理
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_image) {
            Intent intent = new Intent(this, MyAlbumActivity.class);
            // Asks the album for single selection; the chosen image arrives in the launcher
            // callback registered in setContentView.
            intent.putExtra(IntentExtras.selectAlbumSingle, true);
            imagePickerLauncher.launch(intent);
        }
    }

    /**
     * The options come from a string array; only index 0 acts, deleting the clicked item through
     * the adapter.
     */
    private void showStyleDialog(final int position) {
        new MaterialDialog.Builder(this)
                .items(R.array.edit_node_long_click_option)
                .itemsColor(getResources().getColor(R.color.theme_red))
                .itemsCallback((dialog, itemView, which, text) -> onDialogItemSelected(position, dialog, itemView, which, text))
                .show();
    }

    // 对话框点击处理
    private void onDialogItemSelected(int position, MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (which==0){
            editAdapter.deleteItemAt(position);
        }
    }


    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves only while undo history exists, so leaving an untouched note causes no write.
        if (editAdapter.historyHead!=null){
            saveNote();
        }
    }
}

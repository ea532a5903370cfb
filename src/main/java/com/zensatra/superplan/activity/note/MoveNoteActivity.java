/*
 * Lets the user choose a new home for one note: a folder from a four-column grid, or another note
 * picked from a list to become its parent. initData reads the note id from the intent, loads that
 * note, and then fills both lists, so the RecyclerViews found in initView must already exist. A
 * tap calls moveToFolder or moveToNote. Each rewrites the note's folder and parent, saves it,
 * recounts the folders it touches, syncs through NetNoteDao, posts RefreshNoteEvent and finishes
 * the screen.
 */
package com.zensatra.superplan.activity.note;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import api.constants.IntentExtras;
import app.db.NoteDao;
import app.db.NoteFolderDao;
import markdown.MarkdownRendererBuilder;
import markdown.MarkdownImagePlugin;
import app.note.NoteUtils;
import app.util.AppPrefs2;
import app.util.AppPrefs;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.event.note.NoteRemoveEvent;
import com.zensatra.superplan.bean.event.note.RefreshNoteEvent;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.db.model.NoteFolder;
import com.zensatra.superplan.netdao.NetNoteDao;
import com.zensatra.superplan.utils.DateTimeUtils;
import com.zensatra.superplan.widget.note.SpacingItemDecoration;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import androidx.appcompat.app.ActionBar;

/**
 * 笔记移动目标流程对应的界面实现。
 */
public class MoveNoteActivity extends BaseActivity {

    private RecyclerView folderList ;
    private RecyclerView noteList ;
    private NoteDao noteDao  ;
    private NoteFolderDao folderDao ;
    private FolderTargetAdapter folderAdapter ;
    private NoteTargetAdapter noteAdapter ;
    /**
     * Id of the note being moved. Both move methods load a fresh copy by this id instead of
     * reusing the note field.
     */
    private String noteId;
    /**
     * Loaded once in initData and used to filter both target lists. The move methods read only its
     * editBeanId, and only when posting NoteRemoveEvent.
     */
    private Note note;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_move_note);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("页面移动至");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void initData() {

        noteDao = new NoteDao(this) ;
        folderDao = new NoteFolderDao(this) ;
        //传递过来 笔记id
        noteId = getIntent().getStringExtra(IntentExtras.NOTE_ID);
        note = noteDao.getNoteById(noteId);

        loadFolders();
        loadNotes();
    }

    /**
     * 加载文件夹数据
     */
    private void loadFolders() {
        // Four columns per row.
        GridLayoutManager SpangLayoutManager = new GridLayoutManager(this, 4) ; //网格模式
        folderList.setLayoutManager(SpangLayoutManager);
        // Only the vertical spacing is set; the horizontal spacing is 0.
        folderList.addItemDecoration(new SpacingItemDecoration(0 , getResources().getDimensionPixelSize(R.dimen.margin_medium) , this));
        folderAdapter = new FolderTargetAdapter(this) ;
        folderList.setAdapter(folderAdapter);

        // This local list shadows the RecyclerView field of the same name, so below this line
        // folderList means the data list.
        List<NoteFolder> folderList = folderDao.queryAll() ;

        //去除 当前笔记所在的文件夹
        if(!TextUtils.isEmpty(note.getFolderId())){
            for(NoteFolder _folder : folderList){
                if(_folder.getFolderId().equals(note.getFolderId())){
                    folderList.remove(_folder) ;
                    // The break comes right after remove, so the for-each iterator never advances
                    // over the changed list. For standard lists that advance would throw
                    // ConcurrentModificationException.
                    break; //跳出循环
                }
            }
        }

        folderAdapter.setList(folderList);
    }

    /**
     * 加载笔记数据
     */
    private void loadNotes() {

        noteList.setLayoutManager(new LinearLayoutManager(this)); //线性布局
        noteAdapter = new NoteTargetAdapter(this);
        noteList.setAdapter(noteAdapter);

        //获取所有的笔记
        List<Note> noteListAll = noteDao.listNotesByUser(AppPrefs2.getUserId());
        // The map is built before any removal. This lets isUnderNote climb through the current
        // note and its parent even after they are dropped from the list.
        Map<String, Note> notesById = new HashMap<>();
        for(Note _n : noteListAll){
            notesById.put(_n.getNoteId(), _n);
        }
        // The current parent is not offered as a target, because the note already sits under it.
        if(!TextUtils.isEmpty(note.getParentId())){
            for(Note _note : noteListAll){
                if(_note.getNoteId().equals(note.getParentId())){
                    //从页面列表中移除 所属的父页面
                    noteListAll.remove(_note);
                    break;
                }
            }
        }

        // A note cannot become its own parent, so it is removed from the targets.
        for(Note _note_1 : noteListAll){
            if(_note_1.getNoteId().equals(noteId)){
                //从页面列表中移除 当前页面
                noteListAll.remove(_note_1);
                break;
            }
        }
        // Pages below the current page are dropped too, so it cannot be placed under its own subtree.
        Iterator<Note> it = noteListAll.iterator();
        while(it.hasNext()){
            if(isUnderNote(it.next(), notesById)){
                it.remove();
            }
        }
        noteAdapter.setList(noteListAll);
    }

    /**
     * Walks up the parent ids starting from the candidate and returns true on reaching noteId. The
     * walk stops when an id is empty or has no entry in byId, because pid then becomes null. The
     * loop allows at most byId.size()+1 steps, so a cycle in the parent ids still ends. Example:
     * moving A, where B's parent is A and C's parent is B. For C, pid is B, which is not A.
     * Looking up B gives pid A, which equals noteId, so C is dropped.
     */
    private boolean isUnderNote(Note candidate, Map<String, Note> byId) {
        String pid = candidate.getParentId();
        for(int i = 0; i <= byId.size() && !TextUtils.isEmpty(pid); i++){
            if(pid.equals(noteId)){
                return true;
            }
            Note parent = byId.get(pid);
            pid = parent == null ? null : parent.getParentId();
        }
        return false;
    }

    @Override
    protected void initView() {
        folderList  = findViewById(R.id.move_note_folder_list);
        noteList  = findViewById(R.id.move_note_note_list);
    }


    /**
     * Lists the notes that can become the new parent. Tapping one moves the current note under it.
     */
    public class NoteTargetAdapter extends BaseQuickAdapter<Note , BaseViewHolder> {
        //文字格式化
        private MarkdownRendererBuilder contentFormatter =  MarkdownRendererBuilder.builder(MoveNoteActivity.this)
                .usePlugin(MarkdownImagePlugin.create(MoveNoteActivity.this)).build();

        /**
         * The data starts empty and loadNotes fills it through setList. The context argument is
         * not used.
         */
        public NoteTargetAdapter(Context context) {
            super(R.layout.note_list_item, null);
        }

        @Override
        protected void convert(BaseViewHolder holder, Note obj) {
            holder.setText(R.id.note_list_item_content , contentFormatter.render(obj.getContent())) ;
            holder.setText(R.id.note_list_item_time , obj.getUpdateTime()) ;

            if(TextUtils.isEmpty(obj.getNoteTitle())){
                holder.setGone(R.id.note_list_item_title , true) ;
            }else{
                holder.setGone(R.id.note_list_item_title , false) ;
                holder.setText(R.id.note_list_item_title , obj.getNoteTitle()) ;
            }

            ImageView colorImg = holder.getView(R.id.note_list_item_color);
            // Colors 1 to 8 map to shape backgrounds. Any other value sets no background.
            if(obj.getNoteColor() == 1){
                colorImg.setBackgroundResource(R.drawable.note_shape_color_one);
            }else if(obj.getNoteColor() == 2){
                colorImg.setBackgroundResource(R.drawable.note_shape_color_two);
            }else if(obj.getNoteColor() == 3){
                colorImg.setBackgroundResource(R.drawable.note_shape_color_three);
            }else if(obj.getNoteColor() == 4){
                colorImg.setBackgroundResource(R.drawable.note_shape_color_four);
            }else if(obj.getNoteColor() == 5){
                colorImg.setBackgroundResource(R.drawable.note_shape_color_five);
            }else if(obj.getNoteColor() == 6){
                colorImg.setBackgroundResource(R.drawable.note_shape_color_six);
            }else if(obj.getNoteColor() == 7){
                colorImg.setBackgroundResource(R.drawable.note_shape_color_seven);
            }else if(obj.getNoteColor() == 8){
                colorImg.setBackgroundResource(R.drawable.note_shape_color_eight);
            }

            holder.itemView.setOnClickListener(view -> moveToNote(obj , view));
        }

        /**
         * 移动到其它笔记中去了
         * @param obj 目标父级笔记
         * @param itemView 被点击的条目
         */
        private void moveToNote(Note obj , View itemView) {
            //获取当前笔记
            Note note = noteDao.getNoteById(noteId);
            // The old folder and parent are read before they are overwritten. They decide which
            // cleanup branch runs below.
            String folderId = note.getFolderId();
            String parentId = note.getParentId() ;

            // The folder is cleared because a child note lives under its parent and not in a
            // folder. The attribute json and the edit bean id are reset along with the move.
            note.setFolderId("");
            note.setParentId(obj.getNoteId()); //设置父级id
            note.setNoteAttrListJson(""); //清空属性json
            note.setEditBeanId("");
            // The note is saved before the old folder is recounted, so countNotesInFolder no
            // longer includes it.
            noteDao.update(note);

            // The moved note is synced first. The parent is sent only after exportNoteToMarkdown has
            // changed its content.
            NetNoteDao.requestUpdateNote(MoveNoteActivity.this , note);

            //给父级笔记内容添加当前笔记的内容
            NoteUtils.exportNoteToMarkdown(MoveNoteActivity.this , obj , note);
            // Sent after export, so the server receives the parent content that already contains
            // the moved note.
            NetNoteDao.requestUpdateNote(MoveNoteActivity.this , obj);


            // At most one cleanup runs. A note that came from a folder gets that folder recounted.
            // A note that came from a parent gets a NoteRemoveEvent instead.
            if(!TextUtils.isEmpty(folderId)){  //存在 则修改文件夹下面的笔记数量、修改时间等

                //更新原来的文件夹
                NoteFolder folder = folderDao.queryByFolderId(folderId) ;
                // The count runs after the update above. For example, a folder holding 5 notes now
                // reports 4.
                folder.setNoteCount(noteDao.countNotesInFolder(folderId)); //更新文件夹下面页面个数
                folder.setUpdateTime(DateTimeUtils.formatDateTime(System.currentTimeMillis())); //修改更新时间
                folderDao.update(folder);
                AppPrefs.setFolderUpdateTime(DateTimeUtils.getCurrentDateTime()); //当前文件夹的修改时间

                //同步到服务器
                NetNoteDao.updateFolder(MoveNoteActivity.this , folder.getFolderId() , folder.getNoteCount() , folder.getFolderTitle() ,
                        folder.getFolderColor() , folder.getUpdateTime(),null);

            }else if(!TextUtils.isEmpty(parentId)){

                //发送移除文件的信号
                EventBus.getDefault().post(new NoteRemoveEvent(noteId , (TextUtils.isEmpty(MoveNoteActivity.this.note.getEditBeanId()))?0:Long.parseLong(MoveNoteActivity.this.note.getEditBeanId()))) ;

            }


            //笔记更新信号
            EventBus.getDefault().post(new RefreshNoteEvent()) ;
            finish();
        }
    }

    /**
     * Grid of target folders. The folder icon follows the folder color, with 0 as the default
     * icon.
     */
    public class FolderTargetAdapter extends BaseQuickAdapter<NoteFolder, BaseViewHolder> {

        public FolderTargetAdapter(Context context) {
            super(R.layout.note_grid_item, null);
        }

        @Override
        protected void convert(BaseViewHolder holder, NoteFolder item) {
            ImageView img = holder.getView(R.id.note_folder_list_item_img);
            // Colors 0 to 11 each have an icon. Any other value sets no image.
            if (item.getFolderColor() == 0) {
                img.setImageResource(R.drawable.ic_notebook_default);
            } else if (item.getFolderColor() == 1) {
                img.setImageResource(R.drawable.ic_notebook_one);
            } else if (item.getFolderColor() == 2) {
                img.setImageResource(R.drawable.ic_notebook_two);
            } else if (item.getFolderColor() == 3) {
                img.setImageResource(R.drawable.ic_notebook_three);
            } else if (item.getFolderColor() == 4) {
                img.setImageResource(R.drawable.ic_notebook_four);
            } else if (item.getFolderColor() == 5) {
                img.setImageResource(R.drawable.ic_notebook_five);
            } else if (item.getFolderColor() == 6) {
                img.setImageResource(R.drawable.ic_notebook_six);
            } else if (item.getFolderColor() == 7) {
                img.setImageResource(R.drawable.ic_notebook_seven);
            } else if (item.getFolderColor() == 8) {
                img.setImageResource(R.drawable.ic_notebook_eight);
            } else if (item.getFolderColor() == 9) {
                img.setImageResource(R.drawable.ic_notebook_nine);
            } else if (item.getFolderColor() == 10) {
                img.setImageResource(R.drawable.ic_notebook_ten);
            } else if (item.getFolderColor() == 11) {
                img.setImageResource(R.drawable.ic_notebook_eleven);
            }

            holder.setText(R.id.note_folder_list_item_title, item.getFolderTitle());
            holder.setText(R.id.note_folder_list_item_count, String.valueOf(item.getNoteCount()));

            holder.itemView.setOnClickListener(view -> moveToFolder(item , view));
        }

        /**
         * 移动到对应的文件夹中去
         * @param obj 点击的目标文件夹
         * @param itemView 被点击的条目
         */
        private void moveToFolder(NoteFolder obj , View itemView) {
            // Moves the note into the tapped folder. Both the target folder and the old folder are
            // recounted from the database after the note is saved.
            String targetFolderId = obj.getFolderId() ; //目标文件夹Id

            Note note = noteDao.getNoteById(noteId);
            String folderId = note.getFolderId(); //先获取
            String parentId = note.getParentId() ;


            //更新笔记
            note.setFolderId(targetFolderId);
            // A note in a folder has no parent, so the parent id is cleared.
            note.setParentId(""); //清空父级id
            note.setNoteAttrListJson(""); //清空属性json
            note.setEditBeanId("");
            noteDao.update(note);

            //更新目标文件夹
            obj.setNoteCount(noteDao.countNotesInFolder(targetFolderId)); //更新数量
            obj.setUpdateTime(DateTimeUtils.formatDateTime(System.currentTimeMillis())); //更新时间
            folderDao.update(obj);
            AppPrefs.setFolderUpdateTime(DateTimeUtils.getCurrentDateTime());

            NetNoteDao.updateFolder(MoveNoteActivity.this , obj.getFolderId() , obj.getNoteCount() , obj.getFolderTitle() ,
                    obj.getFolderColor() , obj.getUpdateTime(),null);

            // As in moveToNote, only one branch runs: recount the old folder, or announce removal
            // from the old parent.
            if(!TextUtils.isEmpty(folderId)){
                //判断是否 有存在当前文件夹，存在则 更新当前文件夹笔记数量
                //更新当前文件夹
                NoteFolder folder = folderDao.queryByFolderId(folderId);
                folder.setNoteCount(noteDao.countNotesInFolder(folderId));
                folder.setUpdateTime(DateTimeUtils.formatDateTime(System.currentTimeMillis())); //修改更新时间
                folderDao.update(folder);
                AppPrefs.setFolderUpdateTime(DateTimeUtils.getCurrentDateTime());

                //更新文件夹信息
                NetNoteDao.updateFolder(MoveNoteActivity.this , folder.getFolderId() , folder.getNoteCount() , folder.getFolderTitle() ,
                        folder.getFolderColor() , folder.getUpdateTime(),null);

            }else if(!TextUtils.isEmpty(parentId)){
                //发送移除文件的信号
                EventBus.getDefault().post(new NoteRemoveEvent(noteId , (TextUtils.isEmpty(MoveNoteActivity.this.note.getEditBeanId()))?0:Long.parseLong(MoveNoteActivity.this.note.getEditBeanId()))) ;
            }

            // Here the note is synced last, after both folders have been updated and sent.
            NetNoteDao.requestUpdateNote(MoveNoteActivity.this , note);

            EventBus.getDefault().post(new RefreshNoteEvent()) ;
            finish();
        }
    }

}

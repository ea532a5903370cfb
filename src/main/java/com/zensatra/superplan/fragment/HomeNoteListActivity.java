/*
 * Shows the notes of one folder as a paged list read from the local note database. When the first
 * local page is empty, it fetches the folder from the server, stores the result, and rereads it
 * locally. initData takes the folder id from the intent and loads page 1, load-more advances
 * currentPage, and both refresh paths reset it to 1. Event-bus handlers patch, insert or remove
 * single rows when notes are saved or deleted elsewhere.
 */
package com.zensatra.superplan.fragment;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.event.note.NoteDeleteEvent;
import com.zensatra.superplan.bean.event.note.NoteSavedEvent;
import com.zensatra.superplan.bean.event.note.RefreshNoteEvent;
import com.zensatra.superplan.bean.response.NoteListRspBean;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.db.model.NoteFolder;
import com.zensatra.superplan.netdao.NetNoteDao;
import com.zensatra.superplan.widget.LoadMoreView;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import api.constants.IntentExtras;
import app.adapter.NoteListAdapter3;
import app.db.NoteDao;
import app.db.NoteFolderDao;
import app.util.Navigator;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

public class HomeNoteListActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener {

    private LinearLayout loadingLayout;
    private RecyclerView recyclerView;
    private NoteListAdapter3 adapter;
    private int currentPage = 1;
    private String folderId;
    private NoteDao noteRepository;
    private NoteFolderDao folderRepository;
    private ActionBar actionBar;
    private TextView titleView;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_folder);
    }

    @Override
    protected void initView() {
        noteRepository = new NoteDao(this);
        folderRepository = new NoteFolderDao(this);
        loadingLayout = findViewById(R.id.loadingLayout);
        recyclerView = findViewById(R.id.recyclerView);
        titleView = findViewById(R.id.message);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Load-more is enabled with this activity as the listener, so reaching the list end calls
        // onLoadMore. loadNotes ends it once a page comes back empty.
        adapter = new NoteListAdapter3(this);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);

        recyclerView.setAdapter(adapter);

    }


    @Override
    protected void setListener() {

    }

    /**
     * Every indicator is cleared first, so no path leaves a spinner running. Page 1 replaces the
     * list; if it is empty, it also shows the no-notes view and asks the server. Later pages are
     * appended, and an empty one calls loadMoreEnd, which stops further onLoadMore calls. For
     * example, page 3 with no rows appends nothing and ends paging.
     */
    private void loadNotes(int page) {
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        adapter.getLoadMoreModule().loadMoreComplete();

        List<Note> temp = noteRepository.listNotesInFolderPage(folderId, page);
        if (page == 1) {
            if (temp.size() == 0) {
                adapter.setList(temp);
                adapter.setEmptyView(R.layout.layout_no_notes);
                fetchNotesFromServer();
            } else {
                //第一页,本地有数据,就setData
                adapter.setList(temp);
            }
        } else {
            //第N页,追加数据,没有更多数据时结束加载
            adapter.addData(temp);
            if (temp.size() == 0) {
                adapter.getLoadMoreModule().loadMoreEnd();
            }
        }
    }

    private void fetchNotesFromServer() {

        // On code "1", the notes are saved locally and page 1 is reread, but only when at least
        // one arrived. The reread therefore finds rows and does not call back here, so the fetch
        // cannot loop. An empty result keeps the no-notes view, and failures change nothing.
        NetNoteDao.findFolderAllNoteList(this, folderId, new NetNoteDao.OnNoteListListener() {


            @Override
            public void onSuccess(NoteListRspBean rspBean) {
                refreshLayout.setRefreshing(false);
                if ("1".equals(rspBean.getBody().getCode())) {
                    List<Note> notes = rspBean.getBody().getNoteList();
                    noteRepository.insertAll(notes);
                    if (notes != null && notes.size() > 0) {
                        currentPage = 1;
                        loadNotes(currentPage);
                    }
                }

            }

            @Override
            public void onFailed(int errCode, String errMsg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


    // 加载下一页
    @Override
    public void onLoadMore() {
        // The page is incremented before loading, so after page 1 the first call loads page 2.
        currentPage++;
        loadNotes(currentPage);
    }


    @Override
    protected void initData() {
        folderId = getIntent().getStringExtra(IntentExtras.folderId);
        // The title is set here only if settingActionBar has already stored the action bar.
        // settingActionBar does its own lookup with whatever folderId holds when it runs.
        if (null != actionBar) {
            NoteFolder folder = folderRepository.queryByFolderId(folderId);
            if (folder != null) {
                titleView.setText(folder.getFolderTitle());
            }
        }
        currentPage = 1;
        loadNotes(currentPage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.noteadd, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_add) {//新建笔记。
            //新建笔记
            Navigator.openNoteDetailBasic(this, folderId,"", "");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
        // 设置标题栏左侧按钮。
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        // Shows the matching folder's title, or clears the title when no folder has this id.
        NoteFolder folder = folderRepository.queryByFolderId(folderId);
        if (folder != null) {
            titleView.setText(folder.getFolderTitle());
        } else {
            titleView.setText("");
        }
    }

    @Override
    protected boolean shouldBindEvent() {
        // Returning true opts into the base activity's event binding, which the @Subscribe
        // handlers below rely on.
        return true;
    }

    @Override
    protected void onIRefresh() {
        currentPage = 1;
        loadNotes(currentPage);
    }

    @Subscribe
    public void onNoteDeleteEvent(NoteDeleteEvent event) {
        String noteId = event.getNoteId();
        int i = adapter.indexOfNoteId(noteId);
        // A negative index means the note is not loaded, so nothing changes. Removing the last row
        // brings back the no-notes view.
        if (i >= 0) {
            adapter.removeAt(i);
            if (adapter.getData().size() == 0) {
                adapter.setEmptyView(R.layout.layout_no_notes);
            }
        }
    }

    @Subscribe
    public void onNoteSavedEvent(NoteSavedEvent event) {
        String noteId = event.getNoteId();
        // The saved note is reread from the database. If it is already listed, four fields are
        // copied onto the existing item and only that row is redrawn. Otherwise it is inserted at
        // the top only when flagged as new, so edits to unloaded notes are dropped.
        Note note = noteRepository.getNoteById(noteId);
        int i = adapter.indexOfNoteId(noteId);
        if (i >= 0) {
            Note oldNote = adapter.getItem(i);
            oldNote.setNoteTitle(note.getNoteTitle());
            oldNote.setNoteColor(note.getNoteColor());
            oldNote.setContent(note.getContent());
            oldNote.setJsonContent(note.getJsonContent());
            adapter.notifyItemChanged(i);
        } else {
            if (event.isNewAdd()) {//新增一个笔记
                adapter.addData(0, note);
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Subscribe
    public void onRefreshNoteEvent(RefreshNoteEvent event) {
        currentPage = 1;
        loadNotes(currentPage);
    }
}

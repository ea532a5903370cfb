/*
 * Pages through the server's note templates with a BaseQuickAdapter and its load-more module.
 * loadPage requests one page. On success, pageIndex records that page, page 1 replaces the list
 * and later pages are appended, and the load-more state depends on whether the page came back
 * empty. Scrolling to the end asks for pageIndex + 1, and a tap opens that template by its note
 * id.
 */
package com.zensatra.superplan.activity.note;

import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.response.NoteListRspBean;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.netdao.NetNoteDao;

import java.util.List;

import app.util.Navigator;
import app.util.UiHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * The note templates on the server, page by page; a tap opens the template in the note editor.
 */
public class ShowTemplateNoteActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TemplateAdapter adapter;
    /**
     * This is the last page that loaded successfully. A failed request leaves it unchanged, so the
     * next attempt asks for the same page again.
     */
    private int pageIndex = 1;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_show_template_note);
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.template_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TemplateAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        loadPage(1);
    }

    @Override
    protected void setListener() {
        adapter.setOnItemClickListener((a, view, position) -> Navigator.openTemplateNote(this, adapter.getItem(position).getNoteId()));
        // For example, after pages 1 and 2 have loaded, pageIndex is 2 and the next scroll
        // requests page 3.
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadPage(pageIndex + 1));
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("笔记模板");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void loadPage(int page) {
        NetNoteDao.findTemplateNoteList(this, page, new NetNoteDao.OnNoteListListener() {
            @Override
            public void onSuccess(NoteListRspBean result) {
                List<Note> notes = result.getBody().getNoteList();
                pageIndex = page;
                // Page 1 replaces the whole list, even when the reply holds no list; later pages
                // are appended only when their list is non-null.
                if (page == 1) adapter.setList(notes);
                else if (notes != null) adapter.addData(notes);
                // A null or empty page ends load-more so no further pages are requested; otherwise
                // the footer is reset for the next page.
                if (notes == null || notes.isEmpty()) adapter.getLoadMoreModule().loadMoreEnd();
                else adapter.getLoadMoreModule().loadMoreComplete();
            }

            @Override
            public void onFailed(int code, String message) {
                UiHelper.showToast(message);
                // Marks the load as failed in the load-more footer, and pageIndex stays where it
                // was.
                adapter.getLoadMoreModule().loadMoreFail();
            }
        });
    }

    /**
     * Implementing LoadMoreModule is what gives this adapter the getLoadMoreModule used by the
     * activity.
     */
    private static class TemplateAdapter extends BaseQuickAdapter<Note, BaseViewHolder> implements LoadMoreModule {
        TemplateAdapter() {
            super(R.layout.item_template_note);
        }

        @Override
        protected void convert(BaseViewHolder holder, Note note) {
            // Templates without a title show 无标题 (untitled).
            holder.setText(R.id.template_title, TextUtils.isEmpty(note.getNoteTitle()) ? "无标题" : note.getNoteTitle());
        }
    }
}

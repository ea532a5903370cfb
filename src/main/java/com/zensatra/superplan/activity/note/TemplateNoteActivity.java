package com.zensatra.superplan.activity.note;

import android.view.Menu;
import android.view.MenuItem;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.NoteRspBean;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.netdao.NetNoteDao;

import app.fragment.SelectFolderSheetFragment;
import app.util.UiHelper;

/**
 * A template note, opened in the note editor: a template that is not stored here is fetched from
 * the template list on the server. Its "save" keeps a copy, with its sub-notes, in a folder the user
 * picks (SelectFolderSheetFragment).
 */
public class TemplateNoteActivity extends NoteDetailActivity {

    @Override
    protected void loadFullNote() {
        requestNote();
    }

    @Override
    protected void requestNote() {
        NetNoteDao.findTemplateNote(this, mNoteId, new NetNoteDao.OnNoteListener() {
            @Override
            public void onSuccess(NoteRspBean rspBean) {
                Note note = rspBean.getBody().getNote();
                if ("1".equals(rspBean.getBody().getCode()) && note != null) {
                    mInitNote = note;
                    initNote(note);
                } else {
                    UiHelper.showToast(rspBean.getBody().getMessage());
                }
            }

            @Override
            public void onFailed(int code, String message) {
                UiHelper.showToast(message);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.menu_save).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save && mInitNote != null) {
            new SelectFolderSheetFragment(mInitNote).show(getSupportFragmentManager(), SelectFolderSheetFragment.TAG);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

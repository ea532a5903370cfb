package app.fragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zensatra.superplan.bean.response.NoteListRspBean;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.netdao.NetNoteDao;

import app.adapter.NoteListAdapter2;

/**
 * Recommended shared notes, paged by page index (the number of full pages already shown).
 */
public class RecommendNoteFragment extends RecommendListFragment<Note> {
    private static final int PAGE_SIZE = 20;

    @Override
    protected BaseQuickAdapter<Note, ?> createAdapter() {
        return new NoteListAdapter2(getActivity(), false);
    }

    @Override
    protected void loadPage(Note last) {
        if (last != null && adapter.getData().size() % PAGE_SIZE != 0) {
            // the last page shown was not full: there is no next one
            showPage(false, null);
            return;
        }
        int pageIndex = last == null ? 0 : adapter.getData().size() / PAGE_SIZE;
        NetNoteDao.findRecommendNoteList(getActivity(), pageIndex, new NetNoteDao.OnNoteListListener() {
            @Override
            public void onSuccess(NoteListRspBean data) {
                showPage(last == null, data.getBody().getNoteList());
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                pageFailed();
            }
        });
    }
}

/*
 * Shows the user's shared notes as a paged list, with an empty-note prompt as its header and a
 * grid of note folders as its footer, and keeps both in step through event-bus handlers.
 * onCreateView creates the note and folder stores. onViewCreated builds the list once per view,
 * requests page 1 and builds the folder grid from the folder store. Load-more requests the next
 * page, and a failed page steps the counter back. Events insert a fetched note, remove notes
 * together with their shortcuts, reload the folder grid from the store, or pop the child back
 * stack.
 */
package app.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.note.AddSharedNoteEvent;
import com.zensatra.superplan.bean.event.note.BackFragmentEvent;
import com.zensatra.superplan.bean.event.note.NewFolderEvent;
import com.zensatra.superplan.bean.event.note.NoteDeleteEvent;
import com.zensatra.superplan.bean.event.note.NoteSavedEvent;
import com.zensatra.superplan.bean.event.note.RefreshNoteEvent;
import com.zensatra.superplan.bean.event.note.RemoveSharedNoteEvent;
import com.zensatra.superplan.bean.response.NoteListRspBean;
import com.zensatra.superplan.bean.response.NoteRspBean;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.db.model.NoteFolder;
import com.zensatra.superplan.netdao.NetNoteDao;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.widget.LoadMoreView;
import com.zensatra.superplan.widget.note.SpacingItemDecoration;

import java.util.Arrays;
import java.util.List;

import app.adapter.NoteFolderAdapter;
import app.adapter.NoteListAdapter2;
import app.db.NoteDao;
import app.db.NoteFolderDao;
import app.util.AppPrefs;
import app.util.Navigator;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

import org.greenrobot.eventbus.Subscribe;

public class SharedNoteFragment extends BaseFragment implements View.OnClickListener, OnLoadMoreListener {

    /**
     * Adds the extra-large bottom margin only to the view at the adapter's last position; for
     * example, with 5 items only position 4 gets it. It is an inner class because it reads the
     * fragment's resources.
     */
    public class BottomSpaceDecoration extends RecyclerView.ItemDecoration  {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            int totalItemCount = parent.getAdapter().getItemCount();

            if (pos == totalItemCount - 1) {
                outRect.bottom = getResources().getDimensionPixelSize(R.dimen.base_margin_xlarge);
            }
        }
    }

    // views
    private RecyclerView recyclerView;

    private TextView emptyText;
    private View footerView;
    private RecyclerView folderRecyclerView;
    private NoteListAdapter2 noteAdapter;
    private NoteFolderAdapter folderAdapter;

    // data
    private NoteDao noteStore;
    private NoteFolderDao folderStore;

    /**
     * The number of the last page requested; onDestroyView resets it to 1.
     */
    private int page = 1;

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shared_note2, container, false);

        // The stores are created here because onViewCreated, which runs next, reads folderStore
        // through setupFolderList.
        folderStore = new NoteFolderDao(getActivity());
        noteStore = new NoteDao(getActivity());

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The null check runs this setup once per view; onDestroyView clears the field so a new
        // view is set up again with its own list and adapters.
        if (recyclerView == null) {
            recyclerView = view.findViewById(R.id.f_shared_note_recyclerview2);
            recyclerView.addItemDecoration(new BottomSpaceDecoration());
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            noteAdapter = new NoteListAdapter2(getActivity(), false);
            noteAdapter.getLoadMoreModule().setEnableLoadMore(true);
            noteAdapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
            noteAdapter.getLoadMoreModule().setOnLoadMoreListener(this);
            recyclerView.setAdapter(noteAdapter);

            View emptyView = View.inflate(getActivity(), R.layout.view_empty_note, null);
            // The empty prompt is added as a header, not as an empty view, so it stays above the
            // notes whatever data loads.
            noteAdapter.addHeaderView(emptyView);
            // The prompt's create_note text opens the add-shared-note screen through onClick.
            emptyText = emptyView.findViewById(R.id.create_note);

            // Page 1 is requested before the footer exists; setupFolderList attaches the footer
            // later, and it uses the noteAdapter created above.
            loadSharedNotes(page);
            setEmptyClickListener();

            footerView = View.inflate(getActivity(), R.layout.view_head_note_list, null);
            folderRecyclerView = footerView.findViewById(R.id.folder_recyclerview);
            setupFolderList();
            footerView.findViewById(R.id.joinShared).setOnClickListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
        // Resetting the page makes the next view's first request ask for page 1 again.
        page = 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_note:
            case R.id.joinShared:
                Navigator.openAddSharedNote(getActivity());
                break;
        }
    }

    private void setupFolderList() {
        // The folder grid has 4 columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        folderRecyclerView.setLayoutManager(gridLayoutManager);
        SpacingItemDecoration itemDecoration =
                new SpacingItemDecoration(0, getResources().getDimensionPixelSize(R.dimen.base_margin_large), getActivity());
        folderRecyclerView.addItemDecoration(itemDecoration);

        folderAdapter = new NoteFolderAdapter(getActivity(), this);
        folderRecyclerView.setAdapter(folderAdapter);
        List<NoteFolder> folders = folderStore.queryAll();
        folderAdapter.setList(folders);

        // The folder grid is attached as the note list's footer, so it scrolls below the notes.
        noteAdapter.addFooterView(footerView);
    }

    private void loadSharedNotes(int page) {
        NetNoteDao.findUserSharedNoteList(getActivity(), page, new NetNoteDao.OnNoteListListener() {

            @Override
            public void onSuccess(NoteListRspBean rspBean) {
                // The load-more state is completed before the code is checked. A code other than
                // "1" leaves the list unchanged and shows no message.
                noteAdapter.getLoadMoreModule().loadMoreComplete();
                if ("1".equals(rspBean.getBody().getCode())) {
                    List<Note> notes = rspBean.getBody().getNoteList();
                    if (notes.size() > 0) {
                        // A non-empty first page replaces the whole list; later pages are
                        // appended to it.
                        if (page == 1) {
                            noteAdapter.setList(null);
                        }
                        noteAdapter.addData(notes);
                    } else {
                        // An empty page ends load-more, so no more pages are asked for.
                        noteAdapter.getLoadMoreModule().loadMoreEnd();
                    }
                }
            }

            @Override
            public void onFailed(int statusCode, String errorResponse) {
                noteAdapter.getLoadMoreModule().loadMoreFail();
                // For example, if load-more raised page to 3 and the request fails, the field goes
                // back to 2, and the next load-more asks for 3 again; a failed page 1 leaves the
                // field at 1.
                if (page > 1) {
                    SharedNoteFragment.this.page = page - 1;
                }
            }
        });
    }

    private void setEmptyClickListener() {
        emptyText.setOnClickListener(this);
    }

    @Subscribe
    public void onAddSharedNoteEvent(AddSharedNoteEvent event) {
        String noteId = event.getNoteId();
        // The pinned shortcut for the note is enabled before the note is fetched, whatever the
        // fetch returns.
        CommonUtils.enablePinnedShortcut(getActivity(), noteId);
        NetNoteDao.findNote(getActivity(), noteId, new NetNoteDao.OnNoteListener() {

            @Override
            public void onSuccess(NoteRspBean rspBean) {
                if ("1".equals(rspBean.getBody().getCode())) {
                    Note note = rspBean.getBody().getNote();
                    boolean foundInList = false;
                    // The list is checked by note id, so a note already shown is not inserted a
                    // second time; a new note goes to the top.
                    for (Note n2: noteAdapter.getData()) {
                        if (n2.getNoteId().equals(note.getNoteId())) {
                            foundInList = true;
                            break;
                        }
                    }
                    if (! foundInList) {
                        noteAdapter.addData(0, note);
                    }
                }
            }

            @Override
            public void onFailed(int statusCode, String errorResponse) {}
        });
    }

    @Override
    public void onLoadMore() {
        // Pre-increment: the next page number is requested; if it fails, onFailed steps the field
        // back so the page can be asked for again.
        loadSharedNotes(++ page);
    }

    @Subscribe
    public void onNoteSavedEvent(NoteSavedEvent event) {
        // The folder grid is reloaded from the store only when the saved note is a new one.
        if (event.isNewAdd()) {
            List<NoteFolder> folders = folderStore.queryAll();
            folderAdapter.setList(folders);
        }
    }

    @Subscribe
    public void onNoteDeleteEvent(NoteDeleteEvent event) {
        String noteId = event.getNoteId();
        // indexOfNote returns a negative index when the note is not in the list; the folder grid
        // is reloaded from the store either way.
        int index = noteAdapter.indexOfNote(noteId);
        if (index >= 0) {
            noteAdapter.removeAt(index);
            // When the last note is removed, a freshly inflated empty prompt is added as a header
            // unless a header is already present.
            if (noteAdapter.getData().size() == 0 && !noteAdapter.hasHeaderLayout()) {
                View emptyView = View.inflate(getActivity(), R.layout.view_empty_note, null);
                noteAdapter.addHeaderView(emptyView);
            }
        }

        List<NoteFolder> folders = folderStore.queryAll();
        folderAdapter.setList(folders);
    }

    @Subscribe
    public void onBackFragmentEvent(BackFragmentEvent event) {
        popChildFragment();
    }

    @Subscribe
    public void onNewFolderEvent(NewFolderEvent event) {
        List<NoteFolder> folders = folderStore.queryAll();

        folderAdapter.setList(folders);
    }

    @Subscribe
    public void onRemoveSharedNoteEvent(RemoveSharedNoteEvent event) {
        String noteId = event.getNoteId();

        int resultIndex = noteAdapter.indexOfNote(noteId);
        // The local record supplies the parent id and the title that are used for shortcut
        // removal.
        Note note = noteStore.getNoteById(noteId);

        // If the note itself is not in the list, its parent's entry is removed instead, along with
        // the parent's shortcuts; if the note is in the list, only its own shortcuts go.
        if (resultIndex < 0) {
            //查找父类笔记是否在分享列表
            if (note != null) {
                String parentId = note.getParentId();
                resultIndex = noteAdapter.indexOfNote(parentId);
                // 删除父类相关的所有快捷方式
                CommonUtils.removeShortcuts(getActivity(), note.getNoteTitle(), Arrays.asList(note.getParentId()));
            }
        } else {
            if (note != null) {
                CommonUtils.removeShortcuts(getActivity(), note.getNoteTitle(), Arrays.asList(noteId));
            }
        }

        // When neither the note nor its parent is in the list, or the note is missing from the
        // store, nothing is removed.
        if (resultIndex >= 0) {
            noteAdapter.removeAt(resultIndex);
            if (noteAdapter.getData().size() == 0 && !noteAdapter.hasHeaderLayout()) {
                View emptyView = View.inflate(getActivity(), R.layout.view_empty_note, null);
                noteAdapter.addHeaderView(emptyView);
            }
        }
    }

    @Subscribe
    public void onRefreshNoteEvent(RefreshNoteEvent event) {
        List<NoteFolder> folders = folderStore.queryAll();

        folderAdapter.setList(folders);
    }

    public boolean popChildFragment() {
        if (! isAdded()) {
            return false;
        }
        // The last query is cleared on every call while the fragment is added, even when there is
        // nothing to pop.
        AppPrefs.setLastQuery("");
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }
}

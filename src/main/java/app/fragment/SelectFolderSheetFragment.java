/*
 * A bottom sheet that lists local note folders in a grid; tapping a folder stores the given note
 * in it under a new id. The note object is changed in place: it gets a fresh snowflake id, folder,
 * owner and times. When the server reports child notes for its originNoteId, the EditBean ids in
 * its jsonContent are renumbered and matching children are given new ids and re-parented. Each
 * note is inserted through NoteDao and uploaded. After that the folder's note count is recounted,
 * saved and sent to the server, RefreshNoteEvent is posted, and the sheet closes.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.reflect.TypeToken;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.note.RefreshNoteEvent;
import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.bean.note.NoteAttr;
import com.zensatra.superplan.bean.response.AddNoteRspData;
import com.zensatra.superplan.bean.response.NoteListRspBean;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.db.model.NoteFolder;
import com.zensatra.superplan.netdao.NetNoteDao;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.utils.DateTimeUtils;
import com.zensatra.superplan.widget.note.SpacingItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.util.AppPrefs;
import app.util.AppPrefs2;
import app.util.UiHelper;
import app.note.SnowflakeIdGenerator;
import app.db.NoteDao;
import app.db.NoteFolderDao;

public class SelectFolderSheetFragment extends BottomSheetDialogFragment {

    public static String TAG = "SelectFolderSheetDialogFragment";

    private RecyclerView folderList;
    private FolderAdapter adapter;
    private NoteFolderDao noteFolderDao;
    /**
     * Set only by the one-argument constructor; moveToFolder rewrites its ids and fields directly.
     */
    private Note note;
    private NoteDao noteDao;

    /**
     * The system uses this one when it re-creates the sheet after a rotation or a restart.
     * The sheet then closes, since its data came through the other constructor.
     */
    public SelectFolderSheetFragment() {
    }

    public SelectFolderSheetFragment(Note note) {
        this.note = note;
    }

    /**
     * Points an attribute at the new EditBean id as its parent and at the main note id.
     */
    private void fillAttrIds(NoteAttr noteAttr, String parentId, String noteId) {
        noteAttr.setParentId(parentId);
        noteAttr.setNoteId(noteId);
    }

    /**
     * A pending "add" entry is recorded under a fresh queue id before the request. It is deleted,
     * and the server orderId stored, only when the response code is "1"; otherwise the entry
     * stays.
     */
    private void uploadNote(Note note) {
        String queueId = "" + SnowflakeIdGenerator.getInstance().nextId();
        noteDao.addRecorder(queueId, note.getNoteId(), "add");
        NetNoteDao.addNote(getActivity(), note, new NetNoteDao.OnAddNoteDataListener() {
            @Override
            public void onSuccess(AddNoteRspData rspData) {
                if ("1".equals(rspData.getBody().getCode())) {
                    noteDao.deleteRecorder(queueId);
                    noteDao.updateOrderId(note.getNoteId(), rspData.getBody().getOrderId());
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {

            }
        });
    }

    public class FolderAdapter extends BaseQuickAdapter<NoteFolder, BaseViewHolder> {

        public FolderAdapter(Context mContext) {
            super(R.layout.item_select_note_folder_layout, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, NoteFolder item) {
            ImageView imageView = helper.getView(R.id.folder_icon_iv);
            // Colors 0 to 11 each have an icon. Any other value leaves whatever image the recycled
            // view already had.
            if (item.getFolderColor() == 0) {
                imageView.setImageResource(R.mipmap.icon_folder_normal);
            } else if (item.getFolderColor() == 1) {
                imageView.setImageResource(R.mipmap.icon_folder_color_red);
            } else if (item.getFolderColor() == 2) {
                imageView.setImageResource(R.mipmap.icon_folder_color_orange);
            } else if (item.getFolderColor() == 3) {
                imageView.setImageResource(R.mipmap.icon_folder_color_yellow);
            } else if (item.getFolderColor() == 4) {
                imageView.setImageResource(R.mipmap.icon_folder_color_green);
            } else if (item.getFolderColor() == 5) {
                imageView.setImageResource(R.mipmap.icon_folder_color_cyan);
            } else if (item.getFolderColor() == 6) {
                imageView.setImageResource(R.mipmap.icon_folder_color_blue);
            } else if (item.getFolderColor() == 7) {
                imageView.setImageResource(R.mipmap.icon_folder_color_darkblue);
            } else if (item.getFolderColor() == 8) {
                imageView.setImageResource(R.mipmap.icon_folder_color_purple);
            } else if (item.getFolderColor() == 9) {
                imageView.setImageResource(R.mipmap.icon_folder_color_browner);
            } else if (item.getFolderColor() == 10) {
                imageView.setImageResource(R.mipmap.icon_folder_color_gray);
            } else if (item.getFolderColor() == 11) {
                imageView.setImageResource(R.mipmap.icon_folder_color_black);
            }
            helper.setText(R.id.folder_title_tv, item.getFolderTitle());
            helper.setText(R.id.note_count_tv, String.valueOf(item.getNoteCount()));

            helper.itemView.setOnClickListener(v -> moveToFolder(helper, item, v));
        }

        /**
         * The first tap sets this flag. It is cleared only when the child lookup fails, so until
         * then every later tap on any folder returns early.
         */
        private boolean bussy = false;

        /**
         * Used when the child lookup fails or returns a code other than "1". It clears the flag,
         * hides the spinner and lets the sheet be cancelled again.
         */
        private void resetBusy(BaseViewHolder helper) {
            bussy = false;
            helper.setGone(R.id.loading_pb, true);
            SelectFolderSheetFragment.this.setCancelable(true);
        }

        private void moveToFolder(BaseViewHolder helper, NoteFolder item, View v) {
            if (bussy) {
                return;
            }

            // Cancelling is blocked while the request runs, so the sheet stays open until a result
            // arrives.
            SelectFolderSheetFragment.this.setCancelable(false);

            bussy = true;

            helper.setGone(R.id.loading_pb, false);

            //更新本地
            String folderId = item.getFolderId();
            note.getNoteId();
            // The main note's id is replaced before the lookup. Child notes are re-parented to
            // this new id, and the lookup still uses originNoteId.
            String noteId = "" + SnowflakeIdGenerator.getInstance().nextId();
            note.setNoteId(noteId);
            note.setFolderId(folderId);
            note.setUserId(AppPrefs2.getUserId());
            note.setCreateTime(DateTimeUtils.now());
            note.setUpdateTime(DateTimeUtils.now());

            Type type = new TypeToken<List<EditBean>>() {
            }.getType();
            // The content is parsed into EditBeans once; they are renumbered only when the server
            // returns children.
            List<EditBean> editBeans = (List<EditBean>) CommonUtils.createGson().fromJson(note.getJsonContent(), type);


            //查看子节点
            NetNoteDao.findChildNoteList(getActivity(), note.getOriginNoteId(), new NetNoteDao.OnNoteListListener() {
                @Override
                public void onSuccess(NoteListRspBean rspBean) {
                    if ("1".equals(rspBean.getBody().getCode())) {
                        List<Note> noteList = rspBean.getBody().getNoteList();
                        // Example: an EditBean with id 5 gets a new id N. A child whose editBeanId
                        // is "5" then gets its own new noteId, editBeanId "N" and parentId equal
                        // to the main note id. The attributes of both get parentId N and the main
                        // note id.
                        if (noteList != null && noteList.size() > 0) {

                            for (EditBean editBean : editBeans) {
                                String oldId = String.valueOf(editBean.getId());
                                Long newId = SnowflakeIdGenerator.getInstance().nextId();
                                if (editBean.getNoteAttrList() != null) {
                                    for (NoteAttr noteAttr : editBean.getNoteAttrList()) {
                                        fillAttrIds(noteAttr, "" + newId, noteId);
                                    }
                                }

                                // Inside this loop, note is the child note, which shadows the
                                // field that holds the main note.
                                for (Note note : noteList) {
                                    if (note.getEditBeanId().equals(oldId)) {
                                        //子节点重新ID
                                        note.setNoteId("" + SnowflakeIdGenerator.getInstance().nextId());
                                        note.setEditBeanId(String.valueOf(newId));
                                        note.setUserId(AppPrefs2.getUserId());
                                        note.setCreateTime(DateTimeUtils.now());
                                        note.setUpdateTime(DateTimeUtils.now());
                                        note.setParentId(noteId);

                                        List<NoteAttr> noteAttrList = note.getNoteAttrs();
                                        if (noteAttrList != null) {
                                            for (NoteAttr noteAttr : noteAttrList) {
                                                fillAttrIds(noteAttr, "" + newId, noteId);
                                            }
                                            // The attribute JSON is rebuilt because the ids inside
                                            // the attributes have just changed.
                                            String noteAttrJson = CommonUtils.createGson().toJson(noteAttrList);
                                            note.setNoteAttrListJson(noteAttrJson);
                                        }

                                        //更新到数据库
                                        noteDao.insert(note);

                                        //更新到服务器
                                        uploadNote(note);

                                    }
                                }

                                //节点总ID也新
                                editBean.setId(newId);
                            }
                        }

                        //保存主笔记到本地
                        note.setJsonContent(CommonUtils.createGson().toJson(editBeans));
                        noteDao.insert(note);

                        //保存主笔记到服务器
                        uploadNote(note);

                        // item itself is updated. The count is read from the database after the
                        // insert, so it includes the note just saved.
                        NoteFolder updateFolder = item;
                        updateFolder.setNoteCount(noteDao.countNotesInFolder(folderId));
                        updateFolder.setUpdateTime(DateTimeUtils.formatDateTime(System.currentTimeMillis()));
                        noteFolderDao.update(updateFolder);
                        AppPrefs.setFolderUpdateTime(DateTimeUtils.now());

                        //同步文件夹信息到服务器
                        NetNoteDao.updateFolder(getActivity(), item.getFolderId(), item.getNoteCount(), item.getFolderTitle(), item.getFolderColor(),
                                item.getUpdateTime(), null);

                        EventBus.getDefault().post(new RefreshNoteEvent());

                        // The busy flag is not reset on success because the sheet closes.
                        SelectFolderSheetFragment.this.dismiss();

                        UiHelper.showToast("保存成功");
                    } else {
                        resetBusy(helper);
                    }
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    resetBusy(helper);
                }
            });
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance has no note, so it dismisses at once and skips creating the DAOs.
        if (savedInstanceState != null) {
            dismiss();
            return;
        }
        setStyle(STYLE_NORMAL, R.style.NoteFullScreenSheetDialog);

        noteFolderDao = new NoteFolderDao(getActivity());
        noteDao = new NoteDao(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_fragment_select_note_folder, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        folderList = view.findViewById(R.id.folder_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        folderList.setLayoutManager(gridLayoutManager);
        folderList.addItemDecoration(new SpacingItemDecoration(0, getResources().getDimensionPixelSize(R.dimen.dp_20), getActivity()));

        adapter = new FolderAdapter(getActivity());
        folderList.setAdapter(adapter);


        // The folder list is read from the local database each time the view is created.
        List<NoteFolder> folders = noteFolderDao.queryAll();
        adapter.setList(folders);
    }
}

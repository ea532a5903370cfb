/*
 * Shows note folders as rows with a colour icon, title and note count, opens a folder's note list
 * on tap, and offers rename or delete from a long-press menu. A long press goes through
 * showOperationMenu to onOperationSelected, which sends index 0 to the rename dialog and index 1
 * to the delete confirmation. Both edits change the local NoteFolderDao first and stamp the folder
 * update time in AppPrefs. They then send the change to NetNoteDao with no result listener, so the
 * local state neither waits for nor depends on the server reply.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.note.NoteSavedEvent;
import com.zensatra.superplan.db.model.NoteFolder;
import com.zensatra.superplan.netdao.NetNoteDao;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.db.NoteFolderDao;
import app.db.NoteDao;
import app.fragment.SharedNoteFragment;
import app.util.AppPrefs;
import app.util.Navigator;
import app.util.NoteDialogs;

import com.chad.library.adapter.base.module.LoadMoreModule;

import com.zensatra.superplan.utils.DateTimeUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds note folder entries with open, rename and delete actions.
 */
public class NoteFolderAdapter extends BaseQuickAdapter<NoteFolder, BaseViewHolder> implements LoadMoreModule {

    private Context context;
    /**
     * Created once in the constructor from the same context and shared by updateFolder and
     * deleteFolder.
     */
    private NoteFolderDao folderStore;

    public NoteFolderAdapter(Context context, SharedNoteFragment fragment) {
        super(R.layout.item_note_folder, null);
        this.context = context;
        folderStore = new NoteFolderDao(context);
    }

    @Override
    protected void convert(BaseViewHolder holder, final NoteFolder item) {
        ImageView iconView = holder.getView(R.id.iv_logo);

        // Colour values 0 to 11 select icons 1 to 12; for example colour 4 shows
        // note_folder_icon_5. Any other value sets no image, so the view keeps whatever it showed
        // before.
        if (item.getFolderColor() == 0) {
            iconView.setImageResource(R.drawable.note_folder_icon_1);
        } else if (item.getFolderColor() == 1) {
            iconView.setImageResource(R.drawable.note_folder_icon_2);
        } else if (item.getFolderColor() == 2) {
            iconView.setImageResource(R.drawable.note_folder_icon_3);
        } else if (item.getFolderColor() == 3) {
            iconView.setImageResource(R.drawable.note_folder_icon_4);
        } else if (item.getFolderColor() == 4) {
            iconView.setImageResource(R.drawable.note_folder_icon_5);
        } else if (item.getFolderColor() == 5) {
            iconView.setImageResource(R.drawable.note_folder_icon_6);
        } else if (item.getFolderColor() == 6) {
            iconView.setImageResource(R.drawable.note_folder_icon_7);
        } else if (item.getFolderColor() == 7) {
            iconView.setImageResource(R.drawable.note_folder_icon_8);
        } else if (item.getFolderColor() == 8) {
            iconView.setImageResource(R.drawable.note_folder_icon_9);
        } else if (item.getFolderColor() == 9) {
            iconView.setImageResource(R.drawable.note_folder_icon_10);
        } else if (item.getFolderColor() == 10) {
            iconView.setImageResource(R.drawable.note_folder_icon_11);
        } else if (item.getFolderColor() == 11) {
            iconView.setImageResource(R.drawable.note_folder_icon_12);
        }
        holder.setText(R.id.folder_title, item.getFolderTitle());
        // Concatenating with an empty string passes the count as text, so it reaches the
        // CharSequence overload of setText rather than the one taking a resource id.
        holder.setText(R.id.folder_num, "" + item.getNoteCount());
        // Listeners are set on every bind so that a recycled row acts on the folder it currently
        // shows.
        holder.itemView.setOnClickListener(v -> onItemClick(item, v));
        holder.itemView.setOnLongClickListener(v -> onItemLongClick(item, v));
    }

    private void onItemClick(NoteFolder entry, View view) {
        Navigator.openHomeNoteList(context, entry.getFolderId());
    }

    /**
     * Returning true consumes the long press.
     */
    private boolean onItemLongClick(final NoteFolder entry, View view) {
        showOperationMenu(entry);
        return true;
    }

    private void showOperationMenu(final NoteFolder entry) {
        new MaterialDialog.Builder(getContext())
                .items(R.array.folder_operations)
                .itemsColor(getContext().getResources().getColor(R.color.start_dialog_content))
                .itemsCallback((dialog, view, which, text) -> onOperationSelected(entry, dialog, view, which, text))
                .show();
    }

    private void onOperationSelected(NoteFolder entry, MaterialDialog dialog, View view, int which, CharSequence text) {
        if (which == 0) {
            showRenameDialog(entry);
        } else if (which == 1) {
            showDeleteDialog(entry);
        }
    }

    private void showRenameDialog(final NoteFolder entry) {
        NoteDialogs.showFolderDialog(getContext(), entry, (name, color) -> updateFolder(entry, name, color));
    }

    /**
     * Mutates the bound entry in place, so after notifyDataSetChanged the row shows the new title
     * and colour without rebuilding the data.
     */
    private void updateFolder(NoteFolder entry, String name, int color) {
        entry.setFolderTitle(name);
        entry.setFolderColor(color);
        // The folder row stores a formatted timestamp string, while the preference is stamped
        // separately with DateTimeUtils.now().
        entry.setUpdateTime(DateTimeUtils.formatDateTime(System.currentTimeMillis()));
        folderStore.update(entry);
        AppPrefs.setFolderUpdateTime(DateTimeUtils.now());
        NetNoteDao.updateFolder(context, entry.getFolderId(), entry.getNoteCount(), entry.getFolderTitle(),
                entry.getFolderColor(), entry.getUpdateTime(), null);
        notifyDataSetChanged();
    }

    private void showDeleteDialog(final NoteFolder entry) {
        new MaterialDialog.Builder(context)
                .title("提示")
                .content("要将此文件及其中的所有项目都删除吗？")
                .positiveText("删除")
                .negativeText("取消")
                .positiveColor(context.getResources().getColor(R.color.start_dialog_content))
                .negativeColor(context.getResources().getColor(R.color.start_dialog_content))
                .onPositive((dialog, action) -> deleteFolder(entry, dialog, action))
                .build().show();
    }

    /**
     * Deletes locally before contacting the server: first the folder row, then the adapter entry,
     * then every note with the same folder id. A NoteSavedEvent built from an empty string and
     * false is then posted on the default EventBus. The server delete runs last with no listener,
     * so a failed request leaves the local deletion in place.
     */
    private void deleteFolder(final NoteFolder entry, MaterialDialog dialog, DialogAction action) {
        folderStore.deleteByFolderId(entry.getFolderId());
        getData().remove(entry);
        notifyDataSetChanged();
        NoteDao noteStore = new NoteDao(context);
        noteStore.deleteByFolderId(entry.getFolderId());
        EventBus.getDefault().post(new NoteSavedEvent("", false));
        AppPrefs.setFolderUpdateTime(DateTimeUtils.now());
        NetNoteDao.deleteFolder(context, entry.getFolderId(), null);
    }
}

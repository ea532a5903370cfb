package app.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.note.NoteAttr;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.utils.CommonUtils;

import java.util.Collections;
import java.util.List;

import app.db.NoteDao;
import app.util.Navigator;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Notes of a board or group block (blockId): a card per note with its title and the values of the
 * attributes the block shows (display type 0 = cards with values, 1 = titles only). A tap opens
 * the note, editable or read-only; dragging reorders the notes and saves their order.
 */
public class NoteListAdapter extends BaseQuickAdapter<Note, BaseViewHolder> {

    private final Context context;
    private final Long blockId;
    private final List<String> visibleAttrIds;
    private final boolean editable;
    private final int displayType;

    public NoteListAdapter(Context context, Long blockId, List<String> visibleAttrIds, boolean editable, int displayType) {
        super(R.layout.item_note_list_card);
        this.context = context;
        this.blockId = blockId;
        this.visibleAttrIds = visibleAttrIds;
        this.editable = editable;
        this.displayType = displayType;
        setOnItemClickListener((adapter, view, position) -> openNote(getItem(position)));
    }

    @Override
    protected void convert(BaseViewHolder holder, Note note) {
        holder.setText(R.id.note_title, TextUtils.isEmpty(note.getNoteTitle()) ? "无标题" : note.getNoteTitle());
        StringBuilder values = new StringBuilder();
        if (displayType == 0 && visibleAttrIds != null) {
            for (NoteAttr attr : note.getNoteAttrs()) {
                if (visibleAttrIds.contains(attr.getAttrId()) && !TextUtils.isEmpty(attr.getAttrValue())) {
                    if (values.length() > 0) values.append("  ");
                    values.append(CommonUtils.stripHashSuffix(attr.getAttrValue()));
                }
            }
        }
        holder.setText(R.id.note_attrs, values);
        holder.setGone(R.id.note_attrs, values.length() == 0);
    }

    private void openNote(Note note) {
        if (editable) {
            Navigator.openNoteDetailWithId(context, note.getFolderId(), note.getNoteId(), note.getParentId(), blockId);
        } else {
            Navigator.openSharedNoteDetail(context, note.getNoteId(), note.getParentId(), "");
        }
    }

    /** Moves a dragged note (adapter positions, header included) and stores the new order of all notes in the list. */
    public void moveItem(int from, int to) {
        from -= getHeaderLayoutCount();
        to -= getHeaderLayoutCount();
        if (!editable || from < 0 || to < 0 || from >= getData().size() || to >= getData().size()) return;
        Collections.swap(getData(), from, to);
        notifyItemMoved(from + getHeaderLayoutCount(), to + getHeaderLayoutCount());
        NoteDao noteDao = new NoteDao(context);
        for (int i = 0; i < getData().size(); i++) {
            getData().get(i).setOrderId(i);
            noteDao.updateOrderId(getData().get(i).getNoteId(), i);
        }
    }
}

/*
 * List of notes, each showing a title and a colour swatch, with paging through LoadMoreModule.
 * Titles fall back to "无标题" when empty, and colours 1 to 8 pick a swatch drawable. The
 * slide_delete view shows only when the adapter was created editable. Tapping a row opens the
 * shared-note detail through Navigator with the note id and parent id.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.db.model.Note;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.chad.library.adapter.base.module.LoadMoreModule;

import app.util.Navigator;

public class NoteListAdapter2 extends BaseQuickAdapter<Note, BaseViewHolder> implements LoadMoreModule {

    private Context context;
    private boolean editable = false;

    public NoteListAdapter2(Context context, boolean editable) {
        // Starts empty; pages are added later through the adapter's data methods.
        super(R.layout.item_note_content_list2, null);
        this.context = context;
        this.editable = editable;
    }

    @Override
    protected void convert(BaseViewHolder holder, Note item) {
        final Note note = item;
        holder.setText(R.id.title, TextUtils.isEmpty(note.getNoteTitle()) ? "无标题" : note.getNoteTitle());
        ImageView imageView = holder.getView(R.id.image);

        if (note.getNoteColor() == 1) {
            imageView.setBackgroundResource(R.drawable.ic_color_1);
        } else if (note.getNoteColor() == 2) {
            imageView.setBackgroundResource(R.drawable.ic_color_2);
        } else if (note.getNoteColor() == 3) {
            imageView.setBackgroundResource(R.drawable.ic_color_3);
        } else if (note.getNoteColor() == 4) {
            imageView.setBackgroundResource(R.drawable.ic_color_4);
        } else if (note.getNoteColor() == 5) {
            imageView.setBackgroundResource(R.drawable.ic_color_5);
        } else if (note.getNoteColor() == 6) {
            imageView.setBackgroundResource(R.drawable.ic_color_6);
        } else if (note.getNoteColor() == 7) {
            imageView.setBackgroundResource(R.drawable.ic_color_7);
        } else if (note.getNoteColor() == 8) {
            imageView.setBackgroundResource(R.drawable.ic_color_8);
        }
        // setGone with true hides the view, so a list that is not editable never shows the delete
        // control.
        holder.setGone(R.id.slide_delete, !editable);
        holder.itemView.setOnClickListener(view -> openNote(note, view));
    }

    private void openNote(final Note note, View v) {
        // The last argument is passed as an empty string.
        Navigator.openSharedNoteDetail(
            context, note.getNoteId(), note.getParentId(), "");
    }

    /**
     * Returns the first position whose note id equals noteId, or -1 if none does. noteId must not
     * be null, since equals is called on it.
     */
    public int indexOfNote(String noteId) {
        for (int i = 0; i < getData().size(); i++) {
            if (noteId.equals(getData().get(i).getNoteId())) {
                return i;
            }
        }
        return -1;
    }

}

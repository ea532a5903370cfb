package noteattr;

import android.content.Context;

import app.adapter.NoteAttrAdapter2;
import app.util.NoteDialogs;

/**
 * A note's attribute tags (note noteId); in an editable note a tap on a tag opens its edit dialog.
 */
public class NoteAttrAdapter extends NoteAttrAdapter2 {

    public NoteAttrAdapter(Context context, String noteId, boolean editable) {
        super(context);
        if (editable) {
            setOnItemClickListener((adapter, view, position) -> NoteDialogs.showEditAttrDialog(context, getItem(position), this));
        }
    }
}

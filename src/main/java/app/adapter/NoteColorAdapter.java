/*
 * Grid of note colours numbered 1 to 8 for one note, with the note's current colour drawn in its
 * selected style. Each row's background uses the _select drawable when its number equals
 * selectedColor, and the check image uses the matching dark colour. A tap does not change the
 * selection here. It posts a SelectNoteColorEvent with the note id and colour on the default
 * EventBus, and the subscriber acts on it.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.note.SelectNoteColorEvent;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.EventBus;

public class NoteColorAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    /**
     * Overwritten by the constructor's noteColor; only the numbers 1 to 8 have drawables.
     */
    private int selectedColor = 1;
    private String noteId;

    public NoteColorAdapter(Context context, String noteId, int noteColor) {
        // Passes no data, so the colour numbers must be supplied later through the adapter's list
        // setters or the grid stays empty.
        super(R.layout.item_note_color, null);
        this.selectedColor = noteColor;
        this.noteId = noteId;
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        final Integer note = item;
        TextView view = holder.getView(R.id.colorItem);
        // The Integer is unboxed against the int literal, so the branches compare by value.
        if (note == 1) {
            view.setBackgroundResource(selectedColor == note ? R.drawable.ic_color_1_select : R.drawable.ic_color_1);
            holder.setImageResource(R.id.colorCheckBox, R.color.note_color_dark_1);
        } else if (note == 2) {
            view.setBackgroundResource(selectedColor == note ? R.drawable.ic_color_2_select : R.drawable.ic_color_2);
            holder.setImageResource(R.id.colorCheckBox, R.color.note_color_dark_2);
        } else if (note == 3) {
            view.setBackgroundResource(selectedColor == note ? R.drawable.ic_color_3_select : R.drawable.ic_color_3);
            holder.setImageResource(R.id.colorCheckBox, R.color.note_color_dark_3);
        } else if (note == 4) {
            view.setBackgroundResource(selectedColor == note ? R.drawable.ic_color_4_select : R.drawable.ic_color_4);
            holder.setImageResource(R.id.colorCheckBox, R.color.note_color_dark_4);
        } else if (note == 5) {
            view.setBackgroundResource(selectedColor == note ? R.drawable.ic_color_5_select : R.drawable.ic_color_5);
            holder.setImageResource(R.id.colorCheckBox, R.color.note_color_dark_5);
        } else if (note == 6) {
            view.setBackgroundResource(selectedColor == note ? R.drawable.ic_color_6_select : R.drawable.ic_color_6);
            holder.setImageResource(R.id.colorCheckBox, R.color.note_color_dark_6);
        } else if (note == 7) {
            view.setBackgroundResource(selectedColor == note ? R.drawable.ic_color_7_select : R.drawable.ic_color_7);
            holder.setImageResource(R.id.colorCheckBox, R.color.note_color_dark_7);
        } else if (note == 8) {
            view.setBackgroundResource(selectedColor == note ? R.drawable.ic_color_8_select : R.drawable.ic_color_8);
            holder.setImageResource(R.id.colorCheckBox, R.color.note_color_dark_8);
        }

        holder.getView(R.id.colorItem).setOnClickListener(view1 -> onColorClicked(note, view1));
    }

    private void onColorClicked(Integer color, View view) {
        // selectedColor has no setter, so the highlighted row does not move on a tap; it follows
        // only the colour given to the constructor.
        EventBus.getDefault().post(new SelectNoteColorEvent(noteId, color));
    }

    /**
     * Linear search that returns the first position holding color. When no row holds it, 0 is
     * returned, which is also the first row's index. Example: with data 1 to 8, color 3 gives 2.
     */
    public int indexOfColor(int color) {
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i) == color) {
                return i;
            }
        }
        return 0;
    }
}

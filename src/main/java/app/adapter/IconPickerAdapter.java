/*
 * Grid of twelve note icons, identified by the integers 0 to 11, with one icon selected at a time.
 * convert maps each integer to its drawable and shows the selection mark on the row equal to
 * selectedIcon. A tap stores that integer and redraws every row so that the old mark is cleared.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class IconPickerAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    /**
     * Icon number currently marked; it starts at 0, the first icon.
     */
    private int selectedIcon = 0;

    public IconPickerAdapter(Context context) {
        // Starts with no data; setList below fills in the icon numbers 0 through 11 in order.
        super(R.layout.item_icon_picker, null);
        List<Integer> data = new ArrayList<>();
        data.add(0);
        data.add(1);
        data.add(2);
        data.add(3);
        data.add(4);
        data.add(5);
        data.add(6);
        data.add(7);
        data.add(8);
        data.add(9);
        data.add(10);
        data.add(11);
        setList(data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        final Integer iconName = item;
        // The Integer is unboxed, so this compares by value.
        holder.setVisible(R.id.icon_select, selectedIcon == iconName);
        ImageView imageView = holder.getView(R.id.icon_image);

        if (iconName == 0) {
            imageView.setImageResource(R.drawable.drawable_note_icon_ordinary);
        } else if (iconName == 1) {
            imageView.setImageResource(R.drawable.drawable_note_icon_shopping);
        } else if (iconName == 2) {
            imageView.setImageResource(R.drawable.drawable_note_icon_red_packet);
        } else if (iconName == 3) {
            imageView.setImageResource(R.drawable.drawable_note_icon_movie);
        } else if (iconName == 4) {
            imageView.setImageResource(R.drawable.drawable_note_icon_house);
        } else if (iconName == 5) {
            imageView.setImageResource(R.drawable.drawable_note_icon_study);
        } else if (iconName == 6) {
            imageView.setImageResource(R.drawable.drawable_note_icon_medal);
        } else if (iconName == 7) {
            imageView.setImageResource(R.drawable.drawable_note_icon_movie2);
        } else if (iconName == 8) {
            imageView.setImageResource(R.drawable.drawable_note_icon_work);
        } else if (iconName == 9) {
            imageView.setImageResource(R.drawable.drawable_note_icon_ordinary1);
        } else if (iconName == 10) {
            imageView.setImageResource(R.drawable.drawable_note_icon_ordinary2);
        } else if (iconName == 11) {
            imageView.setImageResource(R.drawable.drawable_note_icon_ordinary3);
        }

        holder.itemView.setOnClickListener(view -> onIconClicked(iconName, view));
    }

    private void onIconClicked(Integer iconName, View view) {
        // Redraws all rows rather than one, because the previously selected row also needs its
        // mark hidden.
        selectedIcon = iconName;
        notifyDataSetChanged();
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    /**
     * Does not redraw, so rows already on screen keep their old mark until the next refresh.
     */
    public void setSelectedIcon(int selectedIcon) {
        this.selectedIcon = selectedIcon;
    }
}

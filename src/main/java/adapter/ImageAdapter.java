/*
 * Keeps a grid of image cells with one check box each and records the chosen positions in the
 * order they were tapped. setImages replaces the list and clears the choice. getView binds each
 * cell from images and selected. A tap on a cell goes to toggle, which changes selected and
 * redraws the grid. Single mode keeps at most one position; otherwise maxCount caps the list and a
 * toast reports the cap.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zensatra.superplan.R;
import com.zensatra.superplan.db.model.MyImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Album grid of MyAlbumActivity: a tap on a cell checks it. In single mode one image at most stays
 * checked; otherwise up to maxCount. getSelectedPositions gives the checked positions in pick order.
 */
public class ImageAdapter extends BaseAdapter {
    /**
     * Public, so callers can change the cap. It is read on each tap, so a new value applies from
     * the next tap on, and positions already chosen stay even if they exceed a lowered cap.
     */
    public int maxCount = 6;
    private final Context context;
    private final boolean single;
    private List<MyImage> images = new ArrayList<>();
    /**
     * Holds positions in images, not image objects, so they only match the list they were chosen
     * from; setImages clears them when the list changes.
     */
    private final List<Integer> selected = new ArrayList<>();

    public ImageAdapter(Context context, boolean single, GridView gridView) {
        this.context = context;
        this.single = single;
    }

    public void setImages(List<MyImage> images) {
        this.images = images;
        selected.clear();
        notifyDataSetChanged();
    }

    public List<Integer> getSelectedPositions() {
        return selected;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = View.inflate(context, R.layout.activity_album_item, null);
        ImageView image = view.findViewById(R.id.album_item_image);
        CheckBox check = view.findViewById(R.id.album_item_checkbox);
        Glide.with(context).load(images.get(position).getPath()).placeholder(R.drawable.gray_shape).into(image);
        check.setChecked(selected.contains(position));
        // The box only displays the state: it is not clickable, so the tap reaches the cell's
        // listener, and toggle stays the one place that changes selected.
        check.setClickable(false);
        // Set on every bind because a recycled view still carries the listener of the position it
        // showed before.
        view.setOnClickListener(v -> toggle(position));
        return view;
    }

    private void toggle(int position) {
        // remove(Integer) removes by value, not by index, and returns true when the position was
        // already chosen, so a second tap unchecks it. Example: with selected [3, 7], a tap on 3
        // leaves [7].
        if (!selected.remove(Integer.valueOf(position))) {
            // In single mode the earlier choice is dropped first, so a tap on another cell moves
            // the check instead of running into the cap.
            if (single) selected.clear();
            if (selected.size() < maxCount) selected.add(position);
            else Toast.makeText(context, "最多只能选择" + maxCount + "张照片", Toast.LENGTH_SHORT).show();
        }
        notifyDataSetChanged();
    }
}

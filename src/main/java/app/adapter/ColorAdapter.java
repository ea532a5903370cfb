/*
 * Shows a grid of colour swatches built from hex strings. The swatch equal to selectedColor gets a
 * check icon, and checkable chooses which check drawable is used. The two palette getters build
 * the background and text colour lists, and each also resets the selection to its first entry.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private String selectedColor;
    private boolean checkable = true;

    public ColorAdapter(Context context) {
        super(R.layout.item_color_style, null);
    }

    /**
     * Each string goes through Color.parseColor, which accepts the #RRGGBB and #AARRGGBB forms and
     * throws IllegalArgumentException for anything else. Only strings in those forms may be added.
     */
    @Override
    protected void convert(BaseViewHolder holder, String color) {
        holder.setVisible(R.id.iv_checked, color.equals(selectedColor));
        holder.setImageResource(R.id.iv_checked, checkable ? R.drawable.color_checked_gray : R.drawable.tuya_tab_check_icon);
        ((ImageView) holder.getView(R.id.iv_color)).setImageDrawable(new ColorDrawable(Color.parseColor(color)));
    }

    public List<String> getDefaultColors() {
        List<String> mColorList = new ArrayList<>();
        mColorList.add("#ffffff");
        mColorList.add("#80b9fbd1");
        mColorList.add("#80CD3333");
        mColorList.add("#80FF8247");
        mColorList.add("#801a86b5");
        mColorList.add("#80496fcb");
        mColorList.add("#80bd3e9f");
        mColorList.add("#80ffd306");
        mColorList.add("#80fbe7a8");
        mColorList.add("#80bb0de6");
        mColorList.add("#80fbcead");
        mColorList.add("#a0616161");
        mColorList.add("#80b3b2b2");

        // The selection is reset to the first entry as a side effect, so call setSelectedColor
        // after fetching a palette. The returned list is not installed as adapter data here.
        selectedColor = mColorList.get(0);
        return mColorList;
    }

    public List<String> getTextColors() {
        List<String> mColorList = new ArrayList<>();
        mColorList.add("#363636");
        mColorList.add("#3CB371");
        mColorList.add("#CD3333");
        mColorList.add("#FF8247");
        mColorList.add("#1a86b5");
        mColorList.add("#496fcb");
        mColorList.add("#bd3e9f");
        mColorList.add("#ffd306");
        mColorList.add("#058846");
        mColorList.add("#bb0de6");
        mColorList.add("#a20ac9");
        mColorList.add("#616161");
        mColorList.add("#FAF8F8");
        mColorList.add("#B5B5B5");

        // Same selection reset as in getDefaultColors, so the text palette also starts with its
        // first entry checked.
        selectedColor = mColorList.get(0);
        return mColorList;
    }

    public void setSelectedColor(String color) {
        this.selectedColor = color;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }
}

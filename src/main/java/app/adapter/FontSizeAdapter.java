/*
 * Lists the selectable font sizes. The size equal to selectedSize gets the checked background, and
 * an extra sample view appears only on the 16 row.
 */
package app.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class FontSizeAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    private int selectedSize;

    public FontSizeAdapter(Context context) {
        super(R.layout.text_font_change, null);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        holder.setText(R.id.txt, String.valueOf(item));
        ((TextView) holder.getView(R.id.txt)).setBackgroundResource(item == selectedSize ? R.drawable.font_bg_check : R.drawable.font_bg_uncheck);
        holder.setVisible(R.id.txt_simple, item == 16 ? true : false);
    }

    public List<Integer> getSizes() {
        List<Integer> mSizeList = new ArrayList<>();
        mSizeList.add(14);
        mSizeList.add(16);
        mSizeList.add(18);
        mSizeList.add(20);
        mSizeList.add(22);
        mSizeList.add(24);
        mSizeList.add(26);
        mSizeList.add(28);

        // Returns eight sizes from 14 to 28 in steps of 2. This call resets the selection to 14,
        // so setSelectedSize must come after it.
        selectedSize = mSizeList.get(0);
        return mSizeList;
    }

    public void setSelectedSize(int size) {
        this.selectedSize = size;
    }
}

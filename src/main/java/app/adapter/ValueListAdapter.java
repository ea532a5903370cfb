package app.adapter;

import android.content.Context;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.utils.CommonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Options of a note attribute, stored as "text#icon.index": each row shows the text with its
 * icon; in an editable list a row's delete button removes the option.
 */
public class ValueListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private final boolean editable;

    public ValueListAdapter(Context context, boolean editable) {
        super(R.layout.item_value_list);
        this.editable = editable;
        addChildClickViewIds(R.id.value_delete);
        setOnItemChildClickListener((adapter, view, position) -> removeAt(position));
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        holder.setText(R.id.value_text, CommonUtils.stripHashSuffix(item));
        holder.setImageResource(R.id.value_icon, CommonUtils.getTagIconRes(CommonUtils.getHashIndex(item)));
        holder.setGone(R.id.value_delete, !editable);
    }

    /** The index after the "." one past the highest in use, so a new option never reuses one. */
    public int nextIndex() {
        int max = 0;
        for (String value : getData()) {
            max = Math.max(max, CommonUtils.getDotIndex(value));
        }
        return max + 1;
    }
}

/*
 * Binds each note attribute to a tag row: the label is the value passed through
 * CommonUtils.stripHashSuffix, and the tag background comes from CommonUtils.getHashIndex applied
 * to the raw, uncleaned value.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.note.NoteAttr;
import com.zensatra.superplan.utils.CommonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class NoteAttrAdapter2 extends BaseQuickAdapter<NoteAttr, BaseViewHolder> {

    public NoteAttrAdapter2(Context context) {
        super(R.layout.item_note_attr_tag, null);
    }

    @Override
    protected void convert(BaseViewHolder holder, final NoteAttr item) {
        String cleaned = CommonUtils.stripHashSuffix(item.getAttrValue());
        // An empty or null cleaned value shows the fixed placeholder text instead of a blank tag.
        holder.setText(R.id.tag, TextUtils.isEmpty(cleaned) ? "空白" : cleaned);
        CommonUtils.setIndexBackground((TextView) holder.getView(R.id.tag), CommonUtils.getHashIndex(item.getAttrValue()));
    }
}

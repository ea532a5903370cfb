/*
 * Lists note attributes and shows a check icon for those whose id is in a caller-supplied list of
 * selected ids. Tapping a row toggles its id in that same list, so the caller's list holds the
 * selection, and then rebinds every row.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.note.NoteAttr;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class NoteAttrAdapter3 extends BaseQuickAdapter<NoteAttr,BaseViewHolder> {

    private List<String> selectedIds;

    public NoteAttrAdapter3(Context context, List<String> list) {
        super(R.layout.noteattr_item,null);
        this.selectedIds = list;
    }

    @Override
    protected void convert( BaseViewHolder holder, NoteAttr attr) {
        holder.setText(R.id.attr_name, attr.getAttrName());
        ImageView imageView = holder.getView(R.id.attr_icon);

        boolean selected = false;
        // Linear scan by string equality; selectedIds must not be null, and a row shows as
        // selected if any entry matches its id.
        for(String id : selectedIds){
            if(id.equals(attr.getAttrId())){
                selected = true;
                break;
            }
        }
        if(selected){
            imageView.setVisibility(View.VISIBLE);
        }else {
            imageView.setVisibility(View.INVISIBLE);
        }

        boolean finalSelected = selected;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(finalSelected){
                    // remove(Object) drops the first equal id; an id is only added when it is
                    // absent, so this toggle never creates duplicates.
                    selectedIds.remove(attr.getAttrId());
                }else{
                    selectedIds.add(attr.getAttrId());
                }
                notifyDataSetChanged();
            }
        });
    }
}

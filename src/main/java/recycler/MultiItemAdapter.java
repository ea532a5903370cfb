package recycler;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/** The app's one multi-type list adapter base (BRVAH BaseMultiItemQuickAdapter). */
public abstract class MultiItemAdapter<T extends MultiItemEntity, VH extends BaseViewHolder> extends BaseMultiItemQuickAdapter<T, VH> {

    public MultiItemAdapter(List<T> data) {
        super(data);
    }

    public MultiItemAdapter() {
        super(null);
    }

    public void addItem(int position, T item) {
        addData(position, item);
    }
}

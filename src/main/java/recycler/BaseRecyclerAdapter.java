package recycler;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * The app's one list adapter base (BRVAH BaseQuickAdapter). Rows are bound in convert, or in
 * bindItem by the adapters that override that instead. The list operations below keep the adapter's
 * own copy of the list.
 */
public abstract class BaseRecyclerAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    public BaseRecyclerAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public BaseRecyclerAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    @Override
    protected void convert(VH holder, T item) {
        bindItem(holder, item);
    }

    protected void bindItem(VH holder, T item) {
    }

    public List<T> getItems() {
        return getData();
    }

    /** Replaces the rows with a copy of items (null empties the list). */
    public void setItems(List<T> items) {
        setList(items);
    }

    public void setData(List<T> items) {
        setList(items);
    }

    public void replaceItems(List<T> items) {
        setList(items);
    }

    public void addItem(int position, T item) {
        addData(position, item);
    }

    public void insertItem(int position, T item) {
        addData(position, item);
    }

    public void deleteAttr(T item) {
        remove(item);
    }

    public void clear() {
        setList(null);
    }
}

package app.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.netdao.TodoListItem;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class TodoListAdapter extends BaseQuickAdapter<TodoListItem, BaseViewHolder> {

    public TodoListAdapter(List<TodoListItem> todoList) {
        super(R.layout.item_note_detail_todo_list, todoList);
    }

    @Override
    protected void convert(BaseViewHolder holder, TodoListItem item) {
        holder.setText(R.id.text, item.getContent());
    }
}

package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Navigator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.netdao.CalendarDay;
import com.zensatra.superplan.netdao.TodoListItem;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Iterator;
import java.util.List;

import com.chad.library.adapter.base.module.LoadMoreModule;

public class CalendarAdapter extends BaseQuickAdapter<CalendarDay, BaseViewHolder> implements LoadMoreModule {

    private Context context;
    private CalendarDay selectedDay;
    private CalendarDay currentDay;
    private OnDayClickListener dayClickListener;
    private boolean editMode;
    private MaterialDialog dialog;
    /**
     * Becomes true after the first attachTodoItems call, and nothing in this class sets it back to
     * false.
     */
    private boolean todoAttached = false;

    public CalendarAdapter(Context context, List<CalendarDay> calendarDays) {
        super(R.layout.layout_calendar, calendarDays);
        this.context = context;
    }

    public void attachTodoItems(List<TodoListItem> todoListItems) {
        for (CalendarDay calendarDay : getData()) {
            Iterator<TodoListItem> iterator = todoListItems.iterator();
            while (iterator.hasNext()) { // 迭代器删除必须通过 iterator 本身，否则抛异常
                TodoListItem item = iterator.next();
                if (item.getDate().equals(calendarDay.getDateDay())) {
                    calendarDay.getTodoListItems().add(item);
                    iterator.remove();
                }
            }
        }
        notifyDataSetChanged();
        todoAttached = true;
    }

    @Override
    protected void convert(BaseViewHolder helper, CalendarDay day) {
        String weekDay = day.getMonth() + "月" + day.getDay() + "日";
        helper.setText(R.id.tv_weekDay, weekDay);
        helper.setText(R.id.tv_content, day.getContent());

        // Rows for which compare is true use the normal text colour and accept day taps. All other
        // rows are greyed with the hint colour and ignore taps.
        boolean isCurrent = currentDay.compare(day);
        helper.setTextColor(R.id.tv_weekDay, context.getResources().getColor(isCurrent ? R.color.colorText : R.color.colorTextHint));
        helper.setTextColor(R.id.tv_content, context.getResources().getColor(isCurrent ? R.color.colorText : R.color.colorTextHint));
        // The highlight is matched by equals against selectedDay, so while no day is selected no
        // row is highlighted.
        helper.setBackgroundResource(R.id.layout_day, day.equals(selectedDay) ? R.color.colorBackgroundGray : R.color.transparent);
        helper.setGone(R.id.iv_custom_calendar, !editMode);
        helper.setGone(R.id.tv_content, TextUtils.isEmpty(day.getContent()));

        if (day.getTodoListItems() != null) {
            RecyclerView recyclerView = helper.getView(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            final TodoListAdapter2 adapter = new TodoListAdapter2(day.getTodoListItems(), false);
            recyclerView.setAdapter(adapter);
            recyclerView.setEnabled(false);
        }

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dayClickListener != null && isCurrent) {
                    dayClickListener.onDayClick(view, day);
                }
            }
        });

        helper.getView(R.id.iv_custom_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds this day's index with equals. If no entry matches, the browse screen opens
                // at position 0.
                int position = 0;
                for (int i = 0; i < getData().size(); i++) {
                    if (getData().get(i).equals(day)) {
                        position = i;
                        break;
                    }
                }
                Navigator.openBrowseCalendar(context, editMode, getData(), position);
                dialog.dismiss();
            }
        });
    }

    public boolean isTodoAttached() {
        return todoAttached;
    }

    public void setSelectedDay(CalendarDay day) {
        this.selectedDay = day;
    }

    public void setCurrentDay(CalendarDay day) {
        this.currentDay = day;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public void setDayClickListener(OnDayClickListener listener) {
        this.dayClickListener = listener;
    }

    public interface OnDayClickListener {
        void onDayClick(View v, CalendarDay day);
    }

}

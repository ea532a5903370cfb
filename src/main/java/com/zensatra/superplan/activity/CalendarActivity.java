package com.zensatra.superplan.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.CalendarUpdateEvent;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.netdao.CalendarDay;
import com.zensatra.superplan.netdao.NetDao;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import api.constants.IntentExtras;
import app.adapter.CalendarAdapter;
import app.util.UiHelper;

/**
 * A plan's calendar (Navigator.openCalendar / openCalendarWithNote): one row per day from the
 * plan's start to its end with that day's schedule text, in a dialog; when the plan is editable a
 * row's icon opens the day's to-dos (BrowseCalendarActivity). Days up to today can be tapped; when the
 * plan is editable a tap edits the day's text, saved by addCalendarDay and announced with
 * CalendarUpdateEvent.
 */
public class CalendarActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private CalendarAdapter adapter;
    private Long planId;
    private boolean isEdit;

    private MaterialDialog dialog;
    private AlertDialog editDialog;

    @Override
    protected void initView() {
        // the days show in a dialog (CalendarAdapter closes it when a day's to-dos open); closing it closes the screen
        View content = getLayoutInflater().inflate(R.layout.activity_calendar, null);
        recyclerView = content.findViewById(R.id.calendar_days);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        dialog = new MaterialDialog.Builder(this).customView(content, false).dismissListener(d -> finish()).build();
    }

    @Override
    protected void initData() {
        planId = (Long) getIntent().getSerializableExtra(IntentExtras.n);
        isEdit = getIntent().getBooleanExtra(IntentExtras.y, false);
        List<CalendarDay> marked = getIntent().getParcelableArrayListExtra(IntentExtras.G);
        List<CalendarDay> days = days(getIntent().getStringExtra(IntentExtras.E), getIntent().getStringExtra(IntentExtras.F), marked);
        String selected = getIntent().getStringExtra(IntentExtras.x);
        adapter = new CalendarAdapter(this, days);
        adapter.setCurrentDay(toDay(Calendar.getInstance()));
        adapter.setEditMode(isEdit);
        adapter.setDialog(dialog);
        int position = 0;
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).getDateDay().equals(selected)) {
                adapter.setSelectedDay(days.get(i));
                position = i;
            }
        }
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(position);
        dialog.show();
    }

    /** Start to end (at least the start day), each with the text of the matching marked day. */
    private List<CalendarDay> days(String start, String end, List<CalendarDay> marked) {
        List<CalendarDay> days = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(format.parse(start));
        } catch (Exception e) {
            // no parsable start: today only
        }
        do {
            CalendarDay day = toDay(cal);
            if (marked != null) {
                for (CalendarDay m : marked) {
                    if (m.equals(day)) {
                        day = m;
                    }
                }
            }
            days.add(day);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        } while (end != null && format.format(cal.getTime()).compareTo(end) <= 0);
        return days;
    }

    private CalendarDay toDay(Calendar cal) {
        CalendarDay day = new CalendarDay();
        day.setYear(cal.get(Calendar.YEAR));
        day.setMonth(cal.get(Calendar.MONTH) + 1);
        day.setDay(cal.get(Calendar.DAY_OF_MONTH));
        day.setPlanid(planId);
        return day;
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        if (editDialog != null) {
            editDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void setListener() {
        adapter.setDayClickListener((v, day) -> {
            if (isEdit) {
                editDay(day);
            }
        });
    }

    private void editDay(final CalendarDay day) {
        final EditText input = new EditText(this);
        input.setText(day.getContent());
        editDialog = new AlertDialog.Builder(this).setTitle(day.getDateDay()).setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, w) -> save(day, input.getText().toString().trim()))
                .show();
    }

    private void save(final CalendarDay day, final String content) {
        final String old = day.getContent();
        day.setContent(content);
        NetDao.addCalendarDay(this, day, new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData data) {
                if ("1".equals(data.getBody().getCode())) {
                    adapter.notifyDataSetChanged();
                    CalendarUpdateEvent event = new CalendarUpdateEvent();
                    event.setCalendarDay(day);
                    EventBus.getDefault().post(event);
                } else {
                    day.setContent(old);
                    UiHelper.showToast(data.getBody().getMessage());
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                day.setContent(old);
                UiHelper.showToast(msg);
            }
        });
    }
}

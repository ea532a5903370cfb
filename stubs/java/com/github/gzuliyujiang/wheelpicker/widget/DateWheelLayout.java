package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;

/**
 * Stand-in for AndroidPicker's DateWheelLayout (not served), with the members the app calls: the
 * date wheels, here one platform DatePicker; months are counted from 1.
 */
public class DateWheelLayout extends FrameLayout {

    private final DatePicker datePicker;

    public DateWheelLayout(Context context) {
        super(context);
        datePicker = new DatePicker(context);
        datePicker.setCalendarViewShown(false);
        addView(datePicker);
    }

    public void setDefaultValue(DateEntity date) {
        datePicker.updateDate(date.getYear(), date.getMonth() - 1, date.getDay());
    }

    public int getSelectedYear() {
        return datePicker.getYear();
    }

    public int getSelectedMonth() {
        return datePicker.getMonth() + 1;
    }

    public int getSelectedDay() {
        return datePicker.getDayOfMonth();
    }
}

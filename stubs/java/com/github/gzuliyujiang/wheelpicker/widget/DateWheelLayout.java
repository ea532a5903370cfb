package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;

import java.util.Calendar;

/**
 * Stand-in for AndroidPicker's DateWheelLayout (WheelPicker, not served): three wheels for year,
 * month (one-based) and day; the day wheel ends at the length of the chosen month.
 */
public class DateWheelLayout extends LinearLayout {

    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;

    public DateWheelLayout(Context context) {
        super(context);
        yearWheel = addWheel(1970, 2100);
        monthWheel = addWheel(1, 12);
        dayWheel = addWheel(1, 31);
        NumberPicker.OnValueChangeListener fixDays = (picker, oldVal, newVal) -> updateDays();
        yearWheel.setOnValueChangedListener(fixDays);
        monthWheel.setOnValueChangedListener(fixDays);
        Calendar today = Calendar.getInstance();
        setDefaultValue(DateEntity.target(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE)));
    }

    private NumberPicker addWheel(int min, int max) {
        NumberPicker wheel = new NumberPicker(getContext());
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
        dayWheel.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setDefaultValue(DateEntity date) {
        yearWheel.setValue(date.getYear());
        monthWheel.setValue(date.getMonth());
        updateDays();
        dayWheel.setValue(date.getDay());
    }

    public int getSelectedYear() {
        return yearWheel.getValue();
    }

    public int getSelectedMonth() {
        return monthWheel.getValue();
    }

    public int getSelectedDay() {
        return dayWheel.getValue();
    }
}

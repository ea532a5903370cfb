package com.github.gzuliyujiang.wheelpicker.contract;

/** Stand-in for AndroidPicker's OnDatePickedListener (WheelPicker, not served). Month is one-based. */
public interface OnDatePickedListener {
    void onDatePicked(int year, int month, int day);
}

/*
 * Builds three number fields joined by colons; addField puts a colon before every field except the
 * first. setTime splits a millisecond count across the fields, and getText joins their text back.
 */
package com.zensatra.superplan.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Subtitle time input: minutes : seconds : milliseconds. getText gives "mm:ss:SSS", the form
 * DateTimeUtils.parseDurationMillis reads; an empty field counts as 0.
 */
public class SubtitleTimeView extends LinearLayout {

    private final EditText minutes;
    private final EditText seconds;
    private final EditText millis;

    public SubtitleTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A maxDigits of 0 adds no length filter, so minutes take any number of digits while
        // seconds take 2 and milliseconds 3.
        minutes = addField("00", 0);
        seconds = addField("00", 2);
        millis = addField("000", 3);
    }

    private EditText addField(String hint, int maxDigits) {
        if (getChildCount() > 0) {
            TextView colon = new TextView(getContext());
            colon.setText(":");
            addView(colon);
        }
        EditText field = new EditText(getContext());
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setHint(hint);
        field.setGravity(Gravity.CENTER);
        if (maxDigits > 0) {
            field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigits)});
        }
        addView(field);
        return field;
    }

    public void setTime(long timeMillis) {
        // Minutes do not wrap at 60: 3,725,042 ms gives 62, 05 and 042.
        minutes.setText(String.format(Locale.US, "%02d", timeMillis / 60000));
        seconds.setText(String.format(Locale.US, "%02d", timeMillis / 1000 % 60));
        millis.setText(String.format(Locale.US, "%03d", timeMillis % 1000));
    }

    public String getText() {
        // Field text is used as typed, with no zero padding, so a seconds field holding "5" gives
        // "5", not "05".
        return value(minutes) + ":" + value(seconds) + ":" + value(millis);
    }

    private static String value(EditText field) {
        String digits = field.getText().toString().trim();
        // trim runs first, so a field holding only spaces also yields "0".
        return digits.isEmpty() ? "0" : digits;
    }
}

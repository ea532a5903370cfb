package com.zensatra.superplan.widget.note;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The one editor FormTableLayout lays over the selected table cell; its own type lets the table
 * tell it apart from the cell views.
 */
public class CellEditText extends AppCompatEditText {

    public CellEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

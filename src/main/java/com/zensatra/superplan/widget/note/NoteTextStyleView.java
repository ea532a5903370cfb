/*
 * Shows a label with a left icon and swaps both the icon and the text color when its enabled state
 * changes, reading the two icons and the label from styled attributes.
 */
package com.zensatra.superplan.widget.note;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zensatra.superplan.R;

public class NoteTextStyleView extends LinearLayout {


    private TextView textView;
    private int disabledIconId;
    private int enabledIconId;

    public NoteTextStyleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupView(context);

        // setupView runs first so textView exists here. Index 1 is read as the enabled icon, index
        // 0 as the disabled icon and index 2 as the label; the enabled icon is shown at start, and
        // the typed array is recycled once read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NoteTextStyleView);
        enabledIconId = typedArray.getResourceId(1, 0);
        disabledIconId = typedArray.getResourceId(0, 0);
        String textStr = typedArray.getString(2);

        if (enabledIconId != 0) {
            Drawable drawable = context.getResources().getDrawable(enabledIconId);
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        
        textView.setText(textStr);

        typedArray.recycle();
    }

    
    private void setupView(Context context) {
        // 加载布局
        View inflate = View.inflate(context, R.layout.view_note_text_style, this);
        // 初始化布局组件
        textView =  inflate.findViewById(R.id.textView);
        
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // An icon id of 0 skips the icon swap and keeps the previous icon, while the text color
        // always switches between the primary and divider colors.
        if(enabled){
            if (enabledIconId != 0) {
                Drawable drawable = getContext().getResources().getDrawable(enabledIconId);
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                
            }
            textView.setTextColor(getResources().getColor(R.color.primary_text));
        }else{
            if (disabledIconId != 0) {
                Drawable drawable = getContext().getResources().getDrawable(disabledIconId);
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            textView.setTextColor(getResources().getColor(R.color.divider_color));
        }
        
    }
}

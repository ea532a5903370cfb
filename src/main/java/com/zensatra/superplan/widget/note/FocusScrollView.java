/*
 * Scrolls so the focused EditText's cursor line stays above the soft keyboard and a bottom panel.
 * requestChildFocus records the EditText, and the scroll-delta override reads its cursor position,
 * falling back to the default scroll when no usable position is known. setBottomPanelLayout must
 * be called before the keyboard appears.
 */
package com.zensatra.superplan.widget.note;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import app.note.NoteLineUtils;

public class FocusScrollView extends NestedScrollView {
    private LinearLayout bottomPanelLayout;
    private EditText focusedEditText;
    //光标所在行底部在屏幕中的y坐标
    private int cursorY;

    public FocusScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        //获取根视图的高度
        int screenHeight = getRootView().getHeight();
        //获取键盘高度
        int keyboardHeight = screenHeight - (r.bottom);
        if (focusedEditText!=null){
            cursorY = NoteLineUtils.getLineBottomOnScreen(focusedEditText, focusedEditText.getSelectionStart());
        }
        int scrollHeight=0;
        //键盘弹出
        if (keyboardHeight > screenHeight*0.15) {
            int lin=screenHeight-cursorY;
            if (lin<bottomPanelLayout.getHeight()+keyboardHeight) {
                scrollHeight=(keyboardHeight-lin)+(bottomPanelLayout.getHeight()*2);
            }
        } else {
            //键盘未弹出
            scrollHeight=0;
        }
        int[] location =new int[2];
        getLocationOnScreen(location);
        // The custom delta applies only when a cursor position is known and lies at least 100 px
        // below this view's top on screen.
        if(cursorY!=0&&cursorY>=location[1]+100) {
            return scrollHeight;
        }
        return super.computeScrollDeltaToGetChildRectOnScreen(rect);
    }

    /**
     * 记录获得焦点的输入框，用于计算光标位置
     * @param child
     * @param focused
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (focused instanceof  EditText){
            focusedEditText=(EditText) focused;
        }
    }

    public void setBottomPanelLayout(LinearLayout bottomPanelLayout) {
        this.bottomPanelLayout = bottomPanelLayout;
    }

    public LinearLayout getBottomPanelLayout() {
        return bottomPanelLayout;
    }

    public void setCursorY(int cursorY) {
        this.cursorY = cursorY;
    }

    public int getCursorY() {
        return cursorY;
    }
}

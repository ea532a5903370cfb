package com.zensatra.superplan.utils;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zensatra.superplan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 链接高亮
 */
public class LinkHighLight {
    /**
     * 将文本中以http://或https://开头的链接标记为高亮颜色；
     */
    public static SpannableStringBuilder highlight(String strcontent){
        List<Integer> indexofhttp = getIndexOfString("http://","https://",strcontent);
        SpannableStringBuilder spannable = new SpannableStringBuilder(strcontent);
        for (int i =0 ;i<indexofhttp.size();i++) {
            ForegroundColorSpan colorspan = new ForegroundColorSpan(Color.parseColor("#009688"));
            int start = indexofhttp.get(i);
            //链接结束于其后最近的空格或换行符；
            int end;
            int newline = strcontent.indexOf("\n", start);
            int space = strcontent.indexOf(" ", start);
            if (newline < 0 || (space >= 0 && newline > space)){
                end = space;
            }else {
                end = newline;
            }
            //如果到结尾都没有空格或者换行符，就将它设置为数组的长度
            if (end <0){
                end= strcontent.length();
            }
            if (end > strcontent.length()){
                end = strcontent.length();
            }
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from picking up the link
            // color.
            spannable.setSpan(colorspan,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private static List<Integer> getIndexOfString(String subString,String subString2,String content){

        List<Integer> ints = new ArrayList<Integer>();
        // After each hit, i jumps past the match length, so one occurrence is never recorded
        // twice; the loop stops when indexOf finds nothing from i.
        for (int i=0;content.indexOf(subString,i)>=0;i+=subString.length()){
            //基于i继续向下找；
            i=content.indexOf(subString,i);
            ints.add(i);
        }
        // The second pattern is scanned separately from index 0, and its hits are appended after
        // those of the first.
        for (int i=0;content.indexOf(subString2,i)>=0;i+=subString2.length()){
            //基于i继续向下找；
            i=content.indexOf(subString2,i);
            ints.add(i);
        }
        return ints;
    }
    /**
     * 显示copy字样；
     * @param context
     */
    public static void showCopyWindow(final Context context,final TextView textView){
        // The dialog is built per call; the copy button dismisses it, while any other closing is
        // left to the dialog's own behavior.
        final Dialog dialog = new Dialog(context, R.style.NobackDialog);
        final View contentview=View.inflate(context,R.layout.popupwindow_copy,null);
        TextView clickcopy = contentview.findViewById(R.id.click_copy);
        //复制
        clickcopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                // Copies the TextView's current text with leading and trailing whitespace removed.
                cmb.setText(textView.getText().toString().trim());
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentview);
        dialog.show();
    }

}

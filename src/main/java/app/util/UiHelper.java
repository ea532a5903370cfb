/*
 * Shows toasts and a centered popup through one static context, which setContext must supply
 * before either method is called.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatra.superplan.R;

public class UiHelper {
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void showToast(String text) {
        // Null becomes an empty string, so Toast always gets non-null text.
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
    }

    public static void showPopup(View root, String title, int value1, int value2) {
        View contentView = View.inflate(appContext, R.layout.layout_rank_dialog, null);
        TextView tvTitle = contentView.findViewById(R.id.dialog_title);
        TextView tvValue1 = contentView.findViewById(R.id.dialog_report_value);
        TextView tvValue2 = contentView.findViewById(R.id.dialog_comment_value);
        tvTitle.setText(title);
        // Each value gets a leading plus, so 5 displays as "+5" and -3 as "+-3".
        tvValue1.setText("+" + value1);
        tvValue2.setText("+" + value2);

        // -1 and -2 are match-parent width and wrap-content height.
        PopupWindow popup = new PopupWindow(contentView, -1, -2);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // A background together with outside-touchable lets a touch outside the popup dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation(root, Gravity.CENTER, 0, 0);
    }
}

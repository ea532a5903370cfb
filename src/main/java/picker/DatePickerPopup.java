/*
 * Wraps one DateWheelLayout in an AlertDialog. Callers can preset the wheels through
 * getWheelLayout before show, and OK hands the selected year, month and day to the callback if one
 * is set.
 */
package picker;

import android.app.Activity;
import android.app.AlertDialog;

import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;

import callback.DateSelectCallback;

/** Date picker dialog: the wheels and a confirm button that reports the date (month from 1). */
public class DatePickerPopup {

    private final Activity activity;
    private final DateWheelLayout wheelLayout;
    private DateSelectCallback dateSelectCallback;

    public DatePickerPopup(Activity activity) {
        this.activity = activity;
        wheelLayout = new DateWheelLayout(activity);
    }

    public DateWheelLayout getWheelLayout() {
        return wheelLayout;
    }

    public void setDateSelectCallback(DateSelectCallback callback) {
        dateSelectCallback = callback;
    }

    /**
     * The values are read only when OK is pressed, not as the wheels move, and cancel calls
     * nothing.
     */
    public void show() {
        new AlertDialog.Builder(activity)
                .setView(wheelLayout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // With no callback set, OK just closes the dialog.
                    if (dateSelectCallback != null) {
                        dateSelectCallback.onSelected(wheelLayout.getSelectedYear(),
                                wheelLayout.getSelectedMonth(), wheelLayout.getSelectedDay());
                    }
                })
                .show();
    }
}

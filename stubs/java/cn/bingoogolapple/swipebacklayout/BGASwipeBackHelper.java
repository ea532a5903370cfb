package cn.bingoogolapple.swipebacklayout;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Stand-in for bga-swipebacklayout's BGASwipeBackHelper (not served), with the members the app calls:
 * a swipe that starts at the left edge of a screen whose delegate supports it and goes right by a
 * third of the width finishes that screen.
 */
public class BGASwipeBackHelper {

    public interface Delegate {
        boolean isSupportSwipeBack();
    }

    private static Application application;
    private final Activity activity;
    private final Delegate delegate;
    private float downX = -1;

    /** Called once from Application.onCreate; problemViewClasses are not needed here. */
    public static void init(Application app, List<Class<? extends View>> problemViewClasses) {
        application = app;
    }

    public BGASwipeBackHelper(Activity activity, Delegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    /** Returns true when the touch finished the screen. */
    public boolean onTouch(MotionEvent ev) {
        if (application == null || !delegate.isSupportSwipeBack()) {
            return false;
        }
        float edge = 20 * activity.getResources().getDisplayMetrics().density;
        int width = activity.getWindow().getDecorView().getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX() <= edge ? ev.getX() : -1;
                return false;
            case MotionEvent.ACTION_UP:
                boolean back = downX >= 0 && width > 0 && ev.getX() - downX > width / 3f;
                downX = -1;
                if (back) {
                    activity.finish();
                }
                return back;
            default:
                return false;
        }
    }
}

/*
 * Robolectric tests of small widgets on a bare activity: PrivacyDialog closing only through its
 * buttons, ProgressButton while loading, ReadMoreTextView telling a drag from a tap,
 * ScannerPicturePopupWindow and HomeTabLayout's selection callbacks. Checks that follow posted
 * work first run the main looper with ShadowLooper.
 */
package com.zensatra.superplan.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zensatra.superplan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the start screen, login and the home tab bar rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void privacyDialogStaysUntilAgreedOrRefused() {
        List<String> calls = new ArrayList<>();
        PrivacyDialog dialog = new PrivacyDialog.Builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setOnAgreeListener(v -> calls.add("agree"))
                .setOnDisagreeListener(v -> calls.add("disagree"))
                .build(activity);
        dialog.show();
        // With cancelable false, back leaves the dialog showing even after the looper has run
        // queued work.
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        // The agree button closes the dialog and calls only the agree listener, never the disagree
        // one.
        dialog.findViewById(R.id.privacy_agree).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("agree"), calls);

        // Built without an agree listener; disagree both closes it and calls its listener, so
        // calls gains exactly one entry.
        PrivacyDialog refused = new PrivacyDialog.Builder().setCancelable(false)
                .setOnDisagreeListener(v -> calls.add("disagree")).build(activity);
        refused.show();
        refused.findViewById(R.id.privacy_disagree).performClick();
        assertFalse(refused.isShowing());
        assertEquals(List.of("agree", "disagree"), calls);
    }

    @Test
    public void progressButtonRefusesClicksWhileLoading() {
        ProgressButton button = new ProgressButton(activity);
        button.setText("登录");
        int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);
        // While loading, performClick reports no click, the listener is not called and the label
        // is empty; turning loading off brings back the label, so clicks ends at 1.
        button.setLoading(true);
        assertFalse(button.performClick());
        assertEquals("", button.getText().toString());
        button.setLoading(false);
        assertTrue(button.performClick());
        assertEquals("登录", button.getText().toString());
        assertEquals(1, clicks[0]);
    }

    @Test
    public void readMoreTextTellsADragThroughItsTextFromATap() {
        ReadMoreTextView text = new ReadMoreTextView(activity);
        // Ten short lines in a 400 px wide view give the text room to be dragged through.
        text.setText("一\n二\n三\n四\n五\n六\n七\n八\n九\n十");
        activity.setContentView(text, new ViewGroup.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT));
        ShadowLooper.idleMainLooper();
        List<Boolean> clicks = new ArrayList<>();
        // The listener records isScrolling and then clears it, so each record depends only on its
        // own gesture.
        text.setOnClickListener(v -> {
            clicks.add(text.isScrolling);
            text.isScrolling = false;
        });
        // DOWN and UP at the same point make a tap, recorded as false.
        touch(text, MotionEvent.ACTION_DOWN, 10, 5);
        touch(text, MotionEvent.ACTION_UP, 10, 5);
        ShadowLooper.idleMainLooper();
        // DOWN at y 60 then MOVE to y 5 is a 55 px upward drag; the click that still follows the
        // UP is recorded as true.
        touch(text, MotionEvent.ACTION_DOWN, 10, 60);
        touch(text, MotionEvent.ACTION_MOVE, 10, 5);
        touch(text, MotionEvent.ACTION_UP, 10, 5);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(false, true), clicks);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void picturePopupOpensOnTheTappedPictureAndClosesOnATap() {
        // The list is attached as the activity's content before it is handed to the popup.
        ListView list = new ListView(activity);
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();
        Map<Integer, ImageView> thumbs = new HashMap<>();
        for (int i = 0; i < 3; i++) thumbs.put(i, new ImageView(activity));
        ScannerPicturePopupWindow popup = new ScannerPicturePopupWindow(activity, list);
        // Three thumbnails keyed 0 to 2 with three matching strings, opened at index 1.
        popup.showScannerPictureWindow(thumbs, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), List.of("a", "b", "c"), 1);
        ShadowLooper.idleMainLooper();
        assertTrue(popup.isShowing());
        ViewGroup root = (ViewGroup) popup.getContentView();
        ViewPager pager = (ViewPager) root.getChildAt(0);
        // The pager opens on index 1, and the counter shows it 1-based as 2/3.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", ((TextView) root.getChildAt(1)).getText().toString());
        // A tap on a page closes the popup.
        pager.getChildAt(0).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void homeTabsReportSelectionAndKeepAddButtonOutOfIt() {
        HomeTabLayout tabs = new HomeTabLayout(activity);
        List<String> calls = new ArrayList<>();
        tabs.setOnTabSelectedListener(new HomeTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                calls.add("sel" + position);
            }

            @Override
            public void onTabReselected(int position) {
                calls.add("re" + position);
            }
        });
        // Child 0 is the tab bar, whose children are tapped here by index.
        ViewGroup bar = (ViewGroup) tabs.getChildAt(0);
        // Two taps on child 1 give sel1, then re1.
        bar.getChildAt(1).performClick();
        bar.getChildAt(1).performClick();
        // Child 2 is the add button: each tap reports sel2 again, and the current tab stays 1.
        bar.getChildAt(2).performClick();
        bar.getChildAt(2).performClick();
        // Tab 1 is therefore still current, so this tap reports re1.
        bar.getChildAt(1).performClick();
        // Page 2 belongs to tab 3: the add button has no page.
        tabs.setCurrentItem(2);
        // Page 2 made tab 3 current, so tapping it is a reselection: re3.
        bar.getChildAt(3).performClick();
        assertEquals(List.of("sel1", "re1", "sel2", "sel2", "re1", "re3"), calls);
    }
}

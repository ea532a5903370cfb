/*
 * Robolectric tests that drive widgets with synthetic touches on views given exact sizes: the crop
 * box of CropImageView, the day chart FormView, ScrollRootView handing drags over to its list, and
 * the month sections of StickyListHeadersListView. Each view is laid out before it is touched or
 * drawn, so touch coordinates map onto a known size.
 */
package com.zensatra.superplan.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zensatra.superplan.netdao.DayUnit;
import com.zensatra.superplan.widget.cropview.CropBox;
import com.zensatra.superplan.widget.cropview.CropImageView;
import com.zensatra.superplan.widget.stickylistheaders.StickyListHeadersAdapter;
import com.zensatra.superplan.widget.stickylistheaders.StickyListHeadersListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Cropping a picture, the plan detail scrolling and the month-sectioned plan list. */
@RunWith(RobolectricTestRunner.class)
public class CropAndListRulesTest {

    /**
     * A resumed bare activity serves only as the context for every view built here.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Down time and event time are both the current uptime and meta state is 0; a drag is sent as
     * its DOWN, each MOVE step and its UP, one call each.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * EXACTLY specs and a layout at the origin make view coordinates equal the given pixels, with
     * no parent needed.
     */
    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    @Test
    public void cropBoxFollowsDragsButStaysInsideThePictureAndAboveMinimumSize() {
        // As CropImageActivity sets it up: a 200x200 bitmap shown at twice its size.
        CropImageView view = new CropImageView(activity);
        view.setShow(true);
        view.setBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), true);
        CropBox box = new CropBox(view);
        box.setMinSize(40);
        box.setup(view.getImageMatrix(), new Rect(0, 0, 200, 200), new RectF(50, 50, 150, 150), false, false);
        view.addCropBox(box);
        layout(view, 400, 400);

        // With the bitmap drawn at twice its size, view (200,200) is bitmap (100,100) inside the
        // box; moving by (+20,-20) in the view shifts it by (+10,-10), so (50,50,150,150) becomes
        // (60,40,160,140).
        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, MotionEvent.ACTION_MOVE, 220, 180);
        assertEquals(new Rect(60, 40, 160, 140), box.getCropRect());
        // A drag far past the top-right corner moves the box only until it meets the picture's
        // edges, right at 200 and top at 0, keeping its 100x100 size.
        touch(view, MotionEvent.ACTION_MOVE, 600, -400);
        touch(view, MotionEvent.ACTION_UP, 600, -400);
        assertEquals(new Rect(100, 0, 200, 100), box.getCropRect());

        // Dragging the left edge past the right one stops at the minimum width.
        touch(view, MotionEvent.ACTION_DOWN, 200, 100);
        // View x 200 is bitmap x 100, the box's left edge; the move would put that edge at 195,
        // past the right edge at 200, so it stops at 200 - 40 = 160.
        touch(view, MotionEvent.ACTION_MOVE, 390, 100);
        touch(view, MotionEvent.ACTION_UP, 390, 100);
        assertEquals(new Rect(160, 0, 200, 100), box.getCropRect());

        // With a fixed ratio the height follows the width, within the picture.
        box.setup(view.getImageMatrix(), new Rect(0, 0, 200, 200), new RectF(0, 0, 100, 50), false, true);
        // The box is now (0,0,100,50), so view (200,50) is bitmap (100,25) on its right edge; a 50
        // px bitmap drag widens it to 150, and keeping the 2:1 ratio makes the height 75.
        touch(view, MotionEvent.ACTION_DOWN, 200, 50);
        touch(view, MotionEvent.ACTION_MOVE, 300, 50);
        touch(view, MotionEvent.ACTION_UP, 300, 50);
        assertEquals(new Rect(0, 0, 150, 75), box.getCropRect());

        // After confirmCrop, a drag starting inside the box at bitmap (50,25) leaves the box where
        // it was.
        view.confirmCrop();
        touch(view, MotionEvent.ACTION_DOWN, 100, 50);
        touch(view, MotionEvent.ACTION_MOVE, 200, 150);
        assertEquals(new Rect(0, 0, 150, 75), box.getCropRect());
    }

    @Test
    public void planChartDragPicksTheDayUnderTheFingerWithinTheDaysSoFar() {
        FormView chart = new FormView(activity);
        chart.setIsClickable(true);
        chart.setData(5, 10);
        List<DayUnit> days = new java.util.ArrayList<>();
        for (int i = 0; i < 5; i++) {
            DayUnit day = new DayUnit();
            day.planDetailUnits = new java.util.ArrayList<>();
            days.add(day);
        }
        chart.setDayUnitList(days);
        layout(chart, 500, 200);
        // The chart is drawn once into an offscreen bitmap before it is touched, as it would be on
        // screen.
        chart.draw(new android.graphics.Canvas(Bitmap.createBitmap(500, 200, Bitmap.Config.ARGB_8888)));
        List<Integer> picked = new java.util.ArrayList<>();
        // Each position the chart reports is recorded in order.
        chart.setChangePositionCallback(picked::add);

        touch(chart, MotionEvent.ACTION_DOWN, 100, 10);
        touch(chart, MotionEvent.ACTION_MOVE, 175, 12);
        touch(chart, MotionEvent.ACTION_MOVE, 490, 12);
        // A mostly vertical drag leaves the day as it is.
        touch(chart, MotionEvent.ACTION_DOWN, 100, 10);
        // This move goes 10 px across and 190 px down; the list holds exactly 2 then 4, so neither
        // this drag nor the DOWN events reported a position.
        touch(chart, MotionEvent.ACTION_MOVE, 110, 200);
        assertEquals(List.of(2, 4), picked);
    }

    @Test
    public void scrollRootScrollsHeaderAwayThenLeavesDragsToTheList() {
        // Content 2000 px tall in an 800 px root leaves room to scroll, and mTopScrollHeight 300
        // is how far the root scrolls before the list takes over.
        ScrollRootView root = new ScrollRootView(activity);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, java.util.Collections.nCopies(60, "row")));
        View content = new View(activity);
        content.setMinimumHeight(2000);
        root.addView(content);
        layout(root, 400, 800);
        root.setListView(list);
        root.mTopScrollHeight = 300;
        int[] scrolled = {-1};
        // Only the latest scroll y is kept.
        root.setScrollRootViewListener((x, y) -> scrolled[0] = y);

        // At scroll 0 the root takes the drag for true; once scrolled by the full 300 it refuses
        // true but still takes false, until the list has itself scrolled away from its top.
        assertTrue(root.rootTakesDrag(true));
        root.scrollTo(0, 300);
        assertEquals(300, scrolled[0]);
        assertFalse(root.rootTakesDrag(true));
        assertTrue(root.rootTakesDrag(false));
        // The list is given its own size so scrollListBy has laid-out rows to move through.
        layout(list, 400, 800);
        list.scrollListBy(200);
        assertFalse(root.rootTakesDrag(false));
    }

    @Test
    public void stickyListShowsEachSectionHeaderAboveItsFirstRowOnly() {
        StickyListHeadersListView view = new StickyListHeadersListView(activity);
        // Five rows in three sections: 3 月 twice, 4 月 once, 5 月 twice.
        List<String> months = List.of("3 月", "3 月", "4 月", "5 月", "5 月");
        view.setAdapter(new Months(months));
        // A height of 2000 px lays out all five rows, so the loop below sees each of them.
        layout(view, 400, 2000);
        // Child 0 is the inner ListView, whose rows are ViewGroups with the section header as
        // their first child; child 1 holds the pinned header.
        ListView list = (ListView) view.getChildAt(0);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            shown.append(row.getChildAt(0).getVisibility() == View.VISIBLE ? "H" : "-");
        }
        // Only the first row of each section shows its header, giving H-HH-.
        assertEquals("H-HH-", shown.toString());
        TextView pinned = (TextView) ((ViewGroup) view.getChildAt(1)).getChildAt(0);
        // At the top, the pinned header shows the first section.
        assertEquals("3 月", pinned.getText().toString());
    }

    /**
     * Rows are grouped by getHeaderId, the hash of the month text, so equal labels form one
     * section; getHeaderView builds a new TextView on each call.
     */
    private class Months extends ArrayAdapter<String> implements StickyListHeadersAdapter {
        Months(List<String> months) {
            super(activity, android.R.layout.simple_list_item_1, months);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView header = new TextView(activity);
            header.setText(getItem(position));
            return header;
        }

        @Override
        public long getHeaderId(int position) {
            return getItem(position).hashCode();
        }
    }
}

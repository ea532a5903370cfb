package com.zensatra.superplan.activity.note;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.widget.note.BorderedEditLayout;
import com.zensatra.superplan.widget.note.FormTableLayout;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.util.Navigator;
import standin.StandInServer;

/** A form block driven through its cell popup, its menus and its touch handles, then saved and reopened. */
@RunWith(RobolectricTestRunner.class)
public class NoteFormTest {
    @Before
    public void setUp() {
        AppStart.freshInstall();
    }

    private static FormTableLayout form(NoteDetailActivity act) {
        return laidOut(((ViewGroup) act.findViewById(R.id.view_container)).getChildAt(2).findViewById(R.id.item_form_view));
    }

    /** The form in its frame, measured, laid out and drawn. */
    private static FormTableLayout laidOut(FormTableLayout form) {
        AppStart.idle();
        View frame = (View) form.getParent();
        frame.measure(0, 0);
        frame.layout(0, 0, frame.getMeasuredWidth(), frame.getMeasuredHeight());
        // the selection rectangle and the handles are set while drawing
        form.draw(new Canvas(Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888)));
        return form;
    }

    private static void touch(FormTableLayout form, int action, float x, float y) {
        form.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap(FormTableLayout form, int index) {
        View child = form.getChildAt(index);
        float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
        touch(form, MotionEvent.ACTION_DOWN, x, y);
        touch(form, MotionEvent.ACTION_UP, x, y);
        AppStart.idle();
    }

    /** Taps a view of the cell popup, then the item of the popup menu it opens. */
    private static void menu(View popup, int button, int item) {
        popup.findViewById(button).performClick();
        // the menu shows as a list in a popup window
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == item) {
                list.performItemClick(null, i, item);
            }
        }
        AppStart.idle();
    }

    /** Two fingers moving apart, six moves, then up: a pinch. */
    private static void pinch(FormTableLayout form) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        for (int i = 0; i < 6; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[1].x = 100 + 10 * i;
            form.onTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        touch(form, MotionEvent.ACTION_UP, 0, 0);
    }

    @Test
    public void formMenusHandlesAndReopen() throws Exception {
        StandInServer server = AppStart.server();
        HomeMainActivity home = AppStart.home("note-form-menus");
        ActivityController<NoteDetailActivity> c = NoteBlocksTest.noteWithBlock(home, R.id.nt_form_view);
        NoteDetailActivity act = c.get();
        FormTableLayout form = form(act);
        tap(form, 0);
        // typed in the cell's editor, the text shows in the editor's form input too (edit event)
        form.getCellEditText().requestFocus();
        form.getCellEditText().setText("5");
        assertEquals("5", ((EditText) act.findViewById(R.id.et_form_input)).getText().toString());
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // a column at the left edge and a row at the top edge: the cell moves to (1, 1)
        menu(popup, R.id.form_menu_insert, R.id.menu_insert_left_column);
        menu(popup, R.id.form_menu_insert, R.id.menu_insert_up_row);
        form = form(act);
        assertEquals(4, form.getColumnNum());
        assertEquals("5", form.findCellInfo(5).getText());
        tap(form, 5);
        form = form(act);
        menu(popup, R.id.form_menu_style, R.id.menu_bold);
        menu(popup, R.id.form_menu_style, R.id.menu_textcolor);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmView).performClick();
        menu(popup, R.id.form_menu_style, R.id.menu_bkcolor);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmView).performClick();
        assertTrue(form.findCellInfo(5).isBoldStyle());
        assertFalse(form.findCellInfo(5).getTextColor().isEmpty() || form.findCellInfo(5).getBackgroundColor().isEmpty());
        // the corner handle dragged over the next cell selects both; the merge button merges them
        View next = form.getChildAt(6);
        android.graphics.RectF corner = field(form, "cornerRect");
        touch(form, MotionEvent.ACTION_DOWN, corner.centerX(), corner.centerY());
        touch(form, MotionEvent.ACTION_MOVE, next.getX() + 5, next.getY() + 5);
        touch(form, MotionEvent.ACTION_UP, next.getX() + 5, next.getY() + 5);
        form = form(act);
        popup.findViewById(R.id.merge_cell).performClick();
        assertEquals(1, form.findCellInfo(5).getMerge());
        assertEquals(List.of(6), form.findCellInfo(5).getMergeIndexList());
        // the right handle dragged 30 px widens the column; a pinch scales the form
        android.graphics.RectF right = field(form, "rightHandleRect");
        touch(form, MotionEvent.ACTION_DOWN, right.left + 1, 1);
        touch(form, MotionEvent.ACTION_MOVE, right.left + 31, 1);
        touch(form, MotionEvent.ACTION_UP, right.left + 31, 1);
        form = form(act);
        pinch(form);
        float scale = form.getScaleFactor();
        assertTrue(scale > 1);
        // the inserted column goes again
        tap(form, 4);
        menu(popup, R.id.form_menu_delete, R.id.menu_delete_column);
        form = form(act);
        assertEquals(3, form.getColumnNum());
        // ROW() from the insert-table dialog of the more menu
        tap(form, 7);
        menu(popup, R.id.form_menu_more, R.id.menu_insert_table);
        ShadowDialog.getLatestDialog().findViewById(R.id.clearpaste).performClick();
        assertEquals("2", text(form, 7));
        // the bold cell's style copied onto another cell
        tap(form, 3);
        menu(popup, R.id.form_menu_more, R.id.menu_copy_style);
        tap(form, 10);
        form(act);
        menu(popup, R.id.form_menu_more, R.id.menu_paste_style);
        assertTrue(form.findCellInfo(10).isBoldStyle());
        c.pause().stop().destroy();
        for (int i = 0; i < 3; i++) AppStart.idle();
        String json = server.table("notes").get(act.getNoteId()).get("jsonContent").getAsString();
        assertTrue(json, json.contains("\"rowNum\":4") && json.contains("\"columWidthList\":[130,100,100]") && json.contains("ROW()"));
        // reopened: the merged, bold cell at (0, 1) and the scale come back
        Navigator.openNoteDetailBasic(home, "", act.getNoteId(), "");
        NoteDetailActivity again = Robolectric.buildActivity(NoteDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AppStart.idle();
        FormTableLayout reopened = form(again);
        assertEquals("5", text(reopened, 3));
        assertTrue(reopened.isMergedCell(3) && reopened.findCellInfo(3).isBoldStyle());
        assertEquals(scale, reopened.getScaleFactor(), 0.001);
    }

    /** Types text into the cell at index (a tap, then the cell's editor), as a user does. */
    private static void type(FormTableLayout form, int index, String text) {
        tap(form, index);
        form.showEditorForCurrentCell();
        form.getCellEditText().requestFocus();
        form.getCellEditText().setText(text);
    }

    private static String text(FormTableLayout form, int index) {
        return ((BorderedEditLayout) form.getChildAt(index)).getEditText().getText().toString();
    }

    /** The rules the form jobs rest on, on a form of its own: functions, edge inserts, row removal, merge and split. */
    @Test
    public void formRules() throws Exception {
        android.app.Activity act = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        act.setTheme(R.style.AppTheme);
        FormTableLayout form = new com.zensatra.superplan.widget.note.FunctionFormLayout(act, null);
        ViewGroup frame = new com.zensatra.superplan.widget.note.ContentFrameLayout(act, null);
        frame.addView(form);
        act.setContentView(frame);
        form.loadForm(new com.zensatra.superplan.bean.note.EditBean());
        laidOut(form);
        // 3x3: 4 | x | (empty); a sum over an empty cell and one out of range, an average over text
        type(form, 0, "4");
        type(form, 1, "x");
        type(form, 3, "=SUM(X0Y0,X2Y0,X7Y7)");
        type(form, 4, "=AVERAGE(X0Y0:X0Y2)");
        type(form, 5, "=X0Y0+X1Y0");
        tap(form, 8);
        assertEquals("4", text(form, 3));
        assertEquals("###", text(form, 5));
        assertEquals("2.67", text(form, 4));
        // ROW() and COLUMN() from the insert-table dialog's first two items, in cell (2, 2)
        form.onSelectionCleared();
        assertEquals("2", text(form, 8));
        tap(form, 7);
        form.onTableChanged();
        assertEquals("1", text(form, 7));
        // a column at the right edge and a row below the last: the grid grows, data and references stay
        tap(form, 2);
        form.insertColumnRight();
        laidOut(form);
        assertEquals(4, form.getColumnNum());
        assertEquals("=SUM(X0Y0,X2Y0,X8Y7)", form.findCellInfo(4).getFunction());
        tap(form, 11);
        form.insertRowBelow();
        laidOut(form);
        form.syncFormData();
        assertEquals(4, form.getFormData().getRowNum());
        // a column at the left edge shifts cells and the references to them
        tap(form, 0);
        form.insertColumnLeft();
        laidOut(form);
        assertEquals("=SUM(X1Y0,X3Y0,X9Y8)", form.findCellInfo(6).getFunction());
        assertEquals("4", text(form, 6));
        // the first row removed: the sums move up with their rows
        tap(form, 1);
        form.deleteCurrentRow();
        laidOut(form);
        form.syncFormData();
        assertEquals(3, form.getFormData().getRowNum());
        assertEquals("=SUM(X1Y-1,X3Y-1,X9Y7)", form.findCellInfo(1).getFunction());
        assertEquals("=AVERAGE(X1Y0:X1Y1)", form.findCellInfo(2).getFunction());
        assertEquals("1", text(form, 8));
        // merge two cells selected with the corner handle, then split them again
        tap(form, 6);
        View next = form.getChildAt(7);
        android.graphics.RectF corner = field(form, "cornerRect");
        touch(form, MotionEvent.ACTION_DOWN, corner.centerX(), corner.centerY());
        touch(form, MotionEvent.ACTION_MOVE, next.getX() + 5, next.getY() + 5);
        touch(form, MotionEvent.ACTION_UP, next.getX() + 5, next.getY() + 5);
        laidOut(form).mergeSelection();
        assertEquals(List.of(7), form.findCellInfo(6).getMergeIndexList());
        laidOut(form).unmergeCell();
        assertFalse(form.isMergedCell(6));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = FormTableLayout.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}

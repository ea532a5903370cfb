/*
 * Tests the structured blocks of NoteDetailActivity under Robolectric: board and group-list blocks
 * that hold sub-notes, and the form block with cell formulas. Each test creates a new note and
 * inserts one block from the toolbar after the body, so the block sits at index 2 of the view
 * container. It then works the block's own views: add buttons that start a sub-note editor, drag
 * callbacks, popup menus, bottom sheets and attribute dialogs. Closing an editor through pause,
 * stop and destroy saves and uploads it, so checks against StandInServer's notes table come after
 * that and a few idles. Reopening a note shows that order, hidden columns, attributes and formulas
 * come back from saved data.
 */
package com.zensatra.superplan.activity.note;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.google.gson.JsonObject;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.note.EditBean;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.superplan.db.model.Note;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.adapter.NoteListAdapter;
import app.db.NoteDao;
import app.fragment.NoteListBottomSheetFragment;
import app.db.NoteFolderDao;
import api.constants.IntentExtras;
import app.util.Navigator;
import standin.StandInServer;

/** Board and group-list blocks: sub-notes added from a column or group, saved, found again from the server. */
@RunWith(RobolectricTestRunner.class)
public class NoteBlocksTest {
    @Before
    public void setUp() {
        AppStart.freshInstall();
    }

    /** A new note with one block of the given kind (inserted from the toolbar view), a sub-note added through
     *  the block's add button, both closed; then the block's notes as another device gets them. */
    private void subNoteThroughBlock(String user, int toolbarView, int blockView, int addButton, String type, String value) throws Exception {
        StandInServer server = AppStart.server();
        HomeMainActivity home = AppStart.home(user);
        ActivityController<NoteDetailActivity> c = noteWithBlock(home, toolbarView);
        NoteDetailActivity act = c.get();
        EditBean block = act.adapter.getBean(2);
        // The block lands at bean 2, after title and body; type also serves as the assertion
        // message.
        assertEquals(type, block.getItemType(), EditBean.ListItemType.valueOf(type).getValue());
        View view = ((ViewGroup) act.findViewById(R.id.view_container)).getChildAt(2).findViewById(blockView);
        view.findViewById(addButton).performClick();
        // The add button starts a new editor, built here from the intent the parent started.
        ActivityController<NoteDetailActivity> sub = Robolectric.buildActivity(NoteDetailActivity.class,
                shadowOf(act).getNextStartedActivity()).setup();
        AppStart.idle();
        EditText title = sub.get().adapter.getBean(0).getEditText();
        title.requestFocus();
        title.getText().append("Task A");
        sub.pause().resume();
        if (type.equals("boardView")) {
            manageAttributes(server, sub.get(), block);
        }
        sub.pause().stop().destroy();
        c.pause().stop().destroy();
        // Several idles so that both uploads finish before the server rows are read.
        for (int i = 0; i < 5; i++) AppStart.idle();

        String subId = sub.get().getNoteId();
        JsonObject row = server.table("notes").get(subId);
        // The sub-note is tied to the block by the block's id in editBeanId and to the note by
        // parentId.
        assertEquals(String.valueOf(block.getId()), row.get("editBeanId").getAsString());
        assertEquals(act.getNoteId(), row.get("parentId").getAsString());
        assertTrue(server.table("notes").get(act.getNoteId()).get("jsonContent").getAsString().contains("\"type\":\"" + type + "\""));
        assertTrue(row.get("noteAttrListJson").getAsString().contains("\"attrValue\":\"" + value));

        // The local sub-note is deleted so that opening the parent has to fetch the block's notes
        // from the server again. The loop idles up to 5 times until it reappears.
        new NoteDao(home).deleteByNoteId(subId);
        Navigator.openNoteDetailBasic(home, "", act.getNoteId(), "");
        Robolectric.buildActivity(NoteDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        for (int i = 0; i < 5 && new NoteDao(home).getNoteById(subId) == null; i++) AppStart.idle();
        assertEquals("Task A", new NoteDao(home).getNoteById(subId).getNoteTitle());
    }

    @Test
    public void boardSubNotes() throws Exception {
        // The value is the board's first column, which a note added from that column receives.
        subNoteThroughBlock("note-board", R.id.nt_board_view, R.id.item_board_view, R.id.itemAdd, "boardView", "未开始#0.1");
    }

    @Test
    public void groupListSubNotes() throws Exception {
        subNoteThroughBlock("note-group", R.id.nt_group_list_view, R.id.item_grouplist_view, R.id.addButton, "groupListView", "分组一#1.1");
    }

    /** Adds a text attribute "Owner" from the sub-note's attribute list, renames it, deletes it: the block and its notes follow. */
    private static void manageAttributes(StandInServer server, NoteDetailActivity sub, EditBean block) {
        // Reads the sub-note's attributes as last uploaded, so each check sees what the server
        // holds.
        java.util.function.Supplier<String> held = () -> server.table("notes").get(sub.getNoteId()).get("noteAttrListJson").getAsString();
        View titleView = ((ViewGroup) sub.findViewById(R.id.view_container)).getChildAt(0);
        androidx.recyclerview.widget.RecyclerView attrs = titleView.findViewById(R.id.item_note_attr_list);
        layout(attrs);
        attrs.findViewById(R.id.add_note_attr).performClick();
        MaterialDialog types = (MaterialDialog) ShadowDialog.getLatestDialog();
        layout(types.getRecyclerView());
        // Position 2 of the type chooser is taken as the text type.
        types.getRecyclerView().findViewHolderForAdapterPosition(2).itemView.performClick();
        MaterialDialog add = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.getCustomView().findViewById(R.id.attr_name)).setText("Owner");
        add.getActionButton(DialogAction.POSITIVE).performClick();
        for (int i = 0; i < 3; i++) AppStart.idle();
        // The new attribute is added at the end of the block's list, which the block and its notes
        // share.
        assertEquals("Owner", block.getNoteAttrList().get(block.getNoteAttrList().size() - 1).getAttrName());
        assertTrue(held.get().contains("Owner"));
        int n = block.getNoteAttrList().size();
        // edit, then delete it from the list
        layout(attrs);
        // n - 1 is the new attribute's position in the list.
        attrs.findViewHolderForAdapterPosition(n - 1).itemView.performClick();
        MaterialDialog edit = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.getCustomView().findViewById(R.id.attr_name)).setText("Owners");
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        AppStart.idle();
        assertEquals("Owners", block.getNoteAttrList().get(n - 1).getAttrName());
        layout(attrs);
        attrs.findViewHolderForAdapterPosition(n - 1).itemView.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Deleting goes through the edit dialog and then a confirm dialog. Checking for "Owner"
        // afterwards also rules out the renamed "Owners".
        for (int i = 0; i < 3; i++) AppStart.idle();
        assertEquals(n - 1, block.getNoteAttrList().size());
        assertFalse(held.get().contains("Owner"));
    }

    /**
     * Measures and lays out the view in a 1000 by 1000 box so children get positions and
     * RecyclerViews bind their holders.
     */
    private static void layout(View v) {
        v.measure(0, 0);
        v.layout(0, 0, 1000, 1000);
    }

    /** A new note with one block inserted from the toolbar, set up and idle. */
    static ActivityController<NoteDetailActivity> noteWithBlock(HomeMainActivity home, int toolbarView) {
        // Bean 1 is the body; focusing and clicking it makes it the insertion point, so the
        // toolbar's block becomes bean 2.
        ActivityController<NoteDetailActivity> c = AppStart.editor(home, NoteFolderDao.getRootFolder(home), "");
        EditText body = c.get().adapter.getBean(1).getEditText();
        body.requestFocus();
        body.performClick();
        c.get().findViewById(toolbarView).performClick();
        AppStart.idle();
        return c;
    }

    /** Adds a sub-note titled title through a block's add button and closes it; returns its id. */
    private static String addSubNote(NoteDetailActivity act, View add, String title) {
        add.performClick();
        ActivityController<NoteDetailActivity> sub = Robolectric.buildActivity(NoteDetailActivity.class,
                shadowOf(act).getNextStartedActivity()).setup();
        AppStart.idle();
        EditText text = sub.get().adapter.getBean(0).getEditText();
        text.requestFocus();
        text.getText().append(title);
        sub.pause().stop().destroy();
        for (int i = 0; i < 3; i++) AppStart.idle();
        // The id is read after destroy; the destroyed activity object still answers.
        return sub.get().getNoteId();
    }

    /** Drags the item at adapter position from onto to, as the list's touch helper reports a drag. */
    private static void drag(RecyclerView list, int from, int to) throws ReflectiveOperationException {
        layout(list);
        // The list's ItemTouchHelper is taken as its first item decoration. Its private callback's
        // onMove is called directly, as a drag over another holder would.
        java.lang.reflect.Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0))).onMove(list,
                list.findViewHolderForAdapterPosition(from), list.findViewHolderForAdapterPosition(to));
    }

    private static NoteListAdapter column(android.app.Activity act, int i) {
        // Column i of the board block at index 2; each column is a RecyclerView backed by a
        // NoteListAdapter.
        ViewGroup columns = ((ViewGroup) act.findViewById(R.id.view_container)).getChildAt(2).findViewById(R.id.columnContainer);
        return (NoteListAdapter) ((RecyclerView) columns.getChildAt(i)).getAdapter();
    }

    private static List<String> titles(List<Note> notes) {
        return notes.stream().map(Note::getNoteTitle).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void boardReorderHideAndOpenFromSheet() throws Exception {
        StandInServer server = AppStart.server();
        HomeMainActivity home = AppStart.home("note-board-sheet");
        ActivityController<NoteDetailActivity> c = noteWithBlock(home, R.id.nt_board_view);
        NoteDetailActivity act = c.get();
        addSubNote(act, column(act, 0).getHeaderLayout().findViewById(R.id.itemAdd), "Task A");
        String b = addSubNote(act, column(act, 0).getHeaderLayout().findViewById(R.id.itemAdd), "Task B");
        assertEquals(List.of("Task A", "Task B"), titles(column(act, 0).getData()));
        // B dragged above A (position 0 is the column's header); the order is kept
        drag((RecyclerView) ((View) column(act, 0).getHeaderLayout().getParent()), 2, 1);
        assertEquals(List.of("Task B", "Task A"), titles(column(act, 0).getData()));
        // The dragged note is stored locally with order 0.
        assertEquals(0, new NoteDao(act).getNoteById(b).getOrderId());
        // the column hidden from its menu: its notes open from the list card's bottom sheet
        column(act, 0).getFooterLayout().findViewById(R.id.moreBtn).performClick();
        // The more button's popup is a ListView; chooseMenuItem taps the hide entry in it.
        chooseMenuItem(R.id.action_hide);
        column(act, 0).getHeaderLayout().findViewById(R.id.itemList).performClick();
        AppStart.idle();
        RecyclerView sheet = act.getSupportFragmentManager().findFragmentByTag(NoteListBottomSheetFragment.TAG).getView().findViewById(R.id.note_list);
        layout(sheet);
        sheet.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The sheet opens the sub-note by starting an activity with its id in IntentExtras.M.
        assertEquals(b, shadowOf(act).getNextStartedActivity().getStringExtra(IntentExtras.M));
        c.pause().stop().destroy();
        AppStart.idle();
        // The hidden column's value is kept in the block's hideValueList.
        assertTrue(server.table("notes").get(act.getNoteId()).get("jsonContent").getAsString().contains("\"hideValueList\":[\"未开始#0.1\"]"));
    }

    /** A board note changes column when its value goes: the option deleted from the note's status attribute. */
    @Test
    public void boardNoteMovesWhenItsOptionGoes() throws Exception {
        StandInServer server = AppStart.server();
        HomeMainActivity home = AppStart.home("note-board-move");
        NoteDetailActivity act = noteWithBlock(home, R.id.nt_board_view).get();
        column(act, 0).getHeaderLayout().findViewById(R.id.itemAdd).performClick();
        ActivityController<NoteDetailActivity> sub = Robolectric.buildActivity(NoteDetailActivity.class,
                shadowOf(act).getNextStartedActivity()).setup();
        AppStart.idle();
        sub.pause().resume();
        RecyclerView attrs = ((ViewGroup) sub.get().findViewById(R.id.view_container)).getChildAt(0).findViewById(R.id.item_note_attr_list);
        layout(attrs);
        attrs.findViewHolderForAdapterPosition(0).itemView.performClick();
        MaterialDialog edit = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView values = edit.getCustomView().findViewById(R.id.value_list);
        layout(values);
        // position 0 is the list's add row; 1 is the note's own value
        values.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.value_delete).performClick();
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        String subId = sub.get().getNoteId();
        // Waits until the server holds the attribute with an empty value.
        AppStart.until(() -> server.table("notes").get(subId).get("noteAttrListJson").getAsString().contains("\"attrValue\":\"\""));
        sub.pause().stop().destroy();
        AppStart.idle();
        // the board: 进行中, 已完成 and 空白, which holds the note now
        assertEquals(List.of(subId), column(act, 2).getData().stream().map(Note::getNoteId).collect(java.util.stream.Collectors.toList()));
        assertTrue(column(act, 0).getData().isEmpty());
    }

    /** Read as a shared note, a board compares its notes with the server's (syncNoteList) and takes the newer ones. */
    @Test
    public void sharedBoardSyncsItsNotes() throws Exception {
        StandInServer server = AppStart.server();
        HomeMainActivity home = AppStart.home("note-board-sync");
        ActivityController<NoteDetailActivity> c = noteWithBlock(home, R.id.nt_board_view);
        String sub = addSubNote(c.get(), column(c.get(), 0).getHeaderLayout().findViewById(R.id.itemAdd), "Task A");
        c.pause().stop().destroy();
        AppStart.idle();
        String noteId = c.get().getNoteId();
        // Marked shared on the server so that it opens as a shared note.
        server.table("notes").get(noteId).addProperty("shared", 1);
        // the sub-note changed on another device
        JsonObject held = server.table("notes").get(sub);
        held.addProperty("noteTitle", "Task A2");
        // An update time far in the future makes the server's copy the newer one.
        held.addProperty("updateTime", "9999-01-01 00:00:00");
        Navigator.openSharedNoteDetail(home, noteId, "", "");
        SharedNoteDetailActivity shared = AppStart.next(home, SharedNoteDetailActivity.class);
        // Both the local row and the board column take the server's title.
        AppStart.until(() -> "Task A2".equals(new NoteDao(home).getNoteById(sub).getNoteTitle()));
        AppStart.until(() -> titles(column(shared, 0).getData()).equals(List.of("Task A2")));
    }

    /** Taps an item of the popup menu shown last (it shows as a list in a popup window). */
    private static void chooseMenuItem(int item) {
        android.widget.ListView list = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Walks the popup's adapter and clicks each entry whose item id matches; that id is also
        // passed as the click's row id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == item) {
                list.performItemClick(null, i, item);
            }
        }
        AppStart.idle();
    }

    @Test
    public void groupListReorder() throws Exception {
        HomeMainActivity home = AppStart.home("note-group-order");
        ActivityController<NoteDetailActivity> c = noteWithBlock(home, R.id.nt_group_list_view);
        NoteDetailActivity act = c.get();
        java.util.function.Function<NoteDetailActivity, RecyclerView> groups = a -> {
            // The group list is at index 2; it is laid out on each call so that fresh holders
            // exist after changes.
            RecyclerView list = ((ViewGroup) a.findViewById(R.id.view_container)).getChildAt(2).findViewById(R.id.expandableList);
            layout(list);
            return list;
        };
        addSubNote(act, groups.apply(act).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addButton), "Task A");
        addSubNote(act, groups.apply(act).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addButton), "Task B");
        // the first group opened by a tap lists its notes; B dragged above A
        groups.apply(act).findViewHolderForAdapterPosition(0).itemView.performClick();
        AppStart.idle();
        RecyclerView notes = groups.apply(act).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.childList);
        assertEquals(List.of("Task A", "Task B"), titles(((NoteListAdapter) notes.getAdapter()).getData()));
        // Drags position 1 onto 0, putting B above A.
        drag(notes, 1, 0);
        c.pause().stop().destroy();
        AppStart.idle();
        // reopened, the group is open again and lists B first
        Navigator.openNoteDetailBasic(home, "", act.getNoteId(), "");
        NoteDetailActivity again = Robolectric.buildActivity(NoteDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AppStart.idle();
        notes = groups.apply(again).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.childList);
        // The group comes back open and in the new order.
        assertEquals(List.of("Task B", "Task A"), titles(((NoteListAdapter) notes.getAdapter()).getData()));
    }

    /** Taps the form's cell at index, then types into the editor's form input as a user does. */
    private static void cell(NoteDetailActivity act, com.zensatra.superplan.widget.note.FormTableLayout form, int index, String text) {
        View child = form.getChildAt(index);
        // The centre of the cell in the form's coordinates; a down and an up at the same point
        // make a tap, with the up 10 ms after the down.
        float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
        form.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        form.onTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppStart.idle();
        EditText input = act.findViewById(R.id.et_form_input);
        input.requestFocus();
        input.setText(text);
    }

    @Test
    public void formCellsAndFunctions() throws Exception {
        StandInServer server = AppStart.server();
        HomeMainActivity home = AppStart.home("note-form");
        ActivityController<NoteDetailActivity> c = noteWithBlock(home, R.id.nt_form_view);
        NoteDetailActivity act = c.get();
        com.zensatra.superplan.widget.note.FormTableLayout form = ((ViewGroup) act.findViewById(R.id.view_container)).getChildAt(2).findViewById(R.id.item_form_view);
        layout(form);
        cell(act, form, 0, "3");
        cell(act, form, 1, "4");
        // X0Y0:X1Y0 spans cells 0 and 1, so the sum is 3 + 4 = 7; rows hold 3 cells, so X0Y1 is
        // cell 3.
        cell(act, form, 2, "=SUM(X0Y0:X1Y0)");
        cell(act, form, 3, "x");
        // X9Y9 is out of range and X2Y2, cell 8 of the 3 by 3 grid, is empty, so only 3 is summed.
        cell(act, form, 4, "=SUM(X0Y0,X9Y9,X2Y2)");
        // Only cells 0 and 1 count: (3 + 4) / 2 = 3.5.
        cell(act, form, 5, "=AVERAGE(X0Y0:X1Y0,X9Y9)");
        // X0Y1 is cell 3, which holds text, so the result is ###.
        cell(act, form, 6, "=X0Y1*2");
        cell(act, form, 7, "");
        assertEquals("7", form.findCellInfo(2).getText());
        // cells out of range or empty are left out; text makes the result ###
        assertEquals("3", form.findCellInfo(4).getText());
        assertEquals("3.5", form.findCellInfo(5).getText());
        assertEquals("###", form.findCellInfo(6).getText());
        // Adds one row, so 3 rows become 4, as rowNum in the saved JSON shows.
        form.insertRowBelow();
        AppStart.idle();
        layout(form);
        c.pause().stop().destroy();
        for (int i = 0; i < 3; i++) AppStart.idle();
        String json = server.table("notes").get(act.getNoteId()).get("jsonContent").getAsString();
        // The saved JSON keeps both the computed text and the formula.
        assertTrue(json, json.contains("\"rowNum\":4") && json.contains("\"text\":\"7\",") && json.contains("SUM(X0Y0:X1Y0)"));
        // reopened, the sum is computed again from the saved cells
        Navigator.openNoteDetailBasic(home, "", act.getNoteId(), "");
        NoteDetailActivity again = Robolectric.buildActivity(NoteDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AppStart.idle();
        com.zensatra.superplan.widget.note.FormTableLayout reopened = ((ViewGroup) again.findViewById(R.id.view_container)).getChildAt(2).findViewById(R.id.item_form_view);
        assertEquals("7", reopened.findCellInfo(2).getText());
        assertEquals(4, reopened.getFormData().getRowNum());
    }
}

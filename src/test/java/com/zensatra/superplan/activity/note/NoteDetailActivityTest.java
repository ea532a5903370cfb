/*
 * Robolectric tests that drive NoteDetailActivity as a user would, then check what reached the
 * StandInServer's "notes" and "templates" tables and the local NoteDao and NoteFolderDao. Each
 * test starts from a fresh install. start() then sets the shared fields server, home and folderId,
 * and it must run before open(), which needs home and folderId. open() launches the editor through
 * Navigator. close() pauses it, which saves the note, and waits until NoteDao holds no pending
 * records. Only after that do the server rows hold the saved note.
 */
package com.zensatra.superplan.activity.note;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.db.model.Note;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.db.NoteDao;
import app.db.NoteFolderDao;
import app.util.AppPrefs2;
import app.util.BitmapFileWriter;
import app.util.Navigator;
import standin.StandInServer;

/** The note editor from a folder: create, save, reopen, offline queue, blocks, styles, undo, delete, export. */
@RunWith(RobolectricTestRunner.class)
public class NoteDetailActivityTest {
    /**
     * Its tables are read as JsonObject rows keyed by id, for example
     * server.table("notes").get(noteId).
     */
    private StandInServer server;
    private HomeMainActivity home;
    /**
     * This is the user's root folder: new notes are opened in it, and the delete test counts its
     * notes before and after.
     */
    private String folderId;

    @Before
    public void setUp() {
        AppStart.freshInstall();
    }

    /**
     * Each test passes its own user name, so the rows one test creates are kept apart from the
     * others'.
     */
    private void start(String user) throws Exception {
        server = AppStart.server();
        home = AppStart.home(user);
        folderId = NoteFolderDao.getRootFolder(home);
    }

    /** Opens the editor on noteId ("" for a new note) as a folder's list does; pausing saves it. */
    private ActivityController<NoteDetailActivity> open(String noteId) {
        // Navigator starts the activity from home; getNextStartedActivity then takes that intent
        // back, so the editor gets exactly the extras Navigator sets; setup() creates, starts and
        // resumes it.
        Navigator.openNoteDetailBasic(home, folderId, noteId, "");
        ActivityController<NoteDetailActivity> c = Robolectric.buildActivity(NoteDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        AppStart.idle();
        return c;
    }

    /**
     * The text is appended, not set, so typing "" only focuses and clicks the block; the
     * code-block test uses this to pick where the next block goes.
     */
    private static void type(EditBean bean, String text) {
        EditText edit = bean.getEditText();
        edit.requestFocus();
        edit.performClick();
        edit.getText().append(text);
    }

    private static void close(ActivityController<NoteDetailActivity> c) {
        c.pause().stop().destroy();
        // Destroying alone is not enough: the save syncs later, so this waits until every pending
        // record in NoteDao has been sent.
        until(() -> new NoteDao(c.get()).listRecorders().isEmpty());
    }

    /** Lets the main looper run until the stand-in's replies are in (a busy machine answers late). */
    private static void until(java.util.function.BooleanSupplier done) {
        // It gives up after ten idle rounds without failing, so a slow reply shows up as a failed
        // assertion after the call.
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            AppStart.idle();
        }
    }

    @Test
    public void createSaveAndReopen() throws Exception {
        start("note-create");
        ActivityController<NoteDetailActivity> c = open("");
        // Block 0 holds the title and block 1 the body, as the noteTitle and markDownContent
        // checks below confirm.
        type(c.get().adapter.getBean(0), "Shopping");
        type(c.get().adapter.getBean(1), "milk");
        close(c);
        String noteId = c.get().getNoteId();
        JsonObject row = server.table("notes").get(noteId);
        assertEquals("Shopping", row.get("noteTitle").getAsString());
        // Only the opening quote is matched, so any text after "milk" in the body is allowed.
        assertTrue(row.get("jsonContent").getAsString().contains("\"markDownContent\":\"milk"));
        assertTrue(new NoteDao(home).listRecorders().isEmpty());

        NoteDetailActivity local = open(noteId).get();
        assertEquals("milk", local.adapter.getBean(1).getContent().toString());
        // the blocks fill the screen; the panels wait until their buttons call them
        View more = local.findViewById(R.id.add_more_layout);
        assertEquals(View.GONE, more.getVisibility());
        assertEquals(View.GONE, local.findViewById(R.id.et_form_input).getVisibility());
        assertTrue(local.findViewById(R.id.scrollview).getHeight() > local.findViewById(R.id.bottom_panel_layout).getHeight());
        local.findViewById(R.id.tv_add_more).performClick();
        AppStart.idle();
        assertEquals(View.VISIBLE, more.getVisibility());
        // only a summary here: the full note comes from the server
        NoteDao dao = new NoteDao(home);
        Note summary = dao.getNoteById(noteId);
        summary.setFullLoad(1);
        summary.setJsonContent("");
        dao.update(summary);
        NoteDetailActivity remote = open(noteId).get();
        // Waits for a body block to arrive, because the remote load finishes after setup.
        until(() -> remote.adapter.getBeans().size() > 1);
        assertEquals("milk", remote.adapter.getBean(1).getContent().toString());
        assertEquals(0, dao.getNoteById(noteId).getFullLoad());
    }

    @Test
    public void offlineSaveIsQueuedAndReplayedOnce() throws Exception {
        start("note-offline");
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(ConnectivityManager.class);
        // The live network info is kept so it can be restored; a null active network makes the
        // device offline.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<NoteDetailActivity> c = open("");
        type(c.get().adapter.getBean(0), "Offline");
        close(c);
        String noteId = c.get().getNoteId();
        assertNull(server.table("notes").get(noteId));
        // The offline save leaves an "add" record instead of a server row.
        assertEquals("add", new NoteDao(home).listRecorders().get(0).getOperate());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Going back online and broadcasting the connectivity change replays the queue; the record
        // list is empty afterwards, so the row is sent once.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> new NoteDao(home).listRecorders().isEmpty());
        assertEquals("Offline", server.table("notes").get(noteId).get("noteTitle").getAsString());
        assertTrue(new NoteDao(home).listRecorders().isEmpty());
    }

    @Test
    public void insertBlocksStyleAndUndo() throws Exception {
        start("note-blocks");
        ActivityController<NoteDetailActivity> c = open("");
        NoteDetailActivity act = c.get();
        // In "plain bold", the selection from 6 to 10 is "bold", which the saved Markdown shows as
        // "plain **bold**".
        type(act.adapter.getBean(1), "plain bold");
        EditText body = act.adapter.getBean(1).getEditText();
        body.setSelection(6, 10);
        act.findViewById(R.id.tv_style_bold).performClick();
        act.findViewById(R.id.nt_gap).performClick();
        act.findViewById(R.id.tv_code).performClick();
        AppStart.idle();
        // n counts the blocks after the gap and code blocks; adding a plan block raises it, and
        // one undo brings it back to n.
        int n = act.adapter.getBeans().size();
        act.findViewById(R.id.iv_plan).performClick();
        AppStart.idle();
        assertTrue(act.adapter.getBeans().size() > n);
        act.findViewById(R.id.iv_history_pre).performClick();
        AppStart.idle();
        assertEquals(n, act.adapter.getBeans().size());
        close(c);
        String json = server.table("notes").get(act.getNoteId()).get("jsonContent").getAsString();
        assertTrue(json, json.contains("plain **bold**") && json.contains("\"type\":\"code\""));
    }

    @Test
    public void deleteExportAndTemplateMenu() throws Exception {
        start("note-delete");
        ActivityController<NoteDetailActivity> c = open("");
        type(c.get().adapter.getBean(0), "Doomed");
        close(c);
        String noteId = c.get().getNoteId();
        NoteDetailActivity act = open(noteId).get();
        // The template item is hidden until AppPrefs2 holds a user account, and only a newly
        // opened editor sees the change.
        assertFalse(act.mMenu.findItem(R.id.menu_template_note).isVisible());
        AppPrefs2.saveUserAccount("demo_user");
        act = open(noteId).get();
        assertTrue(act.mMenu.findItem(R.id.menu_template_note).isVisible());
        act.onOptionsItemSelected(act.mMenu.findItem(R.id.menu_template_note));
        until(() -> !server.table("templates").isEmpty());
        // Exactly one template may come from this note, even if the menu item were handled twice.
        assertEquals(1, server.table("templates").values().stream()
                .filter(t -> noteId.equals(t.get("originNoteId").getAsString())).count());

        // Export needs the media permissions; the file is named after the note title "Doomed" plus
        // ".txt" in BitmapFileWriter's save folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        act.onOptionsItemSelected(act.mMenu.findItem(R.id.menu_export));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        File file = new File(new BitmapFileWriter().getSaveDir(), "Doomed.txt");
        assertTrue(file.exists());

        // The folder's note count is read before the delete, and it must drop by one once the
        // delete has synced.
        int count = new NoteFolderDao(home).queryByFolderId(folderId).getNoteCount();
        act.onOptionsItemSelected(act.mMenu.findItem(R.id.menu_delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> new NoteDao(home).listRecorders().isEmpty());
        // Confirming the delete also finishes the editor.
        assertTrue(act.isFinishing());
        assertNull(server.table("notes").get(noteId));
        assertEquals(count - 1, new NoteFolderDao(home).queryByFolderId(folderId).getNoteCount());
    }

    @Test
    public void menuLeavesOutTheOlderEditorsSave() throws Exception {
        start("note-menu");
        NoteDetailActivity act = open("").get();
        // The editor must not show the save item.
        assertFalse(act.mMenu.findItem(R.id.menu_save).isVisible());
    }

    @Test
    public void styleTextRoundTripAndPageColour() throws Exception {
        start("note-style");
        ActivityController<NoteDetailActivity> c = open("");
        NoteDetailActivity act = c.get();
        // Each word is two letters starting at offset 3i: aa (0,2) is made bold, bb (3,5) italic,
        // cc (6,8) struck through and dd (9,11) underlined; later ee (12,14) gets a colour and ff
        // (15,17) a size.
        type(act.adapter.getBean(1), "aa bb cc dd ee ff gg");
        EditText body = act.adapter.getBean(1).getEditText();
        int[] views = {R.id.tv_style_bold, R.id.tv_italic, R.id.tv_style_delete, R.id.tv_under_line};
        for (int i = 0; i < views.length; i++) {
            body.setSelection(i * 3, i * 3 + 2);
            act.findViewById(views[i]).performClick();
        }
        // This opens the panel with the colour and size grids that pick() taps.
        act.findViewById(R.id.tv_note_text_color_style).performClick();
        AppStart.idle();
        body.setSelection(12, 14);
        pick(act, R.id.rv_text_color_grid, 2);
        body.setSelection(15, 17);
        pick(act, R.id.rv_text_size_grid, 4);
        act.onOptionsItemSelected(act.mMenu.findItem(R.id.menu_change_color));
        AppStart.idle();
        // The colour event is sent directly with colour 2, and noteColor must be 2 after the save.
        act.onSelectNoteColorEvent(new com.zensatra.superplan.bean.event.note.SelectNoteColorEvent(act.getNoteId(), 2));
        close(c);
        JsonObject row = server.table("notes").get(act.getNoteId());
        assertEquals(2, row.get("noteColor").getAsInt());
        // The second array element is the body block, the same as bean 1.
        String md = com.google.gson.JsonParser.parseString(row.get("jsonContent").getAsString()).getAsJsonArray()
                .get(1).getAsJsonObject().get("markDownContent").getAsString();
        // Only the prefix is checked: ff's size markup follows "ee", and its form is not asserted.
        assertTrue(md, md.startsWith("**aa** <i>bb</i> ~~cc~~ <u>dd</u> <span style=\"color: #CD3333;\">ee</span>"));

        Spanned again = open(act.getNoteId()).get().adapter.getBean(1).getContent();
        // Reopening turns the saved tags back into spans, so the plain text is the typed text and
        // each style appears as exactly one span.
        assertEquals("aa bb cc dd ee ff gg", again.toString()); // the styled spans' tags are gone
        for (Class<?> type : new Class<?>[]{com.zensatra.superplan.notestyle.FontSpan.class, com.zensatra.superplan.notestyle.ItalicSpan.class,
                android.text.style.StrikethroughSpan.class, android.text.style.UnderlineSpan.class,
                com.zensatra.superplan.notestyle.CustomTextColorSpan.class, com.zensatra.superplan.notestyle.CustomTextSizeSpan.class}) {
            assertEquals(type.getSimpleName(), 1, again.getSpans(0, again.length(), type).length);
        }
    }

    private static void pick(Activity act, int list, int position) {
        androidx.recyclerview.widget.RecyclerView rv = act.findViewById(list);
        // The RecyclerView has no view holders until it is measured and laid out; the 1000 by 1000
        // area makes room for the taps.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void insertLinkMarkReadingAndSubPage() throws Exception {
        start("note-page");
        ActivityController<NoteDetailActivity> c = open("");
        NoteDetailActivity act = c.get();
        type(act.adapter.getBean(0), "Parent");
        type(act.adapter.getBean(1), "see ");
        // The link dialog takes the shown text in markdata and the URL in webdata; the positive
        // button inserts the link.
        act.findViewById(R.id.tv_link).performClick();
        MaterialDialog link = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) link.getCustomView().findViewById(R.id.markdata)).setText("site");
        ((EditText) link.getCustomView().findViewById(R.id.webdata)).setText("http://example.org");
        link.getActionButton(DialogAction.POSITIVE).performClick();
        act.findViewById(R.id.nt_mark).performClick();
        AppStart.idle();
        // The body is focused again before each insert, because the earlier insert may have moved
        // focus.
        act.adapter.getBean(1).getEditText().requestFocus();
        act.findViewById(R.id.nt_en_read).performClick();
        AppStart.idle();
        act.adapter.getBean(1).getEditText().requestFocus();
        // The page button opens a child editor, which is launched by hand just below. The child is
        // closed before the parent, so its row exists when the parent saves a page block with its
        // id.
        act.findViewById(R.id.nt_page).performClick();
        ActivityController<NoteDetailActivity> child = Robolectric.buildActivity(NoteDetailActivity.class,
                shadowOf(act).getNextStartedActivity()).setup();
        AppStart.idle();
        type(child.get().adapter.getBean(0), "Child");
        close(child);
        close(c);
        JsonObject row = server.table("notes").get(act.getNoteId());
        String json = row.get("jsonContent").getAsString();
        for (String type : new String[]{"mark", "enRead", "page"}) {
            assertTrue(type, json.contains("\"type\":\"" + type + "\""));
        }
        assertTrue(json, json.contains("http://example.org"));
        JsonObject sub = server.table("notes").get(child.get().getNoteId());
        // The child is stored as a sub-note of the parent through parentId.
        assertEquals(act.getNoteId(), sub.get("parentId").getAsString());
        assertEquals("Child", sub.get("noteTitle").getAsString());
        assertTrue(json.contains("\"noteId\":\"" + child.get().getNoteId()));
    }

    @Test
    public void codeBlockHighlightedAndMarkdownHelp() throws Exception {
        start("note-code");
        ActivityController<NoteDetailActivity> c = open("");
        NoteDetailActivity act = c.get();
        type(act.adapter.getBean(1), "");
        act.findViewById(R.id.tv_code).performClick();
        AppStart.idle();
        // The code block is inserted after the focused body, so it is block 2.
        EditBean code = act.adapter.getBean(2);
        type(code, "public int x = 1;");
        close(c);
        String json = server.table("notes").get(act.getNoteId()).get("jsonContent").getAsString();
        assertTrue(json, json.contains("\"markDownContent\":\"public int x"));
        Spanned shown = open(act.getNoteId()).get().adapter.getBean(2).getEditText().getText();
        assertEquals("public int x = 1;", shown.toString());
        // The keyword "public" (0 to 6) must carry a colour span, which shows that the reopened
        // code is highlighted.
        assertTrue(shown.getSpans(0, 6, android.text.style.ForegroundColorSpan.class).length > 0);

        // The Markdown help dialog is checked by its title only.
        app.util.NoteDialogs.showMarkdownHelp(act);
        assertEquals("MarkDown语法参考", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }
}

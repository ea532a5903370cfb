/*
 * Exercises moving and copying notes through the real screens under Robolectric, checking both the
 * local NoteDao rows and the tables of StandInServer after sync. Each test starts Home for a fresh
 * user and creates notes with AppStart.write. It waits with AppStart.until for listRecorders to
 * empty before tapping, so the move screen and the server counts start from uploaded state. One
 * test moves a note to another folder and then under another note. The other plants a template
 * with a sub-note directly on the server, opens it from the template list, saves it into a folder
 * and checks the copied tree.
 */
package com.zensatra.superplan.activity.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.db.model.Note;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.db.NoteDao;
import app.db.NoteFolderDao;
import app.fragment.MainFragment;
import app.fragment.SelectFolderSheetFragment;
import app.util.AppPrefs;
import app.util.Navigator;
import standin.StandInServer;

/** A note moved to another folder or under another note; a template copied with its sub-notes into a folder. */
@RunWith(RobolectricTestRunner.class)
public class MoveCopyNoteTest {
    /**
     * Server shared by setUp and both tests; its tables are read to see what sync uploaded.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.freshInstall();
        server = AppStart.server();
        AppPrefs.setShowNoteGuide(false); // no guide note in the folders counted here
    }

    /**
     * Returns the id that AppStart.write gives the note created with this title in folderId.
     */
    private static String writeNote(HomeMainActivity home, String folderId, String title) {
        return AppStart.write(home, folderId, "", title);
    }

    /**
     * A RecyclerView in a test has no size until it is measured and laid out, so it gets a 1000 by
     * 2000 box first. Without it, findViewHolderForAdapterPosition finds no holder and the click
     * fails. The idle afterwards runs whatever the click posts.
     */
    private static void tap(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppStart.idle();
    }

    /**
     * Opens the note in NoteDetailActivity from Home, picks Move from its menu and returns the
     * MoveNoteActivity started from the detail screen.
     */
    private static MoveNoteActivity moveFromEditor(HomeMainActivity home, String folderId, String noteId) {
        Navigator.openNoteDetailBasic(home, folderId, noteId, "");
        NoteDetailActivity detail = AppStart.next(home, NoteDetailActivity.class);
        shadowOf(detail).clickMenuItem(R.id.menu_move);
        return AppStart.next(detail, MoveNoteActivity.class);
    }

    @Test
    public void moveANoteToAFolderAndUnderANote() throws Exception {
        HomeMainActivity home = AppStart.home("mv-user");
        NoteDao notes = new NoteDao(home);
        String first = NoteFolderDao.getRootFolder(home);
        String alpha = writeNote(home, first, "Alpha");
        String beta = writeNote(home, first, "Beta");
        String other = NoteFolderDao.createQuickNote(home);
        // Waits until nothing is left in listRecorders and the server has the new folder, so the
        // folder list and both later counts start from synced state.
        AppStart.until(() -> notes.listRecorders().isEmpty() && server.table("folders").containsKey(other));

        MoveNoteActivity move = moveFromEditor(home, first, alpha);
        RecyclerView folders = move.findViewById(R.id.move_note_folder_list);
        assertEquals(1, folders.getAdapter().getItemCount()); // not the folder it is in
        tap(folders, 0);
        assertTrue(move.isFinishing());
        // The local row changes at once; the server row and the folder counts catch up later,
        // hence the waits that follow.
        assertEquals(other, notes.getNoteById(alpha).getFolderId());
        AppStart.until(() -> other.equals(server.table("notes").get(alpha).get("folderId").getAsString()));
        // Each folder ends with one note: Beta stays in first and Alpha is now in other.
        AppStart.until(() -> server.table("folders").get(other).get("noteCount").getAsInt() == 1
                && server.table("folders").get(first).get("noteCount").getAsInt() == 1);

        move = moveFromEditor(home, first, beta);
        RecyclerView pages = move.findViewById(R.id.move_note_note_list);
        assertEquals(1, pages.getAdapter().getItemCount()); // not itself
        tap(pages, 0);
        assertEquals(alpha, notes.getNoteById(beta).getParentId());
        // A note placed under another note has an empty folder id, so first's count drops to 0
        // once Beta moves under Alpha.
        assertEquals("", notes.getNoteById(beta).getFolderId());
        AppStart.until(() -> alpha.equals(server.table("notes").get(beta).get("parentId").getAsString()));
        // the new parent links to it in a page block
        AppStart.until(() -> server.table("notes").get(alpha).get("jsonContent").getAsString().contains(beta));
        AppStart.until(() -> server.table("folders").get(first).get("noteCount").getAsInt() == 0);
    }

    @Test
    public void copyATemplateWithItsSubNotesIntoAFolder() throws Exception {
        HomeMainActivity home = AppStart.home("cp-user");
        NoteDao notes = new NoteDao(home);
        String folder = NoteFolderDao.getRootFolder(home);
        // a template as uploaded from another account's note, with one sub-note in its last block
        String origin = writeNote(home, folder, "Weekly review");
        AppStart.until(() -> server.table("notes").containsKey(origin));
        // The note's server row is taken out and stored again as template 660000, pointing back at
        // origin through originNoteId. The local copy is deleted, so the server is the only place
        // the template comes from.
        JsonObject template = server.table("notes").remove(origin);
        notes.deleteByNoteId(origin);
        template.addProperty("noteId", "660000");
        template.addProperty("originNoteId", origin);
        template.addProperty("userId", "cp-demo");
        server.table("templates").put("660000", template);
        // The sub-note is tied to the template's last content block by that block's id in
        // editBeanId, and to origin as its parent.
        var blocks = JsonParser.parseString(template.get("jsonContent").getAsString()).getAsJsonArray();
        JsonObject sub = new JsonObject();
        sub.addProperty("noteId", "660001");
        sub.addProperty("userId", "cp-demo");
        sub.addProperty("noteTitle", "Monday");
        sub.addProperty("parentId", origin);
        sub.addProperty("editBeanId", blocks.get(blocks.size() - 1).getAsJsonObject().get("id").getAsString());
        server.table("notes").put("660001", sub);

        // The template list is opened from the search button of Home's MainFragment.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) f.getView().findViewById(R.id.search_button).performClick();
        }
        ShowTemplateNoteActivity list = AppStart.next(home, ShowTemplateNoteActivity.class);
        RecyclerView templates = list.findViewById(R.id.template_list); // other tests upload templates too
        List<?> shownTemplates = ((BaseQuickAdapter<?, ?>) templates.getAdapter()).getData();
        // Template 660000 is found in the adapter's data by id rather than by a fixed position,
        // since other templates may share the list.
        tap(templates, shownTemplates.indexOf(shownTemplates.stream().filter(t -> "660000".equals(((Note) t).getNoteId())).findFirst().get()));
        TemplateNoteActivity shown = AppStart.next(list, TemplateNoteActivity.class);
        // mInitNote is filled asynchronously; the save item is checked only after it has loaded.
        AppStart.until(() -> shown.mInitNote != null);
        assertTrue(shown.mMenu.findItem(R.id.menu_save).isVisible());
        shadowOf(shown).clickMenuItem(R.id.menu_save);
        AppStart.idle();
        SelectFolderSheetFragment sheet = (SelectFolderSheetFragment) shown.getSupportFragmentManager()
                .findFragmentByTag(SelectFolderSheetFragment.TAG);
        // Taps the first folder in the sheet; the assertion on the copy's folder id below expects
        // that to be the root folder.
        tap(sheet.getView().findViewById(R.id.folder_list), 0);
        // Waits for the toast the save shows when it succeeds.
        AppStart.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        // The copy gets a new id, so it is found by its title among cp-user's notes.
        Note copy = notes.listNotesByUser("cp-user").stream().filter(n -> "Weekly review".equals(n.getNoteTitle())).findFirst().get();
        assertEquals(folder, copy.getFolderId());
        AppStart.until(() -> notes.listRecorders().isEmpty());
        assertEquals("cp-user", server.table("notes").get(copy.getNoteId()).get("userId").getAsString());
        // The copied sub-note is found on the server as the note whose parentId is the copy's id.
        // It must be titled Monday, belong to cp-user, and keep the same parent locally.
        JsonObject child = server.table("notes").values().stream()
                .filter(n -> n.has("parentId") && copy.getNoteId().equals(n.get("parentId").getAsString())).findFirst().get();
        assertEquals("Monday", child.get("noteTitle").getAsString());
        assertEquals("cp-user", child.get("userId").getAsString());
        assertEquals(copy.getNoteId(), notes.getNoteById(child.get("noteId").getAsString()).getParentId());
        assertTrue(server.table("notes").containsKey("660001")); // the template's own sub-note stays
        // The folder counts one note, the copy, and not its sub-note.
        assertEquals(1, server.table("folders").get(folder).get("noteCount").getAsInt());
    }
}

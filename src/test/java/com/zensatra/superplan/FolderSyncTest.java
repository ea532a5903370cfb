/*
 * Drives Home against the server from AppStart.server() and switches Robolectric's active network
 * on and off. One test checks that folder sync on reconnect goes toward whichever side has the
 * later root update time. The other checks that note changes made offline are kept as NoteDao
 * records and replayed once when the network returns. network() sets or clears the active network;
 * when it brings the network up, it broadcasts the change and pumps the main looper so the replies
 * land. Each test starts from AppStart.freshInstall().
 */
package com.zensatra.superplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zensatra.superplan.activity.note.NoteDetailActivity;
import com.zensatra.superplan.db.model.Note;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.db.NoteDao;
import app.db.NoteFolderDao;
import app.util.AppPrefs;
import app.util.Navigator;
import standin.StandInServer;

/** Home syncs folders when the network comes: toward whichever side has the later root update time. */
@RunWith(RobolectricTestRunner.class)
public class FolderSyncTest {
    /**
     * The tests read and seed its tables directly to set up and check the sync.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.freshInstall();
        server = AppStart.server();
    }

    private static void network(HomeMainActivity home, boolean up) throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; going down sends no broadcast, and only the up
        // case announces a change.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        if (up) {
            home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            for (int i = 0; i < 4; i++) { // three calls in a row, each answered on the main looper
                // Each round gives replies 200 ms of real time on their own threads before idle()
                // runs the main looper.
                Thread.sleep(200);
                AppStart.idle();
            }
        }
    }

    @Test
    public void foldersSyncTowardTheLaterSide() throws Exception {
        HomeMainActivity home = AppStart.home("sync-user");
        NoteFolderDao dao = new NoteFolderDao(home);
        // While online, the new quick-note folder reaches the server at once.
        String quick = NoteFolderDao.createQuickNote(home);
        AppStart.idle();
        assertNotNull(server.table("folders").get(quick));

        // made offline, later than the server's root time: pushed when the network is back
        Thread.sleep(1100);
        // The 1100 ms sleep before this gives the offline folder a later update time than the
        // server's root, since the times are kept to the second.
        network(home, false);
        String offline = NoteFolderDao.createQuickNote(home);
        // While offline, the folder exists only locally.
        assertNull(server.table("folders").get(offline));
        network(home, true);
        assertEquals("sync-user", server.table("folders").get(offline).get("userId").getAsString());

        // another device writes later: its folder comes in, the one it deleted goes
        server.table("folders").remove(offline);
        // A 2099 root time makes the server the later side, so this sync pulls. The cloud folder
        // arrives, the offline folder (removed on the server) is deleted locally, and the local
        // root time takes the server's value.
        JsonObject cloud = new JsonObject();
        cloud.addProperty("folderId", "880001");
        cloud.addProperty("folderTitle", "Cloud");
        cloud.addProperty("userId", "sync-user");
        cloud.addProperty("createTime", "2099-01-01 00:00:00");
        cloud.addProperty("updateTime", "2099-01-01 00:00:00");
        server.table("folders").put("880001", cloud);
        JsonObject root = new JsonObject();
        root.addProperty("rootFolderUpdateTime", "2099-01-01 00:00:00");
        server.table("folderRoots").put("sync-user", root);
        network(home, true);
        assertEquals("Cloud", dao.queryByFolderId("880001").getFolderTitle());
        assertNull(dao.queryByFolderId(offline));
        // quick is still on the server, so it survives the pull.
        assertNotNull(dao.queryByFolderId(quick));
        assertEquals("2099-01-01 00:00:00", AppPrefs.getFolderUpdateTime());
    }

    /** Opens a note (a new one for "") in the editor, types text into its first block, leaves it. */
    private static String write(HomeMainActivity home, String noteId, String text) {
        // Notes go into the root folder; "" as noteId opens a new note.
        return AppStart.write(home, NoteFolderDao.getRootFolder(home), noteId, text);
    }

    @Test
    public void offlineNoteOperationsReplayOnceWhenTheNetworkComes() throws Exception {
        HomeMainActivity home = AppStart.home("rec-user");
        NoteDao notes = new NoteDao(home);
        String kept = write(home, "", "Kept");
        String gone = write(home, "", "Gone");
        // Waits until the online saves leave no pending records.
        AppStart.until(() -> notes.listRecorders().isEmpty());

        network(home, false);
        // While offline, this new note, the two edits, the delete below and the hand-added record
        // make five records in all.
        String fresh = write(home, "", "Fresh");
        write(home, kept, " 2");
        write(home, gone, " 2");
        Navigator.openNoteDetailBasic(home, NoteFolderDao.getRootFolder(home), gone, "");
        NoteDetailActivity goneEditor = AppStart.next(home, NoteDetailActivity.class);
        // Delete asks for confirmation; the positive button confirms it.
        shadowOf(goneEditor).clickMenuItem(R.id.menu_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // a block's sub-note whose attributes changed here: the record names the block
        Note sub = new Note();
        sub.setNoteId("770002");
        sub.setUserId("rec-user");
        // editBeanId 770001 ties the sub-note to the block id that the record names.
        sub.setEditBeanId("770001");
        sub.setNoteAttrListJson("[{\"name\":\"done\"}]");
        notes.insert(sub);
        JsonObject held = new JsonObject();
        held.addProperty("noteId", "770002");
        held.addProperty("userId", "rec-user");
        server.table("notes").put("770002", held);
        // Added by hand, this record names the block rather than the note.
        notes.addRecorder("9001", "770001", "updateNoteListAttr");
        assertEquals(5, notes.listRecorders().size());
        assertNull(server.table("notes").get(fresh));

        network(home, true);
        // Replay sends every record and empties the list.
        AppStart.until(() -> notes.listRecorders().isEmpty());
        assertEquals("Fresh", server.table("notes").get(fresh).get("noteTitle").getAsString());
        assertEquals("Kept 2", server.table("notes").get(kept).get("noteTitle").getAsString());
        assertNull(server.table("notes").get(gone));
        // The server's copy of the sub-note took its attributes from the local Note.
        assertEquals("[{\"name\":\"done\"}]", held.get("noteAttrListJson").getAsString());

        // each record went once: changes made elsewhere since then stay
        server.table("notes").get(kept).addProperty("noteTitle", "Elsewhere");
        // gone is back on the server and kept has changed there; a second reconnect must not send
        // the old edit or the delete again.
        server.table("notes").put(gone, held.deepCopy());
        network(home, true);
        assertEquals("Elsewhere", server.table("notes").get(kept).get("noteTitle").getAsString());
        assertNotNull(server.table("notes").get(gone));
    }
}

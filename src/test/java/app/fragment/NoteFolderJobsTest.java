/*
 * Drives Home's shared-notes page for a named user, clicking through the folder dialogs and
 * comparing the local NoteFolderDao rows with the StandInServer's "folders" and "notes" tables.
 * The first test takes one folder through creation, a rename with a colour, and deletion. The
 * second seeds a local folder and twelve server notes, then pages through them. AppStart.idle runs
 * pending work after the clicks so the asserts see its results.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.note.NewFolderEvent;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.db.model.NoteFolder;
import com.zensatra.superplan.fragment.HomeNoteListActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.adapter.NoteFolderAdapter;
import app.db.NoteFolderDao;
import com.zensatra.superplan.AppStart;
import standin.StandInServer;

/** Folders on the shared-notes page of Home: made, renamed, recoloured and deleted, here and on the server. */
@RunWith(RobolectricTestRunner.class)
public class NoteFolderJobsTest {
    /**
     * Taken from AppStart after freshInstall, anew for each test; tests read and seed its tables
     * directly.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.freshInstall();
        server = AppStart.server();
    }

    /** Home's MainFragment on its second page (the shared notes and folders). */
    private MainFragment notesPage(HomeMainActivity home) {
        // The pager is moved to index 1 on the way, so callers start on the shared-notes page.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                ((ViewPager) f.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
                return (MainFragment) f;
            }
        }
        // Fails the test at once rather than handing null to the caller.
        throw new AssertionError("no MainFragment");
    }

    /** Names the folder in the latest folder dialog, picks icon colour (if >= 0) and confirms. */
    private static MaterialDialog confirmFolderDialog(String name, int colour) {
        // Works on whichever dialog opened last, so the caller must have just opened the folder
        // dialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A negative colour leaves the icon choice as it was.
        if (colour >= 0) {
            RecyclerView icons = dialog.getCustomView().findViewById(2131362405);
            // Measuring and laying out the grid by hand creates its view holders, so the lookup by
            // position below finds one.
            icons.measure(0, 0);
            icons.layout(0, 0, 600, 600);
            // The colour is the icon's adapter position; for example, 3 picks the fourth icon, and
            // the server then stores folderColor 3.
            icons.findViewHolderForAdapterPosition(colour).itemView.performClick();
        }
        ((EditText) dialog.getCustomView().findViewById(2131362247)).setText(name);
        // The dialog is returned so a caller can check it stayed open after a rejected name.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Runs pending work so the save has reached the server table and the local store before
        // the caller asserts.
        AppStart.idle();
        return dialog;
    }

    @Test
    public void createRenameRecolourDeleteFolder() throws Exception {
        HomeMainActivity home = AppStart.home("folder-user");
        MainFragment main = notesPage(home);
        main.getView().findViewById(R.id.header_bar_menu).performClick();
        // popupMenu is private, so reflection fetches the menu the header click just built and its
        // new-folder item is fired directly.
        java.lang.reflect.Field shown = MainFragment.class.getDeclaredField("popupMenu");
        shown.setAccessible(true);
        PopupMenu popup = (PopupMenu) shown.get(main);
        main.onMenuItemClick(popup.getMenu().findItem(R.id.plan_home_menu_new_folder));

        Map<String, JsonObject> folders = server.table("folders");
        int before = folders.size();
        // A name of two spaces must count as empty, so the name is trimmed before the check.
        MaterialDialog dialog = confirmFolderDialog("  ", -1);
        assertEquals("请输入文件夹名称", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(before, folders.size());
        confirmFolderDialog("Work", -1);

        // Exactly one more row shows the refused attempt sent nothing and the accepted one sent
        // once.
        assertEquals(before + 1, folders.size());
        List<NoteFolder> local = new NoteFolderDao(home).queryAll();
        // The new folder is taken as the last local row, and its id keys the server row.
        NoteFolder made = local.get(local.size() - 1);
        JsonObject row = folders.get(made.getFolderId());
        assertEquals("Work", row.get("folderTitle").getAsString());
        assertEquals("folder-user", row.get("userId").getAsString());
        RecyclerView notes = main.getView().findViewById(R.id.f_shared_note_recyclerview2);
        // The folder grid sits in the footer of the shared-note list, not in a view of its own.
        RecyclerView grid = ((BaseQuickAdapter<?, ?>) notes.getAdapter()).getFooterLayout().findViewById(R.id.folder_recyclerview);
        NoteFolderAdapter adapter = (NoteFolderAdapter) grid.getAdapter();
        assertEquals("Work", adapter.getData().get(local.size() - 1).getFolderTitle());

        // long press: 0 renames (and recolours), 1 deletes
        View item = grid.findViewHolderForAdapterPosition(local.size() - 1).itemView;
        // A long press opens a list dialog, and onItemSelected is called directly to pick an item
        // without clicking its view.
        item.performLongClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        menu.onItemSelected(menu, item, 0, menu.getItems().get(0), false);
        confirmFolderDialog("Home", 3);
        // row is the object the server table holds, so it shows the rename without a fresh lookup.
        assertEquals("Home", row.get("folderTitle").getAsString());
        assertEquals(3, row.get("folderColor").getAsInt());
        assertEquals("Home", new NoteFolderDao(home).queryByFolderId(made.getFolderId()).getFolderTitle());

        item.performLongClick();
        menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Item 1 opens a confirmation, and that newer dialog's positive button carries out the
        // delete.
        menu.onItemSelected(menu, item, 1, menu.getItems().get(1), false);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppStart.idle();
        // The delete removes both the server row and the local one.
        assertNull(folders.get(made.getFolderId()));
        assertNull(new NoteFolderDao(home).queryByFolderId(made.getFolderId()));
    }

    @Test
    public void folderNotesComeFromTheServerTenAPage() throws Exception {
        HomeMainActivity home = AppStart.home("folder-pager");
        MainFragment main = notesPage(home);
        // Folder 7700 exists only locally; posting NewFolderEvent lets the page pick it up for the
        // grid.
        NoteFolder quick = new NoteFolder();
        quick.setFolderId("7700");
        quick.setFolderTitle("Reading");
        quick.setCreateTime("2026-01-01 09:00:00");
        new NoteFolderDao(home).insert(quick);
        EventBus.getDefault().post(new NewFolderEvent());
        // Twelve notes with ids 77101 to 77112 and times whose seconds run 11 to 22, so n12 is the
        // newest.
        for (int i = 1; i <= 12; i++) {
            JsonObject note = new JsonObject();
            note.addProperty("noteId", "77" + (100 + i));
            note.addProperty("folderId", quick.getFolderId());
            note.addProperty("userId", "folder-pager");
            note.addProperty("noteTitle", "n" + i);
            note.addProperty("content", "text " + i);
            note.addProperty("createTime", "2026-01-01 10:00:" + (10 + i));
            note.addProperty("updateTime", "2026-01-01 10:00:" + (10 + i));
            server.table("notes").put("77" + (100 + i), note);
        }
        RecyclerView notes = main.getView().findViewById(R.id.f_shared_note_recyclerview2);
        RecyclerView grid = ((BaseQuickAdapter<?, ?>) notes.getAdapter()).getFooterLayout().findViewById(R.id.folder_recyclerview);
        // Idling lets the grid refresh before its holders are looked up.
        AppStart.idle();
        List<NoteFolder> shown = ((NoteFolderAdapter) grid.getAdapter()).getData();
        for (int i = 0; i < shown.size(); i++) {
            // The folder is clicked by id, whatever its position in the grid.
            if ("7700".equals(shown.get(i).getFolderId())) grid.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        // AppStart.next returns the activity that the click started.
        HomeNoteListActivity list = AppStart.next(home, HomeNoteListActivity.class);
        assertEquals("Reading", ((android.widget.TextView) list.findViewById(R.id.message)).getText().toString());
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter();
        // The first page holds ten notes, newest first, so n12 leads.
        assertEquals(10, adapter.getData().size());
        assertEquals("n12", ((Note) adapter.getData().get(0)).getNoteTitle());
        // The second load brings the remaining two; a third finds none, and the load-more state
        // ends as End.
        list.onLoadMore();
        assertEquals(12, adapter.getData().size());
        list.onLoadMore();
        assertEquals(12, adapter.getData().size());
        assertEquals(LoadMoreStatus.End, adapter.getLoadMoreModule().getLoadMoreStatus());
    }
}

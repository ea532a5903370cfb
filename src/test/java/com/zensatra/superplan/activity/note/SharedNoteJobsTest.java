/*
 * Tests shared notes: the list on the second page of Home's MainFragment, adding a note by its
 * copied link, the owner's share settings, following and unfollowing under each share permission,
 * buying a paid note, pinning shortcuts, and sub-notes followed through their parent. Server state
 * is seeded directly, with othersNote writing note rows and follow rows put into the "sharedNotes"
 * table under "noteId/userId" keys. The app is then driven through Robolectric, and results are
 * read back from the server's tables, the local NoteDao, dialogs and toasts. Share permissions as
 * the tests use them are 0 open, 1 VIP only, 2 private and 3 paid. Screens that load a shared note
 * are created through shared so that their replies arrive after setup.
 */
package com.zensatra.superplan.activity.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.RechargeVipActivity;
import com.zensatra.superplan.db.model.Note;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import api.constants.ApiUrls;
import app.db.NoteDao;
import app.db.NoteFolderDao;
import app.fragment.MainFragment;
import app.util.AppPrefs;
import app.util.Navigator;
import standin.StandInServer;

/** Shared notes on Home's second page: listed, and added by a copied link past the VIP gate. */
@RunWith(RobolectricTestRunner.class)
public class SharedNoteJobsTest {
    /**
     * Created fresh in setUp after AppStart.freshInstall; each test seeds its own users and rows
     * into it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.freshInstall();
        server = AppStart.server();
    }

    /** A note another user made and opened to others, with its share permission. */
    private void othersNote(String owner, String noteId, String title, int permission) {
        // The owner is added only once, so one owner can hold several notes within a test.
        if (!server.users.containsKey(owner)) server.addUser(owner, "pw");
        JsonObject note = new JsonObject();
        note.addProperty("noteId", noteId);
        note.addProperty("userId", owner);
        note.addProperty("noteTitle", title);
        note.addProperty("content", title + " text");
        note.addProperty("createTime", "2026-01-02 10:00:00");
        note.addProperty("updateTime", "2026-01-02 10:00:00");
        note.addProperty("sharePermission", permission);
        // Marks the row as shared. The note's detail screens then load it for a reader whose
        // outcome depends on sharePermission.
        note.addProperty("shared", 1);
        // The notes table is keyed by noteId, which is how tests reach a row later to change its
        // title, price or parentId.
        server.table("notes").put(noteId, note);
    }

    private static BaseQuickAdapter<?, ?> sharedList(HomeMainActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                ((ViewPager) f.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
                return (BaseQuickAdapter<?, ?>) ((RecyclerView) f.getView().findViewById(R.id.f_shared_note_recyclerview2)).getAdapter();
            }
        }
        throw new AssertionError("no MainFragment");
    }

    @Test
    public void listSharedNotesAndAddOneByLinkPastTheVipGate() throws Exception {
        // Only 990002 gets a follow row for sn-reader, so the list starts with just "Recipes".
        // 990001 is VIP-only and is found later by its link.
        othersNote("sn-owner", "990002", "Recipes", 0);
        othersNote("sn-owner", "990001", "Members only", 1);
        JsonObject follow = new JsonObject();
        follow.addProperty("noteId", "990002");
        follow.addProperty("userId", "sn-reader");
        server.table("sharedNotes").put("990002/sn-reader", follow);

        AppPrefs.setVip(0); // CacheStore outlives other tests' VIP users
        HomeMainActivity home = AppStart.home("sn-reader");
        BaseQuickAdapter<?, ?> list = sharedList(home);
        assertEquals(1, list.getData().size());
        assertEquals("Recipes", ((Note) list.getData().get(0)).getNoteTitle());

        list.getFooterLayout().findViewById(R.id.joinShared).performClick();
        AddSharedNoteActivity add = AppStart.next(home, AddSharedNoteActivity.class);
        EditText link = add.findViewById(R.id.edit_text_link);
        // A share link is the API base URL followed by "pcnote/" and the note id, the same form
        // btn_copy puts on the clipboard. The done action starts the lookup.
        link.setText(ApiUrls.baseUrl + "pcnote/990001");
        link.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppStart.idle();
        RecyclerView found = add.findViewById(R.id.recycler_view);
        // The result list is laid out by hand so that getChildAt has children to click.
        found.measure(0, 0);
        found.layout(0, 0, 1000, 2000);
        assertEquals("Members only", ((Note) ((BaseQuickAdapter<?, ?>) found.getAdapter()).getData().get(0)).getNoteTitle());

        // permission 1: a user who is not VIP is offered VIP instead
        found.getChildAt(0).findViewById(R.id.linear_layout_note_container).performClick();
        AppStart.idle();
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("开通会员"));
        // Offering VIP writes nothing to the server, so there is still no follow row.
        assertNull(server.table("sharedNotes").get("990001/sn-reader"));

        AppPrefs.setVip(1); // the test makes the reader VIP, here and on the server
        // The gate passes only when the reader is VIP both in local prefs and in the server's user
        // row.
        server.users.get("sn-reader").addProperty("vip", 1);
        found.getChildAt(0).findViewById(R.id.linear_layout_note_container).performClick();
        AppStart.idle();
        assertTrue(add.isFinishing());
        assertNotNull(server.table("sharedNotes").get("990001/sn-reader"));
        AppStart.idle();
        // Following from the add screen finishes it and refreshes Home's list. The new note comes
        // first, giving two entries.
        assertEquals("Members only", ((Note) list.getData().get(0)).getNoteTitle());
        assertEquals(2, list.getData().size());
    }

    /** The owner writes a note in the editor as a user does; pausing saves it here and on the server. */
    private static String writeNote(HomeMainActivity home, String title) {
        String noteId = AppStart.write(home, NoteFolderDao.getRootFolder(home), "", title);
        // Waits up to five looper rounds for NoteDao's listRecorders to come back empty. No
        // assertion follows, so the id is returned even if records remain.
        for (int i = 0; i < 5 && !new NoteDao(home).listRecorders().isEmpty(); i++) AppStart.idle();
        return noteId;
    }

    @Test
    public void shareSettingsPermissionPriceUserAndLink() throws Exception {
        server.addUser("ss-friend", "pw");
        HomeMainActivity home = AppStart.home("ss-owner");
        String noteId = writeNote(home, "Plan B");
        Navigator.openNoteDetailBasic(home, NoteFolderDao.getRootFolder(home), noteId, "");
        NoteDetailActivity detail = AppStart.next(home, NoteDetailActivity.class);
        shadowOf(detail).clickMenuItem(R.id.menu_share_setting);
        ShareNoteSettingActivity settings = AppStart.next(detail, ShareNoteSettingActivity.class);
        AppStart.idle();

        ((Spinner) settings.findViewById(R.id.spinner_permission)).setSelection(3);
        AppStart.idle();
        JsonObject row = server.table("notes").get(noteId);
        assertEquals(3, row.get("sharePermission").getAsInt());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_price).getVisibility());
        ((EditText) settings.findViewById(R.id.edit_input_price)).setText("5");
        settings.findViewById(R.id.btn_submit).performClick();
        AppStart.idle();
        // Submitting stores the typed "5" as the number 5.0 in notePrice.
        assertEquals(5.0, row.get("notePrice").getAsDouble(), 0.001);

        EditText account = settings.findViewById(R.id.text_input_login_account);
        assertEquals(View.GONE, settings.findViewById(R.id.card_user).getVisibility()); // no one to share with yet
        account.setText("ss-friend");
        // The done action looks the account up; only a known user fills in and shows the user
        // card.
        account.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppStart.idle();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.card_user).getVisibility());
        assertEquals("ss-friend", ((TextView) settings.findViewById(R.id.tv_name)).getText().toString());
        settings.findViewById(R.id.tv_share).performClick();
        AppStart.idle();
        assertNotNull(server.table("sharedNotes").get(noteId + "/ss-friend"));
        // Sharing a second time with the same user only raises a toast; the existing follow row
        // stays.
        settings.findViewById(R.id.tv_share).performClick();
        AppStart.idle();
        assertEquals("此用户已共享了此笔记", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clip = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ApiUrls.baseUrl + "pcnote/" + noteId, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * The shared-note screen home started, set up while the stand-in holds its answers: they come once
     * the screen and its menu are up, as on a phone (the screen colours its menu when the note comes).
     */
    private SharedNoteDetailActivity shared(HomeMainActivity home) {
        // Holds the server object's monitor until AppStart.next returns with the screen set up;
        // the doc comment states that the server's answers wait for it.
        synchronized (server) {
            return AppStart.next(home, SharedNoteDetailActivity.class);
        }
    }

    private static String dialogText() {
        // Reads the text of the most recent MaterialDialog; callers use it only after a dialog is
        // expected.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Idling after the click runs what the confirmation posted, such as a request or the next
        // dialog.
        AppStart.idle();
    }

    private static CharSequence menuTitle(SharedNoteDetailActivity detail, int id) {
        // Reads the menu the activity keeps in mMenu, so titles and visibility can be checked
        // after the activity changes them.
        return detail.mMenu.findItem(id).getTitle();
    }

    @Test
    public void readASharedNoteKeepItCurrentAndStopFollowing() throws Exception {
        othersNote("sd-owner", "990101", "Trip", 0);
        JsonObject follow = new JsonObject();
        follow.addProperty("noteId", "990101");
        follow.addProperty("userId", "sd-reader");
        server.table("sharedNotes").put("990101/sd-reader", follow);
        HomeMainActivity home = AppStart.home("sd-reader");
        NoteDao notes = new NoteDao(home);
        BaseQuickAdapter<?, ?> list = sharedList(home);
        RecyclerView rows = home.findViewById(R.id.f_shared_note_recyclerview2);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // Header rows come before the data rows in the RecyclerView, so the first note's row is
        // the child after them.
        rows.getChildAt(list.getHeaderLayoutCount()).performClick();
        SharedNoteDetailActivity detail = shared(home);
        // Opening the note stores it in the local database. Its action-bar title and the
        // followed-state menu title are checked once that has happened.
        AppStart.until(() -> notes.getNoteById("990101") != null);
        assertEquals("Trip", detail.getSupportActionBar().getTitle());
        assertEquals("取消共享", menuTitle(detail, R.id.menu_shared));

        // the owner edits it: the next opening finds a newer update time and stores the server's copy
        detail.finish();
        JsonObject row = server.table("notes").get("990101");
        row.addProperty("noteTitle", "Trip 2");
        // A newer updateTime than the one stored locally makes the next opening replace the local
        // copy, and "Trip 2" shows that it did.
        row.addProperty("updateTime", "2026-01-03 09:00:00");
        Navigator.openSharedNoteDetail(home, "990101", "", "");
        detail = shared(home);
        AppStart.until(() -> "Trip 2".equals(notes.getNoteById("990101").getNoteTitle()));

        shadowOf(detail).clickMenuItem(R.id.menu_shared);
        assertEquals("你确定要取消共享此笔记吗？", dialogText());
        // Confirming removes the follow row on the server, finishes the screen and empties Home's
        // shared list.
        confirm();
        SharedNoteDetailActivity reading = detail;
        AppStart.until(reading::isFinishing);
        assertNull(server.table("sharedNotes").get("990101/sd-reader"));
        assertEquals(0, list.getData().size());
    }

    @Test
    public void aPaidNoteIsBoughtFromTheBalance() throws Exception {
        othersNote("pay-owner", "990201", "Paid guide", 3);
        // Permission 3 with a price of 5: the price bar shows "￥5.0…", the price formatted as a
        // double.
        server.table("notes").get("990201").addProperty("notePrice", 5);
        HomeMainActivity home = AppStart.home("pay-reader");
        Navigator.openSharedNoteDetail(home, "990201", "", "");
        SharedNoteDetailActivity detail = shared(home);
        assertEquals(View.GONE, detail.findViewById(R.id.price_layout).getVisibility()); // not before the note is in
        TextView price = detail.findViewById(R.id.price_tv);
        AppStart.until(() -> "￥5.0可共享".equals(price.getText().toString()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.price_layout).getVisibility());
        shadowOf(detail).clickMenuItem(R.id.menu_shared); // not followed before paying
        assertEquals("此笔记是需要付费才可共享的笔记", dialogText());

        // Tapping the price and confirming meets a balance the server has not set, so a shortage
        // dialog follows. Its confirmation opens RechargeVipActivity, and no trade is recorded for
        // the reader.
        price.performClick();
        confirm();
        AppStart.until(() -> dialogText().startsWith("你的余额不足"));
        confirm();
        AppStart.next(detail, RechargeVipActivity.class);
        assertTrue(server.table("trades").values().stream().noneMatch(t -> "pay-reader".equals(t.get("userId").getAsString())));

        server.users.get("pay-reader").addProperty("balance", 12.0); // the test's own top-up
        price.performClick();
        confirm();
        AppStart.until(() -> detail.findViewById(R.id.price_layout).getVisibility() == View.GONE);
        // The 12.0 top-up less the 5 price leaves 7.0 on the server; the price bar hides once the
        // purchase goes through.
        assertEquals(7.0, server.users.get("pay-reader").get("balance").getAsDouble(), 0.001);
        shadowOf(detail).clickMenuItem(R.id.menu_shared); // paying made it followed
        assertEquals("你确定要取消共享此笔记吗？", dialogText());
    }

    @Test
    public void followingObeysTheSharePermission() throws Exception {
        othersNote("perm-owner", "990301", "Open", 0);
        othersNote("perm-owner", "990302", "Members", 1);
        othersNote("perm-owner", "990303", "Private", 2);
        AppPrefs.setVip(0);
        HomeMainActivity home = AppStart.home("perm-reader");
        NoteDao notes = new NoteDao(home);

        Navigator.openSharedNoteDetail(home, "990303", "", "");
        SharedNoteDetailActivity closed = shared(home);
        // Permission 2: a dialog tells the reader the note is private. Confirming it closes the
        // screen, and the note is never stored locally.
        AppStart.until(() -> ShadowDialog.getLatestDialog() != null && dialogText().startsWith("此笔记设置为私有权限"));
        confirm();
        assertTrue(closed.isFinishing());
        assertNull(notes.getNoteById("990303"));

        Navigator.openSharedNoteDetail(home, "990302", "", "");
        SharedNoteDetailActivity members = shared(home);
        // Permission 1: the note loads and is stored, but trying to follow it without VIP brings
        // the VIP offer and writes no follow row.
        AppStart.until(() -> notes.getNoteById("990302") != null);
        shadowOf(members).clickMenuItem(R.id.menu_shared);
        assertTrue(dialogText().contains("开通会员"));
        assertNull(server.table("sharedNotes").get("990302/perm-reader"));

        Navigator.openSharedNoteDetail(home, "990301", "", "");
        SharedNoteDetailActivity open = shared(home);
        AppStart.until(() -> notes.getNoteById("990301") != null);
        assertEquals("共享此笔记", menuTitle(open, R.id.menu_shared));
        assertFalse(open.mMenu.findItem(R.id.menu_home_screen).isVisible()); // only a followed note is pinned
        shadowOf(open).clickMenuItem(R.id.menu_shared);
        // Permission 0: following goes straight through. The menu title flips to the followed
        // state and pinning becomes available.
        AppStart.until(() -> "取消共享".equals(menuTitle(open, R.id.menu_shared)));
        assertTrue(open.mMenu.findItem(R.id.menu_home_screen).isVisible());
        assertNotNull(server.table("sharedNotes").get("990301/perm-reader"));
    }

    @Test
    public void pinANoteAndASharedNoteToTheHomeScreen() throws Exception {
        othersNote("pin-owner", "990401", "Shared map", 0);
        JsonObject follow = new JsonObject();
        follow.addProperty("noteId", "990401");
        follow.addProperty("userId", "pin-user");
        server.table("sharedNotes").put("990401/pin-user", follow);
        HomeMainActivity home = AppStart.home("pin-user");
        ShortcutManager shortcuts = home.getSystemService(ShortcutManager.class);
        String noteId = writeNote(home, "Groceries");
        Navigator.openNoteDetailBasic(home, NoteFolderDao.getRootFolder(home), noteId, "");
        NoteDetailActivity detail = AppStart.next(home, NoteDetailActivity.class);
        // Pinning the owner's own note creates a shortcut with the note id and title, and its
        // intent reopens the same note in NoteDetailActivity.
        shadowOf(detail).clickMenuItem(R.id.menu_home_screen);
        AppStart.idle();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast()); // ShortCutReceiver, told by the launcher
        ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        assertEquals(noteId, pinned.getId());
        assertEquals("Groceries", pinned.getShortLabel().toString());
        NoteDetailActivity opened = Robolectric.buildActivity(NoteDetailActivity.class, pinned.getIntent()).setup().get();
        assertEquals(noteId, opened.getNoteId());

        Navigator.openSharedNoteDetail(home, "990401", "", "");
        SharedNoteDetailActivity shared = shared(home);
        AppStart.until(() -> new NoteDao(home).getNoteById("990401") != null);
        shadowOf(shared).clickMenuItem(R.id.menu_home_screen);
        AppStart.idle();
        // Chosen by id because the first test's shortcut is still pinned. A shared note's shortcut
        // opens SharedNoteDetailActivity.
        ShortcutInfo sharedPin = shortcuts.getPinnedShortcuts().stream().filter(i -> i.getId().equals("990401")).findFirst().get();
        assertEquals(SharedNoteDetailActivity.class.getName(), sharedPin.getIntent().getComponent().getClassName());
        assertEquals("Shared map", sharedPin.getShortLabel().toString());
        shadowOf(shared).clickMenuItem(R.id.menu_home_screen); // pinned already: enabled again
        assertEquals("启用快捷方式成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSubNoteIsFollowedThroughItsParent() throws Exception {
        othersNote("sub-owner", "990501", "Course", 3);
        othersNote("sub-owner", "990502", "Lesson 1", 0);
        // The lesson is open (permission 0) but has the paid course as its parent, and its access
        // is judged through that parent.
        server.table("notes").get("990502").addProperty("parentId", "990501");
        HomeMainActivity home = AppStart.home("sub-reader");
        NoteDao notes = new NoteDao(home);

        // the paid parent is neither followed nor bought: its page opened on its own may not be read
        Navigator.openSharedNoteDetail(home, "990502", "990501", "");
        SharedNoteDetailActivity lesson = shared(home);
        AppStart.until(() -> ShadowDialog.getLatestDialog() != null && dialogText().startsWith("此笔记设置为私有权限"));
        // The private-note dialog appears before anything is stored, so the lesson is absent
        // locally while it is shown.
        assertNull(notes.getNoteById("990502"));
        confirm();

        JsonObject follow = new JsonObject();
        follow.addProperty("noteId", "990501");
        follow.addProperty("userId", "sub-reader");
        // Once the reader follows the parent, the lesson opens as followed without a follow row of
        // its own.
        server.table("sharedNotes").put("990501/sub-reader", follow);
        Navigator.openSharedNoteDetail(home, "990502", "990501", "");
        SharedNoteDetailActivity followed = shared(home);
        AppStart.until(() -> notes.getNoteById("990502") != null);
        assertEquals("取消共享", menuTitle(followed, R.id.menu_shared));
        shadowOf(followed).clickMenuItem(R.id.menu_shared);
        confirm();
        // Unfollowing the lesson itself is refused with a toast, and the parent's follow row stays
        // on the server.
        AppStart.until(() -> "要取消共享此笔记，请取消对此父笔记的共享".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(server.table("sharedNotes").get("990501/sub-reader"));

        // opened with its attributes (as a block's page): the parent and its sub-notes are all given up
        Navigator.openSharedNoteDetail(home, "990502", "990501", "[]");
        SharedNoteDetailActivity asPage = shared(home);
        AppStart.until(() -> "取消共享".equals(menuTitle(asPage, R.id.menu_shared)));
        shadowOf(asPage).clickMenuItem(R.id.menu_shared);
        assertTrue(dialogText().startsWith("与此笔记相关联的父笔记子笔记都将取消共享"));
        confirm();
        AppStart.until(asPage::isFinishing);
        assertNull(server.table("sharedNotes").get("990501/sub-reader"));
    }
}

package com.zensatra.superplan.activity.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.db.model.Note;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.freshInstall();
        server = AppStart.server();
    }

    /** A note another user made and opened to others, with its share permission. */
    private void othersNote(String owner, String noteId, String title, int permission) {
        if (!server.users.containsKey(owner)) server.addUser(owner, "pw");
        JsonObject note = new JsonObject();
        note.addProperty("noteId", noteId);
        note.addProperty("userId", owner);
        note.addProperty("noteTitle", title);
        note.addProperty("content", title + " text");
        note.addProperty("createTime", "2026-01-02 10:00:00");
        note.addProperty("updateTime", "2026-01-02 10:00:00");
        note.addProperty("sharePermission", permission);
        note.addProperty("shared", 1);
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
        link.setText(ApiUrls.baseUrl + "pcnote/990001");
        link.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppStart.idle();
        RecyclerView found = add.findViewById(R.id.recycler_view);
        found.measure(0, 0);
        found.layout(0, 0, 1000, 2000);
        assertEquals("Members only", ((Note) ((BaseQuickAdapter<?, ?>) found.getAdapter()).getData().get(0)).getNoteTitle());

        // permission 1: a user who is not VIP is offered VIP instead
        found.getChildAt(0).findViewById(R.id.linear_layout_note_container).performClick();
        AppStart.idle();
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("开通会员"));
        assertNull(server.table("sharedNotes").get("990001/sn-reader"));

        AppPrefs.setVip(1); // the test makes the reader VIP, here and on the server
        server.users.get("sn-reader").addProperty("vip", 1);
        found.getChildAt(0).findViewById(R.id.linear_layout_note_container).performClick();
        AppStart.idle();
        assertTrue(add.isFinishing());
        assertNotNull(server.table("sharedNotes").get("990001/sn-reader"));
        AppStart.idle();
        assertEquals("Members only", ((Note) list.getData().get(0)).getNoteTitle());
        assertEquals(2, list.getData().size());
    }

    /** The owner writes a note in the editor as a user does; pausing saves it here and on the server. */
    private static String writeNote(HomeMainActivity home, String title) {
        Navigator.openNoteDetailBasic(home, NoteFolderDao.getRootFolder(home), "", "");
        ActivityController<NoteDetailActivity> c = Robolectric.buildActivity(NoteDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        AppStart.idle();
        EditText edit = c.get().adapter.getBean(0).getEditText();
        edit.requestFocus();
        edit.getText().append(title);
        c.pause().stop().destroy();
        for (int i = 0; i < 5 && !new NoteDao(home).listRecorders().isEmpty(); i++) AppStart.idle();
        return c.get().getNoteId();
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
        assertEquals(5.0, row.get("notePrice").getAsDouble(), 0.001);

        EditText account = settings.findViewById(R.id.text_input_login_account);
        account.setText("ss-friend");
        account.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppStart.idle();
        assertEquals("ss-friend", ((TextView) settings.findViewById(R.id.tv_name)).getText().toString());
        settings.findViewById(R.id.tv_share).performClick();
        AppStart.idle();
        assertNotNull(server.table("sharedNotes").get(noteId + "/ss-friend"));
        settings.findViewById(R.id.tv_share).performClick();
        AppStart.idle();
        assertEquals("此用户已共享了此笔记", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clip = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ApiUrls.baseUrl + "pcnote/" + noteId, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}

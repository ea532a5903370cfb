package com.zensatra.superplan.activity.note;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.note.EditBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import app.span.HighlightSpan;

import app.db.NoteFolderDao;
import app.util.AppPrefs;
import app.util.Navigator;
import standin.StandInServer;

/** The AI helpers of a note's blocks (read-aloud, translation, word lookup, subtitles) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NoteAiJobsTest {
    @Before
    public void setUp() {
        AppStart.freshInstall();
    }

    /** Starts the app as user (made VIP on the server first when vip) and opens a new note from Home. */
    private static HomeMainActivity home;

    private static ActivityController<NoteDetailActivity> newNote(String user, boolean vip) throws Exception {
        home = AppStart.home(user);
        if (vip) {
            AppStart.server().users.get(user).addProperty("vip", 1);
            home = AppStart.next(AppStart.launch(), HomeMainActivity.class);
        }
        assertEquals(vip, AppPrefs.isVip());
        Navigator.openNoteDetailBasic(home, NoteFolderDao.getRootFolder(home), "", "");
        ActivityController<NoteDetailActivity> c = Robolectric.buildActivity(NoteDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        AppStart.idle();
        return c;
    }

    /** Inserts a translation block after the body from the toolbar, types text into it and returns its view. */
    private static View enRead(NoteDetailActivity act, String text) {
        EditText body = act.adapter.getBean(1).getEditText();
        body.requestFocus();
        body.performClick();
        act.findViewById(R.id.nt_en_read).performClick();
        AppStart.idle();
        assertEquals(EditBean.ListItemType.enRead.getValue(), act.adapter.getBean(2).getItemType());
        View block = ((ViewGroup) act.findViewById(R.id.view_container)).getChildAt(2);
        EditText input = block.findViewById(R.id.item_text);
        input.requestFocus();
        input.setText(text);
        return block;
    }

    @Test
    public void translateAParagraph() throws Exception {
        ActivityController<NoteDetailActivity> c = newNote("ai-translate", true);
        NoteDetailActivity act = c.get();
        View block = enRead(act, "Good morning, my friend.");
        block.findViewById(R.id.item_ai_translate).performClick();
        EditText translation = block.findViewById(R.id.item_enread_translate);
        AppStart.until(() -> translation.getText().length() > 0);
        assertEquals("【译】Good morning, my friend.", translation.getText().toString());
        c.pause().stop().destroy();
        for (int i = 0; i < 3; i++) AppStart.idle();
        String json = AppStart.server().table("notes").get(act.getNoteId()).get("jsonContent").getAsString();
        assertTrue(json, json.contains("【译】Good morning"));
    }

    /** Taps the block's AI read-aloud and waits until a sentence is highlighted, then until the button stops. */
    private static void readAloud(View block) throws InterruptedException {
        ImageView play = block.findViewById(R.id.item_enread_ai_volume);
        AnimationDrawable animation = (AnimationDrawable) play.getDrawable();
        EditText text = block.findViewById(R.id.item_text);
        play.performClick();
        assertTrue(animation.isRunning());
        AppStart.until(() -> text.getText().getSpans(0, text.length(), HighlightSpan.class).length > 0);
        AppStart.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return !animation.isRunning();
        });
        assertEquals(0, text.getText().getSpans(0, text.length(), HighlightSpan.class).length);
    }

    @Test
    public void readAloudPlaysTheServersAudio() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ActivityController<NoteDetailActivity> c = newNote("ai-read", true);
        View block = enRead(c.get(), "Hello there. Bye now");
        // each sentence's audio comes as Base64 from the stand-in and plays while the sentence is highlighted
        readAloud(block);
        // closed and opened again, the note reads aloud from the kept audio
        c.pause().stop().destroy();
        AppStart.idle();
        Navigator.openNoteDetailBasic(home, "", c.get().getNoteId(), "");
        NoteDetailActivity again = AppStart.next(home, NoteDetailActivity.class);
        readAloud(((ViewGroup) again.findViewById(R.id.view_container)).getChildAt(2));
    }

    @Test
    public void lookUpAWordAndSaveIt() throws Exception {
        StandInServer server = AppStart.server();
        ActivityController<NoteDetailActivity> c = newNote("ai-word", false);
        NoteDetailActivity act = c.get();
        EditText body = act.adapter.getBean(1).getEditText();
        body.requestFocus();
        body.performClick();
        body.setText("I like apples");
        body.setSelection(7, 13);
        act.findViewById(R.id.nt_annotation).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("apples", ((TextView) dialog.getCustomView().findViewById(R.id.tv_word)).getText().toString());
        dialog.getCustomView().findViewById(R.id.ai_translate).performClick();
        EditText ipa = dialog.getCustomView().findViewById(R.id.ipa);
        AppStart.until(() -> ipa.length() > 0);
        assertEquals("/apples/", ipa.getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppStart.until(() -> server.table("words").containsKey("ai-word/apples"));
        assertTrue(server.table("words").get("ai-word/apples").get("explains").getAsString().contains("apples 的释义"));
        c.pause().stop().destroy();
        for (int i = 0; i < 3; i++) AppStart.idle();
        String annotations = server.table("notes").get(act.getNoteId()).get("annotationListJson").getAsString();
        assertTrue(annotations, annotations.contains("\"ipa\":\"/apples/\""));
    }

    /** Without VIP the AI buttons only offer the membership; nothing is asked of the server. */
    @Test
    public void aiHelpersNeedVip() throws Exception {
        ActivityController<NoteDetailActivity> c = newNote("ai-gate", false);
        View block = enRead(c.get(), "Good night.");
        block.findViewById(R.id.item_enread_ai_volume).performClick();
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.getContentView().getText().toString().contains("AI朗读"));
        assertFalse(((AnimationDrawable) ((ImageView) block.findViewById(R.id.item_enread_ai_volume)).getDrawable()).isRunning());
        prompt.getActionButton(DialogAction.NEGATIVE).performClick();
        block.findViewById(R.id.item_ai_translate).performClick();
        assertEquals("请开通会员以使用AI翻译功能", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        AppStart.idle();
        assertEquals("", ((EditText) block.findViewById(R.id.item_enread_translate)).getText().toString());
    }
}

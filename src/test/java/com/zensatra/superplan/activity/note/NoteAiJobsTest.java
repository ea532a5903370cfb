/*
 * Tests the AI and speech tools of NoteDetailActivity blocks under Robolectric: translation, word
 * lookup, read-aloud through server audio or the phone's TextToSpeech, and subtitle editing for
 * audio blocks, both by hand and by AI. Helpers keep the current HomeMainActivity and the
 * NoteDetailActivity controller in static fields. start, newNote, audioNote and open must
 * therefore run before the helpers that read screen, and each test overwrites those fields. Most
 * tests end by pausing, stopping and destroying the screen, which uploads the note, then read the
 * saved jsonContent or annotations from StandInServer's notes table. VIP is granted on the server
 * user and the app relaunched, so AppPrefs.isVip reflects the server.
 */
package com.zensatra.superplan.activity.note;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.model.SubtitleBean;
import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.widget.SubtitleTimeView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import app.adapter.SubtitleAdapter;
import app.db.NoteDao;
import app.db.NoteFolderDao;
import app.fragment.MarkBlockSettingFragment;
import app.fragment.SubtitleDialogFragment;
import app.fragment.SubtitleEditDialog;
import app.span.HighlightSpan;
import app.util.AppPrefs;
import app.util.Navigator;
import standin.AiHandlers;
import standin.StandInServer;

/** The AI helpers of a note's blocks (read-aloud, translation, word lookup, subtitles) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NoteAiJobsTest {
    @Before
    public void setUp() {
        AppStart.freshInstall();
    }

    /**
     * Static so the helpers can share them: start sets home, open sets screen, and later steps
     * destroy or recreate screen through it.
     */
    private static HomeMainActivity home;
    private static ActivityController<NoteDetailActivity> screen;

    /** Starts the app as user (made VIP on the server first when vip) and returns Home. */
    private static HomeMainActivity start(String user, boolean vip) throws Exception {
        home = AppStart.home(user);
        if (vip) {
            // VIP is granted only on the server, so Home is launched again for the app to pick it
            // up. The assertion then checks that AppPrefs agrees with vip in both cases.
            AppStart.server().users.get(user).addProperty("vip", 1);
            home = AppStart.next(AppStart.launch(), HomeMainActivity.class);
        }
        assertEquals(vip, AppPrefs.isVip());
        return home;
    }

    /** Opens a new note from Home. */
    private static ActivityController<NoteDetailActivity> newNote(String user, boolean vip) throws Exception {
        start(user, vip);
        // Returns the editor controller for a new note in the user's root folder.
        return AppStart.editor(home, NoteFolderDao.getRootFolder(home), "");
    }

    /** A note made on another device (title, a 5 s WAV's audio block, text): its summary synced here, opened from Home. */
    private static NoteDetailActivity audioNote(String user, boolean vip) throws Exception {
        StandInServer server = AppStart.server();
        start(user, vip);
        // The audio block points at a file held by StandInServer. Its 5000 ms length bounds the AI
        // subtitle times, which end at 5000 in aiSubtitlesForAnAudioBlock.
        String url = server.putFile("talk.wav", AiHandlers.wav(5000));
        JsonObject note = new JsonObject();
        note.addProperty("noteId", user + "-note");
        note.addProperty("userId", user);
        note.addProperty("noteTitle", "Talk");
        // Four blocks: title, audio, an empty normal block and an empty block. open waits for
        // exactly four beans, and subtitles takes child 1 as the audio block.
        note.addProperty("jsonContent", "[{\"type\":\"title\",\"markDownContent\":\"Talk\"},{\"type\":\"audio\",\"markDownContent\":\""
                + url + "\"},{\"type\":\"normal\",\"markDownContent\":\"\"},{\"type\":\"block\",\"markDownContent\":\"\"}]");
        server.table("notes").put(user + "-note", note);
        return open(user + "-note");
    }

    /** Opens a note of which this device holds only the summary, as a sync leaves it: the screen loads it whole. */
    private static NoteDetailActivity open(String noteId) throws InterruptedException {
        Note summary = new Note();
        summary.setNoteId(noteId);
        summary.setFullLoad(1);
        // Any earlier row with this id is deleted before the summary is inserted, so a reopened
        // note is read back from the server rather than from a local copy.
        new NoteDao(home).deleteByNoteId(noteId);
        new NoteDao(home).insert(summary);
        Navigator.openNoteDetailBasic(home, "", noteId, "");
        // The detail screen is built from the intent Home just started and is kept in screen, so
        // later steps can destroy or recreate it.
        screen = Robolectric.buildActivity(NoteDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        NoteDetailActivity act = screen.get();
        // Loading is asynchronous; four beans match the four blocks audioNote writes.
        AppStart.until(() -> act.adapter.getBeans() != null && act.adapter.getBeans().size() == 4);
        return act;
    }

    /** Taps the audio block's subtitle button: the subtitle editor. */
    private static SubtitleEditDialog subtitles(NoteDetailActivity act) {
        ((ViewGroup) act.findViewById(R.id.view_container)).getChildAt(1).findViewById(R.id.item_audio_subtitle).performClick();
        AppStart.idle();
        // The subtitle editor is looked up under MarkBlockSettingFragment.TAG, the tag it is shown
        // with.
        return (SubtitleEditDialog) act.getSupportFragmentManager().findFragmentByTag(MarkBlockSettingFragment.TAG);
    }

    /** The editor's import button: the subtitles as text, one "[start][end]text" line a cue. */
    private static EditText importAsText(NoteDetailActivity act, SubtitleEditDialog editor) {
        editor.getView().findViewById(R.id.id_tv_subtitle_dialog_import).performClick();
        AppStart.idle();
        // Returns the text field of the SubtitleDialogFragment that the import button opens.
        return act.getSupportFragmentManager().findFragmentByTag(SubtitleDialogFragment.TAG).getView().findViewById(R.id.edit_conent);
    }

    private static List<SubtitleBean> cues(SubtitleEditDialog editor) {
        // The cues the editor's list shows, read from its SubtitleAdapter data.
        return ((SubtitleAdapter) ((RecyclerView) editor.getView().findViewById(R.id.id_rv_subtitle_dialog)).getAdapter()).getData();
    }

    /** Inserts a translation block after the body from the toolbar, types text into it and returns its view. */
    private static View enRead(NoteDetailActivity act, int after, String text) {
        // The body is focused and clicked first so the toolbar inserts after it. The new block
        // then sits at after + 1, which the item-type assertion checks.
        EditText body = act.adapter.getBean(after).getEditText();
        body.requestFocus();
        body.performClick();
        act.findViewById(R.id.nt_en_read).performClick();
        AppStart.idle();
        assertEquals(EditBean.ListItemType.enRead.getValue(), act.adapter.getBean(after + 1).getItemType());
        View block = ((ViewGroup) act.findViewById(R.id.view_container)).getChildAt(after + 1);
        EditText input = block.findViewById(R.id.item_text);
        input.requestFocus();
        input.setText(text);
        return block;
    }

    @Test
    public void translateAParagraph() throws Exception {
        ActivityController<NoteDetailActivity> c = newNote("ai-translate", true);
        NoteDetailActivity act = c.get();
        View block = enRead(act, 1, "Good morning, my friend.");
        // The server's translation is the input text with a fixed prefix, so the assertion expects
        // that exact string.
        block.findViewById(R.id.item_ai_translate).performClick();
        EditText translation = block.findViewById(R.id.item_enread_translate);
        AppStart.until(() -> translation.getText().length() > 0);
        assertEquals("【译】Good morning, my friend.", translation.getText().toString());
        // Destroying the screen saves the note; the idles let the upload finish before the server
        // row is read.
        c.pause().stop().destroy();
        for (int i = 0; i < 3; i++) AppStart.idle();
        String json = AppStart.server().table("notes").get(act.getNoteId()).get("jsonContent").getAsString();
        assertTrue(json, json.contains("【译】Good morning"));
    }

    /** Taps the block's AI read-aloud and waits until the last sentence is highlighted, then until the button stops. */
    private static void readAloud(View block) throws InterruptedException {
        ImageView play = block.findViewById(R.id.item_enread_ai_volume);
        // The button's drawable is an AnimationDrawable that runs while reading, which is how the
        // start and end of reading are observed.
        AnimationDrawable animation = (AnimationDrawable) play.getDrawable();
        EditText text = block.findViewById(R.id.item_text);
        play.performClick();
        assertTrue(animation.isRunning());
        // Each poll advances the main looper by 50 ms so playback moves on. It is done once the
        // first highlight span ends at the end of the text, that is, on the last sentence.
        AppStart.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            HighlightSpan[] spans = text.getText().getSpans(0, text.length(), HighlightSpan.class);
            return spans.length > 0 && text.getText().getSpanEnd(spans[0]) == text.length();
        });
        AppStart.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return !animation.isRunning();
        });
        // When reading ends, no highlight span is left.
        assertEquals(0, text.getText().getSpans(0, text.length(), HighlightSpan.class).length);
    }

    @Test
    public void readAloudPlaysTheServersAudio() throws Exception {
        // Every media source is given a 300 ms length and no preparation delay, so each sentence's
        // clip finishes after a few 50 ms steps.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ActivityController<NoteDetailActivity> c = newNote("ai-read", true);
        View block = enRead(c.get(), 1, "Hello there... Bye now");
        // each sentence's audio comes as Base64 from the stand-in and plays while the sentence is highlighted
        readAloud(block);
        // closed and opened again, the note reads aloud from the kept audio
        c.pause().stop().destroy();
        AppStart.idle();
        Navigator.openNoteDetailBasic(home, "", c.get().getNoteId(), "");
        NoteDetailActivity again = AppStart.next(home, NoteDetailActivity.class);
        // Child 2 is the translation block again: title at 0, body at 1.
        readAloud(((ViewGroup) again.findViewById(R.id.view_container)).getChildAt(2));
    }

    /** The plain read-aloud speaks each sentence with the phone's engine. */
    @Test
    public void readAloudWithThePhonesVoice() throws Exception {
        View block = enRead(newNote("tts-read", false).get(), 1, "Hello there... Bye now");
        block.findViewById(R.id.item_enread_volume).performClick();
        AppStart.until(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine does not initialize by itself; calling onInit with SUCCESS lets the
        // queued sentences be spoken.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AppStart.until(() -> !shadowOf(engine).getSpokenTextList().isEmpty());
        AppStart.idle();
        // The text splits at the ellipsis: the dots are dropped and the second sentence keeps its
        // leading space.
        assertEquals(List.of("Hello there", " Bye now"), shadowOf(engine).getSpokenTextList());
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
        // The server's lookup gives the word wrapped in slashes as its IPA.
        assertEquals("/apples/", ipa.getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The saved word is stored on the server under the key user/word.
        AppStart.until(() -> server.table("words").containsKey("ai-word/apples"));
        assertTrue(server.table("words").get("ai-word/apples").get("explains").getAsString().contains("apples 的释义"));
        c.pause().stop().destroy();
        for (int i = 0; i < 3; i++) AppStart.idle();
        // The annotation, IPA included, is kept on the note itself and uploaded when the screen
        // closes.
        String annotations = server.table("notes").get(act.getNoteId()).get("annotationListJson").getAsString();
        assertTrue(annotations, annotations.contains("\"ipa\":\"/apples/\""));
    }

    /** Without VIP the AI buttons only offer the membership and change nothing. */
    @Test
    public void aiHelpersNeedVip() throws Exception {
        NoteDetailActivity act = audioNote("ai-gate", false);
        // Without VIP, the subtitle AI button only shows the only_vip toast and leaves the text
        // empty.
        EditText text = importAsText(act, subtitles(act));
        text.getRootView().findViewById(R.id.ai_btn).performClick();
        assertEquals(act.getString(R.string.only_vip), ShadowToast.getTextOfLatestToast());
        assertEquals("", text.getText().toString());
        // In an audio note the blocks run title, audio, normal, so the body is block 2 and the
        // translation block goes in at 3.
        View block = enRead(act, 2, "Good night.");
        block.findViewById(R.id.item_enread_ai_volume).performClick();
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.getContentView().getText().toString().contains("AI朗读"));
        assertFalse(((AnimationDrawable) ((ImageView) block.findViewById(R.id.item_enread_ai_volume)).getDrawable()).isRunning());
        // The read-aloud prompt is dismissed with its negative button before the translate button
        // is tried.
        prompt.getActionButton(DialogAction.NEGATIVE).performClick();
        block.findViewById(R.id.item_ai_translate).performClick();
        assertEquals("请开通会员以使用AI翻译功能", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        AppStart.idle();
        assertEquals("", ((EditText) block.findViewById(R.id.item_enread_translate)).getText().toString());
    }

    @Test
    public void editSubtitlesSavedAndReloaded() throws Exception {
        StandInServer server = AppStart.server();
        NoteDetailActivity act = audioNote("sub-edit", false);
        SubtitleEditDialog editor = subtitles(act);
        editor.getView().findViewById(R.id.id_tv_subtitle_dialog_add).performClick();
        MaterialDialog add = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.getCustomView().findViewById(R.id.subtitle)).setText("Hello");
        ((SubtitleTimeView) add.getCustomView().findViewById(R.id.end_time)).setTime(1500);
        // Adds one cue, "Hello", ending at 1500 ms; its start stays 0, as the text form below
        // shows.
        add.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, cues(editor).size());
        // as text: a line without times keeps 0 for both
        EditText text = importAsText(act, editor);
        // Each cue is written as [start][end]text followed by a blank line.
        assertEquals("[0][1500]Hello\n\n", text.getText().toString());
        // Appends one timed cue and one untimed line, so saving gives three cues.
        text.append("[1500][3000]World\nThe end");
        text.getRootView().findViewById(R.id.save_btn).performClick();
        assertEquals(3, cues(editor).size());

        // saved when the note is closed; then opened as another device gets it
        editor.dismiss();
        // screen is the activity audioNote opened; closing it uploads the edited subtitles.
        screen.pause().stop().destroy();
        AppStart.until(() -> server.table("notes").get("sub-edit-note").get("jsonContent").getAsString().contains("The end"));
        SubtitleEditDialog reopened = subtitles(open("sub-edit-note"));
        List<SubtitleBean> cues = cues(reopened);
        assertEquals(3, cues.size());
        assertEquals("World", cues.get(1).getSubtitle());
        assertEquals(1500, cues.get(1).getStartTime());
        assertEquals(3000, cues.get(1).getEndTime());
        // The untimed line was saved with an end of 0.
        assertEquals(0, cues.get(2).getEndTime());

        // a rotation with both sheets open closes them and keeps the note
        importAsText(screen.get(), reopened);
        // After recreate, the activity is read through screen.get(), since the old instance is
        // gone.
        screen.recreate();
        AppStart.idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag(MarkBlockSettingFragment.TAG));
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag(SubtitleDialogFragment.TAG));
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void aiSubtitlesForAnAudioBlock() throws Exception {
        StandInServer server = AppStart.server();
        NoteDetailActivity act = audioNote("sub-ai", true);
        SubtitleEditDialog editor = subtitles(act);
        EditText text = importAsText(act, editor);
        text.getRootView().findViewById(R.id.ai_btn).performClick();
        AppStart.until(() -> text.length() > 0);
        // The AI splits the 5000 ms audio into 2000 ms pieces, and the last one is cut to run from
        // 4000 to 5000.
        assertEquals("[0][2000]第1段\n\n[2000][4000]第2段\n\n[4000][5000]第3段\n\n", text.getText().toString());
        text.getRootView().findViewById(R.id.save_btn).performClick();
        assertEquals(3, cues(editor).size());
        editor.dismiss();
        screen.pause().stop().destroy();
        AppStart.until(() -> server.table("notes").get("sub-ai-note").get("jsonContent").getAsString().contains("第3段"));
    }
}

/*
 * Drives the note editor through Robolectric to check media blocks end to end: images picked
 * through a fake gallery provider and the album screen, videos chosen from device files or given
 * as a link, and audio files. Each is uploaded to the StandInServer, shown in its block, played
 * where it is a video or audio, and written into the saved note's content. Every test starts from
 * AppStart.freshInstall in setUp and opens a note through newNote, which sets the server and home
 * fields that the other helpers read. Background work is awaited with AppStart.until, or with
 * play, which turns the main looper. Metadata that the players and retrievers read is registered
 * on Robolectric shadows before the editor asks for it.
 */
package com.zensatra.superplan.activity.note;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.activity.MyAlbumActivity;
import com.zensatra.superplan.activity.ScannerPictureActivity;
import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.bean.note.NoteVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import app.db.NoteFolderDao;
import app.note.AudioPlayer;
import app.note.NoteVideoPlayer;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;
import app.util.BitmapFileWriter;
import app.util.Navigator;
import standin.StandInServer;

/** Media blocks of a note: images from the device's gallery, videos, audio; uploaded to the stand-in and played. */
@RunWith(RobolectricTestRunner.class)
public class NoteMediaTest {
    /**
     * Assigned only in newNote, so saved and the tests that call server.putFile need newNote to
     * have run first.
     */
    private StandInServer server;
    private HomeMainActivity home;

    /** The device's media store: the images the test put there. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that pickFromGallery can fill it before Robolectric creates the provider
         * instance. Each row must give display name, file path, width and height in the order of
         * the columns in query. setUp clears it so that an earlier test's image can't take grid
         * position 0.
         */
        static final java.util.List<Object[]> rows = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, projection, selection and sort order and returns every row under
            // the same four columns, so the album screen sees exactly the images the test added,
            // whatever it asks for.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT});
            rows.forEach(c::addRow);
            return c;
        }

        /**
         * The provider only answers queries: it reports no type, inserts nothing and reports zero
         * rows deleted or updated.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // The app state is reset before the static rows are cleared. Granting the two media-read
        // permissions up front lets the album screen and the video picker run without stopping at
        // a permission request.
        AppStart.freshInstall();
        Gallery.rows.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** A new note from the root folder, its body focused as a user's tap does. */
    private ActivityController<NoteDetailActivity> newNote(String user) throws Exception {
        server = AppStart.server();
        home = AppStart.home(user);
        ActivityController<NoteDetailActivity> c = AppStart.editor(home, NoteFolderDao.getRootFolder(home), "");
        // Bean 1 is the note's body text block. Focusing and clicking it puts the insertion point
        // there, so the first media block each test adds lands at index 2.
        c.get().adapter.getBean(1).getEditText().requestFocus();
        c.get().adapter.getBean(1).getEditText().performClick();
        return c;
    }

    private static View block(NoteDetailActivity act, int index) {
        // Container children line up with adapter beans, so block(act, i) is the view of
        // act.adapter.getBean(i); the tests rely on this when they pair the two.
        return ((ViewGroup) act.findViewById(R.id.view_container)).getChildAt(index);
    }

    /** Waits until the stand-in holds the note with text in its content. */
    private void saved(NoteDetailActivity act, String text) throws InterruptedException {
        // The notes row is absent until the first save reaches the server, hence the null check
        // before the content is read.
        AppStart.until(() -> {
            com.google.gson.JsonObject row = server.table("notes").get(act.getNoteId());
            return row != null && row.get("jsonContent").getAsString().contains(text);
        });
    }

    /** Inserts a video block after the text block at index and gives it url as a link, as a user does. */
    private static EditBean linkVideo(NoteDetailActivity act, int index, String url) throws InterruptedException {
        // Focusing the text block at index first makes the video button insert its block directly
        // after it, at index + 1.
        act.adapter.getBean(index).getEditText().requestFocus();
        act.adapter.getBean(index).getEditText().performClick();
        act.findViewById(R.id.nt_video).performClick();
        EditBean video = act.adapter.getBean(index + 1);
        assertEquals(EditBean.ListItemType.video.getValue(), video.getItemType());
        // Tapping the empty video block opens a MaterialDialog menu. Item 0 leads to the link
        // dialog, which then becomes the latest dialog; item 1 is the device-file choice used in
        // videoFromDeviceAndFromLinkUploadedAndShown.
        block(act, index + 1).findViewById(R.id.layout_get_video_url).performClick();
        pickItem(0);
        com.afollestad.materialdialogs.MaterialDialog link = (com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) link.getCustomView().findViewById(R.id.webdata)).setText(url);
        link.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        // Confirming the link is handled asynchronously; the block holds a NoteVideo only once
        // that work finishes, so the caller gets a block that is ready.
        AppStart.until(() -> video.getNoteVideo() != null);
        return video;
    }

    private static byte[] get(String url) throws Exception {
        // Reads the whole response body so the tests can compare the served bytes with the local
        // file byte for byte.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The gallery holds photo; the user picks it from the note's image button. */
    private static void pickFromGallery(NoteDetailActivity act, File photo) {
        // Width 40 and height 20 match the 40×20 bitmap that imageFromGalleryUploadedShownAndSaved
        // writes; the provider returns them as strings.
        Gallery.rows.add(new Object[]{photo.getName(), photo.getPath(), "40", "20"});
        // Registering under MediaStore.AUTHORITY routes the album screen's media-store queries to
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        act.findViewById(R.id.tv_image).performClick();
        // The image button starts the album for a result. The plain started-activity queue records
        // the same start, so the next line removes it there too; later reads of that queue then
        // see only newer starts.
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        shadowOf(act).getNextStartedActivity();
        MyAlbumActivity album = Robolectric.buildActivity(MyAlbumActivity.class, pick).setup().get();
        GridView grid = album.findViewById(R.id.album_gridview);
        // Position 0 is the photo just added, because setUp emptied the rows. The album's menu_ok
        // then finishes the album, and its result is handed back to the editor as if the album had
        // returned it.
        grid.getAdapter().getView(0, null, grid).performClick();
        shadowOf(album).clickMenuItem(R.id.menu_ok);
        assertTrue(album.isFinishing());
        shadowOf(act).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
    }

    @Test
    public void imageFromGalleryUploadedShownAndSaved() throws Exception {
        ActivityController<NoteDetailActivity> c = newNote("media-image");
        NoteDetailActivity act = c.get();
        File photo = new File(act.getExternalFilesDir(null), "beach.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickFromGallery(act, photo);

        // The image block follows the focused body at index 1.
        EditBean image = act.adapter.getBean(2);
        assertEquals(EditBean.ListItemType.image.getValue(), image.getItemType());
        // The block's content starts as the local file path. It turns into an http URL only after
        // the upload succeeds; refusedUploadLeavesTheImageLocalWithItsTip shows that the path
        // stays when the upload fails.
        AppStart.until(() -> image.getContent().toString().startsWith("http"));
        String url = image.getContent().toString();
        assertArrayEquals(Files.readAllBytes(photo.toPath()), get(url));
        // Destroying the editor is what saves the note, so saved can only pass after this.
        c.pause().stop().destroy();
        saved(act, url);

        // reopened, the image is the uploaded one; tapped, it opens full screen and is saved to the device
        Navigator.openNoteDetailBasic(home, "", act.getNoteId(), "");
        // The reopened editor is built from the intent that Navigator started from home, so it
        // loads the note through the same path a user takes.
        NoteDetailActivity again = Robolectric.buildActivity(NoteDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ImageView shown = block(again, 2).findViewById(R.id.item_image);
        AppStart.until(() -> shown.getDrawable() != null);
        shown.performClick();
        ScannerPictureActivity viewer = AppStart.next(again, ScannerPictureActivity.class);
        // The viewer titles itself position/count, and here one image is shown out of one.
        assertEquals("1/1", viewer.getSupportActionBar().getTitle());
        shadowOf(viewer).clickMenuItem(R.id.download_img);
        // The expected file name is the MD5 of the image URL plus ".jpg", appended to
        // BitmapFileWriter's save directory, so the same URL always maps to the same file.
        File saved = new File(new BitmapFileWriter().getSaveDir() + com.zensatra.superplan.utils.CommonUtils.md5(url) + ".jpg");
        AppStart.until(saved::exists);
        assertTrue(saved.length() > 0);
    }

    /** Taps item of the MaterialDialog on top, as a user does. */
    private static void pickItem(int item) {
        com.afollestad.materialdialogs.MaterialDialog menu = (com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog();
        // Robolectric doesn't lay out the dialog's list on its own. Without this measure and
        // layout, findViewHolderForAdapterPosition finds no holder for the item.
        menu.getRecyclerView().measure(0, 0);
        menu.getRecyclerView().layout(0, 0, 1000, 1000);
        menu.getRecyclerView().findViewHolderForAdapterPosition(item).itemView.performClick();
        // Runs the work the click posted, such as the next dialog or the started picker, before
        // the caller looks for it.
        AppStart.idle();
    }

    @Test
    public void videoFromDeviceAndFromLinkUploadedAndShown() throws Exception {
        ActivityController<NoteDetailActivity> c = newNote("media-video");
        NoteDetailActivity act = c.get();
        File clip = new File(act.getExternalFilesDir(null), "clip.mp4");
        File film = new File(act.getExternalFilesDir(null), "film.mp4");
        File mov = new File(act.getExternalFilesDir(null), "clip.mov");
        // The metadata is keyed by the same file Uri the picker result later carries. film's
        // 400000 ms (6 min 40 s) is over the six-minute limit, mov's type is video/quicktime, and
        // clip, at 5000 ms and video/mp4, passes both checks.
        for (File f : new File[]{mov, film, clip}) {
            Files.write(f.toPath(), ("frames of " + f.getName()).getBytes());
            DataSource source = DataSource.toDataSource(act, Uri.fromFile(f));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, f == film ? "400000" : "5000");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, f == mov ? "video/quicktime" : "video/mp4");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, "1000000");
        }

        // newNote already focused the body, so the video block is inserted at index 2.
        act.findViewById(R.id.nt_video).performClick();
        EditBean video = act.adapter.getBean(2);
        assertEquals(EditBean.ListItemType.video.getValue(), video.getItemType());
        // not mp4, longer than six minutes: refused with a word, nothing sent; then an mp4 clip
        String[] refusals = {"只能上传mp4格式的视频，请转换格式后再上传", "只能上传小于6分钟的视频", null};
        File[] picks = {mov, film, clip};
        for (int i = 0; i < 3; i++) {
            block(act, 2).findViewById(R.id.layout_get_video_url).performClick();
            pickItem(1);
            Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
            shadowOf(act).getNextStartedActivity();
            // The device choice asks for any video type. The result handed back is the chosen
            // file's Uri, matching the metadata key registered above.
            assertEquals("video/*", pick.getType());
            shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picks[i])));
            if (refusals[i] != null) {
                String word = refusals[i];
                AppStart.until(() -> word.equals(ShadowToast.getTextOfLatestToast()));
                // A refused file leaves the block without a NoteVideo; only clip, the third pick,
                // sets one.
                assertNull(video.getNoteVideo());
            }
        }
        AppStart.until(() -> video.getNoteVideo() != null);
        NoteVideo shown = video.getNoteVideo();
        assertArrayEquals(Files.readAllBytes(clip.toPath()), get(shown.getVideoUrl()));
        // The cover image is also uploaded, so its URL serves a non-empty body. Its width comes
        // from the 640 registered as METADATA_KEY_VIDEO_WIDTH.
        assertTrue(get(shown.getImageUrl()).length > 0);
        assertEquals(640, shown.getImgW());
        assertEquals(View.VISIBLE, block(act, 2).findViewById(R.id.layout_video_relative).getVisibility());
        assertEquals(View.GONE, block(act, 2).findViewById(R.id.layout_get_video_url).getVisibility());

        // a second block from a link: its first frame becomes the uploaded cover, the link stays the video
        EditBean linked = linkVideo(act, 3, shown.getVideoUrl());
        assertEquals(shown.getVideoUrl(), linked.getNoteVideo().getVideoUrl());
        // A linked video keeps its link as the video URL, but its cover is a new upload stored
        // under the server's files/ path.
        assertTrue(linked.getNoteVideo().getImageUrl().startsWith(server.baseUrl() + "files/"));
        c.pause().stop().destroy();
        saved(act, linked.getNoteVideo().getImageUrl());
    }

    @Test
    public void refusedUploadLeavesTheImageLocalWithItsTip() throws Exception {
        ActivityController<NoteDetailActivity> c = newNote("media-refused");
        NoteDetailActivity act = c.get();
        File empty = new File(act.getExternalFilesDir(null), "empty.png");
        // A zero-length PNG cannot be uploaded, which leaves the block on its local path with the
        // failure tip shown.
        empty.createNewFile();
        pickFromGallery(act, empty);
        View tip = block(act, 2).findViewById(R.id.item_image_load_failed);
        AppStart.until(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(empty.getPath(), act.adapter.getBean(2).getContent().toString());
    }

    @Test
    public void audioPickedUploadedAndPlayed() throws Exception {
        ActivityController<NoteDetailActivity> c = newNote("media-audio");
        NoteDetailActivity act = c.get();
        // The audio block goes after the focused body, at index 2.
        act.findViewById(R.id.nt_audio).performClick();
        EditBean audio = act.adapter.getBean(2);
        assertEquals(EditBean.ListItemType.audio.getValue(), audio.getItemType());
        File longTalk = new File(act.getExternalFilesDir(null), "talk.mp3");
        File song = new File(act.getExternalFilesDir(null), "song.mp3");
        Files.write(longTalk.toPath(), "eleven minutes".getBytes());
        Files.write(song.toPath(), "two minutes".getBytes());
        // MediaInfo takes a duration and a preparation delay in milliseconds: 11 × 60000 = 660000
        // ms is over the ten-minute limit, and 2 × 60000 = 120000 ms is under it. Both prepare
        // with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(longTalk.getPath()), new ShadowMediaPlayer.MediaInfo(11 * 60_000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(2 * 60_000, 0));

        // longer than ten minutes: refused, nothing sent
        for (File file : new File[]{longTalk, song}) {
            block(act, 2).findViewById(R.id.audio_picker).performClick();
            Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
            shadowOf(act).getNextStartedActivity();
            assertEquals("audio/*", pick.getType());
            shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            // Runs the duration check posted by the result. For longTalk the toast has to be there
            // at once and the content has to stay empty.
            AppStart.idle();
            if (file == longTalk) {
                assertEquals("只能上传小于10分钟的音频", ShadowToast.getTextOfLatestToast());
                assertEquals("", audio.getContent().toString());
            }
        }
        AppStart.until(() -> audio.getContent().toString().startsWith("http"));
        String url = audio.getContent().toString();
        assertArrayEquals(Files.readAllBytes(song.toPath()), get(url));
        View view = block(act, 2);
        assertEquals(View.VISIBLE, view.findViewById(R.id.audio_player).getVisibility());

        // played from the stand-in's URL; a second tap pauses
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2 * 60_000, 0));
        android.widget.ImageView play = view.findViewById(R.id.play_button);
        play.performClick();
        // Playback starts only once preparation completes, hence the wait.
        AppStart.until(() -> AudioPlayer.getPlayer().isPlaying());
        assertEquals(DataSource.toDataSource(url), shadowOf(AudioPlayer.getPlayer()).getDataSource());
        assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // The second tap pauses straight away, with no looper turn, and the icon returns to the
        // play drawable.
        play.performClick();
        assertFalse(AudioPlayer.getPlayer().isPlaying());
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
        c.pause().stop().destroy();
        saved(act, url);
        // the player's cache has fetched the file for the next time
        AppStart.until(() -> new File(act.getCacheDir(), "video-cache").list((d, n) -> !n.endsWith(".download")).length > 0);
    }

    /** Runs the main looper until cond holds: the players' clock is the looper's and moves only while it runs. */
    private static void play(java.util.function.BooleanSupplier cond) {
        // Each AppStart.idle call moves the players' clock along. The loop stops after 30 rounds,
        // so a condition that never comes true fails the assertion instead of hanging.
        for (int i = 0; i < 30 && !cond.getAsBoolean(); i++) {
            AppStart.idle();
        }
        assertTrue(cond.getAsBoolean());
    }

    /** One second of silence (8 kHz, 16-bit mono WAV): a clip the players read to its end with nothing to show. */
    static byte[] silentClip() {
        // 44 header bytes plus 16000 data bytes: 8000 samples per second × 2 bytes × 1 s = 16000.
        // The RIFF size is 36 + 16000, the whole file less its first 8 bytes.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + 16000).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Writes a 16-byte fmt chunk for PCM (format 1) with one channel.
        b.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
        // Sample rate 8000, byte rate 16000 (8000 × 2), block align 2 and 16 bits per sample. The
        // data bytes are left at zero, which is the silence.
        b.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(16000);
        return b.array();
    }

    @Test
    public void videoPlaysInTheNoteAndFullScreen() throws Exception {
        ActivityController<NoteDetailActivity> c = newNote("media-play");
        NoteDetailActivity act = c.get();
        // putFile stores the clip on the server and returns the URL it is served from.
        String clip = server.putFile("clip.wav", silentClip());
        // Linking after the body, at index 1, puts the video card at block 2.
        linkVideo(act, 1, clip);
        View card = block(act, 2);
        // played in the note from the stand-in's URL: ready, then to its end, as the card shows
        card.findViewById(R.id.nfv_play_pause_button).performClick();
        // NoteVideoPlayer keeps one player for the note, so its current media item shows which
        // card is playing.
        ExoPlayer player = NoteVideoPlayer.getPlayer();
        assertEquals(clip, player.getCurrentMediaItem().localConfiguration.uri.toString());
        play(() -> player.getPlaybackState() == Player.STATE_ENDED);
        assertEquals(View.GONE, card.findViewById(R.id.nfv_exo_load).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.nfv_get_url_image).getVisibility());
        // At the end of the clip the card hides the loader and the cover, its seek bar reads 100
        // and the button is back to its play icon.
        assertEquals(100, ((SeekBar) card.findViewById(R.id.nfv_seek_bar)).getProgress());
        assertEquals(R.drawable.note_ic_video_play, shadowOf(((ImageView) card.findViewById(R.id.nfv_play_pause_button)).getDrawable()).getCreatedFromResId());

        // a second video, a link to a broken file: the player moves to its card, loads it and finds no media
        String still = server.putFile("broken.mp4", "no frames".getBytes());
        linkVideo(act, 3, still);
        View second = block(act, 4);
        second.findViewById(R.id.nfv_play_pause_button).performClick();
        // Moving the shared player to the second card gives the first card its cover back, and the
        // second card shows its loader.
        assertEquals(View.VISIBLE, card.findViewById(R.id.nfv_get_url_image).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.nfv_exo_load).getVisibility());
        play(() -> NoteVideoPlayer.getPlayer().getPlayerError() != null);
        // the player's cache has it now; full screen opens the pager on it and plays the cached copy
        AppStart.until(() -> ZensatraApplication.getProxy(act).getProxyUrl(still).startsWith("file:"));
        second.findViewById(R.id.nfv_full_screen_icon).performClick();
        Intent full = shadowOf(act).getNextStartedActivity();
        assertEquals(PreViewActivity.class.getName(), full.getComponent().getClassName());
        // The pager position is zero-based among the note's videos, so the second video is 1.
        assertEquals(1, full.getIntExtra("INTENT_WPVIDEO_POSITION", -1));
        ActivityController<PreViewActivity> pc = Robolectric.buildActivity(PreViewActivity.class, full).setup();
        PreViewActivity preview = pc.get();
        play(() -> preview.getPlayer() != null && preview.getPlayer().getPlayerError() != null);
        // The preview is given the proxy's file: URL, so it plays the cached copy, which fails the
        // same way.
        assertEquals(ZensatraApplication.getProxy(act).getProxyUrl(still), preview.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        View page = ((RecyclerView) preview.findViewById(R.id.videoList)).getChildAt(0);
        // Each page is tagged with its position, so the first child laid out is the broken video's
        // page.
        assertEquals(1, page.getTag());
        assertEquals(View.VISIBLE, page.findViewById(R.id.video_progress_bar).getVisibility());
        page.findViewById(R.id.back_button).performClick();
        assertTrue(preview.isFinishing());
        pc.pause().stop().destroy();
        c.pause().stop().destroy();
        // Destroying both screens releases the shared note player and clears it, so getPlayer
        // returns null.
        assertNull(NoteVideoPlayer.getPlayer());
    }
}

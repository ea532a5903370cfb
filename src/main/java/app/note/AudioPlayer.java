/*
 * Plays the audio attached to note items through one process-wide MediaPlayer, and static fields
 * record which row view, key, id and content it is bound to. bindAudioView shows a picker for an
 * empty item or player controls for a filled one, and a tap on play goes to togglePlayback.
 * togglePlayback pauses or resumes when the same row is tapped again. Otherwise it resets the
 * previous row, builds a fresh player and prepares it asynchronously from a proxy URL. onPrepared
 * then starts playback, posts a status event and starts progressUpdater, which reschedules itself
 * every second while the player is playing.
 */
package app.note;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.activity.note.NoteDetailActivity;
import com.zensatra.superplan.adapter.NoteAdapter;
import com.zensatra.superplan.bean.event.note.MediaPlayerStatusEvent;
import com.zensatra.superplan.bean.note.EditBean;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.util.UiHelper;

import org.greenrobot.eventbus.EventBus;

public class AudioPlayer {
    /**
     * The single player shared by every row; null before the first tap, after releasePlayer, and
     * after an error on it.
     */
    private static MediaPlayer player;
    /**
     * Row whose controls mirror the shared player; togglePlayback replaces it whenever a different
     * row starts loading.
     */
    private static View playingView;
    /**
     * Key, id and content of the item last tapped; togglePlayback updates them on every call, even
     * for a plain pause or resume.
     */
    private static String playingKey = "";
    private static long playingId;
    private static String playingContent;
    /**
     * Built without a Looper argument, so it posts to the thread that first initialises this
     * class; progressUpdater runs there.
     */
    static Handler handler = new Handler();

    /**
     * An item whose content is empty shows only the picker. Otherwise the player controls appear
     * with the seek bar disabled until togglePlayback enables it for this row.
     */
    public static void bindAudioView(final Context context, final NoteAdapter noteAdapter, String key, final View view, EditBean editBean) {
        RelativeLayout llPlayer = view.findViewById(R.id.audio_player);
        LinearLayout llPicker = view.findViewById(R.id.audio_picker);
        if (TextUtils.isEmpty(editBean.getContent().toString())) {
            llPlayer.setVisibility(View.GONE);
            llPicker.setVisibility(View.VISIBLE);
            llPicker.setOnClickListener(view1 -> launchAudioPicker(noteAdapter, context, editBean, view1));
        } else {
            llPlayer.setVisibility(View.VISIBLE);
            llPicker.setVisibility(View.GONE);
            ImageView ivPlay = view.findViewById(R.id.play_button);
            SeekBar audioLength = view.findViewById(R.id.audio_length);
            audioLength.setEnabled(false);
            //监听进度条
            audioLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int progress = seekBar.getProgress();  //得到当前的拖动条的进度
                    if (player != null) {
                        // Progress is a percentage from 0 to 100, so the target is that share of
                        // the duration: progress 25 on a 200000 ms clip seeks to 50000 ms.
                        player.seekTo((int) (player.getDuration() * (progress / 100f)));
                    }
                }
            });
            ivPlay.setOnClickListener((View view1) -> onPlayClick(context, view, key, editBean, view1));
        }
    }

    /**
     * Each call replaces the player field, so callers stop and release any previous player first.
     */
    private static void initPlayer(Context context) {
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> onPrepared(mp));
        player.setOnCompletionListener(mp -> onCompletion(mp));
        player.setOnErrorListener((mp, what, extra) -> {
            mp.release();
            // The field is cleared only if it still points at the failed player, so a newer player
            // created in the meantime is kept.
            if (player == mp) {
                player = null;
            }
            playingView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            playingView.findViewById(R.id.play_button).setVisibility(View.VISIBLE);
            ((ImageView) playingView.findViewById(R.id.play_button)).setImageResource(R.drawable.play);
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        });
    }

    /**
     * Hours appear only when nonzero, and minutes and seconds are remainders. For example, 3725000
     * ms gives 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5 s, so "01:02:05"; 65000 ms gives "01:05".
     */
    public static String formatTime(long milliseconds) {
        long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds));
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * These accessors report the item last passed to togglePlayback, not whether it is still
     * playing.
     */
    public static String getPlayingContent() {
        return playingContent;
    }

    public static long getPlayingId() {
        return playingId;
    }

    public static String getPlayingKey() {
        return playingKey;
    }

    public static MediaPlayer getPlayer() {
        return player;
    }
    static Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The runnable stops rescheduling itself once the player is paused, completed or null.
            // Whatever resumes playback must post it again, as onPrepared and togglePlayback do.
            if (player != null && player.isPlaying()) {
                int currentPosition = player.getCurrentPosition();
                int totalDuration = player.getDuration();
                // 更新进度条
                ((SeekBar) playingView.findViewById(R.id.audio_length)).setProgress((int) ((currentPosition / (float) totalDuration) * 100));
                // 更新时长信息
                ((TextView) playingView.findViewById(R.id.audio_info)).setText(formatTime(currentPosition) + "/" + formatTime(totalDuration));
                handler.postDelayed(this, 1000);
            }
        }
    };


    private static void launchAudioPicker(NoteAdapter noteAdapter, Context context, EditBean editBean, View view1) {
        if (noteAdapter.isEditable()){
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The cast requires the context to be a NoteDetailActivity, which receives the picked
            // audio for this item.
            NoteDetailActivity activity = (NoteDetailActivity) context;
            activity.startAudioActivityLauncher(intent, editBean);
        }else {
            UiHelper.showToast(context.getResources().getString(R.string.event_edit_msg));
        }
    }

    /**
     * Passes along the row view the listener was bound to, not the tapped button, because
     * togglePlayback looks up all controls from the row.
     */
    private static void onPlayClick(Context context, View view, String key, EditBean editBean, View view1) {
        togglePlayback(context, view, key, editBean);
    }


    private static void onPrepared(MediaPlayer mp) {
        // This runs when prepareAsync finishes and hides the spinner that togglePlayback showed
        // while loading.
        mp.start();
        EventBus.getDefault().post(new MediaPlayerStatusEvent(0, true));
        playingView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        playingView.findViewById(R.id.play_button).setVisibility(View.VISIBLE);
        ((ImageView) playingView.findViewById(R.id.play_button)).setImageResource(R.drawable.pause);
        handler.post(progressUpdater);
    }

    /**
     * The player is kept, not released, so the next tap on this row takes the resume branch of
     * togglePlayback, and start() then plays again from the beginning.
     */
    private static void onCompletion(MediaPlayer mp) {
        ((SeekBar) playingView.findViewById(R.id.audio_length)).setProgress(100);
        ((ImageView) playingView.findViewById(R.id.play_button)).setImageResource(R.drawable.play);
        EventBus.getDefault().post(new MediaPlayerStatusEvent(0, false));
    }

    /**
     * 暂停音频播放
     */
    public static void pausePlayback() {
        if (player != null) {
            player.pause();
            ((ImageView) playingView.findViewById(R.id.play_button)).setImageResource(R.drawable.play);
        }
    }

    public static void togglePlayback(Context context, View view, String key, EditBean editBean) {
        playingKey = key;
        playingId = editBean.getId();
        ImageView playIcon = view.findViewById(R.id.play_button);
        SeekBar audioLength = view.findViewById(R.id.audio_length);
        ProgressBar progress = view.findViewById(R.id.progress_bar);
        audioLength.setEnabled(true);
        playingContent = editBean.getContent().toString();
        // A non-null playingView means some row has been played before. A null one means this is
        // the first tap since the class loaded.
        if (playingView != null) {
            // A different item was clicked, or the player was released: stop the old player and
            // reset the old view's controls before preparing the new source.
            if (playingView != view || player == null) {  //后续点击了其他音频
                // The player may already be null after releasePlayer or an error, so only an
                // existing one is stopped and released.
                if (player != null) {
                    player.stop();
                    player.release();
                }
                // The old row is reset while playingView still refers to it. Reassigning first
                // would reset the new row instead.
                playingView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                playingView.findViewById(R.id.play_button).setVisibility(View.VISIBLE);
                playingView.findViewById(R.id.audio_length).setEnabled(false);
                ((ImageView) playingView.findViewById(R.id.play_button)).setImageResource(R.drawable.play);
                initPlayer(context);
                // The spinner stays visible in place of the play button until onPrepared swaps
                // them back.
                progress.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.GONE);
                playingView = view;
                audioLength.setEnabled(true);
                try {
                    // The stored content is turned into a proxy URL for playback. prepareAsync
                    // returns at once, and any IOException from setDataSource is rethrown
                    // unchecked.
                    String cacheHttpUrl = ZensatraApplication.getProxy(context).getProxyUrl(editBean.getContent().toString());
                    player.setDataSource(cacheHttpUrl);
                    player.prepareAsync();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            } else { //上一次点击的音频，再次点击
                // The same row is tapped again while its player exists, so playback toggles
                // without preparing anything.
                if (player.isPlaying()) {
                    player.pause();
                    playIcon.setImageResource(R.drawable.play);
                    EventBus.getDefault().post(new MediaPlayerStatusEvent(0, false));
                } else {
                    player.start();
                    playIcon.setImageResource(R.drawable.pause);
                    EventBus.getDefault().post(new MediaPlayerStatusEvent(0, true));
                    handler.post(progressUpdater);
                }
            }
        } else { //初始点击音频
            // No earlier row exists to reset, so the player is just built and prepared.
            initPlayer(context);
            progress.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            playingView = view;
            try {
                String cacheHttpUrl = ZensatraApplication.getProxy(context).getProxyUrl(editBean.getContent().toString());
                player.setDataSource(cacheHttpUrl);
                player.prepareAsync();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * playingView is left set, so the next togglePlayback sees a null player and rebuilds it
     * through the reset branch.
     */
    public static void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

}

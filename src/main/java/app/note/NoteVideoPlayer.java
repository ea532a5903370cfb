/*
 * Plays note videos inline with one static ExoPlayer and one TextureView that are moved to
 * whichever note card was tapped last. bindVideoView prepares a card: without a video it shows a
 * source picker, otherwise it sizes the thumbnail, creates the shared TextureView once and wires
 * the seek bar, tap area and play button. The play button leads to startPlayback, which rebuilds
 * the player for a new card or toggles pause and play on the current one. After prepare, the
 * player listener sizes the view and starts playing once ready. containerView names the card that
 * owns playback, and every control update looks up views under it. A 150 ms poller moves the seek
 * bar and time label, and a handler message hides the controls 3 s after most interactions;
 * releasePlayer cancels both. The link option loads the URL as a bitmap through Glide and hands it
 * to ThumbnailUploadTarget.
 */
package app.note;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.activity.note.NoteDetailActivity;
import com.zensatra.superplan.adapter.NoteAdapter;
import com.zensatra.superplan.bean.event.note.MediaPlayerStatusEvent;
import com.zensatra.superplan.bean.event.note.UploadNoteVideoEvent;
import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.bean.note.NoteVideo;
import com.zensatra.superplan.utils.CommonUtils;

import app.util.Navigator;
import app.util.NoteDialogs;
import app.util.UiHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.greenrobot.eventbus.EventBus;

public class NoteVideoPlayer {

    /**
     * Describe the last startPlayback call and are read back through the getters near the end of
     * the class.
     */
    private static NoteVideo currentVideo;
    private static long currentEditBeanId;
    /**
     * Holds the parent note id passed to startPlayback, not a text title.
     */
    private static String currentTitle = "";
    /**
     * Card view that currently hosts textureView and the player; null until the first
     * startPlayback, after which it is never reset here.
     */
    private static View containerView;
    /**
     * Created once in bindVideoView with the application context and then reparented between cards
     * by startPlayback.
     */
    private static TextureView textureView;
    /**
     * Surface wrapping the TextureView's SurfaceTexture; replaced in setPlayerSurface and released
     * when the texture is destroyed.
     */
    private static android.view.Surface videoSurface;
    private static ExoPlayer player;
    /**
     * Set on the ended state and cleared on the ready state; a same-card play with this set seeks
     * to 0 first, so a finished video restarts from the start.
     */
    private static boolean playbackEnded;

    /**
     * A Handler made without a Looper binds to the looper of the thread that initialises the
     * class, so the class must first be used on the UI thread.
     */
    static Handler uiHandler = new Handler();
    /**
     * Reposts itself every 150 ms while playing and stops by itself once the player is null or
     * paused, so each resume has to post it again.
     */
    static Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (player == null || !player.isPlaying()) return;

            long currentPosition = player.getCurrentPosition();
            long duration = player.getDuration();
            SeekBar seekBar = containerView.findViewById(R.id.nfv_seek_bar);
            // The seek bar works in percent: 45 000 ms of 120 000 ms gives 37.5, truncated to 37.
            int progress = (int) ((currentPosition / (float) duration) * 100);
            seekBar.setProgress(progress);

            updateProgressText(currentPosition, duration);

            uiHandler.postDelayed(this, 150);
        }
    };

    /**
     * Every message goes to handleControlsTimeout, and only hideControlsMessage has an effect
     * there.
     */
    static Handler controlsHandler = new Handler(message -> handleControlsTimeout(message));

    /**
     * Shared 'what' code for the delayed hide; callers remove pending copies before scheduling a
     * new one where a restart is needed.
     */
    private static int hideControlsMessage = 10086;

    private static void toggleControls(ImageView playButton, View renderContainer) {

        // Play button visibility doubles as the shown or hidden flag: INVISIBLE means the controls
        // are hidden, so a tap shows them.
        if (playButton.getVisibility() == View.INVISIBLE) {
            showControls();
        } else {
            hideControlsNow();
        }
    }

    private static void playVideoFromCard(Context context, View renderContainer, String parentNoteId, EditBean editBean, View playArea) {

        startPlayback(context, renderContainer, parentNoteId, editBean);
    }

    /**
     * Posts a status event with progress 0, carrying its status text in videoPath, so the card
     * shows progress right away. Glide then loads the link as a bitmap: a failure posts another
     * event with an error text and shows a toast. Both listener methods return false, so Glide
     * carries on with its normal handling and the target still receives a successful bitmap.
     */
    private static void uploadVideoFromLink(EditBean editBean, Context context, NoteAdapter noteAdapter, String noteId, String videoUrl) {
        UploadNoteVideoEvent uploadNoteVideoEvent = new UploadNoteVideoEvent();
        uploadNoteVideoEvent.setEditBeanId(editBean.getId());
        uploadNoteVideoEvent.setProgress(0);
        uploadNoteVideoEvent.setComplete(false);
        uploadNoteVideoEvent.setVideoPath("解析视频链接...");
        EventBus.getDefault().post(uploadNoteVideoEvent);

        //上传
        Glide.with(context)
                .asBitmap()
                .load(videoUrl)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        UiHelper.showToast("这不是一个视频链接");

                        UploadNoteVideoEvent uploadNoteVideoEvent = new UploadNoteVideoEvent();
                        uploadNoteVideoEvent.setEditBeanId(editBean.getId());
                        uploadNoteVideoEvent.setProgress(0);
                        uploadNoteVideoEvent.setComplete(false);
                        uploadNoteVideoEvent.setVideoPath("这不是一个视频链接");
                        EventBus.getDefault().post(uploadNoteVideoEvent);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(new ThumbnailUploadTarget(editBean, context, videoUrl, noteAdapter));
    }

    private static boolean handleControlsTimeout(Message message) {
        // Hides the controls only for the hide message and leaves other messages alone.
        if (message.what == hideControlsMessage) {
            hideControlsNow();
        }
        return false;
    }

    /**
     * Hides the bottom bar and play button on the card that owns playback; does nothing before the
     * first startPlayback.
     */
    private static void hideControlsNow() {
        // 安全地访问 playButton
        if (containerView != null) {
            View bottomControlsLayout = containerView.findViewById(R.id.nfv_bottom_controls);
            ImageView playButton = containerView.findViewById(R.id.nfv_play_pause_button);

            bottomControlsLayout.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * containerView is set right after each player is built, so it is non-null whenever player is.
     * The progress poller is not removed here; it stops on its next tick because the player is no
     * longer playing.
     */
    public static void pausePlayback() {
        if (player != null) {
            player.pause();
            ((ImageView) containerView.findViewById(R.id.nfv_play_pause_button)).setImageResource(R.drawable.note_ic_video_play);
        }
    }

    public static void resumePlayback() {
        // Unlike the same-card branch of startPlayback, this does not post progressRunnable, so
        // the seek bar stays still until something posts it again.
        if (player != null) {
            player.play();
            ((ImageView) containerView.findViewById(R.id.nfv_play_pause_button)).setImageResource(R.drawable.note_ic_video_pause);
        }
    }

    /**
     * Handles three cases. On a different card, or after the player was released, it moves the
     * shared TextureView and builds a new player. On the same card, it only toggles pause and play
     * and returns early. On first use, it
     * attaches the TextureView. bindVideoView must already have created textureView.
     */
    public static void startPlayback(Context context, View renderContainer, String parentNoteId, EditBean editBean) {
        currentTitle = parentNoteId;
        currentEditBeanId = editBean.getId();
        NoteVideo video = editBean.getNoteVideo();

        LinearLayout videoLayout = renderContainer.findViewById(R.id.layout_video);
        ProgressBar videoLoadingProgressBar = renderContainer.findViewById(R.id.nfv_exo_load);
        ImageView playButton = renderContainer.findViewById(R.id.nfv_play_pause_button);
        ImageView urlImage = renderContainer.findViewById(R.id.nfv_get_url_image);

        currentVideo = video;
        // The thumbnail's size is reused to size the TextureView when it moves to a new card, so
        // the view first covers the thumbnail's area until the ready state resizes it.
        ViewGroup.LayoutParams params = urlImage.getLayoutParams();

        // 切换 item 播放
        if (containerView != null && (containerView != renderContainer || player == null)) {
            // The old player is stopped and released before createPlayer below replaces the field,
            // so only one player is held at a time.
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            LinearLayout oldDivVideo = containerView.findViewById(R.id.layout_video);
            // A view can have only one parent, so the TextureView must leave the old card's layout
            // before addView on the new card.
            oldDivVideo.removeView(textureView);

            // These calls and resetControls still act on the previous card, because containerView
            // is not reassigned until after createPlayer.
            containerView.findViewById(R.id.nfv_get_url_image).setVisibility(View.VISIBLE);
            ((ImageView) containerView.findViewById(R.id.nfv_play_pause_button)).setImageResource(R.drawable.note_ic_video_play);
            resetControls();
            videoLayout.addView(textureView);

            resizeVideoView(params.width, params.height);

        } else if (containerView != null) { // 同 item 播放/暂停
            // Same card with a live player: toggle and return early, so no new player or prepare
            // happens. Pausing reports false and resuming reports true through
            // MediaPlayerStatusEvent; resuming also restarts the poller.
            if (player.isPlaying()) {
                player.pause();
                playButton.setImageResource(R.drawable.note_ic_video_play);
                EventBus.getDefault().post(new MediaPlayerStatusEvent(1, false));
                controlsHandler.sendEmptyMessageDelayed(hideControlsMessage, 3000); // 设置隐藏延迟
                return;
            } else {
                if (playbackEnded) {
                    player.seekTo(0);
                }
                player.play();
                playButton.setImageResource(R.drawable.note_ic_video_pause);
                EventBus.getDefault().post(new MediaPlayerStatusEvent(1, true));
                uiHandler.post(progressRunnable);
                controlsHandler.sendEmptyMessageDelayed(hideControlsMessage, 3000); // 设置隐藏延迟
                return;
            }
        } else {
            // First playback ever: containerView is null, so the view only needs attaching.
            videoLayout.addView(textureView);
        }

        createPlayer(context);

        // The player listener reads containerView, so it is set before prepare.
        containerView = renderContainer;

        textureView.requestLayout();
        textureView.invalidate();

        // 显示加载状态的 progress bar
        videoLoadingProgressBar.setVisibility(View.VISIBLE);
        // The spinner stays up and the play button hidden until the ready state in the player
        // listener swaps them.
        playButton.setVisibility(View.INVISIBLE);

        // 设置视频 URL 并准备播放器
        String url = video.getVideoUrl();
        // The video URL is passed through the application's proxy, and the player plays the
        // returned URI.
        String proxyUrl = ZensatraApplication.getProxy(context).getProxyUrl(url);
        player.setMediaItem(MediaItem.fromUri(proxyUrl));
        player.prepare();

        // 设置隐藏延迟
        controlsHandler.sendEmptyMessageDelayed(hideControlsMessage, 3000);
    }


    /**
     * The new Surface is handed to the player before the old one is released, so the player is not
     * left holding a released surface.
     */
    private static void setPlayerSurface(android.graphics.SurfaceTexture surfaceTexture) {
        android.view.Surface oldSurface = videoSurface;
        videoSurface = new android.view.Surface(surfaceTexture);
        player.setVideoSurface(videoSurface);
        if (oldSurface != null) {
            oldSurface.release();
        }
    }

    private static void resizeVideoView(int width, int height) {
        ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        textureView.setLayoutParams(layoutParams);
    }

    /**
     * Used when height is at least width: height is set to the screen width and width keeps the
     * aspect ratio, e.g. screen 1080, video 720x1280 gives width 607 and height 1080.
     */
    private static void fitVideoSize(Context context, ViewGroup.LayoutParams params, int videoWidth, int videoHeight) {
        int maxWidth = CommonUtils.getScreenWidth(context);
        params.width = (int) ((float) maxWidth * videoWidth / videoHeight);
        params.height = maxWidth;
    }

    private static void pickVideoSource(Context context, NoteAdapter noteAdapter, EditBean editBean) {
        // The dialog callback gives a note id and the entered link, which go to
        // uploadVideoFromLink.
        NoteDialogs.showEditLinkDialog(context, (noteId, videoUrl) -> uploadVideoFromLink(editBean, context, noteAdapter, noteId, videoUrl));
    }

    /**
     * containerView and textureView stay set, so the next tap on the same card goes through the
     * switch branch of startPlayback and builds a fresh player.
     */
    public static void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        uiHandler.removeCallbacks(progressRunnable);
        controlsHandler.removeMessages(hideControlsMessage);
    }

    /**
     * Writes 'current/total' under the active card, using formatTime for both parts.
     */
    public static void updateProgressText(long currentTime, long totalTime) {
        if (containerView == null) {
            return;
        }
        TextView timeText = containerView.findViewById(R.id.nfv_time_text);
        String currentTimeStr = formatTime(currentTime);
        String totalTimeStr = formatTime(totalTime);
        timeText.setText(currentTimeStr + "/" + totalTimeStr);
    }

    private static void showControls() {
        // 安全地访问 playButton
        if (containerView != null) {
            View bottomControlsLayout = containerView.findViewById(R.id.nfv_bottom_controls);
            ImageView playButton = containerView.findViewById(R.id.nfv_play_pause_button);

            bottomControlsLayout.setVisibility(View.VISIBLE);

            playButton.setVisibility(View.VISIBLE);
            // Removing first keeps a single pending hide, so the 3 s countdown restarts from this
            // tap.
            controlsHandler.removeMessages(hideControlsMessage);
            controlsHandler.sendEmptyMessageDelayed(hideControlsMessage, 3000); // 设置新的隐藏延迟
        }
    }

    /**
     * Runs for each card bind. Listeners made here capture this card's view and bean, so taps on a
     * card act on that card's video.
     */
    public static void bindVideoView(Context context, NoteAdapter noteAdapter,String noteId, View renderContainer, EditBean editBean) {

        RelativeLayout videoRelativeLayout = renderContainer.findViewById(R.id.layout_video_relative);
        LinearLayout getVideoUrlLayout = renderContainer.findViewById(R.id.layout_get_video_url);
        NoteVideo video = editBean.getNoteVideo();
        // With no video the card shows only the link or file picker, and none of the player wiring
        // below is set up.
        if (video == null) {
            videoRelativeLayout.setVisibility(View.GONE);
            getVideoUrlLayout.setVisibility(View.VISIBLE);
            getVideoUrlLayout.setOnClickListener(clickView -> showVideoSourceDialog(noteAdapter, context, editBean, clickView));
            return;
        }

        videoRelativeLayout.setVisibility(View.VISIBLE);
        getVideoUrlLayout.setVisibility(View.GONE);


        // 创建 TextureView 作为视频渲染表面
        if (textureView == null) {
            // The shared view outlives the screen that first binds a card, so it holds no Activity.
            textureView = new TextureView(context.getApplicationContext());
            // These callbacks only route the surface to a player that already exists; a player
            // built later gets its surface when the texture becomes available.
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(android.graphics.SurfaceTexture surface, int width, int height) {
                    // 将 SurfaceTexture 设置为 ExoPlayer 的渲染目标
                    if (player != null) {
                        setPlayerSurface(surface);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(android.graphics.SurfaceTexture surface, int width, int height) {
                    if (player != null) {
                        setPlayerSurface(surface);
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(android.graphics.SurfaceTexture surface) {
                    if (player != null) {
                        // The player lets go of the surface before it is released, and returning
                        // true lets the TextureView release the SurfaceTexture itself.
                        player.clearVideoSurface(videoSurface);
                    }
                    if (videoSurface != null) {
                        videoSurface.release();
                        videoSurface = null;
                    }
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(android.graphics.SurfaceTexture surface) {
                }
            });
        }

        ImageView playButton =  renderContainer.findViewById(R.id.nfv_play_pause_button);

        SeekBar seekBar = renderContainer.findViewById(R.id.nfv_seek_bar);
        ImageView urlImage =  renderContainer.findViewById(R.id.nfv_get_url_image);
        ViewGroup.LayoutParams params = urlImage.getLayoutParams();
        // Landscape thumbnails take the screen width minus the note_dp_12 dimension, keeping
        // aspect ratio: screen 1080, 36 px inset, image 1920x1080 gives 1044 by 587. The ready
        // state in createPlayer applies the same rule, so the video replaces the thumbnail at the
        // same size.
        if(video.getImgW() > video.getImgH()){
            params.width = CommonUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.note_dp_12);
            params.height = (int) (video.getImgH() / (float) video.getImgW() * params.width);
        }else{
            fitVideoSize(context,params,video.getImgW(),video.getImgH());
        }
        urlImage.setLayoutParams(params);
        CommonUtils.loadImageBitmap(context,video.getImageUrl(),urlImage);

        ImageView fullScreenIcon = renderContainer.findViewById(R.id.nfv_full_screen_icon);
        fullScreenIcon.setOnClickListener(clickView -> openFullscreen(context,noteAdapter, clickView));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (player == null) {
                    return;
                }
                // Only updates the time label while dragging; the actual seek waits for the
                // release. Progress 50 of a 200 000 ms video shows 01:40.
                long currentProgress = (long) (progress / (float) 100 * player.getDuration());
                updateProgressText(currentProgress, player.getDuration());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stopping the hide timer and the poller keeps the controls up and stops the
                // poller moving the thumb during a drag.
                controlsHandler.removeMessages(hideControlsMessage); // 取消之前的隐藏任务
                uiHandler.removeCallbacks(progressRunnable); // 停止更新 SeekBar
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (player != null) {
                    // Converts the released percent back to milliseconds before seeking, then
                    // restarts the poller and the hide timer.
                    player.seekTo((int) (player.getDuration() * (progress / 100f)));
                }
                uiHandler.post(progressRunnable); // 恢复更新 SeekBar
                controlsHandler.sendEmptyMessageDelayed(hideControlsMessage, 3000); // 设置隐藏延迟
            }
        });

        videoRelativeLayout.setOnClickListener(clickView -> {
            toggleControls(playButton, clickView);
        });

        playButton.setOnClickListener((View clickView) -> {
            playVideoFromCard(context, renderContainer,noteId, editBean, clickView);
        });
    }

    /**
     * Every call builds a fresh player. The listener sizes the surface and starts playback on the
     * first state 3, and marks the end on state 4.
     */
    private static void createPlayer(Context context) {
        // The listener keeps its own playStarted flag, so each new player auto-plays on its first
        // ready state.
        player = new ExoPlayer.Builder(context).build();
        player.addListener(new Player.Listener() {
            private boolean playStarted;

            @Override
            public void onPlaybackStateChanged(int states) {
                // 3 and 4 are Player.STATE_READY and STATE_ENDED.
                if (states == 3) {
                    //播放开始
                    playbackEnded = false;
                    // Later ready states, such as after seeking while paused, return here unless
                    // play was requested, so a seek does not resume a paused video.
                    if (playStarted && !player.getPlayWhenReady()) {
                        return;
                    }
                    playStarted = true;

                    int videoWidth = player.getVideoSize().width;
                    int videoHeight = player.getVideoSize().height;
                    // A rotation of 90 or 270 swaps the dimensions, e.g. 1920x1080 becomes
                    // 1080x1920 and takes the portrait sizing path.
                    if (player.getVideoSize().unappliedRotationDegrees == 90 || player.getVideoSize().unappliedRotationDegrees == 270) {
                        int temp = videoWidth;
                        videoWidth = videoHeight;
                        videoHeight = temp;
                    }

                    ViewGroup.LayoutParams params = textureView.getLayoutParams();
                    if (videoWidth > videoHeight) {
                        params.width = CommonUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.note_dp_12);
                        params.height = (int) ((videoHeight / (float) videoWidth) * params.width);
                    } else {
                        fitVideoSize(context, params, videoWidth, videoHeight);
                    }
                    textureView.setLayoutParams(params);
                    player.play();
                    EventBus.getDefault().post(new MediaPlayerStatusEvent(1, true));
                    // The spinner goes away and the thumbnail turns invisible, so the TextureView
                    // below it shows through.
                    containerView.findViewById(R.id.nfv_exo_load).setVisibility(View.GONE);
                    containerView.findViewById(R.id.nfv_get_url_image).setVisibility(View.INVISIBLE);
                    ((ImageView) containerView.findViewById(R.id.nfv_play_pause_button)).setImageResource(R.drawable.note_ic_video_pause);
                    uiHandler.post(progressRunnable);
                } else if (states == 4) {
                    //播放结束
                    uiHandler.removeCallbacks(progressRunnable);
                    // Marks the end so the next same-card play rewinds; the bar is pinned at 100
                    // because the poller has stopped.
                    playbackEnded = true;
                    ((SeekBar) containerView.findViewById(R.id.nfv_seek_bar)).setProgress(100);
                    ((ImageView) containerView.findViewById(R.id.nfv_play_pause_button)).setImageResource(R.drawable.note_ic_video_play);
                    EventBus.getDefault().post(new MediaPlayerStatusEvent(1, false));
                }
            }
        });
    }

    /**
     * Cancels any pending hide, hides the bottom bar and leaves the play button visible, on
     * whichever card containerView names at the time of the call.
     */
    private static void resetControls() {
        controlsHandler.removeMessages(hideControlsMessage); // 取消未完成的隐藏任务
        if (containerView != null) {
            View bottomControlsLayout = containerView.findViewById(R.id.nfv_bottom_controls);
            ImageView playButton = containerView.findViewById(R.id.nfv_play_pause_button);
            bottomControlsLayout.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Minutes and seconds are what remains after whole hours and whole minutes, e.g. 3 725 000 ms
     * gives 01:02:05 and 65 000 ms gives 01:05.
     */
    public static String formatTime(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    public static NoteVideo getCurrentVideo() {
        return currentVideo;
    }

    public static long getCurrentEditBeanId() {
        return currentEditBeanId;
    }

    public static String getCurrentTitle() {
        return currentTitle;
    }

    public static ExoPlayer getPlayer() {
        return player;
    }

    /**
     * Matches by video URL and keeps scanning, so the last matching index is returned, or -1 when
     * none matches.
     */
    private static int indexOfVideo(List<NoteVideo> videos, NoteVideo video) {
        int index = -1;
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).getVideoUrl().equals(video.getVideoUrl())) {
                index = i;
            }
        }
        return index;
    }


    /**
     * 视频来源菜单：0 为视频链接，1 为本地视频
     */
    private static void onVideoSourceSelected(Context context, NoteAdapter noteAdapter, EditBean editBean,
            MaterialDialog dialog, View itemView, int position, CharSequence text) {
        if (position == 0) {
            pickVideoSource(context, noteAdapter, editBean);
        } else if (position == 1) {
            // Opens the system picker for openable video content. The context must be a
            // NoteDetailActivity, which launches the picker for this bean.
            Intent intent = new Intent();
            intent.setType("video/*"); // 只允许选择视频
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            ((NoteDetailActivity) context).startVideoActivityLauncher(intent, editBean);
        }
    }

    private static void showVideoSourceDialog(NoteAdapter noteAdapter, Context context, EditBean editBean, View clickView) {
        // The source menu opens only when the adapter is editable; otherwise a toast is shown.
        if (noteAdapter.isEditable()) {
            new MaterialDialog.Builder(context)
                    .items(R.array.note_edit2_video_option_items)
                    .itemsColor(context.getResources().getColor(R.color.note_default_color))
                    .itemsCallback((dialog, itemView, position, text) -> onVideoSourceSelected(context, noteAdapter, editBean, dialog, itemView, position, text))
                    .show();
        } else {
            UiHelper.showToast(context.getResources().getString(R.string.note_edit2_there_is_nothing_to_do));
        }
    }

    private static void openFullscreen(Context context, NoteAdapter noteAdapter, View clickView) {
        // Inline playback is paused before the preview opens. The preview gets the adapter's
        // videos, the index of the current one and the position in milliseconds, or 0 with no
        // player.
        pausePlayback();
        if (currentVideo == null) {
            return;
        }
        Navigator.openPreview(
                context,
                noteAdapter.collectVideos(),
                indexOfVideo(noteAdapter.collectVideos(), currentVideo),
                player == null ? 0 : (int) player.getCurrentPosition()
        );
    }
}

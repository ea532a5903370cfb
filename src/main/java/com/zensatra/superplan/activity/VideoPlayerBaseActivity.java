/*
 * Plays one video at a time with ExoPlayer into a TextureView, and sizes that view to the video's
 * aspect ratio. A subclass calls initTextureView to build the view, then playVideo to create a
 * fresh player and load the path through the application's proxy. When the player reports READY,
 * the listener resizes the view, starts playback unless the activity is paused, and calls the
 * subclass's onPlaybackStarted hook. The TextureView callbacks give the player a Surface wrapped
 * around the current SurfaceTexture, and release it when the texture goes away. The lifecycle
 * methods share the paused flag with the listener and pause, resume or release the player.
 */
package com.zensatra.superplan.activity;

import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.utils.CommonUtils;

import app.util.UiHelper;

public abstract class VideoPlayerBaseActivity extends BaseActivity {

    protected TextureView textureView;
    /**
     * Simple name of the concrete subclass, so log lines show which screen wrote them.
     */
    private final String logTag = this.getClass().getSimpleName();
    /**
     * Set from the first texture callback while both values are still 0, and not overwritten
     * later; here they are only logged.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * A new player is built on every playVideo call through initPlayer, and releasePlayer sets
     * this back to null; the methods below check for null before using it.
     */
    private ExoPlayer player = null;
    /**
     * The Surface currently given to the player; setPlayerSurface replaces it, and
     * onSurfaceTextureDestroyed releases it.
     */
    private Surface videoSurface;
    /**
     * True between onPause and onResume; the READY handler reads it so that a player finishing
     * buffering in the background does not start playing.
     */
    private boolean paused;

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // Stops and releases any previous player first, so a second playVideo call does not leave
        // the older instance running.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        player = new ExoPlayer.Builder(this).build();
        player.addListener(new Player.Listener() {

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING: {
                        onBuffering();
                    }
                    break;
                    case Player.STATE_ENDED: {
                        onPlaybackEnded();
                    }
                    break;
                    // READY can be reported again after a rebuffer. Each time, the view is
                    // resized, play() is called unless paused, and onPlaybackStarted runs again.
                    case Player.STATE_READY: {
                        int videoWidth = player.getVideoFormat().width;
                        int videoHeight = player.getVideoFormat().height;
                        Log.e(logTag, "videoWidth:" + videoWidth);
                        Log.e(logTag, "videoHeight:" + videoHeight);
                        Log.e(logTag, "MediaPlayer onPrepared");
                        // Resizes the view from the video format now known; textureView must
                        // already exist from initTextureView, or this call fails.
                        updateVideoSize();
                        if (!paused) {
                            player.play();
                        }
                        onPlaybackStarted();
                    }
                    break;
                    default:
                        break;
                }
            }
        });

    }

    public ExoPlayer getPlayer() {
        return player;
    }

    private void setPlayerSurface(SurfaceTexture texture) {
        // The new Surface goes to the player before the old one is released, so the player never
        // holds a released Surface.
        Surface old = videoSurface;
        videoSurface = new Surface(texture);
        player.setVideoSurface(videoSurface);
        if (old != null) {
            old.release();
        }
    }

    @Override
    protected void initView() {

    }

    protected int getAvailableHeight() {
        return CommonUtils.getRealScreenHeight(this);
    }

    /**
     * 初始化视频
     */
    protected void initTextureView() {
        textureView = new TextureView(this);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // A surface is attached only if a player exists at the moment the texture becomes
                // available.
                if (player != null) {
                    setPlayerSurface(surface);
                }
                if (surfaceWidth == 0 && surfaceHeight == 0) {
                    surfaceWidth = width;
                    surfaceHeight = height;
                }
                Log.e(logTag, "onSurfaceTextureAvailablemSurfaceWidth=" + surfaceWidth + "mSurfaceHeight=" + surfaceHeight);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture.
                if (player != null && videoSurface != null) {
                    // Detaches the surface from the player before releasing it, so the player
                    // stops rendering into it first.
                    player.clearVideoSurface(videoSurface);
                }
                if (videoSurface != null) {
                    videoSurface.release();
                    videoSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (player != null) {
                    // A size change also wraps the same texture in a new Surface and hands that to
                    // the player.
                    setPlayerSurface(surface);
                }
                if (surfaceWidth == 0 && surfaceHeight == 0) {
                    surfaceWidth = width;
                    surfaceHeight = height;
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        // The view fills its parent at first; adjustVideoSize later rewrites width and height on
        // these same params. The view is only created here, and the subclass must add it to its
        // layout.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        textureView.setLayoutParams(linearParams);
    }

    /**
     * 调整视频尺寸
     */
    protected void adjustVideoSize(boolean justWidth) {
        // Returns with nothing changed when there is no player or either value read from
        // getVideoFormat() is zero. This also keeps the ratio below from dividing by zero.
        if (player == null || player.getVideoFormat().width == 0 || player.getVideoFormat().height == 0) {
            return;
        }
        int videoWidth = player.getVideoFormat().width; // 视频宽度
        int videoHeight = player.getVideoFormat().height; // 视频高度
        // 未旋转时交换，之后 videoWidth 为显示高度，videoHeight 为显示宽度
        if (player.getVideoFormat().rotationDegrees != 90 && player.getVideoFormat().rotationDegrees != 270) {
            // Example: a 1920x1080 stream with rotation 0 is swapped to videoWidth 1080 and
            // videoHeight 1920; with rotation 90 nothing is swapped and the values stay 1920 and
            // 1080.
            int temp = videoWidth;
            videoWidth = videoHeight;
            videoHeight = temp;
        }
        // 1080 / 1920 = 0.5625 in the unrotated example; 1920 / 1080 ≈ 1.78 in the rotated one.
        float videoProportion = (float) videoWidth / videoHeight; // 视频显示高宽比

        // 显示宽度小于显示高度，说明是一个竖屏视频
        if (videoHeight < videoWidth) {
            // Tall video: the view takes the full available height and a width matching the ratio,
            // e.g. 2400 / 1.78 gives about 1350; with justWidth the width becomes MATCH_PARENT
            // instead.
            int availableHeight = getAvailableHeight(); // 屏幕高度
            int width = justWidth ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (availableHeight / videoProportion);
            ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = availableHeight;
            textureView.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams;
            // Wide or square video: in portrait the view takes the screen width, and height =
            // width × ratio, e.g. 1080 × 0.5625 = 607; in landscape it takes the screen height,
            // and width = height / ratio.
            if (isPortrait()) {
                layoutParams = textureView.getLayoutParams();
                layoutParams.width = CommonUtils.getScreenWidth(this);
                layoutParams.height = (int) (layoutParams.width * videoProportion);
            } else {
                layoutParams = textureView.getLayoutParams();
                layoutParams.height = CommonUtils.getScreenHeight(this);
                layoutParams.width = (int) (layoutParams.height / videoProportion);
            }
            textureView.setLayoutParams(layoutParams);
        }
    }


    /**
     * Hooks called from the player listener: playback ended, buffering, and each READY report.
     */
    protected abstract void onPlaybackEnded();

    protected abstract void onBuffering();

    protected abstract void onPlaybackStarted();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the activity is destroyed; the Surface is released separately,
        // in onSurfaceTextureDestroyed.
        releasePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // paused is set before the player is paused, so a READY report arriving afterwards does
        // not call play().
        paused = true;
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears paused and calls play(); if the player is not READY yet, playback begins once it
        // is.
        paused = false;
        resumePlayback();
    }

    /**
     * 释放播放器
     */
    protected void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * 播放视频
     */
    protected void playVideo(String path) {
        // A new player is built even when the path turns out to be empty, so any previous video
        // stops before the toast appears.
        initPlayer();
        if (TextUtils.isEmpty(path)) {

            UiHelper.showToast("file does not exist");
            return;

        }
        try {
            // The path is rewritten to a URL served by the application's proxy, and the player
            // loads that URL; prepare() leads to READY, which starts playback in the listener.
            String proxyUrl = ZensatraApplication.getProxy(this).getProxyUrl(path);
            player.setMediaItem(MediaItem.fromUri(proxyUrl));
            player.prepare();

        } catch (NullPointerException e) {

            // A NullPointerException from the proxy lookup or from loading gets the same toast as
            // an empty path.
            UiHelper.showToast("file does not exist");
            e.printStackTrace();
        }
    }

    /**
     * 更新尺寸
     */
    public void updateVideoSize() {
        if (player != null) {
            // Always passes justWidth false, so a tall video gets a computed width rather than
            // MATCH_PARENT.
            adjustVideoSize(false);
        }
    }

    /**
     * 继续播放
     */
    protected void resumePlayback() {
        if (player != null) {
            player.play();
        }
    }
}

/*
 * Plays a list of videos in a full-screen vertical pager. One shared textureView is detached and
 * re-added to the video container of whichever item is snapped into view. initData scrolls to the
 * start index, and the first global layout attaches the player there. After that, each idle scroll
 * moves the player to the newly snapped item. The base player callbacks for start, buffering and
 * end drive the cover image, the spinner, the progress polling, the auto-hiding controls and the
 * auto-advance. On destroy, the playing state, position and URL are posted in an
 * OnFullPlayerExitEvent.
 */
package com.zensatra.superplan.activity.note;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.media3.common.Player;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.adapter.VideoPreviewAdapter;
import api.constants.IntentExtras;
import app.note.NoteVideoPlayer;
import statusbar.StatusBarUtils;
import app.util.UiHelper;

import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.VideoPlayerBaseActivity;
import com.zensatra.superplan.bean.event.note.OnFullPlayerExitEvent;
import com.zensatra.superplan.bean.note.NoteVideo;
import com.zensatra.superplan.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 视频预览播放页面，以列表形式展示视频。
 */
public class PreViewActivity extends VideoPlayerBaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView ;
    private LinearLayoutManager layoutManager;
    private PagerSnapHelper snapHelper ;
    /**
     * Item view that holds the player. The control, progress and margin methods look up their
     * views inside it, so it must be set before any of them runs.
     */
    private View currentItemView; // 当前选中的视频容器
    private LinearLayout playerContainer;
    private ImageView coverImage;
    private VideoPreviewAdapter adapter;
    private List<NoteVideo> videoList ;
    /**
     * The message code that tells hideHandler to hide the controls.
     */
    private static int HIDE_CONTROLS_MESSAGE = 10086;
    /**
     * Millisecond offset from the intent. It is applied once, on the first playback start.
     */
    private int savedPosition ;
    /**
     * The global layout listener fires on every layout and is never removed. This flag limits it
     * to a single attach.
     */
    private boolean initialized = false ;
    private String currentVideoUrl = ""  ;
    /**
     * Set once savedPosition has been applied, so later videos start from 0.
     */
    private boolean positionRestored = false ;
    public boolean repeatOne = false;

    private Handler handler = new Handler(); //进度条管理

    /**
     * Refreshes the seek bar and time text every 150 ms, and reschedules itself only while the
     * player is playing. After a pause, togglePlayPause and onPlaybackStarted must post it again.
     * Example: position 30000 of 120000 ms gives progress 25.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            Player player = getPlayer();
            if(getPlayer() != null && getPlayer().isPlaying()){
                long current = player.getCurrentPosition();
                long duration = player.getDuration();
                SeekBar seekBar = currentItemView.findViewById(R.id.note_media_playback_seek_2);
                TextView videoTime = currentItemView.findViewById(R.id.note_video_playback_time_2);
                seekBar.setProgress((int) (((float) current / (float) duration) * 100));
                videoTime.setText(NoteVideoPlayer.formatTime(current) + "/" + NoteVideoPlayer.formatTime(duration));
                handler.postDelayed(this, 150);
            }
        }
    };

    private boolean videoEnded = false ;
    /**
     * Receives the delayed hide message that showControls, onPlaybackStarted and
     * resumeProgressUpdates post 3 seconds ahead.
     */
    private Handler hideHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == HIDE_CONTROLS_MESSAGE){
                hideControls();
            }
            return false;
        }
    });

    @Override
    public boolean isSupportSwipeBack() {
        return false ;
    }

    @Override
    protected boolean shouldBindEvent() {
        return false ;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_preview_note);
        // The screen stays on during playback. The status and navigation bars are made
        // translucent, so content draws under them, and updateControlMargins pushes the controls
        // clear of the navigation bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtils.setTranslucent(this, 0, null);
        // 导航栏半透明
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }


    @Override
    protected void setListener() {
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {

    }

    @Override
    protected void initData() {

        //获取当前列表 视频
        videoList = (List<NoteVideo>) getIntent().getSerializableExtra("INTENT_VIDEO_LIST");
        // This is a time offset in milliseconds. The list item to show comes from the separate
        // index extra below.
        savedPosition = getIntent().getIntExtra(IntentExtras.VIDEO_PLAY_POSITION , 0);
        adapter = new VideoPreviewAdapter(this, videoList);
        recyclerView.setAdapter(adapter);

        int index = getIntent().getIntExtra("INTENT_WPVIDEO_POSITION", 0);
        recyclerView.scrollToPosition(index);

        // This listener runs only after layout, because attachPlayerAt needs a laid-out item view
        // for the scrolled-to index.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> attachPlayerOnce(index));

    }

    private void attachPlayerOnce(int index) {
        if (!initialized) {
            initialized = true ;
            attachPlayerAt(index);
        }
    }

    /**
     * 把播放器挂到当前可见的条目上并播放指定视频
     */
    public void attachPlayerAt(int index) {
        // Uses the first visible item rather than the view at index. This relies on
        // scrollToPosition having put index at the top, which PagerSnapHelper's one-item pages
        // make likely.
        int firstPosition = this.layoutManager.findFirstVisibleItemPosition();
        View itemView = this.layoutManager.findViewByPosition(firstPosition);
        if (itemView != null) {
            View container = itemView.findViewById(R.id.video_container);
            if (container != null && container instanceof LinearLayout) {
                playerContainer = (LinearLayout) container;
                this.currentItemView = itemView;
                // The player is released before the texture moves, so the old stream stops. The
                // cover and spinner stay visible until onPlaybackStarted hides them.
                releasePlayer();
                playerContainer.removeAllViews();
                playerContainer.addView(textureView);
                coverImage = itemView.findViewById(R.id.video_coever);
                coverImage.setVisibility(View.VISIBLE);
                View itemView1 = this.currentItemView;
                if (itemView1 != null) {
                    itemView1.findViewById(R.id.video_progress_bar).setVisibility(View.VISIBLE);
                }
                currentVideoUrl = videoList.get(index).getVideoUrl();
                playVideo(currentVideoUrl);
                updateControlMargins();
            }
        }
    }

    @Override
    protected void initView() {

        // Creates the textureView before any attach or scroll code adds it to a container.
        initTextureView();

        FrameLayout root = findViewById(R.id.root_container);
        recyclerView = findViewById(R.id.videoList);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Setup SnapHelper
        snapHelper = new PagerSnapHelper();
        // Snapping keeps exactly one item per page, so findSnapView identifies the item to play.
        snapHelper.attachToRecyclerView(recyclerView);

        // Scroll Listener to handle page change
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    View snapView = snapHelper.findSnapView(lm);
                    // Returns when the snapped item already holds the player. Without this, a
                    // small scroll would restart the current video.
                    if (snapView == null) return;

                    if(currentItemView == snapView){
                        return ;
                    }

                    if(currentItemView != null){
                        // The item losing the player shows its cover again, so no stale frame
                        // remains.
                        currentItemView.findViewById(R.id.video_coever).setVisibility(View.VISIBLE);
                    }

                    currentItemView = snapView ;
                    if ( playerContainer != null) {
                        releasePlayer();
                        playerContainer.removeView(textureView);
                        Log.e("disVideo" , "onScrollStateChanged 视频播放器被移除");
                    }

                    LinearLayout playerView = snapView.findViewById(R.id.video_container);
                    coverImage = snapView.findViewById(R.id.video_coever);
                    snapView.findViewById(R.id.video_progress_bar).setVisibility(View.VISIBLE);
                    playerContainer = playerView ;
                    playerContainer.addView(textureView);
                    // The item's position is read from its view tag. A value equal to the list
                    // size is pulled back to the last item, so a tag of 5 with 5 videos plays
                    // index 4.
                    int pos = (int) snapView.getTag();
                    if(pos == videoList.size()){
                        pos--;
                    }
                    NoteVideo video = videoList.get(pos);
                    currentVideoUrl = video.getVideoUrl();
                    playVideo(currentVideoUrl);
                    updateControlMargins();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * 隐藏封面图
     */
    private void hideCover() {
        coverImage.setVisibility(View.INVISIBLE);
    }

    /**
     * In portrait, the controls sit above the navigation bar through a bottom margin. In
     * landscape, they sit beside it through a right margin of the bar width minus the status bar
     * height.
     */
    private void updateControlMargins() {
        View controls = currentItemView.findViewById(R.id.control_panel);
        if (isPortrait()) {
            int navBarHeight = getNavigationBarHeight();
            FrameLayout.LayoutParams lpControls = (FrameLayout.LayoutParams) controls.getLayoutParams();
            lpControls.bottomMargin = navBarHeight;
            lpControls.rightMargin = 0 ;
            controls.setLayoutParams(lpControls);

        } else {

            FrameLayout.LayoutParams lpControls = (FrameLayout.LayoutParams) controls.getLayoutParams();
            lpControls.bottomMargin = 0 ;
            lpControls.rightMargin = getNavigationBarWidth() - CommonUtils.getStatusBarHeight(this) ;
            controls.setLayoutParams(lpControls);
        }
    }

    private void showControls() {

        View controls = currentItemView.findViewById(R.id.control_panel);
        ImageView playPauseButton = currentItemView.findViewById(R.id.video_play_pause_2);
        ImageView repeatButton = currentItemView.findViewById(R.id.video_repeat_mode_2);

        controls.setVisibility(View.VISIBLE);
        playPauseButton.setVisibility(View.VISIBLE);
        repeatButton.setVisibility(View.VISIBLE);
        // The pending hide is cleared first, so each call restarts the full 3-second countdown.
        hideHandler.removeMessages(HIDE_CONTROLS_MESSAGE);
        hideHandler.sendEmptyMessageDelayed(HIDE_CONTROLS_MESSAGE, 3000);
    }

    private void hideControls() {
        View controls = currentItemView.findViewById(R.id.control_panel);
        ImageView playPauseButton = currentItemView.findViewById(R.id.video_play_pause_2);
        ImageView repeatButton = currentItemView.findViewById(R.id.video_repeat_mode_2);

        controls.setVisibility(View.INVISIBLE);
        playPauseButton.setVisibility(View.INVISIBLE);
        repeatButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Repeats updateControlMargins' rules, but uses the new configuration's orientation, then
     * resizes the video for the new shape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        View controls = currentItemView.findViewById(R.id.control_panel);

        // 处理横屏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            FrameLayout.LayoutParams lpControls = (FrameLayout.LayoutParams) controls.getLayoutParams();
            lpControls.bottomMargin = 0 ;
            lpControls.rightMargin = getNavigationBarWidth() - CommonUtils.getStatusBarHeight(this) ;
            controls.setLayoutParams(lpControls);

        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            int navBarHeight = getNavigationBarHeight();
            FrameLayout.LayoutParams lpControls = (FrameLayout.LayoutParams) controls.getLayoutParams();
            lpControls.bottomMargin = navBarHeight;
            lpControls.rightMargin = 0 ;
            controls.setLayoutParams(lpControls);
        }

        adjustVideoSize(false);
    }

    public void toggleOrientation() {
        setRequestedOrientation(isPortrait() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The visibility of the play/pause button stands for the visibility of the whole control set.
     */
    public void toggleControls() {
        ImageView playPause = currentItemView.findViewById(R.id.video_play_pause_2);
        if (playPause.getVisibility() == View.INVISIBLE) {
            showControls();
        } else {
            hideControls();
        }
    }

    public void togglePlayPause() {
        ImageView playPauseButton = currentItemView.findViewById(R.id.video_play_pause_2);
        if (getPlayer().isPlaying()) {
            getPlayer().pause();
            playPauseButton.setImageResource(R.drawable.ic_live_play);
        } else {

            // After the end of playback, playing restarts from 0 instead of from the final
            // position.
            if(videoEnded){
                getPlayer().seekTo(0);
            }

            getPlayer().play();
            playPauseButton.setImageResource(R.drawable.ic_live_pause);
            // The progress updater stopped rescheduling itself when playback paused, so it is
            // posted again here.
            handler.post(progressUpdater);
        }
    }

    /**
     * 停止进度刷新和控件自动隐藏
     */
    public void stopProgressUpdates() {
        // Pairs with resumeProgressUpdates. Polling and auto-hide stop together and restart
        // together.
        hideHandler.removeMessages(HIDE_CONTROLS_MESSAGE);
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * 恢复进度刷新和控件自动隐藏
     */
    public void resumeProgressUpdates() {
        handler.post(progressUpdater);
        hideHandler.sendEmptyMessageDelayed(HIDE_CONTROLS_MESSAGE, 3000);
    }

    /**
     * Returns 0 in portrait. In landscape it returns the full display width from getRealMetrics
     * minus the app-usable width from getMetrics. For example, 2400 − 2268 = 132 px.
     */
    public int getNavigationBarWidth() {
        if(isPortrait()){
            return 0 ;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int usableHeight = metrics.widthPixels;
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int realHeight = metrics.widthPixels;
        return usableHeight - realHeight;
    }

    @Override
    protected void onPlaybackStarted() {
        videoEnded = false ;
        coverImage.postDelayed(() -> hideCover(), 100);
        ProgressBar progressBar = currentItemView.findViewById(R.id.video_progress_bar);
        progressBar.setVisibility(View.GONE);

        // Only the first playback after opening seeks to the offset passed in the intent.
        if(!positionRestored){
            getPlayer().seekTo(savedPosition);
            positionRestored = true ;
        }

        handler.post(progressUpdater);
        // Auto-hide is scheduled without clearing an older pending message, so an earlier hide can
        // still fire first.
        hideHandler.sendEmptyMessageDelayed(HIDE_CONTROLS_MESSAGE , 3000);
    }

    @Override
    protected void onPlaybackEnded() {
        videoEnded = true ;
        // In list mode, the player scrolls to the next item. When that scroll becomes idle, the
        // scroll listener attaches and plays the next video. On the last item nothing scrolls, and
        // the button changes back to play.
        if(!repeatOne){
            //判断 是否在最后一个
            int index = indexOfVideo(currentVideoUrl) + 1 ;
            if(index < videoList.size()){
                recyclerView.smoothScrollToPosition(index);
            }
            ImageView playPauseButton = currentItemView.findViewById(R.id.video_play_pause_2);
            playPauseButton.setImageResource(R.drawable.ic_live_play);
        }else{
            getPlayer().seekTo(0);
            getPlayer().play();
        }
    }

    @Override
    protected void onBuffering() {
        // The spinner shows while buffering. onPlaybackStarted hides it again.
        videoEnded = false ;
        ProgressBar progressBar = currentItemView.findViewById(R.id.video_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * A linear scan that keeps the last match. With the same URL at 1 and 3, it returns 3. With no
     * match, it returns -1.
     */
    public int indexOfVideo(String videoUrl) {
        int index = -1 ; //默认不选择
        for(int i=0;i<videoList.size();i++){
            if(videoList.get(i).getVideoUrl().equals(videoUrl)){
                index = i ;
            }
        }
        return index ;
    }

    /**
     * Flips repeatOne and sets the matching player repeat mode, then shows a toast naming the new
     * mode.
     */
    public void toggleRepeatMode() {
        repeatOne = !repeatOne;
        String content = "";
        if (repeatOne) {
            getPlayer().setRepeatMode(Player.REPEAT_MODE_ONE);
            content = "已切换到单曲循环播放";
        } else {
            getPlayer().setRepeatMode(Player.REPEAT_MODE_OFF);
            content = "已切换到列表顺序播放";
        }
        UiHelper.showToast(content);
    }

    @Override
    protected void onDestroy() {
        //发送信号 通知加载 存在播放
        OnFullPlayerExitEvent event = new OnFullPlayerExitEvent() ;
        // The player state is read before super.onDestroy, so the event carries the live playing
        // flag, position and URL.
        event.setPlaying(getPlayer().isPlaying());
        event.setCurrentPosition(getPlayer().getCurrentPosition());
        event.setPlayVideoUrl(this.currentVideoUrl);
        EventBus.getDefault().post(event);

        super.onDestroy();
        // Pending progress and hide callbacks are removed, so none of them runs against this
        // screen's views after destruction.
        handler.removeCallbacks(progressUpdater);
        hideHandler.removeMessages(HIDE_CONTROLS_MESSAGE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the exit animation.
        overridePendingTransition(0, 0);
    }
}

/*
 * Shows a note's subtitles for its audio or video in a bottom sheet. When the sheet is editable,
 * the user can add, edit, delete or import subtitles; tapping a timed subtitle plays just that
 * stretch of media, and the highlighted row follows playback. The constructor stores the note and
 * media type, onCreate registers with EventBus, and onViewCreated binds views, then runs initViews
 * before setupListeners, and starts progress polling if the player is already on this note. Every
 * change to the list posts a ForceSaveEvent. One Handler times segment stops and the return of
 * auto-scrolling, a second polls player position every 500 ms, and onDismiss clears both and
 * unregisters.
 */
package app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.event.note.ForceSaveEvent;
import com.zensatra.superplan.bean.event.note.MediaPlayerStatusEvent;
import com.zensatra.superplan.bean.model.SubtitleBean;
import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.utils.DateTimeUtils;

import java.util.List;

import app.util.NoteDialogs;

import app.note.AudioPlayer;

import app.note.NoteVideoPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.adapter.SubtitleAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 字幕编辑对话框
 */

public class SubtitleEditDialog extends BottomSheetDialogFragment {

    /**
     * The system uses this one when it re-creates the sheet after a rotation or a restart.
     * The sheet then closes, since its data came through the other constructor.
     */
    public SubtitleEditDialog() {
    }

    /**
     * Nothing here goes into the fragment arguments, so these values live only in this instance;
     * sourceText and note are passed to every player call and every ForceSaveEvent, and anchorView
     * is handed to the players.
     */
    public SubtitleEditDialog(boolean editable, String sourceText, EditBean note, View anchorView, int mediaType) {
        this.editable = editable;
        this.sourceText = sourceText;
        this.note = note;
        this.anchorView = anchorView;
        this.mediaType = mediaType;
    }

    /**
     * Created in initViews; setupListeners attaches its listeners to it, so it must exist before
     * that method runs.
     */
    private SubtitleAdapter adapter;
    private TextView addButton;
    private RecyclerView subtitleList;
    private TextView editToggleButton;

    /**
     * When false, the add, edit-time and import buttons are hidden and long-clicking a row does
     * nothing.
     */
    private boolean editable = true;

    private TextView importButton;

    private String sourceText;
    private EditBean note;
    private View anchorView;

    private ImageView playButton;

    // 0：音频，1：视频
    private int mediaType;

    /**
     * Needs the views bound in onViewCreated; the empty-list hint text depends on editable, and
     * the list is filled from the note's current subtitles.
     */
    private void initViews(){
        if (!editable){
            addButton.setVisibility(View.GONE);
            editToggleButton.setVisibility(View.GONE);
            importButton.setVisibility(View.GONE);
        }
        addButton.setOnClickListener(this::onAddClicked);
        importButton.setOnClickListener(this::onImportClicked);
        playButton.setOnClickListener(this::onPlayClicked);

        adapter = new SubtitleAdapter(sourceText, mediaType);
        subtitleList.setLayoutManager(new LinearLayoutManager(getContext()));
        subtitleList.setAdapter(adapter);
        View emptyView = View.inflate(getActivity(), R.layout.layout_txt_empty, null);
        TextView emptyTip = emptyView.findViewById(R.id.id_tv_txt_empty);
        emptyTip.setText(editable ? "请点击下方“+添加字幕”来为视频音频添加字幕" : "暂无字幕");
        adapter.setEmptyView(emptyView);
        // If the note has no list yet, addSubtitle later gives the note the list returned by
        // adapter.getData().
        adapter.setList(note.getSubtitleBeans());
    }
    /**
     * Callback for the add dialog: the two time strings are parsed to milliseconds by
     * DateTimeUtils.parseDurationMillis, the new bean is appended, and a save is requested.
     */
    private void addSubtitle(String subtitle, String startTime, String endTime){
        SubtitleBean bean = new SubtitleBean(subtitle);
        long startMill = DateTimeUtils.parseDurationMillis(startTime);
        long endMill = DateTimeUtils.parseDurationMillis(endTime);
        bean.setStartTime(startMill);
        bean.setEndTime(endMill);
        adapter.addData(bean);

        // 首次添加字幕时，把adapter中的字幕数据保存到本地实体中来
        if (note.getSubtitleBeans() == null){
            note.setSubtitleBeans(adapter.getData());
        }
        // 通知保存
        ForceSaveEvent forceSaveEvent = new ForceSaveEvent(sourceText, true);
        // Add, import, update and delete all post the same ForceSaveEvent flagged true after
        // changing the list.
        EventBus.getDefault().post(forceSaveEvent);
    }
    private void onAddClicked(View view){
        NoteDialogs.showAddSubtitleDialog(getActivity(), this::addSubtitle);
    }
    // 字幕列表发生改变（导入字幕）
    private void onSubtitlesChanged(List<SubtitleBean> subtitles){
        // Callback from the import fragment; the adapter and the note are both given the same
        // returned list, so they stay in step.
        adapter.setList(subtitles);
        note.setSubtitleBeans(subtitles);

        // 通知保存
        ForceSaveEvent forceSaveEvent = new ForceSaveEvent(sourceText, true);
        EventBus.getDefault().post(forceSaveEvent);
    }
    private void onImportClicked(View view){
        String path;
        // The import fragment gets the video URL for mediaType 1, the trimmed note content for 0
        // and an empty path otherwise, along with the current rows and onSubtitlesChanged as its
        // result callback.
        if (mediaType == 1){
             path = note.getNoteVideo().getVideoUrl();
        }else if (mediaType == 0){
            path = note.getContent().toString().trim();
        }else {
            path = "";
        }
        SubtitleDialogFragment importFragment = new SubtitleDialogFragment(
                adapter.getData(), path, mediaType, this::onSubtitlesChanged);
        // The cast requires the host activity to be a BaseActivity.
        importFragment.show(((BaseActivity)getActivity()).getSupportFragmentManager(),
                SubtitleDialogFragment.TAG);
    }
    private void onPlayClicked(View view){
        if (mediaType == 0){
            // 音频，要播放的就是当前关联的音频
            AudioPlayer.togglePlayback(getActivity(), anchorView, sourceText, note);
        }else if (mediaType == 1){
            // 视频播放器
            NoteVideoPlayer.startPlayback(getActivity(), anchorView, sourceText, note);
        }
        // Removing first keeps a single pending updater, so repeated taps don't start extra
        // polling loops; polling begins 500 ms after the toggle.
        progressHandler.removeCallbacks(progressUpdater);
        progressHandler.postDelayed(progressUpdater, 500);
    }

    /**
     * Any value other than SCROLL_STATE_IDLE stops progressUpdater from scrolling; the scroll
     * listener sets it and the resumeWhat message puts it back to idle.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private Handler messageHandler = new Handler(this::handleMessage);
    /**
     * Message codes for the two kinds of message sent to messageHandler: stopping a played
     * segment, and resuming auto-scroll.
     */
    private int stopWhat = 1234;
    private int resumeWhat = 1235;
    /**
     * Returning false lets the Handler's own handleMessage run as well; here that changes nothing,
     * since messageHandler is a plain Handler.
     */
    private boolean handleMessage(Message msg){
        if (msg.what == stopWhat){
            // 播放一段结束，停止
            if (mediaType == 1){
                // Pauses and posts a not-playing status event, which onMediaPlayerStatusEvent uses
                // to swap the play icon back.
                NoteVideoPlayer.pausePlayback();
                // 通知停止
                EventBus.getDefault().post(new MediaPlayerStatusEvent(
                        1, false));
            }else if (mediaType == 0){
                AudioPlayer.pausePlayback();
                // 通知停止
                EventBus.getDefault().post(new MediaPlayerStatusEvent(
                        0, false));
            }
        }else if (msg.what == resumeWhat){
            // 恢复自动滚动
            scrollState = RecyclerView.SCROLL_STATE_IDLE;
        }
        return false;

    }
    /**
     * Selects the row, restarts polling after 1 s, then plays only that subtitle's span. For
     * example, start 5000 and end 8200 schedule a stop 3200 ms after the click; that delay is
     * counted from the click, not from the seek.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position){
        this.adapter.setSelectedPosition(position);

        // 点击了，则需要播放，再刷新进度
        progressHandler.removeCallbacks(progressUpdater);
        progressHandler.postDelayed(progressUpdater, 1000);

        SubtitleBean subtitle = this.adapter.getItem(position);
        // Only rows whose start and end are both zero are skipped; a row from 0 to 3000 still
        // plays.
        if (subtitle.getStartTime() == 0 && subtitle.getEndTime() == 0){
            // 没有设置时间的字幕，点击不播放
            return;
        }

        playFrom(subtitle);

        // 关键：需要定时停止
        messageHandler.removeMessages(stopWhat);
        messageHandler.sendEmptyMessageDelayed(stopWhat,
                subtitle.getEndTime() - subtitle.getStartTime());
    }
    /**
     * Starts playback of this note's media when another item is loaded or the player is idle, then
     * seeks to the subtitle's start. If the player doesn't report playing yet, a single retry is
     * posted 200 ms later.
     */
    private void playFrom(SubtitleBean subtitle){
        if (mediaType == 1){
            // 若当前播放的不是此视频，则先播放
            if (NoteVideoPlayer.getCurrentVideo() == null ||
                    !NoteVideoPlayer.getCurrentVideo().getVideoUrl().equals(note.getNoteVideo().getVideoUrl()) ||
                    NoteVideoPlayer.getPlayer() == null ||
                    !NoteVideoPlayer.getPlayer().isPlaying()){
                NoteVideoPlayer.startPlayback(getActivity(), anchorView, sourceText, note);
            }
            if (NoteVideoPlayer.getPlayer().isPlaying()){
                NoteVideoPlayer.getPlayer().seekTo((int) subtitle.getStartTime());
            }else {
                // 尚未开始播放，稍后再跳转
                subtitleList.postDelayed(() -> seekVideo(subtitle),200);
            }
            return;
        }

        // For audio, the player counts as being on this note when AudioPlayer.getPlayingContent()
        // equals the note's content string.
        if (mediaType == 0){
            // 若当前播放的不是此音频，则先播放
            if (!note.getContent().toString().equals(AudioPlayer.getPlayingContent()) ||
                    AudioPlayer.getPlayer() == null ||
                    !AudioPlayer.getPlayer().isPlaying()){
                AudioPlayer.togglePlayback(getActivity(), anchorView, sourceText, note);
            }
            if (AudioPlayer.getPlayer().isPlaying()){
                AudioPlayer.getPlayer().seekTo((int) subtitle.getStartTime());
            }else {
                // 尚未开始播放，稍后再跳转
                subtitleList.postDelayed(() -> seekAudio(subtitle),200);
            }
        }
    }
    /**
     * Both helpers read the player when the delayed task runs, not when it is posted.
     */
    private static void seekVideo(SubtitleBean bean){
        NoteVideoPlayer.getPlayer().seekTo((int) bean.getStartTime());
    }
    private static void seekAudio(SubtitleBean bean){
        AudioPlayer.getPlayer().seekTo((int) bean.getStartTime());
    }

    /**
     * Returning false when not editable leaves the long click unconsumed; otherwise the edit
     * dialog gets an update callback and a delete callback.
     */
    private boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position){
        if (!editable){
            return false;
        }
        SubtitleBean subtitle = this.adapter.getItem(position);

        // 长按弹自定义对话框
        NoteDialogs.showEditSubtitleDialog(getActivity(), subtitle, (txt, startTime, endTime)->{
            updateSubtitle(subtitle, txt, startTime, endTime);
        }, ((dialog, which) -> deleteSubtitle(position, dialog, which)));

        return true;
    }
    /**
     * Mutates the bean the adapter already holds, so a notifyDataSetChanged is enough to redraw
     * it; times are parsed as in addSubtitle.
     */
    private void updateSubtitle(SubtitleBean subtitle, String txt, String startTime, String endTime){
        subtitle.setSubtitle(txt);
        long startMill = DateTimeUtils.parseDurationMillis(startTime);
        long endMill = DateTimeUtils.parseDurationMillis(endTime);
        subtitle.setStartTime(startMill);
        subtitle.setEndTime(endMill);

        adapter.notifyDataSetChanged();

        // 通知保存
        ForceSaveEvent forceSaveEvent = new ForceSaveEvent(sourceText, true);
        EventBus.getDefault().post(forceSaveEvent);
    }
    /**
     * The dialog and action arguments only match the dialog's callback signature; removal is by
     * the captured position.
     */
    private void deleteSubtitle(int position, MaterialDialog dialog, DialogAction which){
        adapter.removeAt(position);
        // 通知保存
        ForceSaveEvent forceSaveEvent = new ForceSaveEvent(sourceText, true);
        EventBus.getDefault().post(forceSaveEvent);
    }

    /**
     * Flips the adapter's edit mode, then sets the button's label and colour from the new mode.
     */
    private void onEditToggleClicked(View view){
        adapter.setEditMode(!adapter.isEditMode());
        if (adapter.isEditMode())
            editToggleButton.setText("取消");
        else
            editToggleButton.setText("编辑字幕时间");
        if (adapter.isEditMode()){
            editToggleButton.setTextColor(getResources().getColor(R.color.red));
        }else {
            editToggleButton.setTextColor(getResources().getColor(R.color.divider));
        }
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment.
     */
    private Handler progressHandler = new Handler();
    /**
     * Every 500 ms it reads the active player's position, asks the adapter for the matching row
     * and selects it. It scrolls to that row only when the user isn't scrolling, the position is
     * non-negative and the player is playing. For video it checks the player for null before
     * reading it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int position;
            if (mediaType == 1){
                if (NoteVideoPlayer.getPlayer() != null) {
                    // 目前是视频
                    long progress = NoteVideoPlayer.getPlayer().getCurrentPosition();
                    position = adapter.findPositionByTime(progress);
                    adapter.setSelectedPosition(position);

                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE && position >= 0
                            && NoteVideoPlayer.getPlayer().isPlaying()){
                        scrollToPosition(
                                (LinearLayoutManager) subtitleList.getLayoutManager(),
                                subtitleList, position);
                    }
                }
            }else if (mediaType == 0 && AudioPlayer.getPlayer() != null){
                // 目前是音频
                int progress = AudioPlayer.getPlayer().getCurrentPosition();
                position = adapter.findPositionByTime(progress);
                adapter.setSelectedPosition(position);

                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && position >= 0
                        && AudioPlayer.getPlayer().isPlaying()){
                    scrollToPosition(
                            (LinearLayoutManager) subtitleList.getLayoutManager(),
                            subtitleList, position);
                }
            }
            // Reposts itself on every run, even with no player, so the loop continues until
            // onDismiss removes it.
            progressHandler.postDelayed(this, 500);
        }
    };

    // 将该 item 滚动到列表可见区域的上部
    public void scrollToPosition(LinearLayoutManager mLayoutManager,
                                         RecyclerView mRecyclerView, int n){
        int visibleItemFirst = mLayoutManager.findFirstVisibleItemPosition();
        int visibleItemEnd = mLayoutManager.findLastVisibleItemPosition();

        if (n <= visibleItemFirst){
            mRecyclerView.smoothScrollToPosition(n - 1 == -1 ? 0 : n - 1);
        }else if(n <= visibleItemEnd){
            View top = mRecyclerView.getChildAt(n - visibleItemFirst);
            View top2 = mRecyclerView.getChildAt(1);
            if(top != null && top2 != null){
                int moveY = top.getTop() - top2.getTop();
                mRecyclerView.smoothScrollBy(0, moveY);
            }
        }else{
            mRecyclerView.smoothScrollToPosition(n + (visibleItemEnd - visibleItemFirst) -1);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Lightens the background dim behind the sheet to 0.2.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        if (bottomSheetDialog.getWindow() != null)
            bottomSheetDialog.getWindow().setDimAmount(0.2f);
        return bottomSheetDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore, the constructor's values are gone, so the sheet closes and returns before
        // setStyle and EventBus registration.
        if (savedInstanceState != null) {
            dismiss();
            return;
        }
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.NoteDateChooseDialog);
        // Matched by the unregister in onDismiss.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subtitle_edit, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Removing every pending message and callback stops a segment-stop, scroll-resume or
        // progress poll from firing after the sheet closes.
        EventBus.getDefault().unregister(this);
        messageHandler.removeMessages(stopWhat);
        messageHandler.removeMessages(resumeWhat);
        messageHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacks(progressUpdater);
        progressHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe
    public void onMediaPlayerStatusEvent(MediaPlayerStatusEvent event){
        if (event.getMediaType() == 0){
            // 音频播放状态
            if (event.isPlaying()){
                playButton.setImageResource(R.drawable.ic_pause_circle_outline_24);
            }else {
                playButton.setImageResource(R.drawable.ic_play_circle_outline_24);
            }
        }else if (1 == event.getMediaType()){
            // 视频播放状态
            if (event.isPlaying()){
                playButton.setImageResource(R.drawable.ic_pause_circle_outline_24);
            }else {
                playButton.setImageResource(R.drawable.ic_play_circle_outline_24);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addButton = view.findViewById(R.id.id_tv_subtitle_dialog_add);
        subtitleList = view.findViewById(R.id.id_rv_subtitle_dialog);
        editToggleButton = view.findViewById(R.id.id_tv_subtitle_dialog_edit);
        importButton = view.findViewById(R.id.id_tv_subtitle_dialog_import);
        playButton = view.findViewById(R.id.id_iv_subtitle_dialog_play);

        // initViews creates the adapter, which setupListeners then needs, so the order matters.
        initViews();
        setupListeners();

        if (mediaType == 0){
            // 若音频播放的正是此笔记，则启动进度条刷新
            if (AudioPlayer.getPlayingId() != note.getId())
                return;
            progressHandler.postDelayed(progressUpdater, 500);
            if (AudioPlayer.getPlayer() != null && AudioPlayer.getPlayer().isPlaying()){
                playButton.setImageResource(R.drawable.ic_pause_circle_outline_24);
            }else {
                playButton.setImageResource(R.drawable.ic_play_circle_outline_24);
            }
        }else if (mediaType == 1){
            // 若视频播放的正是此笔记，则启动进度条刷新
            if (NoteVideoPlayer.getCurrentEditBeanId() != note.getId())
                return;
            progressHandler.postDelayed(progressUpdater, 500);
            if (NoteVideoPlayer.getPlayer() != null && NoteVideoPlayer.getPlayer().isPlaying()){
                playButton.setImageResource(R.drawable.ic_pause_circle_outline_24);
            }else {
                playButton.setImageResource(R.drawable.ic_play_circle_outline_24);
            }
        }
    }

    /**
     * Wires the scroll pause, the edit toggle and the row click handlers. A drag or a settle
     * pauses auto-scroll for 3 s, and each new scroll restarts that wait. The sheet's own smooth
     * scrolls also pass through the settling state, so they delay the next auto-scroll too.
     */
    private void setupListeners(){
        subtitleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                        || newState == RecyclerView.SCROLL_STATE_SETTLING){
                    // 用户滚动时暂停自动滚动，3秒后恢复
                    scrollState = newState;
                    messageHandler.removeMessages(resumeWhat);
                    messageHandler.sendEmptyMessageDelayed(resumeWhat, 3000);
                }
            }
        });

        editToggleButton.setOnClickListener(this::onEditToggleClicked);

        // Registers the row's menu icon for child clicks and long clicks.
        adapter.addChildClickViewIds(R.id.id_iv_item_subtitle_menu);
        adapter.addChildLongClickViewIds(R.id.id_iv_item_subtitle_menu);
        adapter.setOnItemClickListener(this::onItemClick);
        adapter.setOnItemLongClickListener(this::onItemLongClick);
    }
}

/*
 * Lists the subtitle lines of a note's audio or video. Each row has an index, start and end times,
 * and the line text, with any bracketed part moved to a grey second line. In edit mode the time
 * fields appear. Tapping a time field stores the playing media's current position, refreshes the
 * list and posts a ForceSaveEvent for the note. mediaType 1 uses NoteVideoPlayer, and any other
 * value uses AudioPlayer. findPositionByTime maps a playback position to a row, and
 * setSelectedPosition highlights that row.
 */
package app.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import app.note.AudioPlayer;
import app.note.NoteVideoPlayer;
import app.util.UiHelper;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.note.ForceSaveEvent;
import com.zensatra.superplan.bean.model.SubtitleBean;
import com.zensatra.superplan.notestyle.CustomTextColorSpan;
import com.zensatra.superplan.utils.DateTimeUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class SubtitleAdapter extends BaseQuickAdapter<SubtitleBean, BaseViewHolder> {

    private boolean editMode = false;
    private String noteId;
    private int mediaType;
    private int selectedPosition = -1;

    public SubtitleAdapter(String note_id, int media_type) {
        super(R.layout.item_subtitle, null);
        noteId = note_id;
        mediaType = media_type;
    }

    @Override
    protected void convert(BaseViewHolder holder, SubtitleBean item) {
        holder.setText(R.id.tv_subtitle, formatSubtitle(item.getSubtitle()));

        // A start or end time of 0 is shown as a fixed label instead of a formatted duration.
        holder.setText(R.id.tv_start, item.getStartTime() == 0 ? "开始" : DateTimeUtils.formatDuration(item.getStartTime()));
        holder.setText(R.id.tv_end, item.getEndTime() == 0 ? "结束" : DateTimeUtils.formatDuration(item.getEndTime()));
        holder.setText(R.id.sub_index, String.valueOf(getItemPosition(item)));

        holder.setGone(R.id.tv_start, !editMode);
        holder.setGone(R.id.tv_end, !editMode);
        // The highlight compares the item's index from getItemPosition with selectedPosition. The
        // initial value of -1 matches no row.
        holder.setTextColorRes(R.id.tv_subtitle, getItemPosition(item) == selectedPosition ? R.color.colorPrimary : R.color.colorText);
        holder.getView(R.id.tv_start).setOnClickListener((View v) -> setStartFromPlayer(item, v));

        holder.getView(R.id.tv_end).setOnClickListener((View v) -> setEndFromPlayer(item, v));
    }

    /**
     * Succeeds only while the chosen player exists and is playing. Otherwise the item is
     * unchanged, no save event is posted and a toast is shown.
     */
    private void setStartFromPlayer(SubtitleBean item, View v) {
        if (mediaType == 1) {
            if (NoteVideoPlayer.getPlayer() != null && NoteVideoPlayer.getPlayer().isPlaying()) {
                item.setStartTime(NoteVideoPlayer.getPlayer().getCurrentPosition());
                notifyDataSetChanged();
                EventBus.getDefault().post(new ForceSaveEvent(noteId, true));
                return;
            }
        } else {
            if (AudioPlayer.getPlayer() != null && AudioPlayer.getPlayer().isPlaying()) {
                item.setStartTime(AudioPlayer.getPlayer().getCurrentPosition());
                notifyDataSetChanged();
                EventBus.getDefault().post(new ForceSaveEvent(noteId, true));
                return;
            }
        }

        UiHelper.showToast("请先播放这个音视频");
    }

    /**
     * Same checks and save flow as setStartFromPlayer, but writes the end time.
     */
    private void setEndFromPlayer(SubtitleBean item, View v) {
        if (mediaType == 1) {
            if (NoteVideoPlayer.getPlayer() != null && NoteVideoPlayer.getPlayer().isPlaying()) {
                item.setEndTime(NoteVideoPlayer.getPlayer().getCurrentPosition());
                notifyDataSetChanged();
                EventBus.getDefault().post(new ForceSaveEvent(noteId, true));
                return;
            }
        } else {
            if (AudioPlayer.getPlayer() != null && AudioPlayer.getPlayer().isPlaying()) {
                item.setEndTime(AudioPlayer.getPlayer().getCurrentPosition());
                notifyDataSetChanged();
                EventBus.getDefault().post(new ForceSaveEvent(noteId, true));
                return;
            }
        }
        UiHelper.showToast("请先播放这个音视频");
    }

    /**
     * Returns the first index whose inclusive [start, end] range contains pos, or -1 if none does.
     * When ranges overlap, the earlier item wins. An item with both times at 0 matches only pos 0.
     */
    public int findPositionByTime(long pos) {
        for (int i = 0; i < getData().size(); i++) {
            SubtitleBean item = getItem(i);
            if (pos >= item.getStartTime() && pos <= item.getEndTime()) {
                return i;
            }
        }
        return -1;
    }

    private CharSequence formatSubtitle(String subtitle) {
        // 匹配 [] 内容（支持多个，但只取第一个）
        Pattern pattern = Pattern.compile("\\[(.*?)\\]");
        Matcher matcher = pattern.matcher(subtitle);

        if (!matcher.find()) {
            return subtitle; // 没有 [] 直接返回原文本
        }

        // Worked example: for "Hello [world] !", '[' is at index 6 and start(1) is 7. The new text
        // is "Hello " + "\n" + "world". Any text after ']' (here " !") is dropped.
        String content = matcher.group(1); // 获取 [] 里的内容

        // 构建新文本：去掉 [] 并换行
        String newText = subtitle.substring(0, matcher.start(1) - 1) +
                "\n" + content;

        // 构建 Spannable
        SpannableStringBuilder builder = new SpannableStringBuilder(newText);

        // 设置颜色（灰色）
        CustomTextColorSpan customTextColorSpan = new CustomTextColorSpan("#B5B5B5");
        // The kept prefix has start(1) − 1 characters, and the newline brings the offset to
        // exactly start(1). The grey span therefore begins at the first bracketed character and
        // runs to the end.
        builder.setSpan(customTextColorSpan, matcher.start(1), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Notifies only when the position changes, so repeated calls with the same position during
     * playback cause no redraw.
     */
    public void setSelectedPosition(int position) {
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }
}

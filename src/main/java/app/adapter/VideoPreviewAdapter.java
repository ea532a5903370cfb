/*
 * Pages full-screen video covers for PreViewActivity. Each bound row loads the cover, sizes it to
 * the screen from the video's image size and the orientation, and wires the seek bar and toolbar
 * buttons. The adapter holds no player: every control calls back into the activity, which it
 * reaches by casting the context, so the context must be a PreViewActivity. Toggling repeat
 * rebinds all rows, so each repeat icon reflects the activity's repeatOne flag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.note.PreViewActivity;
import com.zensatra.superplan.bean.note.NoteVideo;
import com.zensatra.superplan.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import app.note.NoteVideoPlayer;

public class VideoPreviewAdapter extends RecyclerView.Adapter<VideoPreviewAdapter.VideoViewHolder> {

    private Context context;
    private List<NoteVideo> videos;

    private List<VideoViewHolder> holders = new ArrayList<>();

    public VideoPreviewAdapter(Context context, List<NoteVideo> videoList) {
        this.context = context;
        this.videos = videoList;
    }

    /**
     * Routes toolbar clicks by view id to the activity. back_button finishes it, prev_button
     * toggles play and pause, play_button toggles repeat, bottom_bar toggles the controls and
     * share_button toggles orientation.
     */
    private void onToolbarClick(View view) {
        int id = view.getId();
        if (id == R.id.back_button) {
            ((PreViewActivity)context).finish();
        } else if (id == R.id.prev_button) {
            ((PreViewActivity)context).togglePlayPause();
        } else if (id == R.id.play_button) {
            ((PreViewActivity)context).toggleRepeatMode();
            // Rebinding every row refreshes the repeat icon, which onBindViewHolder sets from
            // repeatOne.
            notifyDataSetChanged();
        } else if (id == R.id.bottom_bar) {
            ((PreViewActivity)context).toggleControls();
        } else if (id == R.id.share_button) {
            ((PreViewActivity)context).toggleOrientation();
        }
    }

    @Override
    public VideoPreviewAdapter.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.preview_video_activity_item,  parent, false);
        // Child views cannot take focus, so focus stays on the row itself.
        view.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return new VideoPreviewAdapter.VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoPreviewAdapter.VideoViewHolder holder, int position) {

        // Every bound holder is appended here once; holders that are bound again are not added twice.
        if (!holders.contains(holder)) holders.add(holder);
        holder.itemView.setTag(position);

        NoteVideo thisVideo = videos.get(position);



        Glide.with(context).load(thisVideo.getImageUrl()).into(holder.cover);
        // scale is height over width. A portrait 720 by 1280 image gives 1.778, so on a 2400 pixel
        // real screen height the cover is 1350 wide and 2400 tall.
        float scale = ((float) thisVideo.getImgH())/(float)thisVideo.getImgW();
        // 当前宽度·screenHeight = 原高度.原宽度
        if(thisVideo.getImgW() < thisVideo.getImgH()) {
            int height = CommonUtils.getRealScreenHeight(context);
            ViewGroup.LayoutParams lp = holder.cover.getLayoutParams();
            lp.width = (int)(height / scale);
            lp.height = height;

            holder.cover.setLayoutParams(lp);
        } else {
            // Landscape or square images fill the screen width in portrait, so 1920 by 1080 on a
            // 1080 wide screen gives a height of 607. In landscape they fill the screen height.
            if (((PreViewActivity) context).isPortrait()) {
                ViewGroup.LayoutParams lp = holder.cover.getLayoutParams();
                lp.width = CommonUtils.getScreenWidth(context);
                lp.height = (int)(lp.width * scale);
                holder.cover.setLayoutParams(lp);
            } else {
                ViewGroup.LayoutParams lp = holder.cover.getLayoutParams();
                lp.height =  CommonUtils.getScreenHeight(context);
                lp.width = (int)(lp.height / scale);
                holder.cover.setLayoutParams(lp);
            }
        }


                if(((PreViewActivity)context).repeatOne)
                holder.playButton.setImageResource(R.drawable.ic_repeat_solid);
                else
                holder.playButton.setImageResource(R.drawable.ic_repeat);


        View.OnClickListener wrapperLis = (view) -> {
              onToolbarClick(view);
        };
        // Progress is treated as a percent of the player's duration. At 25 with a duration of
        // 200000, the time text shows the formatted 50000 against the formatted total.
        holder.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                holder.timeText.setText(NoteVideoPlayer.formatTime((long)(progress / 100.f * ((PreViewActivity)context).getPlayer().getDuration())) + "/" + NoteVideoPlayer.formatTime(((PreViewActivity)context).getPlayer().getDuration()));
            }

            // The activity's progress updates stop while the user drags, and onStopTrackingTouch
            // resumes them after the seek.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                ((PreViewActivity)context).stopProgressUpdates();
            }

            // Seeks to the same percent of the duration once the drag ends, so progress 50 with
            // duration 200000 seeks to 100000.
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                ((PreViewActivity)context).getPlayer().seekTo((int)(((PreViewActivity)context).getPlayer().getDuration() * (progress / 100.f)));
                ((PreViewActivity)context).resumeProgressUpdates();
            }
        });
        // All five buttons share one listener, reset on every bind; onToolbarClick tells them
        // apart by id.
        holder.prevButton.setOnClickListener(wrapperLis);
        holder.shareButton.setOnClickListener(wrapperLis);
        holder.bottomBar.setOnClickListener(wrapperLis);
        holder.backButton.setOnClickListener(wrapperLis);
        holder.playButton.setOnClickListener(wrapperLis);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Caches the views that onBindViewHolder sizes and wires, looked up once when the row is
     * inflated.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        ImageView backButton;

        private ImageView prevButton;

        private SeekBar progressBar;
        private TextView timeText;
        private ImageView shareButton;
        private LinearLayout bottomBar;

        private ImageView playButton;

        public VideoViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.iv_cover);
            backButton = view.findViewById(R.id.back_button);
            prevButton = view.findViewById(R.id.prev_button);

            ImageView nextButton = view.findViewById(R.id.next_button);
            progressBar = view.findViewById(R.id.progress_bar);
            timeText = view.findViewById(R.id.time_text);
            shareButton = view.findViewById(R.id.share_button);
            bottomBar = view.findViewById(R.id.bottom_bar);
            playButton = view.findViewById(R.id.play_button);
        }
    }




}

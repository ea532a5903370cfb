/*
 * Binds a load-more timeline whose entries are either a plan book creation (objectType 1) or a
 * post (objectType 2). The type decides which of the two layouts is visible and what fills it.
 * Taps on the plan block, the post block or the note title go through onItemChildClick, which
 * opens the matching screen using the entry's object id or note id.
 */
package app.adapter;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.model.TimelineBean;
import com.zensatra.superplan.utils.DateTimeUtils;

import com.chad.library.adapter.base.module.LoadMoreModule;
import api.constants.ApiUrls;
import app.util.Navigator;
import markdown.MarkdownRenderer;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class TimelineAdapter extends BaseQuickAdapter<TimelineBean, BaseViewHolder> implements LoadMoreModule {
    public TimelineAdapter() {
        super(R.layout.timeline_item, null);
    }

    /**
     * The post block opens the plan unit and the plan block opens the plan, both by objectId.
     */
    private void onItemChildClick(TimelineBean timelineBean, View view) {
        int id = view.getId();
        if (id == R.id.text_layout) {
            Navigator.openPlanUnitDetail(getContext(), timelineBean.getObjectId());
        } else if (id == R.id.plan_item_layout) {
            Navigator.openMyPlanDetailByIds(getContext(), timelineBean.getObjectId(), null, "");
        } else if (id == R.id.txt_notetitle) {
            Navigator.openSharedNoteDetail(getContext(), timelineBean.getNoteId(), "", "");

        }
    }


    @Override
    protected void convert( BaseViewHolder baseViewHolder,  TimelineBean timelineBean) {
        View view = baseViewHolder.getView(R.id.image_layout);
        View view2 = baseViewHolder.getView(R.id.text_layout);
        // Any other objectType leaves both layouts as the recycled row had them; only the time and
        // listeners are set.
        if (timelineBean.getObjectType() == 1) {
            view.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
            String surfaceicon = timelineBean.getSurfaceicon();
            // A non-empty cover that does not start with http is a relative path and gets
            // ApiUrls.imagesUrl() in front. The post picture below is loaded as given, without
            // this prefix.
            String str = !TextUtils.isEmpty(timelineBean.getSurfaceicon()) && !timelineBean.getSurfaceicon().startsWith("http")
                    ? ApiUrls.imagesUrl() + timelineBean.getSurfaceicon() : surfaceicon;
            Glide.with(getContext()).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.cal_default)).load(str).into((ImageView) baseViewHolder.getView(R.id.myplanlist_imv));
            baseViewHolder.setText(R.id.txtname, timelineBean.getTitle());
            baseViewHolder.setText(R.id.txtlatesttime, "创建了计划本");
            baseViewHolder.setImageResource(R.id.icon, R.drawable.icon_plan_book);
        } else if (timelineBean.getObjectType() == 2) {
            view.setVisibility(View.GONE);
            view2.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(timelineBean.getSurfaceicon())) {
                baseViewHolder.setGone(R.id.txtpic, false);
                Glide.with(getContext()).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.cal_default)).load(timelineBean.getSurfaceicon()).into((ImageView) baseViewHolder.getView(R.id.txtpic));
            } else {
                baseViewHolder.setGone(R.id.txtpic, true);
            }
            baseViewHolder.setText(R.id.txtcontent, new SpannableStringBuilder(MarkdownRenderer.render(getContext(), timelineBean.getTitle())));
            baseViewHolder.setText(R.id.txtlatesttime, "发表了帖子");
            baseViewHolder.setImageResource(R.id.icon, R.drawable.icon_social_post);
            // The note link appears only for posts with a non-empty note id; type 1 rows leave
            // note_layout untouched.
            baseViewHolder.setGone(R.id.note_layout, TextUtils.isEmpty(timelineBean.getNoteId()));
            baseViewHolder.setText(R.id.txt_notetitle, timelineBean.getNoteTitle());

        }
        baseViewHolder.setText(R.id.txtactiveytime, DateTimeUtils.formatTimeAgo(timelineBean.getCreateTime()));
        // Listeners are set on every bind, so a recycled row opens the entry it now shows.
        View.OnClickListener listener = (v) -> {
            onItemChildClick(timelineBean, v);
        };

        baseViewHolder.getView(R.id.plan_item_layout).setOnClickListener(listener);
        baseViewHolder.getView(R.id.text_layout).setOnClickListener(listener);
        baseViewHolder.getView(R.id.txt_notetitle).setOnClickListener(listener);

    }
}

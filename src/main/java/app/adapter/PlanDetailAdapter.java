/*
 * Binds plan cards with a cover image, title, description, private and multi-member badges, a
 * count from PlanNewMsgDao and a day total whose styling depends on the progress percentage.
 * computeProgress derives elapsed days, total days and a percentage from the plan's start and end
 * dates and today. bindPlanDetail uses that result both for the styling and for the value handed
 * to the detail screen on tap. The update and remove methods edit the first plan with a matching
 * id, then redraw every row.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zensatra.superplan.R;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.utils.DateTimeUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import api.constants.ApiUrls;
import app.db.PlanNewMsgDao;
import app.util.Navigator;

import java.text.ParseException;
import java.util.List;

/**
 * Renders plans as cards with progress and new message counts.
 */
public class PlanDetailAdapter extends BaseQuickAdapter<PlanDetail, BaseViewHolder> {

    private Context context;
    private PlanNewMsgDao taskStore;

    public PlanDetailAdapter(Context context, List<PlanDetail> data) {
        super(R.layout.item_plan_detail, data);
        this.context = context;
        taskStore = new PlanNewMsgDao(context);
    }

    /**
     * Returns {elapsedDays, totalDays, percentage}, or null when a date fails to parse. totalDays
     * counts both ends, and the percentage counts today as a day already started; for example
     * elapsedDays 2 and totalDays 10 give 100 * 3 / 10 = 30.
     */
    private int[] computeProgress(PlanDetail plan) {
        int elapsedDays = 0;
        int totalDays = 0;
        try {
            elapsedDays = DateTimeUtils.daysBetween(plan.getStarttime(),
                    DateTimeUtils.formatDate(System.currentTimeMillis()));
            totalDays = DateTimeUtils.daysBetween(plan.getStarttime(), plan.getEndtime()) + 1;
            // The cast truncates the result; if totalDays were 0, the float division would yield
            // an infinity or NaN, which the int cast maps to Integer.MAX_VALUE, Integer.MIN_VALUE
            // or 0.
            int percentage = (int) (100
                    * ((float) (elapsedDays + 1) / (float) totalDays));
            return new int[]{
                    elapsedDays, totalDays, percentage
            };
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void convert(BaseViewHolder holder, final PlanDetail item) {
        bindPlanDetail(holder, item);
    }

    public void bindPlanDetail(BaseViewHolder holder, final PlanDetail item) {
        TextView planTitle = holder.getView(R.id.plan_title);
        TextView planDate = holder.getView(R.id.plan_date);
        RoundedImageView cover = holder.getView(R.id.cover);
        ImageView permission = holder.getView(R.id.permission);
        TextView morning = holder.getView(R.id.tv_morning);
        ImageView member = holder.getView(R.id.member);
        TextView taskCount = holder.getView(R.id.task_count);

        String icon = item.getSurfaceicon();
        // Non-empty icon paths that do not start with http are prefixed with ApiUrls.imagesUrl();
        // empty values and full URLs go to Glide unchanged.
        if (!TextUtils.isEmpty(item.getSurfaceicon()) && !item.getSurfaceicon().startsWith("http")) {
            icon = ApiUrls.imagesUrl() + item.getSurfaceicon();
        }
        Glide.with(context).applyDefaultRequestOptions(new RequestOptions()
                .placeholder(R.drawable.place_holder_rect)).load(icon).into(cover);

        if (item.getPermission() == 1) {
            permission.setVisibility(View.VISIBLE);
        } else {
            permission.setVisibility(View.GONE);
        }

        if (item.getMultipleMember() == 1) {
            member.setVisibility(View.VISIBLE);
        } else {
            member.setVisibility(View.GONE);
        }

        // Read from the database on every bind of this row.
        int pendingTasks = taskStore.getCount(item.getPlanid());
        if (pendingTasks > 0) {
            taskCount.setVisibility(View.VISIBLE);
            taskCount.setText("" + pendingTasks);
        } else {
            taskCount.setVisibility(View.GONE);
        }

        final int[] progress = computeProgress(item);
        if (progress != null) {
            // A percentage above 100 means today is past the last day. With totalDays 10,
            // elapsedDays 9 gives exactly 100 and keeps the unfinished style, while elapsedDays 10
            // gives 110.
            if (progress[2] > 100) {
                planTitle.setTextColor(context.getResources().getColor(R.color.colorTextHint));
                planDate.setBackgroundResource(R.drawable.bg_plan_date_count_finish);
            } else {
                planTitle.setTextColor(context.getResources().getColor(R.color.start_dialog_content));
                planDate.setBackgroundResource(R.drawable.bg_plan_date_count_notfinish);
            }
            // Shows the total length in days; when progress is null, the date text and styling
            // stay as the recycled view had them.
            planDate.setText(progress[1] + "天");
        }
        planTitle.setText(item.getTitle());
        morning.setText(item.getContentdescribe());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap passes the captured percentage, or 0 when progress could not be
                // computed.
                Navigator.openMyPlanDetailWithDetail(context, item, progress != null ? progress[2] : 0, null);
            }
        });
    }

    /**
     * planId must be non-null because equals is called on it; when no plan matches, nothing
     * changes but all rows are still redrawn.
     */
    public void updateDescription(Long planId, String description) {
        for (PlanDetail plan : getData()) {
            if (planId.equals(plan.getPlanid())) {
                plan.setContentdescribe(description);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void updatePermission(Long planId, int permission) {
        for (PlanDetail plan : getData()) {
            if (planId.equals(plan.getPlanid())) {
                plan.setPermission(permission);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void updateSurface(Long planId, String template, String icon) {
        for (PlanDetail plan : getData()) {
            if (planId.equals(plan.getPlanid())) {
                plan.setSurfaceplot(template);
                plan.setSurfaceicon(icon);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void removePlan(final Long planId) {
        for (int i = 0; i < getData().size(); i++) {
            if (planId.equals(getData().get(i).getPlanid())) {
                getData().remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }
}

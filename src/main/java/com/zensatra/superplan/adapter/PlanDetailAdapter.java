/*
 * Binds PlanDetail rows for a BaseQuickAdapter list with load-more support: each row loads a cover
 * image, shows lock and member badges, and colors its date and day-count labels from a progress
 * figure computed by calculateProgress. Row taps are forwarded to an optional PlanClickListener
 * registered through setPlanClickListener; with none registered, taps do nothing.
 */
package com.zensatra.superplan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.utils.DateTimeUtils;

import api.constants.ApiUrls;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.text.ParseException;

import com.chad.library.adapter.base.module.LoadMoreModule;

public class PlanDetailAdapter extends BaseQuickAdapter<PlanDetail, BaseViewHolder> implements LoadMoreModule {

    private PlanClickListener clickListener;

    public PlanDetailAdapter(Context context) {
        super(R.layout.item_day_plan_detail, null);
    }

    /**
     * Returns {days from start to today, inclusive plan length in days, percent}, or null when
     * either date fails to parse. Example: if daysBetween yields 9 for start-to-end and 4 for
     * start-to-today, the length is 10 and the percent is (4 + 1) / 10 * 100 = 50.
     */
    private int[] calculateProgress(PlanDetail planDetail) {
        int[] result = new int[3];
        try {
            int currentDays = DateTimeUtils.daysBetween(
                    planDetail.getStarttime(),
                    DateTimeUtils.formatDate(System.currentTimeMillis())
            );

            int allDays = DateTimeUtils.daysBetween(
                    planDetail.getStarttime(),
                    planDetail.getEndtime()
            ) + 1;

            result[0] = currentDays;
            result[1] = allDays;
            // The +1 counts today itself; once today passes the end date the value exceeds 100,
            // which convert treats as finished.
            result[2] = (int) (((currentDays + 1) / (float) allDays) * 100);
            return result;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void convert(BaseViewHolder holder, PlanDetail planDetail) {
        TextView txtDate = holder.getView(R.id.txt_day);
        TextView txtProgress = holder.getView(R.id.txt_plan_date_count);

        String cardUrl = planDetail.getSurfaceicon();
        // Relative paths get the image base URL prepended; values already starting with http, and
        // empty or null ones, are used as given.
        if (!TextUtils.isEmpty(planDetail.getSurfaceicon()) && !planDetail.getSurfaceicon().startsWith("http")) {
            cardUrl = ApiUrls.imagesUrl() + planDetail.getSurfaceicon();
        }

        Glide.with(getContext())
                .applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.card_test))
                .load(cardUrl)
                .into((ImageView) holder.getView(R.id.img_bg));
        TextView txtCount = holder.getView(R.id.txt_count);
        ImageView imgLock = holder.getView(R.id.img_lock);
        TextUtils.isEmpty(planDetail.getSurfaceplot());
        if (planDetail.getPermission() == 1) {
            imgLock.setVisibility(View.VISIBLE);
        } else {
            imgLock.setVisibility(View.GONE);
        }
        // The member badge is hidden unless getMultipleMember returns exactly 1.
        holder.setGone(R.id.img_is_circle, (!(planDetail.getMultipleMember() == 1)));
        holder.setText(R.id.txt_day_plan_title, planDetail.getContentdescribe());
        int[] progress = calculateProgress(planDetail);
        if (progress != null) {
            // When calculateProgress returned null, colors and the day count keep whatever the
            // recycled view last showed.
            if (progress[2] > 100) {
                txtDate.setTextColor(getContext().getResources().getColor(R.color.font_color_4));
                txtProgress.setBackgroundResource(R.drawable.bg_plan_date_count_finish);
            } else {
                txtDate.setTextColor(getContext().getResources().getColor(R.color.white));
                txtProgress.setBackgroundResource(R.drawable.bg_plan_date_count_notfinish);
            }
            txtProgress.setText(progress[1] + "天");
        }
        txtDate.setText(planDetail.getTitle());

        // Set again on every bind so a recycled row reports its current item.
        holder.itemView.setOnClickListener(v -> {
            notifyItemClick(planDetail, v);
        });
    }

    private void notifyItemClick(PlanDetail model, View view) {
        if (clickListener != null) {
            clickListener.onPlanClick(view, model);
        }
    }

    public void setPlanClickListener(PlanClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface PlanClickListener {
        void onPlanClick(View view, PlanDetail planDetail);
    }
}

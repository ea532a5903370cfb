/*
 * Binds plans to list rows with a cover image, title, description, day count, private and
 * multi-member markers and an optional per-plan count badge, and handles unfollowing a plan. Day
 * progress is derived from the plan's start and end dates against today, and a plan past its end
 * turns the title red. Tapping a row opens the plan detail with the progress percentage. When
 * another user's plan is private, a dialog instead offers to unfollow it through a network call
 * that then drops the row.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.DateTimeUtils;

import app.util.AppPrefs2;

import api.constants.ApiUrls;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.chad.library.adapter.base.module.LoadMoreModule;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

import app.util.Navigator;

public class PlanAdapter extends BaseQuickAdapter<PlanDetail,BaseViewHolder> implements LoadMoreModule {
    private Context context;
    /**
     * Badge counts keyed by plan id, set through setCounts; while this is null the badge's
     * visibility is not touched.
     */
    private Map<Long,Integer> counts;
    public PlanAdapter(Context context) {
        super(R.layout.plan_item,null);
        this.context = context;
    }

    // Returns {days elapsed, total days, elapsed percentage}, or null if a date cannot be parsed
    private int[] computeProgress(PlanDetail planDetail){
        int[] arr = new int[3];
        try {
            // Example: a plan that started 10 days ago and spans 29 days between start and end
            // gives 10, a total of 30 and (10 + 1) / 30 * 100 = 36 after truncation, so today
            // counts as a day already used.
            int dayNumber = DateTimeUtils.daysBetween(planDetail.getStarttime(), DateTimeUtils.formatDate(System.currentTimeMillis()));
            arr[0] = dayNumber;
            int totalNumber = DateTimeUtils.daysBetween(planDetail.getStarttime(), planDetail.getEndtime());
            arr[1] = totalNumber + 1;
            arr[2] = (int)(((float)dayNumber + 1 ) / arr[1] * 100);
            return  arr;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void convert(BaseViewHolder holder, PlanDetail planDetail) {
        TextView titleTv = holder.getView(R.id.plan_item_title);
        TextView dayTv = holder.getView(R.id.plan_item_date);
        String cover;
        // Empty values and absolute http or https URLs are loaded as given; any other value is
        // treated as a path relative to the image server base.
        if(TextUtils.isEmpty(planDetail.getSurfaceicon()) || planDetail.getSurfaceicon().startsWith("http") ){
            cover = planDetail.getSurfaceicon();
        }else {
            cover = ApiUrls.imagesUrl() + planDetail.getSurfaceicon();
        }
        Glide.with(context).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.plan_default))
                .load(cover).into((ImageView)holder.getView(R.id.plan_item_iv));

        TextView agreeTv = holder.getView(R.id.plan_item_agree);
        ImageView permission = holder.getView(R.id.plan_permission);
        String plot = planDetail.getSurfaceplot();
        if(TextUtils.isEmpty(plot)){

        }

        if(planDetail.getPermission() == 1){
            permission.setVisibility(View.VISIBLE);
        }else {
            permission.setVisibility(View.GONE);
        }
        // The multiple-member marker shows only when getMultipleMember() is 1.
        holder.setGone(R.id.plan_limit_tr,!(planDetail.getMultipleMember() == 1));

        if(counts != null){
            Integer value = counts.get(planDetail.getPlanid());
            if(value != null && value > 0){
                agreeTv.setVisibility(View.VISIBLE);
                agreeTv.setText(value + "");
            }else {
                agreeTv.setVisibility(View.GONE);
            }
        }
        holder.setText(R.id.plan_item_desc,planDetail.getContentdescribe());


        int[] progress = computeProgress(planDetail);

        if(progress != null){
            //设置进度背景
            if(progress[2] > 100){
                dayTv.setBackgroundResource(R.drawable.item_red_shape);
                titleTv.setTextColor(context.getResources().getColor(R.color.colorRed));
            }else {
                titleTv.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                dayTv.setBackgroundResource(R.drawable.plan_start_shape);
            }

            // The label shows the total number of days, followed by the Chinese day suffix.
            dayTv.setText(progress[1] +"天");
        }
        titleTv.setText(planDetail.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentNickName = AppPrefs2.getUserId();
                // A private plan (permission 1) owned by a user other than the stored user id
                // cannot be opened; the dialog offers to stop following it instead.
                if (!planDetail.getUserid().equals(currentNickName) && planDetail.getPermission() == 1 ){
                    showPrivateDialog(planDetail);
                    return;
                }
                // progress[2] is passed on as the elapsed percentage, 0 when the dates do not parse.
                Navigator.openMyPlanDetailWithDetail(context,planDetail,progress != null ? progress[2] : 0,null);

            }
        });

    }

    private void showPrivateDialog(PlanDetail planDetail) {
        new MaterialDialog.Builder(getContext())
                .content("此计划已经变为私密计划，无法查看详情，是否不再监督此计划？")
                .contentColorRes(R.color.colorPrimaryDark)
                .positiveColorRes(R.color.colorPrimaryDark)
                .negativeText("取消")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        deleteAttention(planDetail);
                    }
                }).show();
    }

    /**
     * On a response code of "1", the plan is looked up by id in the current data rather than by
     * its bound position, since the list may have changed while the request ran, and it is removed
     * if still present. Other codes and network failures show a toast.
     */
    private void deleteAttention(PlanDetail planDetail){
        NetDao.deleteAttentionPlan(context, planDetail.getPlanid(), new NetDao.OnRequestDataListener() {
            @Override
            public void onFailed(int requestCode, final String error) {
                Toast.makeText(context,"网络错误",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(RequestData datas) {
                if("1".equals(datas.getBody().getCode())){
                    List<PlanDetail> planDetails = getData();
                    int index = -1;
                    for(int i=0;i < planDetails.size();i++){
                        if(planDetail.getPlanid().equals(planDetails.get(i).getPlanid())){
                            index = i;
                            break;
                        }
                    }
                    if(index >= 0){
                        removeAt(index);
                    }
                }else {
                    Toast.makeText(context,"操作失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Removes the first plan with this id straight from the data list, then rebinds all rows; it
     * still notifies when no plan matches, and planId must not be null.
     */
    public void removePlan(Long planId){

        for(int i=0;i< getData().size();i++){
            if(planId.equals(getData().get(i).getPlanid())){
                getData().remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the list; new counts appear as rows are next bound.
     */
    public void setCounts(Map<Long, Integer> counts) {
        this.counts = counts;
    }
}

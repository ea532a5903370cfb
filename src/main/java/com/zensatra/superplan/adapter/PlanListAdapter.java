package com.zensatra.superplan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatra.superplan.R;
import com.zensatra.superplan.alarm.Alarm;
import com.zensatra.superplan.db.dao.AlarmDao;
import com.zensatra.superplan.db.dao.PlanDetailDao;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.utils.DateUtil;
import com.zensatra.superplan.utils.FileUtil;
import com.zensatra.superplan.utils.IntentUtil;
import app.util.AppPrefs2;
import com.zensatra.superplan.widget.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class PlanListAdapter extends BaseAdapter {
    private Context context;
    private List<PlanDetail> planDetailList = new ArrayList<PlanDetail>();
    private AlarmDao alarmDao;
    private PlanDetailDao planDetailDao;

    public PlanListAdapter(Context context, List<PlanDetail> planDetailList) {
        super();
        this.context = context;
        // The list is copied, so later changes to the caller's list do not affect this adapter
        // until setData is called.
        this.planDetailList.addAll(planDetailList);
        planDetailDao=new PlanDetailDao(context);
        alarmDao=new AlarmDao(context);
    }

    public void setData(List<PlanDetail> planDetailList) {
        if (this.planDetailList != null) {
            this.planDetailList.clear();
            this.planDetailList.addAll(planDetailList);
            notifyDataSetChanged();
        }
    }
    /**
     * This returns the adapter's own list, not a copy. Changes made to it show up after the next
     * notifyDataSetChanged.
     */
    public List<PlanDetail> getData(){
        return planDetailList;
    }

    @Override
    public int getCount() {
        return planDetailList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1.创建view
        View root;
        final ViewHolder holder;

        if (convertView != null) {
            root = convertView;
            holder = (ViewHolder) root.getTag();
        } else {
            holder=new ViewHolder();
            root = View.inflate(context, R.layout.list_myplan_item, null);
            holder.title = root.findViewById(R.id.item_myplan_title);
            holder.unread = root.findViewById(R.id.item_myplan_unread);
            holder.permission = root.findViewById(R.id.item_myplan_permission);
            holder.clock = root.findViewById(R.id.item_myplan_clcok);
            holder.attention = root.findViewById(R.id.item_myplan_attention);
            holder.createTime = root.findViewById(R.id.item_myplan_createtime);
            holder.progressBar = root.findViewById(R.id.item_myplan_content_pb);
            holder.totalday = root.findViewById(R.id.item_myplan_totalday);
            holder.surfacebg = root.findViewById(R.id.item_myplan_surface);
            root.setTag(holder);
        }


        // 3.赋值显示
        final PlanDetail planDetail = planDetailList.get(position);
        final Alarm alarm=alarmDao.findAlarm(String.valueOf(planDetail.getPlanid()));
        // The clock is shown only when an alarm exists for this plan and is active. INVISIBLE
        // keeps its space in the layout.
        if(alarm!=null&&alarm.getAlarmActive()){
            holder.clock.setVisibility(View.VISIBLE);
            holder.clock.setText(alarm.getAlarmTimeString());
        }else {
            holder.clock.setVisibility(View.INVISIBLE);
        }


        // The gray placeholder is set only when there is no surface plot. The network icon load
        // below runs in both cases.
        if(TextUtils.isEmpty(planDetail.getSurfaceplot())){
            holder.surfacebg.setImageResource(R.drawable.gray_shape);
        }

        if (planDetail.getPermission() == 1) {
            holder.permission.setVisibility(View.VISIBLE);
        } else {
            holder.permission.setVisibility(View.INVISIBLE);
        }
        // The unread badge appears only for counts above zero.
        if (planDetail.getUnread() > 0) {
            holder.unread.setVisibility(View.VISIBLE);
            holder.unread.setText(planDetail.getUnread() + "");
        } else {
            holder.unread.setVisibility(View.GONE);
        }
        holder.attention.setText((TextUtils.isEmpty(planDetail.getAttentionCount()) ? "0" : planDetail
                .getAttentionCount()) + "监督");
        holder.createTime.setText(planDetail.getCreatetime());
        FileUtil.setNetWorkImageBitmap(context, holder.surfacebg, planDetail.getSurfaceicon(), "");
        final int[] array = caculateTimePct(planDetail);
        if (array != null) {
            /** 设置进度条百分比 */
            holder.progressBar.setProgress(array[2]);
            // Past the end date the percentage goes above 100. The alarm label is then hidden and
            // a different progress style is used.
            if(array[2]>100){
                /** 设置进度条样式 */
                holder.clock.setVisibility(View.INVISIBLE);
                holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_horizontal_1));
            }else {
                holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.planlist_progressbar_horizontal));
            }
            holder.totalday.setText(array[1] + "天");
        }


        if (planDetail != null) {
            holder.title.setText("#" + planDetail.getTitle() + "#");
        }


        // 4.绑定点击事件
        root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Permission 1 means private. Only the owner may open the detail page, and others
                // get a toast instead.
                if (planDetail.getPermission() == 1) {
                    if (!AppPrefs2.getUserId().equals(planDetail.getUserid())) {
                        Toast.makeText(context, "此计划已变为私有权限，无法查看详情", Toast.LENGTH_SHORT).show();
                    } else {
                        IntentUtil.toMyPlanDetailActivity(context, holder.progressBar, holder.surfacebg, planDetail,
                                array != null ? array[2] : 0);
                    }
                } else {
                    IntentUtil.toMyPlanDetailActivity(context, holder.progressBar, holder.surfacebg, planDetail,
                            array != null ? array[2] : 0);
                }
            }
        });

        return root;
    }

    /**
     * @param planDetail
     * @return
     *         获取计划的已进行天数，以及总天数~进度百分比 的数组，日期解析失败时返回null
     *         array[0]=planDetail.getStarttime()--currentTime的天数
     *         array[1]=planDetail.getStarttime()--endTime的天数
     *         array[2]=planDetail.getStarttime()--endTime的百分比
     */
    private int[] caculateTimePct(PlanDetail planDetail) {
        int nowDays = 0, totalDays = 1, pct = 0;
        int[] array = null;
        try {
            array = new int[3];
            nowDays = DateUtil.daysBetween(planDetail.getStarttime(), DateUtil.generateTime(System.currentTimeMillis()));
            array[0] = nowDays;
            // The +1 makes both the start and end dates count. A plan that starts and ends on the
            // same day has totalDays 1.
            totalDays = DateUtil.daysBetween(planDetail.getStarttime(), planDetail.getEndtime()) + 1;
            array[1] = totalDays;
            // Today counts as a day already in progress. Start on the 1st, today the 5th and end
            // on the 10th gives nowDays 4, totalDays 10, so pct = 5/10×100 = 50. The float cast
            // avoids integer division, and the result is truncated.
            pct = (int) (((float) (nowDays + 1)) / ((float) totalDays) * 100);
            array[2] = pct;
        } catch (ParseException e) {
            e.printStackTrace();
            array = null;
        }

        return array;
    }

    private class ViewHolder {
        public TextView title;
        public CircleImageView surfacebg;
        public TextView unread;
        public ProgressBar progressBar;
        public TextView attention;
        public TextView totalday;
        public ImageView permission;
        public TextView clock;
        public TextView createTime;
    }
}

/*
 * Feeds the home screen's plan list, one row per PlanDetail, with sticky headers that group rows
 * by the month of their creation date. getView fills a recycled ViewHolder with the alarm time
 * from the local alarm table, the cover, the private marker, the unread and supervisor counts and
 * a progress bar from caculateTimePct. It also wires a click that opens the plan detail screen.
 * getHeaderId and getHeaderView both read createtime, so rows from the same month share one header
 * labelled with the month number.
 */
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
import com.zensatra.superplan.widget.stickylistheaders.StickyListHeadersAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @Description 首页计划列表适配器
 * @File HomePlanListAdapter.java
 * @Package com.zensatra.superplan.adapter
 *
 */
public class HomePlanListAdapter extends BaseAdapter implements StickyListHeadersAdapter{
	private Context context;
	/**
	 * The adapter's own list: the constructor and setData copy elements in, so later changes to
	 * the caller's list are not seen.
	 */
	private List<PlanDetail> planDetailList = new ArrayList<PlanDetail>();
	private PlanDetailDao planDetailDao;
	private AlarmDao alarmDao;
	

	public HomePlanListAdapter(Context context,List<PlanDetail> planDetailList){
		this.context = context;
		this.planDetailList.addAll(planDetailList);
		planDetailDao = new PlanDetailDao(context);
		alarmDao = new AlarmDao(context);
	}
	
	public void setData(List<PlanDetail> planDetailList){
		if(this.planDetailList != null){
			this.planDetailList.clear();
			this.planDetailList.addAll(planDetailList);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the internal list itself, so a caller that changes it must call notifyDataSetChanged
	 * for the view to follow.
	 */
	public List<PlanDetail> getData(){
		return this.planDetailList;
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
		View view;
		ViewHolder viewHolder;
		if(convertView != null){
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}else{
			viewHolder = new ViewHolder();
			view = View.inflate(context, R.layout.list_home_myplan_item, null);
			viewHolder.title = view.findViewById(R.id.item_myplan_title);
			viewHolder.unread = view.findViewById(R.id.item_myplan_unread);
			viewHolder.permission = view.findViewById(R.id.item_myplan_permission);
			viewHolder.clock = view.findViewById(R.id.item_myplan_clcok);
			viewHolder.attention = view.findViewById(R.id.item_myplan_attention);
			viewHolder.createTime = view.findViewById(R.id.item_myplan_createtime);
			viewHolder.progressBar = view.findViewById(R.id.item_myplan_content_pb);
			viewHolder.totalday = view.findViewById(R.id.item_myplan_totalday);
			viewHolder.surfacebg = view.findViewById(R.id.item_myplan_surface);
			view.setTag(viewHolder);
		}
		final PlanDetail planDetail = planDetailList.get(position);
		//设置闹钟
		Alarm alarm = alarmDao.findAlarm(String.valueOf(planDetail.getPlanid()));
		if(alarm != null && alarm.getAlarmActive()){
			viewHolder.clock.setVisibility(View.VISIBLE);
			viewHolder.clock.setText(alarm.getAlarmTimeString());
		}else{
			viewHolder.clock.setVisibility(View.INVISIBLE);
		}
		//设置封面
		if(TextUtils.isEmpty(planDetail.getSurfaceplot())){
			// Plans with no surfaceplot get the gray placeholder; the network cover for
			// surfaceicon is requested further down either way.
			viewHolder.surfacebg.setImageResource(R.drawable.gray_shape);
		}
		//设置私密
		if(planDetail.getPermission() == 1){
			viewHolder.permission.setVisibility(View.VISIBLE);
		}else{
			viewHolder.permission.setVisibility(View.INVISIBLE);
		}
		//设置未读消息
		if(planDetail.getUnread()>0){
			viewHolder.unread.setVisibility(View.VISIBLE);
			viewHolder.unread.setText(planDetail.getUnread()+"");
		}else{
			viewHolder.unread.setVisibility(View.GONE);
		}
		
		// An empty attention count shows as 0, giving "0监督".
		viewHolder.attention.setText((TextUtils.isEmpty(planDetail.getAttentionCount())?"0":planDetail.getAttentionCount())+ "监督");
		viewHolder.createTime.setText(planDetail.getCreatetime());
		//设置封面
		FileUtil.setNetWorkImageBitmap(context, viewHolder.surfacebg,
				planDetail.getSurfaceicon(), "");
		
		// pct holds elapsed days, total days and the percent; it is null when a date fails to
		// parse, and then the bar and day count are not touched.
		int pct[] = caculateTimePct(planDetail);
		if(pct != null){
			viewHolder.progressBar.setProgress(pct[2]);
			// Past 100 percent the plan's end date has passed. This runs after the alarm step, so
			// an ended plan hides its clock even with an active alarm, and the bar switches
			// drawable.
			if(pct[2]>100){
				viewHolder.clock.setVisibility(View.INVISIBLE);
				viewHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_horizontal_1));
			}else{
				viewHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.planlist_progressbar_horizontal));
			}
			viewHolder.totalday.setText(pct[1]+"天");
		}
		if(planDetail != null){
			viewHolder.title.setText("#"+planDetail.getTitle()+"#");
			}
		final ViewHolder finalViewHolder = viewHolder;
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A private plan opens only when AppPrefs2.getUserId() equals the plan's userid,
				// and anyone else gets a toast. Public plans open for everyone.
				if(planDetail.getPermission() == 1){
					if(AppPrefs2.getUserId().equals(planDetail.getUserid())){
						// The current percent is handed to the detail screen, with 0 when the
						// dates could not be parsed.
						IntentUtil.toMyPlanDetailActivity(context, finalViewHolder.progressBar, finalViewHolder.surfacebg, planDetail, pct == null ? 0 : pct[2]);
					}else{
						Toast.makeText(context, "此计划已变为私有权限，无法查看详情", Toast.LENGTH_SHORT).show();
					}
				}else{
					IntentUtil.toMyPlanDetailActivity(context, finalViewHolder.progressBar, finalViewHolder.surfacebg, planDetail, pct == null ? 0 : pct[2]);
				}
			}
		});
		return view;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.list_home_myplan_header_item, null);
		TextView header = view.findViewById(R.id.header_title);
		PlanDetail planDetail = planDetailList.get(position);
		try {
			// The full date is parsed only to pull out the month. Calendar.MONTH counts from 0, so
			// a March date gives 2 and the header reads "3 月".
			long millims = DateUtil.getTime(planDetail.getCreatetime(), "yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(millims);
			int month;
			int year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH)+1;
			header.setText(month+" 月");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public long getHeaderId(int position) {
		PlanDetail planDetail = planDetailList.get(position);
		long headerid = 0;
		try {
			// Pattern yyyy-MM keys the header on year and month, so rows created in the same month
			// get the same id and sit under one header. A parse failure leaves the id at 0.
			headerid = DateUtil.getTime(planDetail.getCreatetime(), "yyyy-MM");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return headerid;
	}
	/**
	 * Returns {days since start, total days, percent}; total days counts both ends and today
	 * counts as done. A plan from the 1st to the 10th, viewed on the 3rd, gives daysBetween 2, a
	 * total of 9+1 = 10 and a percent of (2+1)/10*100 = 30.
	 */
	private int[] caculateTimePct(PlanDetail planDetail){
		int[] result = new int[3];
		int currentday = 0;
		int totalday = 0;
		try {
			currentday = DateUtil.daysBetween(planDetail.getStarttime(), DateUtil.generateTime(System.currentTimeMillis()));
			result[0] = currentday;
			totalday = DateUtil.daysBetween(planDetail.getStarttime(), planDetail.getEndtime())+1;
			result[1]= totalday;
			// The float division keeps the fraction before the cast truncates; integer division
			// would give 0 for every plan not yet finished.
			int timepct = (int) (((float)(currentday+1)/(float)totalday)*100);
			result[2]= timepct;
		} catch (ParseException e) {
			e.printStackTrace();
			// A ParseException from either date makes the whole result null rather than a partly
			// filled array.
			result = null;
		}
		return result;
	}
	
	private class ViewHolder{
		public TextView title;
		public TextView clock;
		public TextView attention;
		public TextView unread;
		public ImageView permission;
		public TextView totalday;
		public TextView createTime;
		public ProgressBar progressBar;
		public CircleImageView surfacebg;
	}
	


}

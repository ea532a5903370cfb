/*
 * Shows the detail screen of one plan: a header with title, dates, a time-progress bar and a cover
 * image, above a ViewPager with one PlanDetailFragment per day unit, kept in step with a FormView
 * strip. The plan comes from the launching Intent and is replaced by the local database copy when
 * one exists. About 500 ms later the calendar days, the plan units and the user's likes are
 * requested from the server. Plan units pass through MyOpenTask into DayUnits, are cached in
 * ACache, and endExecute builds the pager from them. The plan's owner can add units, change the
 * cover, toggle privacy and delete the plan, while other users can toggle supervision.
 */
package com.zensatra.superplan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.constant.IntentKey;
import com.zensatra.superplan.db.dao.AlarmDao;
import com.zensatra.superplan.db.dao.MyAttentionPlanDao;
import com.zensatra.superplan.db.dao.PlanDetailDao;
import com.zensatra.superplan.db.dao.RemindDao;
import com.zensatra.superplan.db.model.AttentionPlan;
import com.zensatra.superplan.db.model.Like;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.fragment.PlanDetailFragment;
import com.zensatra.superplan.listener.UploadListener;
import com.zensatra.superplan.netdao.CalendarDay;
import com.zensatra.superplan.netdao.DayUnit;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.ACache;
import com.zensatra.superplan.utils.DateUtil;
import com.zensatra.superplan.utils.EncodingConvert;
import com.zensatra.superplan.utils.FileUtil;
import com.zensatra.superplan.utils.IntentUtil;
import com.zensatra.superplan.utils.NetUtil;
import com.zensatra.superplan.utils.Order;
import com.zensatra.superplan.utils.PhoneInfoUtil;
import com.zensatra.superplan.utils.PlanUnitDataUtil;
import app.util.AppPrefs2;
import com.zensatra.superplan.widget.DiscoverPagerSlidingTabStrip;
import com.zensatra.superplan.widget.FormView;
import com.zensatra.superplan.widget.ScannerPicturePopupWindow;
import com.zensatra.superplan.widget.ScrollRootView;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own view clicks in onClick by switching on the view id, so only views given this
 * listener in findViews or initData reach it.
 */
public class MyPlanDetailActivity extends BaseActivity implements OnClickListener {
	private String TAG = this.getClass().getSimpleName();
	/**
	 * Request codes that onActivityResult switches on: the album result starts cropping, the crop
	 * result saves and uploads the cover, and the add-unit result puts the new unit into the last
	 * page.
	 */
	private static final int ACTIVITY_RESULT_GALRY = 0; 
	private static final int ACTIVITY_RESULT_CROPIMAGE = 1; 
	private static final int ACTIVITY_RESULT_ADD_PLAN_UNIT = 2; 
	//获取文件名
	private String displayName;
	private RelativeLayout scrollLayout;
	private RelativeLayout actionBar;
	private View surfaceBg;//actionBar为主体背景,surfaceBg为图片背景覆盖上面
	private TextView actionBarTitle;
	
	private RelativeLayout rootView;//整个布局的根布局
	
	private ImageView addPlanunitButton;
	private ImageView menumore;
	private ImageView back;
	private ImageView surfaceImage;
	private ImageView userIcon;
	private TextView attention;
		
	private PopupWindow popupwindow;
	private ViewPager viewPager;
	/**
	 * Null until the first endExecute builds it; onActivityResult checks for null before adding a
	 * unit to a page.
	 */
	PlanDetailViewPagerAdapter planDetailViewPagerAdapter;
	
	private ScrollRootView scrollRootView;
	
	//计划相关属性
	private PlanDetail planDetail;
	private DiscoverPagerSlidingTabStrip pagerSlidingTabStrip;
	
	public RelativeLayout calendar;//点击跳转日历界面
	
	private TextView title;
	private TextView content;
	private TextView startTime;
	private TextView endTime;
	private FormView formView;
	private ProgressBar timePb;
	
	private ImageView permissionView;//计划权限标识
	private TextView attentionCount;//监督人数
	
	/**
	 * Starts from the local attention table in findViews and is flipped by the server callbacks;
	 * onClick uses it to choose between adding supervision and confirming its removal.
	 */
	private boolean isAttention = false;
	/**
	 * True only when the plan's user id equals the signed-in user id; it gates cover changes, the
	 * add button, the menu items and what the fragments may edit.
	 */
	private boolean iseditable = true;//默认可以编辑
	
	private ACache aCache;
	
	/**
	 * Shared by every dialog this screen shows; each show method overwrites it, so the click
	 * listeners dismiss whichever dialog was created last.
	 */
	private Dialog dialog;
	private PlanDetailDao planDetailDao;
	private MyAttentionPlanDao attentionPlanDao;//关注计划的数据库操作
	private RemindDao remindDao;
	
	private ProgressBar myplan_detail_progress;//本地数据库开启线程的进度条
	/**
	 * Time progress in percent from the caller; a value above 100 means the end date has passed,
	 * as getTimePct computes it.
	 */
	private int progressBarValue = 0;//时间进度
	
	/**
	 * initViewPager reformats this to yyyy-MM-dd and opens the page whose DayUnit has that date.
	 */
	private String planunitDate;//如果有值，代表从注释中心点击过来
	
	public ScannerPicturePopupWindow scannerPicturePopupWindow = null;//创建计划时，确认图片查看的popWindow
	
	/**
	 * Refilled by requestFindCalendarDay and passed to the calendar screen; transListToMap indexes
	 * it by date for the pager.
	 */
	public List<CalendarDay> calendarDays = new ArrayList<CalendarDay>();
	
	// BaseActivity.onCreate runs setContentView(), initView(), initData() and setListener() in turn.
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_myplan_detail);
	}

	@Override
	protected void initView() {
		// The DAOs must exist before findViews runs, because findViews queries attentionPlanDao to
		// set the supervision state.
		planDetailDao = new PlanDetailDao(this);
		attentionPlanDao = new MyAttentionPlanDao(this);
		remindDao = new RemindDao(this);
		
		aCache = ACache.get(this);
		
		findViews();
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void settingActionBar(ActionBar actionBar) {
	}
	
	private void findViews() {
		// The Intent must carry the plan; every later step dereferences planDetail.
		planDetail = (PlanDetail) getIntent().getSerializableExtra(IntentKey.INTENT_PLAN_DETAIL);
		progressBarValue = getIntent().getIntExtra(IntentKey.INTENT_TIME_PCT, 0);
		planunitDate = getIntent().getStringExtra(IntentKey.INTENT_PLAN_PLANUNIT_DATE);
		
		iseditable = planDetail.getUserid().equals(AppPrefs2.getUserId());
		// When the local table has no record, the server is asked as well, and its callback can
		// still flip isAttention and the button text later.
		isAttention = attentionPlanDao.isHave(String.valueOf(planDetail.getPlanid()), AppPrefs2.getUserId());//查询是否是关注的计划
		if(!isAttention){//如果不是关注的计划
			requestIshaveAttention(AppPrefs2.getUserId(), String.valueOf(planDetail.getPlanid()));//则先去服务器请求一下确保关注国才没有
		}
		
		rootView = findViewById(R.id.plandetail_root);
		scrollRootView = findViewById(R.id.plandetail_scrollview);
		scrollLayout = findViewById(R.id.myplan_detail_content_scrollheight);
		
		viewPager = findViewById(R.id.myplan_detail_viewpager);
		pagerSlidingTabStrip = findViewById(R.id.plan_detail_tabstrip);
		
		attention = findViewById(R.id.myplan_attention);
		attentionCount = findViewById(R.id.myplan_detail_date_attentioncount);
		
		addPlanunitButton = findViewById(R.id.add_planunit_button);//加号背景
		userIcon = findViewById(R.id.myplan_detail_usericon);
		
		// Non-owners and finished plans lose the add button; the next check hides the supervision
		// button again for owners, so at this point only non-owners see it.
		if(!iseditable || progressBarValue > 100){//不能编辑的时候或者过了计划结束时间就不能添加
			addPlanunitButton.setVisibility(View.GONE);
			attention.setVisibility(View.VISIBLE);
		}
		if(iseditable){//如果是自己的计划，就不显示监督
			attention.setVisibility(View.GONE);
		}
		attention.setText(isAttention?"取消监督":"监督");
		
	
		actionBarTitle = findViewById(R.id.myplan_actionbar_title);
		myplan_detail_progress = findViewById(R.id.myplan_detail_progress);
		actionBar = findViewById(R.id.myplan_actionbar);
		surfaceImage = findViewById(R.id.myplan_image_background);
		surfaceBg = findViewById(R.id.surface_background);
		
		back = findViewById(R.id.myplan_back);
		menumore = findViewById(R.id.myplan_detail_menu_moreoverflow);
		
		if(!iseditable){//如果不能编辑
			userIcon.setVisibility(View.VISIBLE);
			NetUtil.setImageIcon(planDetail.getUserid(), userIcon, true, false);
		}

		//绑定计划详情
		title = findViewById(R.id.myplan_detail_title);
		content = findViewById(R.id.myplan_detail_content);
		startTime = findViewById(R.id.myplan_detail_starttime);
		endTime = findViewById(R.id.myplan_detail_endtime);
		permissionView = findViewById(R.id.myplan_detail_date_permission);
		formView = findViewById(R.id.myplan_detail_formview);
		
		timePb = findViewById(R.id.myplan_detail_time_pb);
		// The caller's percent is shown at once; endExecute later replaces it with the value
		// getTimePct computes.
		timePb.setProgress(progressBarValue);
		
		calendar = findViewById(R.id.myplan_start_end_time);
		
		if(progressBarValue>100){
			timePb.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_horizontal_1));
		}
		
		formView.setIsClickable(true);//可以点击
		// A FormView tap moves the pager without smooth scrolling, and the page listener in
		// initViewPager moves FormView back, so each follows the other.
		formView.setChangePositionCallback(new FormView.ChangePositionCallback() {

			@Override
			public void currentPosition(int position) {
				viewPager.setCurrentItem(position,false);
			}
		});
		
		scrollRootView.setScrollRootViewListener(new ScrollRootView.ScrollRootViewListener() {
			
			@Override
			public void onScrollChange(int scrollx, int scrolly) {
				// The fade distance is recomputed on every scroll because layout heights are known
				// only after measuring; it is the header height minus the action bar height.
				scrollRootView.mTopScrollHeight = scrollLayout.getHeight()  - actionBar.getHeight();
				float alpha = scrolly / (float)scrollRootView.mTopScrollHeight;
				// A negative ratio returns early and leaves both views as they are.
				if(alpha < 0){
					return;
				}
				actionBar.setAlpha(alpha);
				
				// Example: header 600 and bar 100 give 500; scrolly 250 gives alpha 0.5,
				// colorValue 70 and the string #70000000, whose digits Color.parseColor reads as
				// hex ARGB. From alpha near 0.79 colorValue reaches 99 and the color is pinned to
				// #aa000000.
				int colorValue = (int) (99 * alpha) + 21;//背景逐渐不透明,最高透明度再00000000到99000000范围内最适合
				String color = "#"+colorValue+"000000";
				if(colorValue >= 99){
					color = "#aa000000";//达到99后固定使用aa的透明度
				}
				surfaceBg.setBackgroundColor(Color.parseColor(color));
			};
		});
		
		if(iseditable){//如果是自己的计划
			surfaceImage.setOnClickListener(this);
		}
		attention.setOnClickListener(this);
		back.setOnClickListener(this);
		
		calendar.setOnClickListener(this);
		menumore.setOnClickListener(this);
		userIcon.setOnClickListener(this);
		attentionCount.setOnClickListener(this);
	}
	
	@Override
	protected void initData(){
		// The supervision count is read from the Intent copy before the database copy may replace
		// planDetail below; a null or empty count shows as 0.
		String attentionC = "0";
		if(!TextUtils.isEmpty(planDetail.getAttentionCount())){
			attentionC = planDetail.getAttentionCount();
		}
		attentionCount.setText(attentionC+"监督");
		
		// A locally stored plan with the same id takes precedence over the Intent copy for
		// everything that follows.
		PlanDetail pd = planDetailDao.findPlanDetail(String.valueOf(planDetail.getPlanid()));
		if(pd != null)
			planDetail = pd;

		//时间显示
		title.setText("#" + planDetail.getTitle() +"#");
		actionBarTitle.setText(planDetail.getTitle());//默认是计划的标题
		content.setText(planDetail.getContentdescribe());
		startTime.setText(planDetail.getStarttime());
		endTime.setText(planDetail.getEndtime());
		int permission = planDetail.getPermission();
		// Permission 1 is the private state (the menu then offers to make the plan public), and it
		// shows the lock marker.
		if(permission == 1){
			permissionView.setVisibility(View.VISIBLE);
		}else {
			permissionView.setVisibility(View.GONE);
		}
		
		//获取数据
		permissionView.postDelayed(new Runnable() {
			public void run() {
				requestFindCalendarDay(String.valueOf(planDetail.getPlanid()));
				requestFindPlanUnitFromServer(String.valueOf(planDetail.getPlanid()));
				requestFindLikeInthisUser(AppPrefs2.getUserId(), String.valueOf(planDetail.getPlanid()));
			}
		}, 500);
		
		// Falls back to the surfaceicon image when surfaceplot could not be shown.
		boolean isshow = FileUtil.setNetWorkImageBitmap(this, surfaceImage, planDetail.getSurfaceplot(), "");//默认显示图
		if(!isshow){//默认圖片没有就显示头图，头图也有没有就显示默认背景
			FileUtil.setNetWorkImageBitmap(this, surfaceImage, planDetail.getSurfaceicon(), "");
		}
		
		addPlanunitButton.setOnClickListener(this);
		
		Animation animation=AnimationUtils.loadAnimation(this, R.anim.music_lyric_bottom_out);//载入动画文件
		// The loaded animation is started on the viewPager at the end of this method.
		animation.setFillEnabled(true);//保持状态
		
        //点击后，把提醒的未读条目全部设置为已读
        remindDao.resetReadState(String.valueOf(planDetail.getPlanid()));
        // After this plan's reminders are marked read above, callbacks registered for
        // message_type_remind are notified with a null payload.
        Order.notifyMessageCallBack(null, "message_type_remind");
		viewPager.startAnimation(animation);

	}
	
	/**
	 * 请求网络查询是否关注了
	 * @param userid 用户id
	 * @param planid 计划id
	 */
	private void requestIshaveAttention(String userid, String planid) {
		// A non-null parsed AttentionPlan means the server has a record; it is stored locally,
		// which findViews checks first next time. Errors are ignored, so the button keeps its
		// current text.
		NetDao.findAttentionPlan(userid, planid, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response : " + response.toString());
				AttentionPlan attentionPlan = JSON.parseObject(response.toString(), AttentionPlan.class);
				if(attentionPlan != null){
					isAttention = true;
					attention.setText("取消监督");
					attentionPlanDao.add(attentionPlan);
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}
	
	/**
	 * 向服务器请求计划的CalendarDay
	 * @param planid 计划id
	 */
	public void requestFindCalendarDay(String planid) {
		// Each response replaces calendarDays as a whole and re-indexes it; an error leaves the
		// previous list in place.
		NetDao.findCalendarDayList(planid, new Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				Log.d(TAG, "response : " + response.toString());
				List<CalendarDay> calendarDayList = JSON.parseArray(response.toString(), CalendarDay.class);
				calendarDays.clear();
				calendarDays.addAll(calendarDayList);
				transListToMap();
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}
	/**
	 * Date-keyed view of calendarDays, in the same yyyy-MM-dd form as DayUnit dates, read by the
	 * adapter's getItem when a page is first created.
	 */
	private HashMap<String, CalendarDay> daymaps = new HashMap<String, CalendarDay>();
	/**
	 * Pads month and day to two digits, so month 3 and day 5 give "-03-05". The map is never
	 * cleared, so entries are only added or overwritten by date.
	 */
	public void transListToMap(){
		for(CalendarDay cdday: calendarDays){
			String month = "" + cdday.getMonth();
			if(cdday.getMonth() < 10)
				month = "0"+ month;
			String day = "" + cdday.getDay();
			if(cdday.getDay() < 10)
				day = "0" + day;
			String date = cdday.getYear() + "-" + month + "-" +day;
			daymaps.put(date, cdday);
		}
	}
	
	/**
	 * 从服务器获取当前计划的所有计划单元
	 * 如果没有网络，则用本地缓存的数据直接处理显示
	 */
	public void requestFindPlanUnitFromServer(final String planid) {
		// Two caches are involved: the bare plan id holds processed DayUnit JSON, written in
		// onPostExecute, and planid_array holds the raw server array of plan units.
		if(!NetUtil.hasNetwork(this)){//如果没有网络
			if(!getDayUnitFromCache(planid)){//如果没有缓存
				// Offline with no usable day units, the raw array cached under planid_array is
				// processed instead; when that is absent too, the task runs with null.
				JSONArray cacheJsonArray = aCache.getAsJSONArray(planid+"_array");
				List<PlanDetailUnit> cacheListData = cacheJsonArray == null ? null : 
					JSON.parseArray(cacheJsonArray.toString(), PlanDetailUnit.class);
				new MyOpenTask().execute(cacheListData);
			}
		}else{
			// The raw cache is read before the request so that the response can be compared with
			// it by size.
			final JSONArray cacheJsonArray = aCache.getAsJSONArray(planid+"_array");
			final List<PlanDetailUnit> cacheListData =  cacheJsonArray == null ? null : 
				JSON.parseArray(cacheJsonArray.toString(), PlanDetailUnit.class);
			NetDao.findPlanUnitList(planid, new Listener<JSONArray>() {

				@Override
				public void onResponse(JSONArray response) {
					Log.d(TAG, "response : " + response.toString());
					List<PlanDetailUnit> listData = JSON.parseArray(response.toString(), PlanDetailUnit.class);
					
					// Server data is processed when it parses and either nothing is cached or the
					// unit count changed; the raw response then replaces the cache.
					if(listData != null && (cacheListData == null || listData.size()!=cacheListData.size())){//如果从服务器拉取数据成功，则执行对计划单元界面显示的处理
						new MyOpenTask().execute(listData);
						aCache.put(planid+"_array", response);
					}else{
						if(listData == null)
							Toast.makeText(MyPlanDetailActivity.this, "获取计划动态列表失败", Toast.LENGTH_SHORT).show();
						else if(!getDayUnitFromCache(planid)){//如果没有缓存
							new MyOpenTask().execute(listData);
							aCache.put(planid+"_array", response);
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(MyPlanDetailActivity.this, "请求数据失败", Toast.LENGTH_SHORT).show();
					error.printStackTrace();
				}
			});
		}
	}

	/**
	 * 没有网络，或者服务器数据和本地一样时调用
	 * 如果用户已经创建了dayUnit则直接从Cache中拉取
	 * @param planid  计划id
	 * @return 如果以前有缓存则返回true,否则返回false
	 */
	private boolean getDayUnitFromCache(String planid) {
		// Accepts the cached DayUnits and renders them through endExecute, returning true; returns
		// false when nothing is cached or the cache looks stale against the plan's elapsed days.
		boolean result = false;
		String dayUnitString = aCache.getAsString(planid);
		List<DayUnit> dayUnitList = dayUnitString == null ? null : JSON.parseArray(dayUnitString, DayUnit.class);
		
		Integer[] result1 = new Integer[3];
		getTimePct(result1);
		// Example for a 10-day plan on its third day (result1[1] = 2): 3 cached units match days
		// plus one and are used, 10 units are not below the total and are used, and 5 units are
		// rejected.
		if(dayUnitList == null || (dayUnitList.size() < result1[2] && dayUnitList.size() != (result1[1]+1))){
			//不需要操作
		}else{
			result = true;
			if(dayUnitList!=null){//如果有dayUnit
				endExecute(result1, dayUnitList);
			}
		}
		return result;
	}
	
	/**
	 * 请求网络：这个用户对该计划的点赞列表
	 * @param userid
	 * @param planid
	 */
	public void requestFindLikeInthisUser(String userid, String planid) {
		NetDao.findLikeList(userid, planid, new Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				Log.d(TAG, "response : " + response.toString());
				List<Like> likeList = JSON.parseArray(response.toString(), Like.class);
				ZensatraApplication.myLikes.clear();
				ZensatraApplication.myLikes.addAll(likeList);
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	/**
	 * 获取计划的时间进度
	 * @param pct 模板=[0]获取计划进度、[1]获取计划进行的天数、[2]计划总天数
	 */
	private void getTimePct(Integer[] pct) {
		// Fills pct as [percent, days since start, total days]. On ParseException pct[0] and
		// pct[1] stay unset and pct[2] is 0.
		int totaldays =0 ;
		try {
			
			int days = DateUtil.daysBetween(planDetail.getStarttime(), DateUtil.generateTime(System.currentTimeMillis()));
			pct[1] = days;
			totaldays = DateUtil.daysBetween(planDetail.getStarttime(), planDetail.getEndtime())+1;
			// Example: today 4 days after the start of a plan whose end is 9 days after its start
			// gives totaldays 10 and (4+1)/10*100 = 50; 12 days in gives 130, which callers read
			// as finished.
			pct[0] =  (int) ( (float)(days+1)/totaldays * 100);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		pct[2] = totaldays;
	}
	
	/**
	 * Builds the day units off the UI thread: the combined plan units are kept in newListData
	 * between doInBackground and onPostExecute, and the result array is the time progress from
	 * getTimePct.
	 */
	private class MyOpenTask extends AsyncTask<List<PlanDetailUnit>, Integer, Integer[]>{
		
		private  int[] location = new int[2];
		private  List<PlanDetailUnit> newListData;
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected Integer[] doInBackground(List<PlanDetailUnit>... params) {
			// Runs on the worker thread; the combined list is stored in the field because
			// onPostExecute, which runs on the UI thread, only receives the progress array.
			newListData  = PlanUnitDataUtil.againCombinationData(params[0], planDetail);
				Integer[] pct = new Integer[3];
				getTimePct(pct);
				return pct;
		}
		
		@Override
		protected void onPostExecute(Integer[] result) {
			super.onPostExecute(result);
			List<DayUnit> dayUnits = PlanUnitDataUtil.convertPlanUnitToDayUnit(newListData);
			// Cached under the bare plan id, the key that getDayUnitFromCache reads, and before
			// endExecute reverses the list.
			aCache.put(String.valueOf(planDetail.getPlanid()), JSON.toJSONString(dayUnits));
			endExecute(result, dayUnits);
		}
	}
	
	/**
	 * 对界面显示的处理的收尾工作
	 * @param result
	 * @param dayUnits
	 */
	private void endExecute(Integer[] result, List<DayUnit> dayUnits) {
		// Shared end step of the cache path and the task path: it hides the loading bar and
		// reveals the content.
		myplan_detail_progress.setVisibility(View.GONE);
		scrollRootView.setVisibility(View.VISIBLE);
		
		timePb.setProgress(result[0]);
		
		// Once the plan is past its end, its alarms are deleted and adding units is blocked.
		if(result[0] > 100){
			AlarmDao alarmDao = new AlarmDao(MyPlanDetailActivity.this);
			alarmDao.delete(String.valueOf(planDetail.getPlanid()));
			timePb.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_horizontal_1));
			addPlanunitButton.setVisibility(View.GONE);
		}
	
		Collections.reverse(dayUnits);//翻转一下，使得最Plandetail界面的ViewPager在最左边
		// The pager is built before FormView gets its data: the current day number (days elapsed
		// plus one) and the total, e.g. 5 of 10, then the same reversed list object the adapter
		// holds.
		initViewPager(dayUnits);
		
		//viewPager加载完成后再添加formView
		formView.setData(result[1] + 1, result[2]);
		formView.setDayUnitList(dayUnits);
	}

	/**
	 * 初始化ViewPager
	 * @param dayUnits
	 */
	private void initViewPager(List<DayUnit> dayUnits) {
		// The adapter keeps this list as dayUnitsList, so its page order is the reversed order
		// from endExecute.
		planDetailViewPagerAdapter = new PlanDetailViewPagerAdapter(getSupportFragmentManager(), dayUnits);
		viewPager.setAdapter(planDetailViewPagerAdapter);
		
		// Without a target date the last page is shown; with one, the first page whose date
		// matches is selected, and no match or a parse failure leaves the pager's default page.
		if(TextUtils.isEmpty(planunitDate)){//没有值，则显示最后一个值
			viewPager.setCurrentItem(dayUnits.size() -1);
		}else{
			try {
				planunitDate = DateUtil.generateTime(DateUtil.getTime(planunitDate), "yyyy-MM-dd");
				for (int i = 0; i < dayUnits.size(); i++) {
					if(planunitDate.equals(dayUnits.get(i).getDate())){
						viewPager.setCurrentItem(i);
						break;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The tab strip is attached only after the adapter is set.
		pagerSlidingTabStrip.setViewPager(viewPager);
		
		viewPager.addOnPageChangeListener(new OnPageChangeListener() {//滑动时fromView同步移动
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Passes the fractional scroll position so FormView moves along with the swipe
				// rather than jumping when the page settles.
				formView.setCurrentPotion(position, positionOffset);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Application-wide flag set elsewhere; it is cleared before refetching so that one change
		// causes only one reload.
		if(ZensatraApplication.isUpdateCalendarDay){
			ZensatraApplication.isUpdateCalendarDay = false;
			requestFindCalendarDay(String.valueOf(planDetail.getPlanid()));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open picture popup and consumes the key; only when none is
			// showing does the activity handle back.
			if(scannerPicturePopupWindow != null && scannerPicturePopupWindow.isShowing()){
				scannerPicturePopupWindow.dismissPopupWindow();
				res = true;
			}else{
				res = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			res = super.onKeyDown(keyCode, event);
			break;
		}
		return res;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myplan_back://返回
			finish();
			break;
		case R.id.myplan_detail_menu_moreoverflow:
			showPopupMenuView();
			break;
		case R.id.add_planunit_button:
			// The add screen gets the plan id and title, and its result returns as
			// ACTIVITY_RESULT_ADD_PLAN_UNIT.
			Intent intent = new Intent(this,AddPlanUnitActivity.class);
			intent.putExtra(IntentKey.INTENT_PLAN_ID, planDetail.getPlanid());
			intent.putExtra(IntentKey.INTENT_PLAN_TITLE, planDetail.getTitle());
			startActivityForResult(intent, ACTIVITY_RESULT_ADD_PLAN_UNIT);
			overridePendingTransition(R.anim.popup_show, R.anim.popup_dismiss);
			break;
		case R.id.myplan_image_background:
			showChangeSurfaceImage();
			break;
		case R.id.myplan_attention://关注/取消监督
			// Adding supervision happens at once, while removing it goes through a confirmation
			// dialog.
			if(!isAttention){
				requestAddAttentionPlan(AppPrefs2.getUserId(), AppPrefs2.getUserName(), String.valueOf(planDetail.getPlanid()));
				break;
			}
			showDeleteAttentionConfirmDialog();
			break;
		case R.id.myplan_detail_date_attentioncount://监督
			IntentUtil.toSupervisionActivity(this, String.valueOf(planDetail.getPlanid()));
			break;
		case R.id.myplan_start_end_time://计划的起始时间，点击出现计划的日历显示
			// Passes the current calendarDays list, which may still be empty if the calendar
			// response has not arrived.
			IntentUtil.toCalendarActivity(this, calendarDays, String.valueOf(planDetail.getPlanid()), 
					planDetail.getStarttime(), planDetail.getEndtime(), iseditable);
			break;
		case R.id.myplan_detail_usericon:
			IntentUtil.toUserDetail(this, planDetail.getUserid());
			break;
		default:
			break;
		}
	}
	
	private void requestAddAttentionPlan(final String userid, final String username, final String planid) {
		// Code 1 means success; the local record is then built from the arguments rather than from
		// the response, and the button switches to the cancel text.
		NetDao.addAttentionPlan(userid, username, planid, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response : " + response.toString());
				com.alibaba.fastjson.JSONObject jo = JSON.parseObject(response.toString());
				int code = jo.getIntValue("code");
				if(code == 1){
					isAttention = true;
					attention.setText("取消监督");
					AttentionPlan attentionPlan = new AttentionPlan();
					attentionPlan.setUserid(userid);attentionPlan.setUsername(username);attentionPlan.setPlanid(planid);
					attentionPlanDao.add(attentionPlan);
					Toast.makeText(MyPlanDetailActivity.this, "已监督", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(MyPlanDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(MyPlanDetailActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void requestDeleteAttentionPlan(String userid, final String planid) {
		// On code 1 the local record is removed by plan id; unlike adding, a success shows no
		// toast.
		NetDao.deleteAttentionPlan(userid, planid, new Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response : " + response.toString());
				com.alibaba.fastjson.JSONObject jo = JSON.parseObject(response.toString());
				int code = jo.getIntValue("code");
				if(code == 1){
					isAttention = false;
					attention.setText("监督");
					attentionPlanDao.delete(planid);
				}else{
					Toast.makeText(MyPlanDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(MyPlanDetailActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 显示删除监督的确认框
	 */
	private void showDeleteAttentionConfirmDialog() {
		dialog = new Dialog(this, R.style.NobackDialog);
		View view = View.inflate(this, R.layout.dialog_deleteattention_confirm, null);
		RelativeLayout cancel = view.findViewById(R.id.dialog_deleteattention_cancel_rl);
		RelativeLayout ok = view.findViewById(R.id.dialog_deleteattention_confirm_rl);
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request is sent before the dialog closes, and the button text changes only
				// in the server callback.
				requestDeleteAttentionPlan(AppPrefs2.getUserId(), String.valueOf(planDetail.getPlanid()));
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	/**
	 * 手动选择封面
	 */
	private void showChangeSurfaceImage() {
		dialog = new Dialog(this, R.style.NobackDialog);
		View view = View.inflate(this, R.layout.dialog_change_surface, null);
		
		LinearLayout change = view.findViewById(R.id.change_surface_plot);
		LinearLayout cancel = view.findViewById(R.id.change_cancel);
		
		change.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent(MyPlanDetailActivity.this, MyAlbumActivity.class);
				intent.putExtra(IntentKey.INTENT_SELECT_ALBUM_SINGLE, true);
				// Opens the album for a single pick; the result returns as ACTIVITY_RESULT_GALRY.
				startActivityForResult(intent, ACTIVITY_RESULT_GALRY);
				dialog.dismiss();
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bm;
		switch (requestCode) {
		case ACTIVITY_RESULT_GALRY:
			if (data != null) {
				if(data.getData() != null){
					Uri localUri = data.getData();
					// displayName keeps the last path segment for the crop branch, which runs in a
					// later onActivityResult call.
					displayName = localUri.getPath().substring(localUri.getPath().lastIndexOf("/")+1); 
					//图片大小按照1200*1200进行缩放，并返回bitmap形式进行裁剪，之后保存图片
					bm = FileUtil.compressUserIcon(1200, localUri.getPath());
	
					Intent cropimage = new Intent(this,CropImageActivity.class);
					// The bitmap is passed through the static IntentKey.cropBitmap rather than the
					// Intent, and the crop branch reads the same field back.
					IntentKey.cropBitmap = bm;
					startActivityForResult(cropimage, ACTIVITY_RESULT_CROPIMAGE);
				}
			}
			break;
		case ACTIVITY_RESULT_CROPIMAGE://裁剪完成
			if(IntentKey.cropBitmap != null){
				// Names that contain Chinese are replaced by their hashCode digits, and names
				// longer than 64 characters keep their second half; 100 characters keep the last
				// 50.
				if(EncodingConvert.isContainsChinese(displayName)){
					displayName=""+displayName.hashCode();
				}else if(displayName.length() > 64){
					displayName = displayName.substring(displayName.length()/2);
				}
				displayName = "surface_" + displayName;//裁剪后的封面作为背景
				// The file goes into the app-private images directory that Context.getDir returns,
				// with the surface_ prefix.
				String savePath = this.getDir("images",Context.MODE_PRIVATE).getPath() + File.separator + displayName;
				FileUtil.saveOutput(IntentKey.cropBitmap, savePath);//保存裁剪后的Bitmap为图片作为背景
				//展示上传后的图片  
				surfaceImage.setImageBitmap(IntentKey.cropBitmap);
				
				//上传数据到服务器
				NetUtil.uploadPlanSurface(this, planDetail.getPlanid(), savePath,
						new UploadListener() {
							// The server returns the stored cover URLs, which replace the model's
							// values and are written to the database; the flag tells other screens
							// that the plan changed.
							@Override
							public void uploadSuccess(String jsonstring) {
								Toast.makeText(MyPlanDetailActivity.this, "上传封面成功", Toast.LENGTH_SHORT).show();
								ZensatraApplication.isChangePlanPermission = true;
								Log.d(TAG, "jsonstring:" + jsonstring);
								com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(jsonstring);
								String surfaceplot = jsonObject.getString("surfaceplot");
								String surfaceicon = jsonObject.getString("surfaceicon");
								planDetail.setSurfaceplot(surfaceplot);
								planDetail.setSurfaceicon(surfaceicon);
								planDetailDao.updatePlanDetail(planDetail);
							}

							@Override
							public void uploadFailed() {
								Toast.makeText(MyPlanDetailActivity.this, "上传封面失败", Toast.LENGTH_SHORT).show();
							}
						}
				);
				
			}
			break;
		case ACTIVITY_RESULT_ADD_PLAN_UNIT:
			// The new unit goes into the fragment of the last page. fragments holds only pages
			// created through getItem, so a page that is missing from the map, or an empty list
			// (key -1), gives null and nothing is added.
			if(data != null && planDetailViewPagerAdapter != null){
				PlanDetailUnit planDetailUnit = (PlanDetailUnit)data.getSerializableExtra(IntentKey.INTENT_EXTAR_PLANUNIT);
				int position = planDetailViewPagerAdapter.dayUnitsList.size();
				PlanDetailFragment fragment = (PlanDetailFragment) planDetailViewPagerAdapter.fragments.get(position-1);//添加到计划今天的item
				if(fragment != null){
					fragment.myPlanAdapter.addData(planDetailUnit);
					fragment.showListView();
				}	
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 显示菜单
	 * 如果是自己创建的计划显示所有条目
	 * 如果是关注的计划显示日历主题的条目
	 */
	private void showPopupMenuView() {
		// Builds a fresh popup on every open; the click listeners dismiss through the popupwindow
		// field, which is assigned further down before the popup can be shown.
		View contentview = View.inflate(this, R.layout.popup_plandetail_menu, null);
		TextView inviteAttention = contentview.findViewById(R.id.popupwindow_plandetail_menu_attention);
		TextView delete = contentview.findViewById(R.id.popupwindow_plandetail_menu_delete);
		TextView permission = contentview.findViewById(R.id.popupwindow_plandetail_menu_permission);
		TextView calendar = contentview.findViewById(R.id.popupwindow_plandetail_menu_calendar);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) calendar.getLayoutParams();
		// Other users' plans hide delete, privacy and invite, drop the calendar item's bottom
		// margin and relabel it as viewing the daily themes.
		if(!iseditable){//别人的计划
			delete.setVisibility(View.GONE);
			permission.setVisibility(View.GONE);
			inviteAttention.setVisibility(View.GONE);
			params.bottomMargin = 0;
			calendar.setLayoutParams(params);
			calendar.setText("查看每日主题");
		}
		
		if(planDetail.getPermission() == 1){
			permission.setText("设置为公开计划");
		}else{
			permission.setText("设置为私有计划");
		}
		
		inviteAttention.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				IntentUtil.toSelectFriendActivity(MyPlanDetailActivity.this, planDetail);
				popupwindow.dismiss();
			}
		});
		delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDeleteConfirmDialog();
				popupwindow.dismiss();
			}
		});
		permission.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int permission = 0;
				// Private plans are made public right away; making a plan private needs VIP, so a
				// user whose VIP value is 0 gets the upgrade dialog and no request is sent.
				if(planDetail.getPermission() == 1){
					permission = 0;
					requestChangePermission(permission, AppPrefs2.getUserId(), String.valueOf(planDetail.getPlanid()));
				}else if(AppPrefs2.getUserVip() == 0){//不是VIP用户需要弹出框询问是否开通VIP
					showChangePermissionDialog();
				}else{
					permission = 1;
					requestChangePermission(permission, AppPrefs2.getUserId(), String.valueOf(planDetail.getPlanid()));
				}
				popupwindow.dismiss();
			}
		});
		calendar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				IntentUtil.toCalendarActivity(MyPlanDetailActivity.this, calendarDays, String.valueOf(planDetail.getPlanid()), 
						planDetail.getStarttime(), planDetail.getEndtime(), iseditable);
				popupwindow.dismiss();
			}
		});
		
		// Focusable with a transparent background so that touches outside close the popup.
		popupwindow = new PopupWindow(contentview,getResources().getDimensionPixelSize(R.dimen.detail_menu_width), LayoutParams.WRAP_CONTENT);
		popupwindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		popupwindow.setFocusable(true);
		popupwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		int[] location = new int[2];
		rootView.getLocationInWindow(location);//本地location[1]为0
		// Anchored to the top right, 10 px from the right edge and 110 px below the status bar.
		popupwindow.showAtLocation(rootView, Gravity.RIGHT | Gravity.TOP, 10, PhoneInfoUtil.getStatusBarHeight(this)+110);
		
		Animation scaleAt = new AlphaAnimation(0.0f, 1.0f);
		scaleAt.setDuration(200);
		scaleAt.setFillEnabled(true);
		scaleAt.setInterpolator(new DecelerateInterpolator());
		
		contentview.startAnimation(scaleAt);
	}
	
	/**
	 * 提示改变计划的权限的对话框
	 */
	private void showChangePermissionDialog() {
		// Offers upgrading or getting an invite code; upgrading only shows a toast here.
		dialog = new Dialog(this, R.style.NobackDialog);
		View view = View.inflate(this, R.layout.dialog_changepermission, null);
		Button button = view.findViewById(R.id.dialog_changepms_button);
		Button obtainCode = view.findViewById(R.id.dialog_changepms_obtain_code);
		
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Toast.makeText(MyPlanDetailActivity.this, "充值功能暂未开通", Toast.LENGTH_SHORT).show();
			}
		});
		obtainCode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// dismiss runs before showShuomingDialog reassigns dialog; reversing the two would
				// dismiss the new dialog instead of this one.
				dialog.dismiss();
				showShuomingDialog();
			}
		});
		
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * 说明
	 */
	private void showShuomingDialog() {
		dialog = new Dialog(this, R.style.NobackDialog);
		View view = View.inflate(this, R.layout.dialog_invite_shuoming, null);

		TextView ok = view.findViewById(R.id.dialog_sm_ok);
		
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * 删除确认提示对话框
	 */
	private void showDeleteConfirmDialog(){
		// Confirms plan deletion; the server call starts only after the delete button is pressed.
		dialog = new Dialog(this, R.style.NobackDialog);
		View view = View.inflate(this, R.layout.dialog_delet_plan, null);
		TextView cancel = view.findViewById(R.id.dialog_cancel);
		TextView delete = view.findViewById(R.id.dialog_delete_plan);
		
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				
				NetDao.deletePlan(AppPrefs2.getUserId(), planDetail.getPlanid(), new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "response : " + response.toString());
						int code = JSON.parseObject(response.toString()).getIntValue("code");
						// Only on code 1 is the local plan row removed and the application-wide
						// flag set for other screens before the activity finishes.
						if(code == 1 ){
							planDetailDao.deletePlanByid(String.valueOf(planDetail.getPlanid()));//删除本地缓存
							
							Toast.makeText(MyPlanDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
							ZensatraApplication.isAddOrDeleteNewPlan = true;
							finish();
						}else{
							Toast.makeText(MyPlanDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
						}	
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MyPlanDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * 请求服务器修改计划的权限，成功后保存到本地
	 * @param permission
	 * @param userid
	 * @param planid
	 */
	private void requestChangePermission(final int permission,final String userid, final String planid) {
		// The server's message is shown on success and failure alike; only code 1 updates the
		// model, the database, the marker and the shared flag. Network errors are ignored.
		NetDao.changePlanPermission(permission, userid, planid, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "response : " + response.toString());
				com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response.toString());
				int code = jsonObject.getIntValue("code");
				String message = jsonObject.getString("message");
				Toast.makeText(MyPlanDetailActivity.this, message, Toast.LENGTH_SHORT).show();
				if(code == 1 ){
					ZensatraApplication.isChangePlanPermission = true;
					planDetail.setPermission(permission);
					planDetailDao.updatePlanDetail(planDetail);
					if(permission == 1){
						permissionView.setVisibility(View.VISIBLE);
					}else{
						permissionView.setVisibility(View.GONE);
					}
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}
	
	/**
	 * Keeps created fragments by position in its own map, which onActivityResult reads to reach a
	 * page's list adapter.
	 */
	private class PlanDetailViewPagerAdapter extends FragmentPagerAdapter {
		public  Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
		public List<DayUnit> dayUnitsList;
		
		public PlanDetailViewPagerAdapter(FragmentManager fm, List<DayUnit> dayUnits){
			super(fm);
			dayUnitsList = dayUnits;
			// When the FragmentManager already holds fragments, such as after recreation, each is
			// re-bound to the DayUnit at its index; these are not put into the fragments map.
			List<Fragment> fragments2 = fm.getFragments();
			if(fragments2 != null){
				for (int i = 0; i < fragments2.size(); i++) {
					PlanDetailFragment fragment = (PlanDetailFragment) fragments2.get(i);
					// The last colon-separated part of the tag is read as the page index, and a
					// non-numeric part is skipped through the caught NumberFormatException.
					String[] strs = fragment.getTag().split(":");
					try {
						int index = Integer.parseInt(strs[strs.length - 1]);
						if(index >= 0 && index < dayUnits.size()){
							DayUnit dayUnit = dayUnits.get(index);
							fragment.setDayUnit(planDetail, dayUnit, scrollRootView,iseditable);
						}
					} catch (NumberFormatException e) {
					}
				}
			}
		}
		
		@Override
		public Fragment getItem(int position) {
			// Creates each page once and reuses it; the CalendarDay is attached only at creation,
			// so a page built before daymaps is filled keeps none.
			Fragment fragment = fragments.get(position);
			DayUnit dayUnit = dayUnitsList.get(position);
			if(fragment == null){
				fragment = new PlanDetailFragment(planDetail, dayUnit, scrollRootView,iseditable);
				CalendarDay calendarDay = daymaps.get(dayUnit.getDate());
				if(calendarDay!=null)
					((PlanDetailFragment) fragment).setCalendarDay(calendarDay);
				fragments.put(position, fragment );
			}
			return fragment;
		}
		
		@Override
		public int getCount() {
			return dayUnitsList.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Turns a DayUnit date such as yyyy-03-05 into "3月 05": the month loses its leading
			// zero through parseInt, while the day keeps it.
			String[] strings = dayUnitsList.get(position).getDate().split("-");
			int month = Integer.parseInt(strings[1]);
			return month + "月 " + strings[2];
		}
	}
	
}

/*
 * Lets the user move the plan named by the intent into one of their locally stored plan groups, or
 * create a new group first. The list comes from PlanGroupDao for the current user id. Tapping a
 * row stores it in selectedGroup and redraws the list so the highlight follows. Creating a group
 * calls the server, saves the returned group locally, appends it to the list and posts a
 * MovePlanGreateGroupEvent. Moving calls the server, and only on a body code of "1" does it update
 * the local plan's group and close the screen.
 */
package com.zensatra.superplan.activity.plan;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.event.MovePlanGreateGroupEvent;
import com.zensatra.superplan.bean.model.PlanGroup;
import com.zensatra.superplan.bean.response.CreatePlanGroupRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetDao2;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import api.constants.IntentExtras;
import app.db.PlanGroupDao;
import app.util.AppPrefs2;
import app.util.UiHelper;

public class MovePlanActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView createGroupButton;
	private TextView confirmMoveButton;
	private RecyclerView groupList;
	private PlanGroupDao planGroupRepo;
	private GroupAdapter groupAdapter;
	/**
	 * Null until a row is tapped. The move button refuses to send while it is null, and convert
	 * compares its group id with each row to choose the background colour.
	 */
	private PlanGroup selectedGroup;
	/**
	 * Read from the intent in initData, with 0 when the extra is absent.
	 */
	private Long planId;
	
	/**
	 * Sends the new name to the server. On a code other than "1" only the server message is
	 * toasted, and on a transport failure nothing is shown.
	 */
	private void createGroup(String groupName) {
		NetDao2.createPlanGroup(this, groupName, new NetDao2.OnCreatePlanGroupListener() {
			
			@Override
			public void onSuccess(CreatePlanGroupRspBean r) {
				boolean code = "1".equals(r.getBody().getCode());
				CreatePlanGroupRspBean.BodyEntity body = r.getBody();
				if (code) {
					PlanGroup planGroup = body.getPlanGroup();
					// Saved locally before it is added to the list, so the group is also there the
					// next time the screen loads from PlanGroupDao.
					planGroupRepo.save(planGroup);
					groupAdapter.getData().add(planGroup);
					groupAdapter.notifyDataSetChanged();
					
					MovePlanGreateGroupEvent event = new MovePlanGreateGroupEvent();
					event.setPlanGroup(planGroup);
					EventBus.getDefault().post(event);
				} else {
					UiHelper.showToast(body.getMessage());						
				}
			}
			
			@Override
			public void onFailed(int code, String msg) {
			}
		});
	}
	
	/**
	 * Group id and plan id are passed to NetDao2 in that order, the reverse of this method's
	 * parameters. The server message is toasted for every code, but the local record is updated
	 * and the screen closed only on "1".
	 */
	private void movePlanToGroup(final Long planId, final Long groupId) {
		NetDao2.movePlanToGroup(this, groupId, planId, new NetDao.OnRequestDataListener() {
			
			@Override
			public void onSuccess(RequestData r) {
				boolean code = "1".equals(r.getBody().getCode());
				if (code) {
					planGroupRepo.updateGroupOfPlan(String.valueOf(planId), String.valueOf(groupId));
					finish();
				}
				UiHelper.showToast(r.getBody().getMessage());
			}
			
			@Override
			public void onFailed(int code, String msg) {
				UiHelper.showToast(msg);
			}
		});
	}
	
	/**
	 * Inner, non-static class, so convert can read and set the activity's selectedGroup and reach
	 * its resources.
	 */
	public class GroupAdapter extends BaseQuickAdapter<PlanGroup,BaseViewHolder> {
		
		private Drawable defaultGroupIcon;
		private Drawable groupIcon;
		
		public GroupAdapter(List<PlanGroup> data) {
			super(R.layout.item_move_plan_group, data);
			// Both icons are loaded once per adapter, not on every bind.
			defaultGroupIcon = getResources().getDrawable(R.drawable.move_plan_group_icon_default);	
			groupIcon = getResources().getDrawable(R.drawable.move_plan_group_icon_normal);
		}
		
		@Override
		protected void convert(BaseViewHolder viewHolder, final PlanGroup group) {
			viewHolder.setText(R.id.tv_group_name, group.getGroupName());
			TextView groupName = viewHolder.getView(R.id.tv_group_name);
			// the group with id 100000000 gets its own icon
			Drawable drawable = group.getGroupId().equals(Long.valueOf(100000000L)) ? defaultGroupIcon:groupIcon;
			groupName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

			//判断是否选中，选中的背景颜色不一样
			if (null != selectedGroup && selectedGroup.getGroupId().equals(group.getGroupId())) {
				viewHolder.setBackgroundColor(R.id.cl_content, getResources().getColor(R.color.plans_group_selected));
			} else {
				viewHolder.setBackgroundColor(R.id.cl_content, getResources().getColor(R.color.plans_group_normal));
			}

			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedGroup = group;
					// Redraws every row so the previous selection loses its highlight and the
					// newly tapped one gains it.
					notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_create_group:
				// The input callback runs on the positive button. An empty name only toasts a
				// warning and sends no request.
				new MaterialDialog.Builder(this)
						.title("新建计划组")
						.backgroundColorRes(R.color.start_dialog_background)
						.contentColorRes(R.color.start_dialog_content)
						.input("计划组名称", "", new MaterialDialog.InputCallback() {
							@Override
							public void onInput(MaterialDialog dialog, CharSequence input) {
								if (!TextUtils.isEmpty(input)) {
									createGroup(String.valueOf(input));
								} else {
									UiHelper.showToast("名称不能为空");
								}
							}
						}).positiveColor(getResources().getColor(R.color.dialog_positive_text)).show();
				break;
			case R.id.tv_move:
				// Without a selection nothing is sent. For example, tapping move on a freshly
				// opened screen only shows a toast.
				if (null != selectedGroup) {
					movePlanToGroup(planId, selectedGroup.getGroupId());
				} else {
					UiHelper.showToast("请选择一个位置");
				}
				break;
		}
	}

	@Override
	protected void onIRefresh() {
		// The list is loaded from local storage in initData, so pull-to-refresh only stops the
		// spinner.
		refreshLayout.setRefreshing(false);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_move_plan);
	}

	@Override
	protected void setListener() {
		createGroupButton.setOnClickListener(this);
		confirmMoveButton.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		groupList = findViewById(R.id.recyclerview);
		createGroupButton = findViewById(R.id.tv_create_group);
		confirmMoveButton = findViewById(R.id.tv_move);
	}

	@Override
	protected void initData() {
		planId = getIntent().getLongExtra(IntentExtras.planDetailId, 0l);
		
		planGroupRepo = new PlanGroupDao(this);
		groupAdapter = new GroupAdapter(planGroupRepo.queryByUserId(AppPrefs2.getUserId()));
		
		groupList.setLayoutManager(new LinearLayoutManager(this));
		groupList.setAdapter(groupAdapter);
	}

	@Override
	protected void settingActionBar(ActionBar actionBar) {
		actionBar.setTitle("选择移动位置");
		actionBar.setDisplayHomeAsUpEnabled(true);		
	}
}

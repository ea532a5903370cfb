/*
 * Lists the members of the plan whose id and owner id arrive in the intent, loading them from the
 * server at start and on each pull-to-refresh. Tapping a row opens that user's profile. When the
 * current user is the owner, the rows of other members show a kick-out button that opens a
 * confirmation dialog. Confirming hands off to KickoutConfirmListener and KickoutResultListener,
 * which read the package-visible planId and membersAdapter fields directly.
 */
package com.zensatra.superplan.activity.plan;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.response.UserInfoListData;
import com.zensatra.superplan.db.model.UserInfo;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.CommonUtils;

import api.constants.IntentExtras;
import app.util.AppPrefs2;
import app.util.Navigator;

public class PlanMembersActivity extends BaseActivity {
	

	private RecyclerView membersList;
	MembersAdapter membersAdapter;
	private String ownerId;
	
	Long planId;

	@Override
	protected void initData() {
		// Compared in convert with the user id from AppPrefs2 to decide whether kick-out buttons
		// appear.
		ownerId = getIntent().getStringExtra(IntentExtras.userId);
		// Defaults to 0 when the extra is missing. It is reused by every refresh and by the
		// kick-out request.
		planId = getIntent().getLongExtra(IntentExtras.planDetailId, 0l);
		loadMembers(planId);
	}

	@Override
	protected void initView() {
		membersList = findViewById(R.id.recyclerview);
		membersList.setLayoutManager(new LinearLayoutManager(this));
		membersAdapter = new MembersAdapter();
		membersList.setAdapter(membersAdapter);
	}
	
	@Override
	protected void onIRefresh() {
		super.onIRefresh();
		// The base refresh runs first, then the member list is requested again for the same plan.
		loadMembers(planId);
	}
	
	/**
	 * Both callbacks stop the refresh spinner. On success the whole adapter list is replaced with
	 * the server's list. On failure the rows already shown are kept.
	 */
	private void loadMembers(Long planId) {
		NetDao.findPlanMembers(this, planId, new NetDao.OnUserInfoListListener(){

			@Override
			public void onSuccess(UserInfoListData r) {
				refreshLayout.setRefreshing(false);
				membersAdapter.setNewInstance(r.getBody().getUserList());
			}

			@Override
			public void onFailed(int code, String msg) {
				refreshLayout.setRefreshing(false);
			}
			
		});
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_plan_members);
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void settingActionBar(ActionBar actionBar) {
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("计划成员");
	}

	
	class MembersAdapter extends
			BaseQuickAdapter<UserInfo, BaseViewHolder> {

		public MembersAdapter() {
			// Starts with no data, and loadMembers fills it through setNewInstance.
			super(R.layout.item_plan_member, null);
		}

		@Override
		protected void convert(final BaseViewHolder viewHolder, final UserInfo user) {
			CommonUtils.loadCircleImage(PlanMembersActivity.this, user.getSiconpath(), (ImageView)viewHolder.getView(R.id.iv_user_avater));
			viewHolder.setText(R.id.tv_nickname, user.getUsername());
			// only the plan owner may kick out other members
			if (ownerId.equals(AppPrefs2.getUserId())) {
				if (ownerId.equals(user.getUserid())) {
					// The owner's own row hides the button, so the owner is never offered a
					// kick-out of themselves.
					viewHolder.setVisible(R.id.tv_kickout, false);
				} else {
					viewHolder.setVisible(R.id.tv_kickout, true);
				}
			} else {
				// Visibility is set on every path because recycled row views would otherwise keep
				// the previous user's state.
				viewHolder.setVisible(R.id.tv_kickout, false);
			}
			
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Navigator.openUserInfoDetail(PlanMembersActivity.this, user.getUserid());
				}
			});
			
			viewHolder.getView(R.id.tv_kickout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmKickout(user.getUserid(), user.getUsername());
				}
			});
		}
	}
	
	/**
	 * The user id is captured in the listener, so confirming removes the member whose row was
	 * tapped. The name is used only in the dialog text.
	 */
	private void confirmKickout(final String userId, String userName) {
		new MaterialDialog.Builder(this)
		.backgroundColorRes(R.color.start_dialog_background)
		.contentColorRes(R.color.start_dialog_content)
		.content("确定把 " + userName + " 踢出去么？")
		.negativeText("取消")
		.positiveText("确定")
		.positiveColor(getResources().getColor(R.color.dialog_positive_text))
		.onPositive(new KickoutConfirmListener(this, userId))
		.show();		
	}
	

}

/*
 * Handles the positive button of the kick-out confirmation dialog by sending a request to remove
 * one member from the owner activity's plan, and passes the reply to a KickoutResultListener built
 * around this listener.
 */
package com.zensatra.superplan.activity.plan;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zensatra.superplan.netdao.NetDao;

class KickoutConfirmListener implements MaterialDialog.SingleButtonCallback {
	final PlanMembersActivity owner;
	final String userId;
	
	KickoutConfirmListener(PlanMembersActivity owner, String userId) {
		this.owner = owner;
		this.userId = userId;
	}
	
	@Override
	public void onClick(MaterialDialog dialog,
			DialogAction which) {
		NetDao.kickoutPlan(owner, userId, owner.planId, new KickoutResultListener(this));
	}
}

/*
 * Handles the server reply to a kick-out request. The server message is always toasted. When the
 * body code is "1", the kicked user's row is found by user id in the members adapter of the
 * activity reached through the confirm listener, and that row is removed. A transport failure only
 * toasts its message.
 */
package com.zensatra.superplan.activity.plan;

import android.annotation.SuppressLint;

import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.db.model.UserInfo;
import com.zensatra.superplan.netdao.NetDao;

import app.util.UiHelper;

class KickoutResultListener implements NetDao.OnRequestDataListener {
	final KickoutConfirmListener confirmListener;

	KickoutResultListener(KickoutConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	@Override
	@SuppressLint("Range")
	public void onSuccess(RequestData r) {
		UiHelper.showToast(r.getBody().getMessage());
		boolean code = "1".equals(r.getBody().getCode());
		if (code) {
			// Stays -1 when no row matches the user id, for example if the list was reloaded
			// meanwhile, and then nothing is removed.
			int position = -1;
			for (int i=0; i<confirmListener.owner.membersAdapter.getData().size(); ++i) {
				UserInfo user = confirmListener.owner.membersAdapter.getData().get(i);
				if (confirmListener.userId.equals(user.getUserid())) {
					position = i;
					break;
				}
			}
			if (position >= 0) {
				confirmListener.owner.membersAdapter.removeAt(position);
				confirmListener.owner.membersAdapter.notifyItemRemoved(position);
			}
		} 		
	}

	@Override
	public void onFailed(int code, String msg) {
		UiHelper.showToast(msg);
	}
}

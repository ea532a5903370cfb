/*
 * Gives its subclasses three optional lifecycle features plus a reusable progress dialog. A local
 * broadcast receiver for chat list updates is registered in onCreate and removed in onDestroy.
 * Default EventBus registration happens only when a subclass returns true from usesEventBus. A
 * swipe-refresh layout, if the subclass layout has one, is picked up after the view is created and
 * forwards pulls to onRefresh. Subclasses react by overriding the onChatInfoReceived, onRefresh
 * and usesEventBus hooks.
 */
package app.fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zensatra.superplan.R;
import com.zensatra.superplan.db.model.ChatListInfo;

import org.greenrobot.eventbus.EventBus;

import api.constants.IntentExtras;

abstract public class BaseFragment extends Fragment {

	/**
	 * Non-null exactly while the receiver is registered; the null checks in register and
	 * unregister rely on this so repeated calls neither register twice nor unregister twice.
	 */
	private ChatInfoReceiver chatInfoReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Created on the first showProgress call and reused afterwards, so later calls only change the
	 * message.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Stays null when the subclass layout has no view with id refresh_layout.
	 */
	protected SwipeRefreshLayout refreshLayout;

	protected void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Hook run when the user pulls the refresh layout; the default does nothing.
	 */
	protected void onRefresh() {
	}


	protected void registerChatReceiver() {
		if (chatInfoReceiver == null) {
			chatInfoReceiver = new ChatInfoReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(IntentExtras.notifyChatListInfo);

			broadcastManager = LocalBroadcastManager.getInstance(getActivity());
			broadcastManager.registerReceiver(chatInfoReceiver, intentFilter);
		}
	}

	/**
	 * The value is read once in onCreate to register and once in onDestroy to unregister, so a
	 * subclass should return the same value both times.
	 */
	protected boolean usesEventBus(){
		return false;
	}

	protected void showProgress(String message) {
		// Nothing is shown while the host activity is finishing.
		if (!getActivity().isFinishing()) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
			}
			progressDialog.setMessage(message);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	protected void unregisterChatReceiver() {
		if (chatInfoReceiver != null) {
			// Fetches the manager again from the current activity instead of relying on the stored
			// field.
			broadcastManager = LocalBroadcastManager.getInstance(getActivity());
			broadcastManager.unregisterReceiver(chatInfoReceiver);
			chatInfoReceiver = null;
		}
	}

	public void onChatInfoReceived(ChatListInfo chatListInfo) {
	}

	/**
	 * Handles only the notifyChatListInfo action, unpacking the ChatListInfo from the bundle extra
	 * and passing it to onChatInfoReceived.
	 */
	private class ChatInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (IntentExtras.notifyChatListInfo.equals(action)) {
				Bundle bundle = intent.getBundleExtra(IntentExtras.sendBundle);
				ChatListInfo bean = (ChatListInfo) bundle
						.getSerializable(IntentExtras.sendBundleChatListInfo);
				onChatInfoReceived(bean);
			} 
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterChatReceiver();

		if (usesEventBus()) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before any view exists, so chat updates can reach the subclass before
		// onViewCreated.
		registerChatReceiver();

		if (usesEventBus()) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		refreshLayout = view.findViewById(R.id.refresh_layout);
		if (refreshLayout != null) {
			refreshLayout.setColorSchemeColors(getResources().getColor(R.color.black), getResources().getColor(R.color.red),
					getResources().getColor(R.color.black));
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {

					BaseFragment.this.onRefresh();
				}
			});
		}
	}
}

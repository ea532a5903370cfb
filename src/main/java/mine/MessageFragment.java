/*
 * Lists the stored message sessions and reloads them from SessionDao on every resume and on each
 * local "notify_message_remind" broadcast. The receiver is registered with the view and
 * unregistered with it, so broadcast reloads only run while the list exists. Three fixed session
 * ids (comments, likes, new fans) open their own lists and get fixed titles. Any other id is
 * treated as a chat and opens the chat screen with its stored title and icon.
 */
package mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.model.SessionBean;
import com.zensatra.superplan.utils.IntentUtil;

import app.db.SessionDao;
import app.fragment.BaseFragment;
import app.util.AppPrefs2;
import app.util.Navigator;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * The messages tab: the sessions SessionDao holds (comments, likes, new fans and chats) with their
 * unread counts, and the system messages, reloaded on resume and when they change. A row opens its list
 * or the chat.
 */
public class MessageFragment extends BaseFragment {
    /**
     * One adapter lives as long as the fragment, and onCreateView attaches it to each newly
     * inflated list.
     */
    private final SessionAdapter adapter = new SessionAdapter();
    // sessions change while the tab shows (a chat push, read counts): "notify_message_remind", as Home's badge hears it
    private final BroadcastReceiver sessionsChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All sessions are read afresh rather than patching one row, so any counts the sender
            // changed show up.
            adapter.setList(new SessionDao(getContext()).findAll());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        RecyclerView list = view.findViewById(R.id.message_session_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // The bean is looked up by position at click time, so the click follows whatever the
        // latest reload put in the list.
        adapter.setOnItemClickListener((a, v, position) -> openSession(adapter.getItem(position)));
        view.findViewById(R.id.message_system).setOnClickListener(v -> Navigator.openSystemMessage(getActivity()));
        // Paired with the unregister in onDestroyView, so a recreated view registers once again
        // without leaving a second receiver behind.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(sessionsChanged, new IntentFilter("notify_message_remind"));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(sessionsChanged);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume picks up changes made while another screen was on top.
        adapter.setList(new SessionDao(getContext()).findAll());
    }

    private void openSession(SessionBean bean) {
        String userId = AppPrefs2.getUserId();
        // A switch on a String throws NullPointerException for a null session id.
        switch (bean.getSessionid()) {
            case "id_session_comment":
                Navigator.openCommentToMe(getActivity(), userId);
                break;
            case "id_session_like":
                // The like list gets the unread count as text, e.g. 3 becomes "3"; the comment and
                // fans lists get the user id instead.
                IntentUtil.toLikeToMeActivity(getActivity(), String.valueOf(bean.getNewMsgnumber()));
                break;
            case "id_session_fans":
                Navigator.openNewAddFans(getActivity(), userId);
                break;
            default:
                // Any id not listed above is taken as a chat session.
                Navigator.openChatDetail(getActivity(), bean.getSessionid(), bean.getTitle(), bean.getIcon());
        }
    }

    /**
     * The ids must match those in openSession, so a row's title and the screen it opens agree;
     * chats fall back to their stored title.
     */
    static String titleOf(SessionBean bean) {
        switch (bean.getSessionid()) {
            case "id_session_comment":
                return "评论";
            case "id_session_like":
                return "赞";
            case "id_session_fans":
                return "新粉丝";
            default:
                return bean.getTitle();
        }
    }

    static class SessionAdapter extends BaseQuickAdapter<SessionBean, BaseViewHolder> {
        SessionAdapter() {
            super(R.layout.item_message_session);
        }

        @Override
        protected void convert(BaseViewHolder holder, SessionBean item) {
            holder.setText(R.id.session_title, titleOf(item));
            holder.setText(R.id.session_additional, item.getAdditional() == null ? "" : item.getAdditional());
            // A count of zero or below leaves the badge text empty rather than showing 0.
            holder.setText(R.id.session_unread, item.getNewMsgnumber() > 0 ? String.valueOf(item.getNewMsgnumber()) : "");
        }
    }
}

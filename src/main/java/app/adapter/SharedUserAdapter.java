/*
 * List of the users a note is shared with, with paging through LoadMoreModule. Each row shows an
 * avatar and a name and opens the user's profile on tap. A remove icon shows only on the current
 * user's own row. The icon opens a note menu whose delete action calls NetNoteDao.removeSharedNote
 * for this note and user; on server code "1" the row is found again by user id and removed.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.db.model.UserInfo;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetNoteDao;
import com.zensatra.superplan.utils.CommonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.chad.library.adapter.base.module.LoadMoreModule;

import callback.DeleteMenuCallback;
import app.util.AppPrefs2;
import app.util.Navigator;
import app.util.NoteDialogs;
import app.util.UiHelper;

public class SharedUserAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder> implements LoadMoreModule {

    /**
     * The note whose sharing list is shown; it is sent with every removal request.
     */
    private String noteId;

    public SharedUserAdapter(String noteId) {
        super(R.layout.item_shared_user, null);
        this.noteId = noteId;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final UserInfo item) {
        final UserInfo user = item;
        CommonUtils.loadCircleImage(getContext(), item.getSiconpath(), (ImageView) holder.getView(R.id.avatar));
        holder.setText(R.id.nickname, item.getUsername());
        // 只在当前用户自己的条目上显示该图标
        boolean isSelf = item.getUserid().equals(AppPrefs2.getUserId());
        holder.setGone(R.id.remove_this_icon, !isSelf);
        holder.getView(R.id.remove_this_icon).setOnClickListener(view -> showRemoveDialog(user, view));
        holder.itemView.setOnClickListener(view -> openUserProfile(user, view));
    }

    private void showRemoveDialog(UserInfo item, View view) {
        boolean canDelete = !item.getUserid().equals(AppPrefs2.getUserId());
        NoteDialogs.showNoteMoreMenu(getContext(), view, canDelete, new DeleteMenuCallback() {
            @Override
            public void onDelete() {
                removeSharedUser(item.getUserid());
            }
        });
    }

    private void openUserProfile(final UserInfo userInfo, View view) {
        Navigator.openUserInfoDetail(getContext(), userInfo.getUserid());
    }

    private void removeSharedUser(final String userid) {
        NetNoteDao.removeSharedNote(getContext(), noteId, userid, new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData data) {
                if ("1".equals(data.getBody().getCode())) {
                    // Finds the row again by user id rather than keeping a position, since the
                    // list may change while the request is in flight; an id that is no longer
                    // there gives -1 and nothing is removed.
                    int index = indexOfUser(userid);
                    if(index >= 0) {
                        removeAt(index);
                    }
                } else {
                    // Any other code shows the server's message, and a network failure shows its
                    // error message.
                    UiHelper.showToast(data.getBody().getMessage());
                }
            }

            @Override
            public void onFailed(int httpCode, String errorMessage) {
                UiHelper.showToast(errorMessage);
            }
        });
    }

    /**
     * Linear search by user id; returns -1 when the id is absent.
     */
    private int indexOfUser(String userid) {
        for (int i = 0; i < getData().size(); i++) {
            if (userid.equals(getData().get(i).getUserid())) {
                return i;
            }
        }
        return -1;
    }

}

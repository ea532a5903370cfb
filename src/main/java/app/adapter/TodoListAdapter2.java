package app.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.EditTodoListEvent;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.TodoListItem;
import com.zensatra.superplan.utils.DateTimeUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import app.util.AppPrefs2;
import app.util.NoteDialogs;
import app.util.SoundPlayer;
import app.util.UiHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Displays todo entries with toggle, edit and delete actions.
 */
public class TodoListAdapter2 extends BaseQuickAdapter<TodoListItem, BaseViewHolder> {

    /**
     * Set once by the constructor; even when true, the delete button shows only on the current
     * user's own items.
     */
    private boolean canDelete = false;
    /**
     * Shared by all rows: set on ACTION_DOWN over any checkbox and cleared after the next checked
     * change handles it, so setChecked calls made while binding send no requests.
     */
    private boolean touched = false;

    public TodoListAdapter2(List<TodoListItem> data, boolean canDelete) {
        super(R.layout.item_todo_list2, data);
        this.canDelete = canDelete;
    }

    @Override
    protected void convert(BaseViewHolder holder, final TodoListItem item) {
        holder.setText(R.id.plan_list_title, item.getContent());
        TextView titleView = holder.getView(R.id.plan_list_title);
        CheckBox checkBox = holder.getView(R.id.plan_list_check);

        // getUserId() must not return null, since equals is called on it here and in the
        // listeners.
        if (AppPrefs2.getUserId().equals(item.getUserId())) {
            holder.setGone(R.id.plan_list_delete, !canDelete);
        } else {
            holder.setGone(R.id.plan_list_delete, true);
        }

        // Runs before this bind attaches its own change listener; a recycled checkbox may still
        // carry the previous row's listener, which ignores the change because touched is false.
        checkBox.setChecked(item.status == 1);

        if (item.getStatus() == 1) {
            // This adds the strike-through bit to the existing flags, while the else branch
            // clears only the strike-through bit.
            titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            titleView.setPaintFlags(titleView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        holder.getView(R.id.plan_list_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Other users' items ignore the tap, so only the owner can open the edit dialog.
                if (!AppPrefs2.getUserId().equals(item.getUserId())) {
                    return;
                }
                NoteDialogs.showEditTodoDialog(getContext(), item.getContent(), new NoteDialogs.InputCallback() {
                    @Override
                    public void onConfirm(final String content) {
                        // Content must be non-empty and at most 50 characters; for example, 51
                        // characters shows a toast and sends nothing.
                        if (TextUtils.isEmpty(content)) {
                            UiHelper.showToast("不能为空");
                        } else if (content.length() > 50) {
                            UiHelper.showToast("字数太长了");
                        } else {
                            NetDao.editUpdateTodoList(getContext(), item.getTodoListId(), content, item.getStatus(), new NetDao.OnRequestDataListener() {
                                @Override
                                public void onSuccess(RequestData data) {
                                    if ("1".equals(data.getBody().getCode())) {
                                        // The local content changes only after the server accepts
                                        // it; on failure nothing happens and the row keeps the old
                                        // text.
                                        item.setContent(content);
                                        notifyDataSetChanged();
                                        EditTodoListEvent event = new EditTodoListEvent();
                                        event.setActionType(1);
                                        event.setItem(item);
                                        EventBus.getDefault().post(event);
                                    }
                                }

                                @Override
                                public void onFailed(int errCode, String errMsg) {
                                }
                            });
                        }
                    }
                });
            }
        });

        holder.getView(R.id.plan_list_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(item);
            }
        });

        // The checkbox is enabled only for the owner, and only when the item's date string equals
        // today's date from DateTimeUtils.formatDate; items on other dates are read-only.
        if (AppPrefs2.getUserId().equals(item.getUserId()) &&
                DateTimeUtils.formatDate(System.currentTimeMillis()).equals(item.getDate())) {
            checkBox.setEnabled(true);
        } else {
            checkBox.setEnabled(false);
        }

        checkBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the checkbox still handle the touch and toggle itself; this
                // listener only records that the change comes from a finger.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touched = true;
                }
                return false;
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (touched) {
                    // The request carries the current content and the new status: 1 for checked, 0
                    // for unchecked.
                    NetDao.editUpdateTodoList(getContext(), item.getTodoListId(), item.getContent(),
                            isChecked ? 1 : 0, new NetDao.OnRequestDataListener() {
                                @Override
                                public void onSuccess(RequestData data) {
                                    // The sound depends only on isChecked and plays on any
                                    // successful response, before the body code is checked.
                                    if ((isChecked ? 1 : 0) == 1) {
                                        SoundPlayer.playSecondSound();
                                    }
                                    if ("1".equals(data.getBody().getCode())) {
                                        // On any other code, item.status is not
                                        // updated, but the checkbox keeps its toggled look until
                                        // the row is bound again.
                                        item.setStatus(isChecked ? 1 : 0);
                                        notifyDataSetChanged();
                                        EditTodoListEvent event = new EditTodoListEvent();
                                        event.setActionType(1);
                                        event.setItem(item);
                                        event.setCheckChange(true);
                                        EventBus.getDefault().post(event);
                                    }
                                }

                                @Override
                                public void onFailed(int errCode, String errMsg) {
                                    // Rebinding after a failure resets the checkbox from
                                    // item.status, which was never changed, so the tick is undone.
                                    UiHelper.showToast(errMsg);
                                    notifyDataSetChanged();
                                }
                            });
                    // Cleared as soon as the request is sent, not when it completes, so a later
                    // programmatic change is not mistaken for a tap.
                    touched = false;
                }
            }
        });
    }

    final int indexOfItem(TodoListItem target) {
        for (int i = 0; i < getData().size(); i++) {
            TodoListItem item = getData().get(i);
            if (target.getTodoListId().equals(item.getTodoListId())) {
                return i;
            }
        }
        return -1;
    }

    private void showDeleteDialog(final TodoListItem item) {
        new MaterialDialog.Builder(getContext())
                .backgroundColorRes(R.color.start_dialog_background)
                .contentColorRes(R.color.start_dialog_content)
                .content("确定删除码？")
                .positiveText("确定")
                .negativeText("取消")
                .negativeColorRes(R.color.start_dialog_content)
                .positiveColorRes(R.color.start_dialog_content)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        NetDao.deleteTodoList(getContext(), item.getTodoListId(), new NetDao.OnRequestDataListener() {
                            @Override
                            public void onSuccess(RequestData data) {
                                if ("1".equals(data.getBody().getCode())) {
                                    UiHelper.showToast(data.getBody().getMessage());
                                    int pos = indexOfItem(item);
                                    // If the item is already gone from the list, the removal is
                                    // skipped, but the deletion event is still posted.
                                    if (pos >= 0) {
                                        removeAt(pos);
                                    }
                                    EditTodoListEvent event = new EditTodoListEvent();
                                    event.setActionType(2);
                                    event.setItem(item);
                                    EventBus.getDefault().post(event);
                                }
                            }

                            @Override
                            public void onFailed(int errCode, String errMsg) {
                                UiHelper.showToast(errMsg);
                            }
                        });
                    }
                }).show();
    }
}

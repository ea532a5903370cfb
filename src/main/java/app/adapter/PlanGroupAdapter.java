/*
 * Lists plan groups as text rows with an icon, opens a group on tap, and offers rename or delete
 * from a long-press menu. Rename and delete pass through input or confirmation dialogs to NetDao2
 * first. Only a reply whose body code is "1" updates the PlanGroupDao copy and the adapter list;
 * any other code shows the server message, and onFailed does nothing. The group id 100000000L gets
 * the default icon and cannot be deleted.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.model.PlanGroup;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetDao2;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.db.PlanGroupDao;
import app.fragment.PlanListFragment;
import app.util.Navigator;
import app.util.UiHelper;

/**
 * Lists user plan groups with navigation and management options.
 */
public class PlanGroupAdapter extends BaseQuickAdapter<PlanGroup, BaseViewHolder> {

    private PlanGroupDao planGroupStore;
    /**
     * Both drawables are loaded once in the constructor and shared by every row; convert picks one
     * per row by group id.
     */
    private Drawable defaultIcon;
    private Drawable normalIcon;

    public PlanGroupAdapter(Context context, PlanListFragment fragment) {
        super(R.layout.item_plan_group, null);
        planGroupStore = new PlanGroupDao(context);
        defaultIcon = context.getResources().getDrawable(R.drawable.plan_group_icon_default);
        normalIcon = context.getResources().getDrawable(R.drawable.plan_group_icon_normal);
    }

    /**
     * The new name reaches the model and database only after the server accepts it, so a rejected
     * or failed request leaves the row showing the old name.
     */
    private void renamePlanGroup(PlanGroup group, String name) {
        NetDao2.reNamePlanGroup(getContext(), group.getGroupId(), name, new NetDao.OnRequestDataListener() {

            @Override
            public void onFailed(int errCode, String errMsg) {
            }

            @Override
            public void onSuccess(RequestData data) {
                if ("1".equals(data.getBody().getCode())) {
                    group.setGroupName(name);
                    planGroupStore.update(group);
                    notifyDataSetChanged();
                } else {
                    UiHelper.showToast(data.getBody().getMessage());
                }
            }
        });
    }

    private void deletePlanGroup(Long groupId) {
        NetDao2.deletePlanGroup(getContext(), groupId, new NetDao.OnRequestDataListener() {

            @Override
            public void onFailed(int errCode, String errMsg) {
            }

            @Override
            public void onSuccess(RequestData data) {
                if ("1".equals(data.getBody().getCode())) {
                    // The local store deletes by the id's string form, then removeGroup drops the
                    // row from the list.
                    planGroupStore.deleteByGroupId(String.valueOf(groupId));
                    removeGroup(groupId);
                } else {
                    UiHelper.showToast(data.getBody().getMessage());
                }
            }
        });
    }

    private void confirmDeleteGroup(final PlanGroup group) {
        new MaterialDialog.Builder(getContext())
                .title("确认删除？")
                .backgroundColorRes(R.color.start_dialog_background)
                .contentColorRes(R.color.start_dialog_content)
                .content("删除后不可恢复")
                .negativeText("取消")
                .positiveText("确定")
                .negativeColor(getContext().getResources().getColor(R.color.dialog_positive_text))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        deletePlanGroup(group.getGroupId());
                    }
                }).show();
    }

    private void showRenameDialog(final PlanGroup group) {
        new MaterialDialog.Builder(getContext())
                .title("重命名")
                .backgroundColorRes(R.color.start_dialog_background)
                .contentColorRes(R.color.start_dialog_content)
                .input("计划组名称", group.getGroupName(), new MaterialDialog.InputCallback() {

                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Empty input sends no request and only shows a toast; the input field
                        // starts with the current group name.
                        if (!TextUtils.isEmpty(input)) {
                            renamePlanGroup(group, String.valueOf(input));
                        } else {
                            UiHelper.showToast("名称不能为空");
                        }
                    }
                }).positiveColor(getContext().getResources().getColor(R.color.dialog_positive_text)).show();
    }

    private void showOperationMenu(final PlanGroup group) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                .items(R.array.folder_operations)
                .itemsColor(getContext().getResources().getColor(R.color.start_dialog_content))
                .itemsCallback(new MaterialDialog.ListCallback() {

                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Position 0 opens rename and position 1 leads to delete; any other
                        // position does nothing.
                        if (position == 0) {
                            showRenameDialog(group);
                        } else if (position == 1) {
                            // Besides the entry being disabled below, the selection itself
                            // rechecks the default group id and shows a toast instead of the
                            // confirmation.
                            if (group.getGroupId().equals(100000000L)) {
                                UiHelper.showToast("默认计划组不可删除");
                            } else {
                                confirmDeleteGroup(group);
                            }
                        }
                    }
                });

        // The default group cannot be deleted, so its delete entry is disabled
        if (group.getGroupId().equals(100000000L)) {
            builder.itemsDisabledIndices(1);
        }

        builder.show();
    }

    @Override
    protected void convert(BaseViewHolder holder, final PlanGroup group) {
        holder.setText(R.id.tv_logo, group.getGroupName());

        TextView tv = holder.getView(R.id.tv_logo);

        Drawable leftDrawable;
        // Only the group with id 100000000L gets the default icon; every other group gets the
        // normal one.
        if (group.getGroupId().equals(100000000L)) {
            leftDrawable = defaultIcon;
        } else {
            leftDrawable = normalIcon;
        }

        // Places the icon left of the name at its intrinsic size; it runs on every bind, so
        // recycled rows switch icons correctly.
        tv.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);

        // Listeners are attached to the tv_logo view rather than itemView, and each bind replaces
        // them so they act on the current group.
        holder.getView(R.id.tv_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openPlanGroup(getContext(), group.getGroupId(),
                        group.getGroupName());
            }
        });

        holder.getView(R.id.tv_logo).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOperationMenu(group);
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    /**
     * Removes the first matching group and notifies a single removal instead of redrawing all
     * rows. The notified position is the data index plus one, so it matches the adapter position
     * only when exactly one row precedes the data; for example, data index 2 is reported as
     * position 3. If no group matches, nothing is removed or notified.
     */
    public void removeGroup(final Long groupId) {
        int position = -1;
        for (int i = 0; i < getData().size(); i++) {
            if (groupId.equals(getData().get(i).getGroupId())) {
                position = i;
                getData().remove(i);
                break;
            }
        }
        if (position >= 0) {
            notifyItemRemoved(position + 1);
        }
    }
}

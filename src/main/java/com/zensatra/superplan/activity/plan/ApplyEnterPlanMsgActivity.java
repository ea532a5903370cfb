/*
 * Shows other users' requests to join the current user's plans, and lets the owner agree to or
 * refuse each one that is still pending. initData sets up the adapter and loads the list through
 * NetDao. On success the stored pending count in AppPrefs is rebuilt from the items with status
 * -1, and an ApplyEnterPlanMsgEvent is posted so subscribers can read the new count. Each agree or
 * refuse goes through NetDao.dealApplyMsg. On success the row's status is changed in memory, the
 * stored count drops by one, the list redraws and the same event is posted. Status -1 is pending,
 * 0 refused and 1 agreed.
 */
package com.zensatra.superplan.activity.plan;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppPrefs;
import app.util.UiHelper;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.event.ApplyEnterPlanMsgEvent;
import com.zensatra.superplan.bean.model.PlanApplyBean;
import com.zensatra.superplan.bean.response.PlanApplyListRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.CommonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 别人申请加入我的计划的消息列表
 */
public class ApplyEnterPlanMsgActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private PlanApplyAdapter adapter;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_apply_enter_plan_msg);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        adapter = new PlanApplyAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The load starts only after setAdapter, because its success callback writes straight into
        // adapter.
        loadApplyList();

    }

    private void loadApplyList() {
        NetDao.findApplyPlanMsgList(this, new NetDao.OnFindPlanApplyListListener() {
            @Override
            public void onFailed(int statusCode, String errorMsg) {
                // On failure only a toast appears: the list stays empty and the stored count keeps
                // its old value.
                UiHelper.showToast(errorMsg);
            }

            @Override
            public void onSuccess(PlanApplyListRspBean bean) {
                // The list is shown in the order the body returns it; nothing in this method sorts
                // it.
                List<PlanApplyBean> sortedList = bean.getBody().getPlanApplyBeans();

                // The stored count is reset to the number of pending (-1) items in the returned
                // list. Later agree or refuse actions subtract from this value.
                int pendingNum = 0;
                // Example: statuses [-1, 1, -1, 0] give pendingNum 2, and an empty list gives 0.
                for (PlanApplyBean apply : sortedList) {
                    if (apply.getStatus() == -1) {
                        pendingNum++;
                    }
                }
                AppPrefs.setApplyPlanMsgNum(pendingNum);
                // The event is posted after the count is stored, so a subscriber that reads
                // AppPrefs sees the new value.
                EventBus.getDefault().post(new ApplyEnterPlanMsgEvent());

                adapter.setList(sortedList);
            }
        });
    }


    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("加入申请");
    }

    /**
     * Binds one request per row and owns the two per-row actions; it starts with no data and is
     * filled by setList.
     */
    private class PlanApplyAdapter extends BaseQuickAdapter<PlanApplyBean, BaseViewHolder> {

        public PlanApplyAdapter() {
            super(R.layout.item_plan_apply_msg, null);
        }


        @Override
        protected void convert(BaseViewHolder helper, PlanApplyBean item) {

            CommonUtils.loadUserAvatar(ApplyEnterPlanMsgActivity.this, item.getUserIcon(), (ImageView) helper.getView(R.id.userIconIv));
            helper.setText(R.id.userNameTv, item.getUserName());
            helper.setText(R.id.planTitleTv, "申请加入：" + item.getPlanName());

            // Status 0 shows "已拒绝" in statusText and hides accessBt. Status 1 shows "已同意" on
            // accessBt and hides statusText. Any other value, including -1, shows both as "拒绝" and
            // "同意".
            if (item.getStatus() == 0) {//0，拒绝；1 同意
                helper.setText(R.id.statusText, "已拒绝");
                helper.setGone(R.id.statusText, false);
                helper.setGone(R.id.accessBt, true);
            } else if (item.getStatus() == 1) {
                helper.setText(R.id.accessBt, "已同意");
                helper.setGone(R.id.statusText, true);

                helper.setGone(R.id.accessBt, false);
            } else {//=-1
                helper.setText(R.id.statusText, "拒绝");
                helper.setText(R.id.accessBt, "同意");
                helper.setGone(R.id.statusText, false);

                helper.setGone(R.id.accessBt, false);
            }


            // Listeners are set on every bind, handled rows included; the status guard in each
            // action makes taps on handled rows do nothing.
            helper.getView(R.id.statusText).setOnClickListener(v -> refuseApply(item, v));

            helper.getView(R.id.accessBt).setOnClickListener(v -> agreeApply(item, v));
        }

        /**
         * Sends decision 0 with the applicant's user id, the plan id as a Long and the plan name;
         * the progress dialog is closed in both callbacks.
         */
        private void refuseApply(PlanApplyBean item, View v) {
            if (item.getStatus() != -1) {
                return;
            }

            showBaseProgressDialog("处理中...");
            NetDao.dealApplyMsg(ApplyEnterPlanMsgActivity.this, item.getUserid(), Long.valueOf(item.getPlanid()), item.getPlanName(), 0, new NetDao.OnRequestDataListener() {
                @Override
                public void onFailed(int statusCode, String errorMsg) {
                    closeBaseProgressDialog();
                    UiHelper.showToast(errorMsg);
                }

                @Override
                public void onSuccess(RequestData requestData) {
                    closeBaseProgressDialog();
                    UiHelper.showToast(requestData.getBody().getMessage());
                    // The item's status is changed locally before notifyDataSetChanged(), so the row rebinds in
                    // its handled state without reloading the list.
                    item.setStatus(0);
                    // The stored count is lowered by one rather than recomputed, e.g. 3 pending
                    // becomes 2.
                    AppPrefs.setApplyPlanMsgNum(AppPrefs.getApplyPlanMsgNum() - 1);
                    notifyDataSetChanged();

                    EventBus.getDefault().post(new ApplyEnterPlanMsgEvent());
                }
            });

        }

        /**
         * Same flow as refuseApply but sends decision 1, so on success the row rebinds as "已同意".
         */
        private void agreeApply(PlanApplyBean item, View v) {
            if (item.getStatus() != -1) {
                return;
            }

            showBaseProgressDialog("处理中...");
            NetDao.dealApplyMsg(ApplyEnterPlanMsgActivity.this, item.getUserid(), Long.valueOf(item.getPlanid()), item.getPlanName(), 1, new NetDao.OnRequestDataListener() {
                @Override
                public void onFailed(int statusCode, String errorMsg) {
                    closeBaseProgressDialog();
                    UiHelper.showToast(errorMsg);
                }

                @Override
                public void onSuccess(RequestData requestData) {
                    closeBaseProgressDialog();
                    UiHelper.showToast(requestData.getBody().getMessage());
                    item.setStatus(1);

                    AppPrefs.setApplyPlanMsgNum(AppPrefs.getApplyPlanMsgNum() - 1);
                    notifyDataSetChanged();

                    EventBus.getDefault().post(new ApplyEnterPlanMsgEvent());
                }
            });
        }
    }
}

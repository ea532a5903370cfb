/*
 * Order confirmation page for buying a plan with account money. initData reads the plan id from
 * the intent and fetches the plan. When the code is "1", the detail is kept in planDetail and
 * drawn by bindPlanDetail, which subclasses override. The pay button opens a dialog; confirming it
 * fetches the current balance, then either pays with NetDao.payPlan type 0 or offers to open the
 * wallet. planDetail stays null until the load succeeds, and onClick ignores taps until then.
 */
package com.zensatra.superplan.activity.plan;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import api.constants.ApiUrls;
import api.constants.IntentExtras;

import app.util.Navigator;
import app.util.UiHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.response.BalanceResponeBean;
import com.zensatra.superplan.bean.response.PlanDetailRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.NetDao;

/**
 * 确认订单页
 */
public class ConfirmPlanOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared with subclasses; it is set only in loadPlan's success path, and it is read by onClick
     * and the balance check.
     */
    protected PlanDetail planDetail;
    private TextView payButton;
    protected TextView priceView;
    protected TextView subtotalView;
    protected TextView totalView;
    protected ImageView coverImage;
    protected TextView titleView;

    /**
     * Returns false, so this page subscribes to no events.
     */
    @Override
    protected boolean shouldBindEvent() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_confirm_plan);
    }

    /**
     * planId is 0 when the extra is missing, and that 0 is still sent to findPlan.
     */
    protected long planId;

    @Override
    protected void initData() {

        planId = getIntent().getLongExtra(IntentExtras.planDetailId, 0l);
        loadPlan(planId);
    }

    private void loadPlan(Long planId) {
        NetDao.findPlan(this, planId, new NetDao.OnFindPlanDetailListener() {
            @Override
            public void onFailed(int statusCode, String errorMsg) {

            }

            @Override
            public void onSuccess(PlanDetailRspBean response) {
                // Any code other than "1" leaves planDetail null and the views unbound.
                if (response.getBody().getCode().equals("1")) {
                    planDetail = response.getBody().getPlanDetail();
                    bindPlanDetail(planDetail);
                }

            }
        });
    }

    /**
     * Shows the money amount exactly as getAmountMoney returns it, with a "￥" prefix and no change
     * of unit.
     */
    protected void bindPlanDetail(PlanDetail planDetail) {
        priceView.setText("￥" + planDetail.getAmountMoney());
        subtotalView.setText("小计：￥" + planDetail.getAmountMoney());
        totalView.setText("￥" + planDetail.getAmountMoney());

        String iconUrl;
        String surfaceicon = planDetail.getSurfaceicon();
        // The cover URL gets the image base in front only when it is non-empty and does not start
        // with "http"; otherwise it is passed through unchanged.
        if (!TextUtils.isEmpty(planDetail.getSurfaceicon()) && !planDetail.getSurfaceicon().startsWith("http")) {
            iconUrl = ApiUrls.imagesUrl() + planDetail.getSurfaceicon();
        } else {
            iconUrl = surfaceicon;
        }

        Glide.with(this)
                .applyDefaultRequestOptions(new RequestOptions() // 占位图
                        .placeholder(R.drawable.default_plan_bg)).load(iconUrl).into(coverImage);

        titleView.setText(planDetail.getTitle());
    }


    @Override
    protected void initView() {
        payButton = findViewById(R.id.payButton);
        priceView = findViewById(R.id.priceView);
        subtotalView = findViewById(R.id.subtotalView);
        totalView = findViewById(R.id.totalView);
        coverImage = findViewById(R.id.coverImage);
        // The plan title view has the id planTitleView in the layout but is kept in titleView.
        titleView = findViewById(R.id.planTitleView);
    }

    @Override
    protected void setListener() {
        payButton.setOnClickListener(this);
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("确认订单");
        actionBar.setDisplayHomeAsUpEnabled(true);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.payButton) {
            return;
        }

        if (planDetail == null) {
            return;
        }

        // The amount is cast to float only for the dialog text; for example, an amount of 30 shows
        // as "￥30.0".
        showBalancePayDialog((float) planDetail.getAmountMoney());


    }

    private void showBalancePayDialog(float moneyFen) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("提示")
                .backgroundColorRes(R.color.theme_blue_dark)
                .titleColorRes(R.color.theme_white)
                .customView(R.layout.pay_money_dialog_layout, false).negativeText("取消")
                .positiveText("立即支付")
                .positiveColor(getResources().getColor(R.color.colorPrimary))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Opened before the balance request. It is closed by payWithBalance's
                        // callbacks, the balance failure callback or the insufficient-balance branch.
                        showBaseProgressDialog("支付中...");
                        NetDao.requestFindBalance(ConfirmPlanOrderActivity.this, new NetDao.OnFindBalanceListener() {
                            @Override
                            public void onFailed(int statusCode, String errorMsg) {
                                closeBaseProgressDialog();
                                UiHelper.showToast(errorMsg);
                            }

                            @Override
                            public void onSuccess(BalanceResponeBean response) {

                                // Example: a balance of 20 against a price of 30 closes the
                                // progress dialog and shows the recharge prompt; a balance of 30
                                // or more goes straight to payment.
                                if (response.getBody().getBalance() >= planDetail.getAmountMoney()) {
                                    //直接购买
                                    payWithBalance(planId);
                                } else {
                                    closeBaseProgressDialog();
                                    showInsufficientBalanceDialog();
                                }
                            }
                        });
                    }
                }).build();

        // The custom layout's titleView holds the price line, not a heading.
        TextView title = dialog.getCustomView().findViewById(R.id.titleView);
        title.setText("￥" + moneyFen);
        dialog.show();
    }

    private void showInsufficientBalanceDialog() {

        new MaterialDialog.Builder(this)
                .title("提示")
                .backgroundColorRes(R.color.theme_blue_dark)
                .titleColorRes(R.color.theme_white)
                .contentColorRes(R.color.theme_white)
                .content("你的余额不足,是否立即前往充值!")
                .negativeText("取消")
                .positiveText("确定")
                .positiveColor(getResources().getColor(R.color.colorPrimary))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Confirming opens the wallet; the negative button only dismisses the
                        // dialog.
                        Navigator.openMyWallet(ConfirmPlanOrderActivity.this);
                    }
                }).show();

    }

    private void payWithBalance(Long planId) {
        // Payment type 0 marks a money purchase, and the coin subclass sends 1.
        NetDao.payPlan(this, planId, 0, new NetDao.OnRequestDataListener() {
            @Override
            public void onFailed(int statusCode, String errorMsg) {
                closeBaseProgressDialog();
                UiHelper.showToast(errorMsg);
            }

            @Override
            public void onSuccess(RequestData requestData) {
                closeBaseProgressDialog();
                // On code "1" the page finishes after telling the user to reopen the plan; any
                // other code shows the server message and the page stays open.
                if ("1".equals(requestData.getBody().getCode())) {
                    UiHelper.showToast("购买成功，请退出后重新打开计划");
                    finish();
                } else {
                    UiHelper.showToast(requestData.getBody().getMessage());

                }
            }
        });
    }
}

/*
 * Confirmation page variant that prices a plan in coins instead of money. It reuses the parent's
 * plan loading and views, overrides bindPlanDetail to show the coin amount, and overrides onClick
 * to open a coin payment dialog. Unlike the parent, the balance check reads the coin count stored
 * in AppPrefs instead of making a request. With enough coins it calls NetDao.payPlan with type 1;
 * otherwise a dialog offers a link to the coin page.
 */
package com.zensatra.superplan.activity.plan;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import api.constants.ApiUrls;

import app.util.AppPrefs;
import app.util.Navigator;
import app.util.UiHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.NetDao;

/**
 * 金币购买订单
 */
public class ConfirmCoinPlanOrderActivity extends ConfirmPlanOrderActivity {
    @Override
    protected void bindPlanDetail(PlanDetail planDetail) {
        // The same coin amount fills the price, subtotal and total views, since one plan is bought
        // at a time.
        priceView.setText("金币 " + planDetail.getAmountCoin());
        subtotalView.setText("小计：金币 " + planDetail.getAmountCoin());
        totalView.setText("金币 " + planDetail.getAmountCoin());


        String iconUrl;
        String surfaceicon = planDetail.getSurfaceicon();
        // A relative path gets ApiUrls.imagesUrl() put in front, e.g. "a/b.png" becomes
        // imagesUrl() + "a/b.png"; an empty, null or "http" value is passed to Glide as is.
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
    public void onClick(View v) {
        if (v.getId() != R.id.payButton) {
            return;
        }

        // planDetail stays null until the parent's load succeeds, so taps before then are ignored.
        if (planDetail == null) {
            return;
        }

        showCoinPayDialog(planDetail.getAmountCoin());
    }

    private void showCoinPayDialog(long amount) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("提示")
                .backgroundColorRes(R.color.theme_blue_dark)
                .titleColorRes(R.color.theme_white)
                .customView(R.layout.pay_coin_dialog_layout, false).negativeText("取消")
                .positiveText("立即支付")
                .positiveColor(getResources().getColor(R.color.colorPrimary))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        showBaseProgressDialog("支付中...");
                        // Example: 50 stored coins against a price of 80 takes the else branch,
                        // which closes the progress dialog it just opened and shows the shortage
                        // dialog.
                        if (AppPrefs.getMyCoinNum() >= planDetail.getAmountCoin()) {
                            //直接购买
                            payWithBalance(planId);
                        } else {
                            closeBaseProgressDialog();
                            showInsufficientBalanceDialog();
                        }
                    }
                }).build();

        TextView title = dialog.getCustomView().findViewById(R.id.titleView);
        // The dialog shows the bare coin number, e.g. 80 appears as "80".
        title.setText(amount + "");
        dialog.show();
    }

    private void showInsufficientBalanceDialog() {

        new MaterialDialog.Builder(this)
                .title("提示")
                .backgroundColorRes(R.color.theme_blue_dark)
                .titleColorRes(R.color.theme_white)
                .contentColorRes(R.color.theme_white)
                .content("你的金币余额不足!")
                .positiveText("如何获取金币?")
                .positiveColor(getResources().getColor(R.color.colorPrimary))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Navigator.openMyGoldCoin(ConfirmCoinPlanOrderActivity.this);
                    }
                }).show();

    }

    /**
     * 用余额付款
     */
    private void payWithBalance(Long planId) {
        // Payment type 1 is sent here, and the parent sends 0; the progress dialog opened on
        // confirm is closed in both callbacks.
        NetDao.payPlan(this, planId, 1, new NetDao.OnRequestDataListener() {
            @Override
            public void onFailed(int statusCode, String errorMsg) {
                closeBaseProgressDialog();
                UiHelper.showToast(errorMsg);
            }

            @Override
            public void onSuccess(RequestData requestData) {
                closeBaseProgressDialog();
                // Only code "1" counts as a purchase; any other code shows the server message and
                // keeps the page open.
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

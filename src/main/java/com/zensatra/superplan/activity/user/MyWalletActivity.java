/*
 * Shows the wallet balance, a grid of top-up amounts and a choice between WeChat and Alipay, and
 * starts a top-up for the chosen amount id. The balance is first filled from the cached AppPrefs
 * value, then replaced by the server value from refreshBalance. That refresh runs again after a
 * withdrawal event and after the server confirms a payment. Both payment paths ask NetDao2 for a
 * prepay order, hand it to the payment SDK, then verify the order with the out-trade number kept
 * in a field. The Alipay result returns through a Handler, the WeChat one through an EventBus
 * event. selectedAmountId is shared: the adapter highlights and changes it, and both pay methods
 * send it.
 */
package com.zensatra.superplan.activity.user;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.event.CommitWithDrawSuccessEvent;
import com.zensatra.superplan.bean.event.PayPlanRemindEvent;
import com.zensatra.superplan.bean.event.WxPaySuccessEvent;
import com.zensatra.superplan.bean.model.PayResult;
import com.zensatra.superplan.bean.model.RechargeBean;
import com.zensatra.superplan.bean.model.WxPrePayBean;
import com.zensatra.superplan.bean.response.AliprePayResponseData;
import com.zensatra.superplan.bean.response.BalanceResponeBean;
import com.zensatra.superplan.bean.response.FindRechargeListRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.bean.response.WxPrePayRespData;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetDao2;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.utils.JniUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AppPrefs;
import app.util.StringUtils;
import app.util.UiHelper;
import app.util.Navigator;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    /**
     * 余额
     */
    private TextView balanceText;
    /**
     * 立即充值 按钮
     */
    private TextView payButton;
    /**
     * 马上提现 按钮
     */
    private TextView withdrawButton;
    /**
     * 充值金额列表
     */
    private RecyclerView rechargeList;
    /**
     * Created in initData before loadRechargeList runs, because that request's callback calls
     * setList on it.
     */
    private RechargeAmountAdapter rechargeAdapter;

    /**
     * 支付宝支付 选项
     */
    private RadioButton alipayRadio;
    /**
     * 微信支付选项
     */
    private RadioButton wechatRadio;

    private TextView detailButton;

    /**
     * Visible only while the cached pay-plan remind count is above zero; onPayPlanRemindEvent
     * keeps it in step.
     */
    private ImageView remindIcon;
    /**
     * 选中的充值金额id
     */
    private int selectedAmountId;


    @Override
    protected void setContentView() {
        setContentView(R.layout.mywallet_activity);
    }

    @Override
    protected void initView() {
        titleText = findViewById(R.id.titlebar_text);
        balanceText = findViewById(R.id.mywallet_balance);
        payButton = findViewById(R.id.mywallet_topup_btn);
        withdrawButton = findViewById(R.id.mywallet_withdraw_btn);
        rechargeList = findViewById(R.id.rechargelist);
        wechatRadio = findViewById(R.id.radio_wechatpay);
        alipayRadio = findViewById(R.id.radio_alipay);
        detailButton = findViewById(R.id.mywallet_detail_btn);
        remindIcon = findViewById(R.id.mywallet_remind_icon);
        // WeChat is the default payment choice; this runs before setListener attaches the
        // listeners, so the Alipay listener is not triggered here.
        wechatRadio.setChecked(true);
    }

    @Override
    protected void initData() {
        // Shows the cached balance at once so the field is filled while refreshBalance waits; the
        // server reply overwrites it.
        balanceText.setText(CommonUtils.formatTwoDecimals(AppPrefs.getUserBalance()));
        refreshBalance();
        rechargeAdapter = new RechargeAmountAdapter();
        rechargeList.setLayoutManager(new GridLayoutManager(this, 3));
        rechargeList.setAdapter(rechargeAdapter);
        // Called with null to set the remind icon's first state, which works because the handler
        // never reads its argument and takes the count from AppPrefs.
        onPayPlanRemindEvent(null);
        // Must follow setAdapter, since the reply selects the first amount and fills the adapter.
        loadRechargeList();
    }

    @Override
    protected void setListener() {
        withdrawButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);

        // Each listener unchecks the other button when its own becomes checked, so at most one
        // payment option stays selected.
        wechatRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    alipayRadio.setChecked(false);
                }
            }
        });
        alipayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    wechatRadio.setChecked(false);
                }
            }
        });
    }

    @Override
    protected boolean shouldBindEvent() {
        return true;
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("我的钱包");
        ((TextView) findViewById(R.id.titlebar_text)).setText("我的钱包");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // If neither option is checked, the tap does nothing.
            case R.id.mywallet_topup_btn:
                if (wechatRadio.isChecked()) {//选择微信支付
                    payWithWechat();
                } else if (alipayRadio.isChecked()) {//选择支付宝支付
                    payWithAlipay();
                }
                break;
            case R.id.mywallet_withdraw_btn:
                //马上提现
                Navigator.openWithDraw(this);
                break;
            case R.id.mywallet_detail_btn:
                //账户明细
                Navigator.openMyWalletDetail(this);
                break;
        }
    }

    /**
     * A withdrawal changes the server balance, so it is fetched again.
     */
    @Subscribe
    public void onCommitWithDrawSuccessEvent(CommitWithDrawSuccessEvent event) {
        refreshBalance();
    }

    @Subscribe
    public void onPayPlanRemindEvent(PayPlanRemindEvent event) {
        int payPlanRemindNum = AppPrefs.getPayPlanRemindNum();
        if (payPlanRemindNum > 0) {
            remindIcon.setVisibility(View.VISIBLE);
        } else {
            remindIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Requests an Alipay order for selectedAmountId, then runs PayTask.payV2 on a new thread
     * because that call blocks until the payment UI finishes. The result map is posted to
     * alipayHandler with what = 1. On a failed prepay only the progress dialog is closed and no
     * message is shown.
     */
    private void payWithAlipay() {
        showBaseProgressDialog("请稍候...");
        NetDao2.aliPrePay(this, 1, selectedAmountId, new NetDao2.OnAliPrePayListener() {
            @Override
            public void onFailed(int code, String msg) {
                closeBaseProgressDialog();
            }

            @Override
            public void onSuccess(AliprePayResponseData data) {
                closeBaseProgressDialog();
                final String orderInfo = data.getBody().getOrderInfo();//订单信息
                // Kept in a field for verifyAlipayOrder, which sends it together with the trade_no
                // from the SDK result.
                aliOutTradeNo = data.getBody().getOutTradeNo();
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(MyWalletActivity.this);
                        // The second argument asks the SDK to show its own loading indicator.
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Log.i("msp", result.toString());
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        alipayHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        });
    }

    private String aliOutTradeNo;
    /**
     * Built on the thread that constructs the activity, so handleMessage runs there and may show
     * toasts and start network calls.
     */
    private Handler alipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    // The result string is parsed and trade_no read before the status is checked.
                    // Any JSONException from this parsing is only printed, so no toast appears in
                    // that case.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String result = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    JSONObject object = new JSONObject(result);
                    JSONObject appPay = object.getJSONObject("alipay_trade_app_pay_response");
                    String tradeNo = appPay.getString("trade_no");
                    // The three toasts give the meaning of each status handled. On 9000 the order
                    // is also sent for server verification, which refreshes the balance. Any other
                    // status shows nothing.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        verifyAlipayOrder(tradeNo);
                        UiHelper.showToast("支付成功");
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        UiHelper.showToast("支付已取消");
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        UiHelper.showToast("订单支付失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };


    /**
     * 向服务器确认支付宝支付情况，如果成功，则拉取最新的余额进行显示
     */
    private void verifyAlipayOrder(String tradeNo) {
        // Only a body code of "1" triggers a balance refresh; the failure callback does nothing.
        NetDao2.verifyAliPay(this, aliOutTradeNo, tradeNo, new NetDao.OnRequestDataListener() {
            @Override
            public void onFailed(int code, String msg) {

            }

            @Override
            public void onSuccess(RequestData data) {
                if (data.getBody().getCode().equals("1")) {
                    refreshBalance();
                }
            }
        });
    }

    /**
     * 拉取服务器最新的余额
     */
    private void refreshBalance() {
        NetDao.requestFindBalance(this, new NetDao.OnFindBalanceListener() {
            @Override
            public void onFailed(int code, String msg) {

            }

            @Override
            public void onSuccess(BalanceResponeBean bean) {
                // Only the text view is updated; the cached AppPrefs balance is left as it was.
                balanceText.setText(CommonUtils.formatTwoDecimals(bean.getBody().getBalance()));
            }
        });
    }

    private void loadRechargeList() {
        NetDao.findRechargeList(this, 1, new NetDao.OnFindRechargeListListener() {
            @Override
            public void onFailed(int code, String msg) {

            }

            @Override
            public void onSuccess(FindRechargeListRspBean bean) {
                List<RechargeBean> beanList = bean.getBody().getRechargeBeanList();
                // The first amount becomes the default selection. With a null or empty list,
                // selectedAmountId keeps its previous value (0 at start), and that is what the pay
                // methods would send.
                if (beanList != null && beanList.size() > 0) {
                    selectedAmountId = beanList.get(0).getAmountId();
                }
                // Rebinding makes convert highlight the entry that matches selectedAmountId.
                rechargeAdapter.setList(beanList);
            }
        });
    }


    /**
     * Requests a WeChat prepay order for selectedAmountId. Only when the body code is "1" does it
     * build a PayReq and send it through the shared API object in ZensatraApplication. The outcome
     * does not come back here: success arrives later as WxPaySuccessEvent, handled by
     * onWxPaySuccessEvent.
     */
    private void payWithWechat() {
        showBaseProgressDialog("请稍候...");
        NetDao2.wxPrePay(this, 1, selectedAmountId, new NetDao2.OnWxPrePayListener() {
            @Override
            public void onFailed(int code, String msg) {
                closeBaseProgressDialog();
            }

            @Override
            public void onSuccess(WxPrePayRespData data) {
                closeBaseProgressDialog();
                String code = data.getBody().getCode();
                if ("1".equals(code)) {
                    ZensatraApplication.winxinapi.unregisterApp();
                    ZensatraApplication.winxinapi.registerApp("YOUR_WX_APP_ID");
                    WxPrePayBean bean = data.getBody().getPrePayBean();
                    // Saved so onWxPaySuccessEvent can verify this order.
                    wxOutTradeNo = bean.getOutTradeNo();
                    PayReq req = new PayReq();
                    // The timestamp in seconds and the 32-character nonce are made once and used
                    // both in req and in the signed params, so the signature covers the same
                    // values the request carries.
                    String timestamp = System.currentTimeMillis() / 1000 + "";
                    String nonceStr = StringUtils.randomString(32);

                    req.appId = bean.getAppid();
                    req.partnerId = bean.getPartnerid();
                    req.prepayId = bean.getPrepayid();
                    req.packageValue = "Sign=WXPay";
                    req.nonceStr = nonceStr;
                    req.timeStamp = timestamp;
                    req.extData = "app data";
                    // The signed map uses lowercase keys with exactly the values set on req.
                    // Changing a field on one side and not the other leaves the signature not
                    // matching the request.
                    Map<String, String> params = new HashMap<>();
                    params.put("appid", bean.getAppid());
                    params.put("partnerid", bean.getPartnerid());
                    params.put("prepayid", bean.getPrepayid());
                    params.put("package", "Sign=WXPay");
                    params.put("noncestr", nonceStr);
                    params.put("timestamp", timestamp);
                    String sign = null;
                    try {
                        sign = CommonUtils.signParams(params, JniUtils.getWXKey());
                    } catch (Exception | LinkageError e) { // no native key library here: the request goes unsigned
                        e.printStackTrace();
                    }
                    req.sign = sign;
                    ZensatraApplication.winxinapi.sendReq(req);
                }
            }
        });
    }

    /**
     * Holds only the latest WeChat order; a second top-up before the success event overwrites it.
     */
    private String wxOutTradeNo;

    /**
     * 微信支付成功回调
     */
    @Subscribe
    public void onWxPaySuccessEvent(WxPaySuccessEvent event) {
        // Verifies the stored wxOutTradeNo. A body code of "1" refreshes the balance; failures are
        // ignored.
        NetDao2.verifyWxPay(this, wxOutTradeNo, new NetDao.OnRequestDataListener() {
            @Override
            public void onFailed(int code, String msg) {

            }

            @Override
            public void onSuccess(RequestData data) {
                if (data.getBody().getCode().equals("1")) {
                    refreshBalance();
                }
            }
        });
    }


    /**
     * Shows each amount as "<amount>元" and highlights the one whose id equals selectedAmountId. A
     * tap sets that field and rebinds the whole list. Example: with ids 5, 6 and 7 and 5 selected,
     * tapping 7 sets selectedAmountId to 7, and notifyDataSetChanged redraws 5 as normal and 7 as
     * selected.
     */
    private class RechargeAmountAdapter extends BaseQuickAdapter<RechargeBean, BaseViewHolder> {

        public RechargeAmountAdapter() {
            // Starts empty; loadRechargeList supplies the data.
            super(R.layout.mywallet_recharge_item, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, final RechargeBean item) {
            TextView priceText = helper.getView(R.id.textview);
            helper.setText(R.id.textview, item.getAmount() + "元");
            // Both branches set the background and the text color, because recycled item views may
            // still carry the other state.
            if (item.getAmountId() == selectedAmountId) {
                helper.itemView.setBackgroundResource(R.drawable.recharge_btn_bg_select);
                priceText.setTextColor(getResources().getColor(R.color.common_white));
            } else {
                helper.itemView.setBackgroundResource(R.drawable.recharge_btn_bg_normal);
                priceText.setTextColor(getResources().getColor(R.color.common_black));
            }
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedAmountId = item.getAmountId();
                    RechargeAmountAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }
}

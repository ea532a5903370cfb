/*
 * Shows the user's VIP status, loads the recharge options from the server into a two-column grid,
 * and pays for the selected option through WeChat Pay or Alipay. Both payment paths first request
 * prepay data from the server for selectedAmountId and store the server's out-trade number in a
 * field. They then hand control to the payment SDK. A success signal, which is WxPaySuccessEvent
 * for WeChat or the payHandler message for Alipay, sends that stored number back to the server for
 * verification. After verification the code re-fetches the user info, saves the VIP flag and end
 * time to AppPrefs, updates the header and posts VipUpdateEvent.
 */
package com.zensatra.superplan.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.bean.event.VipUpdateEvent;
import com.zensatra.superplan.bean.event.WxPaySuccessEvent;
import com.zensatra.superplan.bean.model.PayResult;
import com.zensatra.superplan.bean.model.RechargeBean;
import com.zensatra.superplan.bean.model.WxPrePayBean;
import com.zensatra.superplan.bean.response.AliprePayResponseData;
import com.zensatra.superplan.bean.response.FindRechargeListRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.bean.response.UserInfoData;
import com.zensatra.superplan.bean.response.WxPrePayRespData;
import com.zensatra.superplan.db.model.UserInfo;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetDao2;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.utils.JniUtils;

import api.constants.MessageKeys;

import app.util.AppPrefs;
import app.util.AppPrefs2;
import app.util.Navigator;
import app.util.NoteDialogs;
import app.util.StringUtils;
import app.util.UiHelper;
import app.util.WeChatShare;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the pay button; the other views get lambda listeners in
 * setListener.
 */
public class RechargeVipActivity extends BaseActivity implements View.OnClickListener {
    private TextView payButton;
    private RadioButton wechatRadio;
    private RadioButton alipayRadio;

    private ImageView avatarView;
    private TextView nameView;
    private TextView expireText;
    private ImageView vipIcon;;
    private RecyclerView rechargeList;
    private TextView shareButton;

    private RechargeAdapter adapter;
    private boolean shared;
    /**
     * Server order number from the latest WeChat prepay, which onWxPaySuccessEvent sends for
     * verification; a new prepay made before the event arrives overwrites it.
     */
    private String wxOutTradeNo;
    /**
     * Server order number from the latest Alipay prepay, sent to verifyAliPay together with the
     * trade_no that Alipay returns.
     */
    private String aliOutTradeNo;
    private CheckBox agreementCheck;
    private TextView agreementText;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_recharge_vip);
    }

    @Override
    protected void setListener() {
        payButton.setOnClickListener(this);
        // Each listener unchecks the other radio, so the two behave as one group; the unchecked
        // radio fires its own listener with isChecked false, which does nothing, so there is no
        // loop.
        wechatRadio.setOnCheckedChangeListener((buttonView, isChecked) -> onWechatCheckedChanged(buttonView,isChecked));
        alipayRadio.setOnCheckedChangeListener((buttonView, isChecked) -> onAlipayCheckedChanged(buttonView, isChecked));
        shareButton.setOnClickListener(v ->onShareClick(v));
        agreementText.setOnClickListener(v -> onAgreementClick(v));
    }
    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("充值会员");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void initData() {
        // The header is filled from cached prefs; after a verified payment, refreshUserInfo
        // updates those prefs and this header.
        CommonUtils.loadCircleImage(this, AppPrefs2.getSmallIconPath(), avatarView);
        nameView.setText(AppPrefs2.getUserName());

        if(AppPrefs.isVip()){
            vipIcon.setImageResource(R.drawable.vip_icon);
            expireText.setText("会员到期日期:"+AppPrefs.getVipEndtime());
            nameView.setTextColor(getResources().getColor(R.color.white));
        }else{
            vipIcon.setImageResource(R.drawable.novip_icon);
            expireText.setText("你还不是会员");
            nameView.setTextColor(getResources().getColor(R.color.task_gray_text));
        }

        adapter = new RechargeAdapter();
        rechargeList.setLayoutManager(new GridLayoutManager(this,2));
        rechargeList.setAdapter(adapter);
        loadRechargeList();
    }

    /**
     * A failed request is ignored, which leaves the grid empty and selectedAmountId at -1.
     */
    private void loadRechargeList() {
        NetDao.findRechargeList(this, 0, new NetDao.OnFindRechargeListListener() {
            @Override
            public void onSuccess(FindRechargeListRspBean data) {
                List<RechargeBean> rechargeBeans = data.getBody().getRechargeBeanList();
                if(rechargeBeans!=null && rechargeBeans.size()>0){
                    // Preselects the first option so the user can pay without tapping one; with an
                    // empty or null list, selectedAmountId stays as it was.
                    selectedAmountId = rechargeBeans.get(0).getAmountId();
                }
                // Called after the selection is set, so convert highlights the first item on the
                // first bind.
                adapter.setNewData(rechargeBeans);
                //判断是否需要显示分享
                shareButton.setVisibility(data.getBody().isShowShareBtn()?View.VISIBLE:View.GONE);
            }

            @Override
            public void onFailed(int errorCode, String msg) {

            }
        });
    }

    @Override
    protected void initView() {
        payButton = findViewById(R.id.pay_btn);
        wechatRadio = findViewById(R.id.wechat_radio);
        alipayRadio = findViewById(R.id.alipay_radio);
        avatarView = findViewById(R.id.avatar);
        nameView = findViewById(R.id.name);
        expireText = findViewById(R.id.expir_text);
        vipIcon = findViewById(R.id.vip_icon);
        rechargeList = findViewById(R.id.recharge_list);
        shareButton = findViewById(R.id.share_btn);
        agreementCheck = findViewById(R.id.agreement_check);
        agreementText = findViewById(R.id.agreement);

        // WeChat is the default payment method.
        wechatRadio.setChecked(true);
    }

    @Override
    protected boolean shouldBindEvent() {
        // Returns true because onWxPaySuccessEvent is an EventBus @Subscribe method and only
        // receives events while the activity is registered.
        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pay_btn:
                // With the agreement unchecked, a dialog appears instead; its confirm action
                // (onAgreeAndPay) checks the box and then pays.
                if(agreementCheck.isChecked()){
                    pay();
                }else{
                    NoteDialogs.showAgreementPayDialog(this,(dialog, which) -> onAgreeAndPay(dialog,which));
                }

                break;
        }
    }

    /**
     * Amount id of the highlighted grid item, sent with both prepay requests; -1 until the list
     * loads.
     */
    private int selectedAmountId = -1;
    /**
     * Created on the main thread with no Looper argument, so it takes the Alipay result from the
     * worker thread back to the UI thread.
     */
    private Handler payHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                try {
                    // msg.obj is the map that PayTask.payV2 returned on the worker thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String jsonResult = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // The result is a JSON string; the trade_no inside
                    // alipay_trade_app_pay_response is what the server uses to verify the payment.
                    JSONObject jobj = new JSONObject(jsonResult);
                    JSONObject payObj = jobj.getJSONObject("alipay_trade_app_pay_response");
                    String tradeNo = payObj.getString("trade_no");
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        verifyAliPay(tradeNo);
                        UiHelper.showToast("支付成功");
                    } else {
                        // Only 9000 triggers verification; 6001 (cancelled) and 4000 (failed) show
                        // a toast, and any other status shows nothing.
                        if (TextUtils.equals(resultStatus, "6001")) {
                            UiHelper.showToast("支付已取消");
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            UiHelper.showToast("订单支付失败");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };
    /**
     * The radio buttons decide the channel; both channels send selectedAmountId and rely on the
     * server to return the prepay parameters.
     */
    private void pay() {
       //微信支付还是支付宝支付
        //调用服务器接口并返回预支付参数
        if(wechatRadio.isChecked()){
            payWithWechat();
        }else if(alipayRadio.isChecked()){
            payWithAlipay();
        }else{
            UiHelper.showToast("请选择一种支付方式");
        }

    }

    /**
     * Shows a progress dialog, requests WeChat prepay data, and launches the WeChat app only when
     * the body code is "1"; on any other code, or on failure, the dialog just closes.
     */
    private void payWithWechat() {
        showBaseProgressDialog("请稍候...");
        NetDao2.wxPrePay(this, 0, selectedAmountId, new NetDao2.OnWxPrePayListener() {
            @Override
            public void onSuccess(WxPrePayRespData data) {
                closeBaseProgressDialog();
                if("1".equals(data.getBody().getCode())){
                    WxPrePayBean prePayBean = data.getBody().getPrePayBean();
                    wxOutTradeNo = prePayBean.getOutTradeNo();
                    PayReq payReq = new PayReq();
                    // Timestamp in whole seconds; for example, 1700000000123 ms becomes
                    // "1700000000".
                    String timestamp = ""+(System.currentTimeMillis()/1000);
                    String nonce = StringUtils.randomString(32);
                    payReq.appId = prePayBean.getAppid();
                    payReq.partnerId = prePayBean.getPartnerid();
                    payReq.prepayId = prePayBean.getPrepayid();
                    payReq.packageValue = "Sign=WXPay";
                    payReq.nonceStr = nonce;
                    payReq.timeStamp = timestamp;
                    payReq.extData = "app data";

                    // Holds the same six values that were set on PayReq, under their lowercase
                    // wire names, so the signature covers exactly what is sent.
                    Map<String,String> mapParams = new HashMap<>();
                    mapParams.put("appid",prePayBean.getAppid());
                    mapParams.put("partnerid",prePayBean.getPartnerid());
                    mapParams.put("prepayid",prePayBean.getPrepayid());
                    mapParams.put("package","Sign=WXPay");
                    mapParams.put("noncestr",nonce);
                    mapParams.put("timestamp",timestamp);
                    String signString = null;
                    try {
                        signString = CommonUtils.signParams(mapParams, JniUtils.getWXKey());
                    } catch (Exception | LinkageError e) { // no native key library here: the request goes unsigned
                        e.printStackTrace();
                    }
                    payReq.sign = signString;

                    // Hands the request to WeChat; the outcome comes back later as a
                    // WxPaySuccessEvent.
                    ZensatraApplication.winxinapi.sendReq(payReq);
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                closeBaseProgressDialog();
            }
        });
    }

    /**
     * Shows a progress dialog, requests the signed Alipay order string, stores the server order
     * number, and then runs the payment.
     */
    private void payWithAlipay() {
        showBaseProgressDialog("请稍候...");
        NetDao2.aliPrePay(this, 0, selectedAmountId, new NetDao2.OnAliPrePayListener() {
            @Override
            public void onSuccess(AliprePayResponseData data) {
                closeBaseProgressDialog();
                String orderInfo = data.getBody().getOrderInfo();
                aliOutTradeNo = data.getBody().getOutTradeNo();
                // payV2 blocks until the user finishes in Alipay, so it runs on a new thread and
                // posts its result map to payHandler as what=1.
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(RechargeVipActivity.this);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Log.i("msp", result.toString());
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        payHandler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                closeBaseProgressDialog();
            }
        });


    }

    /**
     * Confirm action of the agreement dialog: it records consent by checking the box, then follows
     * the normal pay path.
     */
    private void onAgreeAndPay(MaterialDialog dialog, DialogAction which) {
        agreementCheck.setChecked(true);
        pay();
    }

    private void onWechatCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            alipayRadio.setChecked(false);
        }
    }

    private void onAlipayCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            wechatRadio.setChecked(false);
        }
    }
    /**
     * Users who are already VIP get a toast instead of the share offer.
     */
    private void onShareClick(View v) {
        if(AppPrefs.isVip()){
            UiHelper.showToast("你已经是会员用户了");
            return;
        }else{
            showShareDialog();
        }
    }

    private void onAgreementClick(View v) {
        Navigator.openWebView(this,MessageKeys.privacyAgreementUrl);
    }

    private void showShareDialog() {
        new MaterialDialog.Builder(this)
                .content("把这个app分享到朋友圈，立马获得7天的VIP时长")
                .contentColorRes(R.color.task_gray_text)
                .positiveColorRes(R.color.blue_1776d2)
                .positiveText("立即分享")
                .onPositive((dialog, which) -> {
                    WeChatShare.shareAppLink(this);
                    // Set only when the user confirms sharing.
                    shared = true;
                })
                .show();
    }

    /**
     * Confirms the WeChat payment with the server using the stored wxOutTradeNo; refreshUserInfo
     * runs only when the body code is "1".
     */
    @Subscribe
    public void onWxPaySuccessEvent(WxPaySuccessEvent event){
        NetDao2.verifyWxPay(this, wxOutTradeNo, new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData data) {
                if(data.getBody().getCode().equals("1")){
                    refreshUserInfo();
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {

            }
        });
    }

    /**
     * Sends both the server order number and Alipay's trade_no; refreshUserInfo runs only when the
     * body code is "1".
     */
    private void verifyAliPay(String tradeNo) {
        NetDao2.verifyAliPay(this, aliOutTradeNo, tradeNo, new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData data) {
                if(data.getBody().getCode().equals("1")){
                    refreshUserInfo();
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {

            }
        });
    }

    /**
     * Re-fetches the user from the server, saves the VIP flag and end time to AppPrefs, and
     * switches the header to the VIP icon with the new date.
     */
    private void refreshUserInfo() {
        NetDao.getUserInfo(this, AppPrefs2.getUserId(), new NetDao.OnUserInfoListener() {
            @Override
            public void onSuccess(UserInfoData data) {
                UserInfo userInfo = data.getBody().getUserinfo();
                AppPrefs.setVip(userInfo.getVip());
                AppPrefs.setVipEndtime(userInfo.getVipendtime());
                vipIcon.setImageResource(R.drawable.vip_icon);
                expireText.setText("会员到期日期:"+AppPrefs.getVipEndtime());
                // Notifies other EventBus subscribers that the VIP state has changed.
                EventBus.getDefault().post(new VipUpdateEvent());
            }

            @Override
            public void onFailed(int errorCode, String msg) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Grid adapter; an inner class so it can read and change the activity's selectedAmountId.
     */
    public class RechargeAdapter extends BaseQuickAdapter<RechargeBean, BaseViewHolder>{

        public RechargeAdapter() {
            // Starts with no data; loadRechargeList fills it through setNewData.
            super(R.layout.gird_item_vip, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, RechargeBean item) {
            TextView text = helper.getView(R.id.text);
            helper.setText(R.id.text,item.getDescribetext());
            // The item whose amountId equals selectedAmountId gets the selected background and
            // blue text; every other item is reset, because views are recycled.
            if(item.getAmountId()==selectedAmountId){
                helper.itemView.setBackgroundResource(R.drawable.selected_vip_item_bg);
                text.setTextColor(getResources().getColor(R.color.blue_447dfe));
            }else{
                helper.itemView.setBackgroundResource(R.drawable.normal_vip_item_bg);
                text.setTextColor(getResources().getColor(R.color.black_111111));
            }
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notifyDataSetChanged rebinds every item, which removes the old highlight and
                    // draws the new one.
                    selectedAmountId = item.getAmountId();
                    notifyDataSetChanged();
                }
            });
        }
    }
}

/*
 * Shows one withdrawal record. initData reads the record id from the launching intent, and
 * loadDetail fetches that record through NetDao2.findWithDrawById and fills the amount, account,
 * real-name and status views from the response. The view fields are assigned in initView and
 * written from the network callback, so they must be set before the response arrives. Status 0 and
 * 1 set a status text with its own colour, while status 2 shows the remarks section instead.
 */
package com.zensatra.superplan.activity.plan;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.model.WithDrawBean;
import com.zensatra.superplan.bean.response.FindWithDrawRspBean;
import com.zensatra.superplan.netdao.NetDao2;
import com.zensatra.superplan.utils.CommonUtils;

public class WithDrawDetailActivity extends BaseActivity implements View.OnClickListener{

    private TextView amountText;
    private TextView zfbAccountText;
    private TextView zfbRealNameText;
    private TextView statusText;

    private View remarksLayout;
    private TextView remarksText;

    /**
     * Taken from the "withDrawId" intent extra and sent unchanged to the lookup; it is 0 when the
     * extra is absent.
     */
    private long withDrawId;

    @Override
    protected void initData() {
        Intent intent=getIntent();
        withDrawId=intent.getLongExtra("withDrawId",0);
        loadDetail();
    }

    private void loadDetail(){
        NetDao2.findWithDrawById(this, withDrawId, new NetDao2.OnFindWithDrawListener() {
            @Override
            public void onSuccess(FindWithDrawRspBean findWithDrawRspBean) {
                // The body's drawBean may be null; then nothing is updated and every view keeps
                // its layout default.
                WithDrawBean withDrawBean=findWithDrawRspBean.getBody().getDrawBean();
                if(withDrawBean!=null){
                    // The amount goes through CommonUtils.formatTwoDecimals before display.
                    amountText.setText(CommonUtils.formatTwoDecimals(withDrawBean.getWithdrawAmount()));
                    zfbAccountText.setText(withDrawBean.getZfbAccount());
                    zfbRealNameText.setText(withDrawBean.getZfbRealName());
                    // Status codes are 0 for waiting for payout, 1 for completed and 2 for showing
                    // remarks. Any other value leaves the status text and remarks section as laid
                    // out.
                    if(withDrawBean.getStatus()==0){
                        statusText.setText("未完成，等待打款中");
                        statusText.setTextColor(getResources().getColor(R.color.color_f66854));
                    }else if(withDrawBean.getStatus()==1){
                        statusText.setText("已完成");
                        statusText.setTextColor(getResources().getColor(R.color.color_41c188));
                    }else if(withDrawBean.getStatus()==2){
                        // Status 2 does not change statusText; it only makes the remarks layout
                        // visible and fills it with the record's remarks.
                        remarksLayout.setVisibility(View.VISIBLE);
                        remarksText.setText(withDrawBean.getRemarks());
                    }
                }
            }
            @Override
            public void onFailed(int errorCode, String msg) {
            }
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_withdraw_detail);
    }

    @Override
    protected void initView() {
        amountText=findViewById(R.id.amountText);
        zfbAccountText=findViewById(R.id.zfbAccountText);
        zfbRealNameText=findViewById(R.id.zfbRealNameText);
        statusText=findViewById(R.id.statusText);
        remarksLayout=findViewById(R.id.remarksLayout);
        remarksText=findViewById(R.id.remarksText);
    }

    @Override
    protected void setListener() {
        zfbAccountText.setOnClickListener(this);
        zfbRealNameText.setOnClickListener(this);
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("提现详情");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.zfbAccountText:
                break;
            case R.id.zfbRealNameText:
                break;
        }
    }
}

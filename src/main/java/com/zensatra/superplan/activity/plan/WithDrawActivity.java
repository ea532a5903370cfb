/*
 * Withdrawal form. It shows the stored balance, checks the account, name and amount when submit is
 * tapped, and sends the request through commitWithDraw behind a progress dialog. When the server
 * answers with code "1", a success dialog appears, and its button posts CommitWithDrawSuccessEvent
 * and closes the screen. While the amount is typed, feeView shows the amount less 2%.
 */
package com.zensatra.superplan.activity.plan;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.event.CommitWithDrawSuccessEvent;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetDao2;
import com.zensatra.superplan.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import app.util.AppPrefs;
import app.util.NoteDialogs;
import app.util.UiHelper;

/**
 * 提现
 */
public class WithDrawActivity extends BaseActivity implements View.OnClickListener {
    private EditText alipayAccountInput;
    private EditText nameInput;
    private EditText amountInput;
    private TextView balanceView;
    private TextView feeView;
    private Button submitButton;

    /**
     * The progress dialog is closed in both callbacks. With a code other than "1", only the dialog
     * closes and the form stays as filled in. The event is posted and the activity finished only
     * when the user presses the success dialog's button.
     */
    private void commitWithDraw(double withdrawAmount, String alipayAccount, String name) {
        showBaseProgressDialog("提交中...");
        NetDao2.commitWithDraw(this, withdrawAmount, alipayAccount, name, new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData bean) {
                closeBaseProgressDialog();
                if ("1".equals(bean.getBody().getCode())) {
                    NoteDialogs.showWithdrawSuccessDialog(WithDrawActivity.this, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            EventBus.getDefault().post(new CommitWithDrawSuccessEvent());
                            WithDrawActivity.this.finish();
                        }
                    });
                }
            }

            @Override
            public void onFailed(int errorType, String msg) {
                closeBaseProgressDialog();
            }
        });
    }

    @Override
    protected void initData() {
        // The balance comes from AppPrefs, not from the server, and is shown with two decimals.
        balanceView.setText(CommonUtils.formatTwoDecimals(AppPrefs.getUserBalance()));
    }

    @Override
    protected void initView() {
        alipayAccountInput = this.findViewById(R.id.id_ed_alipay_account);
        nameInput = findViewById(R.id.id_ed_name);
        amountInput = findViewById(R.id.id_ed_amount);
        balanceView = findViewById(R.id.id_tv_amount);
        feeView = findViewById(R.id.id_tv_fee);
        submitButton = this.findViewById(R.id.id_btn_commint);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_commint:
                String alipayAccount = alipayAccountInput.getText().toString().trim();
                String name = nameInput.getText().toString().trim();
                String amount = amountInput.getText().toString().trim();
                // Fields are checked in order and the first problem found is the only message
                // shown. An amount that cannot be parsed becomes 0 and fails the minimum: "abc"
                // gives 0, which is below 10. Exactly 10 passes, 9.99 fails, and anything above
                // the stored balance fails.
                String msg = "";
                if (TextUtils.isEmpty(alipayAccount)) {
                    msg = "请填写支付宝账号";
                } else if (TextUtils.isEmpty(name)) {
                    msg = "请填写支付宝账号姓名";
                } else if (TextUtils.isEmpty(amount)) {
                    msg = "请填写要提现的金额";
                } else {
                    double value;
                    try {
                        value = Double.parseDouble(amount);
                    } catch (NumberFormatException e) {
                        value = 0;
                    }
                    if (value < 10) {
                        msg = "提现的金额最少10元";
                    } else if (value > AppPrefs.getUserBalance()) {
                        msg = "提现金额超过余额";
                    } else {
                        commitWithDraw(value, alipayAccount, name);
                        // Returning here skips the toast, since msg is still empty on this path.
                        return;
                    }
                }
                UiHelper.showToast(msg);
                break;
        }
    }


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_withdraw);
    }

    @Override
    protected void setListener() {
        submitButton.setOnClickListener(this);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shown when the field is empty.
                String realMoney = "0.00 元";
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    double amount;
                    try {
                        amount = Double.parseDouble(s.toString().trim());
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                    // 0.98f widens to double as 0.9800000190734863, so an entry of 100 gives
                    // 98.00000190734863 before two-decimal formatting. Text that cannot be parsed
                    // counts as 0.
                    realMoney = CommonUtils.formatTwoDecimals(amount * 0.98f) + " 元";
                    feeView.setText(realMoney);
                } else {
                    feeView.setText(realMoney);
                }
            }
        });
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("提现");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}

/*
 * Receives WeChat's callback intents and lets the shared API object on ZensatraApplication
 * dispatch them back to onReq or onResp, creating that object first if it is still null. A sign-in
 * reply is forwarded over EventBus with its error code and auth code whatever the outcome. A share
 * reply is forwarded only when it succeeded, and each dispatched request or reply closes the
 * screen.
 */
package com.zensatra.superplan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.bean.event.ShareSuccessEvent;
import com.zensatra.superplan.bean.event.WechatLoginEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's reply screen: the sign-in reply (SendAuth.Resp) goes to SelectLoginActivity as a
 * WechatLoginEvent with the error code and auth code; a share that went out posts a ShareSuccessEvent;
 * other replies just close it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh launch and a relaunch both go through handle, so a reply delivered to an
        // instance that is already running is still dispatched.
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest reply for any later read.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // The process may have been started by WeChat alone, leaving the shared API object null;
        // without this step the next line would dereference null.
        if (ZensatraApplication.winxinapi == null) {
            ZensatraApplication.winxinapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        }
        // handleIntent returns false when there is nothing it can dispatch, and closing then keeps
        // an empty screen from staying open.
        if (!ZensatraApplication.winxinapi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // The login event is posted for failures and cancels too, so listeners must tell
            // outcomes apart by the error code.
            EventBus.getDefault().post(new WechatLoginEvent(resp.errCode, ((SendAuth.Resp) resp).code));
        } else if (resp instanceof SendMessageToWX.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new ShareSuccessEvent());
        }
        finish();
    }
}

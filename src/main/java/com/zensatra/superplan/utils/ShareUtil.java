/*
 * Both public methods build the same web page message through share. They differ only in the scene
 * they target: a chat or the timeline.
 */
package com.zensatra.superplan.utils;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Shares a web page to a WeChat chat or to the WeChat timeline, titled with the app name.
 */
public class ShareUtil {

    public static void shareToWeixinWeb(Context context, IWXAPI api, String url) {
        share(context, api, url, SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareToWeixinWebPengyouquan(Context context, IWXAPI api, String url) {
        share(context, api, url, SendMessageToWX.Req.WXSceneTimeline);
    }

    private static void share(Context context, IWXAPI api, String url, int scene) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        // The title is the app's label as loaded by the package manager, not text passed in by the
        // caller.
        message.title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time is appended so that each request gets its own tag; two requests in the
        // same millisecond would share one.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq((BaseReq) req);
    }
}

/*
 * Shares web links to a WeChat chat or to the timeline through the Tencent OpenSDK. Each path
 * wraps the URL in a WXWebpageObject and WXMediaMessage and attaches a PNG thumbnail from
 * bitmapToPngBytes. It sends a SendMessageToWX.Req through ZensatraApplication.winxinapi and then
 * logs a MobclickAgent event. The scene field decides the target: WXSceneSession for a chat,
 * WXSceneTimeline for the timeline, each with its own analytics key.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import api.constants.MessageKeys;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;
import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享辅助类
 */
public class WeChatShare {

    /**
     * Compresses to PNG, where the quality value 100 has no effect. The source is recycled only
     * after its bytes are taken, and callers must not use bmp again when needRecycle is true.
     */
    public static byte[] bitmapToPngBytes(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String makeTransaction(String type) {
        // Type webpage gives webpage followed by the millisecond clock; a null type gives only the
        // clock.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * 发送链接
     *
     * @param webpageUrl  链接地址
     * @param bmp         缩略图  如果为空 则使用默认图
     * @param title       标题
     * @param description 描述
     */
    public static void shareWebpageToSession(Context context, String webpageUrl, Bitmap bmp, String title, String description) {
        WXWebpageObject localWXWebpageObject = new WXWebpageObject();
        localWXWebpageObject.webpageUrl = webpageUrl;
        WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
        localWXMediaMessage.title = title;
        localWXMediaMessage.description = description;


        Bitmap localBitmap = null;
        if (bmp == null) {
            // The default icon is decoded fresh here, so it differs from bmp and is recycled after
            // compression.
            localBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        } else {
            // The longer side becomes 108 px and the aspect ratio is kept: 400x800 gives 54x108,
            // 800x400 gives 108x54. Neither side goes below 1 px, so a 2000x10 image gives
            // 108x1.
            int trans = 108;
            float rate = (float) bmp.getHeight() / bmp.getWidth();
            int width, height;
            if (rate > 1) {
                width = Math.max(1, (int) (trans / rate));
                height = trans;
            } else {
                width = trans;
                height = Math.max(1, (int) (trans * rate));
            }
            localBitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
        }
        // createScaledBitmap returns the source bitmap when it is already the target size, so a
        // 108x108 bmp passed by the caller is not recycled here.
        localWXMediaMessage.thumbData = bitmapToPngBytes(localBitmap, localBitmap != bmp);
        SendMessageToWX.Req localReq = new SendMessageToWX.Req();
        localReq.transaction = makeTransaction("webpage");
        localReq.message = localWXMediaMessage;
        localReq.scene = SendMessageToWX.Req.WXSceneSession;
        // sendReq hands the request to WeChat; the analytics event is logged afterwards without
        // checking its boolean result.
        ZensatraApplication.winxinapi.sendReq(localReq);
        MobclickAgent.onEvent(context, MessageKeys.shareWeixin);
    }

    /**
     * 发送链接，默认图片，分享给好友。
     *
     * @param webpageUrl  链接地址
     * @param title       标题
     * @param description 描述
     */
    public static void shareWebpage(Context context, String webpageUrl, String title, String description) {
        // A null bitmap selects the default icon.
        shareWebpageToSession(context, webpageUrl, null, title, description);
    }

    public static void shareAppLink(Context context) {
        // Goes to the timeline, not a chat, with a fixed title and the share_text string as
        // description.
        shareLinkToTimeline(context,"http://appstore.example/detail/index/soft_id/3333309", "超级计划", context.getString(R.string.share_text));
    }
    
    public static void shareAppToSession(Context context, String description) {
        // Passes description before the URL, matching shareLinkToSession's parameter order.
        shareLinkToSession(context, description, "http://appstore.example/detail/index/soft_id/3333309");
    }

    public static void shareLinkToSession(Context context, String description, String webpageUrl) {
        WXWebpageObject localWXWebpageObject = new WXWebpageObject();
        localWXWebpageObject.webpageUrl = webpageUrl;
        WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
        localWXMediaMessage.title = "超级计划";
        localWXMediaMessage.description = description;

        // Always uses the default icon and recycles it, since it is a fresh decode held nowhere
        // else.
        Bitmap localBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        localWXMediaMessage.thumbData = bitmapToPngBytes(localBitmap, true);
        SendMessageToWX.Req localReq = new SendMessageToWX.Req();
        localReq.transaction = makeTransaction("webpage");
        localReq.message = localWXMediaMessage;
        localReq.scene = SendMessageToWX.Req.WXSceneSession;
        ZensatraApplication.winxinapi.sendReq(localReq);
        MobclickAgent.onEvent(context, MessageKeys.shareWeixin);
    }

    public static void shareWebpageToTimeline(Context context, String webpageUrl, Bitmap bmp, String title, String description) {
        WXWebpageObject localWXWebpageObject = new WXWebpageObject();
        localWXWebpageObject.webpageUrl = webpageUrl;
        WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
        // Titles longer than 64 characters are cut to their first 64, so a 70-character title
        // keeps characters 0 to 63.
        title = (title.length() > 64) ? title.substring(0, 64) : title;
        localWXMediaMessage.title = title;
        localWXMediaMessage.description = description;

        Bitmap localBitmap = null;
        if (bmp == null) {
            localBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        } else {
            // Same 108 px longer-side scaling as shareWebpageToSession.
            int trans = 108;
            float rate = (float) bmp.getHeight() / bmp.getWidth();
            int width, height;
            if (rate > 1) {
                width = Math.max(1, (int) (trans / rate));
                height = trans;
            } else {
                width = trans;
                height = Math.max(1, (int) (trans * rate));
            }
            localBitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
        }

        // Recycles only a bitmap created here, never the caller's bmp.
        localWXMediaMessage.thumbData = bitmapToPngBytes(localBitmap, localBitmap != bmp);
        SendMessageToWX.Req localReq = new SendMessageToWX.Req();
        localReq.transaction = makeTransaction("webpage");
        localReq.message = localWXMediaMessage;
        // The timeline scene uses its own analytics key, shareWeixinCircle.
        localReq.scene = SendMessageToWX.Req.WXSceneTimeline;
        ZensatraApplication.winxinapi.sendReq(localReq);
        MobclickAgent.onEvent(context, MessageKeys.shareWeixinCircle);
    }

    public static void shareLinkToTimeline(Context context, String webpageUrl, String title, String description) {
        shareWebpageToTimeline(context, webpageUrl, null, title, description);
    }
}

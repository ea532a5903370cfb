/*
 * Tells whether an incoming RongIMClient message is a remind message, and handles it if so. The
 * message content is encoded and parsed as JSON, and the "content" and "extra" fields are read.
 * When extra equals "message_type_remind", content is parsed as a Remind, saved through RemindDao
 * and passed to Order.notifyMessageCallBack under that same tag. Any other message is left
 * untouched and returns false.
 */
package com.zensatra.superplan.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zensatra.superplan.db.dao.RemindDao;
import com.zensatra.superplan.db.model.Remind;

import io.rong.imlib.model.Message;

/**
 * 自定义消息处理；
 */
public class MessageUtil {
    /**
     * 接收自定义消息，取消息类型，不同类型，走不通的逻辑；
     */
    public static boolean isRemindMessage(Context context, Message message){
        boolean isremindmessage = false;
        // The content's encoded bytes are turned back into a String with the platform default
        // charset before JSON parsing.
        JSONObject jsonObject = JSON.parseObject(new String(message.getContent().encode()));
        String msg = jsonObject.getString("content");
        String extra = jsonObject.getString("extra");
        // The literal is on the left of equals, so a missing "extra" field gives false instead of
        // an exception.
        if ("message_type_remind".equals(extra)){
            //判断消息类型，如果是对应的消息类型，返回true，这样如果这个消息类型统一处理，
            // 就可以根据是否是统一消息来接着处理；
            isremindmessage = true;
            Remind remind = JSON.parseObject(msg, Remind.class);
            RemindDao remindDao = new RemindDao(context);
            // The remind is stored before listeners are notified, so a callback that reads the
            // database already finds it.
            remindDao.add(remind);

            Order.notifyMessageCallBack(remind,"message_type_remind");
        }
        return isremindmessage;
    }
}

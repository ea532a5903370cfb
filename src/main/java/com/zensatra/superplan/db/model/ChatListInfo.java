package com.zensatra.superplan.db.model;

import java.io.Serializable;

/**
 * One conversation of the chat list (table chatlistinfo).
 */
public class ChatListInfo implements Serializable {
    private String otherUserid;
    private String unreadcount;

    public String getOtherUserid() {
        return otherUserid;
    }

    public void setOtherUserid(String otherUserid) {
        this.otherUserid = otherUserid;
    }

    public String getUnreadcount() {
        return unreadcount;
    }

    public void setUnreadcount(String unreadcount) {
        this.unreadcount = unreadcount;
    }
}

package com.zensatra.superplan.db.model;

import java.io.Serializable;

/**
 * One chat message (table chatdetailiteminfo); flags are "true"/"false".
 */
public class ChatDetailInfo implements Serializable {
    private String chatid;
    private String otherUserid;
    private String username;
    private String chatcontent;
    private String time;
    private String issender;
    private String infotype;
    private String sendstate;
    private boolean showTime;

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public String getOtherUserid() {
        return otherUserid;
    }

    public void setOtherUserid(String otherUserid) {
        this.otherUserid = otherUserid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getChatcontent() {
        return chatcontent;
    }

    public void setChatcontent(String chatcontent) {
        this.chatcontent = chatcontent;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIssender() {
        return issender;
    }

    public void setIssender(String issender) {
        this.issender = issender;
    }

    public String getInfotype() {
        return infotype;
    }

    public void setInfotype(String infotype) {
        this.infotype = infotype;
    }

    public String getSendstate() {
        return sendstate;
    }

    public void setSendstate(String sendstate) {
        this.sendstate = sendstate;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }
}

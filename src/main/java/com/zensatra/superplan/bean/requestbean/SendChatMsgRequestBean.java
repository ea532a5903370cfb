/*
 * Carries a chat message as four strings: recipient id, sender id, sender name and content. Each
 * setter stores its value as given, and each field stays null until set.
 */
package com.zensatra.superplan.bean.requestbean;

public class SendChatMsgRequestBean {

    private String touserid;
    private String fromuserid;
    private String fromusername;
    /**
     * Content has no length limit or format check here.
     */
    private String content;

    public String getContent() {
        return content;
    }

    public String getFromuserid() {
        return fromuserid;
    }

    public String getFromusername() {
        return fromusername;
    }

    public String getTouserid() {
        return touserid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFromuserid(String fromuserid) {
        this.fromuserid = fromuserid;
    }

    public void setFromusername(String fromusername) {
        this.fromusername = fromusername;
    }

    public void setTouserid(String touserid) {
        this.touserid = touserid;
    }
}

package com.zensatra.superplan.broadcast;

import com.zensatra.superplan.db.model.ChatDetailInfo;

public class PushDataBean {

    private String pushtype;
    private ChatDetailInfo chatDetailInfo;
    private Content content;

    public ChatDetailInfo getChatDetailInfo() {
        return chatDetailInfo;
    }

    public Content getContent() {
        return this.content;
    }

    public String getPushtype() {
        return this.pushtype;
    }

    public void setChatDetailInfo(ChatDetailInfo chatDetailInfo) {
        this.chatDetailInfo = chatDetailInfo;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public void setPushtype(String pushtype) {
        this.pushtype = pushtype;
    }

    public class Content {
        private String msgtype;
        private String data;

        private String planName;
        private Long planId;
        private String userId;

        public String getData() {
            return this.data;
        }

        public String getMsgtype() {
            return this.msgtype;
        }

        public Long getPlanId() {
            return planId;
        }

        public String getPlanName() {
            return planName;
        }

        public String getUserId() {
            return userId;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setMsgtype(String msgtype) {
            this.msgtype = msgtype;
        }

        public void setPlanId(Long planId) {
            this.planId = planId;
        }

        public void setPlanName(String planName) {
            this.planName = planName;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}

/*
 * Holds a string code, a message and a list of TopicBean items in the BodyEntity that
 * parameterizes BaseEntity, using accessors that only read and write fields.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.bean.model.TopicBean;

import java.util.List;

public class TopicBeanListRspBean extends BaseEntity<TopicBeanListRspBean.BodyEntity> {
    public class BodyEntity{
        private String code;
        private String message;
        /**
         * Null until setTopicBeanList runs; getTopicBeanList returns that same reference.
         */
        private List<TopicBean> topicBeanList;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public List<TopicBean> getTopicBeanList() {
            return topicBeanList;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setTopicBeanList(List<TopicBean> topicBeanList) {
            this.topicBeanList = topicBeanList;
        }
    }
}

/*
 * Reply type whose body adds one TopicBean beside the inherited code and message; getter-only,
 * null when unset.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.bean.model.TopicBean;

public class CreatTopicRspBean extends BaseEntity<CreatTopicRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private TopicBean topicBean;

        public TopicBean getTopicBean() {
            return topicBean;
        }
    }
}

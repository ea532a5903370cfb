/*
 * Reply type whose body adds a FollowContent list beside the inherited code and message, returned
 * as held; when unset, it is null rather than empty.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.bean.model.FollowContent;
import java.util.List;

public class FollowContentListRspBean extends BaseEntity<FollowContentListRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private List<FollowContent> followContentlist;

        public List<FollowContent> getFollowContentlist() {
            return followContentlist;
        }
    }
}

/*
 * Reply type whose body adds one Comment to the inherited code and message; it is read-only and
 * null when unset.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.Comment;

public class AddCommentRspBean extends BaseEntity<AddCommentRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private Comment comment;

        public Comment getComment() {
            return comment;
        }
    }
}

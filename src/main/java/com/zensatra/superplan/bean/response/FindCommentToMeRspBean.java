/*
 * Reply type whose body adds a Comment list, returned as held; when unset, it is null rather than
 * empty.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.Comment;
import java.util.List;

public class FindCommentToMeRspBean extends BaseEntity<FindCommentToMeRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private List<Comment> comments;

        public List<Comment> getComments() {
            return comments;
        }
    }
}

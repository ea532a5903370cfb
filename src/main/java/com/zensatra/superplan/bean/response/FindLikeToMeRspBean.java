/*
 * Reply type whose body adds a Like list, returned as held; when unset, it is null, not empty.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.Like;
import java.util.List;

public class FindLikeToMeRspBean extends BaseEntity<FindLikeToMeRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private List<Like> likes;

        public List<Like> getLikes() {
            return likes;
        }
    }
}

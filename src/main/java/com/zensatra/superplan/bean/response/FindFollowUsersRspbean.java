/*
 * Reply type whose body adds a UserInfo list, returned as held; because it may be null, check for
 * null before iterating.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.UserInfo;
import java.util.List;

public class FindFollowUsersRspbean extends BaseEntity<FindFollowUsersRspbean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private List<UserInfo> users;

        public List<UserInfo> getUsers() {
            return users;
        }
    }
}

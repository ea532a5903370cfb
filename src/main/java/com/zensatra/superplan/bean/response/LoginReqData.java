/*
 * Reply type whose body adds one UserInfo beside the inherited code and message; null when unset.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.UserInfo;

public class LoginReqData extends BaseEntity<LoginReqData.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private UserInfo userInfo;

        public UserInfo getUserInfo() {
            return userInfo;
        }
    }
}

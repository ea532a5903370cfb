/*
 * Returns one UserInfo with a string code, a message and a follow flag in the BodyEntity typed
 * into BaseEntity; accessors read and write fields with no checks.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.UserInfo;

public class UserInfoData extends BaseEntity<UserInfoData.BodyEntity> {
    /*
     * 以下是Data的数据对象
     * */
    public class BodyEntity {
        private String code;
        private String message;
        /**
         * Null until setUserinfo runs; the same UserInfo object is returned rather than a copy.
         */
        private UserInfo userinfo;
        private boolean hasFollow;//是否关注，默认false

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public UserInfo getUserinfo() {
            return userinfo;
        }

        /**
         * Boolean getter with the is prefix, so bean-style tools see the property as hasFollow.
         */
        public boolean isHasFollow() {
            return hasFollow;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setHasFollow(boolean hasFollow) {
            this.hasFollow = hasFollow;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setUserinfo(UserInfo userinfo) {
            this.userinfo = userinfo;
        }
    }
}

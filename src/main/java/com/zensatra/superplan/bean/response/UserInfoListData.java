/*
 * Carries a string code, a message and a list of UserInfo entries in the BodyEntity used as
 * BaseEntity's type argument, through plain field accessors.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.UserInfo;

import java.util.List;

public class UserInfoListData extends BaseEntity<UserInfoListData.BodyEntity>{
    /*
     * 以下是Data的数据对象
     * */
    public class BodyEntity {
        private String code;
        private String message;
        /**
         * Null until setUserList is called; the list is kept by reference, so changes the caller
         * makes show through.
         */
        private List<UserInfo> userList;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public List<UserInfo> getUserList() {
            return userList;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setUserList(List<UserInfo> userList) {
            this.userList = userList;
        }
    }
}

/*
 * Returns two independent result lists, PlanDetail plans and UserInfo users, next to a string code
 * and message in the BodyEntity that BaseEntity carries; accessors only read and write fields.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.db.model.UserInfo;

import java.util.List;

public class SearchListRspBean extends BaseEntity<SearchListRspBean.BodyEntity> {
    /*
     * 以下是Body的数据对象
     * */
    public class BodyEntity{
        private String code;
        private String message;
        /**
         * Set separately from userList, so either may be null while the other holds items.
         */
        private List<PlanDetail> planList;
        /**
         * Null until setUserList runs, and getUserList returns the stored reference itself.
         */
        private List<UserInfo> userList;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public List<PlanDetail> getPlanList() {
            return planList;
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

        public void setPlanList(List<PlanDetail> planList) {
            this.planList = planList;
        }

        public void setUserList(List<UserInfo> userList) {
            this.userList = userList;
        }
    }
}

/*
 * Holds a string code, a message and a list of PlanDetail records in the BodyEntity that
 * BaseEntity is parameterized with; each accessor only reads or writes a field.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.PlanDetail;

import java.util.List;

public class UserSupervisionPlansRspBean extends BaseEntity<UserSupervisionPlansRspBean.BodyEntity> {
    /*
     * 以下是Data的数据对象
     * */
    public class BodyEntity {
        private String code;
        private String message;
        /**
         * Null until setPlanList runs; getPlanList returns the stored list itself.
         */
        private List<PlanDetail> planList;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public List<PlanDetail> getPlanList() {
            return planList;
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
    }
}

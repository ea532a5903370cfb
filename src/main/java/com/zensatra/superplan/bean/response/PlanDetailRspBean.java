/*
 * Wraps a single PlanDetail together with a string code and message in a BodyEntity that
 * parameterizes BaseEntity; the accessors only read or write fields.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.PlanDetail;

public class PlanDetailRspBean extends BaseEntity<PlanDetailRspBean.BodyEntity> {
    /*
     * 以下是Body的数据对象
     * */
    public class BodyEntity {
        private String code;
        private String message;
        /**
         * Null until setPlanDetail runs, and getPlanDetail returns the same object rather than a
         * copy.
         */
        private PlanDetail planDetail;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public PlanDetail getPlanDetail() {
            return planDetail;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setPlanDetail(PlanDetail planDetail) {
            this.planDetail = planDetail;
        }
    }
}

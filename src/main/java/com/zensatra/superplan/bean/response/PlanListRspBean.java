/*
 * Bundles a string code, a message and a list of PlanDetail records into the BodyEntity carried by
 * BaseEntity; getters and setters do nothing beyond field access.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.PlanDetail;

import java.util.List;

public class PlanListRspBean extends BaseEntity<PlanListRspBean.BodyEntity> {
    /*
     * 以下是Body的数据对象
     * */
    public class BodyEntity {
        private String code;
        private String message;
        /**
         * Held by reference, not copied, and null until setPlanlist runs, so readers can get null
         * as well as an empty list.
         */
        private List<PlanDetail> planlist;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public List<PlanDetail> getPlanlist() {
            return planlist;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setPlanlist(List<PlanDetail> planlist) {
            this.planlist = planlist;
        }
    }
}

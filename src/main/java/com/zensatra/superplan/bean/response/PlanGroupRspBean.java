/*
 * Carries a string code, a message and a list of PlanGroup entries in a BodyEntity used as the
 * type argument of BaseEntity, with plain field accessors.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.bean.model.PlanGroup;

import java.util.List;

public class PlanGroupRspBean extends BaseEntity<PlanGroupRspBean.BodyEntity> {
    /**
     * Non-static inner class, so each BodyEntity instance needs an enclosing PlanGroupRspBean
     * instance.
     */
    public class BodyEntity{
        private String code;
        private String message;
        private List<PlanGroup> planGroups;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public List<PlanGroup> getPlanGroups() {
            return planGroups;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setPlanGroups(List<PlanGroup> planGroups) {
            this.planGroups = planGroups;
        }
    }
}

package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.SupervisionPlan;

import java.util.List;

public class SupervisionPlanRspBean extends BaseEntity<SupervisionPlanRspBean.BodyEntity> {
    public class BodyEntity{
        private String code;
        private String message;
        /**
         * The field is named supervisePlans while the element type is SupervisionPlan; the
         * accessors follow the field name.
         */
        private List<SupervisionPlan> supervisePlans;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        /**
         * The stored list is returned directly; null until set.
         */
        public List<SupervisionPlan> getSupervisePlans() {
            return supervisePlans;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setSupervisePlans(List<SupervisionPlan> supervisePlans) {
            this.supervisePlans = supervisePlans;
        }
    }
}

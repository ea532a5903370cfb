/*
 * Holds one response body of a string code, a message and a list of PlanApplyBean items, nested as
 * the BodyEntity type argument of BaseEntity. Every accessor reads or writes its field directly,
 * with no checks.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.bean.model.PlanApplyBean;

import java.util.List;

public class PlanApplyListRspBean extends BaseEntity<PlanApplyListRspBean.BodyEntity> {
    public class BodyEntity{
        private String code;
        private String message;
        /**
         * Null until setPlanApplyBeans runs; the list reference is kept as given, not copied.
         */
        private List<PlanApplyBean> planApplyBeans;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public List<PlanApplyBean> getPlanApplyBeans() {
            return planApplyBeans;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setPlanApplyBeans(List<PlanApplyBean> planApplyBeans) {
            this.planApplyBeans = planApplyBeans;
        }
    }
}

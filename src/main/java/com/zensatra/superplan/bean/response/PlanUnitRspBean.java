/*
 * Returns one PlanDetailUnit along with a string code, a message and a hasLike flag, all in the
 * BodyEntity given to BaseEntity; no accessor validates or derives anything.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.PlanDetailUnit;

public class PlanUnitRspBean extends BaseEntity<PlanUnitRspBean.BodyEntity> {
    public class BodyEntity{
        private String code;
        private String message;
        private PlanDetailUnit planDetailUnit;
        /**
         * Primitive, so it reads false until setHasLike(true) is called; its getter takes the is
         * prefix, giving isHasLike.
         */
        private boolean hasLike;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public PlanDetailUnit getPlanDetailUnit() {
            return planDetailUnit;
        }

        public boolean isHasLike() {
            return hasLike;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setHasLike(boolean hasLike) {
            this.hasLike = hasLike;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setPlanDetailUnit(PlanDetailUnit planDetailUnit) {
            this.planDetailUnit = planDetailUnit;
        }
    }

}

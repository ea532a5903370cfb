/*
 * Reply type whose body adds one PlanDetailUnit beside the inherited code and message; no setter,
 * null when unset.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.PlanDetailUnit;

public class AddPlanUnitRspBean extends BaseEntity<AddPlanUnitRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private PlanDetailUnit planDetailUnit;

        public PlanDetailUnit getPlanDetailUnit() {
            return planDetailUnit;
        }
    }
}

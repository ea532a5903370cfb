/*
 * Reply type whose body adds one PlanGroup beside the inherited code and message; getter-only,
 * null when unset.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.bean.model.PlanGroup;

public class CreatePlanGroupRspBean extends BaseEntity<CreatePlanGroupRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private PlanGroup planGroup;

        public PlanGroup getPlanGroup() {
            return planGroup;
        }
    }
}

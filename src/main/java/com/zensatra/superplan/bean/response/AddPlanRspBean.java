/*
 * Reply type whose body adds one PlanDetail beside the inherited code and message; getter-only,
 * null when unset.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.PlanDetail;

public class AddPlanRspBean extends BaseEntity<AddPlanRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private PlanDetail planDetail;

        public PlanDetail getPlanDetail() {
            return planDetail;
        }
    }
}

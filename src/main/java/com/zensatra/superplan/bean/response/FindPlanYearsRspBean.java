/*
 * Reply type whose body adds years as a list of Strings, not numbers; null when unset.
 */
package com.zensatra.superplan.bean.response;

import java.util.List;

public class FindPlanYearsRspBean extends BaseEntity<FindPlanYearsRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private List<String> years;

        public List<String> getYears() {
            return years;
        }
    }
}

/*
 * Reply type whose body adds a DayUnit list, returned as held; when unset, it is null rather than
 * empty.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.netdao.DayUnit;
import java.util.List;

public class DayUnitListRspBean extends BaseEntity<DayUnitListRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private List<DayUnit> dayUnitList;

        public List<DayUnit> getDayUnitList() {
            return dayUnitList;
        }
    }
}

/*
 * Reply type whose body adds a CalendarDay list, returned as held and not copied; when unset, it
 * is null rather than empty.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.netdao.CalendarDay;
import java.util.List;

public class FindPlanCalDayListRspBean extends BaseEntity<FindPlanCalDayListRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private List<CalendarDay> calendarDayList;

        public List<CalendarDay> getCalendarDayList() {
            return calendarDayList;
        }
    }
}

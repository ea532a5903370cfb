/*
 * Reply type whose body adds a TimelineBean list, returned as held and not copied; when unset, it
 * is null rather than empty.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.bean.model.TimelineBean;
import java.util.List;

public class MyTimelineRspBean extends BaseEntity<MyTimelineRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private List<TimelineBean> timelinelist;

        public List<TimelineBean> getTimelinelist() {
            return timelinelist;
        }
    }
}

/*
 * Reply type whose body adds a WithDrawBean list, returned as held; when unset, it is null rather
 * than empty.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.bean.model.WithDrawBean;
import java.util.List;

public class FindWithDrawListRspBean extends BaseEntity<FindWithDrawListRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private List<WithDrawBean> drawBeans;

        public List<WithDrawBean> getDrawBeans() {
            return drawBeans;
        }
    }
}

/*
 * Reply type whose body adds one WithDrawBean beside the inherited code and message; getter-only,
 * null when unset.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.bean.model.WithDrawBean;

public class FindWithDrawRspBean extends BaseEntity<FindWithDrawRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private WithDrawBean drawBean;

        public WithDrawBean getDrawBean() {
            return drawBean;
        }
    }
}

/*
 * Reply type whose body adds a PayOrderBean list, returned as held and not copied; when unset, it
 * is null rather than empty.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.bean.model.PayOrderBean;
import java.util.List;

public class FindRechargeHistoryRspData extends BaseEntity<FindRechargeHistoryRspData.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private List<PayOrderBean> rechargeList;

        public List<PayOrderBean> getRechargeList() {
            return rechargeList;
        }
    }
}

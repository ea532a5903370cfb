/*
 * Reply type whose body adds a RechargeBean list and a showShareBtn flag beside the inherited code
 * and message; when unset, the list is null and the flag false.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.bean.model.RechargeBean;
import java.util.List;

public class FindRechargeListRspBean extends BaseEntity<FindRechargeListRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private List<RechargeBean> rechargeBeanList;
        private boolean showShareBtn;

        public List<RechargeBean> getRechargeBeanList() {
            return rechargeBeanList;
        }

        public boolean isShowShareBtn() {
            return showShareBtn;
        }
    }
}

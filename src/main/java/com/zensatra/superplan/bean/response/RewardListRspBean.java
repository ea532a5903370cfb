/*
 * Carries a string code, a message and a list of RewardPlanunitBean entries in the BodyEntity type
 * argument of BaseEntity, with accessors that only touch fields.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.bean.model.RewardPlanunitBean;

import java.util.List;

public class RewardListRspBean extends BaseEntity<RewardListRspBean.BodyEntity> {

    public class BodyEntity {
        private String code;
        private String message;
        /**
         * Null until setRewardList runs; the same list object is stored and returned.
         */
        private List<RewardPlanunitBean> rewardList;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public List<RewardPlanunitBean> getRewardList() {
            return rewardList;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setRewardList(List<RewardPlanunitBean> rewardList) {
            this.rewardList = rewardList;
        }
    }
}

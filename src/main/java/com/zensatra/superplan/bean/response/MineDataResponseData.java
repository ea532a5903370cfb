/*
 * Reply type whose body adds one MineData beside the inherited code and message; getter-only, null
 * when unset.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.bean.model.MineData;

public class MineDataResponseData extends BaseEntity<MineDataResponseData.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private MineData mineData;

        public MineData getMineData() {
            return mineData;
        }
    }
}

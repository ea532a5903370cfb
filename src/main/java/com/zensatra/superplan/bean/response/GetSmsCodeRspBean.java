/*
 * Reply type whose body adds a boolean success flag, separate from the inherited code.
 */
package com.zensatra.superplan.bean.response;

public class GetSmsCodeRspBean extends BaseEntity<GetSmsCodeRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private boolean success;

        public boolean getSuccess() {
            return success;
        }
    }
}

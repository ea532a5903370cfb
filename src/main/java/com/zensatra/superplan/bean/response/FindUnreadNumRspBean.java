/*
 * Reply type whose body adds an int unreadNum, which reads 0 when unset.
 */
package com.zensatra.superplan.bean.response;

public class FindUnreadNumRspBean extends BaseEntity<FindUnreadNumRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private int unreadNum;

        public int getUnreadNum() {
            return unreadNum;
        }
    }
}

/*
 * Reply type whose body adds an int orderId, which reads 0 when unset.
 */
package com.zensatra.superplan.bean.response;

public class AddNoteRspData extends BaseEntity<AddNoteRspData.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private int orderId;

        public int getOrderId() {
            return orderId;
        }
    }
}

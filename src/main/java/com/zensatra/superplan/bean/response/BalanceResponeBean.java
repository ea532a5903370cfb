/*
 * Reply type whose body adds a double balance, which reads 0.0 when unset.
 */
package com.zensatra.superplan.bean.response;

public class BalanceResponeBean extends BaseEntity<BalanceResponeBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private double balance;

        public double getBalance() {
            return balance;
        }
    }
}

/*
 * Reply type whose body adds orderInfo and outTradeNo Strings beside the inherited code and
 * message; both are getter-only and null when unset.
 */
package com.zensatra.superplan.bean.response;

public class AliprePayResponseData extends BaseEntity<AliprePayResponseData.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private String orderInfo;
        private String outTradeNo;

        public String getOrderInfo() {
            return orderInfo;
        }

        public String getOutTradeNo() {
            return outTradeNo;
        }
    }
}

/*
 * Returns one WxPrePayBean with a string code and message inside the BodyEntity that types
 * BaseEntity; accessors only read and write fields.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.bean.model.WxPrePayBean;

public class WxPrePayRespData extends BaseEntity<WxPrePayRespData.BodyEntity> {
    /*
     * 以下是Data的数据对象
     * */
    public class BodyEntity{
        private String code;
        private String message;
        /**
         * Null until setPrePayBean is called, and getPrePayBean returns that same object, not a
         * copy.
         */
        private WxPrePayBean prePayBean;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public WxPrePayBean getPrePayBean() {
            return prePayBean;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setPrePayBean(WxPrePayBean prePayBean) {
            this.prePayBean = prePayBean;
        }
    }

}

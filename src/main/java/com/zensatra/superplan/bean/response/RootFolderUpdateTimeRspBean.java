/*
 * Holds a string code, a message and a rootFolderUpdateTime value in the BodyEntity used by
 * BaseEntity; accessors read and write fields directly.
 */
package com.zensatra.superplan.bean.response;

public class RootFolderUpdateTimeRspBean extends BaseEntity<RootFolderUpdateTimeRspBean.BodyEntity> {
    public class BodyEntity{
        private String code;
        private String message;
        /**
         * Kept as a plain String with no parsing or format check, so any text set here comes back
         * unchanged.
         */
        private String rootFolderUpdateTime;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getRootFolderUpdateTime() {
            return rootFolderUpdateTime;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setRootFolderUpdateTime(String rootFolderUpdateTime) {
            this.rootFolderUpdateTime = rootFolderUpdateTime;
        }
    }
}

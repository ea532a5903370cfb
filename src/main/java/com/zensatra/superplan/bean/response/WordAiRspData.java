/*
 * Holds a string code, a message and a responseJson string in the BodyEntity given to BaseEntity,
 * with plain field accessors.
 */
package com.zensatra.superplan.bean.response;

public class WordAiRspData extends BaseEntity<WordAiRspData.BodyEntity> {
    public class BodyEntity {
        private String code;
        private String message;
        /**
         * Kept as raw text; nothing here parses or validates it, so callers must decode it
         * themselves.
         */
        private String responseJson;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getResponseJson() {
            return responseJson;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setResponseJson(String responseJson) {
            this.responseJson = responseJson;
        }
    }
}

/*
 * Wraps one AiTtsAudioData value with a string code and message in the BodyEntity that
 * parameterizes BaseEntity, through plain field accessors.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.bean.model.AiTtsAudioData;

public class SentenceAiAudioRspData extends BaseEntity<SentenceAiAudioRspData.BodyEntity>{
    public class BodyEntity{
        private String code;
        private String message;
        /**
         * Null until setTtsData is called; getTtsData returns the stored object itself.
         */
        private AiTtsAudioData ttsData;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public AiTtsAudioData getTtsData() {
            return ttsData;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setTtsData(AiTtsAudioData ttsData) {
            this.ttsData = ttsData;
        }
    }

}

package com.zensatra.superplan.bean.response;

public class ParagraphAiRspData extends BaseEntity<ParagraphAiRspData.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private String translateText;

        public String getTranslateText() {
            return translateText;
        }
    }
}

package com.zensatra.superplan.bean.response;

public class NoteUpdateTimeRspBean extends BaseEntity<NoteUpdateTimeRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private String updateTime;

        public String getUpdateTime() {
            return updateTime;
        }
    }
}

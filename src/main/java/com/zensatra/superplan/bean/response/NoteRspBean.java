package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.Note;

public class NoteRspBean extends BaseEntity<NoteRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private Note note;

        public Note getNote() {
            return note;
        }
    }
}

package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.Note;
import java.util.List;

public class NoteListRspBean extends BaseEntity<NoteListRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private List<Note> noteList;

        public List<Note> getNoteList() {
            return noteList;
        }
    }
}

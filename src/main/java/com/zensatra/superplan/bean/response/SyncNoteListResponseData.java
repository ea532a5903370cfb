/*
 * Describes a note sync result as three separate Note lists, for added, updated and deleted notes,
 * plus a code, message and status string, all in the BodyEntity given to BaseEntity. Each field
 * has its own plain getter and setter, and nothing links the lists or checks a note against
 * another list.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.Note;

import java.util.List;

public class SyncNoteListResponseData extends BaseEntity<SyncNoteListResponseData.BodyEntity>{
    public class BodyEntity{
        private String code;
        private String message;
        /**
         * Each of the three lists starts null and is set on its own, so any mix of null and filled
         * lists is possible.
         */
        private List<Note> addNoteList;
        private List<Note> updateNoteList;
        private List<Note> deleteNoteList;
        private String status;


        public List<Note> getAddNoteList() {
            return addNoteList;
        }

        public String getCode() {
            return code;
        }

        public List<Note> getDeleteNoteList() {
            return deleteNoteList;
        }

        public String getMessage() {
            return message;
        }

        public String getStatus() {
            return status;
        }

        public List<Note> getUpdateNoteList() {
            return updateNoteList;
        }

        public void setAddNoteList(List<Note> addNoteList) {
            this.addNoteList = addNoteList;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setDeleteNoteList(List<Note> deleteNoteList) {
            this.deleteNoteList = deleteNoteList;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUpdateNoteList(List<Note> updateNoteList) {
            this.updateNoteList = updateNoteList;
        }
    }
}

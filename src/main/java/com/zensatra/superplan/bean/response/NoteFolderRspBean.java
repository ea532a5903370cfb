/*
 * Reply type whose body adds one NoteFolder beside the inherited code and message; null when
 * unset.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.NoteFolder;

public class NoteFolderRspBean extends BaseEntity<NoteFolderRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private NoteFolder folder;

        public NoteFolder getFolder() {
            return folder;
        }
    }
}

/*
 * Reply type whose body adds a NoteFolder list, returned as held and not copied; when unset, it is
 * null rather than empty.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.NoteFolder;
import java.util.List;

public class NoteFolderListRspBean extends BaseEntity<NoteFolderListRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private List<NoteFolder> folderList;

        public List<NoteFolder> getFolderList() {
            return folderList;
        }
    }
}

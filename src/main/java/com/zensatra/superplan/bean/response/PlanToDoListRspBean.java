package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.netdao.TodoListItem;

import java.util.List;

public class PlanToDoListRspBean extends BaseEntity<PlanToDoListRspBean.BodyEntity> {
    /*
     * 以下是Body的数据对象
     * */
    public class BodyEntity {
        private String code;
        private String message;
        /**
         * Null until setToDolist runs; the caller's list is stored as is, so later changes to it
         * show through getToDolist.
         */
        private List<TodoListItem> toDolist;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public List<TodoListItem> getToDolist() {
            return toDolist;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setToDolist(List<TodoListItem> toDolist) {
            this.toDolist = toDolist;
        }
    }
}

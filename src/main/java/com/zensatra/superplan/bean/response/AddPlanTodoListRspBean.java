package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.netdao.TodoListItem;

public class AddPlanTodoListRspBean extends BaseEntity<AddPlanTodoListRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private TodoListItem todoListItem;

        public TodoListItem getTodoListItem() {
            return todoListItem;
        }
    }
}

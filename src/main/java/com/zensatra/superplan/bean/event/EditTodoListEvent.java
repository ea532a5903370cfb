package com.zensatra.superplan.bean.event;

import com.zensatra.superplan.netdao.TodoListItem;

public class EditTodoListEvent {
    private TodoListItem item;
    /**
     * Defaults to 0 when setActionType is never called; no value range is checked here.
     */
    private int actionType;
    private boolean isCheckChange;

    /**
     * Makes the false default of the check-change flag explicit.
     */
    public EditTodoListEvent (){
        isCheckChange = false;
    }

    public int getActionType() {
        return actionType;
    }

    public TodoListItem getItem() {
        return item;
    }

    public boolean isCheckChange() {
        return isCheckChange;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setCheckChange(boolean checkChange) {
        isCheckChange = checkChange;
    }

    public void setItem(TodoListItem item) {
        this.item = item;
    }
}

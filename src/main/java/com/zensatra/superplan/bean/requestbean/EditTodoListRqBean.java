/*
 * Holds a to-do entry's id with its new content and status; each setter stores the value as given,
 * without checks.
 */
package com.zensatra.superplan.bean.requestbean;

public class EditTodoListRqBean {
    private Long todoListId;
    private String content;
    /**
     * A primitive int, so a status never set reads as 0.
     */
    private int status;

    public Long getTodoListId() {
        return todoListId;
    }

    public void setTodoListId(Long todoListId) {
        this.todoListId = todoListId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

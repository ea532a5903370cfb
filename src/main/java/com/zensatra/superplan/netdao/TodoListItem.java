/*
 * Serializable data holder for one to-do entry, tied to a plan by planid, with an int status and
 * date, content, creation time and user id kept as plain strings. Most fields are public as well
 * as having accessors, but createtime and userId are private and reachable only through their
 * getters and setters.
 */
package com.zensatra.superplan.netdao;

import java.io.Serializable;

public class TodoListItem implements Serializable{

	public Long getPlanid() {
		return planid;
	}
	public void setPlanid(Long planid) {
		this.planid = planid;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public Long getTodoListId() {
		return todoListId;
	}
	public void setTodoListId(Long todoListId) {
		this.todoListId = todoListId;
	}
	public Long planid;
	public Long todoListId;

	public int status;
	public String date;
	public String content;
	private String createtime;
	private String userId;
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

}

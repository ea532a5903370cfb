/*
 * Groups one date's content: a date string, a count, likes, a type flag, the plan units for that
 * date, and its to-do items. addPlanDetailUnit creates the unit list on first use, so callers can
 * add units without setting up a list first.
 */
package com.zensatra.superplan.netdao;

import com.zensatra.superplan.db.model.PlanDetailUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DayUnit implements Serializable {

    public String date;
    public int count;
    public String likes;
    /**
     * Defaults to 0 until setType is called.
     */
    private int type=0;
    /**
     * Null until the setter or addPlanDetailUnit assigns a list.
     */
    public List<PlanDetailUnit> planDetailUnits;
    public List<TodoListItem> planTodoList;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public List<PlanDetailUnit> getPlanDetailUnits() {
        return planDetailUnits;
    }

    public void setPlanDetailUnits(List<PlanDetailUnit> planDetailUnits) {
        this.planDetailUnits = planDetailUnits;
    }

    public List<TodoListItem> getPlanTodoList() {
        return planTodoList;
    }

    public void setPlanTodoList(List<TodoListItem> planTodoList) {
        this.planTodoList = planTodoList;
    }

    public void addPlanDetailUnit(PlanDetailUnit unit){
        // The list is created lazily; after setPlanDetailUnits, units are added to the list the
        // caller passed in.
        if (planDetailUnits==null){
            planDetailUnits=new ArrayList<>();
        }
        planDetailUnits.add(unit);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}

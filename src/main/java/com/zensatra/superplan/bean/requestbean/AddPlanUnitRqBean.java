/*
 * Mutable holder for a plan unit's noteId, plantitle, planId, content, fromdevice, unitType and
 * start and end time strings, each with a plain getter and setter and no validation.
 */
package com.zensatra.superplan.bean.requestbean;

public class AddPlanUnitRqBean {
    private String noteId;
    private String plantitle;
    /**
     * Boxed Long, so planId stays null until set.
     */
    private Long planId;
    private String content;
    private String fromdevice;
    /**
     * A primitive int, so an unset unitType reads as 0.
     */
    private int unitType;
    /**
     * time and endtime are stored as raw strings; nothing here parses them or checks their order.
     */
    private String time;
    private String endtime;

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getPlantitle() {
        return plantitle;
    }

    public void setPlantitle(String plantitle) {
        this.plantitle = plantitle;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromdevice() {
        return fromdevice;
    }

    public void setFromdevice(String fromdevice) {
        this.fromdevice = fromdevice;
    }

    public int getUnitType() {
        return unitType;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }
}

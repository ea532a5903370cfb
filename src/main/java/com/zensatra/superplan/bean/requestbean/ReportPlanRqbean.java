/*
 * Carries a plan report naming two plans, an origin and a reported one, each by a primitive long
 * id and a title string, plus an origin URL, a description and an int report type. Setters store
 * values unchecked; the ids and type read 0 when unset, the strings null.
 */
package com.zensatra.superplan.bean.requestbean;

public class ReportPlanRqbean {
    /**
     * Origin plan id and title describe a second plan next to the reported one; nothing here
     * checks that the two ids differ.
     */
    private long originPlanid;
    private String originPlantitle;
    private String originUrl;
    private String reportDesc;
    private long reportPlanid;
    private String reportPlantitle;
    private int reportType;

    public long getOriginPlanid() {
        return originPlanid;
    }

    public String getOriginPlantitle() {
        return originPlantitle;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getReportDesc() {
        return reportDesc;
    }

    public long getReportPlanid() {
        return reportPlanid;
    }

    public String getReportPlantitle() {
        return reportPlantitle;
    }

    public int getReportType() {
        return reportType;
    }

    public void setOriginPlanid(long originPlanid) {
        this.originPlanid = originPlanid;
    }

    public void setOriginPlantitle(String originPlantitle) {
        this.originPlantitle = originPlantitle;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public void setReportDesc(String reportDesc) {
        this.reportDesc = reportDesc;
    }

    public void setReportPlanid(long reportPlanid) {
        this.reportPlanid = reportPlanid;
    }

    public void setReportPlantitle(String reportPlantitle) {
        this.reportPlantitle = reportPlantitle;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }
}

/*
 * Pairs an origin plan (id, title, url) with a report plan (id, title), and adds an int
 * reportType, a time string, a description text and an int status. Both plan ids are primitive
 * longs, so an id that was never set reads as 0 rather than null. The accessors only copy values;
 * nothing here validates reportType or changes status.
 */
package com.zensatra.superplan.bean.model;

public class PlanReport {
    private long originPlanid;
    private String originPlantitle;
    private String originUrl;
    private long reportPlanid;
    private String reportPlantitle;
    private int reportType;//举报类型
    private  String reportTime;
    private String reportDesc;//举报理由描述
    /**
     * Explicitly set to 0, which matches the int default, so a new report has status 0 until
     * setStatus runs.
     */
    private int status=0;//举报是否处理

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

    public String getReportTime() {
        return reportTime;
    }

    public int getReportType() {
        return reportType;
    }

    public int getStatus() {
        return status;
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

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

/*
 * Carries a content report: a description, the reported content's id and text, and an int content
 * type. The id and type are primitives, so they read 0 when unset, while both strings start null.
 */
package com.zensatra.superplan.bean.requestbean;

public class ReportContentRqbean {
    private String reportDesc;
    private long beReportContentId;
    /**
     * No range is enforced on the content type; any int is stored.
     */
    private int contentType;
    private String beReportContent;

    public String getBeReportContent() {
        return beReportContent;
    }

    public long getBeReportContentId() {
        return beReportContentId;
    }

    public int getContentType() {
        return contentType;
    }

    public String getReportDesc() {
        return reportDesc;
    }

    public void setBeReportContent(String beReportContent) {
        this.beReportContent = beReportContent;
    }

    public void setBeReportContentId(long beReportContentId) {
        this.beReportContentId = beReportContentId;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setReportDesc(String reportDesc) {
        this.reportDesc = reportDesc;
    }
}

/*
 * Carries a boxed plan id plus url and thumurl strings; each is set on its own, so one may be null
 * while the other holds a value.
 */
package com.zensatra.superplan.bean.requestbean;

public class UpdatePlanSurfaceRqBean {
    private Long planId;
    private String url;
    private String thumurl;

    public Long getPlanId() {
        return planId;
    }

    public String getThumurl() {
        return thumurl;
    }

    public String getUrl() {
        return url;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public void setThumurl(String thumurl) {
        this.thumurl = thumurl;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

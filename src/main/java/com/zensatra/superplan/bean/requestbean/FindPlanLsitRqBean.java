/*
 * Holds userid, dateyear and myself, all as strings; even the year and the myself value are text,
 * so no numeric or boolean parsing happens here.
 */
package com.zensatra.superplan.bean.requestbean;

public class FindPlanLsitRqBean {

    private String userid;
    private String dateyear;
    private String myself;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getDateyear() {
        return dateyear;
    }

    public void setDateyear(String dateyear) {
        this.dateyear = dateyear;
    }

    public String getMyself() {
        return myself;
    }

    public void setMyself(String myself) {
        this.myself = myself;
    }
}

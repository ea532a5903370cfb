/*
 * Holds one withdrawal request together with its review outcome: a boxed id, the requesting user's
 * id, name and icon, the requested and real amounts as doubles, an int status, an account string
 * and a name string, a creation time, and remarks. Nothing here computes realAmount from
 * withdrawAmount, so both must be set. status and both amounts default to 0, and withDrawId
 * defaults to null, until set.
 */
package com.zensatra.superplan.bean.model;

public class WithDrawBean {
    private Long  withDrawId;//提现ID
    private String userid;//提现申请用户的id
    private String userName;
    private String userIcon;
    private double withdrawAmount;//用户提现金额
    private  int status;//审核状态
    private String zfbAccount;//提现的支付宝账号
    private String zfbRealName;//提现的真实姓名
    private String createtime;//提现申请时间
    private String remarks;//审核备注
    /**
     * Like withdrawAmount, held as a double, so the difference between the two amounts can show
     * tiny rounding errors; compare them with a tolerance or round before display.
     */
    private double realAmount;//提现后，实际到账的金额

    public String getCreatetime() {
        return createtime;
    }

    public double getRealAmount() {
        return realAmount;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getStatus() {
        return status;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserid() {
        return userid;
    }

    public Long getWithDrawId() {
        return withDrawId;
    }

    public double getWithdrawAmount() {
        return withdrawAmount;
    }

    public String getZfbAccount() {
        return zfbAccount;
    }

    public String getZfbRealName() {
        return zfbRealName;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setRealAmount(double realAmount) {
        this.realAmount = realAmount;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setWithDrawId(Long withDrawId) {
        this.withDrawId = withDrawId;
    }

    public void setWithdrawAmount(double withdrawAmount) {
        this.withdrawAmount = withdrawAmount;
    }

    public void setZfbAccount(String zfbAccount) {
        this.zfbAccount = zfbAccount;
    }

    public void setZfbRealName(String zfbRealName) {
        this.zfbRealName = zfbRealName;
    }
}

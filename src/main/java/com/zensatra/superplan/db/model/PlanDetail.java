/*
 * Holds one plan's data as a Serializable bean: owner, title, start and end times, progress
 * strings, circle details, pricing, and its list of PlanDetailUnit entries. Many fields are public
 * and also have getters and setters, so direct field access and the accessors read and write the
 * same storage. The private fields, such as topicId, memberCount, chargeType and the amount
 * fields, can only be reached through accessors. The one computed member, caculateTimePct, reads
 * starttime and endtime through their getters and compares them with today's date using
 * DateTimeUtils. Both strings must therefore be set, in a format DateTimeUtils can parse, before
 * it is called.
 */
package com.zensatra.superplan.db.model;

import com.zensatra.superplan.utils.DateTimeUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.List;

/**
 * 计划
 */
public class PlanDetail implements Serializable {

    /**
     * likeCount is an int but attentionCount is a String, so code that does arithmetic on the
     * follow count has to parse it first.
     */
    public int likeCount;//点赞数
    public String attentionCount;//关注数
    /**
     * Starts at 0, meaning no unread content, until a value is set.
     */
    public int unread = 0;//未读状态，1：有新的内容未读 0：没有新内容
    /**
     * 用户ID
     */
    public String userid;

    /**
     * 标题
     */
    public String title;

    /**
     * 计划ID
     */
    public Long  planid ;

    /**
     * 开始时间
     */
    public String starttime;
    /**
     * 结束时间
     */
    public String endtime;

    /**
     * 描述
     */
    public String contentdescribe;

    /**
     * 显示图标
     */
    public String surfaceicon;

    public String surfaceplot;


    /**
     * 工作百分比
     */
    public String workpct;

    /**
     * 时间百分比
     */
    public String timepct;

    public String userIcon;



    public String createtime;
    /**
     * 圈子的标题
     */
    private String topicTitle;
    /**
     * 公开或私密状态
     */
    public int permission;
    /**
     * Boxed Long, so it may be null; unboxing it into a long throws NullPointerException.
     */
    public Long planGroupId;
    /**
     * 圈子id
     */
    private Long topicId;
    /**
     * 用户是否已添加 true是已添加，false是未添加
     */
    private boolean isMember;
    /**
     * 计划类型id
     */
    public int planTypeId;
    public String planTypeName;
    /**
     * 圈子用户数量
     */
    private int memberCount;
    /**
     * 成员头像
     */
    private List<String> memberHead;

    /**
     * Read through isPay() and written through setIsPay(), not a getIsPay/setPay pair.
     */
    private boolean isPay;

    public int getInSquare() {
        return inSquare;
    }

    public void setInSquare(int inSquare) {
        this.inSquare = inSquare;
    }

    /**
     * Defaults to 0 until setInSquare is called; it is declared below its accessors, which Java
     * allows.
     */
    private int inSquare=0;
    /**
     * 是否允许多人
     */
    private int multipleMember;

    public long getAmountCoin() {
        return amountCoin;
    }

    public void setAmountCoin(long amountCoin) {
        this.amountCoin = amountCoin;
    }

    public double getAmountMoney() {
        return amountMoney;
    }

    public void setAmountMoney(double amountMoney) {
        this.amountMoney = amountMoney;
    }

    public int getBuyersNum() {
        return buyersNum;
    }

    public void setBuyersNum(int buyersNum) {
        this.buyersNum = buyersNum;
    }

    /**
     * 如果是收费专题时，金额详细
     */
    private long amountCoin;
    /**
     * The coin amount is a whole-number long, while the money amount is a double.
     */
    private double amountMoney;
    private int buyersNum;

    /**
     * 计划收费类型
     */
    private int chargeType;


    /**
     * Public and null until assigned; getUnitList returns this same list reference.
     */
    public List<PlanDetailUnit> unitList;


    public PlanDetail() {
    }

    /**
     * 返回 [已过天数, 总天数+1, 时间百分比]
     */
    public int[] caculateTimePct(){
        // Slot 0 holds the elapsed days, slot 1 the total days plus one, and slot 2 the integer
        // percentage.
        int[] result=new int[3];
        try {
            // Today's date is turned into a string with formatDate, so daysBetween compares two
            // strings of the same form; an unparseable starttime or endtime ends in the catch
            // block.
            int days = DateTimeUtils.daysBetween(getStarttime(), DateTimeUtils.formatDate(System.currentTimeMillis()));
            int countDays =  DateTimeUtils.daysBetween(getStarttime(), getEndtime());
            // The +1 on both counts includes the start day, and the float cast avoids integer
            // division; for example, days = 4 and countDays = 9 give (5/10)*100 = 50, so the
            // result is [4, 10, 50]. The (int) cast truncates, and nothing clamps pct to 0..100.
            int pct= (int) (((float)(days+1)/(float)(countDays+1))*100);
            result[0]=days;
            result[1]=countDays+1;
            result[2]=pct;
            return result;
        } catch (ParseException e) {
            // On a parse failure it prints the stack trace and returns null rather than an array,
            // so callers must check for null before indexing.
            e.printStackTrace();
            return null;
        }
    }

    public int getModifyTimes() {
        return modifyTimes;
    }

    public void setModifyTimes(int modifyTimes) {
        this.modifyTimes = modifyTimes;
    }

    private int modifyTimes;

    public Long getPlanGroupId() {
        return planGroupId;
    }

    public void setPlanGroupId(Long planGroupId) {
        this.planGroupId = planGroupId;
    }

    /**
     * Returns the private isPay flag; it defaults to false until setIsPay is called.
     */
    public boolean isPay() {
        return isPay;
    }

    public void setIsPay(boolean isPay) {
        this.isPay = isPay;
    }

    public boolean isMember() {
        return isMember;
    }

    /**
     * The parameter is named member, so the field is assigned without a this. prefix.
     */
    public void setIsMember(boolean member) {
        isMember = member;
    }

    public List<PlanDetailUnit> getUnitList() {
        return unitList;
    }

    public void setUnitList(List<PlanDetailUnit> unitList) {
        this.unitList = unitList;
    }

    public String getUserid() {
        return userid;
    }

    public void  setUserid(String userid) {
        this.userid = userid;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the boxed id, which may be null if it was never set.
     */
    public Long getPlanid() {
        return planid;
    }

    public void setPlanid(Long planid) {
        this.planid = planid;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }



    public String getContentdescribe() {
        return contentdescribe;
    }

    public void setContentdescribe(String contentdescribe) {
        this.contentdescribe = contentdescribe;
    }


    public String getSurfaceicon() {
        return surfaceicon;
    }

    public void setSurfaceicon(String surfaceicon) {
        this.surfaceicon = surfaceicon;
    }

    public String getSurfaceplot() {
        return surfaceplot;
    }

    public void setSurfaceplot(String surfaceplot) {
        this.surfaceplot = surfaceplot;
    }


    public String getWorkpct() {
        return workpct;
    }

    public void setWorkpct(String workpct) {
        this.workpct = workpct;
    }

    public String getTimepct() {
        return timepct;
    }

    public void setTimepct(String timepct) {
        this.timepct = timepct;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public Long getTopicId() {
        return topicId;
    }

    public void setTopicId(Long topicId) {
        this.topicId = topicId;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public List<String> getMemberHead() {
        return memberHead;
    }

    public void setMemberHead(List<String> memberHead) {
        this.memberHead = memberHead;
    }

    public int getMultipleMember() {
        return multipleMember;
    }

    public void setMultipleMember(int multipleMember) {
        this.multipleMember = multipleMember;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getAttentionCount() {
        return attentionCount;
    }

    public void setAttentionCount(String attentionCount) {
        this.attentionCount = attentionCount;
    }

    public int getPlanTypeId() {
        return planTypeId;
    }

    public void setPlanTypeId(int planTypeId) {
        this.planTypeId = planTypeId;
    }

    public String getPlanTypeName() {
        return planTypeName;
    }

    public void setPlanTypeName(String planTypeName) {
        this.planTypeName = planTypeName;
    }



}

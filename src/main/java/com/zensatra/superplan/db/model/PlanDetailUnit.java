/*
 * Represents one entry shown under a plan (a unit such as the title info or a to-do, per its own
 * comments), carrying author details, text, images, like, comment and reward counts, and charge
 * flags. It implements MultiItemEntity from the BaseRecyclerViewAdapterHelper library, whose
 * multi-type adapters call getItemType to choose a layout. getItemType returns unitType, so
 * setUnitType is what decides which view type the entry gets. The class is also Serializable, so
 * it can travel inside PlanDetail.unitList or a DayUnit.
 */
package com.zensatra.superplan.db.model;

import java.io.Serializable;
import java.util.List;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class PlanDetailUnit implements MultiItemEntity ,Serializable {
	/**
	 * 单元类型
	 */
	private int unitType ;
	/**
	 * 用户ID
	 */
	public String userid ;
	/**
	 * 动态级别
	 */
	public int level=0;
	/**
	 * 标题
	 */
	public String plantitle ;

	/**
	 * 计划ID
	 */
	public Long  planid ;

	/**
	 * 计划内容单元ID ，例如：计划标题信息ID，待办事项ID等。
	 */
	public Long  planUnitId ;

	/**
	 * 开始时间
	 */
	public String time;
	/**
	 * 结束时间
	 */
	public String endTime;

	/**
	 * 描述
	 */
	public String content;

	/**
	 * 图片列表
	 */
	public List<MyImage> imagelist;


	/**
	 * 点赞
	 */
	public int likeNum = 0;
	/**
	 * 评论
	 */
	public int commentNum = 0;
	/**
	 * 发超人
	 */
	private int rewardNum = 0;

	/**
	 * The note id is held as a String, while planid and planUnitId are boxed Longs.
	 */
	private String noteId;
	private String noteTitle;
	/**
	 * 发文的设备
	 */
	public String fromdevice;
	private Long topicId;
	private String topicTitle;
	/**
	 * Read through isPay() and written through setIsPay().
	 */
	private boolean isPay;
	/**
	 * 是否点赞了，true：点赞了，false：没有
	 */
	private boolean clickLiked=false;

	/**
	 *计划收费1是收费，0是不收费
	 */
	private int chargeType = 0;
	/**
	 *单元收费1是收费，0是不收费
	 */
	private int free = 0;

	private int itemType;

	public String honor;//勋章
	public String userIcon;//头像
	public String username;//用户昵称

	public PlanDetailUnit() {
	}


	public String getHonor() {
		return honor;
	}

	public void setHonor(String honor) {
		this.honor = honor;
	}

	public int getUnitType() {
		return unitType;
	}

	/**
	 * Changing unitType also changes the value getItemType reports to the adapter.
	 */
	public void setUnitType(int unitType) {
		this.unitType=unitType;
	}

	public Long getPlanid() {
		return planid;
	}

	public void setPlanid(Long planid) {
		this.planid = planid;
	}

	public Long getPlanUnitId() {
		return planUnitId;
	}

	public void setPlanUnitId(Long planUnitId) {
		this.planUnitId = planUnitId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<MyImage> getImagelist() {
		return imagelist;
	}

	public void setImagelist(List<MyImage> imagelist) {
		this.imagelist = imagelist;
	}

	public String getNoteTitle() {
		return noteTitle;
	}

	public void setNoteTitle(String noteTitle) {
		this.noteTitle = noteTitle;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getRewardNum() {
		return rewardNum;
	}

	public void setRewardNum(int rewardNum) {
		this.rewardNum = rewardNum;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getPlantitle() {
		return plantitle;
	}

	public void setPlantitle(String plantitle) {
		this.plantitle = plantitle;
	}

	public String getFromdevice() {
		return fromdevice;
	}

	public void setFromdevice(String fromdevice) {
		this.fromdevice = fromdevice;
	}

	public Long getTopicId() {
		return topicId;
	}

	public void setTopicId(Long topicId) {
		this.topicId = topicId;
	}

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}
	/**
	 * Defaults to false until setIsPay is called.
	 */
	public boolean isPay() {
		return isPay;
	}

	public void setIsPay(boolean isPay) {
		this.isPay = isPay;
	}

	public boolean isClickLiked() {
		return clickLiked;
	}

	public void setClickLiked(boolean clickLiked) {
		this.clickLiked = clickLiked;
	}

	public int getChargeType() {
		return chargeType;
	}

	public void setChargeType(int chargeType) {
		this.chargeType = chargeType;
	}

	/**
	 * Returns the unit-level charge flag, 1 or 0 per the field comment, which is separate from the
	 * plan-level chargeType.
	 */
	public int getFree() {
		return free;
	}

	public void setFree(int free) {
		this.free = free;
	}

	public void setItemType(int itemType) {
		this.itemType=itemType;
	}

	/**
	 * 列表条目类型取自单元类型
	 */
	@Override
	public int getItemType() {
		// Returns unitType instead of a separate item-type value, so the list view type always
		// matches the unit type.
		return unitType;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}

/*
 * Builds server endpoint addresses, all but one by joining the base address in APP_HOST with a
 * fixed path. APP_HOST takes the value of ApiUrls.baseUrl when this class is initialized and is a
 * non-final static, so only an assignment to APP_HOST itself changes what the getters return
 * afterwards. Each getter concatenates at call time instead of storing a finished string, which
 * keeps every built URL in step with the current APP_HOST. Paths ending in '&' expect the caller
 * to append further name=value pairs, and paths ending in '/' expect a file or resource name.
 */
package com.zensatra.superplan.constant;

import api.constants.ApiUrls;

/**
 * Holds no instance state; every member is static and is used through the class name.
 */
public class DataInterface {

    /* 服务器前缀 (the base URL setting; ApiUrls.setBaseUrl keeps it in step) */
    public static String APP_HOST = ApiUrls.baseUrl;

    /**
     * Unlike the other getters, this returns the bare web root: APP_HOST followed by 'superplan',
     * with no servlet, query part or trailing slash.
     */
    public static String getWebHomeUrl() {
        return APP_HOST + "superplan";
    }

    /* 登陆接口 */
    public static String getLoginUrl() {
        return APP_HOST + "superplan/servlet/LoginServlet";
    }

    /* 注册接口 */
    public static String getRegisterUrl() {
        return APP_HOST + "superplan/servlet/RegisterServlet";
    }

    /* 重新获取token */
    public static String getReobtainTokenUrl() {
        // Ends with '&' after the method parameter, so the caller appends its own pairs directly;
        // appending 'a=1' gives APP_HOST +
        // 'superplan/register/register.do?method=reObtainToken&a=1'.
        return APP_HOST + "superplan/register/register.do?method=reObtainToken&";
    }

    /* 查询是否登陆状态 ，是否被别处登陆状态 */
    public static String getIsOtherLoginUrl() {
        return APP_HOST + "superplan/servlet/IsOtherLoginServlet";
    }

    /* 上传头像 */
    public static String getUploadIconUrl() {
        return APP_HOST + "superplan/servlet/UploadIconServlet";
    }

    /* 上传图片 */
    public static String getUploadImageUrl() {
        return APP_HOST + "superplan/servlet/UploadImageServlet";
    }

    /* 上传头像封面 */
    public static String getUploadSurfaceUrl() {
        return APP_HOST + "superplan/servlet/UploadSurfaceServlet";
    }

    /* 返回用户头像地址 */
    public static String getUserIconUrl(String userid) {
        // The user id is joined in as given, with no encoding; a null id becomes the text 'null',
        // so the path ends in 'null_icon'.
        return APP_HOST + "/superplan/usericon/" + userid + "_icon";
    }

    /* 检查更新接口 */
    public static String getCheckVersionUpdateUrl() {
        return APP_HOST + "superplan/check/checkupdate.do?method=check";
    }

    /* 检查邀请码接口 */
    public static String getCheckInviteCodeUrl() {
        return APP_HOST + "superplan/check/checkupdate.do?method=checkInviteCode&";
    }

    /* 根据账号查询用户信息 */
    public static String getCheckUserInfoUrl() {
        return APP_HOST + "/superplan/servlet/CheckUserInfoServlet";
    }

    /* 更新用户信息 */
    public static String getUpdateUserInfoUrl() {
        return APP_HOST + "/superplan/servlet/UpdateUserInfoServlet";
    }

    /* 申请添加好友 */
    public static String getApplyaddFriend() {
        // The four friend.do getters share one path and differ only in the method value, each
        // leaving a trailing '&' for the caller's parameters.
        return APP_HOST + "superplan/friend/friend.do?method=applyadd&";
    }

    /* 同意申请请求 */
    public static String getAgreeTobeFriendUrl() {
        return APP_HOST + "superplan/friend/friend.do?method=agreetobefd&";
    }

    /* 查询好友的id集合 */
    public static String getFriendIdsUrl() {
        return APP_HOST + "superplan/friend/friend.do?method=findFriends&";
    }

    /* 删除好友请求 */
    public static String getDeleteFriendUrl() {
        return APP_HOST + "superplan/friend/friend.do?method=delete&";
    }

    /* 更新个人状态 */
    public static String getUpdatePersonStateUrl() {
        return APP_HOST + "superplan/servlet/UpdatePersonStateServlet";
    }

    /* 下载文件 */
    public static String getDownLoadSongUrl() {
        // These three servlet URLs carry no query string, so any parameters must be supplied by
        // the caller some other way.
        return APP_HOST + "superplan/servlet/DownLoadSongServlet";
    }

    /* 上传文件 */
    public static String getUpLoadSongUrl() {
        return APP_HOST + "superplan/servlet/UploadSongServlet";
    }

    /* 检查文件是否上传 */
    public static String getHaveSongInServerUrl() {
        return APP_HOST + "superplan/servlet/HaveSongServlet";
    }

    /* 查找流文件根目录目录 */
    public static String getPlaySongEncodeUrl() {
            // Returns a directory prefix ending in '/', to which the caller appends a stored
            // file's name.
            return APP_HOST + "superplan/storesong/";
    }

    /* 查找测试流文件根目录目录 */
    public static String getTestPlaySongEncodeUrl() {
        // Does not use APP_HOST, so assigning a new base address leaves this URL unchanged.
        return "http://192.168.0.110:8080/superplan/storesong/";
    }

    /* 查看用户账号登陆状态[未登录，在线，离线状态] */
    public static String getUserStateUrl() {
        return APP_HOST + "superplan/servlet/getUserStateServlet";
    }

    /* 发送手机验证码 */
    public static String getSmsCodeUrl() {
        return APP_HOST + "superplan/servlet/getSmsCodeServlet";
    }

    /* 验证手机验证码 */
    public static String verifySmsCodeUrl() {
        return APP_HOST + "superplan/servlet/verifySmsCodeServlet";
    }

    /* 添加新的计划 */
    public static String getAddNewPlanUrl() {
        return APP_HOST + "superplan/servlet/AddNewPlanServlet";
    }

    /* 得到计划列表 */
    public static String getPlanListUrl() {
        // findPlanList.do serves six actions chosen by the method value: findlist, findPlan,
        // findlistattention, delete, updatepermission and findPlanYears.
        return APP_HOST + "superplan/plan/findPlanList.do?method=findlist&";
    }

    /* 根据计划id，查询计划信息 */
    public static String getPlanUrl() {
        return APP_HOST + "superplan/plan/findPlanList.do?method=findPlan&";
    }

    /* 查询我关注计划的列表 */
    public static String getPlanListAttentionUrl() {
        // Carries the same description as getFindlistAttenttionPlanUrl but targets findPlanList.do
        // rather than attention.do, so the two are separate endpoints.
        return APP_HOST + "superplan/plan/findPlanList.do?method=findlistattention&";
    }

    /* 删除计划 */
    public static String getDeletePlanUrl() {
        return APP_HOST + "superplan/plan/findPlanList.do?method=delete&";
    }

    /* 修改计划的查看权限 */
    public static String getChangePlanPermissionUrl() {
        return APP_HOST + "superplan/plan/findPlanList.do?method=updatepermission&";
    }

    /* 添加新的计划单元 */
    public static String getAddNewPlanUnitUrl() {
        return APP_HOST + "superplan/servlet/AddNewPlanUnitServlet";
    }

    /* 得到计划单元列表 */
    public static String getPlanUnitListUrl() {
        return APP_HOST + "superplan/servlet/FindPlanUnitListServlet";
    }

    /* 根据计划单元id删除计划单元 */
    public static String getDeletePlanUnitUrl() {
        return APP_HOST + "superplan/servlet/DeletePlanUnitServlet";
    }

    /* 获取图片列表 */
    public static String getImageListUrl() {
        return APP_HOST + "superplan/servlet/FindImageListServlet";
    }

    /* 根据id查询计划单元 */
    public static String getFindPlanUnitUrl() {
        // Shares findList.do with the attention and recommend list getters further down, differing
        // only in the method value.
        return APP_HOST + "superplan/planunit/findList.do?method=findplanunit&";
    }

    /* 根据图片名，下载图片 */
    public static String getDownLoadImageUrl() {
        // Prefix for image files; the caller appends an image name after the final '/'.
        return APP_HOST + "superplan/images/";
    }

    /* 添加评论信息 */
    public static String getAddCommentUrl() {
        return APP_HOST + "superplan/servlet/AddCommentServlet";
    }

    /* 得到评论信息列表 */
    public static String getFindCommentListUrl() {
        return APP_HOST + "superplan/servlet/FindCommentListServlet";
    }

    /* 删除评论信息 */
    public static String getDeleteCommentUrl() {
        return APP_HOST + "superplan/servlet/DeleteCommentServlet";
    }

    /* 发现未读的评论数 */
    public static String getFindUnreadCommentCountUrl() {
        // comment.do and like.do each expose findUnreadNum plus a second unread method, so these
        // four getters differ only in path and method value.
        return APP_HOST + "superplan/plan/comment.do?method=findUnreadNum&";
    }

    /* 发现未读的评论信息列表 */
    public static String getFindUnreadCommentUrl() {
        return APP_HOST + "superplan/plan/comment.do?method=findUnreadComment&";
    }

    /* 添加点赞信息 */
    public static String getAddLikeUrl() {
        return APP_HOST + "superplan/servlet/AddLikeServlet";
    }

    /* 得到点赞信息列表 */
    public static String getFindLikeListUrl() {
        return APP_HOST + "superplan/servlet/FindLikeListServlet";
    }

    /* 发现未读的点赞数 */
    public static String getFindUnreadLikeCountUrl() {
        return APP_HOST + "superplan/plan/like.do?method=findUnreadNum&";
    }

    /* 发现未读的点赞列表 */
    public static String getFindUnreadLikeUrl() {
        return APP_HOST + "superplan/plan/like.do?method=findUnreadLike&";
    }

    /* 添加或者更新日历 */
    public static String getAddCalDayUrl() {
        // Both calendar servlets take no query part in the URL itself.
        return APP_HOST + "superplan/servlet/AddOrUpdateCalendarDayServlet";
    }

    /* 查找日历集合 */
    public static String getFindCalDayUrl() {
        return APP_HOST + "superplan/servlet/FindCalendarDayListServlet";
    }

    /* 根据计划id新增关注计划 */
    public static String getAddAttenttionPlanUrl() {
        // The attention.do getters from here to getResetAttentionStateUrl differ only in the
        // method value, and each leaves '&' for the caller's parameters.
        return APP_HOST + "superplan/plan/attention.do?method=add&";
    }

    /* 根据计划id删除关注计划 */
    public static String getDeleteAttenttionPlanUrl() {
        return APP_HOST + "superplan/plan/attention.do?method=delete&";
    }

    /* 查询我关注计划的列表 */
    public static String getFindlistAttenttionPlanUrl() {
        return APP_HOST + "superplan/plan/attention.do?method=findlist&";
    }

    /* 根据计划id查询是否关注此计划 */
    public static String getFindAttenttionPlanUrl() {
        return APP_HOST + "superplan/plan/attention.do?method=findAttention&";
    }

    /* 查询最近的关注计划 */
    public static String getFindNewAttenttionPlanUrl() {
        return APP_HOST + "superplan/plan/attention.do?method=findNewAttention&";
    }

    /* 重置计划关注的关注状态 */
    public static String getResetAttentionStateUrl() {
        return APP_HOST + "superplan/plan/attention.do?method=resetstate&";
    }

    /* 获取关注的计划单元集合 */
    public static String getFindAttentionPlanunitListUrl() {
        return APP_HOST + "superplan/planunit/findList.do?method=findlistattention&";
    }

    /* 获取推荐的计划单元集合 */
    public static String getFindRecommendPlanunitListUrl() {
        return APP_HOST + "superplan/planunit/findList.do?method=findlistrecommend&";
    }

    /* 添加新的提醒计划 */
    public static String getAddRemindUrl() {
        // The three remind.do getters share one path; method selects add, findRemind or
        // findTheDayRemindNum.
        return APP_HOST + "superplan/remind/remind.do?method=add&";
    }

    /* 获取某段日期间的提醒信息 */
    public static String getFindRemindUrl() {
        return APP_HOST + "superplan/remind/remind.do?method=findRemind&";
    }

    /* 获取某一天的提醒数量 */
    public static String getFindTheDayRemindNumUrl() {
        return APP_HOST + "superplan/remind/remind.do?method=findTheDayRemindNum&";
    }

    /* 获取用户计划开始年份（针对公开计划） */
    public static String getPlanYearsUrl() {
        // Last of the findPlanList.do actions; like the others it needs the caller's parameters
        // after the trailing '&'.
        return APP_HOST + "superplan/plan/findPlanList.do?method=findPlanYears&";
    }

}

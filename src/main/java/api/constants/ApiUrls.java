/*
 * Holds the app's server endpoints as static strings that setBaseUrl rewrites together, so one
 * call moves every service, DataInterface.APP_HOST, the WeChat host and the privacy page to a new
 * host. Each nested class pairs one service URL of the form <base>superplan/<service>.do with the
 * method names sent to it. The helper methods build their URL from baseUrl on each call instead.
 * The static block runs setBaseUrl once as the class loads, and each nested class's static block
 * reads baseUrl, which loads this class first, so a service URL is already filled when its class
 * is first used. The method-name fields are compile-time constants, so reading one does not load
 * its class.
 */
package api.constants;

import com.zensatra.superplan.constant.DataInterface;

import java.util.Objects;

/**
 * Server addresses and method names. Every URL is built from one base URL: the system property
 * "superplan.baseUrl" at start, or setBaseUrl(..) later (tests and runs point it at the local
 * stand-in server). A service URL takes the request's method name (BaseRequest.method). Each
 * service class reads baseUrl as it loads, so this class's static block has set its URL even when
 * the service class is the first one touched.
 */
public class ApiUrls {
    /**
     * After setBaseUrl it always ends with "/", so each URL below is formed by plain concatenation
     * with no separator added.
     */
    public static String baseUrl;
    public static String checkUpdateUrl;
    /** WeChat's open API host (sns/oauth2/access_token, sns/userinfo), also behind the base URL. */
    public static String wechatApiUrl;

    static {
        // Runs once, when ApiUrls is first loaded. The default is used only when the system
        // property is unset, and either value still goes through the slash normalization in
        // setBaseUrl.
        setBaseUrl(System.getProperty("superplan.baseUrl", "http://127.0.0.1:8080/"));
    }

    /** Points every server URL of the app at base. */
    public static void setBaseUrl(String base) {
        baseUrl = base.endsWith("/") ? base : base + "/";
        // baseUrl has to be set before the lines below: the writes that follow can be the first
        // use of nested classes, which load at that point and run requireNonNull on baseUrl.
        DataInterface.APP_HOST = baseUrl;
        wechatApiUrl = baseUrl;
        // This write can be the first use of MessageKeys. Its own initializer then reads baseUrl,
        // which is already set above, so either load order leaves the same value.
        MessageKeys.privacyAgreementUrl = baseUrl + "privacy.html";
        // Shared prefix of every .do endpoint below.
        String s = baseUrl + "superplan/";
        checkUpdateUrl = s + "checkUpdate.do";
        // Every service field is reassigned on each call, so a later setBaseUrl also moves
        // services whose classes are already loaded.
        AccountApi.accountUrl = s + "account.do";
        ChatApi.chatUrl = s + "chat.do";
        CommentApi.commentUrl = s + "comment.do";
        FollowUserApi.followUrl = s + "follow.do";
        GrowthApi.growthUrl = s + "growth.do";
        LikeApi.likeUrl = s + "like.do";
        LocalNoteApi.localNoteUrl = s + "localNote.do";
        NoteApi.noteUrl = s + "note.do";
        PlanApi.planListUrl = s + "plan.do";
        PlanChatApi.planChatUrl = s + "planChat.do";
        PlanGroupApi.planGroupUrl = s + "planGroup.do";
        RechargeApi.rechargeUrl = s + "recharge.do";
        RecommendApi.recommendUrl = s + "recommend.do";
        ReportApi.reportUrl = s + "report.do";
        RewardApi.rewardUrl = s + "reward.do";
        SearchApi.searchUrl = s + "search.do";
        SupervisionApi.supervisionUrl = s + "supervision.do";
        TopicApi.topicUrl = s + "topic.do";
        TradeApi.tradeUrl = s + "trade.do";
        UserApi.userUrl = s + "user.do";
        WithdrawApi.withdrawUrl = s + "withdraw.do";
    }

    /** Prefix for relative image paths such as a plan's surfaceicon. */
    public static String imagesUrl() {
        // Computed on every call from the current baseUrl, so it follows later setBaseUrl calls
        // without being assigned there. The result has no trailing slash.
        return baseUrl + "superplan/images";
    }

    /** Where FileUploader sends files. */
    public static String uploadUrl() {
        return baseUrl + "superplan/upload";
    }

    /**
     * This URL and the next two end with "?", so query parameters are appended straight after them
     * with no separator added.
     */
    public static String updateUserMaximUrl() {
        return baseUrl + "superplan/user/updateMaxim?";
    }

    public static String inviteCodeUrl() {
        return baseUrl + "superplan/user/inviteCode?";
    }

    public static String findAssociateUrl() {
        return baseUrl + "superplan/search/associate?";
    }

    public static String getCheckLoginUrl() {
        // Unlike the three URLs above, no "?" is appended here.
        return baseUrl + "superplan/user/checkLogin";
    }

    /**
     * Reading accountUrl from outside first runs this class's static block, which loads ApiUrls if
     * needed. That load calls setBaseUrl, which fills accountUrl before the block's check returns.
     */
    public static class AccountApi {
        /**
         * The field has no initializer, so nothing resets the value setBaseUrl wrote while this
         * class was loading.
         */
        public static String accountUrl;
        static { Objects.requireNonNull(baseUrl); }
        public static final String doRegister = "doRegister";
        /**
         * Sent exactly as written, lower-case l included. Changing the string changes the method
         * name the request carries; renaming only the field does not.
         */
        public static final String dologin = "dologin";
        public static final String registerComplete = "registerComplete";
        public static final String updateAccount = "updateAccount";
        public static final String wxLogin = "wxLogin";
        public static final String wxRegister = "wxRegister";
    }

    /**
     * All four method names below go to chatUrl; only their method names tell them apart here.
     */
    public static class ChatApi {
        public static String chatUrl;
        static { Objects.requireNonNull(baseUrl); }
        public static final String aiGenerateSubtitle = "aiGenerateSubtitle";
        public static final String aiParagraphTranslate = "aiParagraphTranslate";
        public static final String aiTtsAudio = "aiTtsAudio";
        public static final String aiWordTranslate = "aiWordTranslate";
    }

    public static class CommentApi {
        public static String commentUrl;
        static { Objects.requireNonNull(baseUrl); }
        public static final String addComment = "addComment";
        public static final String deleteComment = "deleteComment";
        public static final String findCommentToMe = "findCommentToMe";
        /**
         * The digits are part of the name and are sent as they stand, as with the For40 names in
         * PlanApi.
         */
        public static final String findPlanUnitComments551 = "findPlanUnitComments551";
        /**
         * The same string is also in LikeApi. The two are told apart only by the URL they are sent
         * with: commentUrl here, likeUrl there.
         */
        public static final String findUnreadNum = "findUnreadNum";
        public static final String loadMoreReplyComments = "loadMoreReplyComments";
    }

    public static class FollowUserApi {
        public static String followUrl;
        static { Objects.requireNonNull(baseUrl); }
        public static final String findFansUsers = "findFansUsers";
        public static final String findFollowUsers = "findFollowUsers";
        public static final String findRecommendFollowUsers = "findRecommendFollowUsers";
        public static final String follow = "follow";
        public static final String unfollow = "unfollow";
    }

    public static class GrowthApi {
        public static String growthUrl;
        static { Objects.requireNonNull(baseUrl); }
        public static final String actionDaily = "actionDaily";
        public static final String actionFirstNewPlan = "actionFirstNewPlan";
        public static final String actionRegister = "actionRegister";
    }

    public static class LikeApi {
        public static String likeUrl;
        static { Objects.requireNonNull(baseUrl); }
        /**
         * Spelled with a lower-case u in Planunit, unlike likePlanUnit below. Each string is sent
         * exactly as written.
         */
        public static final String findLikePlanunitList = "findLikePlanunitList";
        public static final String findLikeToMe = "findLikeToMe";
        public static final String findUnreadNum = "findUnreadNum";
        public static final String likeComment = "likeComment";
        public static final String likePlanUnit = "likePlanUnit";
        public static final String unLikeComment = "unLikeComment";
        public static final String unLikePlanUnit = "unLikePlanUnit";
    }

    public static class LocalNoteApi {
        public static String localNoteUrl;
        static { Objects.requireNonNull(baseUrl); }
        public static final String addNewWord = "addNewWord";
        public static final String addNote = "addNote";
        public static final String addSharedNote = "addSharedNote";
        public static final String addTemplateNote = "addTemplateNote";
        public static final String deleteFolder = "deleteFolder";
        public static final String deleteNote = "deleteNote";
        public static final String findChildNoteList = "findChildNoteList";
        public static final String findEditBeanNoteList = "findEditBeanNoteList";
        public static final String findFolderAllNoteList = "findFolderAllNoteList";
        public static final String findFolderById = "findFolderById";
        public static final String findNote = "findNote";
        public static final String findNoteShareInfo = "findNoteShareInfo";
        public static final String findNoteShareUserList = "findNoteShareUserList";
        public static final String findNoteUpdateTime = "findNoteUpdateTime";
        public static final String findRecommendNoteList = "findRecommendNoteList";
        public static final String findTemplateNote = "findTemplateNote";
        public static final String findTemplateNoteList = "findTemplateNoteList";
        public static final String findUserAllFolderList = "findUserAllFolderList";
        public static final String findUserSharedNoteList = "findUserSharedNoteList";
        public static final String getRootFolderUpdateTime = "getRootFolderUpdateTime";
        public static final String newFolder = "newFolder";
        public static final String removeSharedNote = "removeSharedNote";
        public static final String removeSharedNoteOnlyThis = "removeSharedNoteOnlyThis";
        public static final String updateFolder = "updateFolder";
        public static final String updateNote = "updateNote";
        public static final String updateNotePermission = "updateNotePermission";
        public static final String updateNotePrice = "updateNotePrice";
        public static final String updateTemplateNoteImage = "updateTemplateNoteImage";
        // Retrofit @Url paths (relative to the base URL)
        public static final String syncNoteList = "superplan/localNote/syncNoteList";
        public static final String updateNoteListAttr = "superplan/localNote/updateNoteListAttr";
    }

    public static class NoteApi {
        public static String noteUrl;
        static { Objects.requireNonNull(baseUrl); }
        public static final String addNote = "addNote";
        public static final String findFollowContentList = "findFollowContentList";
        public static final String findMyNoteList = "findMyNoteList";
        public static final String findMyTimeline = "findMyTimeline";
        public static final String findUserNoteList = "findUserNoteList";
    }

    public static class PlanApi {
        /**
         * The only URL of PlanApi, despite its name: every method name below goes to
         * <base>superplan/plan.do.
         */
        public static String planListUrl;
        static { Objects.requireNonNull(baseUrl); }
        public static final String addOrUpdateCalendarDay = "addOrUpdateCalendarDay";
        public static final String addPlanTodoList = "addPlanTodoList";
        public static final String addPlanUnit = "addPlanUnit";
        public static final String addSquarePlan = "addSquarePlan";
        /**
         * Lower-case p, sent as written, like dologin.
         */
        public static final String addplan = "addplan";
        public static final String applyEnterPlan = "applyEnterPlan";
        public static final String changeChargeType = "changeChargeType";
        public static final String changePlanUnitFreeStatus = "changePlanUnitFreeStatus";
        public static final String dealApplymsg = "dealApplymsg";
        public static final String deleteImage = "deleteImage";
        public static final String deleteMembersPlanUnit = "deleteMembersPlanUnit";
        public static final String deletePlan = "deletePlan";
        public static final String deletePlanTodoList = "deletePlanTodoList";
        public static final String deletePlanUnit = "deletePlanUnit";
        public static final String editPlanTodoList = "editPlanTodoList";
        public static final String editPlanUnit = "editPlanUnit";
        public static final String exitPlan = "exitPlan";
        public static final String findAllPlanTypeList = "findAllPlanTypeList";
        public static final String findApplymsgList = "findApplymsgList";
        public static final String findDayUnitList = "findDayUnitList";
        public static final String findInhandPlanlist = "findInhandPlanlist";
        public static final String findPlan = "findPlan";
        public static final String findPlanAllTodoList = "findPlanAllTodoList";
        public static final String findPlanCalenderDayList = "findPlanCalenderDayList";
        public static final String findPlanDayCompletedTodoNum = "findPlanDayCompletedTodoNum";
        public static final String findPlanMembers = "findPlanMembers";
        /**
         * The suffix is part of the method name and is sent as it stands.
         */
        public static final String findPlanToDoListOfDayFor40 = "findPlanToDoListOfDayFor40";
        public static final String findPlanUnitFor40 = "findPlanUnitFor40";
        public static final String findPlanUnitList = "findPlanUnitList";
        public static final String findPlanUnitListOfDayFor40 = "findPlanUnitListOfDayFor40";
        public static final String findPlanYears = "findPlanYears";
        public static final String findSquarePlanList = "findSquarePlanList";
        public static final String findUserAllPlanlist = "findUserAllPlanlist";
        public static final String findlist = "findlist";
        public static final String kickoutPlan = "kickoutPlan";
        public static final String receiveTodayReward = "receiveTodayReward";
        public static final String removeSquarePlan = "removeSquarePlan";
        public static final String syncPlanlist = "syncPlanlist";
        public static final String updatePlanContent = "updatePlanContent";
        public static final String updatePlanEndTime = "updatePlanEndTime";
        public static final String updatepermission = "updatepermission";
    }

    public static class PlanChatApi {
        public static String planChatUrl;
        static { Objects.requireNonNull(baseUrl); }
        /**
         * The only method name on planChatUrl.
         */
        public static final String sendMessage = "sendMessage";
    }

    public static class PlanGroupApi {
        public static String planGroupUrl;
        static { Objects.requireNonNull(baseUrl); }
        public static final String createPlanGroup = "createPlanGroup";
        public static final String deletePlanGroup = "deletePlanGroup";
        public static final String findJoinPlanList = "findJoinPlanList";
        public static final String findMyGroupPlanList = "findMyGroupPlanList";
        public static final String findPlanGroupList = "findPlanGroupList";
        public static final String movePlanToGroup = "movePlanToGroup";
        public static final String reNamePlanGroup = "reNamePlanGroup";
    }

    public static class RechargeApi {
        public static String rechargeUrl;
        static { Objects.requireNonNull(baseUrl); }
        public static final String aliPrePay = "aliPrePay";
        public static final String coinExchange = "coinExchange";
        public static final String findRechargeList = "findRechargeList";
        public static final String shareMakeVip = "shareMakeVip";
        public static final String verifyWxPay = "verifyWxPay";
        /**
         * Lower-case a after verify, unlike verifyWxPay above; sent as written.
         */
        public static final String verifyaliPay = "verifyaliPay";
        public static final String wxPrePay = "wxPrePay";
    }

    public static class RecommendApi {
        public static String recommendUrl;
        static { Objects.requireNonNull(baseUrl); }
        public static final String findRecommendPlanList = "findRecommendPlanList";
        public static final String findRecommendPlanunitList = "findRecommendPlanunitList";
    }

    public static class ReportApi {
        public static String reportUrl;
        static { Objects.requireNonNull(baseUrl); }
        public static final String reportContent = "reportContent";
        public static final String reportPlan = "reportPlan";
    }

    public static class RewardApi {
        public static String rewardUrl;
        static { Objects.requireNonNull(baseUrl); }
        public static final String findRewardList = "findRewardList";
        public static final String rewardPlanunit = "rewardPlanunit";
    }

    /**
     * Holds a single method name on search.do. findAssociateUrl above is a separate path,
     * superplan/search/associate, and does not use this URL.
     */
    public static class SearchApi {
        public static String searchUrl;
        static { Objects.requireNonNull(baseUrl); }
        public static final String homeSearch = "homeSearch";
    }

    public static class SupervisionApi {
        public static String supervisionUrl;
        static { Objects.requireNonNull(baseUrl); }
        public static final String addSupervise = "addSupervise";
        /**
         * Lower-case s, sent as written.
         */
        public static final String cancelsupervise = "cancelsupervise";
        public static final String findPlanSupervisionUsers = "findPlanSupervisionUsers";
        public static final String findSupervisePlan = "findSupervisePlan";
        public static final String findUserSupervisionPlans = "findUserSupervisionPlans";
    }

    public static class TopicApi {
        public static String topicUrl;
        static { Objects.requireNonNull(baseUrl); }
        public static final String createTopic = "createTopic";
        public static final String findHotTopicList = "findHotTopicList";
        public static final String findTopicDetail = "findTopicDetail";
        public static final String findTopicNoteList = "findTopicNoteList";
        public static final String findTopicPlanList = "findTopicPlanList";
        public static final String searchTopicList = "searchTopicList";
    }

    public static class TradeApi {
        public static String tradeUrl;
        static { Objects.requireNonNull(baseUrl); }
        public static final String findBalance = "findBalance";
        public static final String findMyBuyPlan = "findMyBuyPlan";
        public static final String findRechargeDetail = "findRechargeDetail";
        public static final String findTradeDetail = "findTradeDetail";
        public static final String payNote = "payNote";
        public static final String payPlan = "payPlan";
    }

    public static class UserApi {
        public static String userUrl;
        static { Objects.requireNonNull(baseUrl); }
        public static final String addFeedback = "addFeedback";
        public static final String bindClientid = "bindClientid";
        public static final String bindPhoneNumber = "bindPhoneNumber";
        public static final String changePwd = "changePwd";
        public static final String findMineData = "findMineData";
        public static final String findUserInfoByAccount = "findUserInfoByAccount";
        /**
         * All in lower case and sent as written, unlike findUserInfoByAccount.
         */
        public static final String finduserinfo = "finduserinfo";
        public static final String getSmsCode = "getSmsCode";
        public static final String getSplashImageUrl = "getSplashImageUrl";
        public static final String logoffAccount = "logoffAccount";
        public static final String resetPwd = "resetPwd";
        public static final String verifySmsCode = "verifySmsCode";
    }

    /**
     * A new service class needs its own line in setBaseUrl: its URL field is written only there
     * and stays null otherwise.
     */
    public static class WithdrawApi {
        public static String withdrawUrl;
        static { Objects.requireNonNull(baseUrl); }
        public static final String commitWithDraw = "commitWithDraw";
        public static final String findMyWithDrawList = "findMyWithDrawList";
        public static final String findWithDrawById = "findWithDrawById";
    }
}

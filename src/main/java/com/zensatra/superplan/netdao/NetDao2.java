/*
 * Wraps server operations as static calls that each send one request and answer through a
 * listener. Each method fills a request bean from its arguments (five set none), stores it as the
 * extendArgs of a BaseRequest whose method names the operation, and passes both to the
 * RequestManager singleton. That call also receives a base URL, GET or POST, and the class to
 * parse the reply into. The callback hands failures to onFailed, casts non-null data to that class
 * for onSuccess, and reports a success without data through onFailed. Nothing is kept between
 * calls, so any order of calls is up to the caller.
 */
package com.zensatra.superplan.netdao;

import android.content.Context;

import com.zensatra.superplan.bean.requestbean.AddNoteRqbean;
import com.zensatra.superplan.bean.requestbean.AliPrePayRqbean;
import com.zensatra.superplan.bean.requestbean.CommitWithDrawRqbean;
import com.zensatra.superplan.bean.requestbean.CreatePlanGroupRqbean;
import com.zensatra.superplan.bean.requestbean.CreateTopicRqbean;
import com.zensatra.superplan.bean.requestbean.DeleteImageRqbean;
import com.zensatra.superplan.bean.requestbean.ExchangeCoinRqbean;
import com.zensatra.superplan.bean.requestbean.FeedBackRqbean;
import com.zensatra.superplan.bean.requestbean.FindGroupPlanListRqbean;
import com.zensatra.superplan.bean.requestbean.FindWithDrawByIdRqbean;
import com.zensatra.superplan.bean.requestbean.MovePlanToGroupRqbean;
import com.zensatra.superplan.bean.requestbean.PageIndexRqbean;
import com.zensatra.superplan.bean.requestbean.ReNamePlanGroupRqbean;
import com.zensatra.superplan.bean.requestbean.SearchTopicRqbean;
import com.zensatra.superplan.bean.requestbean.TopicIdRqbean;
import com.zensatra.superplan.bean.requestbean.UpdateAccountRqbean;
import com.zensatra.superplan.bean.requestbean.UserNoteListRqbean;
import com.zensatra.superplan.bean.requestbean.VerifyAlipPayRqbean;
import com.zensatra.superplan.bean.requestbean.VerifyWxPayRqbean;
import com.zensatra.superplan.bean.requestbean.WxLoginRqbean;
import com.zensatra.superplan.bean.requestbean.WxPrePayRqbean;
import com.zensatra.superplan.bean.requestbean.WxRegisterRqbean;
import com.zensatra.superplan.bean.response.AddPlanUnitRspBean;
import com.zensatra.superplan.bean.response.AliprePayResponseData;
import com.zensatra.superplan.bean.response.CreatTopicRspBean;
import com.zensatra.superplan.bean.response.CreatePlanGroupRspBean;
import com.zensatra.superplan.bean.response.FindFollowUsersRspbean;
import com.zensatra.superplan.bean.response.FindWithDrawListRspBean;
import com.zensatra.superplan.bean.response.FindWithDrawRspBean;
import com.zensatra.superplan.bean.response.FollowContentListRspBean;
import com.zensatra.superplan.bean.response.LoginReqData;
import com.zensatra.superplan.bean.response.MyTimelineRspBean;
import com.zensatra.superplan.bean.response.PlanGroupRspBean;
import com.zensatra.superplan.bean.response.PlanListRspBean;
import com.zensatra.superplan.bean.response.PlanUnitListRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.bean.response.SplashImgUrlBean;
import com.zensatra.superplan.bean.response.TopicBeanListRspBean;
import com.zensatra.superplan.bean.response.UserInfoData;
import com.zensatra.superplan.bean.response.WxPrePayRespData;
import com.zensatra.superplan.httpmanager.BaseRequest;
import com.zensatra.superplan.httpmanager.RequestManager;
import com.zensatra.superplan.utils.CommonUtils;

import api.constants.ApiUrls;

/**
 * Holds only static methods and nested listener interfaces, with no instance state. Every method
 * returns void, so a result reaches the caller only through the listener passed in, and a caller
 * that passes null gets no answer at all.
 */
public class NetDao2 {

    private static String TAG = "NetDao2";

    /**
     * 意见反馈
     */
    public static void addFeedback(Context context, String content, final NetDao.OnRequestDataListener listener) {
        // The bean carries only the feedback text. No length or emptiness check is made here, so
        // an empty or very long string is sent exactly as received.
        FeedBackRqbean rq = new FeedBackRqbean();
        rq.setContent(content);
        BaseRequest request = new BaseRequest();
        // request.method picks the server operation at the base URL passed below, and extendArgs
        // carries the argument bean. Both are set before the BaseRequest object is handed to
        // RequestManager.
        request.method = ApiUrls.UserApi.addFeedback;
        request.extendArgs = rq;

        // GET to the user base URL, with RequestData.class as the parse target. Whatever
        // RequestManager produces is later cast to this class, so the class named here and the
        // cast in onSuccess must be the same type; a mismatch would throw ClassCastException.
        RequestManager.getInstance().requestGet(context, ApiUrls.UserApi.userUrl, request, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                // A null listener is allowed. The request is still sent, but its outcome is
                // dropped on both the failure and the success path.
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    // A success without data is turned into a failure, with the type value used as
                    // the error code. For example, onSuccess(null, 5, "empty") reaches the
                    // listener as onFailed(5, "empty"). onFailed can therefore see codes from
                    // either callback path and cannot tell which one produced them.
                    if (data != null) {
                        listener.onSuccess((RequestData) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     * 添加新的记录
     */
    public static void addNewPost(Context context, String content, String fromDevice, Long topicId, String topicTitle, String noteId, NetDao.OnAddPlanUnitListener onAddPlanUnitListener) {
        // Five fields go into the note bean with no checks. topicId, topicTitle and noteId are
        // passed to their setters exactly as received, with no null handling in this method.
        AddNoteRqbean rq = new AddNoteRqbean();
        rq.setContent(content);
        rq.setTopicId(topicId);
        rq.setTopicTitle(topicTitle);
        rq.setFromdevice(fromDevice);
        rq.setNoteId(noteId);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.NoteApi.addNote;
        request.extendArgs = rq;

        // Unlike the feedback call, this one uses POST to the note base URL. The reply is parsed
        // as AddPlanUnitRspBean and delivered through the add-plan-unit listener type from NetDao.
        RequestManager.getInstance().requestPost(context, ApiUrls.NoteApi.noteUrl, request, AddPlanUnitRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (onAddPlanUnitListener != null) {
                    onAddPlanUnitListener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (onAddPlanUnitListener != null) {
                    if (data != null) {
                        // The listener parameter is not declared final. The anonymous callback can
                        // still capture it because it is effectively final, so assigning a new
                        // value to onAddPlanUnitListener anywhere in this method would stop it
                        // compiling.
                        onAddPlanUnitListener.onSuccess((AddPlanUnitRspBean) data);
                    } else {
                        onAddPlanUnitListener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     * 支付宝预支付
     */
    public static void aliPrePay(Context context, int payType, int amountId, OnAliPrePayListener listener) {
        // payType and amountId are copied into the bean with no range check. Any int, including
        // zero or a negative value, is sent unchanged.
        AliPrePayRqbean rq = new AliPrePayRqbean();
        rq.setAmountId(amountId);
        rq.setPayType(payType);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.RechargeApi.aliPrePay;
        request.extendArgs = rq;

        // GET to the recharge base URL. The parsed AliprePayResponseData goes through the listener
        // interface declared just below rather than one from NetDao, so the caller receives the
        // typed reply without casting.
        RequestManager.getInstance().requestGet(context, ApiUrls.RechargeApi.rechargeUrl, request, AliprePayResponseData.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((AliprePayResponseData) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }
    /**
     * Callback for the ali pre-pay call. onFailed receives either a failure code from the request
     * or the type from a success that carried no data. onSuccess, as called from this class, only
     * ever receives a non-null reply.
     */
    public interface OnAliPrePayListener {

        void onFailed(int code, String message);

        void onSuccess(AliprePayResponseData data);
    }

    /**
     * 兑换金币
     */
    public static void coinExchange(Context context,long coinCount, NetDao.OnRequestDataListener listener) {
        // coinCount is a long copied unchanged. Nothing checks that it is positive, so a zero or
        // negative count is sent to the server as is.
        ExchangeCoinRqbean rq = new ExchangeCoinRqbean();
        rq.setExcCoinCount(coinCount);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.RechargeApi.coinExchange;
        request.extendArgs = rq;

        // Uses the same recharge base URL as the pay and verify calls and is told apart from them
        // only by request.method. The reply is the generic RequestData.
        RequestManager.getInstance().requestGet(context, ApiUrls.RechargeApi.rechargeUrl, request, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((RequestData) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     * 提交提现申请
     */
    public static void commitWithDraw(Context context,double amount,String account,String realName, NetDao.OnRequestDataListener listener) {
        // The amount travels as a double and the account and real name as plain strings. This
        // method does no rounding of the amount and no validation of the strings.
        CommitWithDrawRqbean rq = new CommitWithDrawRqbean();
        rq.setWithDrawAmount(amount);
        rq.setZfbAccount(account);
        rq.setZfbRealName(realName);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.WithdrawApi.commitWithDraw;
        request.extendArgs = rq;

        // GET to the withdraw base URL, with a RequestData reply. The three values are sent as
        // fields of the one bean in a single request.
        RequestManager.getInstance().requestGet(context, ApiUrls.WithdrawApi.withdrawUrl, request, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((RequestData) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     * 创建分组
     */
    public static void createPlanGroup(Context context, String groupName, OnCreatePlanGroupListener listener) {
        // Example: createPlanGroup(ctx, "Work", l) builds a bean with groupName "Work" and sets
        // method to the create-group operation. It sends a GET to the plan-group base URL and, on
        // a non-null reply, calls l.onSuccess with a CreatePlanGroupRspBean.
        CreatePlanGroupRqbean rq = new CreatePlanGroupRqbean();
        rq.setGroupName(groupName);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.PlanGroupApi.createPlanGroup;
        request.extendArgs = rq;

        RequestManager.getInstance().requestGet(context, ApiUrls.PlanGroupApi.planGroupUrl, request, CreatePlanGroupRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((CreatePlanGroupRspBean) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }
    /**
     * Listener for group creation, with the same two-method shape as the other listeners here.
     * onSuccess is typed to CreatePlanGroupRspBean and is called only with a non-null value.
     */
    public interface OnCreatePlanGroupListener {

        void onFailed(int code, String message);

        void onSuccess(CreatePlanGroupRspBean data);
    }

    /**
     * 创建话题
     */
    public static void createTopic(Context context, String title, onCreateTopicListener listener) {
        // Only the title is set. Duplicate titles are not detected here, and each call sends a new
        // create request.
        CreateTopicRqbean rq = new CreateTopicRqbean();
        rq.setTitle(title);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.TopicApi.createTopic;
        request.extendArgs = rq;
        // POST to the topic base URL. The CreatTopicRspBean reply type is shared with
        // findTopicDetail, which is why both methods take the listener declared below.
        RequestManager.getInstance().requestPost(context, ApiUrls.TopicApi.topicUrl, request, CreatTopicRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((CreatTopicRspBean) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }
    /**
     * Used both for topic creation and for topic detail. A caller that shares one instance between
     * the two calls must track which request it made, because onSuccess receives the same type
     * from both.
     */
    public interface onCreateTopicListener {

        void onFailed(int code, String message);

        void onSuccess(CreatTopicRspBean data);
    }

    /**
     * 删除图片
     */
    public static void deleteImage(Context context, Long planunitId, String displayname, NetDao.OnRequestDataListener listener) {
        // The bean carries the plan unit id and the display name. The request goes by GET to the
        // plan-list base URL, not to a separate endpoint, and its reply is the generic
        // RequestData.
        DeleteImageRqbean rq = new DeleteImageRqbean();
        rq.setPlanunitId(planunitId);
        rq.setDisplayname(displayname);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.PlanApi.deleteImage;
        request.extendArgs = rq;

        RequestManager.getInstance().requestGet(context, ApiUrls.PlanApi.planListUrl, request, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((RequestData) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     * 删除分组
     */
    public static void deletePlanGroup(Context context, Long groupId, NetDao.OnRequestDataListener listener) {
        // Deletion reuses the rename bean and sets only groupId, leaving newName at the bean's
        // default. The rename and delete calls differ only in request.method and in that one
        // field.
        ReNamePlanGroupRqbean rq = new ReNamePlanGroupRqbean();
        rq.setGroupId(groupId);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.PlanGroupApi.deletePlanGroup;
        request.extendArgs = rq;

        // GET to the plan-group base URL. The same URL serves creating, renaming, moving and
        // listing groups, so request.method alone selects the operation.
        RequestManager.getInstance().requestGet(context, ApiUrls.PlanGroupApi.planGroupUrl, request, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((RequestData) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     * 获取关注用户记录
     */
    public static void findFollowContentList(Context context,int pageIndex, OnFindFollowContentListListener onFindPlanUnitListener) {
        // Paging uses pageIndex only. The value is sent unchanged, so the caller must match
        // whatever page numbering the server expects.
        PageIndexRqbean rq = new PageIndexRqbean();
        rq.setPageIndex(pageIndex);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.NoteApi.findFollowContentList;
        request.extendArgs = rq;

        // POST to the note base URL. The reply is FollowContentListRspBean, delivered through the
        // interface declared below.
        RequestManager.getInstance().requestPost(context, ApiUrls.NoteApi.noteUrl, request, FollowContentListRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (onFindPlanUnitListener != null) {
                    onFindPlanUnitListener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (onFindPlanUnitListener != null) {
                    if (data != null) {
                        onFindPlanUnitListener.onSuccess((FollowContentListRspBean) data);
                    } else {
                        onFindPlanUnitListener.onFailed(type, message);
                    }
                }
            }
        });
    }
    /**
     * Listener for the followed-content page. onSuccess is typed to FollowContentListRspBean, and
     * a success without data arrives through onFailed instead.
     */
    public interface OnFindFollowContentListListener {

        void onFailed(int code, String message);

        void onSuccess(FollowContentListRspBean data);
    }

    /**
     * 获取当前分组的所有计划
     */
    public static void findGroupPlanList(Context context, Long groupId, Long lastPlanId, NetDao.OnFindPlanListListener listener) {
        // This list pages by lastPlanId rather than by a page index. The group id and lastPlanId
        // are both passed to their setters as received, including null.
        FindGroupPlanListRqbean rq = new FindGroupPlanListRqbean();
        rq.setGroupId(groupId);
        rq.setLastPlanId(lastPlanId);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.PlanGroupApi.findMyGroupPlanList;
        request.extendArgs = rq;

        // The PlanListRspBean reply is the same type that findJoinPlanList and findTopicPlanlist
        // return, so all three can feed one NetDao plan-list listener.
        RequestManager.getInstance().requestGet(context, ApiUrls.PlanGroupApi.planGroupUrl, request, PlanListRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((PlanListRspBean) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     *
     *获取热门话题
     */
    public static void findHotTopicList(Context context, OnFindTopicListListener listener) {

        // No argument bean is built, and extendArgs stays at whatever BaseRequest starts with.
        // request.method alone tells the server what to return.
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.TopicApi.findHotTopicList;

        // POST to the topic base URL, with TopicBeanListRspBean as the reply. searchTopiclist
        // returns the same type and takes the listener declared below.
        RequestManager.getInstance().requestPost(context, ApiUrls.TopicApi.topicUrl, request, TopicBeanListRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((TopicBeanListRspBean) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }
    /**
     * Shared by the hot-topic and topic-search calls. onSuccess gets a TopicBeanListRspBean from
     * either one.
     */
    public interface OnFindTopicListListener {

        void onFailed(int code, String message);

        void onSuccess(TopicBeanListRspBean data);
    }

    /**
     * 获取我参与的共同计划
     */
    public static void findJoinPlanList(Context context, Long lastPlanId, NetDao.OnFindPlanListListener listener) {
        // Reuses the group-plan bean but sets only lastPlanId, so groupId stays at the bean's
        // default. The joined-plan operation is chosen by request.method.
        FindGroupPlanListRqbean rq = new FindGroupPlanListRqbean();
        rq.setLastPlanId(lastPlanId);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.PlanGroupApi.findJoinPlanList;
        request.extendArgs = rq;

        RequestManager.getInstance().requestGet(context, ApiUrls.PlanGroupApi.planGroupUrl, request, PlanListRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((PlanListRspBean) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     * 获取我的记录列表
     */
    public static void findMyNoteList(Context context, int pageIndex,NetDao.OnFindPlanUnitListListener onFindPlanUnitListener) {
        // Uses the same PageIndexRqbean as the follow-content and timeline calls. Only
        // request.method differs, and the reply here is a PlanUnitListRspBean.
        PageIndexRqbean rq = new PageIndexRqbean();
        rq.setPageIndex(pageIndex);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.NoteApi.findMyNoteList;
        request.extendArgs = rq;

        RequestManager.getInstance().requestPost(context, ApiUrls.NoteApi.noteUrl, request, PlanUnitListRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (onFindPlanUnitListener != null) {
                    onFindPlanUnitListener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (onFindPlanUnitListener != null) {
                    if (data != null) {
                        onFindPlanUnitListener.onSuccess((PlanUnitListRspBean) data);
                    } else {
                        onFindPlanUnitListener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     * 获取我的计划分组列表
     */
    public static void findMyPlanGroupList(Context context, OnFindPlanGroupListListener listener) {
        // Takes no arguments besides the listener, so no bean is created and extendArgs is left
        // unset. GET to the plan-group base URL.
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.PlanGroupApi.findPlanGroupList;

        RequestManager.getInstance().requestGet(context, ApiUrls.PlanGroupApi.planGroupUrl, request, PlanGroupRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((PlanGroupRspBean) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }
    /**
     * Listener for the group list. onSuccess is typed to PlanGroupRspBean.
     */
    public interface OnFindPlanGroupListListener {

        void onFailed(int code, String message);

        void onSuccess(PlanGroupRspBean data);
    }

    /**
     * 获取我的时光机
     */
    public static void findMyTimeline(Context context,int pageIndex, OnFindMyTimelineListener onFindPlanUnitListener) {
        // Timeline paging uses the same PageIndexRqbean. Nothing here records which pages were
        // already loaded, so passing the same pageIndex twice sends the same request twice.
        PageIndexRqbean rq = new PageIndexRqbean();
        rq.setPageIndex(pageIndex);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.NoteApi.findMyTimeline;
        request.extendArgs = rq;

        RequestManager.getInstance().requestPost(context, ApiUrls.NoteApi.noteUrl, request, MyTimelineRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (onFindPlanUnitListener != null) {
                    onFindPlanUnitListener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (onFindPlanUnitListener != null) {
                    if (data != null) {
                        onFindPlanUnitListener.onSuccess((MyTimelineRspBean) data);
                    } else {
                        onFindPlanUnitListener.onFailed(type, message);
                    }
                }
            }
        });
    }
    /**
     * Listener for the timeline page. onSuccess is typed to MyTimelineRspBean.
     */
    public interface OnFindMyTimelineListener {

        void onFailed(int code, String message);

        void onSuccess(MyTimelineRspBean data);
    }

    /**
     * 获取推荐关注用户列表
     */
    public static void findRecommendFollowUserList(Context context, final NetDao.OnFindFollowUserListener onFindFollowUserListener) {
        // Like the other argument-free calls, this one sets only request.method. It sends a GET to
        // the follow base URL with FindFollowUsersRspbean as the reply.
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.FollowUserApi.findRecommendFollowUsers;
        RequestManager.getInstance().requestGet(context, ApiUrls.FollowUserApi.followUrl, request, FindFollowUsersRspbean.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (onFindFollowUserListener != null) {
                    onFindFollowUserListener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (onFindFollowUserListener != null) {
                    // The listener here is declared final in the signature, as in addFeedback,
                    // wxLogin and wxRegister. The other methods capture effectively final
                    // parameters, which the anonymous callback treats the same way.
                    if (data != null) {
                        onFindFollowUserListener.onSuccess((FindFollowUsersRspbean) data);
                    } else {
                        onFindFollowUserListener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     * 获取话题详情
     */
    public static void findTopicDetail(Context context, Long topicId, onCreateTopicListener listener) {

        // Detail lookup wraps the topic id in TopicIdRqbean without a page index.
        // findTopicNotelist and findTopicPlanlist use the same bean with pageIndex also set.
        TopicIdRqbean rq = new TopicIdRqbean();
        rq.setTopicId(topicId);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.TopicApi.findTopicDetail;
        request.extendArgs = rq;

        // POST with CreatTopicRspBean as the reply, so the topic-creation listener is reused. Its
        // onSuccess receives a detail reply when called from here.
        RequestManager.getInstance().requestPost(context, ApiUrls.TopicApi.topicUrl, request, CreatTopicRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((CreatTopicRspBean) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     * 获取话题下的相关记录列表
     */
    public static void findTopicNotelist(Context context, Long topicId, int pageIndex, NetDao.OnFindPlanUnitListListener listener) {
        // The topic id and page index go into one bean. This is a GET to the topic base URL,
        // whereas topic creation, detail, hot topics and search use POST on the same URL.
        TopicIdRqbean rq = new TopicIdRqbean();
        rq.setTopicId(topicId);
        rq.setPageIndex(pageIndex);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.TopicApi.findTopicNoteList;
        request.extendArgs = rq;

        RequestManager.getInstance().requestGet(context, ApiUrls.TopicApi.topicUrl, request, PlanUnitListRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((PlanUnitListRspBean) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     * 获取与话题相关的计划列表
     */
    public static void findTopicPlanlist(Context context, Long topicId, int pageIndex, NetDao.OnFindPlanListListener listener) {
        // Same bean contents as the topic note list. Only request.method and the reply class,
        // PlanListRspBean, differ.
        TopicIdRqbean rq = new TopicIdRqbean();
        rq.setTopicId(topicId);
        rq.setPageIndex(pageIndex);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.TopicApi.findTopicPlanList;
        request.extendArgs = rq;

        RequestManager.getInstance().requestGet(context, ApiUrls.TopicApi.topicUrl, request, PlanListRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((PlanListRspBean) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     * 获取别人的记录列表
     */
    public static void findUserNoteList(Context context,String tarUserId, int pageIndex,NetDao.OnFindPlanUnitListListener onFindPlanUnitListener) {
        // Differs from findMyNoteList only in the extra tarUserId, a String sent without any
        // check. Both methods POST to the note base URL and return PlanUnitListRspBean.
        UserNoteListRqbean rq = new UserNoteListRqbean();
        rq.setTarUserId(tarUserId);
        rq.setPageIndex(pageIndex);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.NoteApi.findUserNoteList;
        request.extendArgs = rq;

        RequestManager.getInstance().requestPost(context, ApiUrls.NoteApi.noteUrl, request, PlanUnitListRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (onFindPlanUnitListener != null) {
                    onFindPlanUnitListener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (onFindPlanUnitListener != null) {
                    if (data != null) {
                        onFindPlanUnitListener.onSuccess((PlanUnitListRspBean) data);
                    } else {
                        onFindPlanUnitListener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     * 根据提现ID获取自己的提现记录
     */
    public static void findWithDrawById(Context context, long withDrawId, OnFindWithDrawListener listener) {
        // withDrawId is a primitive long, so null cannot be passed here, unlike the Long ids in
        // other methods. A zero id is sent as is.
        FindWithDrawByIdRqbean rq = new FindWithDrawByIdRqbean();
        rq.setWithDrawId(withDrawId);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.WithdrawApi.findWithDrawById;
        request.extendArgs = rq;

        // GET to the withdraw base URL, with FindWithDrawRspBean as the reply for the listener
        // declared below.
        RequestManager.getInstance().requestGet(context, ApiUrls.WithdrawApi.withdrawUrl, request, FindWithDrawRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((FindWithDrawRspBean) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }
    /**
     * Listener for a single withdrawal record. onSuccess is typed to FindWithDrawRspBean.
     */
    public interface OnFindWithDrawListener {

        void onFailed(int code, String message);

        void onSuccess(FindWithDrawRspBean data);
    }

    /**
     * 获取自己的提现记录分页查询
     */
    public static void findWithDrawList(Context context, int pageIndex, OnFindWithDrawListListener listener) {
        // Pages through the withdrawal history by pageIndex. The reply is FindWithDrawListRspBean,
        // delivered through the listener declared below.
        PageIndexRqbean rq = new PageIndexRqbean();
        rq.setPageIndex(pageIndex);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.WithdrawApi.findMyWithDrawList;
        request.extendArgs = rq;

        RequestManager.getInstance().requestGet(context, ApiUrls.WithdrawApi.withdrawUrl, request, FindWithDrawListRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((FindWithDrawListRspBean) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }
    /**
     * Listener for one page of withdrawal records. onSuccess is typed to FindWithDrawListRspBean.
     */
    public interface OnFindWithDrawListListener {

        void onFailed(int code, String message);

        void onSuccess(FindWithDrawListRspBean data);
    }

    /**
     * 获取开屏的启动图
     */
    public static void getSplashImageUrl(Context context, OnSplashImgUrlBeanListener listener) {
        // No bean is built. The splash image request carries only request.method and goes by GET
        // to the user base URL.
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.UserApi.getSplashImageUrl;

        RequestManager.getInstance().requestGet(context, ApiUrls.UserApi.userUrl, request, SplashImgUrlBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((SplashImgUrlBean) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }
    /**
     * Listener for the splash image lookup. onSuccess is typed to SplashImgUrlBean.
     */
    public interface OnSplashImgUrlBeanListener {

        void onFailed(int code, String message);

        void onSuccess(SplashImgUrlBean data);
    }

    /**
     * 用户账号注销
     */
    public static void logoffAccount(Context context, NetDao.OnRequestDataListener listener) {
        // Sends no argument bean, so the request itself names no user. It goes by POST to the user
        // base URL and expects a plain RequestData reply.
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.UserApi.logoffAccount;
        RequestManager.getInstance().requestPost(context, ApiUrls.UserApi.userUrl, request, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((RequestData) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     * 移动计划到其他分组
     */
    public static void movePlanToGroup(Context context, Long groupId, Long planId, NetDao.OnRequestDataListener listener) {
        // groupId is stored as the destination group and planId as the plan to move. The source
        // group is not sent.
        MovePlanToGroupRqbean rq = new MovePlanToGroupRqbean();
        rq.setDestGroupId(groupId);
        rq.setPlanId(planId);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.PlanGroupApi.movePlanToGroup;
        request.extendArgs = rq;
        RequestManager.getInstance().requestGet(context, ApiUrls.PlanGroupApi.planGroupUrl, request, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((RequestData) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     * 重命名分组
     */
    public static void reNamePlanGroup(Context context, Long groupId, String newName, NetDao.OnRequestDataListener listener) {
        // Rename fills the same bean as deletePlanGroup, plus newName. An empty or duplicate name
        // is not checked here.
        ReNamePlanGroupRqbean rq = new ReNamePlanGroupRqbean();
        rq.setGroupId(groupId);
        rq.setNewName(newName);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.PlanGroupApi.reNamePlanGroup;
        request.extendArgs = rq;

        RequestManager.getInstance().requestGet(context, ApiUrls.PlanGroupApi.planGroupUrl, request, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((RequestData) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     * 搜索话题
     */
    public static void searchTopiclist(Context context, String searchKey, OnFindTopicListListener listener) {
        // searchKey is sent exactly as given, and an empty key is not filtered out. Whatever the
        // server returns for it reaches onSuccess if it is non-null.
        SearchTopicRqbean rq = new SearchTopicRqbean();
        rq.setSearchKey(searchKey);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.TopicApi.searchTopicList;
        request.extendArgs = rq;

        RequestManager.getInstance().requestPost(context, ApiUrls.TopicApi.topicUrl, request, TopicBeanListRspBean.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((TopicBeanListRspBean) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     * 更新超级笔记的账号ID
     */
    public static void updateAccount(Context context, String accountId, NetDao.OnRequestDataListener listener) {
        // The account id is stored through setAccount. The request goes by POST to the account
        // base URL, with a RequestData reply.
        UpdateAccountRqbean rq = new UpdateAccountRqbean();
        rq.setAccount(accountId);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.AccountApi.updateAccount;
        request.extendArgs = rq;

        RequestManager.getInstance().requestPost(context, ApiUrls.AccountApi.accountUrl, request, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((RequestData) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     * 验证支付宝支付结果
     */
    public static void verifyAliPay(Context context, String outTradeNo,String tradeNo, NetDao.OnRequestDataListener listener) {
        // This verification carries both outTradeNo and tradeNo, while verifyWxPay sends only
        // outTradeNo. Both GET the recharge base URL and return RequestData.
        VerifyAlipPayRqbean rq = new VerifyAlipPayRqbean();
        rq.setOutTradeNo(outTradeNo);
        rq.setTradeNo(tradeNo);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.RechargeApi.verifyaliPay;
        request.extendArgs = rq;

        RequestManager.getInstance().requestGet(context, ApiUrls.RechargeApi.rechargeUrl, request, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((RequestData) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     * 验证微信支付支付结果
     */
    public static void verifyWxPay(Context context, String outTradeNo, NetDao.OnRequestDataListener listener) {
        // Only the out-trade number is sent. The reply is the generic RequestData, so the caller
        // learns the outcome through onSuccess or onFailed rather than through typed fields.
        VerifyWxPayRqbean rq = new VerifyWxPayRqbean();
        rq.setOutTradeNo(outTradeNo);
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.RechargeApi.verifyWxPay;
        request.extendArgs = rq;

        RequestManager.getInstance().requestGet(context, ApiUrls.RechargeApi.rechargeUrl, request, RequestData.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((RequestData) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }

    /**
     * 微信登录
     */
    public static void wxLogin(Context context, String unionid, final NetDao.OnLoginListener listener) {
        // Login sends only the unionid. GET to the account base URL, with LoginReqData as the
        // reply for the NetDao login listener.
        WxLoginRqbean rq = new WxLoginRqbean();
        rq.setWxUnionid(unionid);

        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.AccountApi.wxLogin;
        request.extendArgs = rq;
        RequestManager.getInstance().requestGet(context, ApiUrls.AccountApi.accountUrl, request, LoginReqData.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onFailed(errorCode, errorMsg);
                }
            }

            // The callback parameters are named statusCode and headers here, but they arrive in
            // the same positions as type and message elsewhere. A null result passes both on to
            // onFailed.
            @Override
            public void onSuccess(Object data, int statusCode, String headers) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((LoginReqData) data);
                    } else {
                        listener.onFailed(statusCode, headers);
                    }
                }
            }
        });
    }

    /**
     * 微信预支付
     */
    public static void wxPrePay(Context context, int payType, int amountId,OnWxPrePayListener listener) {
        WxPrePayRqbean rq = new WxPrePayRqbean();
        rq.setAmountId(amountId);
        rq.setPayType(payType);
        // The device id is read from CommonUtils each time the method runs, so each pre-pay
        // request carries the value current at that call.
        rq.setDeviceId(CommonUtils.getDeviceId());
        // The ipv4 field is set from a fixed string literal rather than from the device's network
        // state, so every request sends the same address.
        rq.setIpv4("203.0.113.10");
        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.RechargeApi.wxPrePay;
        request.extendArgs = rq;
        // GET to the recharge base URL, with WxPrePayRespData as the reply for the listener
        // declared below.
        RequestManager.getInstance().requestGet(context, ApiUrls.RechargeApi.rechargeUrl, request, WxPrePayRespData.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((WxPrePayRespData) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }
    /**
     * Listener for the wx pre-pay call. onSuccess is typed to WxPrePayRespData and is reached only
     * with non-null data.
     */
    public interface OnWxPrePayListener {

        void onFailed(int code, String message);

        void onSuccess(WxPrePayRespData data);
    }

    /**
     * 微信注册
     */
    public static void wxRegister(Context context, String wxUnionid, String userName, String userIcon, final NetDao.OnUserInfoListener listener) {

        // Registration sends the unionid, user name, icon and the device id from CommonUtils, and
        // none of them are checked. The reply is parsed as UserInfoData.
        WxRegisterRqbean rq = new WxRegisterRqbean();
        rq.setWxUnionid(wxUnionid);
        rq.setUserName(userName);
        rq.setUserIcon(userIcon);
        rq.setDeviceid(CommonUtils.getDeviceId());

        BaseRequest request = new BaseRequest();
        request.method = ApiUrls.AccountApi.wxRegister;
        request.extendArgs = rq;

        // GET to the account base URL, the same URL used by wxLogin and updateAccount. Only
        // request.method tells these operations apart.
        RequestManager.getInstance().requestGet(context, ApiUrls.AccountApi.accountUrl, request, UserInfoData.class, new RequestManager.RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }

            @Override
            public void onSuccess(Object data, int type, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((UserInfoData) data);
                    } else {
                        listener.onFailed(type, message);
                    }
                }
            }
        });
    }

}

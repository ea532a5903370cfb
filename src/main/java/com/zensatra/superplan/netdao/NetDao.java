/*
 * Sends the app's server calls and hands each reply to a listener supplied by the caller. Every
 * method is static and returns nothing, so results arrive only through callbacks. Most methods
 * fill a request bean, put it into a BaseRequest together with an operation name from the matching
 * ApiUrls group, and pass it to the RequestManager singleton along with the expected reply class.
 * The RequestCallback is then narrowed to a small listener: a non-null result is cast and passed
 * to onSuccess, while a null result or a transport failure reaches onFailed. A few calls also
 * write to AppPrefs or show toasts and popups. The rest build query URLs by hand and queue plain
 * Volley requests, mostly through the private enc and legacy helpers at the end.
 */
package com.zensatra.superplan.netdao;

import android.content.Context;
import android.util.Log;
import android.view.View;

import api.constants.ApiUrls;
import api.constants.ApiUrls.AccountApi;
import api.constants.ApiUrls.CommentApi;
import api.constants.ApiUrls.FollowUserApi;
import api.constants.ApiUrls.GrowthApi;
import api.constants.ApiUrls.LikeApi;
import api.constants.ApiUrls.PlanApi;
import api.constants.ApiUrls.RechargeApi;
import api.constants.ApiUrls.RecommendApi;
import api.constants.ApiUrls.ReportApi;
import api.constants.ApiUrls.RewardApi;
import api.constants.ApiUrls.SearchApi;
import api.constants.ApiUrls.SupervisionApi;
import api.constants.ApiUrls.TradeApi;
import api.constants.ApiUrls.UserApi;

import app.util.AppPrefs;
import app.util.ServiceHolder;
import app.util.UiHelper;
import app.util.AppPrefs2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.model.ActionGrowhRecord;
import com.zensatra.superplan.constant.DataInterface;
import com.zensatra.superplan.db.model.Like;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.db.model.Remind;
import com.zensatra.superplan.bean.requestbean.AccountRqBean;
import com.zensatra.superplan.bean.requestbean.AddCalendarDayRqbean;
import com.zensatra.superplan.bean.requestbean.AddCommentRqbean;
import com.zensatra.superplan.bean.requestbean.AddNewPlanRequestBean;
import com.zensatra.superplan.bean.requestbean.AddPlanTodoListRqBean;
import com.zensatra.superplan.bean.requestbean.AddPlanUnitRqBean;
import com.zensatra.superplan.bean.requestbean.AddSquarePlanRqbean;
import com.zensatra.superplan.bean.requestbean.ApplyEnterPlanRqbean;
import com.zensatra.superplan.bean.requestbean.BindClientIdRequestBean;
import com.zensatra.superplan.bean.requestbean.BindPhoneNumberRqbean;
import com.zensatra.superplan.bean.requestbean.ChangeChargetypeRqbean;
import com.zensatra.superplan.bean.requestbean.ChangePwdRequestBean;
import com.zensatra.superplan.bean.requestbean.ChangeUnitChargeTypeRqbean;
import com.zensatra.superplan.bean.requestbean.DealApplyPlanMsgRqbean;
import com.zensatra.superplan.bean.requestbean.DeleteCommentRqBean;
import com.zensatra.superplan.bean.requestbean.DeleteMembersPlanunitRqbean;
import com.zensatra.superplan.bean.requestbean.DeletePlanRqBean;
import com.zensatra.superplan.bean.requestbean.EditPlanUnitRqbean;
import com.zensatra.superplan.bean.requestbean.EditTodoListRqBean;
import com.zensatra.superplan.bean.requestbean.FIndCommentToMeRqBean;
import com.zensatra.superplan.bean.requestbean.FindFollowUsersRqBean;
import com.zensatra.superplan.bean.requestbean.FindPlanCalDayListRqBean;
import com.zensatra.superplan.bean.requestbean.FindPlanLsitRqBean;
import com.zensatra.superplan.bean.requestbean.FindPlanUnitCommentsRqBean;
import com.zensatra.superplan.bean.requestbean.FindPlanUnitListRqbean;
import com.zensatra.superplan.bean.requestbean.FindRechargeDetailRqbean;
import com.zensatra.superplan.bean.requestbean.FindRechargeListRqbean;
import com.zensatra.superplan.bean.requestbean.FindRecommendPlanRqbean;
import com.zensatra.superplan.bean.requestbean.FindRecommendPlanunitRqbean;
import com.zensatra.superplan.bean.requestbean.FindRewardListRqbean;
import com.zensatra.superplan.bean.requestbean.FindSquarePlansRqbean;
import com.zensatra.superplan.bean.requestbean.FindTradeDetailRequestBean;
import com.zensatra.superplan.bean.requestbean.FindUserInfoRequestBean;
import com.zensatra.superplan.bean.requestbean.FindUserPlanLsitRqBean;
import com.zensatra.superplan.bean.requestbean.FollowUserRqBean;
import com.zensatra.superplan.bean.requestbean.GetSmsCodeRqbean;
import com.zensatra.superplan.bean.requestbean.GrowthDailyActionRqbean;
import com.zensatra.superplan.bean.requestbean.KickoutMemberRqbean;
import com.zensatra.superplan.bean.requestbean.LikeCommentRqbean;
import com.zensatra.superplan.bean.requestbean.LikePlanUnitRqbean;
import com.zensatra.superplan.bean.requestbean.LikePlanunitListRqbean;
import com.zensatra.superplan.bean.requestbean.LoadMoreReplyCommentsRqbean;
import com.zensatra.superplan.bean.requestbean.LoginRequestBean;
import com.zensatra.superplan.bean.requestbean.PayPlanRqbean;
import com.zensatra.superplan.bean.requestbean.PlanIdRqBean;
import com.zensatra.superplan.bean.requestbean.PlanUnitIdRqBean;
import com.zensatra.superplan.bean.requestbean.RegisterCompleteRqbean;
import com.zensatra.superplan.bean.requestbean.RegisterRqbean;
import com.zensatra.superplan.bean.requestbean.ReportContentRqbean;
import com.zensatra.superplan.bean.requestbean.ReportPlanRqbean;
import com.zensatra.superplan.bean.requestbean.ResetPwdRqBean;
import com.zensatra.superplan.bean.requestbean.RewardPlanunitRqbean;
import com.zensatra.superplan.bean.requestbean.SearchUsersRqbean;
import com.zensatra.superplan.bean.requestbean.ShareVipRqbean;
import com.zensatra.superplan.bean.requestbean.SupervisePlanUsersRqbean;
import com.zensatra.superplan.bean.requestbean.TarUserIdRqbean;
import com.zensatra.superplan.bean.requestbean.UpdateEndtimeRqbean;
import com.zensatra.superplan.bean.requestbean.UpdatePlanPermissionRqbean;
import com.zensatra.superplan.bean.requestbean.UpdatePlancontentRqbean;
import com.zensatra.superplan.bean.requestbean.VerifySmsCodeRqbean;
import com.zensatra.superplan.bean.response.AddCommentRspBean;
import com.zensatra.superplan.bean.response.AddPlanRspBean;
import com.zensatra.superplan.bean.response.AddPlanTodoListRspBean;
import com.zensatra.superplan.bean.response.AddPlanUnitRspBean;
import com.zensatra.superplan.bean.response.BalanceResponeBean;
import com.zensatra.superplan.bean.response.CheckUpdateData;
import com.zensatra.superplan.bean.response.DayUnitListRspBean;
import com.zensatra.superplan.bean.response.FindCommentToMeRspBean;
import com.zensatra.superplan.bean.response.FindFollowUsersRspbean;
import com.zensatra.superplan.bean.response.FindLikeToMeRspBean;
import com.zensatra.superplan.bean.response.FindPlanCalDayListRspBean;
import com.zensatra.superplan.bean.response.FindPlanYearsRspBean;
import com.zensatra.superplan.bean.response.FindRechargeHistoryRspData;
import com.zensatra.superplan.bean.response.FindRechargeListRspBean;
import com.zensatra.superplan.bean.response.FindSuperviselanRspBean;
import com.zensatra.superplan.bean.response.FindTradeRecordRspData;
import com.zensatra.superplan.bean.response.FindUnreadNumRspBean;
import com.zensatra.superplan.bean.response.GetSmsCodeRspBean;
import com.zensatra.superplan.bean.response.LevelRspBean;
import com.zensatra.superplan.bean.response.LoginReqData;
import com.zensatra.superplan.bean.response.MineDataResponseData;
import com.zensatra.superplan.bean.response.PlanApplyListRspBean;
import com.zensatra.superplan.bean.response.PlanDetailRspBean;
import com.zensatra.superplan.bean.response.PlanListRspBean;
import com.zensatra.superplan.bean.response.PlanToDoListRspBean;
import com.zensatra.superplan.bean.response.PlanTypeListRspBean;
import com.zensatra.superplan.bean.response.PlanUnitListRspBean;
import com.zensatra.superplan.bean.response.PlanUnitRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.bean.response.RewardListRspBean;
import com.zensatra.superplan.bean.response.SearchListRspBean;
import com.zensatra.superplan.bean.response.ShareMakeVipRspBean;
import com.zensatra.superplan.bean.response.SupervisionPlanRspBean;
import com.zensatra.superplan.bean.response.UserInfoData;
import com.zensatra.superplan.bean.response.UserInfoListData;
import com.zensatra.superplan.bean.response.UserSupervisionPlansRspBean;
import com.zensatra.superplan.httpmanager.BaseRequest;
import com.zensatra.superplan.httpmanager.RequestManager;
import com.zensatra.superplan.httpmanager.RequestManager.RequestCallback;
import com.zensatra.superplan.utils.DateTimeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no data besides TAG, so calls from different screens
 * share nothing here. State that outlives a call lives in AppPrefs, which login, getUserInfo,
 * requestFindBalance and actionDaily write.
 */
public class NetDao {
	    /**
	     * Evaluates to "NetDao". jsonObjectOf uses it as the log tag when a reply is not a JSON
	     * object, while requestBindUserid logs under its own literal tag instead.
	     */
	    private static String TAG = NetDao.class.getSimpleName();
		/**
		 * Listener for calls whose reply is read as the generic RequestData, mainly write
		 * operations such as password changes, membership changes, likes, follows, deletions and
		 * reports. None of these wrappers inspects the body code, so a caller must read the body
		 * itself to tell a server-side refusal from success.
		 */
		public interface OnRequestDataListener{
			  public void onSuccess(RequestData data);
			  /**
			   * errorCode and msg come either from the code and message RequestManager gave
			   * onSuccess with a null result, or from its onFailure. Both kinds of failure
			   * therefore arrive here in the same shape.
			   */
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Shared by register, registerComplete, findUserInfoByAccount and getUserInfo. Of these,
		 * only getUserInfo checks the body code before onSuccess, so the other three can deliver a
		 * reply whose body reports an error.
		 */
		public interface OnUserInfoListener{
			  public void onSuccess(UserInfoData data);
			  public void onFailed(int errorCode, String msg);
		}
		/**
		 * Receives the member list that findPlanMembers fetches for one plan.
		 */
		public interface OnUserInfoListListener{
			  public void onSuccess(UserInfoListData data);
			  public void onFailed(int errorCode, String msg);
		}
		/**
		 * login calls onSuccess only once the body code is "1" and the account status is not 4. A
		 * banned account arrives at onFailed with a fixed message, even though the transport
		 * itself succeeded.
		 */
		public interface OnLoginListener{
			  public void onSuccess(LoginReqData data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Unlike every other listener here, its failure method is named onFailure rather than
		 * onFailed, so one implementation cannot serve both styles. addNewPlanRequest calls
		 * onSuccess only when the body code is "1".
		 */
		public interface OnAddNewPlanListener{
			  public void onSuccess(AddPlanRspBean data);
			  public void onFailure(int errorCode, String msg);
		}
		
		/**
		 * Receives the full list of plan categories from findAllPlanTypes, which sends no
		 * arguments.
		 */
		public interface OnFindPlanTypeListener{
			 public void onSuccess(PlanTypeListRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Several list calls report through this type because they all expect PlanListRspBean:
		 * findSquarePlanList, findInhandPlanList, findRecommendPlanList, findMyBuyPlan and
		 * syncPlanList. The listener cannot tell which call produced a reply, so a screen that
		 * makes more than one of them needs one instance per call.
		 */
		public interface OnFindPlanListListener{
			 public void onSuccess(PlanListRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Receives a single plan's details from findPlan.
		 */
		public interface OnFindPlanDetailListener{
			 public void onSuccess(PlanDetailRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		/**
		 * Both findUnreadLikeNum and findUnreadCommentNum report through this type with the same
		 * reply class. A screen that shows both counts has to keep the two callbacks apart itself.
		 */
		public interface OnUnreadNumListener{
			 public void onSuccess(FindUnreadNumRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		/**
		 * Carries comment pages of three kinds: a plan unit's comments, the user's unread comments
		 * and further replies under one comment. findPlanUnitCommentList, findUnreadComments and
		 * loadMoreReplyComments all expect FindCommentToMeRspBean.
		 */
		public interface OnCommentToMeListener{
			 public void onSuccess(FindCommentToMeRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		/**
		 * Receives pages of likes on the user's content from findUnreadLikes.
		 */
		public interface OnLikeToMeListener{
			 public void onSuccess(FindLikeToMeRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * findPlanTodoListOfDay and findPlanAllTodoList share this type. They differ only in
		 * whether a date narrows the to-do list to one day.
		 */
		public interface  OnFindDayTodoListListListener{
			 public void onSuccess(PlanToDoListRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		/**
		 * findDayunitList and findPlanDayCompletedTodoNum both expect DayUnitListRspBean, so one
		 * implementation can render either reply.
		 */
		public interface OnFindDayUnitListListener{
			 public void onSuccess(DayUnitListRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		/**
		 * Receives pages of plan units from findLikePlanunitList and findRecommendPlanunitList.
		 */
		public interface OnFindPlanUnitListListener{
			 public void onSuccess(PlanUnitListRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Receives one plan unit from findPlanUnit.
		 */
		public interface OnFindPlanUnitListener{
			 public void onSuccess(PlanUnitRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		/**
		 * Receives the reply to a posted comment from addCommentRequest.
		 */
		public interface OnAddCommentListener{
			 public void onSuccess(AddCommentRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Receives the years in which the user has plans, from the context-taking findPlanYears.
		 */
		public interface OnFindPlanYearsListener{
			 public void onSuccess(FindPlanYearsRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Receives a plan's calendar days from the context-taking findCalendarDayList.
		 */
		public interface OnFindCalDayListener{
			 public void onSuccess(FindPlanCalDayListRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Receives the supervision view of one plan from findSupervisePlan.
		 */
		public interface OnFindFollowPlanListener{
			 public void onSuccess(FindSuperviselanRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Receives update information from checkUpdate.
		 */
		public interface OnCheckUpdateListener{
			 public void onSuccess(CheckUpdateData data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Receives the plans a given user supervises, from findSupervisePlanList.
		 */
		public interface OnUserSupersivePlansListener{
			 public void onSuccess(UserSupervisionPlansRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Receives the data for the user's own profile page from findMineData.
		 */
		public interface OnFindMineDataListener{
			 public void onSuccess(MineDataResponseData data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Receives the reply to an SMS code request from getSmsPhoneCode.
		 */
		public interface OnGetSmsphoneCodeListener{
			 public void onSuccess(GetSmsCodeRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Receives a page of a plan's supervising users from findPlanSupervisionUsers.
		 */
		public interface OnFindPlanSupervisionUsersListener{
			 public void onSuccess(SupervisionPlanRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Both the following list and the fans list use this type, because findFollowUserList and
		 * findFansUserList expect the same reply class.
		 */
		public interface OnFindFollowUserListener{
			 public void onSuccess(FindFollowUsersRspbean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Receives the recharge options for one recharge type from findRechargeList.
		 */
		public interface OnFindRechargeListListener{
			  public void onSuccess(FindRechargeListRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Receives the result of shareMakeVip.
		 */
		public interface OnShareMakeVipListener{
			  public void onSuccess(ShareMakeVipRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Receives a page of recharge history from findRechargeDetail. That call goes to the trade
		 * URL, not the recharge URL.
		 */
		public interface OnFindRechargeHistoryListener{
			  public void onSuccess(FindRechargeHistoryRspData data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Receives a page of trade records from findTradeDetail.
		 */
		public interface OnFindTradeRecordListener{
			  public void onSuccess(FindTradeRecordRspData data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Receives a page of rewards from findRewardList.
		 */
		public interface OnRewardListListener{
			  public void onSuccess(RewardListRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Receives pending join requests from findApplyPlanMsgList.
		 */
		public interface OnFindPlanApplyListListener{
			  public void onSuccess(PlanApplyListRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Receives the reply to a new plan unit from the context-taking addNewPlanUnitRequest.
		 */
		public interface OnAddPlanUnitListener{
			  public void onSuccess(AddPlanUnitRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Receives the reply to a new to-do item from addPlanTodoList.
		 */
		public interface OnAddPlanTodoListListener{
			  public void onSuccess(AddPlanTodoListRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * requestFindBalance stores the balance in AppPrefs before calling onSuccess, so the
		 * stored value is already current when this listener runs.
		 */
		public interface OnFindBalanceListener{
			  public void onSuccess(BalanceResponeBean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Used by actionFirstNewPlan, actionRegister and actionDaily. actionDaily can return early
		 * without calling it at all once a daily cap is reached.
		 */
		public interface OnLevelRspBeanListener{
			  public void onSuccess(LevelRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		/**
		 * Receives home-search results from findSearchList.
		 */
		public interface OnSearchListListener{
			  public void onSuccess(SearchListRspBean data);
			  public void onFailed(int errorCode, String msg);
		}
		
		  /**
		   * Only login sets request.uid, so the user id travels outside the bean while the
		   * password and device id go inside it. The reply is read as LoginReqData from the
		   * account URL, the same endpoint group that register and registerComplete use.
		   */
		  public static void login(final Context context,String userId,String password, final String deviceid,final OnLoginListener listener) {
			  	LoginRequestBean rqbean = new LoginRequestBean();
			    rqbean.setPassword(password);
			    rqbean.setDeviceid(deviceid);
	    
			    BaseRequest request = new BaseRequest();
			    request.method = AccountApi.dologin;
			    request.uid = userId;
			    request.extendArgs = rqbean;
			    RequestManager.getInstance().requestGet(context, AccountApi.accountUrl, request, LoginReqData.class, new RequestCallback() {
			      @Override
			      public void onSuccess(Object result, int code, String message){
			              // A null result means RequestManager produced no parsed reply. Its code
			              // and message are passed through unchanged.
			              if(result!=null){
			                      LoginReqData data = (LoginReqData)result;
			                      // Only body code "1" counts as a successful sign-in. Any other
			                      // code sends the server's own body message to onFailed, so a
			                      // reply that parsed but was refused is still reported as a
			                      // failure.
			                      if("1".equals(data.getBody().getCode())){
			                    	  // The status is stored before the ban check. A banned
			                    	  // account therefore still has its level written to AppPrefs,
			                    	  // where later screens can read it.
			                    	  AppPrefs.setAccountLimitLevel(data.getBody().getUserInfo().getStatus());
			                    	  // For status 4 the user sees a toast saying the account is
			                    	  // banned for violations, and onFailed receives the transport
			                    	  // code plus a short banned message. Every other status
			                    	  // reaches onSuccess with the whole reply.
			                    	  if(4==data.getBody().getUserInfo().getStatus()){//4 为系统封停
			                    		  UiHelper.showToast("您的账号存在违规行为，此账号已被封禁");
			                    		  if(listener!=null){
			                            	  listener.onFailed(code, "此账号已被封禁");
			                              }
			                    	  }else{
			                              if(listener!=null){
			                            	  listener.onSuccess(data);
			                              }
			                    	  }
			                      }else{
			                    	  if(listener!=null){
			                        	  listener.onFailed(code, data.getBody().getMessage());
			                          }
			                      }
			              }else{
			                      if(listener!=null){
			                    	  listener.onFailed(code, message);
			                      }
			              }
			      }
			      // Transport failures skip every AppPrefs write, so the previously stored limit
			      // level stays in place.
			      @Override
			      public void onFailure(int errorCode, String msg) {
			                      if(listener!=null){
			                    	  listener.onFailed(errorCode, msg);
			                      }
			      }
			    });
		  }
		  
		  
		  /**
		   * Creates an account. The userId, password, deviceid and registerType (sent as isPhone)
		   * go into a RegisterRqbean for AccountApi.doRegister. No body code is checked, so a
		   * refused registration still reaches onSuccess and the caller must inspect UserInfoData.
		   * The String-only register overload further down posts a form to a DataInterface URL
		   * instead; Java picks between the two by parameter list.
		   */
		  public static void register(final Context context,int registerType,String userId,String password, final String deviceid,final OnUserInfoListener listener) {
			  RegisterRqbean rqbean = new RegisterRqbean();
			    rqbean.setUserId(userId);
			    rqbean.setDeviceid(deviceid);
			    rqbean.setPassword(password);
			    rqbean.setIsPhone(registerType);
	    
			    BaseRequest request = new BaseRequest();
			    request.method = AccountApi.doRegister;
			    request.extendArgs = rqbean;
			    // Unlike login, no uid is set on the request; the user id travels only inside the
			    // bean.
			    RequestManager.getInstance().requestGet(context, AccountApi.accountUrl, request, UserInfoData.class, new RequestCallback() {
				      @Override
				      public void onSuccess(Object result, int code, String message){
				              if(result!=null){
				                      UserInfoData data = (UserInfoData)result;
				                      if(listener!=null){
				                    	  listener.onSuccess(data);
				                      }
				              }else{
				                      if(listener!=null){
				                    	  listener.onFailed(code, message);
				                      }
				              }
				      }
				      @Override
				      public void onFailure(int errorCode, String msg) {
				                      if(listener!=null){
				                    	  listener.onFailed(errorCode, msg);
				                      }
				      }
				    });
		  }
		  
		  
		  /**
		   * Finishes a new profile. userFace becomes the avatar URL and userIcon the thumbnail URL
		   * in RegisterCompleteRqbean, sent as AccountApi.registerComplete. The reply is passed on
		   * without a body check, so the caller sees the updated UserInfoData or the server's
		   * refusal in the same onSuccess.
		   */
		  public static void registerComplete(final Context context,String userId,String userName, String userFace,
				  String userIcon,final OnUserInfoListener listener) {
			  RegisterCompleteRqbean rqbean = new RegisterCompleteRqbean();
			    rqbean.setUserId(userId);
			    rqbean.setUserName(userName);
			    rqbean.setAvatarUrl(userFace);
			    rqbean.setAvatarThumbUrl(userIcon);
			    
			    BaseRequest request = new BaseRequest();
			    request.method = AccountApi.registerComplete;
			    request.extendArgs = rqbean;
			    RequestManager.getInstance().requestGet(context, AccountApi.accountUrl, request, UserInfoData.class, new RequestCallback() {
				      @Override
				      public void onSuccess(Object result, int code, String message){
				              if(result!=null){
				                      UserInfoData data = (UserInfoData)result;
				                      if(listener!=null){
				                    	  listener.onSuccess(data);
				                      }
				              }else{
				                      if(listener!=null){
				                    	  listener.onFailed(code, message);
				                      }
				              }
				      }
				      @Override
				      public void onFailure(int errorCode, String msg) {
				                      if(listener!=null){
				                    	  listener.onFailed(errorCode, msg);
				                      }
				      }
				    });
		  }
		  
		  /**
		   * Fetches one plan unit by id through PlanApi.findPlanUnitFor40 on the plan URL. The
		   * reply class is PlanUnitRspBean, and the listener gets it without any body-code
		   * filtering.
		   */
		  public static void findPlanUnit(final Context context,Long planUnitId,final OnFindPlanUnitListener onFindPlanUnitListener)
		  {
			  PlanUnitIdRqBean bean = new PlanUnitIdRqBean();
				      bean.setPlanUnitId(planUnitId);
				      
				      BaseRequest request = new BaseRequest();
				      request.method = PlanApi.findPlanUnitFor40;
				      request.extendArgs = bean;
				      RequestManager.getInstance().requestGet(context,PlanApi.planListUrl, request, PlanUnitRspBean.class, new RequestCallback() {
						      @Override
						      public void onSuccess(Object result, int code, String message){
							              if(result!=null){
								                      PlanUnitRspBean data = (PlanUnitRspBean)result;
								                      if(onFindPlanUnitListener!=null){
								                    	  onFindPlanUnitListener.onSuccess(data);
								                      }
							              }else{
								                      if(onFindPlanUnitListener!=null){
								                    	  onFindPlanUnitListener.onFailed(code, message);
								                      }
							              }
						      }
						      @Override
						      public void onFailure(int errorCode, String msg) {
							                      if(onFindPlanUnitListener!=null){
							                    	  onFindPlanUnitListener.onFailed(errorCode, msg);
							                      }
						      }
				      });	  
		  }
		  
		  /**
		   * Skips RequestManager and builds a GET URL from updateUserMaximUrl() plus a query. The
		   * base URL must therefore end where parameters can be appended. URLEncoder turns spaces
		   * into plus signs, so a maxim of "keep going" travels as keep+going. The listener
		   * receives the raw JSONObject, with no envelope handling.
		   */
		  public static void updateUserMaxim(String userId,String userMaxim,Listener<JSONObject> listener,ErrorListener errorListener) {
		    String url;
			     
		    try {
		    	  url = ApiUrls.updateUserMaximUrl() + "userid=" + userId + "&maxim=" + URLEncoder.encode(userMaxim, "UTF-8");
		    	  Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null,
		    				listener, errorListener);
		    	  // DefaultRetryPolicy(15000, 0, 1.0f) means a 15-second timeout, zero retries and
		    	  // a backoff multiplier of 1. A slow server produces one error callback rather
		    	  // than repeated sends. The same policy is used by checkInviteCode,
		    	  // findSearchAssociateList and legacyAdd.
		    	  request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
		    	  ServiceHolder.getService().add(request);
		      } catch (UnsupportedEncodingException e) {
		    	  e.printStackTrace();
		      }
		  }
		  
		  /**
		   * Requests an SMS code for phonenumber. type is forwarded unchanged in GetSmsCodeRqbean,
		   * and the reply arrives as GetSmsCodeRspBean. verifySmsPhoneCode, bindPhoneNumber and
		   * resetUserPassword each take a phone number together with an smscode on the same user
		   * URL.
		   */
		  public static void getSmsPhoneCode(final Context context,int type,String phonenumber,final OnGetSmsphoneCodeListener listener) {
			  GetSmsCodeRqbean rqbean = new GetSmsCodeRqbean();
			      rqbean.setPhonenumber(phonenumber);
			      rqbean.setType(type);
			    
			      BaseRequest request = new BaseRequest();
			      request.method = UserApi.getSmsCode;
			      request.extendArgs = rqbean;
			      RequestManager.getInstance().requestGet(context, UserApi.userUrl, request, GetSmsCodeRspBean.class, new RequestCallback() {
					      @Override
					      public void onSuccess(Object result, int code, String message){
						              if(result!=null){
							                      GetSmsCodeRspBean data = (GetSmsCodeRspBean)result;
							                      if(listener!=null){
							                    	  listener.onSuccess(data);
							                      }
						              }else{
							                      if(listener!=null){
							                    	  listener.onFailed(code, message);
							                      }
						              }
					      }
					      @Override
					      public void onFailure(int errorCode, String msg) {
						                      if(listener!=null){
						                    	  listener.onFailed(errorCode, msg);
						                      }
					      }
					    });
		  }
		  
		  /**
		   * Checks an SMS code against a phone number through UserApi.verifySmsCode. Whether the
		   * code matched is only in the RequestData body, because any parsed reply reaches
		   * onSuccess.
		   */
		  public static void verifySmsPhoneCode(final Context context,String phonenumber,String smscode,final OnRequestDataListener listener) {
			  VerifySmsCodeRqbean rqbean = new VerifySmsCodeRqbean();
			      rqbean.setPhonenumber(phonenumber);
			      rqbean.setSmscode(smscode);
			    
			      BaseRequest request = new BaseRequest();
			      request.method = UserApi.verifySmsCode;
			      request.extendArgs = rqbean;
			      RequestManager.getInstance().requestGet(context, UserApi.userUrl, request, RequestData.class, new RequestCallback() {
					      @Override
					      public void onSuccess(Object result, int code, String message){
						              if(result!=null){
							                      RequestData data = (RequestData)result;
							                      if(listener!=null){
							                    	  listener.onSuccess(data);
							                      }
						              }else{
							                      if(listener!=null){
							                    	  listener.onFailed(code, message);
							                      }
						              }
					      }
					      @Override
					      public void onFailure(int errorCode, String msg) {
						                      if(listener!=null){
						                    	  listener.onFailed(errorCode, msg);
						                      }
					      }
					    });
		  }
		  
		  /**
		   * Binds a phone number to the account, proving ownership with the SMS code. Like
		   * verifySmsPhoneCode it sends phonenumber and smscode, but the operation name differs,
		   * so the server can bind rather than just verify.
		   */
		  public static void bindPhoneNumber(final Context context,String phonenumber,String smscode,final OnRequestDataListener listener) {
			  BindPhoneNumberRqbean rqbean = new BindPhoneNumberRqbean();
			      rqbean.setPhonenumber(phonenumber);
			      rqbean.setSmscode(smscode);
			    
			      BaseRequest request = new BaseRequest();
			      request.method = UserApi.bindPhoneNumber;
			      request.extendArgs = rqbean;
			      RequestManager.getInstance().requestGet(context, UserApi.userUrl, request, RequestData.class, new RequestCallback() {
					      @Override
					      public void onSuccess(Object result, int code, String message){
						              if(result!=null){
							                      RequestData data = (RequestData)result;
							                      if(listener!=null){
							                    	  listener.onSuccess(data);
							                      }
						              }else{
							                      if(listener!=null){
							                    	  listener.onFailed(code, message);
							                      }
						              }
					      }
					      @Override
					      public void onFailure(int errorCode, String msg) {
						                      if(listener!=null){
						                    	  listener.onFailed(errorCode, msg);
						                      }
					      }
					    });
		  }
		  
		  /**
		   * Sets a new password without the old one. The bean carries phonenumber, smscode and
		   * newpwd, whereas changeUserPassword sends oldpwd instead of a phone number and code.
		   */
		  public static void resetUserPassword(final Context context,String phonenumber,String smscode,String newpwd,final OnRequestDataListener listener) {
			  ResetPwdRqBean rqbean = new ResetPwdRqBean();
			      rqbean.setPhonenumber(phonenumber);
			      rqbean.setSmscode(smscode);
			      rqbean.setNewpwd(newpwd);
			      
			      BaseRequest request = new BaseRequest();
			      request.method = UserApi.resetPwd;
			      request.extendArgs = rqbean;
			      RequestManager.getInstance().requestGet(context, UserApi.userUrl, request, RequestData.class, new RequestCallback() {
					      @Override
					      public void onSuccess(Object result, int code, String message){
						              if(result!=null){
							                      RequestData data = (RequestData)result;
							                      if(listener!=null){
							                    	  listener.onSuccess(data);
							                      }
						              }else{
							                      if(listener!=null){
							                    	  listener.onFailed(code, message);
							                      }
						              }
					      }
					      @Override
					      public void onFailure(int errorCode, String msg) {
						                      if(listener!=null){
						                    	  listener.onFailed(errorCode, msg);
						                      }
					      }
					    });
		  }
		  
		  
		  /**
		   * Changes the password using the current one. Neither the bean nor the request names the
		   * user, unlike login, which sets request.uid.
		   */
		  public static void changeUserPassword(final Context context,String oldpwd,String newpwd,final OnRequestDataListener listener) {
			  ChangePwdRequestBean bean = new ChangePwdRequestBean();
			      bean.setOldpwd(oldpwd);
			      bean.setNewpwd(newpwd);
			      
			      BaseRequest request = new BaseRequest();
			      request.method = UserApi.changePwd;
			      request.extendArgs = bean;
			      RequestManager.getInstance().requestGet(context, UserApi.userUrl, request, RequestData.class, new RequestCallback() {
					      @Override
					      public void onSuccess(Object result, int code, String message){
						              if(result!=null){
							                      RequestData data = (RequestData)result;
							                      if(listener!=null){
							                    	  listener.onSuccess(data);
							                      }
						              }else{
							                      if(listener!=null){
							                    	  listener.onFailed(code, message);
							                      }
						              }
					      }
					      @Override
					      public void onFailure(int errorCode, String msg) {
						                      if(listener!=null){
						                    	  listener.onFailed(errorCode, msg);
						                      }
					      }
					    });
		  }
	  
		  /**
		   * Lists the members of plan planId through PlanApi.findPlanMembers. The members arrive
		   * as UserInfoListData, and an empty plan is whatever that body reports; no check is made
		   * here.
		   */
		  public static void findPlanMembers(final Context context,Long planId,final OnUserInfoListListener listener)
		  {
			  PlanIdRqBean bean = new PlanIdRqBean();
				      bean.setPlanId(planId);
				      
				      BaseRequest request = new BaseRequest();
				      request.method = PlanApi.findPlanMembers;
				      request.extendArgs = bean;
				      RequestManager.getInstance().requestGet(context,PlanApi.planListUrl, request, UserInfoListData.class, new RequestCallback() {
						      @Override
						      public void onSuccess(Object result, int code, String message){
							              if(result!=null){
								                      UserInfoListData data = (UserInfoListData)result;
								                      if(listener!=null){
								                    	  listener.onSuccess(data);
								                      }
							              }else{
								                      if(listener!=null){
								                    	  listener.onFailed(code, message);
								                      }
							              }
						      }
						      @Override
						      public void onFailure(int errorCode, String msg) {
							                      if(listener!=null){
							                    	  listener.onFailed(errorCode, msg);
							                      }
						      }
				      });	  
		  }
		  
		  
		  /**
		   * Removes user tarUserId from plan planId through PlanApi.kickoutPlan. The server's
		   * verdict is only in the RequestData body, so a refused kick still reaches onSuccess.
		   */
		  public static void kickoutPlan(final Context context,String tarUserId,Long planId,final OnRequestDataListener listener)
		  {
			  KickoutMemberRqbean rqbean = new KickoutMemberRqbean();
			  rqbean.setTarUserId(tarUserId);
				      rqbean.setPlanId(planId);
				      
				      BaseRequest request = new BaseRequest();
				      request.method = PlanApi.kickoutPlan;
				      request.extendArgs = rqbean;
				      RequestManager.getInstance().requestGet(context,PlanApi.planListUrl, request, RequestData.class, new RequestCallback() {
						      @Override
						      public void onSuccess(Object result, int code, String message){
							              if(result!=null){
								                      RequestData data = (RequestData)result;
								                      if(listener!=null){
								                    	  listener.onSuccess(data);
								                      }
							              }else{
								                      if(listener!=null){
								                    	  listener.onFailed(code, message);
								                      }
							              }
						      }
						      @Override
						      public void onFailure(int errorCode, String msg) {
							                      if(listener!=null){
							                    	  listener.onFailed(errorCode, msg);
							                      }
						      }
				      });	  
		  }
		  
		  
		  /**
		   * Leaves plan planId. Only the plan id is sent, in contrast to kickoutPlan, which also
		   * names the user to remove.
		   */
		  public static void exitPlan(final Context context,Long planId,final OnRequestDataListener listener)
		  {
			  PlanIdRqBean bean = new PlanIdRqBean();
				      bean.setPlanId(planId);
				      
				      BaseRequest request = new BaseRequest();
				      request.method = PlanApi.exitPlan;
				      request.extendArgs = bean;
				      RequestManager.getInstance().requestGet(context,PlanApi.planListUrl, request, RequestData.class, new RequestCallback() {
						      @Override
						      public void onSuccess(Object result, int code, String message){
							              if(result!=null){
								                      RequestData data = (RequestData)result;
								                      if(listener!=null){
								                    	  listener.onSuccess(data);
								                      }
							              }else{
								                      if(listener!=null){
								                    	  listener.onFailed(code, message);
								                      }
							              }
						      }
						      @Override
						      public void onFailure(int errorCode, String msg) {
							                      if(listener!=null){
							                    	  listener.onFailed(errorCode, msg);
							                      }
						      }
				      });	  
		  }
		  
		  /**
		   * Looks a user up by account string through UserApi.findUserInfoByAccount. Unlike
		   * getUserInfo, it neither checks the body code nor touches the stored account level.
		   */
		  public static void findUserInfoByAccount(final Context context,String account,final OnUserInfoListener onUserInfoListener)
		  {
			  AccountRqBean bean = new AccountRqBean();
			  bean.setAccount(account);
				      
				      BaseRequest request = new BaseRequest();
				      request.method = UserApi.findUserInfoByAccount;
				      request.extendArgs = bean;
				      RequestManager.getInstance().requestGet(context,UserApi.userUrl, request, UserInfoData.class, new RequestCallback() {
						      @Override
						      public void onSuccess(Object result, int code, String message){
							              if(result!=null){
								                      UserInfoData data = (UserInfoData)result;
								                      if(onUserInfoListener!=null){
								                    	  onUserInfoListener.onSuccess(data);
								                      }
							              }else{
								                      if(onUserInfoListener!=null){
								                    	  onUserInfoListener.onFailed(code, message);
								                      }
							              }
						      }
						      @Override
						      public void onFailure(int errorCode, String msg) {
							                      if(onUserInfoListener!=null){
							                    	  onUserInfoListener.onFailed(errorCode, msg);
							                      }
						      }
				      });	  
		  }
		  
		  /**
		   * Pages a user's plans using lastPlanid as the cursor. The caller's RequestCallback is
		   * handed straight to RequestManager, so the caller must cast the result to
		   * PlanListRspBean and handle a null result itself.
		   */
		  public static void findUserAllPlanlist(final Context context,String userId, Long lastPlanid,final RequestCallback callback){
			  FindUserPlanLsitRqBean bean = new FindUserPlanLsitRqBean();
			  bean.setUserid(userId);
		      bean.setLastPlanId(lastPlanid);
		      BaseRequest request = new BaseRequest();
				      request.method = PlanApi.findUserAllPlanlist;
				      request.extendArgs = bean;
				      RequestManager.getInstance().requestGet(context,PlanApi.planListUrl, request, PlanListRspBean.class, callback);
		  }
			   
		  /**
		   * Pages the public square of plans, with lastPlanid as the cursor of the last plan
		   * already shown. Replies are wrapped for OnFindPlanListListener in the usual way.
		   */
		  public static void findSquarePlanList(final Context context, Long lastPlanid,final OnFindPlanListListener listener){
			  FindSquarePlansRqbean rqbean = new FindSquarePlansRqbean();
		      rqbean.setLastPlanId(lastPlanid);
		      BaseRequest request = new BaseRequest();
		      request.method = PlanApi.findSquarePlanList;
		      request.extendArgs = rqbean;
		      RequestManager.getInstance().requestGet(context,PlanApi.planListUrl, request, PlanListRspBean.class, new RequestCallback() {
				      @Override
				      public void onSuccess(Object result, int code, String message){
					              if(result!=null){
						                      PlanListRspBean data = (PlanListRspBean)result;
						                      if(listener!=null){
						                    	  listener.onSuccess(data);
						                      }
					              }else{
						                      if(listener!=null){
						                    	  listener.onFailed(code, message);
						                      }
					              }
				      }
				      @Override
				      public void onFailure(int errorCode, String msg) {
					                      if(listener!=null){
					                    	  listener.onFailed(errorCode, msg);
					                      }
				      }
		      });
	  }
		  	  
		  /**
		   * Fetches a user's plans for one year. dateyear and myself are strings forwarded
		   * unchanged, and the raw RequestCallback means the caller casts to PlanListRspBean. The
		   * String-only overload further down reaches a DataInterface URL instead.
		   */
		  public static void findPlanList(final Context context,String userId, String dateyear,String myself,final RequestCallback callback){
			  FindPlanLsitRqBean bean = new FindPlanLsitRqBean();
		      bean.setUserid(userId);
		      bean.setDateyear(dateyear);
		      bean.setMyself(myself);
		      BaseRequest request = new BaseRequest();
		      request.method = PlanApi.findlist;
		      request.extendArgs = bean;
		      RequestManager.getInstance().requestGet(context,PlanApi.planListUrl, request, PlanListRspBean.class, callback);
		  }
		  /**
		   * Sets a plan's permission through PlanApi.updatepermission. The parameter order is
		   * (permission, planId) here, but (permission, userid, planid) in the DataInterface
		   * overload further down.
		   */
		  public static void changePlanPermission(final Context context,int permission,Long planId,final OnRequestDataListener listener){
			  UpdatePlanPermissionRqbean rqbean = new UpdatePlanPermissionRqbean();
		      rqbean.setPlanId(planId);
		      rqbean.setPermission(permission);
		      BaseRequest request = new BaseRequest();
		      request.method = PlanApi.updatepermission;
		      request.extendArgs = rqbean;
		      RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, RequestData.class, new RequestCallback() {
				      @Override
				      public void onSuccess(Object result, int code, String message){
					            if(result!=null){
					                 RequestData data = (RequestData)result;
					                  if(listener!=null){
					                     listener.onSuccess(data);
					                   }
					            }else{
					                  if(listener!=null){
					                     listener.onFailed(code, message);
					                  }
					          }
				       }
				      @Override
				      public void onFailure(int errorCode, String msg) {
					         if(listener!=null){
					             listener.onFailed(errorCode, msg);
					         }
				     }
		        });
		  }
		  
		  /**
		   * Changes how a plan is charged. The bean always carries both amountmoney as a double
		   * and amountcoin as a long, whatever chargetype says, so callers pass something for
		   * each. planId is a primitive long here, so it can never be null.
		   */
		  public static void changeChargetype(final Context context,long planId,int chargetype,double amountmoney,long amountcoin,final OnRequestDataListener listener)
		  {
			  ChangeChargetypeRqbean rqbean = new ChangeChargetypeRqbean();
			  rqbean.setPlanId(planId);
		      rqbean.setChargeType(chargetype);
		      rqbean.setAmountMoney(amountmoney);
		      rqbean.setAmountCoin(amountcoin);
		      
		    BaseRequest request = new BaseRequest();
		    request.method = PlanApi.changeChargeType;
		    request.extendArgs = rqbean;
		    RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, RequestData.class, new RequestCallback() {
			      @Override
			      public void onSuccess(Object result, int code, String message){
			              if(result!=null){
				                      RequestData data = (RequestData)result;
				                      if(listener!=null){
				                    	  listener.onSuccess(data);
				                      }
			              }else{
				                      if(listener!=null){
				                    	  listener.onFailed(code, message);
				                      }
			              }
			      }
			      @Override
			      public void onFailure(int errorCode, String msg) {
				                      if(listener!=null){
				                    	  listener.onFailed(errorCode, msg);
				                      }
			      }
		    });
		  }

		  /**
		   * Asks for the in-progress plans. The request has an operation name but no extendArgs,
		   * so no bean is sent at all.
		   */
		  public static void findInhandPlanList(Context context,final OnFindPlanListListener listener){
				BaseRequest request=new BaseRequest();
				request.method = PlanApi.findInhandPlanlist;
				RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, PlanListRspBean.class, new RequestCallback() {
		
					@Override
					public void onSuccess(Object result, int code, String message) {
					    if(result!=null){
					        PlanListRspBean bean=(PlanListRspBean)result;
					        if(listener!=null){
					            listener.onSuccess(bean);
					        }
					    }else{
					    	if(listener!=null){
						          listener.onFailed(code, message);
					    	}
					    }
							
					}
					@Override
					public void onFailure(int errorCode, String message) {
						 if(listener!=null){
				            listener.onFailed(errorCode, message);
				        }
							
					}
				});
			}
			
			/**
			 * Fetches pending join requests for plans, again with no bean. The reply type is
			 * PlanApplyListRspBean.
			 */
			public static void findApplyPlanMsgList(Context context,final OnFindPlanApplyListListener listener){
				BaseRequest request=new BaseRequest();
				request.method = PlanApi.findApplymsgList;
				RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, PlanApplyListRspBean.class, new RequestCallback() {
				
						@Override
						public void onSuccess(Object result, int code, String message) {
						    if(result!=null){
						        PlanApplyListRspBean bean=(PlanApplyListRspBean)result;
						        if(listener!=null){
						            listener.onSuccess(bean);
						        }
						    }else{
						    	if(listener!=null){
							          listener.onFailed(code, message);
						    	}
						    }
						}
						@Override
						public void onFailure(int errorCode, String message) {
							 if(listener!=null){
					            listener.onFailed(errorCode, message);
					        }								
						}
				});
			}
				
			/**
			 * Sends a request to join plan planId through PlanApi.applyEnterPlan. The outcome,
			 * such as whether approval is pending, is only in the RequestData body.
			 */
			public static void applyEnterPlan(final Context context,String tarUserId,Long planId,final OnRequestDataListener listener){
				ApplyEnterPlanRqbean rqbean = new ApplyEnterPlanRqbean();
				rqbean.setUserName(tarUserId);
	 		    rqbean.setPlanId(planId);
				
				BaseRequest request=new BaseRequest();
				request.method = PlanApi.applyEnterPlan;
				request.extendArgs = rqbean;
				RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, RequestData.class, new RequestCallback() {
						  @Override
					      public void onSuccess(Object result, int code, String message){
					              if(result!=null){
						                   RequestData data = (RequestData)result;
						                      if(listener!=null){
						                    	  listener.onSuccess(data);
						                      }
					              }else{
						                      if(listener!=null){
						                    	  listener.onFailed(code, message);
						                      }
					              }
					      }
						  @Override
					      public void onFailure(int errorCode, String msg) {
						                      if(listener!=null){
						                    	  listener.onFailed(errorCode, msg);
						                      }
					      }
				});
			}
				
			/**
			 * Answers a join request for a plan. tarUserId, planId and status are forwarded in
			 * DealApplyPlanMsgRqbean, and status is passed unchanged, so its meaning is set by the
			 * server.
			 */
			public static void dealApplyMsg(final Context context,String tarUserId,Long planId,String applyMsg,int status,final OnRequestDataListener listener){
				DealApplyPlanMsgRqbean rqbean = new DealApplyPlanMsgRqbean();
		        rqbean.setTarUserId(tarUserId);
	 		    rqbean.setPlanId(planId);
	 		    rqbean.setPlanName(applyMsg);
	 		    rqbean.setStatus(status);
				
				BaseRequest request=new BaseRequest();
				request.method = PlanApi.dealApplymsg;
				request.extendArgs = rqbean;
				RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, RequestData.class, new RequestCallback() {
					@Override
				    public void onSuccess(Object result, int code, String message){
				        if(result!=null){
					           RequestData data = (RequestData)result;
					            if(listener!=null){
					          listener.onSuccess(data);
					            }
				        }else{
					            if(listener!=null){
					          listener.onFailed(code, message);
					            }
				        }
				    }
					@Override
				    public void onFailure(int errorCode, String msg) {
					               if(listener!=null){
					          listener.onFailed(errorCode, msg);
					               }
				    }
				});
			}
		  /**
		   * Fetches a plan's calendar days. The parameter named scopreplanId simply becomes the
		   * bean's planId.
		   */
		  public static void findCalendarDayList(final Context context,Long scopreplanId,final OnFindCalDayListener onFindCalDayListener)
		  {
				FindPlanCalDayListRqBean bean = new FindPlanCalDayListRqBean();
			  bean.setPlanId(scopreplanId);
			  
			  BaseRequest request = new BaseRequest();
			  request.method = PlanApi.findPlanCalenderDayList;
			  request.extendArgs = bean;
			  RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request,FindPlanCalDayListRspBean.class, new RequestCallback() {
					@Override
					public void onSuccess(Object result, int code, String message){
						if(result!=null){
							FindPlanCalDayListRspBean data = (FindPlanCalDayListRspBean)result;
							if(onFindCalDayListener!=null){
								onFindCalDayListener.onSuccess(data);
							}
								}else{
									if(onFindCalDayListener!=null){
										onFindCalDayListener.onFailed(code, message);
									}
								}
						}
					@Override
					public void onFailure(int errorCode, String msg) {
						if(onFindCalDayListener!=null){
							onFindCalDayListener.onFailed(errorCode, msg);
						}
					}
				});
		  }
		  
		  /**
		   * Lists a plan's daily units through PlanApi.findDayUnitList, sending planId in a
		   * PlanIdRqBean. The reply type is shared with findPlanDayCompletedTodoNum.
		   */
		  public static void findDayunitList(final Context context,Long planId,final OnFindDayUnitListListener listener){
				PlanIdRqBean bean = new PlanIdRqBean();
				bean.setPlanId(planId);
				
				BaseRequest request=new BaseRequest();
				request.method = PlanApi.findDayUnitList;
				request.extendArgs = bean;
				RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request,DayUnitListRspBean.class, new RequestCallback() {
					  @Override
					  public void onSuccess(Object result, int code, String message){
					            if(result!=null){
						               DayUnitListRspBean data = (DayUnitListRspBean)result;
						                if(listener!=null){
						               listener.onSuccess(data);
						                }
					           }else{
						                if(listener!=null){
						               listener.onFailed(code, message);
						                }
					            }
					}
					  @Override
					public void onFailure(int errorCode, String msg) {
						           if(listener!=null){
						      listener.onFailed(errorCode, msg);
						           }
					}
				});
			}
		  
		  /**
		   * Fetches one day's to-do list. date goes into dateDay as given, and the operation is
		   * PlanApi.findPlanToDoListOfDayFor40. The same FindPlanUnitListRqbean also drives
		   * findPlanUnitListOfDay.
		   */
		  public static void findPlanTodoListOfDay(final Context context,Long planId,String date,final OnFindDayTodoListListListener onFindDayTodoListListListener){
				FindPlanUnitListRqbean rqbean=new FindPlanUnitListRqbean();
				rqbean.setPlanId(planId);
				rqbean.setDateDay(date);
				
				BaseRequest request=new BaseRequest();
				request.method = PlanApi.findPlanToDoListOfDayFor40;
				request.extendArgs = rqbean;
				RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, PlanToDoListRspBean.class, new RequestCallback() {
					
						@Override
						public void onSuccess(Object result, int code, String message) {
							if(result!=null){
								PlanToDoListRspBean data=(PlanToDoListRspBean)result;
								if(onFindDayTodoListListListener!=null){
									onFindDayTodoListListListener.onSuccess(data);
								}
							}else{
								if(onFindDayTodoListListListener!=null){
									onFindDayTodoListListListener.onFailed(code, message);
								}	
							}
							
						}
						
						@Override
						public void onFailure(int errorCode, String message) {
							if(onFindDayTodoListListListener!=null){
									onFindDayTodoListListListener.onFailed(errorCode, message);
							}
							
						}
				});
			}
		  
		  /**
		   * Fetches per-day completed to-do counts for a plan. The reply is read as
		   * DayUnitListRspBean, the same class findDayunitList uses, so one renderer can serve
		   * both.
		   */
		  public static void findPlanDayCompletedTodoNum(final Context context,Long planId,final OnFindDayUnitListListener listener){
				PlanIdRqBean bean = new PlanIdRqBean();
				bean.setPlanId(planId);
				
				BaseRequest request=new BaseRequest();		
				request.method = PlanApi.findPlanDayCompletedTodoNum;
				request.extendArgs = bean;
				RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, DayUnitListRspBean.class, new RequestCallback() {
					  @Override
					  public void onSuccess(Object result, int code, String message){
						        if(result!=null){
							              DayUnitListRspBean data = (DayUnitListRspBean)result;
							            if(listener!=null){
							        listener.onSuccess(data);
							           }
					           }else{
						                if(listener!=null){
						               listener.onFailed(code, message);
						                }
					            }
					}
					  @Override
					  public void onFailure(int errorCode, String msg) {
						        if(listener!=null){
						        listener.onFailed(errorCode, msg);
						         }
					}
				});
			}
		  
		  /**
		   * Uses the same bean as findPlanTodoListOfDay but sets no date, so the request covers
		   * the whole plan rather than one day.
		   */
		  public static void findPlanAllTodoList(final Context context,Long planId,final OnFindDayTodoListListListener onFindDayTodoListListListener){
			    FindPlanUnitListRqbean rqbean = new FindPlanUnitListRqbean();
				rqbean.setPlanId(planId);
				
					BaseRequest request = new BaseRequest();
					request.method = PlanApi.findPlanAllTodoList;
					request.extendArgs = rqbean;
					RequestManager.getInstance().requestGet(context,PlanApi.planListUrl, request,PlanToDoListRspBean.class, new RequestCallback() {
					  @Override
					  public void onSuccess(Object result, int code, String message){
					               if(result!=null){
							            PlanToDoListRspBean data = (PlanToDoListRspBean)result;
							        if(onFindDayTodoListListListener!=null){
							            onFindDayTodoListListListener.onSuccess(data);
							          }
					           }else{
						                if(onFindDayTodoListListListener!=null){
						                onFindDayTodoListListListener.onFailed(code, message);
						               }
					           }
				    }
					
					  @Override
					  public void onFailure(int errorCode, String msg) {
						       if(onFindDayTodoListListListener!=null){
						         onFindDayTodoListListListener.onFailed(errorCode, msg);
						          }
					 }
				});
			}
		  
			/**
			 * Adds a to-do item for planId on date with the given text. The reply arrives as
			 * AddPlanTodoListRspBean, presumably carrying the new item, and is passed on
			 * unchecked.
			 */
			public static void addPlanTodoList(final Context context,Long planId,String date,String content,final OnAddPlanTodoListListener listener){
				AddPlanTodoListRqBean rqbean = new AddPlanTodoListRqBean();
				rqbean.setPlanId(planId);
				rqbean.setDate(date);
				rqbean.setContent(content);
				
				BaseRequest request=new BaseRequest();
				request.method = PlanApi.addPlanTodoList;
				request.extendArgs = rqbean;
				RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, AddPlanTodoListRspBean.class, new RequestCallback() {
					@Override
					public void onSuccess(Object result, int code, String message) {
						if(result!=null){
							AddPlanTodoListRspBean bean=(AddPlanTodoListRspBean)result;
							if(listener!=null)
							  listener.onSuccess(bean);
						}else{
							if(listener!=null)
							  listener.onFailed(code, message);
						}
						}
					@Override
					public void onFailure(int errorCode, String message) {
						if(listener!=null)
						 listener.onFailed(errorCode, message);
						}
				});
			}
		  
			/**
			 * Loads a plan's details by id through PlanApi.findPlan, read as PlanDetailRspBean.
			 */
			public static void findPlan(final Context context,Long planId,final OnFindPlanDetailListener listener){
				PlanIdRqBean bean = new PlanIdRqBean();
				bean.setPlanId(planId);
				
				BaseRequest request = new BaseRequest();
				request.method = PlanApi.findPlan;
				request.extendArgs = bean;
				RequestManager.getInstance().requestGet(context,PlanApi.planListUrl, request, PlanDetailRspBean.class, new RequestCallback() {
				  @Override
				  public void onSuccess(Object result, int code, String message){
					        if(result!=null){
						              PlanDetailRspBean data = (PlanDetailRspBean)result;
						           if(listener!=null){
						               listener.onSuccess(data);
						          }
					       }else{
						           if(listener!=null){
						              listener.onFailed(code, message);
						          }
					        }
				}
				  @Override
				  public void onFailure(int errorCode, String msg) {
					         if(listener!=null){
					             listener.onFailed(errorCode, msg);
					         }
				}
				});
			}
			
			/**
			 * Asks for app update information. The operation name is a string literal rather than
			 * an ApiUrls constant, and no bean is sent.
			 */
			public static void checkUpdate(final Context context,final OnCheckUpdateListener listener){
				BaseRequest request = new BaseRequest();
				request.method = "superplanCheckupdate";
				RequestManager.getInstance().requestGet(context,ApiUrls.checkUpdateUrl, request, CheckUpdateData.class, new RequestCallback() {
				   @Override
				    public void onSuccess(Object result, int code, String message){
				              if(result!=null){
						                  CheckUpdateData data = (CheckUpdateData)result;
						                   if(listener!=null){
						                        listener.onSuccess(data);
						                  }
				             }else{
						                    if(listener!=null){
						                   listener.onFailed(code, message);
				                  }
				            }
				    }

				  @Override
				  public void onFailure(int errorCode, String msg) {
					  if(listener!=null){
						  listener.onFailed(errorCode, msg);
					  }
				}
				});
			}

			/**
			 * Lists the years in which the user has plans. There is no bean, so which user is
			 * covered is not named in this request.
			 */
			public static void findPlanYears(final Context context, final OnFindPlanYearsListener findPlanYearsListener){
				  BaseRequest request = new BaseRequest();
				      request.method = PlanApi.findPlanYears;
				      RequestManager.getInstance().requestGet(context,PlanApi.planListUrl, request, FindPlanYearsRspBean.class, new RequestCallback() {
							      @Override
							      public void onSuccess(Object result, int code, String message){
								              if(result!=null){
									                      FindPlanYearsRspBean bean = (FindPlanYearsRspBean)result;
									                      if(findPlanYearsListener!=null){
									                    	  findPlanYearsListener.onSuccess(bean);
									                      }
								              }else{
									                      if(findPlanYearsListener!=null){
									                    	  findPlanYearsListener.onFailed(code, message);
									                      }
								              }
							      }
							      @Override
							      public void onFailure(int errorCode, String msg) {
								                      if(findPlanYearsListener!=null){
								                    	  findPlanYearsListener.onFailed(errorCode, msg);
								                      }
							      }
					      });
			  }
			
			/**
			 * Sends userId as tarUserId, so any user's supervised plans can be fetched, not only
			 * the caller's. The request goes to the supervision URL.
			 */
			public static void findSupervisePlanList(final  Context context,String userId, final OnUserSupersivePlansListener listener){
				TarUserIdRqbean rqbean = new TarUserIdRqbean();
				rqbean.setTarUserId(userId);
				
				BaseRequest request = new BaseRequest();
				request.method = SupervisionApi.findUserSupervisionPlans;
				request.extendArgs = rqbean;
				RequestManager.getInstance().requestGet(context, SupervisionApi.supervisionUrl, request, UserSupervisionPlansRspBean.class, new RequestCallback() {
					  @Override
					  public void onSuccess(Object result, int code, String message){
					            if(result!=null){
						               UserSupervisionPlansRspBean bean=(UserSupervisionPlansRspBean)result;
						                if(listener!=null){
						                 listener.onSuccess(bean);
					           }
					   }else{
						                 if(listener!=null){
						              listener.onFailed(code, message);
					            }
					    }
					}
					  @Override
				      public void onFailure(int errorCode, String msg) {
					               if(listener!=null){
					           listener.onFailed(errorCode, msg);
					                }
					}
				});
			}

			/**
			 * Starts supervising plan planId through SupervisionApi.addSupervise.
			 * deleteAttentionPlan is its counterpart, using SupervisionApi.cancelsupervise with
			 * the same bean.
			 */
			public static void addAttentionPlan(Context context, Long planId,final OnRequestDataListener onRequestDataListener) {
				  PlanIdRqBean bean = new PlanIdRqBean();
				      bean.setPlanId(planId);
				    
				      BaseRequest request = new BaseRequest();
				      request.method = SupervisionApi.addSupervise;
				      request.extendArgs = bean;
				      RequestManager.getInstance().requestGet(context, SupervisionApi.supervisionUrl, request, RequestData.class, new RequestCallback() {
						      @Override
						      public void onSuccess(Object result, int code, String message){
							              if(result!=null){
								                      RequestData data = (RequestData)result;
								                      if(onRequestDataListener!=null){
								                    	  onRequestDataListener.onSuccess(data);
								                      }
							              }else{
								                      if(onRequestDataListener!=null){
								                    	  onRequestDataListener.onFailed(code, message);
								                      }
							              }
						      }
						      @Override
						      public void onFailure(int errorCode, String msg) {
							                      if(onRequestDataListener!=null){
							                    	  onRequestDataListener.onFailed(errorCode, msg);
							                      }
						      }
						    });
			  }

			/**
			 * Stops supervising plan planId. Apart from the operation name, the request is
			 * identical to addAttentionPlan.
			 */
			public static void deleteAttentionPlan(Context context,Long planId, final OnRequestDataListener onRequestDataListener) {
				  PlanIdRqBean bean = new PlanIdRqBean();
				      bean.setPlanId(planId);
				    
				      BaseRequest request = new BaseRequest();
				      request.method = SupervisionApi.cancelsupervise;
				      request.extendArgs = bean;
				      RequestManager.getInstance().requestGet(context, SupervisionApi.supervisionUrl, request, RequestData.class, new RequestCallback() {
						      @Override
						      public void onSuccess(Object result, int code, String message){
							              if(result!=null){
								                      RequestData data = (RequestData)result;
								                      if(onRequestDataListener!=null){
								                    	  onRequestDataListener.onSuccess(data);
								                      }
							              }else{
								                      if(onRequestDataListener!=null){
								                    	  onRequestDataListener.onFailed(code, message);
								                      }
							              }
						      }
						      @Override
						      public void onFailure(int errorCode, String msg) {
							                      if(onRequestDataListener!=null){
							                    	  onRequestDataListener.onFailed(errorCode, msg);
							                      }
						      }
						    });
			  }
			
			/**
			 * Loads the supervision view of plan tarPlanId, read as FindSuperviselanRspBean.
			 */
			public static void findSupervisePlan(final Context context,Long  tarPlanId,final OnFindFollowPlanListener onFindFollowPlanListener){
				  	PlanIdRqBean bean=new PlanIdRqBean();
				  	bean.setPlanId(tarPlanId);
				  	
				  	BaseRequest request=new BaseRequest();
				  	request.method = SupervisionApi.findSupervisePlan;
				  	request.extendArgs = bean;
				  	RequestManager.getInstance().requestGet(context, SupervisionApi.supervisionUrl, request, FindSuperviselanRspBean.class, new RequestCallback() {
				  		@Override
						public void onSuccess(Object result, int code, String message){
							if(result!=null){
								FindSuperviselanRspBean bean=(FindSuperviselanRspBean)result;
								if(onFindFollowPlanListener!=null){
								    onFindFollowPlanListener.onSuccess(bean);
								}
							}else{
								if(onFindFollowPlanListener!=null){
							         onFindFollowPlanListener.onFailed(code, message);
								}
							}
						}
				  		@Override
						public void onFailure(int errorCode, String msg) {
							if(onFindFollowPlanListener!=null){
							onFindFollowPlanListener.onFailed(errorCode, msg);
							}
						}
				  });
			  }
			
			/**
			 * Lists a plan's units for one day through PlanApi.findPlanUnitListOfDayFor40. The raw
			 * callback means the caller casts the result to PlanUnitListRspBean.
			 */
			public static void findPlanUnitListOfDay(final Context context, Long planId, String date,final RequestCallback callback){
				FindPlanUnitListRqbean rqbean = new FindPlanUnitListRqbean();
				rqbean.setPlanId(planId);
				rqbean.setDateDay(date);
			  
				BaseRequest request = new BaseRequest();
				request.method = PlanApi.findPlanUnitListOfDayFor40;
				request.extendArgs = rqbean;
				RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, PlanUnitListRspBean.class,callback);
			}

			//更新计划内容
			public static void updatePlanContent(final Context context, Long planId,String content,final OnRequestDataListener listener){
				// Goes through requestPost rather than requestGet, as addNewPlanUnitRequest,
				// editPlanUnitContent, reportContent and reportPlan also do. Each of these carries
				// free text.
				UpdatePlancontentRqbean rqbean = new UpdatePlancontentRqbean();
			    rqbean.setPlanId(planId);
			    rqbean.setContent(content);
			  
			    BaseRequest request = new BaseRequest();
			    request.method = PlanApi.updatePlanContent;
			    request.extendArgs = rqbean;
			    RequestManager.getInstance().requestPost(context, PlanApi.planListUrl, request, RequestData.class, new RequestCallback() {
					@Override
					public void onSuccess(Object result, int code, String message) {
						if(result!=null){
							RequestData data=(RequestData)result;
							if(listener!=null){
							listener.onSuccess(data);
							 }
						}else{
							    if(listener!=null){
							listener.onFailed(code, message);
							  }
						  }
					}
					@Override
					public void onFailure(int errorCode, String message) {
								   if(listener!=null){
						listener.onFailed(errorCode, message);
					 }
				}
				});
		}
			
			//更新计划结束时间
			public static void updatePlanEndTime(final Context context, long planId,String endtime,final OnRequestDataListener listener){
				// Changes a plan's end time. endtime is a string forwarded as given, so its format
				// must be what the server accepts, and planId is a primitive long.
				UpdateEndtimeRqbean rqbean = new UpdateEndtimeRqbean();
			      rqbean.setPlanId(planId);
			      rqbean.setEndtime(endtime);
			      
			      BaseRequest request = new BaseRequest();
			      request.method = PlanApi.updatePlanEndTime;
			      request.extendArgs = rqbean;
			      RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, RequestData.class, new RequestCallback() {
						    @Override
						    public void onSuccess(Object result, int code, String message){
						            if(result!=null){
							                 RequestData data = (RequestData)result;
							                  if(listener!=null){
							               listener.onSuccess(data);
							                  }
						             }else{
							                   if(listener!=null){
							              listener.onFailed(code, message);
							                  }
						          }
						 }
						    @Override
						    public void onFailure(int errorCode, String msg) {
							                  if(listener!=null){
							             listener.onFailed(errorCode, msg);
							          }
						}
			      });
			}
			
			//获取用户信息
			public static void getUserInfo(final Context context, final String tarUserId,final OnUserInfoListener onUserInfoListener){
				 // Fetches any user's profile by tarUserId through UserApi.finduserinfo, read as
				 // UserInfoData.
				 FindUserInfoRequestBean bean = new FindUserInfoRequestBean();
			      bean.setTarUserId(tarUserId);
			      
			      BaseRequest request = new BaseRequest();
			      request.method = UserApi.finduserinfo;
			      request.extendArgs = bean;
			      RequestManager.getInstance().requestGet(context, UserApi.userUrl, request, UserInfoData.class, new RequestCallback() {
			          @Override
			          public void onSuccess(Object result, int code, String message){
			                  if(result!=null){
				                      UserInfoData data = (UserInfoData)result;
				                      if("1".equals(data.getBody().getCode())){//1为正常
				                        // The stored limit level is overwritten only when the
				                        // fetched profile is the signed-in user's own. Viewing
				                        // someone else's profile leaves the level alone.
				                        if(AppPrefs2.getUserId().equals(tarUserId)){
				                        	AppPrefs.setAccountLimitLevel((data.getBody().getUserinfo().getStatus()));
				                        }
				                          if(onUserInfoListener!=null){
				                            onUserInfoListener.onSuccess(data);
				                          }
				                      }else{
				                          // A parsed reply with a code other than "1" reaches
				                          // onFailed with the transport code and message. This
				                          // differs from login, which passes on the body's own
				                          // message.
				                          if(onUserInfoListener!=null){
				                            onUserInfoListener.onFailed(code, message);
				                          }
				                      }
			                  }else{
				                      if(onUserInfoListener!=null){
				                        onUserInfoListener.onFailed(code, message);
				                      }
			                  }
			          }
			          @Override
			          public void onFailure(int errorCode, String msg) {
				                  if(onUserInfoListener!=null){
				                      onUserInfoListener.onFailed(errorCode, msg);
				                  }
			          }
			       });
			  }
			
			/**
			 * Binds a push client id to the user, with no listener. On success only the body
			 * message is logged, and a failure is silently dropped, so the caller never learns the
			 * outcome.
			 */
			public static void requestBindUserid(final Context context,String clientId) {
					BindClientIdRequestBean bean = new BindClientIdRequestBean();
	        		bean.setClientid(clientId);
	        		
	        		BaseRequest request = new BaseRequest();
				    request.method = UserApi.bindClientid;
				    request.extendArgs = bean;
					  RequestManager.getInstance().requestGet(context, UserApi.userUrl, request, RequestData.class, new RequestCallback() {
					  @Override
					  public void onSuccess(Object result, int code, String message){
					          if(result!=null){
						                  RequestData data = (RequestData)result;
						                  Log.d("MyIntentService:",data.getBody().getMessage());
					          }
					  }
					  
					  @Override
					  public void onFailure(int errorCode, String msg) {
					  }
				    });
			}
			
			/**
			 * Fetches the account balance with no bean. On a non-null reply the balance is written
			 * to AppPrefs first, so anything reading the stored value inside onSuccess already
			 * sees the new amount.
			 */
			public static void requestFindBalance(final Context context,final OnFindBalanceListener listener){
				BaseRequest request = new BaseRequest();
				request.method = TradeApi.findBalance;
				RequestManager.getInstance().requestGet(context, TradeApi.tradeUrl, request, BalanceResponeBean.class, new RequestCallback() {
					
					@Override
					public void onSuccess(Object result, int code, String message) {
						if(result!=null){
							BalanceResponeBean bean=(BalanceResponeBean)result;
									AppPrefs.setUserBalance(bean.getBody().getBalance());
							if(listener!=null){
									listener.onSuccess(bean);
							}
						}else{
							if(listener!=null){
									listener.onFailed(code, message);
							}								
						}
					}
					
					@Override
					public void onFailure(int errorCode, String message) {
						if(listener!=null){
							listener.onFailed(errorCode, message);
						}
					}
				});
			}
			
			//获取所有的计划分类信息
			public static void findAllPlanTypes(final Context context, final OnFindPlanTypeListener listener) {
				// Loads every plan category with no bean, read as PlanTypeListRspBean.
				BaseRequest request = new BaseRequest();
			      request.method = PlanApi.findAllPlanTypeList;
			      RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, PlanTypeListRspBean.class, new RequestCallback() {
						@Override
						public void onSuccess(Object result, int code, String message){
								if(result!=null){
					                     PlanTypeListRspBean bean=(PlanTypeListRspBean)result;
					                  if(listener!=null){
					                          listener.onSuccess(bean);
					               }
					}else{
							  if(listener!=null){
							         listener.onFailed(code, message);
									}
						        }
									}
							   @Override
							   public void onFailure(int errorCode, String msg) {
									    if(listener!=null){
									      listener.onFailed(errorCode, msg);
									 }
								}
			      });
			}
			
			//新建计划
			  public static void addNewPlanRequest(Context context, String userid, String content, String title, String starttime,
	    		  String endtime, int permission, String surfaceplot, String surfaceicon,int planType,int multipleMember,long groupTypeId,long topicTypeId ,String topicTypeName,final OnAddNewPlanListener addNewPlanListener){
			    	// Creates a plan. Arguments are copied into AddNewPlanRequestBean, with
			    	// planType becoming planTypeId, groupTypeId becoming planGroupId and
			    	// topicTypeId/topicTypeName becoming topicId/topicTitle. Like the other calls
			    	// except login and the ones taking no request bean, it does not set uid;
			    	// userid travels in the bean.
			    	AddNewPlanRequestBean bean = new AddNewPlanRequestBean();
			    	bean.setUserid(userid);
			    	bean.setContent(content);
			    	bean.setTitle(title);
			    	bean.setStarttime(starttime);
			    	bean.setEndtime(endtime);
			    	bean.setPermission(permission);
			    	bean.setSurfaceplot(surfaceplot);
			    	bean.setSurfaceicon(surfaceicon);
			    	bean.setPlanTypeId(planType);
			    	bean.setMultipleMember(multipleMember);
			    	bean.setPlanGroupId(groupTypeId);
			    	bean.setTopicId(topicTypeId);
			    	bean.setTopicTitle(topicTypeName);
			    	BaseRequest request=new BaseRequest();
			    	request.method = PlanApi.addplan;
			    	request.extendArgs = bean;
			    	RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, AddPlanRspBean.class, new RequestCallback() {
			    		@Override
			    		public void onSuccess(Object result, int code, String message) {
				    		if(result!=null){
						    	AddPlanRspBean addPlanRspBean=(AddPlanRspBean)result;
							    	// Only body code "1" reaches onSuccess. Any other code is
							    	// reported through onFailure with the transport code and
							    	// message, not the body's message.
							    	if("1".equals(addPlanRspBean.getBody().getCode())){
							    		if(addNewPlanListener!=null){
							    			addNewPlanListener.onSuccess(addPlanRspBean);
							    		}
							    	}else if(addNewPlanListener!=null){
							    		addNewPlanListener.onFailure(code, message);
							    	}
				    		}else if(addNewPlanListener!=null){
				    			addNewPlanListener.onFailure(code, message);
				    		}
					    }
			    		@Override
					    public void onFailure(int errorCode, String msg) {
			    			if(addNewPlanListener!=null){
			    			addNewPlanListener.onFailure(errorCode,msg);
			    			}
				    	}
				    });
			    }
			  
			  //添加计划动态（时间轴）
			   public static void addNewPlanUnitRequest(Context context, Long planId, String readstatus, String plantitle, 
                       String content, String fromdevice,int plantype,String multipleMemberId,final OnAddPlanUnitListener onAddPlanUnitListener){
                 // Adds a plan unit to planId. The bean is sent through requestPost, so long
                 // content is not limited to what a query string allows. plantype is sent as the
                 // unit type.
                 AddPlanUnitRqBean bean = new AddPlanUnitRqBean();
                 bean.setPlanId(planId);
                 bean.setPlantitle(plantitle);
                 bean.setEndtime(readstatus);
                 bean.setContent(content);
                 bean.setFromdevice(fromdevice);
                 bean.setUnitType(plantype);
                 bean.setNoteId(multipleMemberId);
                    
                 BaseRequest request=new BaseRequest();
                 request.method = PlanApi.addPlanUnit;
                 request.extendArgs = bean;
                 RequestManager.getInstance().requestPost(context, PlanApi.planListUrl, request, AddPlanUnitRspBean.class, new RequestCallback() {
                 @Override
	                 public void onSuccess(Object result, int code, String message) {
		                 if(result!=null){
			                 AddPlanUnitRspBean addPlanRspBean=(AddPlanUnitRspBean)result;
			                 if(onAddPlanUnitListener!=null){
			                	 onAddPlanUnitListener.onSuccess(addPlanRspBean);
			                 }
		                 }else{
			                 if(onAddPlanUnitListener!=null){
			              	   onAddPlanUnitListener.onFailed(code, message);
			                 }
		                 }
	                 }
                 @Override
	                 public void onFailure(int errorCode, String msg) {
		                 if(onAddPlanUnitListener!=null){
		                	 onAddPlanUnitListener.onFailed(errorCode, msg);
		                 }
	                 }
                 });
           }

			  /**
			   * Pages a plan unit's comments. pageIndex is a String here, while the trade, reward
			   * and follow lists take an int, so callers convert as needed.
			   */
			  public static void findPlanUnitCommentList(Context context, Long  planUnitId,String pageIndex,final OnCommentToMeListener onCommentToMeListener){
				  FindPlanUnitCommentsRqBean bean=new FindPlanUnitCommentsRqBean();
				  bean.setPlanUnitId(planUnitId);
				  bean.setPageindex(pageIndex);
				  
				  BaseRequest request=new BaseRequest();
				  request.method = CommentApi.findPlanUnitComments551;
				  request.extendArgs = bean;
				  RequestManager.getInstance().requestGet(context, CommentApi.commentUrl, request, FindCommentToMeRspBean.class, new RequestCallback() {
					
					@Override
					public void onSuccess(Object result, int code, String message) {
						if(result!=null){
							 FindCommentToMeRspBean findCommentToMeRspBean=(FindCommentToMeRspBean)result;
							  if(onCommentToMeListener!=null){
								  onCommentToMeListener.onSuccess(findCommentToMeRspBean);
							  }
						  }else{
							   if(onCommentToMeListener!=null){
								   onCommentToMeListener.onFailed(code, message);
							  }
						  }
					}
					
					@Override
					public void onFailure(int errorCode, String message) {
						 if(onCommentToMeListener!=null){
							 onCommentToMeListener.onFailed(errorCode, message);
						  }
					}
				});
			}
			  
			  /**
			   * Deletes a comment by id. commentId is a String, although plan and unit ids
			   * elsewhere are Longs.
			   */
			  public static void deleteComment(Context context,String commentId,final OnRequestDataListener onRequestDataListener){
				  DeleteCommentRqBean bean = new DeleteCommentRqBean();
				  	bean.setCommentId(commentId);
					
					BaseRequest request = new BaseRequest();
					request.method = CommentApi.deleteComment;
					request.extendArgs = bean;
					RequestManager.getInstance().requestGet(context, CommentApi.commentUrl, request, RequestData.class, new RequestCallback() {
						  @Override
						  public void onSuccess(Object result, int code, String message){
							        if(result!=null){
								              RequestData data = (RequestData)result;
								           if(onRequestDataListener!=null){
								          onRequestDataListener.onSuccess(data);
								          }
						       }else{
							           if(onRequestDataListener!=null){
							          onRequestDataListener.onFailed(code, message);
							          }
						 }
					}
			          @Override
			          public void onFailure(int errorCode, String msg) {
				        if(onRequestDataListener!=null){
				       onRequestDataListener.onFailed(errorCode, msg);
				       }
					}
				});	
			}
			  
			/**
			 * Deletes a plan unit through PlanApi.deletePlanUnit. To delete another member's unit,
			 * deleteMembersPlanUnit also names the target user.
			 */
			public static void deletePlanUnit(Context context,Long  planUnitId,final OnRequestDataListener onRequestDataListener){
				PlanUnitIdRqBean bean=new PlanUnitIdRqBean();
				bean.setPlanUnitId(planUnitId);
					
				BaseRequest request = new BaseRequest();
					request.method = PlanApi.deletePlanUnit;
					request.extendArgs = bean;
					RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, RequestData.class, new RequestCallback() {
						  @Override
						  public void onSuccess(Object result, int code, String message){
							        if(result!=null){
								        RequestData data = (RequestData)result;
							              if(onRequestDataListener!=null){
							           onRequestDataListener.onSuccess(data);
							        }
					         }else{
						              if(onRequestDataListener!=null){  
						       onRequestDataListener.onFailed(code, message);
						       }
					      }
					}
					@Override
					public void onFailure(int errorCode, String msg) {
						if(onRequestDataListener!=null){
					onRequestDataListener.onFailed(errorCode, msg);
					}
					}
				});
			}
			
			/**
			 * Deletes a whole plan with its own DeletePlanRqBean, not the shared PlanIdRqBean,
			 * though only planId is set on it.
			 */
			public static void deletePlan(Context context,Long planId,final OnRequestDataListener requestDataListener){
				DeletePlanRqBean bean=new DeletePlanRqBean();
				bean.setPlanId(planId);
					
				BaseRequest request = new BaseRequest();
					request.method = PlanApi.deletePlan;
					request.extendArgs = bean;
					RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, RequestData.class, new RequestCallback() {
						  @Override
						  public void onSuccess(Object result, int code, String message){
							        if(result!=null){
								        RequestData data = (RequestData)result;
							              if(requestDataListener!=null){
							           requestDataListener.onSuccess(data);
							        }
					         }else{
						              if(requestDataListener!=null){
						       requestDataListener.onFailed(code, message);
						       }
					      }
					}
					@Override
					public void onFailure(int errorCode, String msg) {
						if(requestDataListener!=null){
					requestDataListener.onFailed(errorCode, msg);
					}
					}
				});
			}
			  
			  /**
			   * Likes a comment through LikeApi.likeComment. unLikeComment sends the same
			   * LikeCommentRqbean and differs only in the operation name.
			   */
			  public static void likeComment(Context context,String commentId,final OnRequestDataListener onRequestDataListener){
				  LikeCommentRqbean bean=new LikeCommentRqbean();
				  bean.setCommentid(commentId);
					
				  BaseRequest request=new BaseRequest();
				  request.method = LikeApi.likeComment;
				  request.extendArgs = bean;
				  RequestManager.getInstance().requestGet(context, LikeApi.likeUrl, request, RequestData.class, new RequestCallback() {
					
					@Override
					public void onSuccess(Object result, int code, String message) {
						 if(result!=null){
							 RequestData data=(RequestData)result;
							  if(onRequestDataListener!=null){
								  onRequestDataListener.onSuccess(data);
							  }
						  }else{
							   if(onRequestDataListener!=null){
								   onRequestDataListener.onFailed(code, message);
							  }
						  }
					}
					@Override
					public void onFailure(int errorCode, String message) {
						 if(onRequestDataListener!=null){
							 onRequestDataListener.onFailed(errorCode, message);
						  }
					}
				});
			}

			/**
			 * Reverses likeComment. Nothing is cached locally, so the caller must update its own
			 * like state from the reply.
			 */
			public static void unLikeComment(Context context,String commentId, final OnRequestDataListener onRequestDataListener){
				LikeCommentRqbean bean=new LikeCommentRqbean();
				bean.setCommentid(commentId);
					
				BaseRequest request=new BaseRequest();
				request.method = LikeApi.unLikeComment;
				request.extendArgs = bean;
				RequestManager.getInstance().requestGet(context, LikeApi.likeUrl, request, RequestData.class, new RequestCallback() {
						
						@Override
						public void onSuccess(Object result, int code, String message) {
							 if(result!=null){
								 RequestData data=(RequestData)result;
								  if(onRequestDataListener!=null){
									  onRequestDataListener.onSuccess(data);
								  }
							  }else{
								   if(onRequestDataListener!=null){
									   onRequestDataListener.onFailed(code, message);
								  }
							  }
						}
						@Override
						public void onFailure(int errorCode, String message) {
							 if(onRequestDataListener!=null){
								 onRequestDataListener.onFailed(errorCode, message);
							  }
						}
				});
			}
			
			/**
			 * Pages comments addressed to the user through CommentApi.findCommentToMe. The bean
			 * carries only the page index; findUnreadLikes reuses the same bean class.
			 */
			public static void findUnreadComments(Context context,String  pageIndex,final OnCommentToMeListener onCommentToMeListener){
				FIndCommentToMeRqBean bean = new FIndCommentToMeRqBean();
					bean.setPageindex(pageIndex);
					
					BaseRequest request = new BaseRequest();
					request.method = CommentApi.findCommentToMe;
					request.extendArgs = bean;
					RequestManager.getInstance().requestGet(context, CommentApi.commentUrl, request, FindCommentToMeRspBean.class, new RequestCallback() {
						  @Override
						  public void onSuccess(Object result, int code, String message){
							        if(result!=null){
								              FindCommentToMeRspBean data = (FindCommentToMeRspBean)result;
								           if(onCommentToMeListener!=null){
								          onCommentToMeListener.onSuccess(data);
								          }
						       }else{
							           if(onCommentToMeListener!=null){
							          onCommentToMeListener.onFailed(code, message);
							          }
						 }
					}
			          @Override
			          public void onFailure(int errorCode, String msg) {
				        if(onCommentToMeListener!=null){
				       onCommentToMeListener.onFailed(errorCode, msg);
				       }
					}
				});		
			}
			
			/**
			 * Pages further replies under one comment. lastId is a cursor of the last reply shown,
			 * rather than a page number.
			 */
			public static void loadMoreReplyComments(Context context,String replyCommentId,String lastId,final OnCommentToMeListener onCommentToMeListener){
				LoadMoreReplyCommentsRqbean rqbean = new LoadMoreReplyCommentsRqbean();
					rqbean.setReplyCommentid(replyCommentId);
					rqbean.setLastId(lastId);
					
					BaseRequest request = new BaseRequest();
					request.method = CommentApi.loadMoreReplyComments;
					request.extendArgs = rqbean;
					RequestManager.getInstance().requestGet(context, CommentApi.commentUrl, request, FindCommentToMeRspBean.class, new RequestCallback() {
						  @Override
						  public void onSuccess(Object result, int code, String message){
							        if(result!=null){
								              FindCommentToMeRspBean data = (FindCommentToMeRspBean)result;
								           if(onCommentToMeListener!=null){
								          onCommentToMeListener.onSuccess(data);
								          }
						       }else{
							           if(onCommentToMeListener!=null){
							          onCommentToMeListener.onFailed(code, message);
							          }
						 }
					}
			          @Override
			          public void onFailure(int errorCode, String msg) {
				        if(onCommentToMeListener!=null){
				       onCommentToMeListener.onFailed(errorCode, msg);
				       }
					}
				});
			}
			
			/**
			 * Pages trade records. ttype is sent as detailType, so one method serves every record
			 * type the server knows.
			 */
			public static void findTradeDetail(final Context context, int pageIndex,int ttype,final OnFindTradeRecordListener listener){
				FindTradeDetailRequestBean bean = new FindTradeDetailRequestBean();
				      bean.setPageIndex(pageIndex);
				      bean.setDetailType(ttype);
				
				      BaseRequest request = new BaseRequest();
				      request.method = TradeApi.findTradeDetail;
				      request.extendArgs = bean;
				      RequestManager.getInstance().requestGet(context, TradeApi.tradeUrl, request, FindTradeRecordRspData.class, new RequestCallback() {
						      @Override
						      public void onSuccess(Object result, int code, String message){
							              if(result!=null){
								                      FindTradeRecordRspData data = (FindTradeRecordRspData)result;
								                      if(listener!=null){
								                    	  listener.onSuccess(data);
								                      }
							              }else{
								                      if(listener!=null){
								                    	  listener.onFailed(code, message);
								                      }
							              }
						      }
						      @Override
						      public void onFailure(int errorCode, String msg) {
							                      if(listener!=null){
							                    	  listener.onFailed(errorCode, msg);
							                      }
						      }
				      });	
			  }
			
			 /**
			  * Pages rewards through RewardApi.findRewardList on the reward URL. rewardPlanunit
			  * posts to the same URL.
			  */
			 public static void findRewardList(final Context context,int pageIndex,final OnRewardListListener listener) {
				 FindRewardListRqbean rqbean = new FindRewardListRqbean();
				      rqbean.setPageIndex(pageIndex);
				    
				      BaseRequest request = new BaseRequest();
				      request.method = RewardApi.findRewardList;
				      request.extendArgs = rqbean;
				      RequestManager.getInstance().requestGet(context, RewardApi.rewardUrl, request, RewardListRspBean.class, new RequestCallback() {
							      @Override
							      public void onSuccess(Object result, int code, String message){
								              if(result!=null){
									                      RewardListRspBean data = (RewardListRspBean)result;
									                      if(listener!=null){
									                    	  listener.onSuccess(data);
									                      }
								              }else{
									                      if(listener!=null){
									                    	  listener.onFailed(code, message);
									                      }
								              }
							      }
							      @Override
							      public void onFailure(int errorCode, String msg) {
								                      if(listener!=null){
								                    	  listener.onFailed(errorCode, msg);
								                      }
							      }
							    });
			 }
			 
			 /**
			  * Pages the users that tarUserid follows. findFansUserList sends the identical bean
			  * and differs only in the operation name.
			  */
			 public static void findFollowUserList(Context context, String tarUserid,int pageIndex,final OnFindFollowUserListener onFindFollowUserListener) {
				 FindFollowUsersRqBean bean = new FindFollowUsersRqBean();
				      bean.setTarUserId(tarUserid);
				      bean.setPageindex(pageIndex);
				      
				      BaseRequest request = new BaseRequest();
				      request.method = FollowUserApi.findFollowUsers;
				      request.extendArgs = bean;
				      RequestManager.getInstance().requestGet(context, FollowUserApi.followUrl, request, FindFollowUsersRspbean.class, new RequestCallback() {
						      @Override
						      public void onSuccess(Object result, int code, String message){
							              if(result!=null){
								                      FindFollowUsersRspbean data = (FindFollowUsersRspbean)result;
								                      if(onFindFollowUserListener!=null){
								                    	  onFindFollowUserListener.onSuccess(data);
								                      }
							              }else{
								                      if(onFindFollowUserListener!=null){
								                    	  onFindFollowUserListener.onFailed(code, message);
								                      }
							              }
						      }
						      @Override
						      public void onFailure(int errorCode, String msg) {
							                      if(onFindFollowUserListener!=null){
							                    	  onFindFollowUserListener.onFailed(errorCode, msg);
							                      }
						      }
				      });
			 }
			 
			  /**
			   * Pages the users following tarUserid, with the same request shape and reply class
			   * as findFollowUserList.
			   */
			  public static void findFansUserList(Context context, String tarUserid,int pageIndex,final OnFindFollowUserListener onFindFollowUserListener) {
				  FindFollowUsersRqBean bean = new FindFollowUsersRqBean();
				      bean.setTarUserId(tarUserid);
				      bean.setPageindex(pageIndex);
				      
				      BaseRequest request = new BaseRequest();
				      request.method = FollowUserApi.findFansUsers;
				      request.extendArgs = bean;
				      RequestManager.getInstance().requestGet(context, FollowUserApi.followUrl, request, FindFollowUsersRspbean.class, new RequestCallback() {
						      @Override
						      public void onSuccess(Object result, int code, String message){
							              if(result!=null){
								                      FindFollowUsersRspbean data = (FindFollowUsersRspbean)result;
								                      if(onFindFollowUserListener!=null){
								                    	  onFindFollowUserListener.onSuccess(data);
								                      }
							              }else{
								                      if(onFindFollowUserListener!=null){
								                    	  onFindFollowUserListener.onFailed(code, message);
								                      }
							              }
						      }
						      @Override
						      public void onFailure(int errorCode, String msg) {
							                      if(onFindFollowUserListener!=null){
							                    	  onFindFollowUserListener.onFailed(errorCode, msg);
							                      }
						      }
				      });
			  }
			  
			 /**
			  * Follows tarUserid, sent as followUserid. unFollowUser sends the same bean under
			  * FollowUserApi.unfollow.
			  */
			 public static void followUser(Context context, String tarUserid,final OnRequestDataListener onRequestDataListener) {
				 FollowUserRqBean bean = new FollowUserRqBean();
				      bean.setFollowUserid(tarUserid);
				      
				      BaseRequest request = new BaseRequest();
				      request.method = FollowUserApi.follow;
				      request.extendArgs = bean;
				      RequestManager.getInstance().requestGet(context, FollowUserApi.followUrl, request, RequestData.class, new RequestCallback() {
						      @Override
						      public void onSuccess(Object result, int code, String message){
							              if(result!=null){
								                      RequestData data = (RequestData)result;
								                      if(onRequestDataListener!=null){
								                    	  onRequestDataListener.onSuccess(data);
								                      }
							              }else{
								                      if(onRequestDataListener!=null){
								                    	  onRequestDataListener.onFailed(code, message);
								                      }
							              }
						      }
						      @Override
						      public void onFailure(int errorCode, String msg) {
							                      if(onRequestDataListener!=null){
							                    	  onRequestDataListener.onFailed(errorCode, msg);
							                      }
						      }
				      });
			 }
			 
			  /**
			   * Reverses followUser for the same target id.
			   */
			  public static void unFollowUser(Context context, String tarUserid,final OnRequestDataListener onRequestDataListener) {
				  FollowUserRqBean bean = new FollowUserRqBean();
				      bean.setFollowUserid(tarUserid);
				      
				      BaseRequest request = new BaseRequest();
				      request.method = FollowUserApi.unfollow;
				      request.extendArgs = bean;
				      RequestManager.getInstance().requestGet(context, FollowUserApi.followUrl, request, RequestData.class, new RequestCallback() {
						      @Override
						      public void onSuccess(Object result, int code, String message){
							              if(result!=null){
								                      RequestData data = (RequestData)result;
								                      if(onRequestDataListener!=null){
								                    	  onRequestDataListener.onSuccess(data);
								                      }
							              }else{
								                      if(onRequestDataListener!=null){
								                    	  onRequestDataListener.onFailed(code, message);
								                      }
							              }
						      }
						      @Override
						      public void onFailure(int errorCode, String msg) {
							                      if(onRequestDataListener!=null){
							                    	  onRequestDataListener.onFailed(errorCode, msg);
							                      }
						      }
				      });
			  }
			  
			  public static void addCommentRequest(Context context,Long planId,Long planUnitId,String content,String replyUserId,String replyCommentId,int readstatus,final OnAddCommentListener onAddCommentListener){
					// Posts a comment. replyUserId and replyCommentId identify the comment being
					// answered, and readstatus is an int here but a String in addLikeRequest.
					AddCommentRqbean bean = new AddCommentRqbean();
				    bean.setPlanId(planId);
					bean.setReplyCommentid(replyCommentId);
					bean.setPlanUnitId(planUnitId);
					bean.setContent(content);
					bean.setReplyUserId(replyUserId);
					bean.setReadStatus(readstatus);
					
					BaseRequest request=new BaseRequest();
					request.method = CommentApi.addComment;
					request.extendArgs = bean;
					RequestManager.getInstance().requestGet(context, CommentApi.commentUrl, request, AddCommentRspBean.class, new RequestCallback() {
						@Override
						public void onSuccess(Object result, int code, String message) {
							if(result!=null){
								  AddCommentRspBean addCommentRspBean=(AddCommentRspBean)result;
								  if(onAddCommentListener!=null){
								        onAddCommentListener.onSuccess(addCommentRspBean);
								  }
							}else{
								  if(onAddCommentListener!=null){
								        onAddCommentListener.onFailed(code, message);
								  }
							 } 
						  }
						@Override
						 public void onFailure(int errorCode, String msg) {
							if(onAddCommentListener!=null){
							  onAddCommentListener.onFailed(errorCode, msg);
							}
						  }
					});
			}
			  
			/**
			 * Fetches the user's own profile data, with no bean.
			 */
			public static void findMineData(final Context context,final OnFindMineDataListener listener) {
				BaseRequest request = new BaseRequest();
			      request.method = UserApi.findMineData;
			      RequestManager.getInstance().requestGet(context, UserApi.userUrl, request, MineDataResponseData.class, new RequestCallback() {
					      @Override
					      public void onSuccess(Object result, int code, String message){
						              if(result!=null){
							                      MineDataResponseData data = (MineDataResponseData)result;
							                      if(listener!=null){
							                    	  listener.onSuccess(data);
							                      }
						              }else{
							                      if(listener!=null){
							                    	  listener.onFailed(code, message);
							                      }
						              }
					      }
					      @Override
					      public void onFailure(int errorCode, String msg) {
						                      if(listener!=null){
						                    	  listener.onFailed(errorCode, msg);
						                      }
					      }
					    });
			  }
			  
			  public static void addLikeRequest(final Context context,Long planId,Long planUnitId,String readstatus,final OnRequestDataListener onRequestDataListener) {
					// Likes a plan unit through LikeApi.likePlanUnit. readstatus is forwarded as a
					// String, and the DataInterface overload further down sends a whole Like
					// object instead.
					LikePlanUnitRqbean bean = new LikePlanUnitRqbean();
					      bean.setPlanId(planId);
					      bean.setPlanUnitId(planUnitId);
					      bean.setReadStatus(readstatus);
					      
					      BaseRequest request = new BaseRequest();
					      request.method = LikeApi.likePlanUnit;
					      request.extendArgs = bean;
					      RequestManager.getInstance().requestGet(context, LikeApi.likeUrl, request, RequestData.class, new RequestCallback() {
							      @Override
							      public void onSuccess(Object result, int code, String message){
								              if(result!=null){
									                      RequestData data = (RequestData)result;
									                      if(onRequestDataListener!=null){
									                    	  onRequestDataListener.onSuccess(data);
									                      }
								              }else{
									                      if(onRequestDataListener!=null){
									                    	  onRequestDataListener.onFailed(code, message);
									                      }
								              }
							      }
							      @Override
							      public void onFailure(int errorCode, String msg) {
								                      if(onRequestDataListener!=null){
								                    	  onRequestDataListener.onFailed(errorCode, msg);
								                      }
							      }
					      });		  }
			  /**
			   * Unlikes a plan unit with the same bean as addLikeRequest, leaving readStatus
			   * unset.
			   */
			  public static void unLikeRequest(final Context context,Long planId,Long planUnitId,final OnRequestDataListener onRequestDataListener){
				  LikePlanUnitRqbean bean = new LikePlanUnitRqbean();
					   bean.setPlanId(planId);
					   bean.setPlanUnitId(planUnitId);
					      
					   BaseRequest request = new BaseRequest();
					   request.method = LikeApi.unLikePlanUnit;
					   request.extendArgs = bean;
					   RequestManager.getInstance().requestGet(context, LikeApi.likeUrl, request, RequestData.class, new RequestCallback() {
							@Override
							public void onSuccess(Object result, int code, String message) {
								    if(result!=null){
								    	RequestData data=(RequestData)result;
								    	if(onRequestDataListener!=null){
								    		onRequestDataListener.onSuccess(data);
								    	}
								    }else{
								    	 if(onRequestDataListener!=null){
								    		 onRequestDataListener.onFailed(code, message);
								    	}
								    }
								}
							@Override
							public void onFailure(int errorCode, String message) {
								    if(onRequestDataListener!=null){
								    	onRequestDataListener.onFailed(errorCode, message);
								    }
								}
					   });
			  }
			  /**
			   * Pages likes on the user's content, reusing FIndCommentToMeRqBean because only a
			   * page index is needed.
			   */
			  public static void findUnreadLikes(Context context, String  pageIndex,final OnLikeToMeListener onLikeToMeListener){
				  FIndCommentToMeRqBean bean = new FIndCommentToMeRqBean();
				  	bean.setPageindex(pageIndex);
				  	
				  	BaseRequest request = new BaseRequest();
				  	request.method = LikeApi.findLikeToMe;
				  	request.extendArgs = bean;
				  	RequestManager.getInstance().requestGet(context, LikeApi.likeUrl, request, FindLikeToMeRspBean.class, new RequestCallback() {
				      @Override
				      public void onSuccess(Object result, int code, String message){
					        if(result!=null){
						              FindLikeToMeRspBean data = (FindLikeToMeRspBean)result;
						           if(onLikeToMeListener!=null){
						          onLikeToMeListener.onSuccess(data);
						          }
				       }else{
					            if(onLikeToMeListener!=null){
					           onLikeToMeListener.onFailed(code, message);
				          }
				    }
				}
				      @Override
				      public void onFailure(int errorCode, String msg) {
					         if(onLikeToMeListener!=null){
					        onLikeToMeListener.onFailed(errorCode, msg);   
					        }	
				}
				 });
			  }
			  
			  /**
			   * Pages the plan units that tarUserId has liked, read as PlanUnitListRspBean.
			   */
			  public static void findLikePlanunitList(Context context, String tarUserId,int pageIndex,final OnFindPlanUnitListListener listener){
				  LikePlanunitListRqbean rqbean = new LikePlanunitListRqbean();
				  	rqbean.setTarUserId(tarUserId);
				  	rqbean.setPageindex(pageIndex);
				  	
				  	BaseRequest request = new BaseRequest();
				  	request.method = LikeApi.findLikePlanunitList;
				  	request.extendArgs = rqbean;
				  	RequestManager.getInstance().requestGet(context, LikeApi.likeUrl, request, PlanUnitListRspBean.class, new RequestCallback() {
				      @Override
				      public void onSuccess(Object result, int code, String message){
					        if(result!=null){
						              PlanUnitListRspBean data = (PlanUnitListRspBean)result;
						           if(listener!=null){
						          listener.onSuccess(data);
						          }
				       }else{
					            if(listener!=null){
					           listener.onFailed(code, message);
				          }
				    }
				}
				      @Override
				      public void onFailure(int errorCode, String msg) {
					         if(listener!=null){
					        listener.onFailed(errorCode, msg);
					        }
				}
				 });
			  }
			  
			  /**
			   * Counts unread likes, with no bean. findUnreadCommentNum makes the same call
			   * against the comment URL.
			   */
			  public static void findUnreadLikeNum(Context context,final OnUnreadNumListener onUnreadNumListener){
              BaseRequest request=new BaseRequest();
              request.method = LikeApi.findUnreadNum;
              RequestManager.getInstance().requestGet(context, LikeApi.likeUrl, request, FindUnreadNumRspBean.class, new RequestCallback() {
			  @Override
			  public void onSuccess(Object result, int code, String message){
			    if(result!=null){
			       FindUnreadNumRspBean data=(FindUnreadNumRspBean)result;
			        if(onUnreadNumListener!=null){
			          onUnreadNumListener.onSuccess(data);
			            }
				   }else{
					   if(onUnreadNumListener!=null){
						   onUnreadNumListener.onFailed(code, message);
					       }
						}
					}
					@Override
					public void onFailure(int errorCode, String message) {
						if(onUnreadNumListener!=null){
					onUnreadNumListener.onFailed(errorCode, message);
					}
						
					}
				});
			}
			
			/**
			 * Counts unread comments. The reply class and listener type are shared with
			 * findUnreadLikeNum.
			 */
			public static void findUnreadCommentNum(Context context,final OnUnreadNumListener onUnreadNumListener){
				BaseRequest request=new BaseRequest();
		        request.method = CommentApi.findUnreadNum;
		        RequestManager.getInstance().requestGet(context, CommentApi.commentUrl, request, FindUnreadNumRspBean.class, new RequestCallback() {
		        @Override
			    public void onSuccess(Object result, int code, String message){
			    if(result!=null){
			        FindUnreadNumRspBean data=(FindUnreadNumRspBean)result;
			         if(onUnreadNumListener!=null){
			        onUnreadNumListener.onSuccess(data);
			           }
			     }else{
				       if(onUnreadNumListener!=null){
			         onUnreadNumListener.onFailed(code, message);
				          }
				   }
				}
				 @Override
				   public void onFailure(int errorCode, String message) {
					
					 if(onUnreadNumListener!=null){
					   onUnreadNumListener.onFailed(errorCode, message);
					   }
				}
			}); 
		}
			
	    public static void checkInviteCode(String userId,String inviteCode,Listener<JSONObject> listener,ErrorListener errorListener) {
		  // As in updateUserMaxim, the user-typed value is URL-encoded and userId goes in as given.
		  String url = ApiUrls.inviteCodeUrl() + "userid=" + userId + "&invitecode=" + enc(inviteCode);
		  // enc turns a null inviteCode into an empty value and absorbs the encoding exception
		  // itself, which is why no try block is needed here, unlike in updateUserMaxim.
		  Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
		  request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
		  ServiceHolder.getService().add(request);
		}
	    
	    /**
	     * Fetches search suggestions as a raw JSONArray. The charset name "utf-8" is matched
	     * case-insensitively, so it behaves the same as "UTF-8".
	     */
	    public static void findSearchAssociateList(String searchName,Listener<JSONArray> listener,ErrorListener errorListener) {
	    	 String url = null;
		     try {
		    	  url = ApiUrls.findAssociateUrl() + "searchname=" + URLEncoder.encode(searchName, "utf-8");
		      } catch (UnsupportedEncodingException e) {
		    	  e.printStackTrace();
		    }
		      Request<JSONArray> request = new JsonArrayRequest(Request.Method.GET, url, null, listener, errorListener);
		      request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
		      ServiceHolder.getService().add(request);
	    }
	    
	    /**
	     * Runs the home search through SearchApi.homeSearch, sending searchName in
	     * SearchUsersRqbean.
	     */
	    public static void findSearchList(Context context,String searchName,final OnSearchListListener listListener){
	    	SearchUsersRqbean rqbean=new SearchUsersRqbean();
	    	rqbean.setSearchname(searchName);
	    
	    	BaseRequest request=new BaseRequest();
	    	request.method = SearchApi.homeSearch;
	    	request.extendArgs = rqbean;
	    	RequestManager.getInstance().requestGet(context, SearchApi.searchUrl, request, SearchListRspBean.class, new RequestCallback() {
	    		@Override
	    		public void onSuccess(Object result, int code, String message) {
	    			if(result!=null){
	    				SearchListRspBean bean=(SearchListRspBean)result;
	    				if(listListener!=null){
	    					listListener.onSuccess(bean);
	    				}
	    			}else{
	    				if(listListener!=null){
	    					listListener.onFailed(code, message);
	    				}
	    			}
	    		}
	    		@Override
	    		public void onFailure(int errorCode, String message) {
	    			if(listListener!=null){
	    				listListener.onFailed(errorCode, message);
	    			}
	    			
	    		}
	    	});
	    }
	    
		/**
		 * Pages recommended plans using lastPlanId as the cursor, reading the reply with the same
		 * PlanListRspBean class as the square list.
		 */
		public static void findRecommendPlanList(final Context context,Long lastPlanId,final OnFindPlanListListener listener) {
				FindRecommendPlanRqbean bean = new FindRecommendPlanRqbean();
			      bean.setLastPlanId(lastPlanId);
			    
			      BaseRequest request = new BaseRequest();
			      request.method = RecommendApi.findRecommendPlanList;
			      request.extendArgs = bean;
			      RequestManager.getInstance().requestGet(context, RecommendApi.recommendUrl, request,PlanListRspBean.class, new RequestCallback() {

			                    @Override
			                    public void onSuccess(Object result, int code, String message){
			                            if(result!=null){
			                                    PlanListRspBean data = (PlanListRspBean)result;
			                                    if(listener!=null){
			                                            listener.onSuccess(data);
			                                    }
			                            }else{
			                                    if(listener!=null){
			                                            listener.onFailed(code, message);
			                                    }
			                            }
			                    }

			                    @Override
			                    public void onFailure(int errorCode, String msg) {
			                            if(listener!=null){
			                                    listener.onFailed(errorCode, msg);
			                            }
			                    }
			            });
			}
			  
			/**
			 * Pages recommended plan units, with lastPlanunitId as the cursor. The DataInterface
			 * overload further down pages by page number instead.
			 */
			public static void findRecommendPlanunitList(final Context context,Long lastPlanunitId,final OnFindPlanUnitListListener listener) {
				FindRecommendPlanunitRqbean bean = new FindRecommendPlanunitRqbean();
			      bean.setLastPlanunitId(lastPlanunitId);
			    
			      BaseRequest request = new BaseRequest();
			      request.method = RecommendApi.findRecommendPlanunitList;
			      request.extendArgs = bean;
			      RequestManager.getInstance().requestGet(context, RecommendApi.recommendUrl, request,PlanUnitListRspBean.class, new RequestCallback() {

			                    @Override
			                    public void onSuccess(Object result, int code, String message){
			                            if(result!=null){
			                                    PlanUnitListRspBean data = (PlanUnitListRspBean)result;
			                                    if(listener!=null){
			                                            listener.onSuccess(data);
			                                    }
			                            }else{
			                                    if(listener!=null){
			                                            listener.onFailed(code, message);
			                                    }
			                            }
			                    }

			                    @Override
			                    public void onFailure(int errorCode, String msg) {
			                            if(listener!=null){
			                                    listener.onFailed(errorCode, msg);
			                            }
			                    }
			            });
			}
			
			public static void shareMakeVip(final Context context,final OnShareMakeVipListener listener) {
				ShareVipRqbean rqbean = new ShareVipRqbean();
				       // Stamps the bean with the current time in milliseconds, so each share
				       // request carries the moment it was made.
				       rqbean.setRequestTime(System.currentTimeMillis());
				      
				        BaseRequest request = new BaseRequest();
				        request.method = RechargeApi.shareMakeVip;
				        request.extendArgs = rqbean;
				        RequestManager.getInstance().requestGet(context, RechargeApi.rechargeUrl, request, ShareMakeVipRspBean.class, new RequestCallback() {
						        @Override
						        public void onSuccess(Object result, int code, String message){
							                if(result!=null){
								                        ShareMakeVipRspBean data = (ShareMakeVipRspBean)result;
								                        if(listener!=null){
								                              listener.onSuccess(data);
								                        }
							                }else{
								                        if(listener!=null){
								                              listener.onFailed(code, message);
								                        }
							                }
						        }
						        @Override
						        public void onFailure(int errorCode, String msg) {
							                        if(listener!=null){
							                              listener.onFailed(errorCode, msg);
							                        }
						        }
				        });
			}
			
			
			 /**
			  * Lists recharge options for one rechargeType through RechargeApi.findRechargeList.
			  */
			 public static void findRechargeList(final Context context, int rechargeType,final OnFindRechargeListListener listener) {
				FindRechargeListRqbean rqbean = new FindRechargeListRqbean();
			      rqbean.setRechargeType(rechargeType);
			    
			      BaseRequest request = new BaseRequest();
			      request.method = RechargeApi.findRechargeList;
			      request.extendArgs = rqbean;
			      RequestManager.getInstance().requestGet(context, RechargeApi.rechargeUrl, request, FindRechargeListRspBean.class, new RequestCallback() {
					      @Override
					      public void onSuccess(Object result, int code, String message){
						              if(result!=null){
							                      FindRechargeListRspBean data = (FindRechargeListRspBean)result;
							                      if(listener!=null){
							                    	  listener.onSuccess(data);
							                      }
						              }else{
							                      if(listener!=null){
							                    	  listener.onFailed(code, message);
							                      }
						              }
					      }
					      @Override
					      public void onFailure(int errorCode, String msg) {
						                      if(listener!=null){
						                    	  listener.onFailed(errorCode, msg);
						                      }
					      }
					    });
			  }
			 
			 /**
			  * Pages recharge history. The operation comes from TradeApi and the URL is tradeUrl,
			  * even though the list of options comes from the recharge URL.
			  */
			 public static void findRechargeDetail(final Context context, int pageIndex,final OnFindRechargeHistoryListener listener) {
					 FindRechargeDetailRqbean rqbean = new FindRechargeDetailRqbean();
				      rqbean.setPageIndex(pageIndex);
				    
				      BaseRequest request = new BaseRequest();
				      request.method = TradeApi.findRechargeDetail;
				      request.extendArgs = rqbean;
				      RequestManager.getInstance().requestGet(context, TradeApi.tradeUrl, request, FindRechargeHistoryRspData.class, new RequestCallback() {
						      @Override
						      public void onSuccess(Object result, int code, String message){
							              if(result!=null){
								                      FindRechargeHistoryRspData data = (FindRechargeHistoryRspData)result;
								                      if(listener!=null){
								                    	  listener.onSuccess(data);
								                      }
							              }else{
								                      if(listener!=null){
								                    	  listener.onFailed(code, message);
								                      }
							              }
						      }
						      @Override
						      public void onFailure(int errorCode, String msg) {
							                      if(listener!=null){
							                    	  listener.onFailed(errorCode, msg);
							                      }
						      }
						    });
		 }
				
		  /**
		   * Marks a plan unit free or paid. isFree is sent as an int, and planUnitId is a
		   * primitive long, so it cannot be null.
		   */
		  public static void changeUnitFreeStatus(final Context context, long planUnitId,int isFree,final OnRequestDataListener listener){
			  ChangeUnitChargeTypeRqbean rqbean = new ChangeUnitChargeTypeRqbean();
		      rqbean.setPlanUnitId(planUnitId);
		      rqbean.setFree(isFree);
		      
		      BaseRequest request = new BaseRequest();
		      request.method = PlanApi.changePlanUnitFreeStatus;
		      request.extendArgs = rqbean;
		      RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, RequestData.class, new RequestCallback() {
				      @Override
				      public void onSuccess(Object result, int code, String message){
					              if(result!=null){
						                      RequestData data = (RequestData)result;
						                      if(listener!=null){
						                    	  listener.onSuccess(data);
						                      }
					              }else{
						                      if(listener!=null){
						                    	  listener.onFailed(code, message);
						                      }
					              }
				      }
				      @Override
				      public void onFailure(int errorCode, String msg) {
					                      if(listener!=null){
					                    	  listener.onFailed(errorCode, msg);
					                      }
				      }
		        });
		 }
			    
		 /**
		  * Pays for plan planId through TradeApi.payPlan. The int argument is sent as the pay
		  * type, and the result is only in the RequestData body.
		  */
		 public static void payPlan(final Context context, Long planId,int planTypeId,final OnRequestDataListener listener){
			 PayPlanRqbean rqbean = new PayPlanRqbean();
			       rqbean.setPlanId(planId);
			       rqbean.setPayType(planTypeId);
	    
			       BaseRequest request = new BaseRequest();
			       request.method = TradeApi.payPlan;
			       request.extendArgs = rqbean;
			       RequestManager.getInstance().requestGet(context, TradeApi.tradeUrl, request, RequestData.class, new RequestCallback() {
					               @Override
					               public void onSuccess(Object result, int code, String message){
							                if(result!=null){
								                        RequestData data = (RequestData)result;
								                        if(listener!=null){
								                              listener.onSuccess(data);
								                        }
							                }else{
								                        if(listener!=null){
								                              listener.onFailed(code, message);
								                        }
							                }
					                }
					                @Override
					                public void onFailure(int errorCode, String msg) {
						                                if(listener!=null){
						                                      listener.onFailed(errorCode, msg);
						                                }
					                }
			         });
	 	 }
		 
		  /**
		   * Pages the users supervising plan planId through
		   * SupervisionApi.findPlanSupervisionUsers.
		   */
		  public static void findPlanSupervisionUsers(final Context context, Long  planId,int pageIndex,final OnFindPlanSupervisionUsersListener onFindPlanSupervisionUsersListener) {
			  SupervisePlanUsersRqbean rqbean = new SupervisePlanUsersRqbean();
			       rqbean.setPlanId(planId);
			       rqbean.setPageIndex(pageIndex);
	    
			       BaseRequest request = new BaseRequest();
			       request.method = SupervisionApi.findPlanSupervisionUsers;
			       request.extendArgs = rqbean;
			       RequestManager.getInstance().requestGet(context, SupervisionApi.supervisionUrl, request, SupervisionPlanRspBean.class, new RequestCallback() {
					               @Override
					               public void onSuccess(Object result, int code, String message){
							                if(result!=null){
								                        SupervisionPlanRspBean data = (SupervisionPlanRspBean)result;
								                        if(onFindPlanSupervisionUsersListener!=null){
								                              onFindPlanSupervisionUsersListener.onSuccess(data);
								                        }
							                }else{
								                        if(onFindPlanSupervisionUsersListener!=null){
								                              onFindPlanSupervisionUsersListener.onFailed(code, message);
								                        }
							                }
					                }
					                @Override
					                public void onFailure(int errorCode, String msg) {
						                                if(onFindPlanSupervisionUsersListener!=null){
						                                      onFindPlanSupervisionUsersListener.onFailed(errorCode, msg);
						                                }
					                }
			         });
		  }
		  
		  /**
		   * Tips coinnum coins on a plan unit by tarUserid. Unlike the other wrappers, it shows
		   * toasts itself.
		   */
		  public static void rewardPlanunit(final Context context,String tarUserid,Long planunitId,int coinnum,final OnRequestDataListener listener) {
			  RewardPlanunitRqbean bean = new RewardPlanunitRqbean();
			       bean.setTarUserId(tarUserid);
			       bean.setPlanunitId(planunitId);
			       bean.setCoinNum(coinnum);
	    
			       BaseRequest request = new BaseRequest();
			       request.method = RewardApi.rewardPlanunit;
			       request.extendArgs = bean;
			       RequestManager.getInstance().requestGet(context, RewardApi.rewardUrl, request, RequestData.class, new RequestCallback() {
					               @Override
					               public void onSuccess(Object result, int code, String message){
							                // On a completed transport nothing is toasted when
							                // listener is null, because both toasts sit inside
							                // this check. A non-null reply shows the body's
							                // message; a null one shows the transport message.
							                if(listener!=null){
								                if(result!=null){
									                        RequestData data = (RequestData)result;
									                        UiHelper.showToast(data.getBody().getMessage());
									                        listener.onSuccess(data);
								                }else{
									                	 UiHelper.showToast(message);
									                        listener.onFailed(code, message);
								                }
							                }
					                }
					                @Override
					                public void onFailure(int errorCode, String msg) {
						                                // A transport failure is toasted even without a
						                                // listener.
						                                UiHelper.showToast(msg);
						                                if(listener!=null){
						                                      listener.onFailed(errorCode, msg);
						                                }
					                }
			       });
		  }
		  
		  /**
		   * Reports the first-plan growth action to GrowthApi with no bean, reading the reward as
		   * LevelRspBean.
		   */
		  public static void actionFirstNewPlan(final Context context,final OnLevelRspBeanListener listener){
			  BaseRequest request = new BaseRequest();
				   request.method = GrowthApi.actionFirstNewPlan;
				   RequestManager.getInstance().requestGet(context, GrowthApi.growthUrl, request, LevelRspBean.class, new RequestCallback() {
						   @Override
						   public void onSuccess(Object result, int code, String message){
								  if(result!=null){
									  LevelRspBean data = (LevelRspBean)result;
								      if(listener!=null){
								            listener.onSuccess(data);
								          }
								  }else{
								     if(listener!=null){
								    	   listener.onFailed(code, message);
								    }
						       }
					  }
						   @Override
						   public void onFailure(int errorCode, String msg) {
							   if(listener!=null){
							      listener.onFailed(errorCode, msg);
							    }
						   }
				});
		  }
		  
		  /**
		   * Reports the registration growth action; the request shape is the same as
		   * actionFirstNewPlan.
		   */
		  public static void actionRegister(final Context context,final OnLevelRspBeanListener listener){
			  BaseRequest request = new BaseRequest();
				   request.method = GrowthApi.actionRegister;
				   RequestManager.getInstance().requestGet(context, GrowthApi.growthUrl, request, LevelRspBean.class, new RequestCallback() {
						   @Override
						   public void onSuccess(Object result, int code, String message){
								  if(result!=null){
								          LevelRspBean data = (LevelRspBean)result;
								          if(listener!=null){
								            listener.onSuccess(data);
								          }
								  }else{
									  if(listener!=null){
								    	   listener.onFailed(code, message);
									  }
								  }
						   }
						   @Override
						   public void onFailure(int errorCode, String msg) {
							 if(listener!=null){
							      listener.onFailed(errorCode, msg);
							    }
						   }
				});
		  }
		  
		  // actionType: 0 点赞, 1 评论, 2 发表动态, 3 分享, 4 浏览计划, 5 浏览计划动态
		  public static void actionDaily(final Context context,final View parent,final int actionType,final OnLevelRspBeanListener listener){
			  // The record in AppPrefs holds today's counts per action type. It is replaced when
			  // its date is not today, so counts reset daily.
			  ActionGrowhRecord growhRecord = AppPrefs.getActionGrowhRecord();
			  try {
				// A stored date one day old gives days = 1, so a new record with today's date is
				// saved. A date that fails to parse keeps the old record and goes on to the cap
				// checks.
				int days = DateTimeUtils.daysBetween(growhRecord.getDate(), DateTimeUtils.formatDate(System.currentTimeMillis()));
				if(days!=0){
					growhRecord = new ActionGrowhRecord();
					growhRecord.setDate(DateTimeUtils.formatWithPattern(System.currentTimeMillis(), "yyyy-MM-dd"));
					AppPrefs.setActionGrowhRecord(growhRecord);
				}
			 } catch (ParseException e) {
				 e.printStackTrace();
			  }
			  // Each cap returns before any request, and the listener is never called. With
			  // likeNum at 2, a type 0 call does nothing; with likeNum at 1, the request is sent.
			  if(actionType==0&&growhRecord.getLikeNum()>=2){
				  return;
			  }
			  if(actionType==1&&growhRecord.getCommentNum()>=2){
				  return;
			  }
			  if(actionType==2&&growhRecord.getSendPlanunitNum()>=2){
				  return;
			  }
			  // Sharing has a cap of 1 instead of 2, so a second share on the same day is not
			  // reported.
			  if(actionType==3&&growhRecord.getShareNum()>=1){
				  return;
			  }
			  if(actionType==4&&growhRecord.getScanPlanNum()>=2){
				  return;
			  }
			  if(actionType==5&&growhRecord.getScanPlanunitNum()>=2){
				  return;
			  }
			  
			  GrowthDailyActionRqbean rqbean = new GrowthDailyActionRqbean();
				   rqbean.setActionType(actionType);
				   
				   BaseRequest request = new BaseRequest();
				   request.method = GrowthApi.actionDaily;
				   request.extendArgs = rqbean;
				   // The anonymous callback can capture only effectively final locals, and
				   // growhRecord may have been reassigned above, so a final copy is taken.
				   final ActionGrowhRecord finalGrowhRecord = growhRecord;
				   RequestManager.getInstance().requestGet(context, GrowthApi.growthUrl, request, LevelRspBean.class, new RequestCallback() {
						   @Override
						   public void onSuccess(Object result, int code, String message){
								  if(result!=null){
								          LevelRspBean data = (LevelRspBean)result;
								      if(listener!=null){
								            listener.onSuccess(data);
								          }
								  }else{
								     if(listener!=null){
								    	   listener.onFailed(code, message);
								    }
						       }
						        // The listener runs first. If its onSuccess finishes the activity,
						        // isFinishing then returns true and the popup is skipped.
						        if(result!=null){
					    		        LevelRspBean data = (LevelRspBean)result;
					    				// Only a BaseActivity context gets the popup or a counter
					    				// update. Any other context skips both branches.
					    				if(context instanceof BaseActivity){
					    					// Each popup congratulates the user on finishing that
					    					// day's task for the action type, such as liking,
					    					// commenting, posting, sharing or browsing, and shows
					    					// the coins and experience from the reply.
					    					if(!((BaseActivity)context).isFinishing()&&data.isAction()){
					    				        if(actionType==0){
					    				        	   UiHelper.showPopup(parent, "恭喜完成每日点赞任务，获得如下奖励", data.getGoldCoin(), data.getExperience());
					    				        }else if(actionType==1){
					    				        	   UiHelper.showPopup(parent, "恭喜完成每日评论任务，获得如下奖励", data.getGoldCoin(), data.getExperience());
					    				        }else if(actionType==2){
					    				        	   UiHelper.showPopup(parent, "恭喜完成每日发表动态任务，获得如下奖励", data.getGoldCoin(), data.getExperience());
					    				        }else if(actionType==3){
					    				        	   UiHelper.showPopup(parent, "恭喜完成每日分享任务，获得如下奖励", data.getGoldCoin(), data.getExperience());
					    				        }else if(actionType==4){
					    				        	   UiHelper.showPopup(parent, "恭喜完成每日浏览计划任务，获得如下奖励", data.getGoldCoin(), data.getExperience());
					    				        }else if(actionType==5){
					    				        	   UiHelper.showPopup(parent, "恭喜完成每日浏览计划动态任务，获得如下奖励", data.getGoldCoin(), data.getExperience());
					    				        }
					    				        
					    					}else if(!data.isAction()){//未能领取奖励，将今日次数记为已满
					    						// Setting the counter to its cap, for example
					    						// likeNum to 2, makes the next call of that type
					    						// today return early, before any request is sent.
					    						if(actionType==0){
					    							finalGrowhRecord.setLikeNum(2);
					    						}else if(actionType==1){
					    							finalGrowhRecord.setCommentNum(2);
					    						}else if(actionType==2){
					    							finalGrowhRecord.setSendPlanunitNum(2);
					    						}else if(actionType==3){
					    							finalGrowhRecord.setShareNum(1);
					    						}else if(actionType==4){
					    							finalGrowhRecord.setScanPlanNum(2);
					    						}else if(actionType==5){
					    							finalGrowhRecord.setScanPlanunitNum(2);
					    						}else{
					    							// An actionType outside 0 to 5 returns here, so
					    							// nothing is saved.
					    							return;
					    						}
					    						// The same record object may already have been saved
					    						// once this call, by the date reset, and is written
					    						// again with the cap set.
					    						AppPrefs.setActionGrowhRecord(finalGrowhRecord);
					    					}
					    				
					    				}
					    		    }
						   }
						   @Override
						   public void onFailure(int errorCode, String msg) {
							     if(listener!=null){
							      listener.onFailed(errorCode, msg);
							    }
						   }
				});
		  }
		  
		  /**
		   * Puts plan planId on the square. It sends updateUnit and currentlikes alongside the
		   * plan id, so the caller supplies the plan's current figures.
		   */
		  public static void addSquarePlan(final Context context, Long planId,int updateUnit,int currentlikes,final OnRequestDataListener listener){
			  AddSquarePlanRqbean rqbean = new AddSquarePlanRqbean();
			  rqbean.setPlanId(planId);
			  rqbean.setUpdateUnit(updateUnit);
			  rqbean.setCurrentLikeCount(currentlikes);
		     
			  BaseRequest request = new BaseRequest();
		      request.method = PlanApi.addSquarePlan;
		      request.extendArgs = rqbean;
		      RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, RequestData.class, new RequestCallback() {
					       @Override
					       public void onSuccess(Object result, int code, String message){
							              if(result!=null){
								                      RequestData data = (RequestData)result;
								                      if(listener!=null){
								                    	  listener.onSuccess(data);
								                      }
							              }else{
								                      if(listener!=null){
								                    	  listener.onFailed(code, message);
								                      }
							              }
						      }
						      @Override
						      public void onFailure(int errorCode, String msg) {
							                      if(listener!=null){
							                    	  listener.onFailed(errorCode, msg);
							                      }
						      }
				      });
			  }
		  
			  /**
			   * Adds or updates one calendar day. planid, year, month, day, content and reward
			   * text are copied from calendarDay, so calendarDay must not be null.
			   */
			  public static void addCalendarDay(final Context context, CalendarDay calendarDay,final OnRequestDataListener listener){
				  AddCalendarDayRqbean rqbean = new AddCalendarDayRqbean();
				  rqbean.setPlanId(calendarDay.getPlanid());
				  rqbean.setYear(calendarDay.getYear());
				  rqbean.setMonth(calendarDay.getMonth());
				  rqbean.setDay(calendarDay.getDay());
				  rqbean.setContent(calendarDay.getContent());
				  rqbean.setRewardContent(calendarDay.getRewardContent());
		     
				  BaseRequest request = new BaseRequest();
				  request.method = PlanApi.addOrUpdateCalendarDay;
				  request.extendArgs = rqbean;
				  RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, RequestData.class, new RequestCallback() {
						  @Override
						  public void onSuccess(Object result, int code, String message){
								  if(result!=null){
									  RequestData data = (RequestData)result;
										  if(listener!=null){
											  listener.onSuccess(data);
										  }
								  }else{
									   if(listener!=null){
										  listener.onFailed(code, message);													   }
								 }
						}
						@Override
						public void onFailure(int errorCode, String msg) {
										 if(listener!=null){
											 listener.onFailed(errorCode, msg);
										 }
								      }
				     });
		    }
			  
			  /**
			   * Claims today's reward for a calendar day. It builds the same AddCalendarDayRqbean
			   * as addCalendarDay but copies only the plan and the date fields.
			   */
			  public static void receiveTodayReward(final Context context, CalendarDay calendarDay,final OnRequestDataListener listener){
				  AddCalendarDayRqbean rqbean = new AddCalendarDayRqbean();
				  rqbean.setPlanId(calendarDay.getPlanid());
				  rqbean.setYear(calendarDay.getYear());
				  rqbean.setMonth(calendarDay.getMonth());
				  rqbean.setDay(calendarDay.getDay());
		     
				  BaseRequest request = new BaseRequest();
				  request.method = PlanApi.receiveTodayReward;
				  request.extendArgs = rqbean;
				  RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, RequestData.class, new RequestCallback() {
						  @Override
						  public void onSuccess(Object result, int code, String message){
								  if(result!=null){
									  RequestData data = (RequestData)result;
										  if(listener!=null){
											  listener.onSuccess(data);
										  }
								  }else{
									   if(listener!=null){
										  listener.onFailed(code, message);													   }
								 }
						}
						@Override
						public void onFailure(int errorCode, String msg) {
										 if(listener!=null){
											 listener.onFailed(errorCode, msg);
										 }
								      }
				     });
		    }
			  
			  /**
			   * Takes plan planId off the square, reversing addSquarePlan.
			   */
			  public static void removeSquarePlan(final Context context, Long planId,final OnRequestDataListener listener){
				  PlanIdRqBean rqbean=new PlanIdRqBean();
						      rqbean.setPlanId(planId);
				    
						      BaseRequest request = new BaseRequest();
						      request.method = PlanApi.removeSquarePlan;
						      request.extendArgs = rqbean;
						      RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, RequestData.class, new RequestCallback() {
								      @Override
								      public void onSuccess(Object result, int code, String message){
									              if(result!=null){
										                      RequestData data = (RequestData)result;
										                      if(listener!=null){
										                    	  listener.onSuccess(data);
										                      }
									              }else{
										                      if(listener!=null){
										                    	  listener.onFailed(code, message);
										                      }
									              }
								      }
								      @Override
								      public void onFailure(int errorCode, String msg) {
									                      if(listener!=null){
									                    	  listener.onFailed(errorCode, msg);
									                      }
								      }
						      });
			  }
			  /**
			   * Lists the plans the user has bought. There is no bean, and the request goes to the
			   * trade URL.
			   */
			  public static void findMyBuyPlan(final Context context,final OnFindPlanListListener listener) {
				  BaseRequest request = new BaseRequest();
				      request.method = TradeApi.findMyBuyPlan;
				      RequestManager.getInstance().requestGet(context, TradeApi.tradeUrl, request, PlanListRspBean.class, new RequestCallback() {
						      @Override
						      public void onSuccess(Object result, int code, String message){
							              if(result!=null){
								                      PlanListRspBean data = (PlanListRspBean)result;
								                      if(listener!=null){
								                    	  listener.onSuccess(data);
								                      }
							              }else{
								                      if(listener!=null){
								                    	  listener.onFailed(code, message);
								                      }
							              }
						      }
						      @Override
						      public void onFailure(int errorCode, String msg) {
							                      if(listener!=null){
							                    	  listener.onFailed(errorCode, msg);
							                      }
						      }
				      });
			  }
			  
			  /**
			   * Lists all units of a plan, with no date. The raw callback means the caller casts
			   * the result to PlanUnitListRspBean.
			   */
			  public static void findPlanUnitList(Context context,Long planId, RequestCallback callback){
				  FindPlanUnitListRqbean rqbean=new FindPlanUnitListRqbean();
				  rqbean.setPlanId(planId);
					    
				  BaseRequest request = new BaseRequest();
				  request.method = PlanApi.findPlanUnitList;
				  request.extendArgs = rqbean;
				  RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, PlanUnitListRspBean.class,callback);
			  }
			  
			  /**
			   * Deletes a plan unit belonging to member tarUserId. deletePlanUnit sends only the
			   * unit id.
			   */
			  public static void deleteMembersPlanUnit(final Context context,String tarUserId,Long planUnitId,final OnRequestDataListener listener){
				    DeleteMembersPlanunitRqbean bean=new DeleteMembersPlanunitRqbean();
				    bean.setTarUserId(tarUserId);
				    bean.setPlanUnitId(planUnitId);
						    
				    BaseRequest request = new BaseRequest();
						  request.method = PlanApi.deleteMembersPlanUnit;
						  request.extendArgs = bean;
						   RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, RequestData.class, new RequestCallback() {
						         @Override
						         public void onSuccess(Object result, int code, String message){
						                 if(result!=null){
								              RequestData data=(RequestData)result;
								              if(listener!=null){
								      listener.onSuccess(data);
								            }
						              }else{
								            if(listener!=null){
							         listener.onFailed(code, message);
								            }
					                  }
						 }
						         @Override
						         public void onFailure(int errorCode, String msg) {
							                 if(listener!=null){
							        listener.onFailed(errorCode, msg);
							          }
					       } 
						  });
						  }
			  
			  /**
			   * Edits a to-do item's text and status. status is an int sent unchanged, and the
			   * bean class is shared with deleteTodoList.
			   */
			  public static void editUpdateTodoList(final Context context, Long todoListId,String content,int status, final OnRequestDataListener listener){
				  EditTodoListRqBean bean = new EditTodoListRqBean();
					bean.setTodoListId(todoListId);
					bean.setContent(content);
					bean.setStatus(status);
					
					BaseRequest request = new BaseRequest();
					request.method = PlanApi.editPlanTodoList;
					request.extendArgs = bean;
					RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, RequestData.class, new RequestCallback() {
						   @Override
						   public void onSuccess(Object result, int code, String message){
							          if(result!=null){
								               RequestData data = (RequestData)result;
								             if(listener!=null){
								           listener.onSuccess(data);
								             }
						       }else{
							             if(listener!=null){
							            listener.onFailed(code, message);
							             }
					       }
					}
							@Override
							public void onFailure(int errorCode, String msg) {
								           if(listener!=null){
								     listener.onFailed(errorCode, msg);
								            }
						   }
				  });
						}
			  
			  /**
			   * Edits a plan unit's content through requestPost. onlyId is sent as the note id
			   * alongside the unit id.
			   */
			  public static void editPlanUnitContent(final Context context, Long planUnitId,String content,String onlyId, final OnRequestDataListener listener) {
				  EditPlanUnitRqbean bean = new EditPlanUnitRqbean();
					 bean.setPlanUnitId(planUnitId);
					 bean.setContent(content);
					 bean.setNoteId(onlyId);
		    
		    BaseRequest request = new BaseRequest();
		    request.method = PlanApi.editPlanUnit;
		    request.extendArgs = bean;
		    RequestManager.getInstance().requestPost(context, PlanApi.planListUrl, request, RequestData.class, new RequestCallback() {
				      @Override
				      public void onSuccess(Object result, int code, String message){
					              if(result!=null){
						                      RequestData data = (RequestData)result;
						                      if(listener!=null){
						                    	  listener.onSuccess(data);
						                      }
					              }else{
						                      if(listener!=null){
						                    	  listener.onFailed(code, message);
						                      }
					              }
				      }
				      @Override
				      public void onFailure(int errorCode, String msg) {
					                      if(listener!=null){
					                    	  listener.onFailed(errorCode, msg);
					                      }
				      }
		    });
				}
			  
			  /**
			   * Deletes a to-do item, reusing EditTodoListRqBean with only the id set.
			   */
			  public static void deleteTodoList(final Context context, Long todoListId,final OnRequestDataListener listener){
				  EditTodoListRqBean bean = new EditTodoListRqBean();
					bean.setTodoListId(todoListId);
					
					BaseRequest request = new BaseRequest();
					request.method = PlanApi.deletePlanTodoList;
					request.extendArgs = bean;
					RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, RequestData.class, new RequestCallback() {
						    @Override
						    public void onSuccess(Object result, int code, String message){
						            if(result!=null){
						                 RequestData data = (RequestData)result;
						                 if(listener!=null){
						             listener.onSuccess(data);
						             }
				            }else{
						             if(listener!=null){
						            listener.onFailed(code, message);
						             }
				         }
				  }
				            @Override
				            public void onFailure(int errorCode, String msg) {
						             if(listener!=null){
						         listener.onFailed(errorCode, msg);
						                }
					}
			 });
	}
			  
			  /**
			   * Fetches the plan list for syncing, with no bean, read as PlanListRspBean.
			   */
			  public static void syncPlanList(final Context context,final OnFindPlanListListener listener) {
				  BaseRequest request = new BaseRequest();
					request.method = PlanApi.syncPlanlist;
					RequestManager.getInstance().requestGet(context, PlanApi.planListUrl, request, PlanListRspBean.class, new RequestCallback() {
				
						@Override
						public void onSuccess(Object result, int code, String message) {
						    if(result!=null){
						        PlanListRspBean bean=(PlanListRspBean)result;
						        if(listener!=null){
						        listener.onSuccess(bean);
						        }
						    }else{
						       if(listener!=null){
						        listener.onFailed(code, message);
						      }
						    }
			 }
						@Override
						public void onFailure(int errorCode, String message) {
							 if(listener!=null){
						       listener.onFailed(errorCode, message);
						}
						}
				});
			 }
	
	/**
	 * Reports a piece of content through requestPost. contentType, the content id and its text,
	 * and the reason all go in ReportContentRqbean.
	 */
	public static void reportContent(final Context context,int contentType,long contentId,String content,String reportDesc,final OnRequestDataListener listener){
		     ReportContentRqbean rqbean = new ReportContentRqbean();
		     rqbean.setContentType(contentType);
		     rqbean.setBeReportContentId(contentId);
		     rqbean.setBeReportContent(content);
		     rqbean.setReportDesc(reportDesc);
		   
		     BaseRequest request = new BaseRequest();
			    request.method = ReportApi.reportContent;
			    request.extendArgs = rqbean;
			    RequestManager.getInstance().requestPost(context, ReportApi.reportUrl, request, RequestData.class, new RequestCallback() {
			      @Override
			      public void onSuccess(Object result, int code, String message){
			              if(result!=null){
				                      RequestData data = (RequestData)result;
				                      if(listener!=null){
				                    	  listener.onSuccess(data);
				                      }
			              }else{
				                      if(listener!=null){
				                    	  listener.onFailed(code, message);
				                      }
			              }
			      }
			      @Override
			      public void onFailure(int errorCode, String msg) {
				                      if(listener!=null){
				                    	  listener.onFailed(errorCode, msg);
				                      }
			      }
			    });
		  }
	
	/**
	 * Reports a plan, possibly as a copy of another. It sends the reported plan's id and title
	 * together with the origin plan's id, title and URL.
	 */
	public static void reportPlan(final Context context,int reportType,long reportPlanId,String reportPlanTitle,long originPlanId,String originPlanTitle,String originUrl,String reportDesc,final OnRequestDataListener listener){
		     ReportPlanRqbean rqbean = new ReportPlanRqbean();
		     rqbean.setReportType(reportType);
		     rqbean.setReportPlanid(reportPlanId);
		     rqbean.setReportPlantitle(reportPlanTitle);
		     rqbean.setOriginPlanid(originPlanId);
		     rqbean.setOriginPlantitle(originPlanTitle);
		     rqbean.setOriginUrl(originUrl);
		     rqbean.setReportDesc(reportDesc);
		   
		     BaseRequest request = new BaseRequest();
			    request.method = ReportApi.reportPlan;
			    request.extendArgs = rqbean;
			    RequestManager.getInstance().requestPost(context, ReportApi.reportUrl, request, RequestData.class, new RequestCallback() {
			      @Override
			      public void onSuccess(Object result, int code, String message){
			              if(result!=null){
				                      RequestData data = (RequestData)result;
				                      if(listener!=null){
				                    	  listener.onSuccess(data);
				                      }
			              }else{
				                      if(listener!=null){
				                    	  listener.onFailed(code, message);
				                      }
			              }
			      }
			      @Override
			      public void onFailure(int errorCode, String msg) {
				                      if(listener!=null){
				                    	  listener.onFailed(errorCode, msg);
				                      }
			      }
			    });
		  }

		  // The older plan screens' calls (MyPlanDetailActivity, MyPlanHomeFragment, RemindMeActivity
		  // and the rest): raw Volley requests to the legacy URLs of DataInterface; replies are plain
		  // JSON, not the body envelope.
		  public static void register(String userid, String username, String password, String deviceid, Listener<JSONObject> listener, ErrorListener errorListener) {
			  // Each value is encoded with enc before joining, so a password containing & cannot
			  // split the form. The reply text is parsed into a JSONObject by jsonObjectOf.
			  legacyPost(DataInterface.getRegisterUrl(), "userid=" + enc(userid) + "&username=" + enc(username) + "&password=" + enc(password) + "&deviceid=" + enc(deviceid), jsonObjectOf(listener), errorListener);
		  }

		  public static void findPlanList(String userid, String year, String myself, Listener<JSONArray> listener, ErrorListener errorListener) {
			  // myself is appended without enc, so the caller must pass a URL-safe value. userid
			  // and year are encoded.
			  legacyArray(DataInterface.getPlanListUrl() + "userid=" + enc(userid) + "&dateyear=" + enc(year) + "&myself=" + myself, listener, errorListener);
		  }

		  public static void findPlanListAttention(String userid, Listener<JSONArray> listener, ErrorListener errorListener) {
			  // Only the user id is sent, and the reply is a JSONArray.
			  legacyArray(DataInterface.getPlanListAttentionUrl() + "userid=" + enc(userid), listener, errorListener);
		  }

		  public static void findPlanYears(String userid, Listener<JSONArray> listener, ErrorListener errorListener) {
			  // Returns the years of userid's plans as a raw JSONArray.
			  legacyArray(DataInterface.getPlanYearsUrl() + "userid=" + enc(userid), listener, errorListener);
		  }

		  public static void deletePlan(String userid, Long planid, Listener<JSONObject> listener, ErrorListener errorListener) {
			  // planid is concatenated directly. A null Long would appear in the URL as the text
			  // null.
			  legacyObject(DataInterface.getDeletePlanUrl() + "userid=" + enc(userid) + "&planid=" + planid, listener, errorListener);
		  }

		  public static void changePlanPermission(int permission, String userid, String planid, Listener<JSONObject> listener, ErrorListener errorListener) {
			  // Unlike the other overload, planid is a String here and passes through enc.
			  legacyObject(DataInterface.getChangePlanPermissionUrl() + "permission=" + permission + "&userid=" + enc(userid) + "&planid=" + enc(planid), listener, errorListener);
		  }

		  public static void findCalendarDayList(String planid, Listener<JSONArray> listener, ErrorListener errorListener) {
			  // The "?" is added here, so getFindCalDayUrl must return a base without a query.
			  // Methods that append parameters directly rely on their base already ending in a
			  // separator.
			  legacyArray(DataInterface.getFindCalDayUrl() + "?planid=" + enc(planid), listener, errorListener);
		  }

		  public static void findPlanUnitList(String planid, Listener<JSONArray> listener, ErrorListener errorListener) {
			  // As in findCalendarDayList, the "?" is supplied here rather than by the base URL.
			  legacyArray(DataInterface.getPlanUnitListUrl() + "?planid=" + enc(planid), listener, errorListener);
		  }

		  public static void addNewPlanUnitRequest(PlanDetailUnit planDetailUnit, Listener<String> listener, ErrorListener errorListener) {
			  // Gson turns the PlanDetailUnit into JSON, and enc makes that JSON safe as the
			  // planunit form field. The listener receives the reply text unparsed.
			  legacyPost(DataInterface.getAddNewPlanUnitUrl(), "planunit=" + enc(new Gson().toJson(planDetailUnit)), listener, errorListener);
		  }

		  public static void deletePlanUnit(Long planUnitId, Listener<JSONObject> listener, ErrorListener errorListener) {
			  // planUnitId is appended without enc, which is fine for digits.
			  legacyObject(DataInterface.getDeletePlanUnitUrl() + "?planunitid=" + planUnitId, listener, errorListener);
		  }

		  public static void addLikeRequest(Like like, Listener<String> listener, ErrorListener errorListener) {
			  // The whole Like object travels as JSON in the like form field, and the reply stays
			  // a String.
			  legacyPost(DataInterface.getAddLikeUrl(), "like=" + enc(new Gson().toJson(like)), listener, errorListener);
		  }

		  public static void findLikeList(String userid, String planid, Listener<JSONArray> listener, ErrorListener errorListener) {
			  // Both ids are Strings here and are encoded.
			  legacyArray(DataInterface.getFindLikeListUrl() + "?userid=" + enc(userid) + "&planid=" + enc(planid), listener, errorListener);
		  }

		  public static void addAttentionPlan(String userid, String username, String planid, Listener<JSONObject> listener, ErrorListener errorListener) {
			  // userid, username and planid are all encoded. The reply is a JSONObject.
			  legacyObject(DataInterface.getAddAttenttionPlanUrl() + "userid=" + enc(userid) + "&username=" + enc(username) + "&planid=" + enc(planid), listener, errorListener);
		  }

		  public static void deleteAttentionPlan(String userid, String planid, Listener<JSONObject> listener, ErrorListener errorListener) {
			  // Reverses addAttentionPlan for the same user and plan.
			  legacyObject(DataInterface.getDeleteAttenttionPlanUrl() + "userid=" + enc(userid) + "&planid=" + enc(planid), listener, errorListener);
		  }

		  public static void findAttentionPlan(String userid, String planid, Listener<JSONObject> listener, ErrorListener errorListener) {
			  // Checks whether userid supervises planid, answered as a JSONObject.
			  legacyObject(DataInterface.getFindAttenttionPlanUrl() + "userid=" + enc(userid) + "&planid=" + enc(planid), listener, errorListener);
		  }

		  public static void findAttentionPlanunitList(String userid, String pageNumber, Listener<JSONArray> listener, ErrorListener errorListener) {
			  // Pages by page number rather than by cursor.
			  legacyArray(DataInterface.getFindAttentionPlanunitListUrl() + "userid=" + enc(userid) + "&pagenumber=" + enc(pageNumber), listener, errorListener);
		  }

		  public static void findRecommendPlanunitList(String pageNumber, Listener<JSONArray> listener, ErrorListener errorListener) {
			  // Pages recommended units by page number and sends no user id.
			  legacyArray(DataInterface.getFindRecommendPlanunitListUrl() + "pagenumber=" + enc(pageNumber), listener, errorListener);
		  }

		  public static void addRemind(Remind remind, Listener<String> listener, ErrorListener errorListener) {
			  // Posts the reminder as JSON in the remind form field.
			  legacyPost(DataInterface.getAddRemindUrl(), "remind=" + enc(new Gson().toJson(remind)), listener, errorListener);
		  }

		  public static void findRemind(String planid, String date, Listener<JSONArray> listener, ErrorListener errorListener) {
			  // date is a String encoded as given, so its format must match the server's.
			  legacyArray(DataInterface.getFindRemindUrl() + "planid=" + enc(planid) + "&date=" + enc(date), listener, errorListener);
		  }

		  public static void findTheDayRemindNum(Long planid, String date, Listener<JSONObject> listener, ErrorListener errorListener) {
			  // planid is concatenated raw, while date is encoded.
			  legacyObject(DataInterface.getFindTheDayRemindNumUrl() + "planid=" + planid + "&date=" + enc(date), listener, errorListener);
		  }

		  /**
		   * A null value becomes an empty string, so the parameter is still present with no value.
		   * URLEncoder encodes "a b&c" as a+b%26c.
		   */
		  private static String enc(String value) {
			  try {
				  return value == null ? "" : URLEncoder.encode(value, "UTF-8");
			  } catch (UnsupportedEncodingException e) {
				  // UTF-8 is always available, so in practice this returns the value unencoded
				  // only in a case that does not occur.
				  return value;
			  }
		  }

		  /**
		   * A GET with a null request body. The listener receives the parsed JSONObject.
		   */
		  private static void legacyObject(String url, Listener<JSONObject> listener, ErrorListener errorListener) {
			  legacyAdd(new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener));
		  }

		  /**
		   * The same as legacyObject, but for replies that are JSON arrays.
		   */
		  private static void legacyArray(String url, Listener<JSONArray> listener, ErrorListener errorListener) {
			  legacyAdd(new JsonArrayRequest(Request.Method.GET, url, null, listener, errorListener));
		  }

		  /**
		   * Adapts a JSONObject listener to a StringRequest. A reply that is not a JSON object is
		   * only logged, and neither listener hears of it, so callers cannot count on a callback.
		   */
		  private static Listener<String> jsonObjectOf(final Listener<JSONObject> listener) {
			  return new Listener<String>() {
				  @Override
				  public void onResponse(String response) {
					  try {
						  listener.onResponse(new JSONObject(response));
					  } catch (org.json.JSONException e) {
						  Log.e(TAG, "not a JSON object: " + response);
					  }
				  }
			  };
		  }

		  /** A form POST; the reply text goes to listener. */
		  private static void legacyPost(String url, final String form, Listener<String> listener, ErrorListener errorListener) {
			  // The form must already be URL-encoded, as the callers ensure with enc. This helper
			  // only sets the content type and the body.
			  legacyAdd(new StringRequest(Request.Method.POST, url, listener, errorListener) {
				  @Override
				  public String getBodyContentType() {
					  // The declared charset matches the UTF-8 bytes that getBody produces, so the
					  // server decodes the form consistently.
					  return "application/x-www-form-urlencoded; charset=UTF-8";
				  }

				  @Override
				  public byte[] getBody() {
					  // Encodes the already-escaped form as UTF-8. Pure ASCII after enc, it yields
					  // one byte per character.
					  return form.getBytes(java.nio.charset.StandardCharsets.UTF_8);
				  }
			  });
		  }

		  /**
		   * Every hand-built request passes through here and gets the same single-attempt,
		   * 15-second policy before joining the ServiceHolder queue.
		   */
		  private static void legacyAdd(Request<?> request) {
			  request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
			  ServiceHolder.getService().add(request);
		  }
}

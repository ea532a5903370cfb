/*
 * Holds shared string keys, message-type tags and two integer values as static fields, read
 * through the class name with no instance. Most fields are not final, so any code can reassign
 * them and every later reader in the process sees the new value.
 */
package com.zensatra.superplan.constant;

public class Constant {

	// User Constant
	/* 用户信息 */
	public static String LOGIN_MSG = "login_msg";
	/**
	 * Like LOGIN_MSG above, these user keys are non-final statics, so reassigning one changes the
	 * key seen by every reader.
	 */
	public static String CRASH_MSG = "crash_msg";
	public static String SP_PLAN_MSG = "plan_msg";
	public static String IS_LOGINING = "is_logining";
	public static String USER_TOKEN = "user_token";
	public static String USER_NAME = "user_name";
	public static String USER_VIP = "user_vip";
	public static String USER_ACCOUNT = "user_account";

	/* 第三方应用微信的AppID */
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

	/**
	 * Both start at 0 and, being non-final, hold whatever value the last writer stored.
	 */
	public static int SOCIAL_ACTIONBAR = 0;
	public static int HOME_ACTIONBAR = 0;

	/* 退出应用时保存的当前播放信息 */
	public static String QUIT_SONG_NAME = "quit_song_name";
	public static String QUIT_SONG_SINGER = "quit_song_singer";
	public static String QUIT_MEDIA_CURRENT_INDEX = "quit_index";

	/**
	 * Unlike the other keys here, these two values are wrapped in '#' characters.
	 */
	public static String COMMENT_USERID = "#comment#";
	public static String LIKE_USERID = "#like#";

	/* 计划首页是否显示完成了的计划标示（用于更新用户已完成计划的状态时使用，以显示计划的完成状态） */
	public static String PLANHOME_ISSHOW_COMPLETED_PLAN = "planhome_isshow_commpleted_plan";

	// Push Message (public)
	/* 验证添加好友的消息 */
	public static final String MESSAGE_TYPE_VERIFY_ADD_FRIEND = "message_type_verify_add_friend";
	/* 同意添加好友的消息 */
	public static final String MESSAGE_TYPE_VERIFY_ADD_FRIEND_AGREET = "message_type_verify_add_friend_agreet";
	/* 聊天的消息 */
	public static final String MESSAGE_TYPE_CHAT = "message_type_chat";
	/* 聊天的评论消息 */
	public static final String MESSAGE_TYPE_CHAT_COMMENT = "message_type_chat_comment";
	/* 邀请关注计划的消息 */
	public static final String MESSAGE_TYPE_INVITEATTENTION_PLAN = "invite_attention_plan";
	/* 提醒消息 */
	public static final String MESSAGE_TYPE_REMIND = "message_type_remind";

}

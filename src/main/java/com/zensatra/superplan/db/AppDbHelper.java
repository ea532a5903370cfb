/*
 * Defines the SQLite schema for the local store and migrates older files to it. The framework
 * calls onCreate when the file has no schema yet and onUpgrade when the stored version is lower
 * than 3. Both paths end in createVersion3, so a fresh install and an upgraded one reach the same
 * tables and columns. onCreate must build the base tables first, because createVersion3 alters
 * plandetail and would fail if that table were missing.
 */
package com.zensatra.superplan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local database file "song.db" at schema version 3. Each DAO builds its own helper on
 * the context it is given. Version 3 adds the tables and plandetail columns of the app.db DAOs.
 */
public class AppDbHelper extends SQLiteOpenHelper {

	/**
	 * The version passed here is compared with the one stored in the file on the first
	 * getReadableDatabase or getWritableDatabase call. Raising it is what makes onUpgrade run on
	 * existing installs, and any raise needs a matching branch there.
	 */
	public AppDbHelper(Context context) {
		super(context, "song.db", null, 3);
	}

	/**
	 * Runs once, inside a transaction the framework opens, when the file holds no schema. Apart
	 * from the integer keys, alarm_active and remind's unread, every column here is declared as
	 * varchar, so numbers such as planid and permission come back as strings that the DAOs parse
	 * themselves.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 添加好友列表表
		db.execSQL("create table friend (_id integer primary key autoincrement, "
				+ "                        userid varchar(32) unique, "
				+ "                         beizhuname varchar(32), "
				+ "                         isnew varchar(32), "
				+ "                         username varchar(32))");

		// 聊天主列表
		db.execSQL("create table chatlistinfo (_id integer primary key autoincrement, "
				+ "                        otheruserid varchar(32), "
				+ "                         thisuserid varchar(32), "
				+ "                         username varchar(32), "
				+ "                         lastchatcontent varchar(255), "
				+ "                         unreadcount varchar(16), "
				+ "                         iconcacheurl varchar(32))");

		// 某个好友聊天详细列表
		db.execSQL("create table chatdetailinfo (_id integer primary key autoincrement, "
				+ "                        otheruserid varchar(32), "
				+ "                         thisuserid varchar(32), "
				+ "                         username varchar(32), "
				+ "                         chatcontent varchar(255), "
				+ "                         infotype varchar(32), "
				+ "                         time varchar(16), "
				+ "                         sendstate varchar(16), "
				+ "                         issender varchar(16))");

		// 计划详细信息
		db.execSQL("create table plandetail (_id integer primary key autoincrement, "
				+ "                        planid varchar(32) NOT NULL, "
				+ "                         title varchar(32), "
				+ "                         userid varchar(32), "
				+ "                         contentdescribe varchar(512), "
				+ "                         timepct varchar(16), "
				+ "                         workpct varchar(16), "
				+ "                         starttime varchar(16), "
				+ "                         endtime varchar(16), "
				+ "                         permission varchar(32), "
				+ "                        surfaceplot varchar(64), "
				+ "                        surfaceicon varchar(64), "
				+ "                        createtime varchar(32), "
				+ "                        attentionCount varchar(32), "
				+ "                        UNIQUE (planid))");

		// 提醒消息
		db.execSQL("create table remind (_id integer primary key autoincrement, "
				+ "                        userid varchar(32), "
				+ "                        planid varchar(32), "
				+ "                         username varchar(32), "
				+ "                        date varchar(32), "
				+ "                        time varchar(32), "
				+ "                         content varchar(255), "
				+ "                         unread int(4) not null default '0')");

		// unread=1提醒未读
		// 评论消息
		db.execSQL("create table comment (_id integer primary key autoincrement, "
				+ "                        userid varchar(32), "
				+ "                        userName varchar(32), "
				+ "                        planid varchar(32), "
				+ "                        planunitid varchar(64), "
				+ "                         commentid varchar(32), "
				+ "                         content varchar(255), "
				+ "                         replyUserid varchar(32))");
		// 关注信息
		db.execSQL("create table myattentionplan (_id integer primary key autoincrement, "
				+ "                        userid varchar(32), "
				+ "                        username varchar(32), "
				+ "                        planid varchar(32))");

		// 闹钟信息
		db.execSQL("create table alarm (_id integer primary key autoincrement, "
				+ "                        planid varchar(32) NOT NULL, "
				+ "                         alarm_name varchar(32), "
				+ "                         alarm_time varchar(32), "
				+ "                         alarm_active INTEGER NOT NULL, "
				+ "                         UNIQUE (planid))");

		// Must follow the create table plandetail statement above, because createVersion3 adds
		// columns to that table. Calling it here keeps new installs identical to databases
		// upgraded from an older version.
		createVersion3(db);
	}

	/** The plandetail columns and tables that the app.db DAOs read and write. */
	private void createVersion3(SQLiteDatabase db) {
		// Each entry is a column name plus its type, pasted straight into an alter statement.
		// These columns are null in every plandetail row that existed before the upgrade, and
		// PlanDetailDao.add never writes them.
		String[] planColumns = {"planGroupId integer", "userIcon varchar(255)", "likeCount integer", "inSquare integer",
				"planTypeId integer", "planTypeName varchar(32)", "chargeType integer", "amountMoney real",
				"buyersNum integer", "multipleMember integer", "isMember integer", "isPay integer"};
		// SQLite's ALTER TABLE adds one column per statement, so the loop issues twelve separate
		// statements. A second add of the same column fails, so this method must run only once per
		// database.
		for (String column : planColumns) {
			db.execSQL("alter table plandetail add column " + column);
		}
		// None of the tables created from here on declares a unique key, so duplicate rows are
		// possible unless callers check first.
		db.execSQL("create table plan_group (_id integer primary key autoincrement, userid varchar(32), "
				+ "groupId varchar(32), createTime varchar(32), groupName varchar(64))");
		db.execSQL("create table planNewmsg (_id integer primary key autoincrement, planid varchar(32), count integer)");
		db.execSQL("create table mysuperviseplan (_id integer primary key autoincrement, planid varchar(32), unreadNum integer)");
		db.execSQL("create table chatdetailiteminfo (_id integer primary key autoincrement, chatid varchar(64), "
				+ "otheruserid varchar(32), thisuserid varchar(32), username varchar(32), chatcontent text, "
				+ "time varchar(32), issender varchar(16), infotype varchar(32), sendstate varchar(16))");
		db.execSQL("create table note_folder (_id integer primary key autoincrement, userid varchar(32), noteCount integer, "
				+ "folderId varchar(32), folderTitle varchar(255), folderColor integer, createTime varchar(32), updateTime varchar(32))");
		db.execSQL("create table myNote (_id integer primary key autoincrement, userid varchar(32), noteId varchar(32), "
				+ "parentId varchar(32), editBeanId varchar(32), folderId varchar(32), noteColor integer, createTime varchar(32), "
				+ "updateTime varchar(32), noteTitle text, content text, jsonContent text, scrollY integer, noteAttrListJson text, "
				+ "annotationListJson text, shared integer, permission integer, orderId integer, fullLoad integer, notePrice real)");
		db.execSQL("create table note_recorder (_id integer primary key autoincrement, recorderId varchar(32), "
				+ "noteId varchar(32), operate varchar(16))");
		db.execSQL("create table session (_id integer primary key autoincrement, sessionid varchar(64), userid varchar(32), "
				+ "icon varchar(255), title varchar(64), additional text, updateTime varchar(32), newMsgnumber integer, "
				+ "sessionType varchar(32))");
		db.execSQL("create table system_message (_id integer primary key autoincrement, message text, "
				+ "createTime varchar(32), msgType integer)");
	}

	/**
	 * Called when the stored version is below 3. The branches are cumulative, not exclusive: from
	 * version 1 both run, so alarm is created and then createVersion3 adds the rest; from version
	 * 2 only the second runs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This statement is a copy of the one in onCreate. The two must stay in step, or upgraded
		// and fresh databases would differ in the alarm table.
		if (oldVersion < 2) {
			db.execSQL("create table alarm (_id integer primary key autoincrement, "
					+ "                        planid varchar(32) NOT NULL, "
					+ "                         alarm_name varchar(32), "
					+ "                         alarm_time varchar(32), "
					+ "                         alarm_active INTEGER NOT NULL, "
					+ "                         UNIQUE (planid))");
		}
		// newVersion is not consulted; every step needed to reach version 3 is keyed only on
		// oldVersion.
		if (oldVersion < 3) {
			createVersion3(db);
		}
	}

}

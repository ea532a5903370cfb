package com.zensatra.superplan.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensatra.superplan.db.AppDbHelper;

/**
 * Unread counts of the chat list (table chatlistinfo), one row per other user id.
 */
public class ChatListInfoDao {
	private AppDbHelper helper;

	public ChatListInfoDao(Context context) {
		helper = new AppDbHelper(context);
	}

	/** The stored unread count as text, or null when the conversation has no row. */
	public String getChatListUnreadsByid(String otherUserid) {
		String unreads = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select unreadcount from chatlistinfo where otheruserid=?", new String[]{otherUserid});
		if (cursor.moveToNext()) {
			unreads = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return unreads;
	}

	/** Sets the unread count; the row is created when the conversation has none yet. */
	public void updateChatListUnreadsByid(String unreads, String otherUserid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select _id from chatlistinfo where otheruserid=?", new String[]{otherUserid});
		boolean exists = cursor.moveToNext();
		cursor.close();
		if (exists) {
			db.execSQL("update chatlistinfo set unreadcount=? where otheruserid=?", new Object[]{unreads, otherUserid});
		} else {
			db.execSQL("insert into chatlistinfo (otheruserid,unreadcount) values (?,?)", new Object[]{otherUserid, unreads});
		}
		db.close();
	}
}

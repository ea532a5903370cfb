package com.zensatra.superplan.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensatra.superplan.db.AppDbHelper;
import com.zensatra.superplan.db.model.Remind;

import java.util.ArrayList;
import java.util.List;

/**
 * Reminder messages. unread is 1 for a new reminder and 0 once it has been read.
 */
public class RemindDao {
	private Context context;
	private AppDbHelper helper;

	public RemindDao(Context context) {
		super();
		this.context = context;
		helper = new AppDbHelper(context);
	}

	public void add(Remind remind) {

		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// New reminders are always stored with unread=1, replacing the column default of 0.
			db.execSQL("insert into remind (userid,username,planid,date,time,content,unread) values (?,?,?,?,?,?,?)",
							new Object[] { remind.getUserid(),
							remind.getUsername(),
							remind.getPlanid(),
							remind.getDate(),
							remind.getTime(),
							remind.getContent(), 1 });

		}
		db.close();
	}
	
	/**
	 * Returns only rows still marked unread. Reading them does not change their state;
	 * resetReadState does that.
	 */
	public List<Remind> findUnreadRemind(){
		List<Remind> remindList=new ArrayList<Remind>();
		SQLiteDatabase db=helper.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor=db.rawQuery("select * from remind where unread=1", null);
			while(cursor.moveToNext()){
				Remind remind=new Remind();
				String userid=cursor.getString(cursor.getColumnIndex("userid"));
				String username=cursor.getString(cursor.getColumnIndex("username"));
				String planid=cursor.getString(cursor.getColumnIndex("planid"));
				String date=cursor.getString(cursor.getColumnIndex("date"));
				String time=cursor.getString(cursor.getColumnIndex("time"));
				String content=cursor.getString(cursor.getColumnIndex("content"));
				
				remind.setUserid(userid);
				remind.setUsername(username);
				remind.setPlanid(planid);
				remind.setDate(date);
				remind.setTime(time);
				remind.setContent(content);
				
				remindList.add(remind);
				
			}
			cursor.close();
		}
		db.close();
		
		return remindList;
	}
	
	/**
	 *重置阅读状态为 已读状态  0
	 */
	public void resetReadState(String planid){
		// Marks every reminder of this plan as read, so the next findUnreadRemind no longer
		// returns them. An unknown planid changes nothing.
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("update remind set unread=0 where planid=?", new Object[] { planid});

		}
		db.close();
	}

}

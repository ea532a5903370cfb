/*
 * Stores one alarm per plan in the alarm table and converts rows back into Alarm objects. Every
 * method opens its own connection from the helper and closes it before returning, so no connection
 * stays open between calls.
 */
package com.zensatra.superplan.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensatra.superplan.alarm.Alarm;
import com.zensatra.superplan.db.AppDbHelper;

import java.util.ArrayList;
import java.util.List;

public class AlarmDao {
	private Context context;
	private AppDbHelper helper;

	public AlarmDao(Context context) {
		super();
		this.context = context;
		helper = new AppDbHelper(context);
	}

	/**
	 * planid is unique in the table, so a second insert for the same plan makes execSQL throw
	 * SQLException; an existing plan's alarm has to go through update instead.
	 */
	public void add(Alarm alarm) {

		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("insert into alarm (planid,alarm_name,alarm_time,alarm_active) values (?,?,?,?)",
							new Object[] { alarm.getPlanid(),
							alarm.getAlarmName(),
							alarm.getAlarmTimeString(),
							alarm.getAlarmActive() });
		}
		db.close();
	}

	/**
	 * Returns an empty list when the table has no rows. With no order by, the order of the result
	 * is whatever SQLite gives.
	 */
	public List<Alarm> findAll() {
		List<Alarm> alarms = new ArrayList<Alarm>();
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from alarm", null);
			while (cursor.moveToNext()) {
				Alarm alarm = new Alarm();
				String planid = cursor.getString(cursor
						.getColumnIndex("planid"));
				String alarm_name = cursor.getString(cursor
						.getColumnIndex("alarm_name"));
				String alarm_time = cursor.getString(cursor
						.getColumnIndex("alarm_time"));
				int alarm_active = cursor.getInt(cursor
						.getColumnIndex("alarm_active"));
				alarm.setPlanid(planid);
				alarm.setAlarmName(alarm_name);
				alarm.setAlarmTime(alarm_time);
				// Only the stored value 1 maps to true; 0 or any other number reads as false.
				alarm.setAlarmActive(alarm_active == 1 ? true : false);
				alarms.add(alarm);

			}
			cursor.close();
		}
		db.close();
		return alarms;

	}

	/**
	 * Returns null when no alarm has this planid. The loop body returns on the first row, the only
	 * one the unique key allows. It closes the cursor and connection itself because the closing
	 * code after the loop is skipped.
	 */
	public Alarm findAlarm(String planid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select * from alarm where planid=?", new String[]{planid});
			while (cursor.moveToNext()) {
				Alarm alarm = new Alarm();
				String alarm_name = cursor.getString(cursor
						.getColumnIndex("alarm_name"));
				String alarm_time = cursor.getString(cursor
						.getColumnIndex("alarm_time"));
				int alarm_active = cursor.getInt(cursor
						.getColumnIndex("alarm_active"));
				alarm.setPlanid(planid);
				alarm.setAlarmName(alarm_name);
				alarm.setAlarmTime(alarm_time);
				alarm.setAlarmActive(alarm_active == 1 ? true : false);
				cursor.close();
				db.close();
				return alarm;
			}
			cursor.close();
		}
		db.close();
		return null;

	}

	/**
	 * 更改闹钟
	 * 
	 * @param alarm
	 */
	public void update(Alarm alarm) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// A planid with no stored alarm matches no row, so nothing changes and no error is
			// raised.
			db.execSQL("update alarm set alarm_name=?,alarm_time=?,alarm_active=? where planid=?",
					new Object[] { alarm.getAlarmName(),
					alarm.getAlarmTimeString(),
					alarm.getAlarmActive(), alarm.getPlanid() });
		}
		db.close();
	}
	
	public void delete(String planid){
    	SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from alarm where planid=?", new Object[] { planid });
		}
		db.close();
    }

}

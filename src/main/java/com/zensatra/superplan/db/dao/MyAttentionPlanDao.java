/*
 * Records which plans a user follows in the myattentionplan table. add inserts a row without
 * checking, so callers can first ask isHave whether a given plan and user pair is already stored.
 * delete drops a plan for all users at once. Each method opens and closes its own connection.
 */
package com.zensatra.superplan.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensatra.superplan.db.AppDbHelper;
import com.zensatra.superplan.db.model.AttentionPlan;

import java.util.ArrayList;
import java.util.List;

public class MyAttentionPlanDao {
	private Context context;
	private AppDbHelper helper;

	public MyAttentionPlanDao(Context context) {
		super();
		this.context = context;
		helper = new AppDbHelper(context);
	}

	public void add(AttentionPlan attentionPlan) {

		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// The table has no unique key, so calling this twice for one pair stores two rows.
			db.execSQL("insert into myattentionplan (userid,username,planid) values (?,?,?)",
							new Object[] { attentionPlan.getUserid(),
							 attentionPlan.getUsername(),
							 attentionPlan.getPlanid() });

		}
		db.close();
	}
	
	public void delete(String planid){
    	SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// Matches on planid alone, so rows for this plan under any userid are removed.
			db.execSQL("delete from myattentionplan where planid=?", new Object[] { planid });
		}
		db.close();
    }
	
	public boolean isHave(String planid,String userid){
		boolean result=false;
		SQLiteDatabase db=helper.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor=db.rawQuery("select * from myattentionplan where planid=? and userid=?", new String[]{planid,userid});
			// One matching row is enough; the cursor is not read further.
			if(cursor.moveToNext())
				result=true;
			cursor.close();
		}
		db.close();
		return result;
	}
	
	public List<AttentionPlan> findAttentionPlanList(){
		
		List<AttentionPlan> attentionPlans=new ArrayList<AttentionPlan>();
		SQLiteDatabase db=helper.getReadableDatabase();
		if(db.isOpen()){
			// Reads the rows of every user, not just one, and returns an empty list when there are
			// none.
			Cursor cursor=db.rawQuery("select * from myattentionplan", null);
			while(cursor.moveToNext()){
				AttentionPlan attentionPlan=new AttentionPlan();
				String userid=cursor.getString(cursor.getColumnIndex("userid"));
				String username=cursor.getString(cursor.getColumnIndex("username"));
				String planid=cursor.getString(cursor.getColumnIndex("planid"));
				
				attentionPlan.setUserid(userid);
				attentionPlan.setUsername(username);
				attentionPlan.setPlanid(planid);
				
				attentionPlans.add(attentionPlan);
			}
			cursor.close();
		}
		db.close();
		
		return attentionPlans;
	}

}

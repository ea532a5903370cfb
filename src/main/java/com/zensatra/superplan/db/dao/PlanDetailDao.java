/*
 * Caches plan details in the plandetail table, keyed by planid, and maps rows to PlanDetail
 * objects. add relies on isHave to skip plans already stored, and the update methods change
 * selected columns of an existing row. The find methods parse the text columns back into numbers.
 * Each method opens and closes its own connection, so add, which calls isHave first, opens the
 * database twice per insert.
 */
package com.zensatra.superplan.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensatra.superplan.db.AppDbHelper;
import com.zensatra.superplan.db.model.PlanDetail;

import java.util.ArrayList;
import java.util.List;

public class PlanDetailDao {
	private Context context;
	private AppDbHelper helper;
	public PlanDetailDao(Context context) {
		super();
		this.context = context;
		helper=new AppDbHelper(context);
	}
	
	
	public void add(PlanDetail plan){
		
		// The planid is converted to its string form for the lookup. Checking first avoids the
		// SQLException the unique planid key would raise on a repeat insert. As a result, adding a
		// plan that is already stored changes nothing and does not refresh its values.
		if(!isHave(plan.getPlanid() + "")){
			SQLiteDatabase db=helper.getWritableDatabase();
			if(db.isOpen()){
				// Only the thirteen original columns are written; the columns added in schema
				// version 3 stay null for rows inserted here.
				db.execSQL(
						"insert into plandetail (planid,userid,title,contentdescribe,timepct,workpct,starttime,endtime,permission,surfaceplot,surfaceicon,createtime,attentionCount) values (?,?,?,?,?,?,?,?,?,?,?,?,?)", 
						new Object[]{plan.getPlanid(),
						plan.getUserid(),
						plan.getTitle(),
						plan.getContentdescribe(),
						plan.getTimepct(),
						plan.getWorkpct(),
						plan.getStarttime(),
						plan.getEndtime(),
						plan.getPermission(),
						plan.getSurfaceplot(),
						plan.getSurfaceicon(),
						plan.getCreatetime(),
						plan.getAttentionCount()});
			}
			db.close();
		}
	}
	
	/**
	 * 更新当前时间百分比
	 * @param planid
	 * @param timepct
	 */
	public void updateTimepct(String planid,String timepct){
		SQLiteDatabase db=helper.getWritableDatabase();
		if(db.isOpen()){
			// If no row has this planid nothing changes; timepct is stored as the given text.
			db.execSQL("update plandetail set timepct=? where planid=?", new Object[]{timepct,planid});
		}
		db.close();
	}
	
	/**
	 *根据返回的数据，更新数据库中的数据 
	 * 
	 */
	public void updatePlanDetail(PlanDetail plan){
		SQLiteDatabase db=helper.getWritableDatabase();
		if(db.isOpen()){
			// Only these four columns are overwritten; title, times, percentages and the other
			// fields keep their stored values.
			db.execSQL("update plandetail set surfaceplot=?,surfaceicon=?,contentdescribe=?,permission=? where planid=?", new Object[]{
					plan.getSurfaceplot(),plan.getSurfaceicon(),plan.getContentdescribe(),plan.getPermission(),plan.getPlanid()
			});
		}
		db.close();
		
	}

	public List<PlanDetail> findAllPlanDetailList() {
		List<PlanDetail> planDetailList=new ArrayList<PlanDetail>();
		SQLiteDatabase db=helper.getReadableDatabase();
		
		if(db.isOpen()){
			// createtime is varchar, so the descending order follows string comparison: for
			// example "9" sorts before "10" because the character 9 is greater than 1.
			Cursor cursor=db.rawQuery("select * from plandetail order by createtime desc", null);
			while(cursor.moveToNext()){
				PlanDetail info=new PlanDetail();
				
				String planid=cursor.getString(cursor.getColumnIndex("planid"));
				String userid=cursor.getString(cursor.getColumnIndex("userid"));
				String title=cursor.getString(cursor.getColumnIndex("title"));
				String contentdescribe=cursor.getString(cursor.getColumnIndex("contentdescribe"));
				String timepct=cursor.getString(cursor.getColumnIndex("timepct"));
				String workpct=cursor.getString(cursor.getColumnIndex("workpct"));
				String starttime=cursor.getString(cursor.getColumnIndex("starttime"));
				String endtime=cursor.getString(cursor.getColumnIndex("endtime"));
				String permission=cursor.getString(cursor.getColumnIndex("permission"));
				String surfaceplot=cursor.getString(cursor.getColumnIndex("surfaceplot"));
				String surfaceicon=cursor.getString(cursor.getColumnIndex("surfaceicon"));
				String createtime=cursor.getString(cursor.getColumnIndex("createtime"));
				String attentionCount=cursor.getString(cursor.getColumnIndex("attentionCount"));
				
				// Both parses throw NumberFormatException on a null or non-numeric value, which
				// ends the loop with an exception instead of returning a partial list.
				info.setPlanid(Long.valueOf(planid));
				info.setUserid(userid);
				info.setTitle(title);
				info.setContentdescribe(contentdescribe);
				info.setTimepct(timepct);
				info.setWorkpct(workpct);
				info.setStarttime(starttime);
				info.setEndtime(endtime);
				info.setPermission(Integer.parseInt(permission));
				info.setSurfaceplot(surfaceplot);
				info.setSurfaceicon(surfaceicon);
				info.setCreatetime(createtime);
				info.setAttentionCount(attentionCount);
				
				planDetailList.add(info);
			}
			cursor.close();
		}
		db.close();
		
		return planDetailList;
	}
	
    /**
     * Returns null when no row matches. The first row is returned from inside the loop after the
     * method closes the cursor and connection itself; the unique key allows no second row. Unlike
     * findAllPlanDetailList it does not read attentionCount, so that field stays at the PlanDetail
     * default.
     */
    public PlanDetail findPlanDetail(String planid) {
    	
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select * from plandetail where planid=?", new String[]{planid});
			while (cursor.moveToNext()) {
				PlanDetail info = new PlanDetail();
				String userid = cursor.getString(cursor
						.getColumnIndex("userid"));
				String title = cursor.getString(cursor
						.getColumnIndex("title"));
				String contentdescribe = cursor.getString(cursor
						.getColumnIndex("contentdescribe"));
				String timepct = cursor.getString(cursor
						.getColumnIndex("timepct"));
				String workpct = cursor.getString(cursor
						.getColumnIndex("workpct"));
				String starttime = cursor.getString(cursor
						.getColumnIndex("starttime"));
				String endtime = cursor.getString(cursor
						.getColumnIndex("endtime"));
				String permission = cursor.getString(cursor
						.getColumnIndex("permission"));
				String surfaceplot = cursor.getString(cursor
						.getColumnIndex("surfaceplot"));
				String surfaceicon = cursor.getString(cursor
						.getColumnIndex("surfaceicon"));
				String createtime = cursor.getString(cursor
						.getColumnIndex("createtime"));

				// planid comes from the argument, not the cursor, so it must parse as a long or
				// NumberFormatException is thrown.
				info.setPlanid(Long.valueOf(planid));
				info.setUserid(userid);
				info.setTitle(title);
				info.setContentdescribe(contentdescribe);
				info.setTimepct(timepct);
				info.setWorkpct(workpct);
				info.setStarttime(starttime);
				info.setEndtime(endtime);
				info.setPermission(Integer.parseInt(permission));
				info.setSurfaceplot(surfaceplot);
				info.setSurfaceicon(surfaceicon);
				info.setCreatetime(createtime);
				cursor.close();
				db.close();

				return info;

			}
			cursor.close();
		}
		db.close();
		return null;
    }
    
    /**
     * 清空所有数据
     */
    public void deleteAll(){
    	SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// The bound 1 makes the condition 1=1 true for every row, so the table is emptied. A
			// delete does not reset the autoincrement counter.
			db.execSQL("delete from plandetail where 1=?", new Object[] { 1 });
		}
		db.close();
    }
    
    /**
     * 根据planid删除计划
     */
    public void deletePlanByid(String planid){
    	SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// The unique key means at most one row is removed.
			db.execSQL("delete from plandetail where planid=?", new Object[] { planid });
		}
		db.close();
    }
    
    public boolean isHave(String planid){
    	boolean ishave=false;
    	SQLiteDatabase db = helper.getReadableDatabase();
		if (db.isOpen()) {
			// Selects whole rows though only existence is used; the first moveToNext decides the
			// result.
			Cursor cursor = db.rawQuery("select * from plandetail where planid=?", new String[]{planid});
			if(cursor.moveToNext()){
				ishave=true;
			}
			cursor.close();
		}
		db.close();
		return ishave;
    }
	
	
}

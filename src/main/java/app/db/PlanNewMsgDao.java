package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensatra.superplan.db.AppDbHelper;

/**
 * 计划新消息数量记录DAO
 */
public class PlanNewMsgDao {
    private AppDbHelper dbHelper;

    public PlanNewMsgDao(Context context) {
        dbHelper = new AppDbHelper(context);
    }

    //保存一个计划的新消息计数，已存在时计数+1
    public void save(Long planId, int count) {
        // The count argument is used only for the first insert. For an existing row, save adds
        // exactly 1 regardless of count.
        if (exists(planId)) {
            increaseCount(planId);
        } else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db.isOpen()) {
                db.execSQL("insert into planNewmsg (planid,count) values (?,?)", new Object[]{planId, count});
            }
            db.close();
        }
    }

    //清空某个计划的新消息计数
    public void resetCount(Long planId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // The row is kept with count 0, so the next save increments it to 1 instead of
            // inserting a new row.
            db.execSQL("update planNewmsg set count=0 where planid=?", new Object[]{planId});
        }
        db.close();
    }

    //获取新消息总数
    public int getTotalCount() {
        int totalCount = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            // Sums count over all plans. Reset rows add 0, and an empty table gives 0.
            Cursor cursor = db.rawQuery("select * from planNewmsg", null);
            while (cursor.moveToNext()) {
                cursor.getString(cursor.getColumnIndex("planid"));
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                totalCount += count;
            }
            cursor.close();
        }
        db.close();
        return totalCount;
    }

    //获取计划的新消息数量
    public int getCount(Long planId) {
        int planCount = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from planNewmsg where planid=?", new String[]{String.valueOf(planId)});
            while (cursor.moveToNext()) {
                // Returns 0 when the plan has no row. If several rows match, the last one read
                // wins.
                planCount = cursor.getInt(cursor.getColumnIndex("count"));
            }
            cursor.close();
        }
        db.close();
        return planCount;
    }

    //计划新消息计数+1
    public void increaseCount(Long planId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // When the plan has no row, this matches nothing and no row is created.
            db.execSQL("update planNewmsg set count=count+1 where planid=?", new Object[]{planId});
        }
        db.close();
    }

    public boolean exists(Long planId) {
        boolean exists = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from planNewmsg where planid=?", new String[]{String.valueOf(planId)});
            if (cursor.moveToNext()) {
                exists = true;
            }
            cursor.close();
        }
        db.close();
        return exists;
    }

}

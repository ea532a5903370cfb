/*
 * Caches an unread count per supervised plan in the local table mysuperviseplan, one planid and
 * unreadNum per row. insert never checks for an existing row. A caller can use exists or
 * queryByPlanId first and then choose between insert and updateUnreadNum. Each method opens its
 * own database handle and closes it before returning.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensatra.superplan.db.model.SupervisionPlan;

import java.util.ArrayList;
import java.util.List;

import com.zensatra.superplan.db.AppDbHelper;

public class SupervisionPlanDao {
    private AppDbHelper dbHelper;

    public SupervisionPlanDao(Context context) {
        this.dbHelper = new AppDbHelper(context);
    }

    public void insert(SupervisionPlan sharePlan) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        if (database.isOpen()) {
            // planid is bound as a Long and read back later as a string, which is then parsed.
            database.execSQL("insert into mysuperviseplan (unreadNum,planid) values (?,?)", new Object[]{Integer.valueOf(sharePlan.getUnreadNum()), sharePlan.getPlanid()});
        }
        database.close();
    }

    public void deleteAll() {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        if (database.isOpen()) {
            // The 1=1 condition matches every row, so all cached plans are removed.
            database.execSQL("delete from mysuperviseplan where 1=1");
        }
        database.close();
    }

    public void deleteByPlanId(Long planid) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        if (database.isOpen()) {
            database.execSQL("delete from mysuperviseplan where planid=?", new Object[]{planid});
        }
        database.close();
    }

    public List<SupervisionPlan> queryAll() {
        List<SupervisionPlan> list = new ArrayList<>();
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        if (readableDatabase.isOpen()) {
            Cursor c = readableDatabase.rawQuery("select * from mysuperviseplan", null);
            while (c.moveToNext()) {
                SupervisionPlan sharePlan = new SupervisionPlan();
                int i = c.getInt(c.getColumnIndex("unreadNum"));
                sharePlan.setUnreadNum(i);
                String planid = c.getString(c.getColumnIndex("planid"));
                // Long.parseLong throws NumberFormatException if the stored planid is null or not
                // a decimal number.
                sharePlan.setPlanid(Long.parseLong(planid));
                list.add(sharePlan);
            }
            c.close();
        }
        readableDatabase.close();
        return list;
    }

    public SupervisionPlan queryByPlanId(Long planid) {
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        SupervisionPlan noteFolder = null;
        if (readableDatabase.isOpen()) {
            // The Long is turned into its decimal string for binding; a null planid becomes the
            // text "null".
            Cursor c = readableDatabase.rawQuery("select * from mysuperviseplan where planid=?", new String[]{"" + planid});
            // Returns null when no row matches. With duplicate planid rows, the last one read
            // wins.
            while (c.moveToNext()) {
                noteFolder = new SupervisionPlan();
                int i = c.getInt(c.getColumnIndex("unreadNum"));
                noteFolder.setUnreadNum(i);
                String planid2 = c.getString(c.getColumnIndex("planid"));
                noteFolder.setPlanid(Long.parseLong(planid2));
            }
            c.close();
        }
        readableDatabase.close();
        return noteFolder;
    }

    public boolean exists(Long planid) {
        boolean z = false;
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        if (readableDatabase.isOpen()) {
            Cursor c = readableDatabase.rawQuery("select * from mysuperviseplan where planid=?", new String[]{"" + planid});
            // A single moveToNext is enough: any matching row makes the result true.
            if (c.moveToNext()) {
                z = true;
            }
            c.close();
        }
        readableDatabase.close();
        return z;
    }

    public void updateUnreadNum(SupervisionPlan sharePlan) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        if (database.isOpen()) {
            // Only unreadNum changes. If no row has this planid nothing is written, and no row is
            // created.
            database.execSQL("update mysuperviseplan set unreadNum=? where planid=?", new Object[]{Integer.valueOf(sharePlan.getUnreadNum()), sharePlan.getPlanid()});
        }
        database.close();
    }

}

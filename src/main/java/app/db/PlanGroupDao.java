package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensatra.superplan.bean.model.PlanGroup;

import java.util.ArrayList;
import java.util.List;

import com.zensatra.superplan.db.AppDbHelper;

/**
 * Each method opens its own database handle and closes it before returning.
 */
public class PlanGroupDao {

    private AppDbHelper dbHelper;

    public PlanGroupDao(Context context) {
        dbHelper = new AppDbHelper(context);
    }

    public void save(PlanGroup group) {
        // Insert-or-update is keyed on groupId through a separate existence check.
        if (existsByGroupId(group.getGroupId() + "")) {
            update(group);
        } else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db.isOpen()) {
                db.execSQL("insert into plan_group (userid,groupId,createTime,groupName) values (?,?,?,?)", new Object[]{
                        group.getUserid(),
                        group.getGroupId(),
                        group.getCreateTime(),
                        group.getGroupName()
                });
            }
            db.close();
        }
    }

    public void deleteByGroupId(String groupId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Plans in plandetail that point to this group keep their planGroupId.
            db.execSQL("delete from plan_group where groupId=?", new Object[]{groupId});
        }
        db.close();
    }

    public List<PlanGroup> queryByUserId(String userId) {
        List<PlanGroup> planGroupList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            // Lowercase createtime matches the createTime column because SQLite column names are
            // case-insensitive. The oldest group comes first.
            Cursor cursor = db.rawQuery("select * from plan_group where userid=? order by createtime asc", new String[]{userId});
            while (cursor.moveToNext()) {
                PlanGroup planGroup = new PlanGroup();
                String userid = cursor.getString(cursor.getColumnIndex("userid"));
                String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
                String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                String groupName = cursor.getString(cursor.getColumnIndex("groupName"));

                planGroup.setUserid(userid);
                // A NULL groupId throws NumberFormatException and aborts the query.
                planGroup.setGroupId(Long.parseLong(groupId));
                planGroup.setCreateTime(createTime);
                planGroup.setGroupName(groupName);
                planGroupList.add(planGroup);
            }
            cursor.close();
        }
        db.close();
        return planGroupList;
    }

    public boolean existsByGroupId(String id) {
        boolean exists = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from plan_group where groupId=?", new String[]{id});
            if (cursor.moveToNext()) {
                exists = true;
            }
            cursor.close();
        }
        db.close();
        return exists;
    }

    public void updateGroupOfPlan(String planId, String groupId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // This writes the plandetail table, not plan_group. It moves one plan to another group
            // and leaves the group rows untouched.
            db.execSQL("update plandetail set planGroupId=? where planid=?", new Object[]{
                    groupId,
                    planId
            });
        }
        db.close();
    }

    public void update(PlanGroup group) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // groupId is only used as the key here and cannot be changed by this method.
            db.execSQL("update plan_group set userid=?,createTime=?,groupName=? where groupId=?", new Object[]{
                    group.getUserid(),
                    group.getCreateTime(),
                    group.getGroupName(),
                    group.getGroupId()
            });
        }
        db.close();
    }
}

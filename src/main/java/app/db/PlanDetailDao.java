package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.utils.DateTimeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import cache.CacheStore;
import com.zensatra.superplan.db.AppDbHelper;
import app.util.AppPrefs2;

//计划对象操作DAO
public class PlanDetailDao {
    /**
     * Each method opens its own handle from this helper and closes it before returning, so no
     * connection is held between calls.
     */
    private AppDbHelper dbHelper;

    public PlanDetailDao(Context context) {
        dbHelper = new AppDbHelper(context);
    }

    //保存（插入或更新）一个计划详情对象的方法
    public void save(PlanDetail planDetail) {
        // Insert-or-update is decided by a separate lookup on planid, so the existence check and
        // the write run on different connections.
        if (existsByPlanId(planDetail.getPlanid() + "")) {
            // The update path rewrites only some columns (see update), so title, userid,
            // createtime, planTypeId, planTypeName and multipleMember keep their first inserted
            // values.
            update(planDetail);
        } else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db.isOpen()) {
                // Values bind by position and must follow the column list exactly. The boolean
                // isMember and isPay are bound as 1 or 0.
                db.execSQL("insert into plandetail (planid,userid,planGroupId,userIcon,title,contentdescribe,starttime,endtime,permission,surfaceplot,surfaceicon,createtime,likeCount,attentionCount,inSquare,planTypeId,planTypeName,chargeType,amountMoney,buyersNum,multipleMember,isMember,isPay) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
                        planDetail.getPlanid(),
                        planDetail.getUserid(),
                        planDetail.getPlanGroupId(),
                        planDetail.getUserIcon(),
                        planDetail.getTitle(),
                        planDetail.getContentdescribe(),
                        planDetail.getStarttime(),
                        planDetail.getEndtime(),
                        planDetail.getPermission(),
                        planDetail.getSurfaceplot(),
                        planDetail.getSurfaceicon(),
                        planDetail.getCreatetime(),
                        planDetail.getLikeCount(),
                        planDetail.getAttentionCount(),
                        planDetail.getInSquare(),
                        planDetail.getPlanTypeId(),
                        planDetail.getPlanTypeName(),
                        planDetail.getChargeType(),
                        planDetail.getAmountMoney(),
                        planDetail.getBuyersNum(),
                        planDetail.getMultipleMember(),
                        planDetail.isMember(),
                        planDetail.isPay()
                });
            }
            db.close();
            // Member avatars are not stored in the table. They go to CacheStore under
            // "plan_member_icon_" plus the planid, and only when multipleMember is 1.
            // queryByPlanId reads them back from there.
            if (planDetail.getMultipleMember() == 1) {
                CacheStore.put("plan_member_icon_" + planDetail.getPlanid(), planDetail.getMemberHead());
            }
        }
    }

    public void clearAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // The bound 1 makes the condition true for every row, so this empties the whole table.
            db.execSQL("delete from plandetail where 1=?", new Object[]{1});
        }
        db.close();
    }

    //通过planid删除一条计划详情信息的方法
    public void deleteByPlanId(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL("delete from plandetail where planid=?", new Object[]{id});
        }
        db.close();
    }

    //根据用户id查询计划详情列表信息方法
    public List<PlanDetail> queryByUserId(String userId) {
        List<PlanDetail> planDetailList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            // Newest first by createtime. With no matching rows the result is an empty list, never
            // null.
            Cursor cursor = db.rawQuery("select * from plandetail where userid=? order by createtime desc", new String[]{userId});
            while (cursor.moveToNext()) {
                PlanDetail planDetail = new PlanDetail();
                String planid = cursor.getString(cursor.getColumnIndex("planid"));
                String planGroupId = cursor.getString(cursor.getColumnIndex("planGroupId"));
                String userid = cursor.getString(cursor.getColumnIndex("userid"));
                String userIcon = cursor.getString(cursor.getColumnIndex("userIcon"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String contentDescribe = cursor.getString(cursor.getColumnIndex("contentdescribe"));
                String startTime = cursor.getString(cursor.getColumnIndex("starttime"));
                String endTime = cursor.getString(cursor.getColumnIndex("endtime"));
                String permission = cursor.getString(cursor.getColumnIndex("permission"));
                String surfaceplot = cursor.getString(cursor.getColumnIndex("surfaceplot"));
                String surfaceicon = cursor.getString(cursor.getColumnIndex("surfaceicon"));
                String createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                String attentionCount = cursor.getString(cursor.getColumnIndex("attentionCount"));
                int likeCount = cursor.getInt(cursor.getColumnIndex("likeCount"));
                int inSquare = cursor.getInt(cursor.getColumnIndex("inSquare"));
                int planTypeId = cursor.getInt(cursor.getColumnIndex("planTypeId"));
                String planTypeName = cursor.getString(cursor.getColumnIndex("planTypeName"));
                int chargeType = cursor.getInt(cursor.getColumnIndex("chargeType"));
                double amountMoney = cursor.getDouble(cursor.getColumnIndex("amountMoney"));
                int multipleMember = cursor.getInt(cursor.getColumnIndex("multipleMember"));

                // A NULL planid throws NumberFormatException and aborts the whole query.
                planDetail.setPlanid(Long.parseLong(planid));
                planDetail.setUserid(userid);
                // An empty or NULL group, or the literal text "null", falls back to group
                // 100000000 so the parse below cannot throw.
                if (TextUtils.isEmpty(planGroupId) || "null".equals(planGroupId)) {
                    planGroupId = "100000000";
                }
                planDetail.setPlanGroupId(Long.parseLong(planGroupId));
                planDetail.setUserIcon(userIcon);
                planDetail.setTitle(title);
                planDetail.setContentdescribe(contentDescribe);
                planDetail.setStarttime(startTime);
                planDetail.setEndtime(endTime);
                // permission is read as text and must contain only digits, or Integer.parseInt
                // throws.
                planDetail.setPermission(Integer.parseInt(permission));
                planDetail.setSurfaceplot(surfaceplot);
                planDetail.setSurfaceicon(surfaceicon);
                planDetail.setCreatetime(createtime);
                planDetail.setAttentionCount(attentionCount);
                planDetail.setLikeCount(likeCount);
                planDetail.setInSquare(inSquare);
                planDetail.setPlanTypeId(planTypeId);
                planDetail.setPlanTypeName(planTypeName);
                planDetail.setChargeType(chargeType);
                planDetail.setAmountMoney(amountMoney);
                // isMember, isPay, buyersNum and memberHead are not read here, so those fields
                // keep their PlanDetail defaults. Only queryByPlanId fills them.
                planDetail.setMultipleMember(multipleMember);
                planDetailList.add(planDetail);
            }
            cursor.close();
        }
        db.close();
        return planDetailList;
    }

    public List<PlanDetail> queryByGroupPage(String uploaderId, String planGroupId, String lastId) {
        List<PlanDetail> planDetailList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor;
            String[] params;
            // The parameter array must match the placeholders in the SQL below, so both are chosen
            // by the same lastId test. A null lastId throws here.
            if (lastId.equals("0")) {
                params = new String[]{uploaderId, planGroupId};
            } else {
                params = new String[]{uploaderId, planGroupId, lastId};
            }
            // Keyset paging. A lastId of "0" returns the newest 20 rows. Any other lastId returns
            // the 20 rows created strictly before that plan's createtime. Rows with the same
            // createtime as the anchor are skipped. If no row has that planid, the subquery yields
            // NULL and the page is empty.
            cursor = db.rawQuery("select * from plandetail where userid=? and planGroupId=? " + (lastId.equals("0") ? "" : " and createtime < (select createtime from plandetail where planid=?)") + " order by createtime desc limit 20", params);
            while (cursor.moveToNext()) {
                PlanDetail planDetail = new PlanDetail();
                String planid = cursor.getString(cursor.getColumnIndex("planid"));
                String groupId = cursor.getString(cursor.getColumnIndex("planGroupId"));
                String userid = cursor.getString(cursor.getColumnIndex("userid"));
                String userIcon = cursor.getString(cursor.getColumnIndex("userIcon"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String contentDescribe = cursor.getString(cursor.getColumnIndex("contentdescribe"));
                String startTime = cursor.getString(cursor.getColumnIndex("starttime"));
                String endTime = cursor.getString(cursor.getColumnIndex("endtime"));
                String permission = cursor.getString(cursor.getColumnIndex("permission"));
                String surfaceplot = cursor.getString(cursor.getColumnIndex("surfaceplot"));
                String surfaceicon = cursor.getString(cursor.getColumnIndex("surfaceicon"));
                String createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                String attentionCount = cursor.getString(cursor.getColumnIndex("attentionCount"));
                int likeCount = cursor.getInt(cursor.getColumnIndex("likeCount"));
                int inSquare = cursor.getInt(cursor.getColumnIndex("inSquare"));
                int planTypeId = cursor.getInt(cursor.getColumnIndex("planTypeId"));
                String planTypeName = cursor.getString(cursor.getColumnIndex("planTypeName"));
                int chargeType = cursor.getInt(cursor.getColumnIndex("chargeType"));
                double amountMoney = cursor.getDouble(cursor.getColumnIndex("amountMoney"));
                int multipleMember = cursor.getInt(cursor.getColumnIndex("multipleMember"));

                planDetail.setPlanid(Long.parseLong(planid));
                planDetail.setUserid(userid);
                if (TextUtils.isEmpty(groupId) || "null".equals(groupId)) {
                    groupId = "100000000";
                }
                planDetail.setPlanGroupId(Long.parseLong(groupId));
                planDetail.setUserIcon(userIcon);
                planDetail.setTitle(title);
                planDetail.setContentdescribe(contentDescribe);
                planDetail.setStarttime(startTime);
                planDetail.setEndtime(endTime);
                planDetail.setPermission(Integer.parseInt(permission));
                planDetail.setSurfaceplot(surfaceplot);
                planDetail.setSurfaceicon(surfaceicon);
                planDetail.setCreatetime(createtime);
                planDetail.setAttentionCount(attentionCount);
                planDetail.setLikeCount(likeCount);
                planDetail.setInSquare(inSquare);
                planDetail.setPlanTypeId(planTypeId);
                planDetail.setPlanTypeName(planTypeName);
                planDetail.setChargeType(chargeType);
                planDetail.setAmountMoney(amountMoney);
                planDetail.setMultipleMember(multipleMember);
                planDetailList.add(planDetail);
            }
            cursor.close();
        }
        db.close();
        return planDetailList;
    }

    public List<PlanDetail> queryUnexpiredByUserId(String userId) {
        List<PlanDetail> planDetailList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            // The filter compares endtime as text against today in yyyy-MM-dd. It only works when
            // endtime is stored in that same zero-padded form, so text order equals date order. A
            // plan ending today is still included.
            Cursor cursor = db.rawQuery("select * from plandetail where userid=? and endtime>=? order by createtime desc", new String[]{userId, DateTimeUtils.formatWithPattern(System.currentTimeMillis(), "yyyy-MM-dd")});
            while (cursor.moveToNext()) {
                PlanDetail planDetail = new PlanDetail();
                String planid = cursor.getString(cursor.getColumnIndex("planid"));
                String planGroupId = cursor.getString(cursor.getColumnIndex("planGroupId"));
                String userid = cursor.getString(cursor.getColumnIndex("userid"));
                String userIcon = cursor.getString(cursor.getColumnIndex("userIcon"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String contentDescribe = cursor.getString(cursor.getColumnIndex("contentdescribe"));
                String startTime = cursor.getString(cursor.getColumnIndex("starttime"));
                String endTime = cursor.getString(cursor.getColumnIndex("endtime"));
                String permission = cursor.getString(cursor.getColumnIndex("permission"));
                String surfaceplot = cursor.getString(cursor.getColumnIndex("surfaceplot"));
                String surfaceicon = cursor.getString(cursor.getColumnIndex("surfaceicon"));
                String createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                String attentionCount = cursor.getString(cursor.getColumnIndex("attentionCount"));
                int likeCount = cursor.getInt(cursor.getColumnIndex("likeCount"));
                int inSquare = cursor.getInt(cursor.getColumnIndex("inSquare"));
                int planTypeId = cursor.getInt(cursor.getColumnIndex("planTypeId"));
                String planTypeName = cursor.getString(cursor.getColumnIndex("planTypeName"));
                int chargeType = cursor.getInt(cursor.getColumnIndex("chargeType"));
                double amountMoney = cursor.getDouble(cursor.getColumnIndex("amountMoney"));
                int multipleMember = cursor.getInt(cursor.getColumnIndex("multipleMember"));

                planDetail.setPlanid(Long.parseLong(planid));
                planDetail.setUserid(userid);
                if (TextUtils.isEmpty(planGroupId) || "null".equals(planGroupId)) {
                    planGroupId = "100000000";
                }
                planDetail.setPlanGroupId(Long.parseLong(planGroupId));
                planDetail.setUserIcon(userIcon);
                planDetail.setTitle(title);
                planDetail.setContentdescribe(contentDescribe);
                planDetail.setStarttime(startTime);
                planDetail.setEndtime(endTime);
                planDetail.setPermission(Integer.parseInt(permission));
                planDetail.setSurfaceplot(surfaceplot);
                planDetail.setSurfaceicon(surfaceicon);
                planDetail.setCreatetime(createtime);
                planDetail.setAttentionCount(attentionCount);
                planDetail.setLikeCount(likeCount);
                planDetail.setInSquare(inSquare);
                planDetail.setPlanTypeId(planTypeId);
                planDetail.setPlanTypeName(planTypeName);
                planDetail.setChargeType(chargeType);
                planDetail.setAmountMoney(amountMoney);
                planDetail.setMultipleMember(multipleMember);
                planDetailList.add(planDetail);
            }
            cursor.close();
        }
        db.close();
        return planDetailList;
    }

    //通过计划id查询一条计划详情对象信息的方法
    public PlanDetail queryByPlanId(Long planId) {
        // Returns null when no row has this planid. If several rows match, the last one read wins.
        PlanDetail planDetail = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from plandetail where planid=?", new String[]{planId + ""});
            while (cursor.moveToNext()) {
                planDetail = new PlanDetail();
                String userid = cursor.getString(cursor.getColumnIndex("userid"));
                String planGroupId = cursor.getString(cursor.getColumnIndex("planGroupId"));
                String userIcon = cursor.getString(cursor.getColumnIndex("userIcon"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String contentDescribe = cursor.getString(cursor.getColumnIndex("contentdescribe"));
                String startTime = cursor.getString(cursor.getColumnIndex("starttime"));
                String endTime = cursor.getString(cursor.getColumnIndex("endtime"));
                String permission = cursor.getString(cursor.getColumnIndex("permission"));
                String surfaceplot = cursor.getString(cursor.getColumnIndex("surfaceplot"));
                String surfaceicon = cursor.getString(cursor.getColumnIndex("surfaceicon"));
                String createtime = cursor.getString(cursor.getColumnIndex("createtime"));
                int likeCount = cursor.getInt(cursor.getColumnIndex("likeCount"));
                String attentionCount = cursor.getString(cursor.getColumnIndex("attentionCount"));
                int inSquare = cursor.getInt(cursor.getColumnIndex("inSquare"));
                int planTypeId = cursor.getInt(cursor.getColumnIndex("planTypeId"));
                String planTypeName = cursor.getString(cursor.getColumnIndex("planTypeName"));
                int multipleMember = cursor.getInt(cursor.getColumnIndex("multipleMember"));
                int isMember = cursor.getInt(cursor.getColumnIndex("isMember"));
                int isPay = cursor.getInt(cursor.getColumnIndex("isPay"));
                int chargeType = cursor.getInt(cursor.getColumnIndex("chargeType"));
                double amountMoney = cursor.getDouble(cursor.getColumnIndex("amountMoney"));
                int buyersNum = cursor.getInt(cursor.getColumnIndex("buyersNum"));

                planDetail.setPlanid(planId);
                planDetail.setUserid(userid);
                // A plan in no group gets the list queries' fallback group id.
                if (TextUtils.isEmpty(planGroupId) || "null".equals(planGroupId)) {
                    planGroupId = "100000000";
                }
                planDetail.setPlanGroupId(Long.parseLong(planGroupId));
                planDetail.setUserIcon(userIcon);
                planDetail.setTitle(title);
                planDetail.setContentdescribe(contentDescribe);
                planDetail.setStarttime(startTime);
                planDetail.setEndtime(endTime);
                planDetail.setPermission(Integer.parseInt(permission));
                planDetail.setSurfaceplot(surfaceplot);
                planDetail.setSurfaceicon(surfaceicon);
                planDetail.setCreatetime(createtime);
                planDetail.setInSquare(inSquare);
                planDetail.setLikeCount(likeCount);
                planDetail.setAttentionCount(attentionCount);
                planDetail.setPlanTypeId(planTypeId);
                planDetail.setPlanTypeName(planTypeName);
                planDetail.setMultipleMember(multipleMember);
                // Booleans were stored as 1 or 0, so any non-zero value reads as true.
                planDetail.setIsMember(isMember != 0);
                planDetail.setIsPay(isPay != 0);
                planDetail.setChargeType(chargeType);
                planDetail.setAmountMoney(amountMoney);
                planDetail.setBuyersNum(buyersNum);

                if (multipleMember == 1) {
                    // The avatar list comes from whatever CacheStore holds under the key written
                    // by save or update. It is cast to a raw List.
                    List memberList = (List) CacheStore.get("plan_member_icon_" + planId);
                    planDetail.setMemberHead(memberList);
                }
            }
            cursor.close();
        }
        db.close();
        return planDetail;
    }

    //获取所有进行中的计划数
    public int countActivePlans() {
        // Rows are selected where userid equals the value from AppPrefs2.getUserId().
        List<PlanDetail> planDetailList = queryByUserId(AppPrefs2.getUserId());
        if (planDetailList == null) {
            return 0;
        }
        try {
            // Walks backwards so that removing an element does not shift entries that have not
            // been visited yet.
            for (int i = planDetailList.size() - 1; i >= 0; i--) {
                PlanDetail planDetail = planDetailList.get(i);
                // A plan is dropped when daysBetween(endtime, today) is positive. Plans still
                // running today are kept.
                if (DateTimeUtils.daysBetween(planDetail.getEndtime(), DateTimeUtils.formatWithPattern(System.currentTimeMillis(), "yyyy-MM-dd")) > 0) {
                    planDetailList.remove(planDetail);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return planDetailList.size();
    }

    public boolean existsByPlanId(String id) {
        boolean exists = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from plandetail where planid=?", new String[]{id});
            if (cursor.moveToNext()) {
                exists = true;
            }
            cursor.close();
        }
        db.close();
        return exists;
    }

    //修改一条计划详情信息的方法
    public void update(PlanDetail planDetail) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Bind order must follow the SET list, with planid last for the WHERE clause. If no
            // row has this planid, nothing changes.
            db.execSQL("update plandetail set userIcon=?,planGroupId=?,surfaceplot=?,surfaceicon=?,contentdescribe=?,permission=?,inSquare=?,likeCount=?,attentionCount=?,starttime=?,endtime=?,isMember=?,isPay=?,chargeType=?,amountMoney=?,buyersNum=? where planid=?", new Object[]{
                    planDetail.getUserIcon(),
                    planDetail.getPlanGroupId(),
                    planDetail.getSurfaceplot(),
                    planDetail.getSurfaceicon(),
                    planDetail.getContentdescribe(),
                    planDetail.getPermission(),
                    planDetail.getInSquare(),
                    planDetail.getLikeCount(),
                    planDetail.getAttentionCount(),
                    planDetail.getStarttime(),
                    planDetail.getEndtime(),
                    planDetail.isMember(),
                    planDetail.isPay(),
                    planDetail.getChargeType(),
                    planDetail.getAmountMoney(),
                    planDetail.getBuyersNum(),
                    planDetail.getPlanid(),
            });
        }
        db.close();

        // This refreshes the cached member avatars for multi-member plans, the same as in the
        // insert path of save.
        if (planDetail.getMultipleMember() == 1) {
            CacheStore.put("plan_member_icon_" + planDetail.getPlanid(), planDetail.getMemberHead());
        }
    }
}

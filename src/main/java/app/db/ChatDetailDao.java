/*
 * Stores chat messages in the local SQLite table chatdetailiteminfo and reads them back a page at
 * a time for one conversation. Writes bind their values through execSQL arguments, and reads copy
 * cursor columns into new ChatDetailInfo objects. Rows are grouped by the other party's id
 * together with the signed-in user's id. The exception is deleteByChatId, which matches on chatid
 * alone.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.AppPrefs2;

import com.zensatra.superplan.db.model.ChatDetailInfo;

import java.util.ArrayList;
import java.util.List;

import com.zensatra.superplan.db.AppDbHelper;

/**
 * Rows of chatdetailiteminfo. Insert, queryPage, update and deleteByOtherUserId scope rows by
 * thisuserid = AppPrefs2.getUserId(). Each method opens and closes its own database handle.
 */
public class ChatDetailDao {

    /**
     * One helper per DAO instance; every method asks it for a fresh handle and closes that handle
     * before returning.
     */
    private AppDbHelper dbHelper;

    public ChatDetailDao(Context context) {
        this.dbHelper = new AppDbHelper(context);
    }

    public void insert(ChatDetailInfo info) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        if (database.isOpen()) {
            // The owner id is read from AppPrefs2 at call time, not from info, so the row belongs
            // to whoever is signed in when insert runs.
            database.execSQL("insert into chatdetailiteminfo (chatid,otheruserid,thisuserid,username,chatcontent,time,issender,infotype,sendstate) values (?,?,?,?,?,?,?,?,?)",new Object[]{info.getChatid(),info.getOtherUserid(), AppPrefs2.getUserId(),info.getUsername(),info.getChatcontent(),info.getTime(),info.getIssender(),info.getInfotype(),info.getSendstate()});
        }
        database.close();
    }

    public void deleteByOtherUserId(String otheruserid) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        if (database.isOpen()) {
            database.execSQL("delete from chatdetailiteminfo where otheruserid=? and thisuserid=?", new Object[]{otheruserid, AppPrefs2.getUserId()});
        }
        database.close();
    }

    public void deleteByChatId(String chatid) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        if (database.isOpen()) {
            // Unlike the other writes, this filter has no thisuserid term, so a matching chatid is
            // removed for every user.
            database.execSQL("delete from chatdetailiteminfo where chatid=?", new Object[]{chatid});
        }
        database.close();
    }

    public List<ChatDetailInfo> queryPage(String otheruserid, int page) {
        // Pages are 1-based with 20 rows each: page 3 gives offset 40, i.e. rows 41–60. Page 0 or
        // a negative page would give a negative offset, so it is clamped to 0 and behaves like
        // page 1.
        int i = (page - 1) * 20;
        if (i < 0) {
            i = 0;
        }
        List<ChatDetailInfo> arrayList = new ArrayList<>();
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        if (readableDatabase.isOpen()) {
            // The LIMIT offset and count are bound as strings, and rows come in descending order
            // of the time column.
            Cursor c = readableDatabase.rawQuery("select * from chatdetailiteminfo where otheruserid=? and thisuserid=? order by time desc limit ?,?", new String[]{otheruserid, AppPrefs2.getUserId(), i + "", "20"});
            while (c.moveToNext()) {
                ChatDetailInfo chatDetailInfo = new ChatDetailInfo();
                String chatid = c.getString(c.getColumnIndex("chatid"));
                String username = c.getString(c.getColumnIndex("username"));
                String chatcontent = c.getString(c.getColumnIndex("chatcontent"));
                String time = c.getString(c.getColumnIndex("time"));
                String issender = c.getString(c.getColumnIndex("issender"));
                String infotype = c.getString(c.getColumnIndex("infotype"));
                String sendstate =c.getString(c.getColumnIndex("sendstate"));
                chatDetailInfo.setChatid(chatid);
                // The other user's id is taken from the argument rather than the cursor; the WHERE
                // clause guarantees they match.
                chatDetailInfo.setOtherUserid(otheruserid);
                chatDetailInfo.setUsername(username);
                chatDetailInfo.setChatcontent(chatcontent);
                chatDetailInfo.setTime(time);
                chatDetailInfo.setIssender(issender);
                chatDetailInfo.setInfotype(infotype);
                chatDetailInfo.setSendstate(sendstate);
                arrayList.add(chatDetailInfo);
            }
            c.close();
        }
        readableDatabase.close();
        return arrayList;
    }

    public void update(ChatDetailInfo info) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        if (database.isOpen()) {
            // The target row is found by conversation, owner and time rather than by chatid, so
            // every row sharing those three values is rewritten. chatid and time themselves are
            // never changed.
            database.execSQL("update chatdetailiteminfo set username=?,chatcontent=?,issender=?,infotype=?,sendstate=? where otheruserid=? and thisuserid=? and time=?", new Object[]{info.getUsername(),info.getChatcontent(),info.getIssender(),info.getInfotype(),info.getSendstate(),info.getOtherUserid(),AppPrefs2.getUserId(),info.getTime()});
        }
        database.close();
    }

}

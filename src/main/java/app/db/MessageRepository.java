/*
 * Stores pushed system messages in SQLite and reads them back one page at a time, newest first.
 * Each call opens its own database through AppDbHelper and closes it before returning, so no
 * connection is held between calls.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensatra.superplan.bean.model.SystemMsgBean;
import com.zensatra.superplan.db.AppDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * System messages pushed to the app, table system_message, read newest first in pages of 20 (page
 * 1 is the first).
 */
public class MessageRepository {
    private static final int PAGE_SIZE = 20;
    private AppDbHelper dbHelper;

    public MessageRepository(Context context) {
        dbHelper = new AppDbHelper(context);
    }

    public void saveSystemMessage(SystemMsgBean bean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("insert into system_message (message,createTime,msgType) values (?,?,?)",
                new Object[]{bean.getMessage(), bean.getCreateTime(), bean.getMsgType()});
        db.close();
    }

    public List<SystemMsgBean> getMessages(int page) {
        List<SystemMsgBean> list = new ArrayList<>();
        // Page 1 gives offset 0 and page 3 gives offset 40; page 0 or a negative page counts as
        // page 1.
        int offset = Math.max(page - 1, 0) * PAGE_SIZE;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Ordering by _id descending puts the most recently inserted rows first, whatever
        // createTime holds.
        Cursor cursor = db.rawQuery("select * from system_message order by _id desc limit ? offset ?",
                new String[]{String.valueOf(PAGE_SIZE), String.valueOf(offset)});
        while (cursor.moveToNext()) {
            SystemMsgBean bean = new SystemMsgBean();
            bean.setMessage(cursor.getString(cursor.getColumnIndex("message")));
            bean.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
            bean.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
            list.add(bean);
        }
        cursor.close();
        db.close();
        return list;
    }
}

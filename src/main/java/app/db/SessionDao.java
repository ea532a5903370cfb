/*
 * Reads and writes message sessions in the SQLite table session, with sessionid as the key for
 * lookups and updates. Writes go through insert and update. Reads go through the private query,
 * which maps every column of each row to a SessionBean. insertSession, updateSession, getSession
 * and getSessionById only forward to those methods. initSessions seeds the three system sessions
 * and can run repeatedly, because it inserts only the ids it does not find. Each call opens and
 * closes its own database.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensatra.superplan.bean.model.SessionBean;
import com.zensatra.superplan.db.AppDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Message sessions (chats and the comment, like and fans counters), table session. Each row keeps
 * the userid its bean carries.
 */
public class SessionDao {
    /**
     * Fixed ids of the system sessions. initSessions gives each one the type "type_system" and
     * sets no other field.
     */
    private static final String[] SYSTEM_SESSIONS = {"id_session_comment", "id_session_like", "id_session_fans"};
    private AppDbHelper dbHelper;

    public SessionDao(Context context) {
        dbHelper = new AppDbHelper(context);
    }

    /** Creates the comment, like and fans sessions where they are missing. */
    public void initSessions() {
        for (String id : SYSTEM_SESSIONS) {
            // Looks the id up before inserting, so a second call inserts nothing; insert itself
            // runs a plain insert with no such check.
            if (querySession(id) == null) {
                SessionBean bean = new SessionBean();
                bean.setSessionid(id);
                bean.setSessionType("type_system");
                insert(bean);
            }
        }
    }

    public void insert(SessionBean bean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("insert into session (sessionid,userid,icon,title,additional,updateTime,newMsgnumber,sessionType) values (?,?,?,?,?,?,?,?)",
                new Object[]{bean.getSessionid(), bean.getUserid(), bean.getIcon(), bean.getTitle(), bean.getAdditional(),
                        bean.getUpdateTime(), bean.getNewMsgnumber(), bean.getSessionType()});
        db.close();
    }

    public void insertSession(SessionBean bean) {
        insert(bean);
    }

    public void update(SessionBean bean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Matches by sessionid and overwrites every other column, so fields left unset on the bean
        // replace the stored values too. An id with no row updates nothing and raises no error.
        db.execSQL("update session set userid=?,icon=?,title=?,additional=?,updateTime=?,newMsgnumber=?,sessionType=? where sessionid=?",
                new Object[]{bean.getUserid(), bean.getIcon(), bean.getTitle(), bean.getAdditional(), bean.getUpdateTime(), bean.getNewMsgnumber(),
                        bean.getSessionType(), bean.getSessionid()});
        db.close();
    }

    public void updateSession(SessionBean bean) {
        update(bean);
    }

    /** The session with this id, or null. */
    public SessionBean querySession(String sessionId) {
        List<SessionBean> list = query("select * from session where sessionid=?", sessionId);
        // If several rows share the id, only the first one the query returns is used.
        return list.isEmpty() ? null : list.get(0);
    }

    public SessionBean getSession(String sessionId) {
        return querySession(sessionId);
    }

    public SessionBean getSessionById(String sessionId) {
        return querySession(sessionId);
    }

    public List<SessionBean> findAll() {
        // The cast passes the varargs array itself as null, so rawQuery gets no selection
        // arguments.
        return query("select * from session", (String[]) null);
    }

    private List<SessionBean> query(String sql, String... args) {
        List<SessionBean> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        // Columns are read by name, so their order in the table does not matter.
        while (cursor.moveToNext()) {
            SessionBean bean = new SessionBean();
            bean.setSessionid(cursor.getString(cursor.getColumnIndex("sessionid")));
            bean.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
            bean.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
            bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            bean.setAdditional(cursor.getString(cursor.getColumnIndex("additional")));
            bean.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
            bean.setNewMsgnumber(cursor.getInt(cursor.getColumnIndex("newMsgnumber")));
            bean.setSessionType(cursor.getString(cursor.getColumnIndex("sessionType")));
            list.add(bean);
        }
        cursor.close();
        db.close();
        return list;
    }
}

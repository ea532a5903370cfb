/*
 * Keeps the user's note folders in the local note_folder table and creates a default quick-note
 * folder when needed. getRootFolder reads queryAll and falls back to createQuickNote when the
 * table is empty. createQuickNote inserts the folder locally, posts NewFolderEvent, stamps the
 * folder update time in AppPrefs, then sends the same folder to the server through
 * NetNoteDao.newFolder. The instance methods each open and close their own database handle and
 * share nothing but the helper.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.note.SnowflakeIdGenerator;

import app.util.AppPrefs;
import app.util.AppPrefs2;

import com.zensatra.superplan.bean.event.note.NewFolderEvent;
import com.zensatra.superplan.db.model.NoteFolder;
import com.zensatra.superplan.netdao.NetNoteDao;
import com.zensatra.superplan.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import com.zensatra.superplan.db.AppDbHelper;

public class NoteFolderDao {

    private AppDbHelper dbHelper;

    public NoteFolderDao(Context context) {
        this.dbHelper = new AppDbHelper(context);
    }

    /**
     * Builds the folder with a Snowflake id in string form, a fixed title, color 2 and zero notes,
     * and returns that id.
     */
    public static String createQuickNote(Context context) {
        NoteFolder user = new NoteFolder();
        String id = String.valueOf(SnowflakeIdGenerator.getInstance().nextId());
        user.setFolderId(id);
        user.setFolderTitle("\u5feb\u901f\u7b14\u8bb0");
        user.setFolderColor(2);
        user.setNoteCount(0);
        user.setCreateTime(DateTimeUtils.formatDateTime(System.currentTimeMillis()));
        // Update time is set equal to create time, so a new folder starts out unmodified.
        user.setUpdateTime(user.getCreateTime());
        user.setUserId(AppPrefs2.getUserId());
        // The row is inserted before the event is posted, so a subscriber that re-queries the
        // table can find the new folder.
        new NoteFolderDao(context).insert(user);
        EventBus.getDefault().post(new NewFolderEvent());
        AppPrefs.setFolderUpdateTime(DateTimeUtils.now());
        // The server receives the same id, title, color and timestamps as the local row, which
        // keeps both copies under one id.
        NetNoteDao.newFolder(context, user.getFolderId(), user.getNoteCount(), user.getFolderTitle(), user.getFolderColor(), user.getCreateTime(), user.getUpdateTime(), null);
        return id;
    }

    /** The user's first folder; the quick-note folder is made when there is none. */
    public static String getRootFolder(Context context) {
        List<NoteFolder> folders = new NoteFolderDao(context).queryAll();
        // queryAll sorts by createTime ascending, so the oldest stored folder is returned. Each
        // call made while the table is empty creates another quick-note folder.
        return folders.isEmpty() ? createQuickNote(context) : folders.get(0).getFolderId();
    }

    public void deleteAll() {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        if (database.isOpen()) {
            // The bound 1 makes the condition true for every row, so the whole table is emptied.
            database.execSQL("delete from note_folder where 1=?", new Object[]{Integer.valueOf(1)});
        }
        database.close();
    }

    public void deleteByFolderId(String folderId) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        if (database.isOpen()) {
            database.execSQL("delete from note_folder where folderId=?", new Object[]{folderId});
        }
        database.close();
    }

    public List<NoteFolder> queryAll() {
        List<NoteFolder> arrayList = new ArrayList();
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        if (readableDatabase.isOpen()) {
            // Every row is returned whatever its userid. The userid column is not read back, so
            // the returned folders carry no user id.
            Cursor cursor = readableDatabase.rawQuery("select * from note_folder order by createTime asc", null);
            while (cursor.moveToNext()) {
                NoteFolder noteFolder = new NoteFolder();
                int noteCount = cursor.getInt(cursor.getColumnIndex("noteCount"));
                String folderId = cursor.getString(cursor.getColumnIndex("folderId"));
                String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                String updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
                String folderTitle = cursor.getString(cursor.getColumnIndex("folderTitle"));
                int folderColor = cursor.getInt(cursor.getColumnIndex("folderColor"));
                noteFolder.setNoteCount(noteCount);
                noteFolder.setFolderId(folderId);
                noteFolder.setCreateTime(createTime);
                noteFolder.setUpdateTime(updateTime);
                noteFolder.setFolderTitle(folderTitle);
                noteFolder.setFolderColor(folderColor);
                arrayList.add(noteFolder);
            }
            cursor.close();
        }
        readableDatabase.close();
        return arrayList;
    }

    public NoteFolder queryByFolderId(String folderid) {
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        // Stays null when no row matches. If several rows share the id, the last one read wins.
        NoteFolder noteFolder = null;
        if (readableDatabase.isOpen()) {
            Cursor cursor = readableDatabase.rawQuery("select * from note_folder where folderId=?", new String[]{folderid});
            while (cursor.moveToNext()) {
                noteFolder = new NoteFolder();
                int noteCount = cursor.getInt(cursor.getColumnIndex("noteCount"));
                String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                String updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
                String folderTitle = cursor.getString(cursor.getColumnIndex("folderTitle"));
                int folderColor = cursor.getInt(cursor.getColumnIndex("folderColor"));
                noteFolder.setNoteCount(noteCount);
                noteFolder.setFolderId(folderid);
                noteFolder.setCreateTime(createTime);
                noteFolder.setUpdateTime(updateTime);
                noteFolder.setFolderTitle(folderTitle);
                noteFolder.setFolderColor(folderColor);
            }
            cursor.close();
        }
        readableDatabase.close();
        return noteFolder;
    }

    public void insert(NoteFolder noteFolder) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        if (database.isOpen()) {
            // Ints are boxed so they fit the Object[] bind array. The userid stored here is the
            // one already set on the folder.
            database.execSQL("insert into note_folder (userid, noteCount, folderId, folderTitle, folderColor, createTime, updateTime) values (?,?,?,?,?,?,?)", new Object[]{noteFolder.getUserId(), Integer.valueOf(noteFolder.getNoteCount()), noteFolder.getFolderId(), noteFolder.getFolderTitle(), Integer.valueOf(noteFolder.getFolderColor()), noteFolder.getCreateTime(), noteFolder.getUpdateTime()});
        }
        database.close();
    }

    public void update(NoteFolder noteFolder) {
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        if (database.isOpen()) {
            // Only count, title, color and update time change. createTime and userid stay as first
            // inserted, and an unknown folderId updates nothing.
            database.execSQL("update note_folder set noteCount=?,folderTitle=?,folderColor=?,updateTime=? where folderId=?", new Object[]{Integer.valueOf(noteFolder.getNoteCount()), noteFolder.getFolderTitle(), Integer.valueOf(noteFolder.getFolderColor()), noteFolder.getUpdateTime(), noteFolder.getFolderId()});
        }
        database.close();
    }

}

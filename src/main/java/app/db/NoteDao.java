/*
 * Stores notes and their pending-operation records in local SQLite through AppDbHelper, and
 * imports a bundled JSON note into that store. importNoteFromRaw parses a raw resource into
 * EditBean items and flattens them into markdown-like text. It inserts the note, recounts and
 * saves its folder, pushes the folder and note to the server through NetNoteDao, and posts a
 * NoteSavedEvent. It also writes an "add" row to note_recorder, which is removed only after the
 * server confirms the note. Single-statement methods open the database, run one statement and
 * close it; the list methods wrap their loop in one transaction.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zensatra.superplan.bean.event.note.NoteSavedEvent;
import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.bean.response.AddNoteRspData;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.db.model.NoteFolder;
import com.zensatra.superplan.db.model.NoteRecorder;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.NetNoteDao;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.utils.DateTimeUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.util.AppPrefs;
import app.util.AppPrefs2;

import app.note.SnowflakeIdGenerator;
import com.zensatra.superplan.db.AppDbHelper;

/**
 * Data access for the myNote and note_recorder tables. Each NoteDao builds its own AppDbHelper,
 * and every single-statement method opens the database, runs one statement and closes it again.
 */
public class NoteDao {
    /**
     * Source of every SQLiteDatabase handle used here; each NoteDao gets its own instance from the
     * constructor.
     */
    private AppDbHelper dbHelper;

    /**
     * Only builds the helper; no database is opened until a query or update method asks for one.
     */
    public NoteDao(Context context) {
        this.dbHelper = new AppDbHelper(context);
    }

    /**
     * 从流中获取字符串
     */
    public static String readStream(InputStream is) {
        // Each line read is followed by "\n", so the result always ends with a newline even when
        // the input did not. Line endings are normalised: "a\r\nb" becomes "a\nb\n". On an
        // IOException any text already read is discarded and "" is returned.
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            // try-with-resources closes the reader when the loop ends or throws, which also closes
            // the wrapped resource stream.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return sb.toString();
    }

    /**
     * 从raw文件中导入笔记数据
     */
    public static void importNoteFromRaw(Context context, String folderId, int rawResourceId) {
        // One DAO serves the whole import and is final so that the anonymous server listener below
        // can reuse it for the recorder and orderId updates.
        final NoteDao noteDao = new NoteDao(context);
        // The whole resource is decoded as UTF-8; if the read fails, jsonStr is "".
        String jsonStr = readStream(context.getResources().openRawResource(rawResourceId));
        Gson gson = CommonUtils.createGson();
        // The anonymous TypeToken subclass keeps the generic type List<EditBean>, so Gson builds
        // EditBean elements rather than generic maps.
        Type listType = new TypeToken<List<EditBean>>() {
        }.getType();
        // Precondition: the resource must hold a JSON array of EditBean objects; Gson returns null
        // for an empty string, and the loop below would then throw.
        List<EditBean> editBeans = gson.fromJson(jsonStr, listType);

        // tempTitle ends up holding the last title item seen, and tempContent collects the text of
        // every other item in list order.
        String tempTitle = "";
        String tempContent = "";

        for (EditBean editBean : editBeans) {

            // A later title item overwrites an earlier one. String.valueOf turns a null markdown
            // value into the text "null".
            if (editBean.getItemType() == EditBean.ListItemType.title.getValue()) {
                tempTitle = String.valueOf(editBean.getMarkDownContent());
            }

            // Code items are fenced with ```. No newline is added before the closing fence, so
            // content "x=1" becomes "```\nx=1```\n"; the fence stands on its own line only if the
            // content already ends with a newline.
            if (EditBean.ListItemType.code.getValue() == editBean.getItemType()) {
                tempContent += "```\n";
                tempContent += editBean.getMarkDownContent();
                tempContent += "```\n";
                continue;
            }

            // Image items become markdown image syntax with the stored value as the target. No
            // newline follows, so the next item's text continues on the same line.
            if (EditBean.ListItemType.image.getValue() == editBean.getItemType()) {
                String img = "![[图片]](" + editBean.getMarkDownContent() + ")";
                tempContent += img;
                continue;
            }

            // For plan items, the markdown content is itself JSON for a PlanDetail. Only its title
            // is kept, shown in bold after a "[计划]" label and followed by " \n".
            if (EditBean.ListItemType.plan.getValue() == editBean.getItemType()) {
                PlanDetail planDetail = gson.fromJson(editBean.getMarkDownContent(), PlanDetail.class);
                // A null PlanDetail (for example from empty content) adds nothing to the body.
                if (planDetail == null) {
                    continue;
                }
                String chip = "[计划] " + "**" + planDetail.getTitle() + "**" + " \n";
                tempContent += chip;
                continue;
            }

            // Title items were already captured above without a continue, so this check is what
            // keeps the title out of the body text.
            if (EditBean.ListItemType.title.getValue() == editBean.getItemType()) {
                continue;
            }
            // Any remaining item type is appended as plain text on its own line.
            tempContent += editBean.getMarkDownContent() + "\n";
        }

        //1.笔记基本信息
        Random random = new Random();
        Note note = new Note();
        note.setFolderId(folderId);
        // The note id is the next snowflake id rendered as a decimal string.
        note.setNoteId(SnowflakeIdGenerator.getInstance().nextId() + "");
        // nextInt(8) returns 0 to 7, so the colour index is always between 1 and 8.
        note.setNoteColor(random.nextInt(8) + 1);
        note.setNoteTitle(tempTitle);
        // jsonContent keeps the raw resource text unchanged, while content holds the flattened
        // text built above.
        note.setJsonContent(jsonStr);
        note.setContent(tempContent);
        note.setUserId(AppPrefs2.getUserId());
        // Creation and update times come from two separate clock reads, formatted by
        // DateTimeUtils.
        String currentList = DateTimeUtils.formatDateTime(System.currentTimeMillis());
        note.setCreateTime(currentList);
        note.setUpdateTime(DateTimeUtils.formatDateTime(System.currentTimeMillis()));
        //2.插入笔记到本地数据库
        noteDao.insert(note);

        //3.记录笔记夹到数据库
        NoteFolderDao noteFolderDao = new NoteFolderDao(context);
        // Precondition: a folder row with this id must already exist; a null result would throw on
        // the next line.
        NoteFolder noteFolder = noteFolderDao.queryByFolderId(folderId);
        // The count is taken after the insert above, so it already includes the imported note; for
        // example, 4 existing notes give 5.
        noteFolder.setNoteCount(noteDao.countNotesInFolder(folderId));
        String time = DateTimeUtils.formatDateTime(System.currentTimeMillis());
        noteFolder.setUpdateTime(time);
        // The local folder row is saved before its values are read back for the server call and
        // the event that follow.
        noteFolderDao.update(noteFolder);

        //4.更新本地配置：记录最后一次操作记事本的时间
        AppPrefs.setFolderUpdateTime(DateTimeUtils.now());

        //5.更新记事本到服务器
        NetNoteDao.updateFolder(context, noteFolder.getFolderId(),
                noteFolder.getNoteCount(),
                noteFolder.getFolderTitle(),
                noteFolder.getFolderColor(),
                noteFolder.getUpdateTime(),
                null);

        //6.通知列表更新
        EventBus.getDefault().post(new NoteSavedEvent(note.getNoteId(), true));

        //7.添加笔记操作的记录
        final String recorderId = SnowflakeIdGenerator.getInstance().nextId() + "";
        // The "add" record is written before the network request. If the request fails or never
        // answers, the row stays in note_recorder and listRecorders still returns it.
        noteDao.addRecorder(recorderId, note.getNoteId(), "add");
        // The request is asynchronous: this method returns before either callback runs, and the
        // event has already been posted by then.
        NetNoteDao.addNote(context, note, new NetNoteDao.OnAddNoteDataListener() {

            // Only a body code of "1" counts as success. Then the pending record is dropped and
            // the server's orderId is written to the note row.
            @Override
            public void onSuccess(AddNoteRspData data) {
                //添加成功以后，更新返回的排序ID号
                if ("1".equals(data.getBody().getCode())) {
                    noteDao.deleteRecorder(recorderId);
                    //更新编号
                    noteDao.updateOrderId(note.getNoteId(), data.getBody().getOrderId());
                }
            }

            // Failure does nothing, so the "add" recorder row and the note's current orderId are
            // left unchanged.
            @Override
            public void onFailed(int errorCode, String message) {
            }
        });


    }

    /**
     * 插入笔记信息
     */
    public void insert(Note note) {
        // The column list and the argument array must stay in the same order: 19 columns, 19
        // placeholders and 19 values. The "permission" column takes getSharePermission.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL("insert into myNote (userid, noteId, parentId, " +
                            "editBeanId, folderId, noteColor, createTime, updateTime, noteTitle, content, " +
                            "jsonContent, scrollY, noteAttrListJson, annotationListJson, " +
                            "shared, permission, orderId, fullLoad, " +
                            "notePrice) " +
                            "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{note.getUserId(),
                            note.getNoteId(),
                            note.getParentId(),
                            note.getEditBeanId(),
                            note.getFolderId(),
                            note.getNoteColor(),
                            note.getCreateTime(),
                            note.getUpdateTime(),
                            note.getNoteTitle(),
                            note.getContent(),
                            note.getJsonContent(),
                            note.getScrollY(),
                            note.getNoteAttrListJson(),
                            note.getAnnotationListJson(),
                            note.getShared(),
                            note.getSharePermission(),
                            note.getOrderId(),
                            note.getFullLoad(),
                            note.getNotePrice()
                    });
        }
        // The handle is closed after the single statement; the next call reopens it through the
        // helper.
        db.close();
    }

    /**
     * Inserts the whole list in one transaction, so either every row is committed or none is. An
     * exception is printed and swallowed, so the caller gets no signal that the batch rolled back.
     * An empty list commits an empty transaction.
     */
    public void insertAll(List<Note> notes) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();  //手动设置开始事务
            for (int i = 0; i < notes.size(); i++) {
                Note note = notes.get(i);
                if (db.isOpen()) {
                    // Uses the same 19-column layout and value order as insert; any change to one
                    // must be matched in the other.
                    db.execSQL("insert into myNote (userid, noteId, parentId, " +
                                    "editBeanId, folderId, noteColor, createTime, updateTime, noteTitle, content, " +
                                    "jsonContent, scrollY, noteAttrListJson, annotationListJson, " +
                                    "shared, permission, orderId, fullLoad, " +
                                    "notePrice) " +
                                    "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{note.getUserId(),
                                    note.getNoteId(),
                                    note.getParentId(),
                                    note.getEditBeanId(),
                                    note.getFolderId(),
                                    note.getNoteColor(),
                                    note.getCreateTime(),
                                    note.getUpdateTime(),
                                    note.getNoteTitle(),
                                    note.getContent(),
                                    note.getJsonContent(),
                                    note.getScrollY(),
                                    note.getNoteAttrListJson(),
                                    note.getAnnotationListJson(),
                                    note.getShared(),
                                    note.getSharePermission(),
                                    note.getOrderId(),
                                    note.getFullLoad(),
                                    note.getNotePrice()
                            });
                }
            }
            // Reached only if every insert ran without throwing. Without this flag, endTransaction
            // rolls back every row inserted in the loop.
            db.setTransactionSuccessful();  //设置事务处理成功，不设置事务处理失败
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                // Runs on success and on failure. It commits if the flag above was set and rolls
                // back otherwise. The null check covers getWritableDatabase itself throwing.
                db.endTransaction(); //处理完成
            }
        }
    }

    /**
     * 添加记录
     */
    public void addRecorder(String recorderId, String noteId, String operate) {
        // Stores one pending operation for a note; importNoteFromRaw passes "add" with a fresh
        // snowflake id as recorderId.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL("insert into note_recorder (recorderId, noteId, operate) " +
                            "values (?,?,?)",
                    new Object[]{recorderId, noteId, operate});
        }
        db.close();
    }

    /**
     * 删除笔记
     */
    public void deleteByNoteId(String noteId) {
        // Deleting an id with no matching row is a no-op. note_recorder rows for that note are not
        // touched.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL("delete from myNote where noteId=?", new Object[]{noteId});
        }
        db.close();
    }

    /**
     * 删除所有笔记
     */
    public void deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // The bound 1 makes the condition 1=1, so every row in myNote is deleted.
            db.execSQL("delete from myNote where 1=?", new Object[]{1});
        }
        db.close();
    }

    /**
     * 删除所有记录
     */
    public void deleteAllRecorders() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Same always-true condition as deleteAll, applied to every row of note_recorder.
            db.execSQL("delete from note_recorder where 1=?", new Object[]{1});
        }
        db.close();
    }

    /**
     * 删除笔记
     */
    public void deleteByFolderId(String folderId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Removes every note of the folder. The folder's stored noteCount is not changed here;
            // importNoteFromRaw shows it being recomputed with countNotesInFolder.
            db.execSQL("delete from myNote where folderId=?", new Object[]{folderId});
        }
        db.close();
    }

    /**
     * 删除笔记列表
     */
    public void deleteNotes(List<Note> noteList) {
        // Deletes each note by noteId inside one transaction, so a failure partway restores all of
        // them. Errors are printed and swallowed, as in insertAll.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();  //手动设置开始事务
            for (int i = 0; i < noteList.size(); i++) {
                Note note = noteList.get(i);
                if (db.isOpen()) {
                    db.execSQL("delete from myNote where noteId=?", new Object[]{note.getNoteId()});
                }
            }
            // Set only after every delete succeeded; endTransaction in the finally block then
            // commits.
            db.setTransactionSuccessful();  //设置事务处理成功，不设置事务处理失败
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction(); //处理完成
            }
        }
    }

    /**
     * 删除笔记操作记录
     */
    public void deleteRecorder(String recorderId) {
        // Called once the server has confirmed the operation, so the record is no longer pending.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL("delete from note_recorder where recorderId=?", new Object[]{recorderId});
        }
        db.close();
    }

    /**
     * 查询本地笔记列表
     */
    public List<Note> listNotesByUser(String userId) {
        // Returns the user's notes that have a non-null, non-empty folderId, newest updateTime
        // first. The sort compares the stored strings. If the database cannot be opened, the
        // result is an empty list.
        List<Note> list = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from myNote where userid=? and folderId is not null and folderId != \"\" order by updateTime desc", new String[]{userId});
            while (cursor.moveToNext()) {
                Note note = new Note();
                // Columns are looked up by name, so the order of columns in the table does not
                // matter to this mapping.
                String noteId = cursor.getString(cursor.getColumnIndex("noteId"));
                String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
                String folderId = cursor.getString(cursor.getColumnIndex("folderId"));
                String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                String updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
                String noteTitle = cursor.getString(cursor.getColumnIndex("noteTitle"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String jsonContent = cursor.getString(cursor.getColumnIndex("jsonContent"));
                int scrollY = cursor.getInt(cursor.getColumnIndex("scrollY"));
                int noteColor = cursor.getInt(cursor.getColumnIndex("noteColor"));
                String noteAttrListJson = cursor.getString(cursor.getColumnIndex("noteAttrListJson"));
                String editBeanId = cursor.getString(cursor.getColumnIndex("editBeanId"));
                int shared = cursor.getInt(cursor.getColumnIndex("shared"));
                int permission = cursor.getInt(cursor.getColumnIndex("permission"));
                int orderId = cursor.getInt(cursor.getColumnIndex("orderId"));
                int fullLoad = cursor.getInt(cursor.getColumnIndex("fullLoad"));
                double notePrice = cursor.getDouble(cursor.getColumnIndex("notePrice"));

                // userId is taken from the argument rather than the row; the WHERE clause
                // guarantees that the two match.
                note.setUserId(userId);
                note.setNoteId(noteId);
                note.setFolderId(folderId);
                note.setCreateTime(createTime);
                note.setUpdateTime(updateTime);
                note.setNoteTitle(noteTitle);
                note.setContent(content);
                note.setJsonContent(jsonContent);
                note.setScrollY(scrollY);
                note.setNoteColor(noteColor);
                note.setParentId(parentId);
                note.setNoteAttrListJson(noteAttrListJson);
                note.setEditBeanId(editBeanId);
                note.setShared(shared);
                note.setSharePermission(permission);
                note.setOrderId(orderId);
                note.setFullLoad(fullLoad);
                note.setNotePrice(notePrice);
                list.add(note);
            }
            cursor.close();
        }
        db.close();
        return list;
    }


    /**
     * 查询记录列表
     */
    public List<NoteRecorder> listRecorders() {
        // Returns every recorder row with no ORDER BY, so SQLite does not fix the order; an empty
        // table gives an empty list.
        List<NoteRecorder> list = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from note_recorder", null);
            while (cursor.moveToNext()) {
                NoteRecorder recorder = new NoteRecorder();
                String recorderId = cursor.getString(cursor.getColumnIndex("recorderId"));
                String noteId = cursor.getString(cursor.getColumnIndex("noteId"));
                String operate = cursor.getString(cursor.getColumnIndex("operate"));

                recorder.setRecorderId(recorderId);
                recorder.setNoteId(noteId);
                recorder.setOperate(operate);
                list.add(recorder);
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * 查询某个笔记夹里的笔记的数量
     */
    public int countNotesInFolder(String folderId) {
        // count(*) always returns exactly one row, so count stays 0 only when the folder has no
        // notes or the database is not open.
        int count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select count(*) from myNote where folderId=?", new String[]{folderId});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        db.close();
        return count;
    }

    /**
     * 根据ID查询笔记
     */
    public Note getNoteById(String noteId) {
        // The result stays null when no row matches. If several rows share the noteId, the loop
        // keeps overwriting note, so the last row read wins.
        Note note = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from myNote where noteId=?", new String[]{noteId});
            while (cursor.moveToNext()) {
                note = new Note();
                String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
                String editBeanId = cursor.getString(cursor.getColumnIndex("editBeanId"));
                String userId = cursor.getString(cursor.getColumnIndex("userid"));
                String folderId = cursor.getString(cursor.getColumnIndex("folderId"));
                String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                String updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
                String noteTitle = cursor.getString(cursor.getColumnIndex("noteTitle"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String jsonContent = cursor.getString(cursor.getColumnIndex("jsonContent"));
                int scrollY = cursor.getInt(cursor.getColumnIndex("scrollY"));
                int noteColor = cursor.getInt(cursor.getColumnIndex("noteColor"));
                String noteAttrListJson = cursor.getString(cursor.getColumnIndex("noteAttrListJson"));
                int shared = cursor.getInt(cursor.getColumnIndex("shared"));
                int permission = cursor.getInt(cursor.getColumnIndex("permission"));
                int orderId = cursor.getInt(cursor.getColumnIndex("orderId"));
                String annotationListJson = cursor.getString(cursor.getColumnIndex("annotationListJson"));
                int fullLoad = cursor.getInt(cursor.getColumnIndex("fullLoad"));
                double notePrice = cursor.getDouble(cursor.getColumnIndex("notePrice"));

                note.setUserId(userId);
                // noteId comes from the argument; the WHERE clause makes it equal to the row's
                // value.
                note.setNoteId(noteId);
                note.setFolderId(folderId);
                note.setCreateTime(createTime);
                note.setUpdateTime(updateTime);
                note.setNoteTitle(noteTitle);
                note.setContent(content);
                note.setJsonContent(jsonContent);
                note.setScrollY(scrollY);
                note.setNoteColor(noteColor);
                note.setParentId(parentId);
                note.setNoteAttrListJson(noteAttrListJson);
                note.setEditBeanId(editBeanId);
                note.setShared(shared);
                note.setSharePermission(permission);
                note.setOrderId(orderId);
                note.setAnnotationListJson(annotationListJson);
                note.setFullLoad(fullLoad);
                note.setNotePrice(notePrice);
            }
            cursor.close();
        }
        db.close();
        return note;
    }

    /**
     * 根据随笔ID，查询笔记列表
     */
    public List<Note> listNotesByEditBean(String editBeanId) {
        // Sorted by orderId ascending, with createTime as the tie-breaker; for example, two notes
        // with orderId 0 come out oldest first.
        List<Note> list = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from myNote where editBeanId=? order by orderId asc, createTime asc", new String[]{editBeanId});
            while (cursor.moveToNext()) {
                Note note = new Note();
                String userId = cursor.getString(cursor.getColumnIndex("userid"));
                String noteId = cursor.getString(cursor.getColumnIndex("noteId"));
                String folderId = cursor.getString(cursor.getColumnIndex("folderId"));
                String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                String updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
                String noteTitle = cursor.getString(cursor.getColumnIndex("noteTitle"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String jsonContent = cursor.getString(cursor.getColumnIndex("jsonContent"));
                int scrollY = cursor.getInt(cursor.getColumnIndex("scrollY"));
                int noteColor = cursor.getInt(cursor.getColumnIndex("noteColor"));
                String noteAttrListJson = cursor.getString(cursor.getColumnIndex("noteAttrListJson"));
                String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
                int shared = cursor.getInt(cursor.getColumnIndex("shared"));
                int permission = cursor.getInt(cursor.getColumnIndex("permission"));
                int orderId = cursor.getInt(cursor.getColumnIndex("orderId"));
                String annotationListJson = cursor.getString(cursor.getColumnIndex("annotationListJson"));
                int fullLoad = cursor.getInt(cursor.getColumnIndex("fullLoad"));
                double notePrice = cursor.getDouble(cursor.getColumnIndex("notePrice"));
                note.setUserId(userId);
                note.setNoteId(noteId);
                note.setFolderId(folderId);
                note.setCreateTime(createTime);
                note.setUpdateTime(updateTime);
                note.setNoteTitle(noteTitle);
                note.setContent(content);
                note.setJsonContent(jsonContent);
                note.setScrollY(scrollY);
                note.setNoteColor(noteColor);
                note.setParentId(parentId);
                note.setNoteAttrListJson(noteAttrListJson);
                // editBeanId is taken from the argument, which the WHERE clause guarantees matches
                // the row.
                note.setEditBeanId(editBeanId);
                note.setShared(shared);
                note.setSharePermission(permission);
                note.setOrderId(orderId);
                note.setAnnotationListJson(annotationListJson);
                note.setFullLoad(fullLoad);
                note.setNotePrice(notePrice);
                list.add(note);
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * 查询某个笔记夹里的笔记信息
     */
    public List<Note> listNotesInFolderPage(String folderId, int page) {
        //获取偏移量
        int offset = (page - 1) * 10;
        // Pages are 1-based with 10 notes each: page 1 gives offset 0 and page 3 gives offset 20.
        // Page 0 or any negative page would give a negative offset and is clamped to 0, so it
        // returns the same rows as page 1.
        if (offset < 0) {
            offset = 0;
        }

        List<Note> list = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            // SQLite reads "limit a,b" as offset a and count b. Both are bound as strings here.
            // Newest createTime comes first.
            Cursor cursor = db.rawQuery("select * from myNote where folderId=? order by createTime desc limit ?,?",
                    new String[]{folderId, offset + "", 10 + ""});
            while (cursor.moveToNext()) {
                Note note = new Note();
                String userId = cursor.getString(cursor.getColumnIndex("userid"));
                String noteId = cursor.getString(cursor.getColumnIndex("noteId"));
                String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
                String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                String updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
                String noteTitle = cursor.getString(cursor.getColumnIndex("noteTitle"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String jsonContent = cursor.getString(cursor.getColumnIndex("jsonContent"));
                int scrollY = cursor.getInt(cursor.getColumnIndex("scrollY"));
                int noteColor = cursor.getInt(cursor.getColumnIndex("noteColor"));
                String noteAttrListJson = cursor.getString(cursor.getColumnIndex("noteAttrListJson"));
                String editBeanId = cursor.getString(cursor.getColumnIndex("editBeanId"));
                int shared = cursor.getInt(cursor.getColumnIndex("shared"));
                int permission = cursor.getInt(cursor.getColumnIndex("permission"));
                int orderId = cursor.getInt(cursor.getColumnIndex("orderId"));
                int fullLoad = cursor.getInt(cursor.getColumnIndex("fullLoad"));
                double notePrice = cursor.getDouble(cursor.getColumnIndex("notePrice"));

                note.setUserId(userId);
                note.setNoteId(noteId);
                // folderId is set from the argument, which the WHERE clause makes equal to the
                // stored value.
                note.setFolderId(folderId);
                note.setCreateTime(createTime);
                note.setUpdateTime(updateTime);
                note.setNoteTitle(noteTitle);
                note.setContent(content);
                note.setJsonContent(jsonContent);
                note.setScrollY(scrollY);
                note.setNoteColor(noteColor);
                note.setParentId(parentId);
                note.setNoteAttrListJson(noteAttrListJson);
                note.setEditBeanId(editBeanId);
                note.setShared(shared);
                note.setSharePermission(permission);
                note.setOrderId(orderId);
                note.setFullLoad(fullLoad);
                note.setNotePrice(notePrice);
                list.add(note);
            }
            cursor.close();
        }
        db.close();
        return list;
    }


    /**
     * 更新笔记信息
     */
    public void update(Note note) {
        // Overwrites every listed column of the row whose noteId matches; userid is not part of
        // the SET list. If no row matches, nothing is changed and nothing is inserted.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // The argument array must follow the SET list item for item, with noteId last for the
            // WHERE clause.
            db.execSQL("update myNote set " +
                            "createTime=?, " +
                            "updateTime=?," +
                            "noteTitle=?," +
                            "content=?," +
                            "editBeanId=?," +
                            "jsonContent=?," +
                            "scrollY=?," +
                            "noteColor=?," +
                            "parentId=?," +
                            "editBeanId=?," +
                            "folderId=?," +
                            "noteAttrListJson=?," +
                            "shared=?," +
                            "permission=?," +
                            "orderId=?," +
                            "annotationListJson=?," +
                            "fullLoad=?," +
                            "notePrice=? " +
                            "where noteId=?",
                    new Object[]{
                            note.getCreateTime(),
                            note.getUpdateTime(),
                            note.getNoteTitle(),
                            note.getContent(),
                            note.getEditBeanId(),
                            note.getJsonContent(),
                            note.getScrollY(),
                            note.getNoteColor(),
                            note.getParentId(),
                            note.getEditBeanId(),
                            note.getFolderId(),
                            note.getNoteAttrListJson(),
                            note.getShared(),
                            note.getSharePermission(),
                            note.getOrderId(),
                            note.getAnnotationListJson(),
                            note.getFullLoad(),
                            note.getNotePrice(),
                            note.getNoteId()});
        }
        db.close();
    }

    /**
     * Applies update to each note inside one transaction, so all updates are kept or none are.
     * Exceptions are printed and swallowed, as in insertAll.
     */
    public void updateAll(List<Note> notes) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();  //手动设置开始事务
            for (int i = 0; i < notes.size(); i++) {
                Note note = notes.get(i);
                if (db.isOpen()) {
                    db.execSQL("update myNote set " +
                                    "createTime=?, " +
                                    "updateTime=?," +
                                    "noteTitle=?," +
                                    "content=?," +
                                    "editBeanId=?," +
                                    "jsonContent=?," +
                                    "scrollY=?," +
                                    "noteColor=?," +
                                    "parentId=?," +
                                    "editBeanId=?," +
                                    "folderId=?," +
                                    "noteAttrListJson=?," +
                                    "shared=?," +
                                    "permission=?," +
                                    "orderId=?," +
                                    "annotationListJson=?," +
                                    "fullLoad=?," +
                                    "notePrice=? " +
                                    "where noteId=?",
                            new Object[]{
                                    note.getCreateTime(),
                                    note.getUpdateTime(),
                                    note.getNoteTitle(),
                                    note.getContent(),
                                    note.getEditBeanId(),
                                    note.getJsonContent(),
                                    note.getScrollY(),
                                    note.getNoteColor(),
                                    note.getParentId(),
                                    note.getEditBeanId(),
                                    note.getFolderId(),
                                    note.getNoteAttrListJson(),
                                    note.getShared(),
                                    note.getSharePermission(),
                                    note.getOrderId(),
                                    note.getAnnotationListJson(),
                                    note.getFullLoad(),
                                    note.getNotePrice(),
                                    note.getNoteId()
                            });
                }
            }
            // Reached only after every row was updated without an exception; this is what lets
            // endTransaction commit.
            db.setTransactionSuccessful();  //设置事务处理成功，不设置事务处理失败
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction(); //处理完成
            }
        }
    }


    /**
     * 按照排序号更新笔记信息
     */
    public void updateOrderId(String noteId, int orderID) {
        // Changes only orderId, leaving all other columns alone. importNoteFromRaw calls it with
        // the order number returned by the server after a successful add.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL("update myNote set " +
                            "orderId=?" +
                            " where noteId=?",
                    new Object[]{
                            orderID,
                            noteId
                    });
        }
        db.close();
    }
}

/*
 * Keeps comments on plan units in the comment table. addComment writes one row, findComments reads
 * back every row for a plan unit, and deleteComment removes rows by comment id. Each call opens
 * and closes its own connection.
 */
package com.zensatra.superplan.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zensatra.superplan.db.AppDbHelper;
import com.zensatra.superplan.db.model.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentDao {
	private Context context;
	private AppDbHelper helper;

	public CommentDao(Context context) {
		super();
		this.context = context;
		helper = new AppDbHelper(context);
	}

	public void addComment(Comment comment) {

		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// No column is unique, so adding the same comment twice stores two rows, and later
			// reads return both.
			db.execSQL("insert into comment (userid,userName,planid,planunitid,commentid,content,replyUserid) values (?,?,?,?,?,?,?)",
							new Object[] { comment.getUserid(),
							comment.getUserName(),
							comment.getPlanid(),
							comment.getPlanunitid(),
							comment.getCommentid(),
							comment.getContent(),
							comment.getReplyUserid()});

		}
		db.close();
	}
	
	public List<Comment> findComments(String planunitId){
		
		List<Comment> comments=new ArrayList<Comment>();
		SQLiteDatabase db=helper.getReadableDatabase();
		if(db.isOpen()){
			// An unknown planunitId gives an empty list.
			Cursor cursor=db.rawQuery("select * from comment where planunitid=?", new String[]{planunitId});
			while(cursor.moveToNext()){
				Comment comment=new Comment();
				String userid=cursor.getString(cursor.getColumnIndex("userid"));
				String userName=cursor.getString(cursor.getColumnIndex("userName"));
				String planid=cursor.getString(cursor.getColumnIndex("planid"));
				String commentid=cursor.getString(cursor.getColumnIndex("commentid"));
				String content=cursor.getString(cursor.getColumnIndex("content"));
				String replyUserid=cursor.getString(cursor.getColumnIndex("replyUserid"));
				comment.setUserid(userid);
				comment.setUserName(userName);
				// planid is stored as text but set as a Long, so a null or non-numeric value makes
				// Long.valueOf throw NumberFormatException.
				comment.setPlanid(Long.valueOf(planid));
				comment.setCommentid(commentid);
				comment.setContent(content);
				comment.setReplyUserid(replyUserid);
				// planunitid is not read from the cursor; the argument is used instead, since it
				// equals the matched column value.
				comment.setPlanunitid(planunitId);
				comments.add(comment);
			}
			cursor.close();
		}
		db.close();
		
		return comments;
		
	}
	
	/**
	 * 删除评论
	 * @param commentid
	 */
	public void deleteComment(String commentid){
		
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			// Removes every row with this commentid, including duplicates.
			db.execSQL("delete from comment where commentid=?", new Object[] { commentid });

		}
		db.close();
	}
}

/*
 * Turns a tap in the comment action menu into an action. The first item deletes the comment on the
 * server, through a CommentDeleteCallback that is given this listener. The second item opens the
 * report screen for the comment.
 */
package com.zensatra.superplan.activity;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zensatra.superplan.netdao.NetDao;

import app.adapter.CommentAdapter;
import app.util.Navigator;

class CommentActionListener implements MaterialDialog.ListCallback {
    final String commentId;
    final CommentAdapter parentAdapter;
    final String content;
    final PlanUnitDetailActivity activity;

    CommentActionListener(PlanUnitDetailActivity activity, String commentId, CommentAdapter parentAdapter, String content) {
        this.activity = activity;
        this.commentId = commentId;
        this.parentAdapter = parentAdapter;
        this.content = content;
    }

    @Override
    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        if (position == 0) {// 删除
            NetDao.deleteComment(activity, commentId, new CommentDeleteCallback(this));
        } else if (position == 1) {// 举报
            // commentId must be a numeric string here, because it is parsed to a long for the
            // report screen.
            Navigator.openCommentReport(activity, Navigator.launchFlag, Long.parseLong(commentId), content);
        }
    }
}

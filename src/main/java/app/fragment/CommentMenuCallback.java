/*
 * Handles the choice made in a comment's long-press menu. Item 0 asks the server to delete the
 * comment and hands the answer to DeleteCommentCallback, which reads this object's fragment,
 * comment id and reply adapter back. Item 1 opens the report screen with the comment id and text.
 */
package app.fragment;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import app.util.Navigator;

import app.adapter.CommentAdapter;

class CommentMenuCallback implements MaterialDialog.ListCallback {

        final PlanDetailFragment fragment;
        final String commentId;
        final CommentAdapter replyAdapter;
        final String content;

        CommentMenuCallback(PlanDetailFragment fragment, String commentId, CommentAdapter replyAdapter, String content) {
            this.fragment = fragment;
            this.commentId = commentId;
            this.replyAdapter = replyAdapter;
            this.content = content;
        }

        @Override
        public void onSelection(MaterialDialog _dialog, View _view, int which, CharSequence _text) {
            switch (which) {
                case 0://delete it
                    com.zensatra.superplan.netdao.NetDao.deleteComment(fragment.getActivity(), commentId, new DeleteCommentCallback(this));
                    break;
                case 1://report it
                    // Long.parseLong throws NumberFormatException if the comment id is not a
                    // decimal number.
                    Navigator.openCommentReport(fragment.getContext(), Navigator.launchFlag, Long.parseLong(commentId), content);
                    break;
            }
        }
    }

/*
 * Handles the server reply to a comment delete started by CommentActionListener. It shows the
 * server message, and when the body code is "1" it removes the comment from the list that showed
 * it. A null parentAdapter means a top-level comment in the activity's commentAdapter; otherwise
 * the comment is a nested reply inside parentAdapter.
 */
package com.zensatra.superplan.activity;

import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.netdao.NetDao;

import app.util.UiHelper;

class CommentDeleteCallback implements NetDao.OnRequestDataListener {
    final CommentActionListener listener;

    CommentDeleteCallback(CommentActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailed(int errorCode, String errorMessage) {
        UiHelper.showToast(errorMessage);
    }

    @Override
    public void onSuccess(RequestData requestData) {
        UiHelper.showToast(requestData.getBody().getMessage());
        if ("1".equals(requestData.getBody().getCode())) {
            // Stays -1 when no row carries the id, for example after the list was reset while the
            // request ran, so nothing is removed.
            int index = -1;
            // 如果parentAdapter为空，证明该评论是直接对动态的评论，直接从adapter删除
            if (listener.parentAdapter == null) {
                for (int j = 0; j < listener.activity.commentAdapter.getData().size(); j++) {
                    if (listener.commentId.equals(listener.activity.commentAdapter.getData().get(j).getCommentid())) {
                        index = j;
                        break;
                    }
                }
                if (index >= 0) {
                    listener.activity.commentAdapter.removeAt(index);
                }
            } else {// 否则为楼中楼的删除
                for (int j = 0; j < listener.parentAdapter.getData().size(); j++) {
                    if (listener.commentId.equals(listener.parentAdapter.getData().get(j).getCommentid())) {
                        index = j;
                        break;
                    }
                }
                if (index >= 0) {
                    listener.parentAdapter.removeAt(index);
                    // replyThreshold goes down by one for each removed reply, and then the whole
                    // nested list is redrawn.
                    listener.parentAdapter.replyThreshold--;
                    listener.parentAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}

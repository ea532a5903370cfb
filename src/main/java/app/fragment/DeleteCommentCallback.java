/*
 * Receives the server's answer to a comment deletion started by CommentMenuCallback and removes
 * the deleted comment from the list it was shown in. A null reply adapter on the menu callback
 * marks a top-level comment, which is looked up in the fragment's commentAdapter. Otherwise the
 * comment is looked up in that reply list's adapter. The response message is always toasted, but
 * removal happens only when the body code is "1".
 */
package app.fragment;

import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.netdao.NetDao;

import app.util.UiHelper;

class DeleteCommentCallback implements NetDao.OnRequestDataListener {

        final CommentMenuCallback menuCallback;

        DeleteCommentCallback(CommentMenuCallback menuCallback) {
            this.menuCallback = menuCallback;
        }

        @Override
        public void onFailed(int i, String s) {
            UiHelper.showToast(s);
        }

        @Override
        public void onSuccess(RequestData data) {
            UiHelper.showToast(data.getBody().getMessage());
            if ("1".equals(data.getBody().getCode())) {//delete it
                // idx stays -1 when no row carries the comment id, and then nothing is removed
                // from either list.
                int idx = -1;
                if (menuCallback.replyAdapter == null) {
                    for (int i = 0; i < menuCallback.fragment.commentAdapter.getData().size(); i++) {
                        if (menuCallback.commentId.equals(menuCallback.fragment.commentAdapter.getData().get(i).getCommentid())) {
                            idx = i;
                            break;
                        }
                    }
                    //delete the comment in the parent list
                    if (idx >= 0)
                        menuCallback.fragment.commentAdapter.removeAt(idx);
                } else {//in the replyComment list, delete it
                    for (int i = 0; i < menuCallback.replyAdapter.getData().size(); i++) {
                        if (menuCallback.commentId.equals(menuCallback.replyAdapter.getData().get(i).getCommentid())) {
                            idx = i;
                            break;
                        }
                    }
                    if (idx >= 0) {
                        menuCallback.replyAdapter.removeAt(idx);
                        // replyThreshold is lowered by one for each reply removed here, and the
                        // full notify redraws the reply list afterwards.
                        menuCallback.replyAdapter.replyThreshold--;
                        menuCallback.replyAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

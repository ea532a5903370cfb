/*
 * Shows the reply comments of a note as rows with author, time, content and a like counter, and
 * can page in more replies. Each bind fills the text, colours the "回复 name：" prefix with spans,
 * and wires the clicks. Row clicks and long clicks go to the optional CommentActionListener, the
 * avatar opens the author's profile, and the like button calls NetDao to like or unlike. The
 * reminder view calls loadMoreReplies with lastCommentId, which isLastComment and each loaded page
 * keep moving forward. Like state and counts change locally only after the server returns code
 * "1".
 */
package app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.FindCommentToMeRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.db.model.Comment;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.CommonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import app.util.AnimationUtils2;
import app.util.AppPrefs2;
import app.util.Navigator;
import app.util.UiHelper;

public class CommentAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> {
    private Context context;
    /**
     * Compared with the row count in convert to decide whether the reminder view shows; a value of
     * 2 or less always hides it.
     */
    public int replyThreshold;
    /**
     * Paging cursor: set when isLastComment matches or when a page arrives, then sent as the
     * starting point of the next request.
     */
    private String lastCommentId;
    /**
     * Public and not assigned in this class, so code holding the adapter may store a chosen
     * comment here.
     */
    public Comment selectedComment;
    private CommentActionListener actionListener;

    public CommentAdapter(Context context, List<Comment> list, int replyThreshold) {
        super(R.layout.item_note_detail_history_comment, list);
        this.context = context;
        this.replyThreshold = replyThreshold;
    }

    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Matches by comment id against the final item in getData(), and on a match records that id in
     * lastCommentId as a side effect. An empty list gives index -1 and returns false.
     */
    private boolean isLastComment(Comment comment) {
        int index = (getData() != null && getData().size() > 0) ? getData().size() - 1 : -1;
        if (index >= 0 && comment.getCommentid().equals(getData().get(index).getCommentid())) {
            lastCommentId = comment.getCommentid();
            return true;
        }
        return false;
    }

    /**
     * Failures are ignored, so the list stays as it was.
     */
    private void loadMoreReplies(String replyCommentId, String lastCommentId) {
        NetDao.loadMoreReplyComments(context, replyCommentId, lastCommentId, new NetDao.OnCommentToMeListener() {

            @Override
            public void onSuccess(FindCommentToMeRspBean rspBean) {
                // Only code "1" with a non-empty result changes anything: the page is appended at
                // the end and its last comment id becomes the new cursor.
                if ("1".equals(rspBean.getBody().getCode())) {
                    List<Comment> result = rspBean.getBody().getComments();
                    if (result != null && result.size() > 0) {
                        addData(result);
                        CommentAdapter.this.lastCommentId = result.get(result.size() - 1).getCommentid();
                        CommentAdapter.this.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailed(int httpCode, String errorMessage) {

            }
        });
    }

    @Override
    protected void convert(BaseViewHolder holder, Comment item) {
        final Comment comment = item;
        holder.setText(R.id.commentTime, comment.getPublictime());
        String userName = comment.getUserName();
        String content = comment.getContent();
        //回复
        if (!TextUtils.isEmpty(comment.getReplyUserName())) {
            // Example with reply name "Li": the text is "回复 Li：..." where indexes 0 and 1 hold
            // "回复", index 2 the space and indexes 3 and 4 the name.
            String replyText = "回复 " + comment.getReplyUserName() + "：" + content;
            SpannableStringBuilder style = new SpannableStringBuilder(replyText);
            ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(context.getResources().getColor(R.color.gray1));
            ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(context.getResources().getColor(R.color.black));
            // The first span greys "回复" (0 to 2). The second runs from 2 to 3 plus the name
            // length, covering the space and the name in black and stopping before the colon; for
            // "Li" it spans 2 to 5.
            style.setSpan(foregroundColorSpan1, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(foregroundColorSpan2, 2, (3 + comment.getReplyUserName().length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.setText(R.id.commentContent, style);
        } else {
            holder.setText(R.id.commentContent, content);
        }

        holder.setText(R.id.comment_user_name, userName);
        CommonUtils.loadCircleImage(context, comment.getUserIcon(), (ImageView) holder.getView(R.id.photo));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onCommentClick(v, comment, CommentAdapter.this);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (actionListener != null) {
                    return actionListener.onCommentLongClick(v, comment, CommentAdapter.this);
                }
                return false;
            }
        });
        holder.getView(R.id.photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openUserInfoDetail(context, comment.getUserid());
            }
        });
        // Captured by the like listener so that the network callbacks update this row's icon and
        // count.
        TextView numView = holder.getView(R.id.like_num);
        ImageView likeView = holder.getView(R.id.like_image);
        numView.setText("" + comment.getLikenum());
        likeView.setImageResource(comment.isLike() ? R.mipmap.like : R.mipmap.unlike);
        holder.getView(R.id.like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!comment.isLike()) {
                    // A user cannot like their own comment. The author id is compared with
                    // AppPrefs2.getUserId().
                    if (comment.getUserid().equals(AppPrefs2.getUserId())) {
                        UiHelper.showToast("不能自己给自己点赞");
                    } else {
                        likeComment(likeView, numView, comment);
                    }
                } else {
                    unlikeComment(likeView, numView, comment);
                }
            }
        });
        final int reminderIndex = replyThreshold;
        // && binds tighter than ||, so the reminder is gone when replyThreshold is 2 or less, or
        // when the list holds at least replyThreshold items and this is the last comment. Because
        // of short-circuiting, isLastComment and its update of lastCommentId run only when both
        // earlier checks allow it. Example: with a threshold of 5, five comments hide it on the
        // last row, while three comments leave it visible.
        holder.setGone(R.id.reminder, reminderIndex <= 2 || getData().size() >= reminderIndex && isLastComment(comment));
        holder.getView(R.id.reminder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the tapped row's reply-comment id together with the current lastCommentId
                // cursor.
                loadMoreReplies(comment.getReplyCommentid(), lastCommentId);
            }
        });

    }

    /**
     * The icon, like flag and count change only after the server answers code "1"; then the count
     * rises by one and the icon bounces.
     */
    private void likeComment(final ImageView likeView, final TextView numView, final Comment comment) {
        NetDao.likeComment(context, comment.getCommentid(), new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData data) {

                if ("1".equals(data.getBody().getCode())) {
                    likeView.setImageResource(R.mipmap.like);
                    comment.setLike(true);
                    comment.setLikenum(comment.getLikenum() + 1);
                    numView.setText("" + comment.getLikenum());
                    AnimationUtils2.bounceView(likeView);
                }
            }

            @Override
            public void onFailed(int httpCode, String errorMessage) {
            }
        });
    }

    /**
     * Mirrors likeComment: on code "1" the flag clears and the count falls by one.
     */
    private void unlikeComment(final ImageView likeView, final TextView numView, final Comment comment) {
        NetDao.unLikeComment(context, comment.getCommentid(), new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData data) {

                if ("1".equals(data.getBody().getCode())) {
                    likeView.setImageResource(R.mipmap.unlike);
                    comment.setLike(false);
                    comment.setLikenum(comment.getLikenum() - 1);
                    numView.setText(comment.getLikenum() + "");
                    AnimationUtils2.bounceView(likeView);
                }
            }

            @Override
            public void onFailed(int httpCode, String errorMessage) {
            }
        });
    }

    /**
     * The long-click result is returned straight from the row's long-click handler, so returning
     * true consumes the event.
     */
    public interface CommentActionListener {
        void onCommentClick(View view, Comment comment, CommentAdapter adapter);
        boolean onCommentLongClick(View view, Comment comment, CommentAdapter adapter);
    }
}

/*
 * Shows one plan unit post with its comments, and lets the user like, reward, share, edit, delete
 * or report it and post or manage comments. initView inflates the post header, and initData makes
 * that header the first row of the comment list, then calls loadPlanUnit. On success, loadPlanUnit
 * stores planDetailUnit and runs bindPlanUnit and updateMenu; bindPlanUnit fills the header and
 * loads the first comment page, and onLoadMore fetches later pages. replyTarget and replyParent
 * carry the comment being written between row clicks and the send handler. Event-bus handlers
 * rebind after an edit and record shares.
 */
package com.zensatra.superplan.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.DeletePlanunitEvent;
import com.zensatra.superplan.bean.event.EditPlanUnitContentEvent;
import com.zensatra.superplan.bean.event.ShareSuccessEvent;
import com.zensatra.superplan.bean.response.AddCommentRspBean;
import com.zensatra.superplan.bean.response.FindCommentToMeRspBean;
import com.zensatra.superplan.bean.response.PlanUnitRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.db.model.Comment;
import com.zensatra.superplan.db.model.MyImage;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.utils.DateTimeUtils;
import com.zensatra.superplan.widget.CircleImageView;
import com.zensatra.superplan.widget.ImagePreviewPopup;
import com.zensatra.superplan.widget.LoadMoreView;
import com.zensatra.superplan.widget.NoScrollGridView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.constants.ApiUrls;
import api.constants.IntentExtras;
import api.constants.MessageKeys;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import markdown.MarkdownRenderer;
import com.chad.library.adapter.base.module.LoadMoreModule;
import app.util.AnimationUtils2;
import app.util.AppPrefs;
import app.util.AppPrefs2;
import app.util.Navigator;
import app.util.NoteDialogs;
import app.util.SoundPlayer;
import app.util.UiHelper;
import app.util.WeChatShare;

public class PlanUnitDetailActivity extends BaseActivity implements View.OnClickListener,OnLoadMoreListener{
    /**
     * One-based comment page number. onLoadMore increments it before each request, and the edit
     * handler resets it to 1.
     */
    private int currentPage = 1;
    /**
     * Id of the post to show, read from the intent in initData, with 0 when the extra is missing.
     */
    private Long planUnitId;
    private String userId;
    /**
     * Last server response for the post. bindPlanUnit reads its like flag, and the edit handler
     * rebinds from it.
     */
    private PlanUnitRspBean planUnitResponse;
    /**
     * The loaded post. It is null until loadPlanUnit succeeds; only updateMenu and the like button
     * check for null.
     */
    private PlanDetailUnit planDetailUnit;
    private ImagePreviewPopup commentOverlay;
    /**
     * Whether the current user likes the post. It chooses between the like and unlike request, and
     * is set from the server flag in bindPlanUnit and after each successful request.
     */
    private boolean liked = false;
    /**
     * Set when a share option opens the progress dialog. onStop closes the dialog and clears the
     * flag, so the dialog is gone once another screen covers this one for sharing.
     */
    private boolean shareInProgress = false;
    private RecyclerView commentList;
    private TextView likeCountText;
    private TextView commentCountText;
    private EditText commentInput;
    private TextView sendButton;
    private TextView contentText;
    private NoScrollGridView imageGrid;
    private TextView topicText;
    private TextView deviceText;
    private TextView noCommentText;
    private TextView planTitleText;
    private CircleImageView avatarView;
    private TextView usernameText;
    private TextView timeText;
    private ImageView likeButton;
    private ImageView rewardButton;
    private TextView rewardCountText;
    private LinearLayout ownerLayout;
    private CircleImageView headerAvatar;
    private TextView headerUsernameText;
    private TextView headerTimeText;
    private TextView noteTitleText;
    private CardView noteCard;
    private View headerLayout;
    /**
     * Menu kept from onCreateOptionsMenu, so updateMenu can toggle its items when the post arrives
     * later.
     */
    private Menu optionsMenu;
    private View emptyView;
    private View errorView;
    /**
     * Post header inflated in initView and added as the adapter's header row, so the post scrolls
     * together with its comments.
     */
    private View headerView;
    private View detailLayout;
    /**
     * Package-private, so CommentDeleteCallback can remove top-level rows from it.
     */
    CommentAdapter commentAdapter;
    /**
     * Comment being composed. Its reply user id, reply user name and reply comment id say what it
     * answers; an empty reply comment id means a direct comment on the post.
     */
    private Comment replyTarget;// 待发表的评论
    /**
     * Nested reply adapter of the comment being answered. After a successful send, its
     * selectedComment receives the new reply at the front of its replies.
     */
    private app.adapter.CommentAdapter replyParent;
    /**
     * Share popup, created anew on each showSharePopup call and dismissed by its option handlers.
     */
    private PopupWindow sharePopup;

    /**
     * Fills the header from planDetailUnit, which must already be set, and from the like flag of
     * the given response. It then loads the comment page in currentPage and records a view. It
     * runs on the first load and again after an edit, when the list has been emptied and
     * currentPage set back to 1.
     */
    private void bindPlanUnit(PlanUnitRspBean planUnitRspBean) {
        // Every bind starts with a fresh reply target, so a half-set reply does not carry over a
        // reload.
        resetReplyTarget();
        String device = planDetailUnit.getFromdevice();
        deviceText.setText("" + (TextUtils.isEmpty(device) ? "" : device));
        setContentText(planDetailUnit.getContent());
        timeText.setText(DateTimeUtils.formatTimeAgo(planDetailUnit.getTime()));
        likeCountText.setText(planDetailUnit.getLikeNum() + "");
        commentCountText.setText("(" + planDetailUnit.getCommentNum() + "");
        planTitleText.setText(planDetailUnit.getPlantitle());
        // Hidden when the unit type is 2, the same case in which loadPlanUnit shows the top header
        // layout instead of the detail layout.
        planTitleText.setVisibility(planDetailUnit.getUnitType() == 2 ? View.GONE : View.VISIBLE);
        // A topic id of 0 hides the topic link. equals compares the Long against a boxed 0L, so
        // getTopicId must not return null.
        topicText.setVisibility(planDetailUnit.getTopicId().equals(0L)? View.GONE: View.VISIBLE);
        topicText.setText(planDetailUnit.getTopicTitle());
        noteTitleText.setText(planDetailUnit.getNoteTitle());
        noteCard.setVisibility(TextUtils.isEmpty(planDetailUnit.getNoteId())?View.GONE: View.VISIBLE);
        String iconUrl = planDetailUnit.getUserIcon();
        CommonUtils.loadCircleImage(this, iconUrl, avatarView);

        if (planUnitRspBean.getBody().isHasLike()) {
            likeButton.setImageResource(R.mipmap.actionbar_like_clicked);
            liked = true;
        } else {
            likeButton.setImageResource(R.mipmap.actionbar_like_normal);
            liked = false;
        }
        // The empty-comments label follows the server comment count, not the number of rows in the
        // list.
        if (planDetailUnit.getCommentNum() > 0) {
            noCommentText.setVisibility(View.GONE);
        } else {
            noCommentText.setVisibility(View.VISIBLE);
        }
        rewardCountText.setVisibility(planDetailUnit.getRewardNum()>0?View.VISIBLE:View.GONE);
        rewardCountText.setText("+"+planDetailUnit.getRewardNum());
        // The column count follows the image count. One image gives one column, four give a 2x2
        // grid, and any other count gives three columns. With no images the grid adapter is
        // cleared, so images from an earlier bind disappear.
        if (planDetailUnit.getImagelist() != null && planDetailUnit.getImagelist().size() > 0) {
            // A new grid adapter on each bind; setImages also resizes the grid to fit the image
            // count.
            ImageGridAdapter imageAdapter = new ImageGridAdapter(imageGrid);
            imageAdapter.setImages(planDetailUnit.getImagelist());
            if (planDetailUnit.getImagelist().size() == 1) {
                imageGrid.setNumColumns(1);
            } else {
                if (planDetailUnit.getImagelist().size() == 4) {
                    imageGrid.setNumColumns(2);
                } else {
                    imageGrid.setNumColumns(3);
                }
            }
            imageGrid.setAdapter(imageAdapter);
        } else {
            imageGrid.setAdapter(null);
        }
        // set listener
        sendButton.setOnClickListener(this);
        planTitleText.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        headerAvatar.setOnClickListener(this);
        topicText.setOnClickListener(this);
        usernameText.setText(planDetailUnit.getUsername());
        noteTitleText.setOnClickListener(this);

        // Loads the page in currentPage, which is 1 on the first bind and after an edit because
        // the edit handler resets it.
        loadComments(currentPage+"");// 加载评论列表
        // Records a view of the post with action code 5. The same call is made with 1 after
        // commenting, 0 after liking and 3 after sharing.
        NetDao.actionDaily(this,commentList,5,null);//请求查看动态
        if(!planDetailUnit.getUserid().equals(AppPrefs2.getUserId())){
            setOwnerVisible(ownerLayout);
        }
    }

    private void setOwnerVisible(LinearLayout layout) {
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) commentInput.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard through the comment box's window token, so it works wherever focus
        // currently is.
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 重置回复指向
     */
    private void resetReplyTarget() {
        // A new object rather than cleared fields, because after a send the previous object sits
        // in a comment list and must not change.
        replyTarget = new Comment();
        replyTarget.setReplyUserid("");
        replyTarget.setReplyUserName("");
        replyTarget.setReplyCommentid(null);
    }

    /**
     * Shows delete and edit only to the post's author, and report only to other users. It does
     * nothing until both the menu and the post exist. It is called from onCreateOptionsMenu and
     * after the post loads, so whichever happens second applies the visibility.
     */
    private void updateMenu(PlanDetailUnit item) {
        if(optionsMenu!=null&&item!=null){
            MenuItem delete = optionsMenu.findItem(R.id.menu_delete);
            MenuItem edit = optionsMenu.findItem(R.id.menu_edit);
            MenuItem report = optionsMenu.findItem(R.id.menu_report);
            if(item.getUserid().equals(AppPrefs2.getUserId())){
                delete.setVisible(true);
                edit.setVisible(true);
                report.setVisible(false);
            }else{
                delete.setVisible(false);
                edit.setVisible(false);
                report.setVisible(true);
            }
        }
    }

    /**
     * Requests one page of comments for the loaded post; page is currentPage as a string. A
     * failure, or an empty or missing list, ends load-more so the footer stops asking for pages.
     * Otherwise the page is appended and load-more is marked complete for the next page.
     */
    private void loadComments(String page) {
        NetDao.OnCommentToMeListener listener = new NetDao.OnCommentToMeListener() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                refreshLayout.setRefreshing(false);
                commentAdapter.getLoadMoreModule().loadMoreEnd();
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(FindCommentToMeRspBean response) {
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                // The body is cast to the comment-list body type before its comments are read.
                List<Comment> commentToMeItems = ((FindCommentToMeRspBean.BodyEntity)response.getBody()).getComments();
                if (commentToMeItems == null || commentToMeItems.size() == 0) {
                   commentAdapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    // Appends rather than replaces, so pages accumulate; the edit handler empties
                    // the list before it rebinds.
                    commentAdapter.addData(commentToMeItems);
                    commentAdapter.getLoadMoreModule().loadMoreComplete();
                }
            }
        };
        NetDao.findPlanUnitCommentList(this, planDetailUnit.getPlanUnitId(), page, listener);
    }


    /**
     * Likes one comment. When the server code is "1", it updates both the given row views and the
     * Comment object, so a later rebind of the row shows the same state. For example, a like count
     * of 4 becomes 5 and the text shows 5. A failure changes nothing.
     */
    private void likeComment(final ImageView imageView, final TextView textView, final Comment comment) {
        NetDao.OnRequestDataListener listener = new NetDao.OnRequestDataListener() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {

            }

            @Override
            public void onSuccess(RequestData response) {
                String code = response.getBody().getCode();
                if ("1".equals(code)) {
                    imageView.setImageResource(R.mipmap.icon_praise_checked);
                    comment.setLike(true);
                    comment.setLikenum(comment.getLikenum()+1);
                    textView.setText(comment.getLikenum() + "");
                    // 播放一个小动画模拟点赞效果
                    AnimationUtils2.bounceView(imageView);
                }
            }
        };
        NetDao.likeComment(this, comment.getCommentid(), listener);
    }

    /**
     * Fetches the post by planUnitId. A response with no post shows a toast and closes the screen.
     * Otherwise the layout is chosen by unit type, and then bindPlanUnit and updateMenu run, both
     * relying on planDetailUnit having been set just before.
     */
    private void loadPlanUnit() {
        NetDao.OnFindPlanUnitListener listener = new NetDao.OnFindPlanUnitListener() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(PlanUnitRspBean response) {
                planUnitResponse = response;
                planDetailUnit = planUnitResponse.getBody().getPlanDetailUnit();
                if (planDetailUnit == null) {
                    UiHelper.showToast("该条动态已被删除");
                   finish();
                   // finish does not end this callback, so the return stops the null post from
                   // reaching bindPlanUnit.
                   return;
                }
                // For unit type 2, the activity-level header shows avatar, name and relative time,
                // while the post detail block and the title are hidden. Other types show the
                // detail block with a title.
                if (planDetailUnit.getUnitType() == 2) {
                    headerLayout.setVisibility(View.VISIBLE);
                    detailLayout.setVisibility(View.GONE);
                    getSupportActionBar().setTitle("");
                    CommonUtils.loadCircleImage(PlanUnitDetailActivity.this,planDetailUnit.getUserIcon(),headerAvatar);
                    headerUsernameText.setText(planDetailUnit.getUsername());
                    headerTimeText.setText(DateTimeUtils.formatTimeAgo(planDetailUnit.getTime()));
                } else {
                    detailLayout.setVisibility(View.VISIBLE);
                    headerLayout.setVisibility(View.GONE);
                    getSupportActionBar().setTitle("计划动态详情");
                }
                userId = planDetailUnit.getUserid();
                bindPlanUnit(planUnitResponse);
                updateMenu(planDetailUnit);
            }
        };
        NetDao.findPlanUnit(this, planUnitId, listener);
    }

    /**
     * Counterpart of likeComment. On code "1" it clears the like flag and lowers the count, for
     * example from 5 to 4.
     */
    private void unlikeComment(final ImageView imageView, final TextView textView, final Comment comment) {
        NetDao.OnRequestDataListener listener = new NetDao.OnRequestDataListener() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {

            }

            @Override
            public void onSuccess(RequestData response) {
                String code = response.getBody().getCode();
                if ("1".equals(code)) {
                    imageView.setImageResource(R.mipmap.icon_praise_uncheck);
                    comment.setLike(false);
                    comment.setLikenum(comment.getLikenum()-1);
                    textView.setText(comment.getLikenum() + "");
                    // 播放一个小动画模拟点赞效果
                    AnimationUtils2.bounceView(imageView);
                }
            }
        };
        NetDao.unLikeComment(this, comment.getCommentid(), listener);
    }

    /**
     * 显示评论操作菜单
     */
    private void showCommentMenu(final String commentId, final String content, boolean isSelf, final app.adapter.CommentAdapter adapter) {
        MaterialDialog.Builder builder =new MaterialDialog.Builder(this)
                .items(R.array.menu_comment)
                .itemsDisabledIndices(isSelf ? -1 : 0)
                .itemsColor(getResources().getColor(R.color.text_primary_color))
                .itemsCallback(new CommentActionListener(this, commentId, adapter,content));
        builder.show();
    }

    /**
     * Asks for confirmation, then deletes the post on the server and shows the server message. On
     * code "1" it posts a DeletePlanunitEvent carrying the post id, so subscribers elsewhere can
     * drop the post, and then closes this screen.
     */
    private void showDeleteDialog(final PlanDetailUnit item) {
        new MaterialDialog.Builder(this)
                .backgroundColorRes(R.color.start_dialog_background)
                .contentColorRes(R.color.text_primary_color)
                .content("确定删除这条动态吗？")
                .positiveText("删除")
                .negativeText("取消")
                .negativeColorRes(R.color.text_primary_color)
                .positiveColorRes(R.color.text_primary_color)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        NetDao.deletePlanUnit(PlanUnitDetailActivity.this,item.getPlanUnitId(), new NetDao.OnRequestDataListener() {
                            @Override
                            public void onFailed(int errorCode, String errorMessage) {
                                UiHelper.showToast(errorMessage);
                            }

                            @Override
                            public void onSuccess(RequestData response) {
                                String code = response.getBody().getCode();
                                UiHelper.showToast(response.getBody().getMessage());
                                if ("1".equals(code)) {
                                    DeletePlanunitEvent event = new DeletePlanunitEvent();
                                    event.setPlanUnitId(item.getPlanUnitId());
                                    EventBus.getDefault().post(event);
                                    finish();
                                }
                            }
                        });


                    }
                }).show();
    }

    /**
     * Builds the share menu from its layout on each call and shows it at the bottom right,
     * anchored on the header view. The whole menu fades in while its container slides in. Each
     * option shows the progress dialog and sets shareInProgress before it dismisses the popup;
     * onStop later closes that dialog.
     */
    private void showSharePopup() {
        // 微信分享
        View menuView = View.inflate(this, R.layout.layout_share_menu, null);// 布局
        LinearLayout shareSession = menuView.findViewById(R.id.ll_wechat_session);// 会话
        LinearLayout shareTimeline = menuView.findViewById(R.id.ll_wechat_timeline);// 朋友圈
        LinearLayout shareOther = menuView.findViewById(R.id.ll_other);// 其他
        final LinearLayout menuContainer = menuView.findViewById(R.id.ll_menu_container);
        shareSession.setOnClickListener(new View.OnClickListener() {// 微信好友
            @Override
            public void onClick(View v) {
                showBaseProgressDialog("");
                shareInProgress = true;
                // Link to the post's web page, built from the API base URL and the post id.
                String url = ApiUrls.baseUrl+"planunit.html?planUnitId="+planDetailUnit.getPlanUnitId();
                // If the post has images, the first small image is loaded as a bitmap and the
                // share runs in Glide's ready callback, after the popup has already been
                // dismissed. Without images, a link-only share runs at once.
                if(planDetailUnit.getImagelist()!=null && planDetailUnit.getImagelist().size()>0){
                    Glide.with(PlanUnitDetailActivity.this).asBitmap().load(planDetailUnit.getImagelist().get(0).getImageurl_small()).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            WeChatShare.shareWebpageToSession(PlanUnitDetailActivity.this,url,resource,planDetailUnit.getPlantitle(),planDetailUnit.getContent());
                        }
                    });
                }else{
                    WeChatShare.shareWebpage(PlanUnitDetailActivity.this,url,planDetailUnit.getPlantitle(),planDetailUnit.getContent());
                }
                sharePopup.dismiss();
            }
        });
        // Same flow as the session option, but it uses the timeline calls and passes the post
        // content as the share text.
        shareTimeline.setOnClickListener(new View.OnClickListener() {// 微信朋友圈
            @Override
            public void onClick(View v) {
                showBaseProgressDialog("");
                shareInProgress = true;
                String url = ApiUrls.baseUrl+"planunit.html?planUnitId="+planDetailUnit.getPlanUnitId();
                if(planDetailUnit.getImagelist()!=null && planDetailUnit.getImagelist().size()>0){
                    Glide.with(PlanUnitDetailActivity.this).asBitmap().load(planDetailUnit.getImagelist().get(0).getImageurl_small()).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            WeChatShare.shareWebpageToTimeline(PlanUnitDetailActivity.this,url,resource,planDetailUnit.getContent(),planDetailUnit.getContent());
                        }
                    });
                }else{
                    WeChatShare.shareLinkToTimeline(PlanUnitDetailActivity.this,url,planDetailUnit.getContent(),planDetailUnit.getContent());
                }
                sharePopup.dismiss();
            }
        });
        shareOther.setOnClickListener(new View.OnClickListener() {// 其他
            @Override
            public void onClick(View v) {
                showBaseProgressDialog("");
                shareInProgress = true;

                sharePopup.dismiss();
            }
        });
        // 点击空白区域消失
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation exitAnim = AnimationUtils.loadAnimation(PlanUnitDetailActivity.this, R.anim.share_menu_exit);
                exitAnim.setFillEnabled(true);
                exitAnim.setFillAfter(true);
                menuContainer.startAnimation(exitAnim);
                exitAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sharePopup.dismiss();
                    }
                });
            }
        });
        // Match-parent width and wrap-content height, so the menu spans the bottom of the screen.
        sharePopup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sharePopup.setAnimationStyle(R.style.style_pop_animation);
        // Focusable, so the popup takes key input while it is shown.
        sharePopup.setFocusable(true);
        sharePopup.setBackgroundDrawable(new ColorDrawable(0x00000000)); // 背景透明
        int[] location = new int[2];
        headerView.getLocationInWindow(location);
        sharePopup.showAtLocation(headerView, Gravity.BOTTOM | Gravity.RIGHT, 10, 0);// 弹窗位置

        // Fades from fully transparent to opaque over 200 ms, slowing toward the end.
        AlphaAnimation fadeInAnim = new AlphaAnimation(0, 1);// 淡入动画
        fadeInAnim.setDuration(200);
        fadeInAnim.setFillEnabled(true);
        fadeInAnim.setInterpolator(new DecelerateInterpolator());
        menuView.startAnimation(fadeInAnim);
        Animation slideInAnim = AnimationUtils.loadAnimation(this, R.anim.share_menu_enter);// menu的入场
        slideInAnim.setFillEnabled(true);
        menuContainer.startAnimation(slideInAnim);
    }
    /**
     * Renders the content as markdown into spans and shows it. LinkMovementMethod makes links
     * inside it clickable. bindPlanUnit calls it on every bind.
     */
    public void setContentText(String content) {
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        Spanned htmlString = MarkdownRenderer.render(this, content);
        contentText.setText(htmlString);
    }

    @Subscribe
    public void OnEditPlanUnitContentEvent(EditPlanUnitContentEvent event){
        PlanDetailUnit item = event.getPlanDetailUnit();
        if(planDetailUnit.getPlanUnitId().equals(item.getPlanUnitId())){
            planDetailUnit.setContent(item.getContent());
            planDetailUnit.setImagelist(item.getImagelist());
            planDetailUnit.setNoteId(event.getPlanDetailUnit().getNoteId());
            planDetailUnit.setNoteTitle(event.getPlanDetailUnit().getNoteTitle());
            currentPage = 1;
            commentAdapter.setList(null);
            bindPlanUnit(planUnitResponse);
        }
    }

    @Override
    public void onLoadMore() {
        currentPage++;
        loadComments(currentPage+"");
    }

    @Override
    protected void initData() {
        int itemsize = (CommonUtils.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.x57)) / 3;
        commentOverlay = new ImagePreviewPopup(this,commentList);
        getIntent().getStringExtra(IntentExtras.userId);
        planUnitId = getIntent().getLongExtra(IntentExtras.planUnitId,0L);
        commentAdapter = new CommentAdapter();
        commentAdapter.addHeaderView(headerView);
        commentAdapter.getLoadMoreModule().setEnableLoadMore(true);
        commentAdapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        commentAdapter.getLoadMoreModule().setOnLoadMoreListener(this);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentList.setAdapter(commentAdapter);
        loadPlanUnit();
    }

    @Override
    protected void initView() {
        MobclickAgent.onEvent(this, MessageKeys.openPlanUnitDetail);
        // Pull-to-refresh is switched off; onIRefresh only stops the spinner.
        refreshLayout.setEnabled(false);
        commentList = findViewById(R.id.comment_list);
        headerLayout = findViewById(R.id.header_layout);
        headerAvatar = findViewById(R.id.head_avatar);
        headerUsernameText = findViewById(R.id.head_username);
        headerTimeText = findViewById(R.id.head_time);

        headerView = View.inflate(this, R.layout.plan_unit_header, null);
        detailLayout = headerView.findViewById(R.id.detail_layout);
        likeButton = headerView.findViewById(R.id.like_button);
        rewardButton = headerView.findViewById(R.id.reward_button);
        planTitleText = headerView.findViewById(R.id.plan_title);
        avatarView = headerView.findViewById(R.id.plan_unit_avatar);
        usernameText = headerView.findViewById(R.id.txt_username);
        deviceText= headerView.findViewById(R.id.txt_device);
        contentText = headerView.findViewById(R.id.plan_unit_content);
        topicText = headerView.findViewById(R.id.topic_title);
        // Lets the user select and copy the post text.
        contentText.setTextIsSelectable(true);
        imageGrid = headerView.findViewById(R.id.plan_unit_images);
        timeText = headerView.findViewById(R.id.plan_unit_time);
        noCommentText = headerView.findViewById(R.id.plan_unit_no_comment);
        likeCountText = headerView.findViewById(R.id.like_count);
        commentCountText = headerView.findViewById(R.id.comment_count);
        rewardCountText = headerView.findViewById(R.id.reward_count);

        ownerLayout = headerView.findViewById(R.id.owner_layout);
        noteCard = headerView.findViewById(R.id.note_card);
        noteTitleText = headerView.findViewById(R.id.note_title);
        commentInput = findViewById(R.id.comment_input);
        sendButton = findViewById(R.id.send_button);
        emptyView = findViewById(R.id.empty_layout);
        errorView = findViewById(R.id.error_layout);

        // A touch-up or move on the list while the comment box has focus cancels the pending
        // reply. It clears focus and hint, empties the reply fields of replyTarget, drops
        // replyParent and hides the keyboard. Returning false lets the list still scroll and
        // handle clicks.
        commentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        if (commentInput.hasFocus()) {
                            // 恢复输入框焦点状态
                            commentInput.clearFocus();
                            commentInput.setHint("");
                            replyTarget.setReplyUserid("");
                            replyTarget.setReplyUserName("");
                            replyTarget.setReplyCommentid(null);
                            replyParent = null;
                            hideKeyboard();
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.topic_title:
                Navigator.openTopicDetail(this, planDetailUnit.getTopicId());
                break;
            case R.id.send_button://发送评论
                // Sending rejects blank text and accounts with limit level 3 or above. It then
                // fills replyTarget with the current user, the plan and post ids, and the text,
                // and posts it.
                String content = commentInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "评论内空不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (AppPrefs.getAccountLimitLevel() >= 3) {
                    UiHelper.showToast("你的账号已被限制，限制等级为" + AppPrefs.getAccountLimitLevel() + "，不能发表评论");
                    return;
                }
                showBaseProgressDialog("正在发表评论");
                replyTarget.setUserid(AppPrefs2.getUserId());
                replyTarget.setUserIcon(AppPrefs2.getAvatarUrl());
                replyTarget.setPlanid(planDetailUnit.getPlanid());
                replyTarget.setPlanUnitId(planDetailUnit.getPlanUnitId());
                replyTarget.setUserName(AppPrefs2.getUserName());
                replyTarget.setContent(content);

                // ownerReceive is sent as 1 when the commenter is not the post author, and as 0 on
                // one's own post.
                boolean ownerReceive = !AppPrefs2.getUserId().equals(planDetailUnit.getUserid());
                NetDao.addCommentRequest(this, replyTarget.getPlanid(),replyTarget.getPlanUnitId(), replyTarget.getContent(),
                        replyTarget.getReplyUserid(),replyTarget.getReplyCommentid(),ownerReceive?1:0,
                        new NetDao.OnAddCommentListener() {
                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        closeBaseProgressDialog();
                    }

                    @Override
                    public void onSuccess(AddCommentRspBean response) {
                        String code = response.getBody().getCode();
                        String message = response.getBody().getMessage();
                        Toast.makeText(PlanUnitDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                        // On code "1", the server's comment id and time are copied into
                        // replyTarget. The object is then inserted at the top of the main list for
                        // a direct comment, or at the front of the parent comment's replies when a
                        // reply comment id is set.
                        if ("1".equals(code)) {
                            replyTarget.setCommentid(response.getBody().getComment().getCommentid());
                            replyTarget.setPublictime(response.getBody().getComment().getPublictime());
                            noCommentText.setVisibility(View.GONE);
                            hideKeyboard();
                            commentInput.setText("");
                            commentInput.setHint("");
                            if (TextUtils.isEmpty(replyTarget.getReplyCommentid())) {//直接回复动态
                                commentAdapter.addData(0, replyTarget);
                            } else {// 回复评论
                                // A reply whose parent adapter was not recorded is still sent, but
                                // it is not shown in the list.
                                if (replyParent != null) {
                                    Comment selectedComment = replyParent.selectedComment;
                                    List<Comment> replyComments = selectedComment.getReplyComments();
                                    if (replyComments == null) {
                                        replyComments = new ArrayList<>();
                                        selectedComment.setReplyComments(replyComments);
                                    }
                                    replyComments.add(0, replyTarget);
                                }
                            }
                            // Rebinding every row rebuilds the nested reply adapters, so a new
                            // nested reply appears.
                            commentAdapter.notifyDataSetChanged();
                            // The sent object now lives in a list, so a new target is created for
                            // the next comment.
                            resetReplyTarget();
                            if(!planDetailUnit.getUserid().equals(AppPrefs2.getUserId())){
                                NetDao.actionDaily(PlanUnitDetailActivity.this,commentList,1,null);
                            }
                        }
                        // The progress dialog closes on every successful response; the failure
                        // callback closes it too.
                        closeBaseProgressDialog();
                    }
                });
                break;
            case R.id.head_avatar://header分享的头像
            case R.id.plan_unit_avatar:// 计划动态头像
                Navigator.openUserInfoDetail(this, planDetailUnit.getUserid());
                break;
            case R.id.note_title:// 打开私享笔记详情
                Navigator.openSharedNoteDetail(this, planDetailUnit.getNoteId(),"","");
                break;
            case R.id.like_button:// 点赞按钮
                if (planDetailUnit != null) {
                    if (!liked) {
                        // isfriend is "0" when users like their own post and "1" otherwise.
                        String isfriend = AppPrefs2.getUserId().equals(planDetailUnit.getUserid())?"0":"1";
                        NetDao.addLikeRequest(this, planDetailUnit.getPlanid(), planDetailUnit.getPlanUnitId(),isfriend,new NetDao.OnRequestDataListener() {
                            @Override
                            public void onFailed(int errorCode, String errorMessage) {

                            }

                            @Override
                            public void onSuccess(RequestData response) {
                                Toast.makeText(PlanUnitDetailActivity.this,response.getBody().getMessage(),Toast.LENGTH_SHORT).show();
                                String code = response.getBody().getCode();
                                if ("1".equals(code)) {
                                    likeButton.setImageResource(R.mipmap.actionbar_like_clicked);
                                    liked = true;
                                    // The like is recorded as a daily action only when the post
                                    // belongs to someone else.
                                    if(!planDetailUnit.getUserid().equals(AppPrefs2.getUserId())){
                                        NetDao.actionDaily(PlanUnitDetailActivity.this,commentList,0,null);
                                    }
                                }
                            }
                        });
                    } else {
                        NetDao.unLikeRequest(this, planDetailUnit.getPlanid(), planDetailUnit.getPlanUnitId(),new NetDao.OnRequestDataListener() {
                            @Override
                            public void onFailed(int errorCode, String errorMessage) {

                            }

                            @Override
                            public void onSuccess(RequestData response) {
                                String code = response.getBody().getCode();
                                if ("1".equals(code)) {
                                    likeButton.setImageResource(R.mipmap.actionbar_like_normal);
                                    liked = false;
                                }
                            }
                        });
                    }
                }
                break;
            case R.id.plan_title:
                Navigator.openMyPlanDetailByIds(this, planDetailUnit.getPlanid(), planDetailUnit.getPlanUnitId(), planDetailUnit.getTime());
                break;
            case R.id.reward_button:
                // Users cannot reward their own post. After an amount is confirmed and the reply
                // code is "1", a sound plays and the shown reward count rises by one whatever the
                // amount, for example from +2 to +3.
                if(planDetailUnit.getUserid().equals(AppPrefs2.getUserId())){
                    UiHelper.showToast("不能自己打赏自己");
                    return;
                }
                NoteDialogs.showRewardDialog(this, new NoteDialogs.AmountCallback() {
                    @Override
                    public void onConfirm(int amount) {
                        NetDao.rewardPlanunit(PlanUnitDetailActivity.this, planDetailUnit.getUserid(), planDetailUnit.getPlanUnitId(), amount, new NetDao.OnRequestDataListener() {
                            @Override
                            public void onFailed(int errorCode, String errorMessage) {

                            }

                            @Override
                            public void onSuccess(RequestData response) {
                                if ("1".equals(response.getBody().getCode())) {
                                    SoundPlayer.playFirstSound();
                                    planDetailUnit.setRewardNum(planDetailUnit.getRewardNum()+1);
                                    rewardCountText.setText("+"+planDetailUnit.getRewardNum());
                                    rewardCountText.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                });
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu for updateMenu. If the post is still loading, planDetailUnit is null and
        // updateMenu does nothing until loadPlanUnit calls it again.
        getMenuInflater().inflate(R.menu.menu_plan_unit_detail, menu);
        optionsMenu = menu;
        updateMenu(planDetailUnit);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onIRefresh() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the image preview popup reports that it is showing, the back key is consumed and
        // handed to the popup's show method instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && commentOverlay != null && commentOverlay.isPopupShowing()) {
            commentOverlay.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_share:
                showSharePopup();
                return true;
            case R.id.menu_report:
                // Reports the post itself, using its id and content.
                Navigator.openCommentReport(this, Navigator.launchCount, planDetailUnit.getPlanUnitId(),planDetailUnit.getContent());
                return true;
            case R.id.menu_edit:
                // Editing opens only for the post's author; the menu item is also hidden for
                // others by updateMenu.
                if (planDetailUnit.getUserid().equals(AppPrefs2.getUserId())) {
                    Navigator.openEditPlanUnitContent(this, planDetailUnit.getPlanUnitId(),planDetailUnit.getTime(),planDetailUnit.getContent());
                } else {
                    UiHelper.showToast("自己发表的动态才可以编辑");
                }
                return true;
            case R.id.menu_delete:
                showDeleteDialog(planDetailUnit);// 显示删除确认提示框
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onShareSuccessEvent(ShareSuccessEvent event) {
        NetDao.actionDaily(PlanUnitDetailActivity.this,commentList,3,null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs only when a share left the progress dialog open.
        if (shareInProgress) {// onStop 时关闭progressdialog
            shareInProgress = false;
            closeBaseProgressDialog();
        }
    }


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_plan_unit_detail);
    }

    @Override
    protected void setListener() {
        likeButton.setOnClickListener(this);
        rewardButton.setOnClickListener(this);
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected boolean shouldBindEvent() {
        return true;
    }
    /**
     * Grid adapter for the post's images. setImages stores the list, computes itemSize and sets
     * the grid width. One image uses the content width (screen width minus x30) and keeps its
     * aspect ratio; other counts use square cells a third of that width.
     */
    private class ImageGridAdapter extends BaseAdapter {
        private List<MyImage> images = new ArrayList<>();
        /**
         * Maps each position to the first ImageView bound there; cleared on each setImages.
         */
        private Map<Integer, ImageView> viewCache = new HashMap<>();
        private int itemSize;
        private NoScrollGridView gridView;

        public ImageGridAdapter(NoScrollGridView gridView) {
            this.gridView = gridView;
        }

        /**
         * Sets the grid width: one image takes itemSize, four images take two cells so they form a
         * 2x2 block, and other counts take the full content width. For example, with a 1080 px
         * screen and x30 at 60 px, itemSize is 340, so four images make the grid 680 wide.
         */
        private void setItemWidth(NoScrollGridView gridView, int imageCount) {
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.width = imageCount == 1
                    ? itemSize
                    : (imageCount != 4 ?
                    CommonUtils.getScreenWidth(PlanUnitDetailActivity.this) - getResources().getDimensionPixelSize(R.dimen.x30)
                    : itemSize * 2);
            gridView.setLayoutParams(params);
        }

        /**
         * A null list empties the grid without resizing it. Otherwise the list is copied in, and
         * itemSize is computed before setItemWidth, which reads it.
         */
        public void setImages(List<MyImage> images) {
            viewCache.clear();
            if (images == null) {
                this.images.clear();
                notifyDataSetChanged();
                return;
            }
            if (this.images != null) {
                this.images.clear();
                this.images.addAll(images);
                notifyDataSetChanged();
            }
            itemSize = images.size() == 1 ? CommonUtils.getScreenWidth(PlanUnitDetailActivity.this) - getResources().getDimensionPixelSize(R.dimen.x30) :
                    (CommonUtils.getScreenWidth(PlanUnitDetailActivity.this) - getResources().getDimensionPixelSize(R.dimen.x30)) / 3;
            setItemWidth(gridView, images.size());
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView when one is given. A single image keeps its aspect ratio and loads
         * the big URL; with more images, each cell is a square of itemSize and loads the small
         * URL.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(PlanUnitDetailActivity.this, R.layout.item_image_grid, null);
            }
            ImageView image = convertView.findViewById(R.id.image_view);
            TextView type = convertView.findViewById(R.id.play_btn);
            if (!viewCache.containsKey(position)) {
                viewCache.put(position, image);
            }

            final MyImage imageUrl = images.get(position);
            // Width and height are parsed from strings, so both must be numeric. For example, 1200
            // by 800 gives 1.5, so with itemSize 1020 the height is 680. 300 by 900 gives 0.33,
            // which is below 0.5, so 0.8 is used and the height is 1275.
            float scaleRate = (float)Integer.parseInt(imageUrl.getWidth())/Integer.parseInt(imageUrl.getHeight());
            if (images.size() == 1) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
                int h = (int)(itemSize/(scaleRate<0.5f?0.8f:scaleRate));
                params.width = itemSize;
                params.height = h;
                image.setLayoutParams(params);
                Glide.with(PlanUnitDetailActivity.this).load(imageUrl.getImageurl_big()).into(image);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
                params.height = params.width = itemSize;
                image.setLayoutParams(params);
                Glide.with(PlanUnitDetailActivity.this).load(imageUrl.getImageurl_small()).into(image);
            }
            // GIFs, judged by the ending of the big URL, show the play marker.
            if(!TextUtils.isEmpty(imageUrl.getImageurl_big()) && imageUrl.getImageurl_big().endsWith(".gif")){
                type.setVisibility(View.VISIBLE);
                type.setText("");
            }else{
                type.setVisibility(View.GONE);
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the image viewer on the whole list at the tapped position. The cast
                    // holds because images is always the ArrayList created with the field.
                    Navigator.openScannerPictureArrayList(PlanUnitDetailActivity.this, (ArrayList<MyImage>) images, position);
                }
            });
            return convertView;
        }
    }
    /**
     * Top-level comments of the post. Each row builds its own nested app.adapter.CommentAdapter
     * for the replies. Row clicks set replyTarget and replyParent, so the send handler knows where
     * a new reply goes.
     */
    class CommentAdapter extends BaseQuickAdapter<Comment,BaseViewHolder> implements LoadMoreModule{

        public CommentAdapter() {
            super(R.layout.item_comment_list, null);
        }
        /**
         * Focuses the input, shows the target's name as hint and always stores replyCommentId. The
         * reply user fields are stored only when compareUser is true, which is the case when a
         * nested reply is tapped; a top-level row passes false, so the reply points at the comment
         * with no reply user. The keyboard is then toggled open.
         */
        private void setReplyTarget(Comment item, String replyCommentId, boolean compareUser) {
            commentInput.requestFocus();
            commentInput.setHint("" + item.getUserName());

            if (compareUser) {
                // 记录回复的评论
                replyTarget.setReplyUserid(item.getUserid());
                replyTarget.setReplyUserName(item.getUserName());
            } else {
                // 回复动态的置空
                replyTarget.setReplyUserid("");
                replyTarget.setReplyUserName("");
            }

            replyTarget.setReplyCommentid(replyCommentId);
            // 弹出键盘
            InputMethodManager imm = (InputMethodManager) commentInput.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        }
        @Override
        protected void convert( BaseViewHolder helper, final Comment item) {
            // 设置评论回复列表
            RecyclerView replyList = helper.getView(R.id.reply_list);
            if(item.getReplyComments()!=null&&item.getReplyComments().size()>0){
                replyList.setVisibility(View.VISIBLE);
            }else{
                replyList.setVisibility(View.GONE);
            }
            // A new layout manager and nested adapter on every bind, built from the item's replies
            // and reply count. A full refresh of this adapter therefore refreshes the nested lists
            // as well.
            replyList.setLayoutManager(new LinearLayoutManager(PlanUnitDetailActivity.this));
            final app.adapter.CommentAdapter replyAdapter = new app.adapter.CommentAdapter(PlanUnitDetailActivity.this,item.getReplyComments(),
                    item.getReplyCommentNum());
            replyAdapter.setActionListener(new app.adapter.CommentAdapter.CommentActionListener() {
                @Override
                public boolean onCommentLongClick(View v, Comment comment, app.adapter.CommentAdapter adapter) {
                    // Delete is enabled for the post's author, the top-level comment's author or
                    // the reply's own author.
                    boolean isSelf = planDetailUnit.getUserid().equals(AppPrefs2.getUserId())
                            || item.getUserid().equals(AppPrefs2.getUserId())
                            || comment.getUserid().equals(AppPrefs2.getUserId());
                    showCommentMenu(comment.getCommentid(), comment.getContent(), isSelf, adapter);
                    return true;
                }

                @Override
                public void onCommentClick(View v, Comment comment, app.adapter.CommentAdapter adapter) {
                    // A nested reply is answered under its top-level comment: the reply comment id
                    // is the parent's id, while the reply user comes from the tapped reply.
                    setReplyTarget(comment, item.getCommentid(),
                            true);
                    replyParent = adapter;
                }
            });
            // selectedComment tells the send handler which top-level comment receives a new reply
            // through this adapter.
            replyAdapter.selectedComment = item;
            replyList.setAdapter(replyAdapter);
            helper.setText(R.id.item_time,item.getPublictime());
            String address = item.getUserName();
            String contets = item.getContent();
            // When the comment answers someone, the reply user's name is put before the content
            // and colored with spans; otherwise only the content is shown.
            if(!TextUtils.isEmpty(item.getReplyUserName())){
                String preContent = ""+item.getReplyUserName()+"";
                String strA = ""+preContent+contets;
                SpannableStringBuilder spanStrAddress = new SpannableStringBuilder(strA);
                ForegroundColorSpan fc_Spam_A = new ForegroundColorSpan(getResources().getColor(R.color.title_text_color));
                ForegroundColorSpan fc_Spam_B = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
                spanStrAddress.setSpan(fc_Spam_A, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spanStrAddress.setSpan(fc_Spam_B, 2, 3+item.getReplyUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                helper.setText(R.id.item_name, spanStrAddress);
            }else{
                helper.setText(R.id.item_name,contets);
            }

            helper.setText(R.id.author_name, address);
            CommonUtils.loadCircleImage(PlanUnitDetailActivity.this,item.getUserIcon(),(ImageView) helper.getView(R.id.author_image));
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setReplyTarget(item, item.getCommentid(), false);
                    replyParent = replyAdapter;
                }
            });
            helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A top-level comment can be deleted by the post's author or by its own
                    // author. The null adapter makes the delete callback remove the row from this
                    // list.
                    boolean isSelf = planDetailUnit.getUserid().equals(AppPrefs2.getUserId())
                            || item.getUserid().equals(AppPrefs2.getUserId());
                    showCommentMenu(item.getCommentid(), item.getContent(), isSelf, null);
                    return true;
                }
            });
            helper.getView(R.id.author_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openUserInfoDetail(PlanUnitDetailActivity.this,item.getUserid());
                }
            });
            final TextView likeCountText = helper.getView(R.id.like_comment_num);
            final ImageView likeIcon = helper.getView(R.id.like_comment_icon);
            likeCountText.setText(item.getLikenum()+"");
            likeIcon.setImageResource(item.isLike()?R.mipmap.icon_praise_checked : R.mipmap.icon_praise_uncheck);
            helper.getView(R.id.like_comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Users may not like their own comment; unliking goes through for any comment
                    // that is already liked.
                    if (!item.isLike()) {
                        if(item.getUserid().equals(AppPrefs2.getUserId())){
                            UiHelper.showToast("不能自己给自己点赞");
                            return;
                        }
                        likeComment(likeIcon,likeCountText, item);
                    } else {
                        unlikeComment(likeIcon,likeCountText, item);
                    }
                }
            });

        }
    }
}

/*
 * Shows one plan unit with its header details, images and a paged comment list, and lets the user
 * comment, reply, like, reward and open related screens. onViewCreated runs initViews, which finds
 * the header and input views, and then initData. initData builds the comment adapter and either
 * fetches the unit with loadPlanUnit or rebinds a cached response. bindPlanUnit fills the header
 * and loads the first comment page. replyComment is a shared draft: taps on comments or replies
 * set its reply target and replyAdapter, sending posts it, and resetReplyTarget replaces it.
 * Comment deletion goes through CommentMenuCallback and DeleteCommentCallback, which reach back
 * into commentAdapter.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.DeletePlanunitEvent;
import com.zensatra.superplan.bean.event.EditPlanUnitContentEvent;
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
import com.zensatra.superplan.widget.LoadMoreView;
import com.zensatra.superplan.widget.NoScrollGridView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.constants.IntentExtras;
import api.constants.MessageKeys;
import markdown.MarkdownRenderer;
import app.util.AnimationUtils2;
import app.util.AppPrefs;
import app.util.AppPrefs2;
import app.util.Navigator;
import app.util.NoteDialogs;
import app.util.SoundPlayer;
import app.util.UiHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.LoadMoreModule;

/**
 * Serves as the click listener for the header views and the send button, and as the load-more
 * listener of the comment list.
 */
public class PlanDetailFragment extends BaseFragment implements OnClickListener, OnLoadMoreListener {

    private View headerView;
    private RecyclerView commentList;
    private TextView likeCountText;
    private TextView commentCountText;
    private ImageView likeIcon;
    private ImageView rewardButton;
    private CircleImageView avatar;
    private TextView planTitle;
    private TextView usernameText;
    private TextView deviceText;
    private TextView contentText;
    private NoScrollGridView imageGrid;
    private TextView timeText;
    private TextView noCommentHint;
    private TextView rewardCountText;
    private CardView noteCard;
    private TextView noteTitleText;
    private EditText commentInput;
    private TextView sendButton;
    private View commentContainer;
    private View loadingView;

    /**
     * Read from the arguments bundle in initData, where it falls back to 0 when the argument is
     * missing.
     */
    private Long planUnitId;
    /**
     * Stays null until loadPlanUnit succeeds. The send, title, avatar and note listeners are
     * attached only in bindPlanUnit, so they never run before it is set.
     */
    private PlanDetailUnit planDetail;
    /**
     * When this is already set at initData, the header is rebound from it instead of fetched
     * again. The edit event handler also rebinds from it.
     */
    private PlanUnitRspBean planUnitRsp;
    CommentListAdapter commentAdapter;
    /**
     * After each page load this points at the adapter's own data list, so a later bind restores
     * every loaded page instead of requesting page 1 again.
     */
    private List<Comment> comments;
    /**
     * 1-based page number, raised by onLoadMore before each further request.
     */
    private int pageIndex = 1;
    /**
     * Set once a page comes back null or with fewer than 20 comments. After that, load-more calls
     * only end the loader.
     */
    private boolean noMoreComments = false;
    /**
     * Tracks whether the current user has liked the unit, and decides whether tapping the like
     * icon likes or unlikes.
     */
    private boolean liked = false;
    /**
     * Draft of the next comment to send. An empty reply comment id makes it a top-level comment; a
     * set one makes it a reply. After a successful send this very object is inserted into a list,
     * which is why resetReplyTarget creates a new one instead of clearing it.
     */
    private Comment replyComment;
    /**
     * Adapter of the reply list the draft targets. It is null for top-level comments, and the send
     * handler reads its selectedComment to find the parent.
     */
    private app.adapter.CommentAdapter replyAdapter;

    /**
     * Fills the header from planDetail; the argument supplies only the like state. It runs on
     * first load, on rebind from the cache and after content edits, so each call resets the reply
     * draft and rebuilds the image grid.
     */
    private void bindPlanUnit(PlanUnitRspBean _planUnitRsp) {
        resetReplyTarget();

        String deviceName = planDetail.getFromdevice();
        deviceText.setText("" + (TextUtils.isEmpty(deviceName) ? "" : deviceName));
        setContent(planDetail.getContent());
        timeText.setText(DateTimeUtils.formatTimeAgo(planDetail.getTime()));
        likeCountText.setText(planDetail.getLikeNum() + "");
        commentCountText.setText("(" + planDetail.getCommentNum() + "");
        planTitle.setText(planDetail.getPlantitle());
        noteTitleText.setText(planDetail.getNoteTitle());
        // The note card appears only when the unit references a note id.
        noteCard.setVisibility(TextUtils.isEmpty(planDetail.getNoteId()) ? View.GONE : View.VISIBLE);

        // 设置头像
        CommonUtils.loadCircleImage(getActivity(), planDetail.getUserIcon(), avatar);

        // 是否点过赞？
        if (_planUnitRsp.getBody().isHasLike()) {
            likeIcon.setImageResource(R.mipmap.like);
            liked = true;
        } else {
            likeIcon.setImageResource(R.mipmap.unlike);
            liked = false;
        }

        //是否有评论
        if (planDetail.getCommentNum() > 0) {
            noCommentHint.setVisibility(View.GONE);
        } else {
            noCommentHint.setVisibility(View.VISIBLE);
        }

        //是否有打赏
        rewardCountText.setVisibility(planDetail.getRewardNum() > 0 ? View.VISIBLE : View.GONE);
        rewardCountText.setText("+" + planDetail.getRewardNum());

        //是否要展示图片
        if (planDetail.getImagelist() != null && planDetail.getImagelist().size() > 0) {
            ImageGridAdapter adapter = new ImageGridAdapter(imageGrid);
            adapter.setImages(planDetail.getImagelist());
            // Column rule: 1 image gives 1 column, exactly 4 give 2 columns as a 2×2 block, and
            // any other count gives 3 columns. For example, 5 images give rows of 3 and 2.
            if (planDetail.getImagelist().size() == 1) {
                imageGrid.setNumColumns(1);
            } else {
                imageGrid.setNumColumns((planDetail.getImagelist().size() == 4 ? 2 : 3));
            }
            imageGrid.setAdapter(adapter);
        } else {//没有图片
            // Clearing the adapter removes images left from an earlier bind, such as after an edit
            // removed them all.
            imageGrid.setAdapter(null);
        }
        // Attaching these only here, after planDetail is set, is what lets their handlers read it
        // without a null check.
        sendButton.setOnClickListener(this);
        planTitle.setOnClickListener(this);
        avatar.setOnClickListener(this);
        usernameText.setText(planDetail.getUsername());
        noteTitleText.setOnClickListener(this);

        // 评论
        if (comments != null) {
            commentContainer.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            commentAdapter.setNewInstance(comments);
        } else {
            loadComments(pageIndex + "");
        }

        //daily
        NetDao.actionDaily(getActivity(), commentList, 5, null);
    }

    /**
     * Hides the soft keyboard through the comment field's window token. It is used after a
     * successful send and when the list is touched.
     */
    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) commentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Aims a fresh draft at the unit itself. The draft must be a new object because the previous
     * one may already be displayed in a comment list.
     */
    private void resetReplyTarget() {
        replyComment = new Comment();
        replyComment.setReplyUserid("");
        replyComment.setReplyUserName("");
        replyComment.setReplyCommentid(null);
        replyAdapter = null;
    }

    public PlanDetailFragment() {

    }

    /**
     * The unit id travels in the arguments bundle, so initData can read it even after the fragment
     * is recreated.
     */
    public static PlanDetailFragment newInstance(Long planUnitDbId) {
        Bundle bundle = new Bundle();
        bundle.putLong(IntentExtras.planUnitId, planUnitDbId);
        PlanDetailFragment planDetailFragment = new PlanDetailFragment();
        planDetailFragment.setArguments(bundle);
        return planDetailFragment;
    }

    /** The unit shown, once loaded (null before). */
    public PlanDetailUnit getPlanDetailUnit() {
        return planDetail;
    }

    /**
     * Requests one page of comments for the loaded unit and appends it to the adapter. Both
     * outcomes hide the loading view and stop the refresh spinner. A null or short page counts as
     * the last: with 45 comments, pages 1 and 2 return 20 each and page 3 returns 5, which ends
     * paging.
     */
    private void loadComments(String pageIndex) {
        NetDao.findPlanUnitCommentList(getActivity(), planDetail.getPlanUnitId(), pageIndex, new NetDao.OnCommentToMeListener() {
            @Override
            public void onFailed(int code, String message) {
                refreshLayout.setRefreshing(false);
                // A failed page ends load-more in the adapter but leaves noMoreComments unset.
                commentAdapter.getLoadMoreModule().loadMoreEnd();
                commentContainer.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(FindCommentToMeRspBean rsp) {
                commentAdapter.getLoadMoreModule().loadMoreComplete();
                commentContainer.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                List<Comment> comments = ((FindCommentToMeRspBean.BodyEntity) rsp.getBody()).getComments();
                commentAdapter.addData(comments);//add上去
                // Keeping the adapter's list here is what lets bindPlanUnit restore all loaded
                // pages later.
                PlanDetailFragment.this.comments = commentAdapter.getData();
                if (comments == null || comments.size() < 20) {
                    commentAdapter.getLoadMoreModule().loadMoreEnd();
                    noMoreComments = true;
                }
            }
        });
    }

    public PlanDetailUnit getPlanDetail() {
        return planDetail;
    }

    /**
     * Must run after initViews, because it attaches headerView and uses commentList. The adapter
     * and its load-more wiring are created here once, and the unit is fetched only when no
     * response is cached.
     */
    protected void initData() {
        planUnitId = getArguments().getLong(IntentExtras.planUnitId, 0l);
        commentAdapter = new CommentListAdapter();
        commentAdapter.addHeaderView(headerView);
        commentAdapter.getLoadMoreModule().setEnableLoadMore(true);
        commentAdapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        commentAdapter.getLoadMoreModule().setOnLoadMoreListener(this);
        commentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        commentList.setAdapter(commentAdapter);

        if (planUnitRsp == null)
            loadPlanUnit();
        else
            bindPlanUnit(planUnitRsp);
    }

    /**
     * Fetches the unit by planUnitId. A response without a unit means it no longer exists: a toast
     * is shown, a DeletePlanunitEvent carrying the id is posted on EventBus, and the host activity
     * is finished.
     */
    private void loadPlanUnit() {
        NetDao.findPlanUnit(getActivity(), planUnitId, new NetDao.OnFindPlanUnitListener() {
            @Override
            public void onFailed(int code, String message) {
                // On failure only the loading view is swapped out; the header stays unbound and
                // planDetail stays null.
                commentContainer.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(PlanUnitRspBean _planUnitRsp) {
                // The response is cached before the null check, so it is kept even when the unit
                // is missing.
                PlanDetailFragment.this.planUnitRsp = _planUnitRsp;
                planDetail = _planUnitRsp.getBody().getPlanDetailUnit();
                if (planDetail == null) {
                    UiHelper.showToast("该条动态已被删除");
                    DeletePlanunitEvent deletePlanunitEvent = new DeletePlanunitEvent();
                    deletePlanunitEvent.setPlanUnitId(planUnitId);
                    EventBus.getDefault().post(deletePlanunitEvent);
                    // Returning here keeps bindPlanUnit from reading a null unit after the
                    // activity is asked to finish.
                    getActivity().finish();
                    return;
                }
                bindPlanUnit(_planUnitRsp);
            }
        });
    }

    /**
     * Finds the list, the separately inflated header and the input bar. The header has no parent
     * here because initData adds it to the adapter as a list header.
     */
    protected void initViews(View view) {
        MobclickAgent.onEvent(getActivity(), MessageKeys.openPlanUnitDetail);
        commentList = view.findViewById(R.id.commentList);
        headerView = View.inflate(getActivity(), R.layout.plan_detail_header, null);
        likeIcon = headerView.findViewById(R.id.like_icon);
        rewardButton = headerView.findViewById(R.id.iv_reward);
        planTitle = headerView.findViewById(R.id.plan_title);
        avatar = headerView.findViewById(R.id.avatar);
        usernameText = headerView.findViewById(R.id.tv_user_name);
        deviceText = headerView.findViewById(R.id.tv_device);
        contentText = headerView.findViewById(R.id.tv_content);
        contentText.setTextIsSelectable(true);
        imageGrid = headerView.findViewById(R.id.gridView);
        timeText = headerView.findViewById(R.id.time_tv);
        noCommentHint = headerView.findViewById(R.id.no_comment_hint);
        likeCountText = headerView.findViewById(R.id.like_count);
        commentCountText = headerView.findViewById(R.id.tv_comment_count);
        rewardCountText = headerView.findViewById(R.id.tv_reward_count);
        noteCard = headerView.findViewById(R.id.note_card);
        noteTitleText = headerView.findViewById(R.id.tv_note_title);
        commentInput = view.findViewById(R.id.et_comment);
        sendButton = view.findViewById(R.id.bt_send);
        commentContainer = view.findViewById(R.id.comment_container);
        loadingView = view.findViewById(R.id.loading_view);


        // Touching the list while the input has focus drops any reply target and hides the
        // keyboard, so the next send becomes a top-level comment again. Returning false leaves the
        // event to the list so it still scrolls.
        commentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //处理手动隐藏软键盘
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        if (commentInput.hasFocus()) {//说明是评论
                            //隐藏键盘
                            commentInput.clearFocus();
                            commentInput.setHint("");
                            // Unlike resetReplyTarget, this clears the reply fields on the
                            // existing draft object rather than replacing it.
                            replyComment.setReplyUserid("");
                            replyComment.setReplyUserName("");
                            replyComment.setReplyCommentid(null);
                            replyAdapter = null;
                            hideInput();
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Renders the text as markdown into spans for the selectable content view.
     */
    public void setContent(String content) {
        SpannableStringBuilder contentSpan = new SpannableStringBuilder(MarkdownRenderer.render(getActivity(), content));
        contentText.setText(contentSpan);
    }

    /**
     * Applies edits made elsewhere to this unit. Only the content, images and note link are copied
     * from an event with the same unit id, and then the whole header is rebound from the cached
     * response.
     */
    @Subscribe
    public void OnEditPlanUnitContentEvent(EditPlanUnitContentEvent event) {
        PlanDetailUnit planDetailUnit1 = event.getPlanDetailUnit();
        if (planDetailUnit1 != null && planDetail.getPlanUnitId().equals(planDetailUnit1.getPlanUnitId())) {
            planDetail.setContent(planDetailUnit1.getContent());
            planDetail.setImagelist(planDetailUnit1.getImagelist());
            planDetail.setNoteId(event.getPlanDetailUnit().getNoteId());
            planDetail.setNoteTitle(event.getPlanDetailUnit().getNoteTitle());
            bindPlanUnit(planUnitRsp);
        }
    }

    /**
     * Called by the adapter's load-more module near the end of the list. After page 1 the next
     * call requests page 2; once noMoreComments is set, it only ends the loader.
     */
    @Override
    public void onLoadMore() {
        if (!noMoreComments) {//说明可以再加载
            pageIndex++;
            loadComments(pageIndex + "");
        } else {
            commentAdapter.getLoadMoreModule().loadMoreEnd();
        }
    }

    /**
     * Pull-to-refresh does not reload anything here; it only stops the spinner.
     */
    @Override
    protected void onRefresh() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    /**
     * Dispatches by view id. The send and header handlers are attached in bindPlanUnit, while like
     * and reward are attached in bindClickListeners.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_send: {//发评论
                // Input is trimmed, so whitespace-only text counts as empty.
                final String content = commentInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getActivity(), "评论内空不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Accounts with a limit level of 3 or higher may not comment, and the toast
                // includes the level.
                if (AppPrefs.getAccountLimitLevel() >= 3) {
                    UiHelper.showToast("你的账号已被限制，限制等级为" + AppPrefs.getAccountLimitLevel() + "，不能发表评论");
                    return;
                }
                showProgress("正在发表评论");
                // Completes the draft with the current user's data and the unit's ids. Its reply
                // fields were already set by showReplyInput, or left empty by a reset.
                replyComment.setUserid(AppPrefs2.getUserId());
                replyComment.setUserIcon(AppPrefs2.getUserIcon());
                replyComment.setPlanid(planDetail.getPlanid());
                replyComment.setPlanUnitId(planDetail.getPlanUnitId());
                replyComment.setUserName(AppPrefs2.getIconPath());
                replyComment.setContent(content);
                //OK，可以发评论
                boolean isReplyOther = !AppPrefs2.getUserId().equals(planDetail.getUserid());

                NetDao.addCommentRequest(getActivity(), replyComment.getPlanid(), replyComment.getPlanUnitId(), replyComment.getContent(), replyComment.getReplyUserid(),
                        replyComment.getReplyCommentid(), isReplyOther ? 1 : 0, new NetDao.OnAddCommentListener() {
                            @Override
                            public void onFailed(int code, String message) {
                                hideProgress();
                            }

                            @Override
                            public void onSuccess(AddCommentRspBean rsp) {
                                String code = rsp.getBody().getCode();
                                String message = rsp.getBody().getMessage();
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                if ("1".equals(code)) {
                                    // With code "1", the server's id and publish time are copied
                                    // into the draft, which then becomes the displayed comment.
                                    replyComment.setCommentid(rsp.getBody().getComment().getCommentid());
                                    replyComment.setPublictime(rsp.getBody().getComment().getPublictime());
                                    noCommentHint.setVisibility(View.GONE);
                                    hideInput();
                                    commentInput.setText("");
                                    commentInput.setHint("");
                                    // An empty reply comment id puts the draft at the top of the
                                    // main list. Otherwise it is prepended to the replies of
                                    // replyAdapter.selectedComment, and the reply list is created
                                    // if the parent had none.
                                    if (TextUtils.isEmpty(replyComment.getReplyCommentid())) {//给作者评论
                                        commentAdapter.addData(0, replyComment);
                                    } else {//对某个评论者进行评论
                                        // When replyAdapter is null here, the reply is sent but
                                        // not added to any local list.
                                        if (replyAdapter != null) {
                                            Comment comment = replyAdapter.selectedComment;
                                            List<Comment> replyComments = comment.getReplyComments();
                                            if (replyComments == null) {
                                                replyComments = new ArrayList<>();
                                                comment.setReplyComments(replyComments);
                                            }
                                            replyComments.add(0, replyComment);
                                        }
                                    }
                                    // One full refresh redraws every row, and convert builds each
                                    // row's reply adapter again from its comment's reply list.
                                    commentAdapter.notifyDataSetChanged();
                                    // A new draft is required because the one just sent is now
                                    // held by a list.
                                    resetReplyTarget();
                                    //如果作者不是我 那么action
                                    if (!planDetail.getUserid().equals(AppPrefs2.getUserId())) {
                                        NetDao.actionDaily(getActivity(), commentList, 1, null);
                                    }
                                }
                                // The progress dialog closes on every server answer, whatever its
                                // code.
                                hideProgress();
                            }
                        });
                break;
            }
            case R.id.plan_title://动态标题
                Navigator.openMyPlanDetailByIds(getActivity(), planDetail.getPlanid(), planDetail.getPlanUnitId(), planDetail.getTime());
                break;
            case R.id.avatar://头像
                Navigator.openUserInfoDetail(getActivity(), planDetail.getUserid());
                break;
            case R.id.tv_note_title://分享笔记
                Navigator.openSharedNoteDetail(getActivity(), planDetail.getNoteId(), "", "");
                break;
            // The null guard is needed because this listener is set in bindClickListeners, before
            // the unit has loaded.
            case R.id.like_icon://点赞
                if (planDetail != null) {
                    if (!liked) {//点赞
                        // Here the flag is a string: "1" for someone else's unit, "0" for the
                        // user's own.
                        String isReplyOther = "1";
                        if (AppPrefs2.getUserId().equals(planDetail.getUserid()))//给自己点的赞
                            isReplyOther = "0";
                        NetDao.addLikeRequest(getActivity(), planDetail.getPlanid(), planDetail.getPlanUnitId(), isReplyOther, new NetDao.OnRequestDataListener() {
                            @Override
                            public void onFailed(int code, String message) {
                            }

                            @Override
                            public void onSuccess(RequestData _data) {
                                Toast.makeText(getActivity(), _data.getBody().getMessage(), Toast.LENGTH_SHORT).show();
                                // The icon and liked flip only on code "1"; failed requests change
                                // nothing on screen.
                                if ("1".equals(_data.getBody().getCode())) {
                                    likeIcon.setImageResource(R.mipmap.like);
                                    liked = true;
                                    if (!planDetail.getUserid().equals(AppPrefs2.getUserId()))//as they're mine, no need to count
                                        NetDao.actionDaily(getActivity(), commentList, 0, null);
                                }
                            }
                        });
                    } else {//取消点赞
                        NetDao.unLikeRequest(getActivity(), planDetail.getPlanid(), planDetail.getPlanUnitId(), new NetDao.OnRequestDataListener() {
                            @Override
                            public void onFailed(int code, String message) {
                            }

                            @Override
                            public void onSuccess(RequestData _data) {
                                // Unliking mirrors the like path: the state returns to unliked
                                // only on code "1".
                                if ("1".equals(_data.getBody().getCode())) {
                                    likeIcon.setImageResource(R.mipmap.unlike);
                                    liked = false;
                                }
                            }
                        });
                    }
                }
                break;
            case R.id.iv_reward://打赏
                // As with the like, nothing happens before the unit has loaded.
                if (planDetail == null) {
                    break;
                }
                // Rewarding one's own unit is refused before the amount dialog opens.
                if (planDetail.getUserid().equals(AppPrefs2.getUserId())) {
                    UiHelper.showToast("不能自己打赏自己");
                    return;
                }
                // The amount chosen in the dialog is sent to the server. On success the local
                // reward count rises by one rather than by the amount, so 2 rewards of any size
                // show as +2.
                NoteDialogs.showRewardDialog(getActivity(), new NoteDialogs.AmountCallback() {
                    @Override
                    public void onConfirm(int amount) {
                        NetDao.rewardPlanunit(getActivity(), planDetail.getUserid(), planDetail.getPlanUnitId(), amount, new NetDao.OnRequestDataListener() {
                            @Override
                            public void onFailed(int code, String message) {
                            }

                            @Override
                            public void onSuccess(RequestData data) {
                                if ("1".equals(data.getBody().getCode())) {
                                    SoundPlayer.playFirstSound();
                                    planDetail.setRewardNum(planDetail.getRewardNum() + 1);
                                    rewardCountText.setText("+" + planDetail.getRewardNum());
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_plan_detail, null);
    }

    /**
     * Order matters: initViews finds the views that initData and bindClickListeners then use.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initData();
        bindClickListeners();
    }

    private void bindClickListeners() {
        likeIcon.setOnClickListener(this);
        rewardButton.setOnClickListener(this);
    }

    /**
     * Builds the delete and report menu. When showDelete is false, index 0 (handled as delete by
     * CommentMenuCallback) is disabled; -1 disables nothing. The reply adapter passed on, or null
     * for a top-level comment, tells DeleteCommentCallback which list to remove from.
     */
    private void showCommentMenu(String commentId, String content, boolean showDelete, final app.adapter.CommentAdapter _replyAdapter) {
        new MaterialDialog.Builder(getActivity())
                .items(R.array.delete_comment)
                .itemsDisabledIndices(showDelete ? -1 : 0)
                .itemsColor(getResources().getColor(R.color.light_black))
                .itemsCallback(new CommentMenuCallback(this, commentId, _replyAdapter, content))
                .show();
    }

    /**
     * Top-level comment rows, each holding a nested list of its replies. Implementing
     * LoadMoreModule gives it the load-more module used for paging.
     */
    class CommentListAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> implements LoadMoreModule {

        public CommentListAdapter() {
            super(R.layout.comment_item, null);
        }


        /**
         * Aims the draft at a comment, shows that user's name as the hint and opens the keyboard.
         * Both callers pass the top-level comment's id as commentId, so every reply attaches to
         * the same thread. isReplyOther fills the reply user only when answering a reply, not when
         * answering the top-level comment itself.
         */
        private void showReplyInput(Comment comment, String commentId, boolean isReplyOther) {//评论comment
            commentInput.requestFocus();
            commentInput.setHint("" + comment.getUserName());//hint that you are replying to that user
            if (isReplyOther) {
                replyComment.setReplyUserid(comment.getUserid());
                replyComment.setReplyUserName(comment.getUserName());
            } else {
                replyComment.setReplyUserid("");
                replyComment.setReplyUserName("");
            }
            replyComment.setReplyCommentid(commentId);
            InputMethodManager inputManager = (InputMethodManager) commentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//直接跳出软键盘
        }

        @Override
        protected void convert(BaseViewHolder helper, final Comment item) {
            RecyclerView replyCommentList = helper.getView(R.id.reply_comments);//评论评论
            if (item.getReplyComments() != null && item.getReplyComments().size() > 0) {
                replyCommentList.setVisibility(View.VISIBLE);
            } else {
                replyCommentList.setVisibility(View.GONE);
            }
            replyCommentList.setLayoutManager(new LinearLayoutManager(getActivity()));
            final app.adapter.CommentAdapter replyAdapter = new app.adapter.CommentAdapter(getActivity(), item.getReplyComments(), item.getReplyCommentNum());
            replyAdapter.setActionListener(new app.adapter.CommentAdapter.CommentActionListener() {
                @Override
                public boolean onCommentLongClick(View view, Comment comment, app.adapter.CommentAdapter replyAdapter1) {
                    // On a reply, delete is offered to the unit owner, the top-level commenter or
                    // the reply's author.
                    boolean showDelete = planDetail.getUserid().equals(AppPrefs2.getUserId()) || item.getUserid().equals(AppPrefs2.getUserId()) || comment.getUserid().equals(AppPrefs2.getUserId());
                    showCommentMenu(comment.getCommentid(), comment.getContent(), showDelete, replyAdapter1);
                    return true;
                }

                @Override
                public void onCommentClick(View _view, Comment _comment, app.adapter.CommentAdapter replyAdapter1) {
                    showReplyInput(_comment, item.getCommentid(), true);
                    // Records which reply list was tapped, so a sent reply is prepended to this
                    // thread.
                    PlanDetailFragment.this.replyAdapter = replyAdapter1;
                }
            });
            replyAdapter.selectedComment = item;
            replyCommentList.setAdapter(replyAdapter);

            helper.setText(R.id.comment_time, item.getPublictime());//评论时间

            String commentUserName = item.getUserName();
            String commentUserContent = item.getContent();
            if (!TextUtils.isEmpty(item.getReplyUserName())) {
                String allContent = "" + item.getReplyUserName() + "" + commentUserContent;
                SpannableStringBuilder ssb = new SpannableStringBuilder(allContent);
                ForegroundColorSpan fcs_blue = new ForegroundColorSpan(getResources().getColor(R.color.blue));
                ForegroundColorSpan fcs_black = new ForegroundColorSpan(getResources().getColor(R.color.textColorPrimary));
                ssb.setSpan(fcs_blue, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(fcs_black, 2, 3 + item.getReplyUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                helper.setText(R.id.comment_content, ssb);
            } else {
                helper.setText(R.id.comment_content, commentUserContent);
            }
            helper.setText(R.id.comment_user_name, commentUserName);
            CommonUtils.loadCircleImage(getActivity(), item.getUserIcon(), (ImageView) helper.getView(R.id.iv_avatar));
            //评论点击事件
            helper.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReplyInput(item, item.getCommentid(), false);
                    // Tapping the row itself replies to the top-level comment with no reply user,
                    // and still targets this row's reply list.
                    PlanDetailFragment.this.replyAdapter = replyAdapter;
                }
            });
            helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // On a top-level comment, delete is offered to the unit owner or the comment's
                    // author. The null adapter marks the comment as top-level for deletion.
                    boolean showDelete = planDetail.getUserid().equals(AppPrefs2.getUserId()) || item.getUserid().equals(AppPrefs2.getUserId());
                    showCommentMenu(item.getCommentid(), item.getContent(), showDelete, null);
                    return true;
                }
            });
            helper.getView(R.id.iv_avatar).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.openUserInfoDetail(getActivity(), item.getUserid());
                }
            });
            //评论的点赞
            final TextView likeTV = helper.getView(R.id.tv_comment_like);
            final ImageView likeIV = helper.getView(R.id.iv_comment_like);
            likeTV.setText("" + item.getLikenum());
            likeIV.setImageResource(item.isLike() ? R.mipmap.blue_like : R.mipmap.comment_unlike);
            // A liked comment gets unliked on tap; liking one's own comment is refused locally
            // without a request.
            helper.getView(R.id.like_holder).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!item.isLike()) {
                        if (item.getUserid().equals(AppPrefs2.getUserId())) {
                            UiHelper.showToast("不能自己给自己点赞");
                            return;
                        }
                        likeComment(likeIV, likeTV, item);
                    } else {
                        unlikeComment(likeIV, likeTV, item);
                    }
                }
            });
        }
    }

    /**
     * Sends a like for the comment and updates the given icon and label. The item's flag and count
     * change only on code "1": 4 likes become 5, and the icon bounces.
     */
    private void likeComment(final ImageView likeIV, final TextView likeTV, final Comment item) {
        NetDao.likeComment(getActivity(), item.getCommentid(), new NetDao.OnRequestDataListener() {
            @Override
            public void onFailed(int code, String message) {
            }

            @Override
            public void onSuccess(RequestData _data) {
                if ("1".equals(_data.getBody().getCode())) {
                    likeIV.setImageResource(R.mipmap.blue_like);
                    item.setLike(true);
                    item.setLikenum(item.getLikenum() + 1);
                    likeTV.setText("" + item.getLikenum());
                    AnimationUtils2.bounceView(likeIV);
                }
            }
        });
    }

    /**
     * Mirrors likeComment: on code "1" the flag clears and the count drops by one, for example
     * from 5 to 4.
     */
    private void unlikeComment(final ImageView likeIV, final TextView likeTV, final Comment item) {
        NetDao.unLikeComment(getActivity(), item.getCommentid(), new NetDao.OnRequestDataListener() {
            @Override
            public void onFailed(int code, String message) {
            }

            @Override
            public void onSuccess(RequestData _data) {
                if ("1".equals(_data.getBody().getCode())) {
                    likeIV.setImageResource(R.mipmap.comment_unlike);
                    item.setLike(false);
                    item.setLikenum(item.getLikenum() - 1);
                    likeTV.setText("" + item.getLikenum());
                    AnimationUtils2.bounceView(likeIV);
                }
            }
        });
    }

    /**
     * Feeds the header image grid. bindPlanUnit picks the column count, and setImages sizes both
     * the grid and each cell.
     */
    private class ImageGridAdapter extends BaseAdapter {

        /**
         * Never reassigned: setImages replaces its contents in place, and the click handler passes
         * this same list to the viewer.
         */
        private List<MyImage> images = new ArrayList<>();
        /**
         * Holds the first ImageView seen for each position, and is emptied whenever the images are
         * replaced.
         */
        private Map<Integer, ImageView> imageViewMap = new HashMap<>();

        private NoScrollGridView gridView;
        /**
         * Cell width in pixels, set in setImages before the grid is sized.
         */
        private int itemSize;

        public ImageGridAdapter(NoScrollGridView imageGrid) {
            gridView = imageGrid;
        }

        /**
         * Grid width is one cell for a single image, two cells for four, and the full usable width
         * otherwise. With a usable width of 900 px, that gives 900 px for 1 image, 2×300 = 600 px
         * for 4, and 900 px for any other count.
         */
        private void setItemSize(NoScrollGridView imageGrid, int size) {
            ViewGroup.LayoutParams params = imageGrid.getLayoutParams();
            if (size == 1)
                params.width = itemSize;
            else if (size == 4)
                params.width = itemSize * 2;
            else
                params.width = CommonUtils.getScreenWidth(getActivity()) - getResources().getDimensionPixelSize(R.dimen.plan_list_item_margin_3);
            imageGrid.setLayoutParams(params);
        }


        /**
         * A null list empties the grid and returns before any sizing. Otherwise the images are
         * copied in and the grid refreshed. itemSize becomes the usable width (screen width minus
         * a margin) for one image, or a third of it for more, and then the grid is resized.
         */
        public void setImages(List<MyImage> imageList2) {
            imageViewMap.clear();
            if (imageList2 == null) {
                images.clear();
                notifyDataSetChanged();
                return;
            }
            if (images != null) {
                images.clear();
                images.addAll(imageList2);
                notifyDataSetChanged();
            }
            itemSize = imageList2.size() == 1 ? CommonUtils.getScreenWidth(getActivity()) - getResources().getDimensionPixelSize(R.dimen.plan_list_item_margin_3) : (CommonUtils.getScreenWidth(getActivity()) - getResources().getDimensionPixelSize(R.dimen.plan_list_item_margin_3)) / 3;
            setItemSize(gridView, imageList2.size());
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            view = view == null ? View.inflate(getActivity(), R.layout.image_item, null) : view;
            final ImageView imageIcon = view.findViewById(R.id.image);
            TextView gifTv = view.findViewById(R.id.gif_tv);

            if (!imageViewMap.containsKey(position)) {
                imageViewMap.put(position, imageIcon);
            }
            MyImage image = images.get(position);
            // Width-to-height ratio parsed from the image's string fields; Integer.parseInt throws
            // NumberFormatException on non-numeric values.
            float radio = (float) Integer.parseInt(image.getWidth()) / Integer.parseInt(image.getHeight());
            // A single image keeps its aspect ratio at full cell width, but any ratio under 0.5 is
            // replaced by 0.8. At 900 px wide, a 600×1500 image (ratio 0.4) becomes 900 / 0.8 =
            // 1125 px tall instead of 2250.
            if (images.size() == 1) {//显示大图
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageIcon.getLayoutParams();
                params.width = itemSize;
                if (radio < 0.5f) {
                    radio = 0.8f;
                }
                params.height = (int) (params.width / radio);
                imageIcon.setLayoutParams(params);
                // 不同的图片链接加载不同大小的图片
                Glide.with(getActivity()).load(image.getImageurl_big()).into(imageIcon);
            } else {
                // With several images, each cell is a square of itemSize and loads the small image
                // URL.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageIcon.getLayoutParams();
                params.width = itemSize;
                params.height = itemSize;
                imageIcon.setLayoutParams(params);
                Glide.with(getActivity()).load(image.getImageurl_small()).into(imageIcon);
            }
            // A big URL ending in .gif shows the gif label on the cell.
            if (!TextUtils.isEmpty(image.getImageurl_big()) && image.getImageurl_big().endsWith(".gif")) {
                gifTv.setVisibility(View.VISIBLE);
                gifTv.setText("");
            } else {
                gifTv.setVisibility(View.GONE);
            }
            // Opens the image viewer with the whole list and the tapped position.
            imageIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.openScannerPictureArrayList(getActivity(), (ArrayList) images, position);
                }
            });
            return view;
        }
    }
}

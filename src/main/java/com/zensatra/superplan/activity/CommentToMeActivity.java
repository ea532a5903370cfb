package com.zensatra.superplan.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.model.SessionBean;
import com.zensatra.superplan.bean.response.FindCommentToMeRspBean;
import com.zensatra.superplan.db.model.Comment;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.widget.LoadMoreView;

import java.util.List;

import app.db.SessionDao;
import app.util.BroadcastHelper;
import app.util.Navigator;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 评论我的: comments others left on my plan units, paged from "1". A row opens the plan unit, the
 * avatar the commenter. A reply clears the comment session's unread count.
 */
public class CommentToMeActivity extends BaseActivity implements OnLoadMoreListener {
    private CommentAdapter adapter;
    private int page = 1;
    private TextView emptyText;
    private View progressBar;
    private TextView errorText;
    private RecyclerView recyclerView;

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("评论我的");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_app_connect_people);
    }

    @Override
    protected void initView() {
        emptyText = findViewById(R.id.empty_like_text);
        emptyText.setText("还没有人评论你");
        progressBar = findViewById(R.id.progress_bar);
        errorText = findViewById(R.id.errorText);
        recyclerView = findViewById(R.id.recycler);
    }

    @Override
    protected void initData() {
        adapter = new CommentAdapter();
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        loadComments(page);
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onLoadMore() {
        loadComments(++page);
    }

    @Override
    protected void onIRefresh() {
        page = 1;
        loadComments(page);
    }

    private void loadComments(final int pageIndex) {
        NetDao.findUnreadComments(this, pageIndex + "", new NetDao.OnCommentToMeListener() {
            @Override
            public void onSuccess(FindCommentToMeRspBean rspBean) {
                SessionDao sessionDao = new SessionDao(CommentToMeActivity.this);
                SessionBean session = sessionDao.getSession("id_session_comment");
                if (session != null) {
                    session.setNewMsgnumber(0);
                    sessionDao.updateSession(session);
                    BroadcastHelper.sendBroadcast(CommentToMeActivity.this, "notify_message_remind");
                }
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                List<Comment> comments = rspBean.getBody().getComments();
                boolean empty = comments == null || comments.isEmpty();
                if (pageIndex == 1) {
                    emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
                    adapter.setList(comments);
                } else if (!empty) {
                    adapter.addData(comments);
                }
                if (empty) adapter.getLoadMoreModule().loadMoreEnd();
                else adapter.getLoadMoreModule().loadMoreComplete();
            }

            @Override
            public void onFailed(int code, String errMsg) {
                progressBar.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private class CommentAdapter extends BaseQuickAdapter<Comment, BaseViewHolder> implements LoadMoreModule {
        CommentAdapter() {
            super(R.layout.item_like, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Comment comment) {
            helper.setText(R.id.nameText, comment.getUserName() == null ? "" : comment.getUserName());
            helper.setText(R.id.timeText, comment.getPublictime());
            helper.setText(R.id.planUnittext, comment.getContent());
            helper.setGone(R.id.userAddress, true);
            CommonUtils.loadCircleImage(CommentToMeActivity.this, comment.getUserIcon(), helper.getView(R.id.iconIv));
            helper.itemView.setOnClickListener(v -> Navigator.openPlanUnitDetail(CommentToMeActivity.this, comment.getPlanUnitId()));
            helper.getView(R.id.iconIv).setOnClickListener(v -> Navigator.openUserInfoDetail(CommentToMeActivity.this, comment.getUserid()));
        }
    }
}

/*
 * Shows likes fetched by the unread-likes request, paged by a page number sent as a string.
 * initData loads page 1, and onLoadMore and onIRefresh move the page counter and call loadLikes.
 * On success, loadLikes first zeroes the stored unread count for the like session and sends a
 * remind broadcast, then fills or extends the list. Tapping a row opens the liked plan unit, and
 * tapping the avatar opens the liker's profile.
 */
package com.zensatra.superplan.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.model.SessionBean;
import com.zensatra.superplan.bean.response.FindLikeToMeRspBean;
import com.zensatra.superplan.db.model.Like;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.widget.LoadMoreView;

import api.constants.IntentExtras;

import app.db.SessionDao;

import app.util.AppPrefs2;
import app.util.BroadcastHelper;
import app.util.Navigator;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

/**
 * Description :  赞我的界面
 */
public class LikeToMeActivity extends BaseActivity implements OnLoadMoreListener {


    private LikeAdapter adapter;
    /**
     * Page counter from 1; it is passed as a string, so loadLikes compares against "1" to detect
     * the first page.
     */
    private int page = 1;
    private TextView emptyText;
    private String type;
    private SessionDao sessionManager;
    private RecyclerView recyclerView;
    private TextView errorText;
    private ProgressBar progressBar;
    /**
     * Filled in initView from the unread-count extra: "3" yields [0, 1, 2].
     */
    private List<Integer> pageNumbers =new ArrayList<>();
    /**
     * Collects every like received by loadLikes; the callback's local list of the same name is
     * copied in here.
     */
    private List<Like> likes = new ArrayList<>();

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("赞我的");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_app_connect_people);
        // Created alongside the layout; the load callbacks read and write this store.
        sessionManager = new SessionDao(this);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {
        adapter = new LikeAdapter();
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        loadLikes(page+"");
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_55D655), getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.color_55D655));
    }

    @Override
    protected void initView() {
        type = getIntent().getStringExtra(IntentExtras.unreadCount);
        // The extra must be a decimal integer string, since Integer.parseInt throws otherwise; a
        // count of 0 leaves pageNumbers empty.
        for(int k=0;k<Integer.parseInt(type);k++)
            pageNumbers.add(k);

        emptyText = findViewById(R.id.empty_like_text);
        progressBar = findViewById(R.id.progress_bar);
        errorText = findViewById(R.id.errorText);
        recyclerView = findViewById(R.id.recycler);
    }

    public void clickfinish(View view) {
        finish();
    }


    private class LikeAdapter extends BaseQuickAdapter<Like, BaseViewHolder> implements com.chad.library.adapter.base.module.LoadMoreModule {

        public LikeAdapter() {
            super(R.layout.item_like, null);
        }


        @Override
        protected void convert(BaseViewHolder helper, final Like like) {

            // A missing user name shows as blank text instead of passing null to setText.
            helper.setText(R.id.nameText, like.getUserName()==null?"":like.getUserName());
            helper.setText(R.id.timeText, like.getPublictime());
            // Every row shows the same handle, the name from AppPrefs2 prefixed with @.
            helper.setText(R.id.userAddress, "@" + AppPrefs2.getUserName());
            helper.setText(R.id.planUnittext, like.getPlanUnitContent());
            final ImageView iconIv = helper.getView(R.id.iconIv);
            CommonUtils.loadCircleImage(LikeToMeActivity.this, like.getUserIcon(), iconIv);

            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openPlanUnitDetail(LikeToMeActivity.this, like.getPlanunitid());
                }
            });

            // The avatar has its own listener, so tapping it opens the liker's profile rather than
            // the plan unit opened by the row.
            helper.getView(R.id.iconIv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openUserInfoDetail(LikeToMeActivity.this, like.getUserid());
                }
            });
        }

    }

    @Override
    public void onLoadMore() {
        // The counter advances before the request; a failed request steps it back in onFailed.
        page++;
        loadLikes(page+"");
    }

    @Override
    protected void onIRefresh() {
        page = 1;
        loadLikes(page+"");
    }

    /**
     * The parameter is the page number as text, not the unread-count field of the same name that
     * it shadows.
     */
    private void loadLikes(final String type) {
        NetDao.findUnreadLikes(this, type, new NetDao.OnLikeToMeListener() {
            @Override
            public void onSuccess(FindLikeToMeRspBean rspBean) {

                SessionBean likeSession = sessionManager.getSession("id_session_like");//设置未读消息数量为0
                likeSession.setNewMsgnumber(0);
                sessionManager.updateSession(likeSession);
                // Sent after the zeroed count is saved, on every successful page and not only the
                // first.
                BroadcastHelper.sendBroadcast(LikeToMeActivity.this, "notify_message_remind");

                refreshLayout.setRefreshing(false);
                adapter.getLoadMoreModule().loadMoreComplete();

                FindLikeToMeRspBean.BodyEntity body = rspBean.getBody();
                List<Like> likes = body.getLikes();
                // Null and empty are handled alike; only page "1" shows the empty text in place of
                // the refresh layout.
                if (likes==null||likes.size()==0) {
                    adapter.getLoadMoreModule().loadMoreEnd();
                    if ("1".equals(type)) {
                        emptyText.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                } else {
                    if ("1".equals(type)) {
                        emptyText.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        adapter.setList(likes);
                    } else {
                        adapter.addData(likes);
                    }
                }
                if (likes != null) {
                    LikeToMeActivity.this.likes.addAll(likes);
                }
                // Loading and error indicators are hidden on any success, which clears an error
                // left by an earlier failure.
                progressBar.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(int code, String errMsg) {

                // Failure shows the error text. A failed later page steps the page back and marks
                // load-more failed so it can be retried.
                progressBar.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
                if (!"1".equals(type)) {
                    page--;
                    adapter.getLoadMoreModule().loadMoreFail();
                }
            }
        });
    }

}

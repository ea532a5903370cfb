/*
 * Shows system messages read from the local MessageRepository, one page at a time. Opening the
 * screen sets the unread count in AppPrefs to 0 and posts NewSystemMessageEvent on EventBus before
 * page 1 loads. Refresh and load-more both call loadMessages with the page field. initData uses
 * recyclerView, so initView must run first.
 */
package com.zensatra.superplan.activity;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.NewSystemMessageEvent;
import com.zensatra.superplan.bean.model.SystemMsgBean;
import com.zensatra.superplan.widget.LoadMoreView;

import org.greenrobot.eventbus.EventBus;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import app.db.MessageRepository;
import app.util.AppPrefs;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

import com.chad.library.adapter.base.module.LoadMoreModule;

public class SystemMessageActivity extends BaseActivity implements OnLoadMoreListener {

    private RecyclerView recyclerView;

    private int page = 1;

    private MessageAdapter adapter;

    private MessageRepository repository;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_system_message);
    }

    @Override
    protected void initData() {
        repository = new MessageRepository(this);

        adapter = new MessageAdapter();
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);


        // The count is zeroed before the event is posted, so any subscriber reading it sees 0.
        AppPrefs.setNewUnreadSystemMessageNum(0);
        EventBus.getDefault().post(new NewSystemMessageEvent());

        loadMessages(page);
    }

    private void loadMessages(int page) {

        // The result is returned directly, so both indicators are reset right after the read,
        // before the list changes.
        List<SystemMsgBean> data = repository.getMessages(page);

        refreshLayout.setRefreshing(false);
        adapter.getLoadMoreModule().loadMoreComplete();

        if (data != null && data.size() > 0) {
            if (page == 1) {
                adapter.setList(data);
            } else {
                adapter.addData(data);
            }
        } else {
            // A null or empty page ends load-more; on page 1 the adapter's empty layout is shown
            // as well, while later empty pages keep the rows already listed.
            adapter.getLoadMoreModule().loadMoreEnd();
            if (page == 1) {
                adapter.setEmptyView(R.layout.layout_empty);
            }
        }
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("系统消息");
    }

    @Override
    protected void onIRefresh() {

        page = 1;
        loadMessages(page);
    }

    @Override
    public void onLoadMore() {
        page++;
        loadMessages(page);
    }


    class MessageAdapter extends BaseQuickAdapter<SystemMsgBean, BaseViewHolder> implements LoadMoreModule {

        public MessageAdapter() {
            super(R.layout.layout_system_msg_item, null);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, SystemMsgBean messageBean) {

            // Time and text are shown as stored, with no formatting.
            viewHolder.setText(R.id.text_time, messageBean.getCreateTime());
            viewHolder.setText(R.id.text_msg, messageBean.getMessage());
        }
    }
}

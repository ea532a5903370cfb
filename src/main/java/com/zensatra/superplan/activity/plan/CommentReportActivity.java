/*
 * Shows a fixed list of eight report reasons. Tapping one calls submitReport, which opens the
 * commit page with the report type, target id and content read from the intent, plus that reason.
 * Event binding is turned on, so a ReportCommitEvent posted after a successful submit also closes
 * this page. submitReport is public so a subclass can send the reason somewhere else.
 */
package com.zensatra.superplan.activity.plan;

import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.constants.IntentExtras;

import app.util.Navigator;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.event.ReportCommitEvent;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 举报评论，举报详情
 */
public class CommentReportActivity extends BaseActivity {

    private int reportType;
    private Long targetId;
    private String reportContent;
    private RecyclerView recyclerView;
    private ReasonAdapter adapter;

    @Override
    protected boolean shouldBindEvent() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_comment_report);
    }

    @Override
    protected void setListener() {

    }

    /**
     * Finishes this list when the commit page reports success, so going back does not land on the
     * reason list again.
     */
    @Subscribe
    public void OnReportCommitEvent(ReportCommitEvent e) {
        finish();
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recyclerview);

        // The adapter is created in initView because initData later fills it with setNewInstance.
        adapter = new ReasonAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void initData() {
        // Missing extras default to type 0 and target id 0, and getStringExtra gives null for a
        // missing reportContent.
        reportType = getIntent().getIntExtra(IntentExtras.reportType, 0);
        targetId = getIntent().getLongExtra(IntentExtras.commentDetailId, 0l);
        reportContent = getIntent().getStringExtra("reportContent");

        List<String> data = new ArrayList<>();
        data.add("色情低俗");
        data.add("时政不实信息");
        data.add("违法犯罪");
        data.add("涉嫌欺诈");
        data.add("造谣传谣");
        data.add("垃圾广告");
        data.add("谩骂，人身攻击");
        data.add("骚扰");

        adapter.setNewInstance(data);
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("评论举报");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    class ReasonAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public ReasonAdapter() {
            super(R.layout.item_report_reason, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.reasonView, item);

            // Each row's listener captures its own reason text, so a tap always submits the text
            // shown on that row.
            String reason = item;

            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitReport(reason);
                }
            });
        }
    }

    /**
     * ChatReportActivity overrides this to open the chat commit page instead.
     */
    public void submitReport(String reportReason) {
        Navigator.openCommentReportCommit(this, reportType, targetId, reportContent, reportReason);
    }
}

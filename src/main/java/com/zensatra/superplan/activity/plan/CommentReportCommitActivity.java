/*
 * Collects a detailed reason for a report and sends it. initData reads the type, target id,
 * content and chosen reason from the intent and shows the reason. On submit the detail must be
 * non-empty, and then NetDao.reportContent is called with the text "reason : detail". When the
 * server returns code "1", a ReportCommitEvent is posted so the reason list closes, and this page
 * finishes.
 */
package com.zensatra.superplan.activity.plan;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import api.constants.IntentExtras;

import app.util.UiHelper;

import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.bean.event.ReportCommitEvent;
import org.greenrobot.eventbus.EventBus;
import com.zensatra.superplan.netdao.NetDao;

/**
 * 评论举报
 */
public class CommentReportCommitActivity extends BaseActivity {
    private TextView reasonView;
    private EditText detailInput;
    private TextView submitButton;
    private int reportType;
    private long targetId;
    private String reportContent;
    /**
     * Set from the "report_str" extra in initData and read again when the report text is built.
     */
    String reportReason;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_comment_report_commit);
    }

    @Override
    protected void setListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String detail = detailInput.getText().toString();
                // Only an empty field is rejected; a field with nothing but spaces still passes.
                if (TextUtils.isEmpty(detail)) {
                    UiHelper.showToast("请填写举报详细理由");
                    return;
                }


                showBaseProgressDialog("");
                // Example: reason "垃圾广告" and detail "abc" are sent as "垃圾广告 : abc"; a null reason
                // becomes the text "null" through string concatenation.
                NetDao.reportContent(CommentReportCommitActivity.this, reportType, targetId, reportContent, reportReason + " : " + detail, new NetDao.OnRequestDataListener() {
                    @Override
                    public void onFailed(int statusCode, String errorMsg) {
                        // A failed request leaves the page open with the typed detail kept, so the
                        // user can submit again.
                        closeBaseProgressDialog();
                        UiHelper.showToast(errorMsg);
                    }

                    @Override
                    public void onSuccess(RequestData requestData) {
                        // The message is shown whatever the code. Only code "1" closes the page and the
                        // reason list; any other code leaves the page open for another try.
                        closeBaseProgressDialog();
                        UiHelper.showToast(requestData.getBody().getMessage());
                        if ("1".equals(requestData.getBody().getCode())) {
                            EventBus.getDefault().post(new ReportCommitEvent());
                            finish();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initView() {
        reasonView = findViewById(R.id.reasonView);
        submitButton = findViewById(R.id.submitButton);
        detailInput = findViewById(R.id.detailInput);
    }

    @Override
    protected void initData() {
        reportType = getIntent().getIntExtra(IntentExtras.reportType, 0);
        targetId = getIntent().getLongExtra(IntentExtras.commentDetailId, 0l);
        reportContent = getIntent().getStringExtra("reportContent");
        // The chosen reason is shown in reasonView as a label; the user cannot edit it.
        reportReason = getIntent().getStringExtra("report_str");

        reasonView.setText(reportReason);
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("评论举报");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}

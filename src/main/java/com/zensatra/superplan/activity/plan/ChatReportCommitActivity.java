/*
 * Same submit page as for comment reports; only the action bar title is changed to the chat report
 * title.
 */
package com.zensatra.superplan.activity.plan;

import androidx.appcompat.app.ActionBar;

/**
 * 提交聊天举报
 */
public class ChatReportCommitActivity extends CommentReportCommitActivity {

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("聊天举报");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}

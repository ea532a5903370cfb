/*
 * Reuses the comment report reason list for chats: only the title and the submit step differ, and
 * the submit step sends the chat id and the chosen reason to the chat commit page.
 */
package com.zensatra.superplan.activity.plan;

import androidx.appcompat.app.ActionBar;

import app.util.Navigator;

import api.constants.IntentExtras;

/**
 * 聊天举报
 */
public class ChatReportActivity extends CommentReportActivity{
    private String chatId;

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("聊天举报");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void submitReport(String reportReason) {
        Navigator.openChatReportCommit(this, chatId, reportReason);
    }

    @Override
    protected void initData() {
        super.initData();
        // chatId is taken from the userId extra, after super.initData has filled the reason list.
        chatId = getIntent().getStringExtra(IntentExtras.userId);
    }
}

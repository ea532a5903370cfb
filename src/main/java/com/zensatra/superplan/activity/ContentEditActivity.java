package com.zensatra.superplan.activity;

import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;

import app.util.NoteDialogs;
import app.util.UiHelper;

/**
 * The text screens that add or edit a post, a plan unit or a plan's content: one input, a markdown
 * tip that opens the markdown help, and a send button. Empty text is refused; other text goes to
 * {@link #send(String)}.
 */
public abstract class ContentEditActivity extends BaseActivity {
    protected EditText input;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_edit_content);
    }

    @Override
    protected void initView() {
        input = findViewById(R.id.content_input);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.content_send).setOnClickListener(v -> {
            String content = input.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                refuseEmpty();
            } else {
                send(content);
            }
        });
        findViewById(R.id.myplan_edittext_markdown_tip).setOnClickListener(v -> NoteDialogs.showMarkdownHelp(this));
    }

    protected void refuseEmpty() {
        UiHelper.showToast(getString(R.string.plans_empty_content));
    }

    protected abstract void send(String content);

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}

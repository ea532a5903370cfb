/*
 * Lets the user paste a shared-note link, look the note up and add it to their shared notes.
 * Pressing Done in the link field takes the trailing number of the URL path as a note id, fetches
 * that note and shows it as the only item in the list. Tapping the note's container checks its
 * share permission: open notes are shared at once, restricted ones only for VIP users (others get
 * a dialog leading to the VIP page), and private ones just get a message. A successful share posts
 * an AddSharedNoteEvent and closes the screen.
 */
package com.zensatra.superplan.activity.note;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.event.note.AddSharedNoteEvent;
import com.zensatra.superplan.bean.response.NoteRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetNoteDao;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import app.adapter.NoteListAdapter2;
import app.util.AppPrefs;
import app.util.AppPrefs2;
import app.util.NoteDialogs;
import app.util.Navigator;
import app.util.UiHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 添加分享的笔记页面
 */
public class AddSharedNoteActivity extends BaseActivity {

    private EditText linkEditText;
    private RecyclerView noteRecyclerView;

    /**
     * Holds at most one note, because each successful lookup clears the list before adding the
     * result.
     */
    private NoteListAdapter2 noteAdapter;

    /**
     * Only the Done action starts a lookup; the method returns false for every action, so the
     * editor's default handling still runs.
     */
    private boolean onLinkEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String noteId = parseNoteId(linkEditText.getText().toString());
            // A null or empty id from parseNoteId means the text is not a URL, or its path does
            // not end in digits.
            if (TextUtils.isEmpty(noteId)) {
                UiHelper.showToast("非法链接");
            } else {
                NetNoteDao.findNote(this, noteId, new NetNoteDao.OnNoteListener() {

                    @Override
                    public void onFailed(int errorCode, String msg) {

                    }

                    @Override
                    public void onSuccess(NoteRspBean rsp) {
                        if ("1".equals(rsp.getBody().getCode())) {
                            noteAdapter.setNewData(null);
                            noteAdapter.addData(rsp.getBody().getNote());

                        } else {
                            // Any other code shows the server's message; onFailed does nothing, so
                            // the list stays as it was.
                            UiHelper.showToast(rsp.getBody().getMessage());
                        }
                    }
                });
            }
        }
        return false;
    }

    @Override
    protected void initView() {
        noteRecyclerView = findViewById(R.id.recycler_view);
        noteRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        noteAdapter = new NoteListAdapter2(this, true);
        noteRecyclerView.setAdapter(noteAdapter);

        linkEditText = findViewById(R.id.edit_text_link);
    }

    @Override
    protected void initData() {
        // The footer view stays below the note list, whatever the list holds.
        noteAdapter.setFooterView(View.inflate(this, R.layout.activity_add_shared_note_footview, null));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_add_shared_note);
    }

    @Override
    protected void setListener() {
        linkEditText.setOnEditorActionListener((v, actionId, event) -> onLinkEditorAction(v, actionId, event));
        // The container id must be registered as a child-click view, otherwise the child-click
        // listener below never fires for it.
        noteAdapter.addChildClickViewIds(R.id.linear_layout_note_container);
        noteAdapter.setOnItemChildClickListener((adapter, view, position) -> onNoteItemChildClick(adapter, view, position));
    }

    private void onNoteItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        if (id == R.id.linear_layout_note_container) {
            // The position indexes the adapter's data, which holds the single note that was looked
            // up.
            Note note = noteAdapter.getData().get(position);
            if (note != null) {
                // Permission 0 shares directly, 1 requires VIP, and any other value is treated as
                // private and only shows a message.
                if (note.getSharePermission() == 0) {
                    // The third argument is the current user's id from AppPrefs2.
                    shareNote(note.getUserId(), note.getNoteId(), AppPrefs2.getUserId());
                } else if (note.getSharePermission() == 1) {
                    //限制共享（会员）
                    if (AppPrefs.isVip()) {
                        shareNote(note.getUserId(), note.getNoteId(), AppPrefs2.getUserId());
                    } else {
                        NoteDialogs.showMessageDialog(this, "此笔记为限制共享的笔记，开通会员可共享此笔记", (dialog, which) -> openMembershipPage(dialog, which));
                    }
                } else {
                    //私密笔记
                    NoteDialogs.showMessageDialog(this, "此笔记为私密笔记，仅受邀才可共享", (dialog, which) -> {
                    });
                }
            }
        }
    }

    private void shareNote(String userId, String noteId, String mNickname) {
        NetNoteDao.addSharedNote(this, userId, noteId, mNickname, new NetDao.OnRequestDataListener() {

            @Override
            public void onFailed(int errorCode, String msg) {

            }

            @Override
            public void onSuccess(RequestData requestData) {
                // The server message is shown for every response; only code "1" goes on to post
                // the event and finish.
                UiHelper.showToast(requestData.getBody().getMessage());
                if ("1".equals(requestData.getBody().getCode())) {
                    //通知更新分享的笔记
                    EventBus.getDefault().post(new AddSharedNoteEvent(noteId));

                    // The screen closes only after the event is posted, so subscribers hear about
                    // the new shared note first.
                    AddSharedNoteActivity.this.finish();
                }
            }
        });
    }

    private void openMembershipPage(MaterialDialog dialog, DialogAction which) {
        // Dialog callback: ignores both arguments and opens the VIP recharge page.
        Navigator.openRechargeVip(AddSharedNoteActivity.this);
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("添加分享的笔记");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public String parseNoteId(String urlString) {
        try {
            URL url = new URL(urlString);
            String path = url.getPath().replaceAll("/+$", ""); // 去除尾部的斜杠
            // 正则表达式匹配最后一个数字部分
            Pattern pattern = Pattern.compile("\\d+$");
            // For a path /note/12345/, the trailing slash is removed first and then \d+$ matches
            // 12345; a path ending in letters finds nothing, and null is returned.
            Matcher matcher = pattern.matcher(path);
            if (matcher.find()) {
                return matcher.group(); // 返回匹配到的最后一个数字部分
            }
        } catch (MalformedURLException e) {
            // A malformed URL is only logged to stderr; the method then falls through and returns
            // null.
            System.err.println("Invalid URL: " + e.getMessage());
        }
        return null; // 如果URL格式错误或未找到笔记Id，返回null
    }
}

/*
 * Lets the owner manage sharing for one note, identified by the note id from the launching intent.
 * The list shows the signed-in user first, then pages of users the note is shared with, fetched
 * through load-more. Other controls look up a user by account and share the note with them, copy a
 * web link, choose one of four share permissions, and set a price for the paid permission. The
 * shareInfoLoaded flag, together with sharePermission, decides when spinner choices and price
 * edits reach the server. Nothing is sent until the stored permission has been fetched and
 * applied, so the screen's own setup never writes back.
 */
package com.zensatra.superplan.activity.note;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.event.note.NotePageSavedEvent;
import com.zensatra.superplan.bean.response.NoteRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.bean.response.UserInfoData;
import com.zensatra.superplan.bean.response.UserInfoListData;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.db.model.UserInfo;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetNoteDao;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.utils.DateTimeUtils;
import com.zensatra.superplan.widget.LoadMoreView;

import app.adapter.SharedUserAdapter;
import app.db.NoteDao;
import app.util.AppPrefs2;
import app.util.Navigator;
import app.util.UiHelper;

import api.constants.ApiUrls;
import api.constants.IntentExtras;

import java.util.ArrayList;
import java.util.List;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

import org.greenrobot.eventbus.EventBus;

public class ShareNoteSettingActivity extends BaseActivity implements OnLoadMoreListener {

    /**
     * Read from the editBeanId extra (0 if absent); only passed along in NotePageSavedEvent when
     * the permission crosses the private threshold.
     */
    private Long pageId;
    private String noteId;

    /**
     * 1-based page of shared users. onLoadMore advances it before each request, even if the
     * previous request failed.
     */
    private int page = 1;

    /**
     * Row 0 is always the signed-in user added in initData; fetched pages append after it, and
     * shareNoteToUser inserts new recipients at index 1, directly under that row.
     */
    private SharedUserAdapter shareUserAdapter;

    // ui
    private EditText accountEdit;

    private RecyclerView recyclerView;

    private CardView userCard;

    private ImageView userAvatar;

    private TextView userNameText;

    /**
     * Set only by a successful account lookup and read by shareNoteToUser; each new lookup
     * replaces it.
     */
    private UserInfo selectedUser;

    private TextView shareButton;

    private Button copyLinkButton, priceSubmitButton;

    private AppCompatSpinner permissionSpinner;

    private TextView permissionDesc;

    private View priceLayout;

    private EditText priceInput;

    /**
     * Last permission the server confirmed, either from findNoteShareInfo or a successful update.
     * It doubles as a spinner position because the spinner lists 0..3 in order, and it is the old
     * value in the threshold check.
     */
    private int sharePermission = 0;

    /**
     * False until 500 ms after the fetched permission is applied; while false, selection changes
     * and price edits only update the UI.
     */
    private boolean shareInfoLoaded = false;

    @Override
    protected void setContentView() {
        setContentView(R.layout.layout_share_note_setting);
    }

    @Override
    protected void initView() {
        accountEdit = findViewById(R.id.text_input_login_account);

        recyclerView = findViewById(R.id.recycler_view);
        userCard = findViewById(R.id.card_user);
        userAvatar = findViewById(R.id.user_avatar);
        userNameText = findViewById(R.id.tv_name);

        shareButton = findViewById(R.id.tv_share);
        copyLinkButton = findViewById(R.id.btn_copy);

        permissionSpinner = findViewById(R.id.spinner_permission);
        permissionDesc = findViewById(R.id.tv_permission_desc);

        priceLayout = findViewById(R.id.layout_price);
        priceSubmitButton = findViewById(R.id.btn_submit);
        priceInput = findViewById(R.id.edit_input_price);
    }

    @Override
    protected void initData() {
        noteId = getIntent().getStringExtra(IntentExtras.noteId);
        // getLongExtra returns 0 when the extra is missing.
        pageId = getIntent().getLongExtra(IntentExtras.editBeanId, 0);

        shareUserAdapter = new SharedUserAdapter(noteId);
        shareUserAdapter.getLoadMoreModule().setEnableLoadMore(true);
        shareUserAdapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
        shareUserAdapter.getLoadMoreModule().setOnLoadMoreListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(shareUserAdapter);

        // Builds the signed-in user's row from stored preferences and adds it before any page is
        // fetched, so it stays at index 0.
        UserInfo userInfo = new UserInfo();
        userInfo.setUserid(AppPrefs2.getUserId());
        userInfo.setUserAccount(AppPrefs2.getUserAccount());
        userInfo.setSiconpath(AppPrefs2.getSmallIconPath());
        userInfo.setIconpath(AppPrefs2.getIconPath());
        userInfo.setUsername(AppPrefs2.getIconPath());
        shareUserAdapter.addData(userInfo);

        // Requests page 1; later pages come from onLoadMore.
        loadShareUsers(page);

        // Besides installing the spinner, this starts the share-info request that eventually sets
        // shareInfoLoaded.
        setupPermissionSpinner();
    }

    @Override
    protected void setListener() {
        accountEdit.setOnEditorActionListener(this::searchUserByAccount);
        shareButton.setOnClickListener(this::shareNoteToUser);
        copyLinkButton.setOnClickListener(this::copyNoteLink);
        priceInput.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The price text set from the fetched share info arrives while the flag is still
                // false, so only the user's own edits enable the submit button.
                if (shareInfoLoaded) {
                    enablePriceSubmit();
                }
            }
        });
        priceSubmitButton.setOnClickListener(this::submitPrice);
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("共享设置");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Accepts any text Double.parseDouble accepts, e.g. "12.5" gives 12.5 and "1e2" gives 100.0;
     * empty or unparsable text shows the same prompt toast and sends nothing.
     */
    private void submitPrice(View v) {
        String priceStr = priceInput.getText().toString();
        if (TextUtils.isEmpty(priceStr)) {
            UiHelper.showToast("请输入价格");
            return;
        }
        double amount;
        try {
            amount = Double.parseDouble(priceStr);
        } catch (NumberFormatException e) {
            UiHelper.showToast("请输入价格");
            return;
        }
        NetNoteDao.updateNotePrice(this, noteId, amount, new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData data) {
                UiHelper.showToast(data.getBody().getMessage());
                // On code "1" the button stays disabled until the price is edited or the paid
                // permission is reselected. The local note only gets a new update time and is
                // pushed with requestUpdateNote; it is not written to NoteDao here.
                if ("1".equals(data.getBody().getCode())) {
                    disablePriceSubmit();
                    Note note = new NoteDao(ShareNoteSettingActivity.this).getNoteById(noteId);
                    if (note != null) {
                        note.setUpdateTime(DateTimeUtils.now());
                        NetNoteDao.requestUpdateNote(ShareNoteSettingActivity.this, note);
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                UiHelper.showToast(msg);
            }
        });
    }

    private void setupPermissionSpinner() {
        // Values equal their indices, so a spinner position and a permission value are
        // interchangeable; setSelection(sharePermission) relies on this.
        List permissions = new ArrayList<>();
        permissions.add(0);
        permissions.add(1);
        permissions.add(2);
        permissions.add(3);
        PermissionAdapter permissionAdapter = new PermissionAdapter(this, permissions);
        permissionSpinner.setAdapter(permissionAdapter);
        permissionSpinner.setDropDownVerticalOffset(getResources().getDimensionPixelSize(R.dimen.spinner_offset));
        permissionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int permission = (Integer) permissions.get(position);
                // The price layout is hidden first and shown again only in the final branch, which
                // catches every value other than 0, 1 and 2.
                priceLayout.setVisibility(View.GONE);
                if (permission == 0) {
                    permissionDesc.setText("所有人可共享此笔记");
                } else if (permission == 1) {
                    permissionDesc.setText("你邀请的人或者超级计划会员用户可共享此笔记");
                } else if (permission == 2) {
                    permissionDesc.setText("仅你邀请的人可共享此笔记");
                } else {
                    permissionDesc.setText("仅你邀请或者付费的人可共享此笔记");
                    priceLayout.setVisibility(View.VISIBLE);
                }
                if (shareInfoLoaded) {
                    // Picking the paid option enables submit so the price already in the field can
                    // be sent without editing it.
                    if (permission == 3) {
                        enablePriceSubmit();
                    }
                    // On code "1" the note's permission is saved locally through NoteDao and the
                    // note is pushed with a new update time; other codes change nothing, and the
                    // spinner keeps the new choice.
                    NetNoteDao.updateNotePermission(ShareNoteSettingActivity.this, noteId, permission, new NetDao.OnRequestDataListener() {
                        @Override
                        public void onSuccess(RequestData data) {
                            if ("1".equals(data.getBody().getCode())) {
                                NoteDao dao = new NoteDao(ShareNoteSettingActivity.this);
                                Note note = dao.getNoteById(noteId);
                                if (note != null) {
                                    note.setSharePermission(permission);
                                    dao.update(note);

                                    note.setUpdateTime(DateTimeUtils.now());
                                    NetNoteDao.requestUpdateNote(ShareNoteSettingActivity.this, note);
                                }

                                // Notify only when the permission crosses the threshold of 2
                                if ((sharePermission < 2 && permission >= 2) || (sharePermission >= 2 && permission < 2)) {
                                    // Example: with sharePermission 1, choosing 2 or 3 posts the
                                    // event; 2 to 3, or 0 to 1, does not.
                                    EventBus.getDefault().post(new NotePageSavedEvent(noteId, pageId));
                                }

                                // Recorded only after the server confirms, so a later failure can
                                // restore this value.
                                sharePermission = permission;
                            }
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            UiHelper.showToast(msg);
                            // Muted as at load, so putting the old choice back sends nothing.
                            shareInfoLoaded = false;
                            // Puts the spinner back on the last confirmed value; the selection
                            // callback fires with the flag false, so it only redraws the
                            // description.
                            permissionSpinner.setSelection(sharePermission);
                            permissionSpinner.postDelayed(() -> shareInfoLoaded = true, 500);
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Fetches the stored permission and price. The setSelection below triggers onItemSelected
        // while shareInfoLoaded is still false, so it only sets the description and price
        // visibility.
        NetNoteDao.findNoteShareInfo(this, noteId, new NetNoteDao.OnNoteListener() {
            @Override
            public void onSuccess(NoteRspBean data) {
                if ("1".equals(data.getBody().getCode())) {
                    sharePermission = data.getBody().getNote().getSharePermission();
                    priceInput.setText(String.valueOf(data.getBody().getNote().getNotePrice()));
                    permissionSpinner.setSelection(sharePermission);
                    // Allow updates only after the initial selection has been applied
                    permissionSpinner.postDelayed(() -> {
                        shareInfoLoaded = true;
                    }, 500);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // If this fails, shareInfoLoaded never becomes true, so no permission or price
                // change on this screen is ever sent.
                UiHelper.showToast(msg);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Pre-increment: the first load-more requests page 2, since initData already asked for
        // page 1.
        loadShareUsers(++page);
    }

    private void loadShareUsers(int page) {
        NetNoteDao.findNoteShareUserList(this, noteId, page, new NetDao.OnUserInfoListListener() {
            @Override
            public void onSuccess(UserInfoListData data) {
                // Completion is signalled before checking the code. An empty or null list marks
                // the end; a non-"1" code neither adds rows nor ends loading.
                shareUserAdapter.getLoadMoreModule().loadMoreComplete();
                if ("1".equals(data.getBody().getCode())) {
                    List<UserInfo> users = data.getBody().getUserList();
                    if (users == null || users.size() == 0) {
                        shareUserAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        shareUserAdapter.addData(users);
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failed page is treated like the last page, so load-more stops for the rest of
                // the screen.
                shareUserAdapter.getLoadMoreModule().loadMoreEnd();
            }
        });
    }

    /**
     * Paired with enablePriceSubmit; both change the enabled state and background together, so the
     * look matches clickability.
     */
    private void disablePriceSubmit() {
        priceSubmitButton.setEnabled(false);
        priceSubmitButton.setBackgroundResource(R.drawable.button_bg_gray2);
    }

    private void enablePriceSubmit() {
        priceSubmitButton.setEnabled(true);
        priceSubmitButton.setBackgroundResource(R.drawable.button_bg_blue);
    }

    private boolean searchUserByAccount(TextView v, int actionId, KeyEvent event) {
        // Acts only for editor action id 6; any other action does nothing and returns false.
        if (actionId == 6) {
            String account = accountEdit.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                UiHelper.showToast("请输入用户账号");
            } else {
                NetDao.findUserInfoByAccount(ShareNoteSettingActivity.this, account, new NetDao.OnUserInfoListener() {
                    @Override
                    public void onSuccess(UserInfoData data) {
                        String msg;
                        // A found user fills the card and returns early without a toast. A "1"
                        // code with no user shows a not-found toast; any other code shows the
                        // server's message.
                        if ("1".equals(data.getBody().getCode())) {
                            UserInfo user = data.getBody().getUserinfo();
                            if (user != null) {
                                selectedUser = user;
                                userCard.setVisibility(View.VISIBLE);
                                CommonUtils.loadCircleImage(ShareNoteSettingActivity.this, user.getSiconpath(), userAvatar);
                                userNameText.setText(user.getUsername());
                                // The click target opens the profile of the user captured in this
                                // callback, not whatever selectedUser holds later.
                                userCard.setOnClickListener(view -> Navigator.openUserInfoDetail(ShareNoteSettingActivity.this, user.getUserid()));
                                return;
                            } else {
                                msg = "用户不存在";
                            }
                        } else {
                            msg = data.getBody().getMessage();
                        }
                        UiHelper.showToast(msg);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        UiHelper.showToast(msg);
                    }
                });
            }
        }
        // Always false, so the editor action is not consumed and its default handling still runs.
        return false;
    }

    private void shareNoteToUser(View v) {
        // Stops the signed-in user from sharing the note with themselves.
        if (AppPrefs2.getUserId().equals(selectedUser.getUserid())) {
            UiHelper.showToast("不能自己分享给自己");
        } else {
            NetNoteDao.addSharedNote(ShareNoteSettingActivity.this, AppPrefs2.getUserId(), noteId, selectedUser.getUserid(), new NetDao.OnRequestDataListener() {
                @Override
                public void onSuccess(RequestData data) {
                    String msg;
                    if ("1".equals(data.getBody().getCode())) {
                        // On success the card is hidden and the recipient is inserted at index 1,
                        // right below the signed-in user's row.
                        userCard.setVisibility(View.GONE);
                        shareUserAdapter.addData(1, selectedUser);
                    } else {
                        String body = data.getBody().getMessage();
                        // A server message containing the duplicate-add marker is replaced by a
                        // clearer toast saying this user already shares the note; other messages
                        // are shown as sent.
                        if (body.contains("重复添加")) {
                            msg = "此用户已共享了此笔记";
                        } else {
                            msg = data.getBody().getMessage();
                        }
                        UiHelper.showToast(msg);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                }
            });
        }
    }

    private void copyNoteLink(View v) {
        // The link is the API base URL plus "pcnote/" and the note id, copied as plain text.
        String notePageUrl = ApiUrls.baseUrl + "pcnote/" + noteId;
        ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", notePageUrl);
        manager.setPrimaryClip(clip);
        UiHelper.showToast("复制成功");
    }

    /**
     * Renders the four permission values as labels. getItem returns null and getItemId returns 0,
     * so callers read the chosen value from the permissions list by position, as onItemSelected
     * does. BaseAdapter also uses getView for the dropdown rows.
     */
    public class PermissionAdapter extends BaseAdapter {

        private Context context;

        private List<Integer> permissions;

        public PermissionAdapter(Context context, List<Integer> permissions) {
            this.context = context;
            this.permissions = permissions;
        }

        @Override
        public int getCount() {
            return permissions.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Recycled rows keep their old label, and a value outside 0..3 leaves it unchanged;
            // every value in the list built by setupPermissionSpinner has a label.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_spinner_note_share, null);
            }
            int permission = permissions.get(position);
            TextView textView = convertView.findViewById(R.id.tv_permission);
            if (permission == 0) {
                textView.setText("公开");
            } else if (permission == 1) {
                textView.setText("受限");
            } else if (permission == 2) {
                textView.setText("私密");
            } else if (permission == 3) {
                textView.setText("付费");
            }
            return convertView;
        }
    }
}

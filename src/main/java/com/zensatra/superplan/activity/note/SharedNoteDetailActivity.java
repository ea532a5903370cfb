/*
 * Shows a note owned by another user read-only and manages whether the current user shares it.
 * initData compares the server update time with the local copy and, when they differ, calls
 * requestNote. requestNote fetches the note and stores it through refreshLocalNote for the user's
 * own notes; for others' notes it goes through loadShareInfo. loadShareInfo walks up the parent
 * chain, collecting share state and the highest permission, then sets the menu title, price bar
 * and pinned shortcut, or blocks viewing. clickSharedNote, the pay flow and the remove handlers
 * change that state through NetNoteDao and broadcast add or remove events over EventBus.
 */
package com.zensatra.superplan.activity.note;

import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.note.AddSharedNoteEvent;
import com.zensatra.superplan.bean.event.note.RemoveSharedNoteEvent;
import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.bean.response.BalanceResponeBean;
import com.zensatra.superplan.bean.response.NoteRspBean;
import com.zensatra.superplan.bean.response.NoteUpdateTimeRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetNoteDao;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.utils.DateTimeUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

import app.util.AppPrefs;
import app.util.AppPrefs2;
import app.util.Navigator;
import app.util.NoteDialogs;
import app.util.UiHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 别人分享过来的笔记，跟用户自己的笔记区别
 */

public class SharedNoteDetailActivity extends NoteDetailActivity {


    /**
     * Captured once in initData from whether noteAttrs was null. It picks between the single-level
     * and whole-chain unshare dialogs, and it gates both the price bar and the private-note block
     * in loadShareInfo.
     */
    private boolean noteAttrsAbsent = true;
    /**
     * Set from the level where loadShareInfo's walk stopped, and set to true when addSharedNote or
     * payNote succeeds.
     */
    public boolean isShared = false;
    /**
     * Only ever raised: loadShareInfo keeps the largest value seen across levels. It starts at 0,
     * which clickSharedNote treats as shareable by anyone.
     */
    private int sharePermission = 0;
    /**
     * Overwritten at each level loadShareInfo visits, so it ends up holding the paid flag of the
     * last level checked (paid >= 1).
     */
    private boolean isPaid = false;
    /**
     * Set once requestNote has received a note from the server. This lets loadShareInfo rewrite
     * the local copy only with fetched data, not with a note that was merely passed in.
     */
    private boolean noteLoaded = false;

    private TextView priceText;
    private View priceLayout;
    /**
     * Guards requestNote so that only one findNote call is in flight; both callbacks clear it.
     */
    private boolean isRequesting = false;

    @Override
    protected void initData() {
        super.initData();

        // Later code reads noteAttrsAbsent rather than noteAttrs itself.
        if (noteAttrs == null) {
            noteAttrsAbsent = true;
        } else {
            noteAttrsAbsent = false;
        }
        // Shared notes are always shown read-only.
        adapter.setEditable(false);
        // A refetch happens only when the server answers with code "1", a local copy exists, and
        // the update times differ. The local time is parsed to millis and reformatted so that both
        // strings use DateTimeUtils' format. With no local copy, nothing is fetched here; parse
        // errors are only logged.
        NetNoteDao.findNoteUpdateTime(this, mNoteId, new NetNoteDao.OnNoteUpdateTimeListener() {
            @Override
            public void onFailed(int code, String error) {

            }

            @Override
            public void onSuccess(NoteUpdateTimeRspBean rspBean) {
                if ("1".equals(rspBean.getBody().getCode())) {
                    Note localNote = noteDao.getNoteById(mNoteId);
                    if (localNote != null) {
                        try {
                            String localUpdateTime = DateTimeUtils.formatDateTime(DateTimeUtils.parseDateTimeMillis(localNote.getUpdateTime()));
                            if (!rspBean.getBody().getUpdateTime().equals(localUpdateTime)) {
                                requestNote();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
        // For a note already known to belong to someone else, share state is loaded immediately,
        // so the menu and price bar are right even when no refetch happens.
        if (mInitNote != null && !mInitNote.getUserId().equals(AppPrefs2.getUserId())) {
            loadShareInfo(mNoteId);
        }

    }

    @Override
    protected void initView() {
        super.initView();

        priceText = findViewById(R.id.price_tv);
        priceLayout = findViewById(R.id.price_layout);
        RelativeLayout checkinLayout = findViewById(R.id.daily_checkin_layout);
        checkinLayout.setVisibility(View.GONE);
        priceText.setOnClickListener((v) -> {
            showPayDialog(v);
        });

    }

    private void showPayDialog(View view) {
        // The confirmation shows mInitNote's price; confirming runs payForSharing.
        NoteDialogs.showPayConfirmDialog(this, mInitNote.getNotePrice(), (dialog, which) -> payForSharing(dialog,which));
    }

    @Override
    protected void setMenusVisible(Menu menu) {

        // menu_shared stays visible when mInitNote is still null; once the owner is known, it is
        // hidden for the user's own notes.
        if (menu != null) {
            menu.findItem(R.id.menu_delete).setVisible(false);
            menu.findItem(R.id.menu_move).setVisible(false);
            menu.findItem(R.id.menu_export).setVisible(false);
            menu.findItem(R.id.note_menu_reminder).setVisible(false);
            menu.findItem(R.id.menu_shared).setVisible(true);

            if (mInitNote != null) {
                if (AppPrefs2.getUserId().equals(mInitNote.getUserId())) {
                    menu.findItem(R.id.menu_shared).setVisible(false);
                } else {
                    menu.findItem(R.id.menu_shared).setVisible(true);
                }
            }

        }
    }

    /**
     * Removes the launcher shortcut for this note and then for each ancestor found in the local
     * database. It recurses through parentId until a note is missing or has no parent.
     */
    private void shareParentNotes(Note targetNote) {
        if (targetNote != null) {
            CommonUtils.removeShortcuts(this, targetNote.getNoteTitle(), Arrays.asList(new String[]{targetNote.getNoteId()}));

            if (!TextUtils.isEmpty(targetNote.getParentId())) {
                Note parentNote = noteDao.getNoteById(targetNote.getParentId());
                shareParentNotes(parentNote);
            }
        }
    }


    /**
     * Also receives the event this activity posts itself just before finishing. It clears
     * shortcuts along the ancestor chain and closes the activity if it is not already finishing.
     */
    @Subscribe
    public void onRemoveSharedNoteEvent(RemoveSharedNoteEvent event) {

        Note note = noteDao.getNoteById(event.getNoteId());
        shareParentNotes(note);

        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void clickSharedNote() {
        if (isShared) {
            // An already shared note offers unsharing. noteAttrsAbsent chooses between removing
            // only this level and removing the whole chain.
            if (noteAttrsAbsent) {//本层级
                NoteDialogs.showMessageDialog(this, "你确定要取消共享此笔记吗？", (dialog1, which) -> removeSharedOnlyThis(dialog1, which));
            } else { //父层级
                NoteDialogs.showMessageDialog(this, "与此笔记相关联的父笔记子笔记都将取消共享，你确定要取消共享此笔记吗？", (dialog1, which) -> removeSharedNote(dialog1, which));
            }

        } else {
            // Permission 0 lets anyone share; permission 1 needs VIP; permission 3 needs a
            // completed payment. For example, permission 1 for a non-VIP user falls to the else
            // branch and shows the membership dialog. Permission 2 matches neither inner branch
            // there, so no dialog appears.
            if (sharePermission == 0 || (AppPrefs.isVip() && sharePermission <= 1) || (sharePermission == 3 && isPaid)) {//允许分享，vip可以分享，付费笔记自己付费后可以分享
                //共享笔记
                NetNoteDao.addSharedNote(this, mInitNote.getUserId(), mNoteId, AppPrefs2.getUserId(), new NetDao.OnRequestDataListener() {
                    @Override
                    public void onSuccess(RequestData response) {
                        // The server message is toasted whatever the result code.
                        UiHelper.showToast(response.getBody().getMessage());
                        if ("1".equals(response.getBody().getCode())) {
                            // On code "1" the note is marked shared, and the price bar is hidden.
                            // The menu switches to unshare and gains the home-screen item, the
                            // pinned shortcut is enabled, and AddSharedNoteEvent tells other
                            // screens.
                            isShared = true;

                            priceLayout.setVisibility(View.GONE);
                            if (mMenu != null) {
                                mMenu.findItem(R.id.menu_shared).setTitle("取消共享");
                                mMenu.findItem(R.id.menu_home_screen).setVisible(true);
                            }
                            CommonUtils.enablePinnedShortcut(SharedNoteDetailActivity.this, mNoteId);

                            EventBus.getDefault().post(new AddSharedNoteEvent(mNoteId));
                        }
                    }

                    @Override
                    public void onFailed(int code, String error) {

                    }
                });
            } else {
                if (sharePermission == 1 && !AppPrefs.isVip()) {//vip限制分享
                    NoteDialogs.showMessageDialog(this, "此笔记为限制共享的笔记，开通会员可共享此笔记", (dialog1, which) -> openMembership(dialog1, which));
                } else if (sharePermission == 3 && !isPaid) {//付费
                    NoteDialogs.showMessageDialog(this, "此笔记是需要付费才可共享的笔记", (dialog1, which) -> doNothing(dialog1, which));
                }
            }

        }
    }

    /**
     * Callback for the paid-note notice, which needs no action.
     */
    private static void doNothing(MaterialDialog dialog1, DialogAction which) {
    }

    private void openMembership(MaterialDialog dialog1, DialogAction which) {
        Navigator.openRechargeVip(this);
    }

    @Override
    protected void toShareSetting() {//自己分享别人的笔记
        // Passes editBeanId through so that the settings screen targets the same block.
        Navigator.openShareNoteSetting(this, mNoteId, editBeanId);
    }


    private void removeSharedOnlyThis(MaterialDialog dialog1, DialogAction which) {
        NetNoteDao.removeSharedNoteOnlyThis(this, mNoteId, AppPrefs2.getUserId(), new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData response) {
                // Any code other than "1" means the share is held at a parent level, so the user
                // is told to unshare the parent instead.
                if ("1".equals(response.getBody().getCode())) {
                    EventBus.getDefault().post(new RemoveSharedNoteEvent(mNoteId));

                    finish();
                } else {
                    UiHelper.showToast("要取消共享此笔记，请取消对此父笔记的共享");
                }
            }

            @Override
            public void onFailed(int code, String error) {

            }
        });
    }

    /**
     * Unshares the whole linked chain. A code other than "1" is ignored silently.
     */
    private void removeSharedNote(MaterialDialog dialog1, DialogAction which) {
        NetNoteDao.removeSharedNote(this, mNoteId, AppPrefs2.getUserId(), new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData response) {
                if ("1".equals(response.getBody().getCode())) {
                    EventBus.getDefault().post(new RemoveSharedNoteEvent(mNoteId));

                    finish();
                }
            }

            @Override
            public void onFailed(int code, String error) {

            }
        });
    }

    @Override
    protected void loadFullNote() {
        // Full loads always go to the server through requestNote rather than the local copy.
        requestNote();
    }

    private void loadShareInfo(String noteId) {
        // Recurses toward the root until it reaches a shared level or a note without a parent.
        // Only the final callback in the chain applies the UI changes. A failed lookup at any
        // level leaves the menu and price bar untouched.
        NetNoteDao.findNoteShareInfo(this, noteId, new NetNoteDao.OnNoteListener() {
            @Override
            public void onSuccess(NoteRspBean rspBean) {
                // When true, a nested call will finish the work, so this level skips the UI block
                // below.
                boolean findParentShareInfo = false;
                if ("1".equals(rspBean.getBody().getCode())) {
                    Note targetNote = rspBean.getBody().getNote();
                    isShared = targetNote.getShared() == 1;
                    isPaid = targetNote.getPaid() >= 1;
                    // Example: a child with permission 1 under a shared parent with permission 3
                    // ends with sharePermission 3 and isShared true. The UI is then applied in the
                    // parent's callback, with isPaid taken from the parent.
                    if (targetNote.getSharePermission() > sharePermission) {
                        sharePermission = targetNote.getSharePermission();
                    }

                    // 本层级没共享过则继续查父层级的共享信息，权限取各层级中最高的
                    if (!isShared && !TextUtils.isEmpty(targetNote.getParentId())) {
                        findParentShareInfo = true;
                        loadShareInfo(targetNote.getParentId());
                    }
                }

                if (!findParentShareInfo) {
                    if (isShared) {
                        if (mMenu != null) {
                            mMenu.findItem(R.id.menu_shared).setTitle("取消共享");
                        }
                    } else {
                        if (mMenu != null) {
                            mMenu.findItem(R.id.menu_shared).setTitle("共享此笔记");
                            mMenu.findItem(R.id.menu_home_screen).setVisible(false);
                        }
                        // An unshared note must not keep a working pinned shortcut.
                        CommonUtils.disablePinnedShortcut(SharedNoteDetailActivity.this, mNoteId);
                    }

                    // Viewing is blocked in two cases. The first is permission 2 on an unshared
                    // note. The second is permission 3 on an unshared note that has a parent and
                    // was opened without noteAttrs. The dialog cannot be cancelled, and its only
                    // button finishes the activity.
                    if ((sharePermission == 2 && !isShared)
                            || (sharePermission == 3 && !isShared && !TextUtils.isEmpty(mInitNote.getParentId()) && noteAttrsAbsent)) {//不允许分享

                        priceLayout.setVisibility(View.GONE);

                        new MaterialDialog.Builder(SharedNoteDetailActivity.this)
                                .backgroundColorRes(R.color.start_dialog_background)
                                .contentColorRes(R.color.main_blue)
                                .content("此笔记设置为私有权限，你无法查看(共享此笔记或者共享此笔记的父笔记后可查看)")
                                .positiveText("确定")
                                .cancelable(false)
                                .negativeColorRes(R.color.main_blue)
                                .positiveColorRes(R.color.main_blue)
                                .onPositive((dialog1, which) -> {
                                    finishActivity(dialog1, which);
                                })
                                .show();
                    } else {//可以共享
                        // Viewing is allowed, so a note fetched from the server is now written to
                        // the database and re-rendered.
                        if (noteLoaded) {
                            refreshLocalNote();
                        }

                        if (noteAttrsAbsent) {
                            // The price appears only when all of these hold: opened without
                            // noteAttrs, permission 3, the viewer is not the owner, and the note
                            // is neither shared nor paid. The text is the currency sign followed
                            // by mInitNote's price.
                            if (sharePermission == 3 && !AppPrefs2.getUserId().equals(mInitNote.getUserId())) {
                                if (isShared || isPaid) {//已共享或已支付过，不需要再显示价格
                                    priceLayout.setVisibility(View.GONE);
                                } else {
                                    priceLayout.setVisibility(View.VISIBLE);
                                    priceText.setText("￥" + mInitNote.getNotePrice() + "可共享");
                                }
                            } else {
                                priceLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            private void finishActivity(MaterialDialog dialog1, DialogAction which) {
                finish();
            }

            @Override
            public void onFailed(int code, String error) {
            }
        });
    }

    /**
     * Closes the progress dialog opened by payForSharing in both outcomes and toasts the result.
     * On success it marks the note shared, so the next clickSharedNote offers unsharing.
     */
    private void payNote(String noteId) {
        NetNoteDao.payNote(this, noteId, new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData response) {
                closeBaseProgressDialog();
                UiHelper.showToast(response.getBody().getMessage());
                if ("1".equals(response.getBody().getCode())) {
                    priceLayout.setVisibility(View.GONE);
                    isShared = true;//支付后既共享
                }
            }

            @Override
            public void onFailed(int code, String error) {
                closeBaseProgressDialog();
                UiHelper.showToast(error);

            }
        });

    }

    /**
     * The progress dialog opens before the balance lookup and is closed when payNote responds,
     * when the balance is too low or when the lookup fails.
     */
    private void payForSharing(MaterialDialog dialog, DialogAction which) {

        showBaseProgressDialog("支付中...");

        NetDao.requestFindBalance(SharedNoteDetailActivity.this, new NetDao.OnFindBalanceListener() {
            @Override
            public void onSuccess(BalanceResponeBean responeBean) {
                // A balance equal to the price is enough: with balance 5 and price 5 payNote runs,
                // while balance 4 closes the progress dialog and offers recharge.
                if (responeBean.getBody().getBalance() >= mInitNote.getNotePrice()) {
                    payNote(mNoteId);
                } else {
                    closeBaseProgressDialog();
                    NoteDialogs.showRechargeDialog(SharedNoteDetailActivity.this);
                }
            }

            @Override
            public void onFailed(int code, String error) {
                closeBaseProgressDialog();
                UiHelper.showToast(error);
            }
        });

    }

    @Override
    public void setPageColor(int color) {
        // The parent recolours the page; this block keeps the price bar matching it. Colour values
        // outside 1 to 8 leave the price bar background unchanged.
        super.setPageColor(color);
        switch (color) {
            case 1:
                priceLayout.setBackgroundColor(getResources().getColor(R.color.main_bg_yellow));
                break;
            case 2:
                priceLayout.setBackgroundColor(getResources().getColor(R.color.main_bg_green));
                break;
            case 3:
                priceLayout.setBackgroundColor(getResources().getColor(R.color.main_bg_orange));
                break;
            case 4:
                priceLayout.setBackgroundColor(getResources().getColor(R.color.main_bg_purple));
                break;
            case 5:
                priceLayout.setBackgroundColor(getResources().getColor(R.color.main_bg_blue));
                break;
            case 6:
                priceLayout.setBackgroundColor(getResources().getColor(R.color.main_bg_pink));
                break;

            case 7:
                priceLayout.setBackgroundColor(getResources().getColor(R.color.main_bg_white));
                break;
            case 8:
                priceLayout.setBackgroundColor(getResources().getColor(R.color.main_bg_gray));
                break;

        }
    }

    @Override
    protected void installShortCut() {

        // A shortcut needs a saved local copy, because its title, parent and folder come from the
        // database.
        if (!TextUtils.isEmpty(mNoteId)) {
            Note localNote = noteDao.getNoteById(mNoteId);
            if (localNote != null) {
                String folderId = localNote.getFolderId();
                String title = localNote.getNoteTitle();
                if (TextUtils.isEmpty(title)) {
                    String content = localNote.getContent();
                    // With no title, the first ten characters of the content are used. For
                    // example, "Shopping list today" becomes "Shopping l", while content of four
                    // characters is used whole.
                    int max = content.length() <= 10 ? content.length() : 10;
                    title = localNote.getContent().substring(0, max);
                }
                CommonUtils.pinSharedNoteShortcut(this, mNoteId, title, localNote.getParentId(), folderId);
            } else {
                UiHelper.showToast("请先保存再添加到主屏幕");
            }
        } else {
            UiHelper.showToast("请先保存再添加到主屏幕");
        }
    }

    private void refreshLocalNote() {
        // The adapter is cleared first because initNote rebuilds the blocks from mInitNote.
        Note findLocalNote = noteDao.getNoteById(mInitNote.getNoteId());
        adapter.clearBeans();
        if (findLocalNote == null) {
            noteDao.insert(mInitNote);
        } else {
            // An existing row keeps its stored scrollY, so refetching does not reset the reading
            // position.
            mInitNote.setScrollY(findLocalNote.getScrollY());//如果数据库里有则覆盖，加入滚动条的坐标值,新加入的插入
            noteDao.update(mInitNote);//更新到数据库
        }
        initNote(mInitNote);
    }

    //请求笔记，userId与当前用户一致则为自己的笔记，否则加载共享信息
    @Override
    protected void requestNote() {
        if (!isRequesting) {
            isRequesting = true;

            NetNoteDao.findNote(this, mNoteId, new NetNoteDao.OnNoteListener() {
                @Override
                public void onSuccess(NoteRspBean rspBean) {
                    isRequesting = false;
                    // A code other than "1" keeps the current display; isRequesting is already
                    // cleared above, so a later call may retry.
                    if (!"1".equals(rspBean.getBody().getCode())) {
                        return;
                    }

                    mInitNote = rspBean.getBody().getNote();

                    if (mInitNote != null) {
                        mInitNote.setFullLoad(0);
                        noteLoaded = true;
                        setPageColor(mInitNote.getNoteColor());
                        setNoteMenuColor(mNoteColor);//设置菜单颜色
                        mActionBar.setTitle(mInitNote.getNoteTitle());
                        // The owner may only now be known, so menu visibility is re-evaluated.
                        setMenusVisible(mMenu);

                        // The user's own notes are stored at once. Others' notes go through
                        // loadShareInfo, which stores them only if viewing is allowed.
                        if (!mInitNote.getUserId().equals(AppPrefs2.getUserId())) {
                            loadShareInfo(mNoteId);
                        } else {
                            refreshLocalNote();
                        }
                    } else {
                        UiHelper.showToast("该笔记已不存在");
                    }

                }

                @Override
                public void onFailed(int code, String error) {
                    isRequesting = false;
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scroll position is written to the stored row, where refreshLocalNote later keeps it.
        mScrollY = mScrollView.getScrollY();

        if (!TextUtils.isEmpty(mNoteId)) {
            Note savedNote = noteDao.getNoteById(mNoteId);
            if (savedNote != null) {
                savedNote.setScrollY(mScrollY);
                noteDao.update(savedNote);
            }

            // Only two view states are merged into the stored JSON: the translation toggle of
            // enRead blocks and the expand status of groupListView blocks. The rest of the stored
            // content is kept as it was. Blocks are matched by id, and adapter blocks with no
            // matching stored id are skipped.
            if (mOnlyLocalSave && savedNote != null && !TextUtils.isEmpty(savedNote.getJsonContent())) {
                //只保存英语阅读块的翻译显示状态和分组列表的展开状态

                Type type = new TypeToken<List<EditBean>>() {
                }.getType();
                List<EditBean> savedEditBeans = CommonUtils.createGson().fromJson(savedNote.getJsonContent(), type);

                List<EditBean> adapterEditBeans = adapter.getBeans();
                for (EditBean adapterEditBean : adapterEditBeans) {
                    if (adapterEditBean.getItemType() == EditBean.ListItemType.enRead.getValue()) {
                        for (EditBean savedEditBean : savedEditBeans) {
                            if (savedEditBean.getId().equals(adapterEditBean.getId())) {
                                savedEditBean.getEnReadData().setShowTranslate(adapterEditBean.getEnReadData().isShowTranslate());
                                break;
                            }
                        }
                    }
                }

                for (EditBean adapterEditBean : adapterEditBeans) {
                    if (adapterEditBean.getItemType() == EditBean.ListItemType.groupListView.getValue()) {
                        for (EditBean savedEditBean : savedEditBeans) {
                            if (savedEditBean.getId().equals(adapterEditBean.getId())) {
                                savedEditBean.getBlockViewConfig().setGroupListExpandStatus(adapterEditBean.getBlockViewConfig().getGroupListExpandStatus());
                                break;
                            }
                        }
                    }
                }

                // The merged list is serialized and saved, after the scroll update above.
                String newJsonContent = CommonUtils.createGson().toJson(savedEditBeans);
                savedNote.setJsonContent(newJsonContent);
                noteDao.update(savedNote);
            }
        }
    }
}

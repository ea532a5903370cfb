/*
 * Shows the "mine" page: the user's name, avatar, VIP badge, account number, balance, coins, level
 * and the reminder badges. onViewCreated binds every view and then calls loadUserData, which fills
 * them from AppPrefs/AppPrefs2 and the local supervision-plan table before asking the server for
 * fresh user info. onResume reloads the money and level figures each time the page is shown. It
 * also applies name or avatar changes flagged on ZensatraApplication. The @Subscribe handlers
 * re-read stored counters when events arrive, and loadUserData also calls them directly with a
 * null event to set the starting badge state.
 */
package app.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.activity.SettingActivity;
import com.zensatra.superplan.bean.event.PayPlanRemindEvent;
import com.zensatra.superplan.bean.event.RewardEvent;
import com.zensatra.superplan.bean.event.SavePersonalInfoEvent;
import com.zensatra.superplan.bean.event.SupervisePlanRemindEvent;
import com.zensatra.superplan.bean.event.VipUpdateEvent;
import com.zensatra.superplan.bean.model.MineData;
import com.zensatra.superplan.bean.response.MineDataResponseData;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.bean.response.UserInfoData;
import com.zensatra.superplan.db.model.SupervisionPlan;
import com.zensatra.superplan.db.model.UserInfo;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetDao2;
import com.zensatra.superplan.utils.CommonUtils;

import java.io.File;

import api.constants.MessageKeys;
import app.db.SupervisionPlanDao;
import app.fragment.BaseFragment;
import app.util.AppPrefs;
import app.util.AppPrefs2;
import app.util.BitmapFileWriter;
import app.util.ColorUtils;
import app.util.NoteDialogs;
import app.util.Navigator;
import app.util.UiHelper;

import org.greenrobot.eventbus.Subscribe;

/**
 * 个人中心
 *
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    //音乐目录下的头像文件路径
    static {
        String iconPath = BitmapFileWriter.getRootPath() + File.separator + "ListenerMusic" + File.separator + "ivIcon.jpg";
    }

    private RelativeLayout levelItem;
    private LinearLayout feedbackItem;
    private RelativeLayout accountItem;
    private RelativeLayout vipItem;

    private RelativeLayout settingsItem;
    private RelativeLayout phoneItem;
    private RelativeLayout planItem;
    private TextView phoneText;

    private ImageView avatarView;
    private TextView nicknameText;
    private TextView superviseBadge;
    private TextView payPlanBadge;
    private ImageView vipBadge;
    //用户数据
    private View walletItem;
    private View rewardItem;
    private TextView balanceText;
    private TextView goldText;
    private TextView levelText;
    private TextView experienceText;
    //红点
    private ImageView redDot;

    private AppPrefs2 accountPrefs;

    //数据库
    private SupervisionPlanDao planManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getSharedPreferences(MessageKeys.loginMsg, Context.MODE_PRIVATE);
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every field is bound here before loadUserData runs, so the listeners and handlers it
        // triggers never see a null view.
        super.onViewCreated(view, savedInstanceState);
        //设置
        settingsItem = view.findViewById(R.id.user_item_settings);
        //关注我的用户
        accountItem = view.findViewById(R.id.user_item_account);
        //超级账号
        phoneItem = view.findViewById(R.id.user_item_phone);
        phoneText = view.findViewById(R.id.user_account_phone);
        //意见反馈
        feedbackItem = view.findViewById(R.id.user_item_feedback);
        //会员
        vipItem = view.findViewById(R.id.user_item_vip);
        //我购买的长计划
        levelItem = view.findViewById(R.id.user_item_buy_long_plan);
        //个人公开的长计划
        planItem = view.findViewById(R.id.user_item_self_pay_long_plan);
        //头像
        avatarView = view.findViewById(R.id.user_avatar);
        //用户名
        nicknameText = view.findViewById(R.id.user_nickname);
        //被监督的计划总数
        superviseBadge = view.findViewById(R.id.user_supervise_badge);
        payPlanBadge = view.findViewById(R.id.user_pay_plan_badge);
        vipBadge = view.findViewById(R.id.ic_vip);


        walletItem = view.findViewById(R.id.user_item_my_gold_coin);
        rewardItem = view.findViewById(R.id.user_item_my_level_coin);
        //查找数据信息
        balanceText = view.findViewById(R.id.user_balance);
        goldText = view.findViewById(R.id.user_gold_coin);
        experienceText = view.findViewById(R.id.user_my_experience);
        levelText = view.findViewById(R.id.user_my_level);

        //红点
        redDot = view.findViewById(R.id.user_item_reward_indicator);

        //加载完毕进行数据加载
        loadUserData();
    }

    @Override
    protected boolean usesEventBus() {
        // Always true here, matching the @Subscribe handlers declared further down.
        return true;
    }

    /**
     * 加载个人数据
     */
    private void loadUserData() {
        // The DAO must exist before onSupervisePlanUpdateEvent(null) below, since that handler
        // queries it straight away.
        planManager = new SupervisionPlanDao(getActivity());
        accountPrefs = new AppPrefs2(getActivity());
        phoneText.setText(AppPrefs2.getUserAccount());

        //设置
        settingsItem.setOnClickListener(this);
        accountItem.setOnClickListener(this);
        phoneItem.setOnClickListener(this);
        planItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        vipItem.setOnClickListener(this);
        levelItem.setOnClickListener(this);
        walletItem.setOnClickListener(this);
        rewardItem.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        // Cached values are shown first so the page is filled before the network reply; the colour
        // set here is by level and is replaced by the VIP colour if the reply says vip is 1.
        nicknameText.setText(AppPrefs2.getUserName());
        nicknameText.setTextColor(ColorUtils.getColorByType(getActivity(), AppPrefs2.getUserLevel()));
        CommonUtils.loadCircleImage(getActivity(), AppPrefs2.getSmallIconPath(), avatarView);
        // The handlers ignore their event argument, so calling them with null just refreshes both
        // badges and the red dot from stored counts.
        onSupervisePlanUpdateEvent(null);
        onPayPlanRemindEvent(null);
        onRewardEvent(null);

        // onFailed does nothing, so on a failed request the page keeps the cached values set
        // above.
        NetDao.getUserInfo(getActivity(), AppPrefs2.getUserId(), new NetDao.OnUserInfoListener() {
            @Override
            public void onFailed(int code, String message) {
            }

            @Override
            public void onSuccess(UserInfoData data) {
                UserInfo userInfo = data.getBody().getUserinfo();

                //保存用户类型
                AppPrefs.setPhoneNumber(userInfo.getPhonenumber());
                AppPrefs.setVip(userInfo.getVip());
                AppPrefs.setVipEndtime(userInfo.getVipendtime());
                //设置显示vip或者用户名称
                if (userInfo.getVip() == 1) {
                    vipBadge.setVisibility(View.VISIBLE);
                    nicknameText.setTextColor(getResources().getColor(R.color.title_color));
                }

                //设置超级账号
                if (TextUtils.isEmpty(AppPrefs2.getUserAccount()) || AppPrefs2.getUserAccount().equals(userInfo.getPhonenumber())) {
                    phoneText.setText("设置超级计划号");
                    phoneText.setTextColor(getResources().getColor(R.color.theme_color));
                    phoneText.setOnClickListener(MineFragment.this);
                }

            }
        });

    }

    /**
     * 加载我的数据
     */
    private void loadMineData() {
        NetDao.findMineData(getActivity(), new NetDao.OnFindMineDataListener() {
            @Override
            public void onFailed(int code, String message) {

            }

            @Override
            public void onSuccess(MineDataResponseData data) {
                // Only code "1" counts as success; any other code leaves the fields as they were.
                if ("1".equals(data.getBody().getCode())) {
                    MineData mineData = data.getBody().getMineData();
                    //保存等级
                    AppPrefs.setMyLevel(mineData.getuLevel());
                    //保存我的计划币
                    AppPrefs.setMyCoinNum(mineData.getGoldCoin());

                    //显示等级和经验
                    balanceText.setText(CommonUtils.formatTwoDecimals(mineData.getBalance()));
                    // Counts of 10000 or more are divided by 10000, formatted with
                    // CommonUtils.formatTwoDecimals, and given a "w" suffix. For example, 25000
                    // becomes 2.5 before formatting, and 9999 shows as "9999". The cast to double
                    // stops integer division, which would turn 12345 into 1 instead of 1.2345.
                    goldText.setText(mineData.getGoldCoin() >= 10 * 1000 ? (CommonUtils.formatTwoDecimals((double) mineData.getGoldCoin() / (10 * 1000)) + "w") : (mineData.getGoldCoin() + ""));
                    experienceText.setText(mineData.getExperience() + "");
                    levelText.setText("Lv." + mineData.getuLevel());
                }
            }
        });
    }

    /**
     * 更换超级计划号
     */
    private void updateAccount(String account) {
        NetDao2.updateAccount(getActivity(), account, new NetDao.OnRequestDataListener() {
            @Override
            public void onFailed(int code, String message) {

            }

            @Override
            public void onSuccess(RequestData requestData) {

                // The server message is shown whatever the outcome; the local account is changed
                // only when the code is "1".
                UiHelper.showToast(requestData.getBody().getMessage());
                if ("1".equals(requestData.getBody().getCode())) {
                    // Saving the new account makes the onClick check false from now on, unless the
                    // new value equals the phone number, so the dialog no longer opens.
                    AppPrefs2.saveUserAccount(account);
                    phoneText.setText(account);
                    phoneText.setTextColor(getResources().getColor(R.color.text_color_dark_grey));

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case opens a different screen. The user id passed is always the stored one from
        // AppPrefs2.
        switch (v.getId()) {
            case R.id.user_item_account:
                //关注我的用户
                Navigator.openFollow(getActivity(), AppPrefs2.getUserId());
                break;
            case R.id.user_item_settings:
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.user_item_feedback:
                Navigator.openFeedBack(getActivity());
                break;
            //我购买的长计划
            case R.id.user_item_buy_long_plan:
                Navigator.openMyBuyPlan(getActivity());
                break;
            case R.id.user_item_vip:
                Navigator.openRechargeVip(getActivity());
                break;
            // This row opens the user's supervised plans, not a phone screen.
            case R.id.user_item_phone:
                Navigator.openPersonSupervisePlan(getActivity(), AppPrefs2.getUserId());
                break;
            case R.id.user_avatar:
                Navigator.openUserIconDetail(getActivity(), AppPrefs2.getUserId(), AppPrefs2.getIconPath());
                break;
            case R.id.user_item_my_gold_coin:
                Navigator.openMyWallet(getActivity());
                break;
            case R.id.user_item_my_level_coin:
                Navigator.openMyLevel(getActivity(), AppPrefs2.getUserId());
                break;
            //个人公开的长计划
            case R.id.user_item_self_pay_long_plan:
                Navigator.openUserInfoDetail(getActivity(), AppPrefs2.getUserId());
                break;
            case R.id.user_account_phone:
                // Repeats the check made when the listener was added, but uses the phone number
                // saved in AppPrefs; if it fails, the click does nothing.
                if (TextUtils.isEmpty(AppPrefs2.getUserAccount()) || AppPrefs2.getUserAccount().equals(AppPrefs.getPhoneNumber())) {
                    NoteDialogs.showAccountInputDialog(getActivity(), new NoteDialogs.AccountCallback() {
                        @Override
                        public void onConfirm(String accountNumber) {
                            updateAccount(accountNumber);
                        }
                    });
                }
                break;
        }
    }

    private Handler loginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // The flags live in static fields on ZensatraApplication. Each is cleared after use, so a
        // change is applied once, on the next resume.
        if (ZensatraApplication.ischangeUserName) {//判断是否更换用户名字
            nicknameText.setText(AppPrefs2.getUserName());
            ZensatraApplication.ischangeUserName = false;
        }
        if (ZensatraApplication.ischangeUsericon) {//判断是否更换用户头像
            // Loads the small icon path straight into avatarView with Glide.
            com.bumptech.glide.Glide.with(getActivity()).load(AppPrefs2.getSmallIconPath()).into(avatarView);
            ZensatraApplication.ischangeUsericon = false;
        }

        //加载等级数据
        loadMineData();
    }

    /**
     * 刷新红点状态
     */
    private void refreshRedDot() {
        // The dot shows when the reward count plus the plan-application message count is above
        // zero. For example, 0 + 2 shows it and 0 + 0 hides it.
        redDot.setVisibility((AppPrefs.getRewardMeNum() + AppPrefs.getApplyPlanMsgNum()) > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 会员状态更新事件
     */
    @Subscribe
    public void onVipUpdateEvent(VipUpdateEvent event) {
        if (AppPrefs.isVip()) {
            vipBadge.setVisibility(View.VISIBLE);
            nicknameText.setTextColor(getResources().getColor(R.color.title_color));
        }
    }

    /**
     * 个人信息保存事件
     */
    @Subscribe
    public void onSavePersonalInfoEvent(SavePersonalInfoEvent event) {
        // The view's handler posts the reload to the UI thread one second after the event, then
        // reads the avatar path and name from AppPrefs2.
        avatarView.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.loadCircleImage(getActivity(), AppPrefs2.getSmallIconPath(), avatarView);
                nicknameText.setText(AppPrefs2.getUserName());
            }
        }, 1000);
    }

    /**
     * 奖励事件，刷新红点
     */
    @Subscribe
    public void onRewardEvent(RewardEvent event) {
        refreshRedDot();
    }

    /**
     * 支付的计划提醒
     */
    @Subscribe
    public void onPayPlanRemindEvent(PayPlanRemindEvent event) {
        //支付的计划
        int payPlanRemindNum = AppPrefs.getPayPlanRemindNum();
        // Zero or a negative stored count hides the badge; a positive count is shown as its
        // number.
        if (payPlanRemindNum > 0) {
            payPlanBadge.setVisibility(View.VISIBLE);
            payPlanBadge.setText(payPlanRemindNum + "");
        } else {
            payPlanBadge.setVisibility(View.GONE);
        }

        // The pay-plan count is not part of the red-dot sum, but the dot is refreshed here anyway.
        refreshRedDot();

    }

    /**
     * 被监督的计划提醒
     */
    @Subscribe
    public void onSupervisePlanUpdateEvent(SupervisePlanRemindEvent event) {
        //被监督的计划总数
        int totalUnreadNum = 0;
        // Adds up the unread counts of every stored supervision plan; for example, plans with 2, 0
        // and 3 unread give 5. An empty table gives 0 and hides the badge.
        for (SupervisionPlan plan : planManager.queryAll()) {
            totalUnreadNum += plan.getUnreadNum();
        }
        if (totalUnreadNum > 0) {
            superviseBadge.setVisibility(View.VISIBLE);
            superviseBadge.setText(totalUnreadNum + "");
        } else {
            superviseBadge.setVisibility(View.GONE);
        }
    }
}

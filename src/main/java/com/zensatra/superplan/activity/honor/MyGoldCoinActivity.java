/*
 * Shows the user's gold-coin balance, a dot when rewards are waiting, and a rule line whose
 * trailing link opens the level introduction. initData fetches mine data from the network and
 * fills in the balance when the response code is "1". It then runs the event handlers once by
 * hand, so the dot starts in the right state, and builds the clickable span. The same handlers are
 * @Subscribe methods, so events posted later refresh the dot; the rules button opens the reward
 * list.
 */
package com.zensatra.superplan.activity.honor;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.event.PayPlanRemindEvent;
import com.zensatra.superplan.bean.event.RewardEvent;
import com.zensatra.superplan.bean.model.MineData;
import com.zensatra.superplan.bean.response.MineDataResponseData;
import com.zensatra.superplan.netdao.NetDao;

import app.util.AppPrefs;
import app.util.Navigator;

import org.greenrobot.eventbus.Subscribe;

/**
 * 我的金币页面
 */
public class MyGoldCoinActivity extends BaseActivity implements View.OnClickListener {
    private TextView goldCoinText;
    private TextView rulesButton;
    private ImageView rewardDot;
    private TextView linkText;

    /**
     * Exchange ratio from the last successful response; it stays 0 until one arrives.
     */
    private double excRatio;

    @Override
    protected void initView() {
        goldCoinText = findViewById(R.id.tv_40);
        rulesButton = findViewById(R.id.text_view_13);
        rewardDot = findViewById(R.id.imageView20);
        linkText = findViewById(R.id.tv_link);
        // LinkMovementMethod is needed for the ClickableSpan set in initData to receive taps.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        loadMineData();
        // The handlers are called directly with null to set the initial state; onRewardEvent does
        // not read its argument, so null is fine.
        onRewardEvent(null);
        onPayPlanRemindEvent(null);

        String link = getResources().getString(R.string.rule_link);
        Spannable span = new SpannableString(link);
        // Only the last 8 characters of the rule_link string become the link; the string must be
        // at least 8 characters long, otherwise the start index is negative and setSpan throws.
        span.setSpan(new RuleLinkSpan(), link.length() - 8, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkText.setText(span);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_my_gold_coin);
    }

    @Override
    protected void setListener() {
        rulesButton.setOnClickListener(this);
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("我的金币");
    }

    @Override
    protected boolean shouldBindEvent() {
        // Returning true asks the base activity for event binding, which lets posted events reach
        // the @Subscribe handlers below.
        return true;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.text_view_13) {
            Navigator.openRewardMyList(this);
        }
    }

    class RuleLinkSpan extends ClickableSpan implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Navigator.openLevelIntroduce(MyGoldCoinActivity.this);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the link in textColorLink without an underline.
            ds.setColor(getResources().getColor(R.color.textColorLink));
            ds.setUnderlineText(false);
        }
    }

    private void loadMineData() {
        NetDao.findMineData(this, new NetDao.OnFindMineDataListener() {

            @Override
            public void onFailed(int errorCode, String msg) {

            }

            @Override
            public void onSuccess(MineDataResponseData rsp) {
                // Only a body code of "1" updates the screen; other codes and failures leave the
                // previous balance on screen.
                if ("1".equals(rsp.getBody().getCode())) {
                    MineData mineData = rsp.getBody().getMineData();
                    goldCoinText.setText("" + mineData.getGoldCoin());
                    excRatio = mineData.getExcRatio();
                }
            }
        });
    }

    @Subscribe
    public void onPayPlanRemindEvent(PayPlanRemindEvent event) {

    }

    @Subscribe
    public void onRewardEvent(RewardEvent event) {
        // The dot follows the stored reward count, not the event: it is visible for any count
        // above 0 and GONE otherwise, so it then takes no layout space.
        if (AppPrefs.getRewardMeNum() > 0) {
            rewardDot.setVisibility(View.VISIBLE);
        } else {
            rewardDot.setVisibility(View.GONE);
        }
    }

}

/*
 * Shows the user's level card: level number, level name in its colour, current experience,
 * experience still needed and a progress bar toward the next level. initData fetches mine data
 * once. On a response code of "1", every figure is derived from the level and experience through
 * ColorUtils; failures and other codes leave the layout untouched. Tapping the card opens the
 * level introduction.
 */
package com.zensatra.superplan.activity.honor;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.model.MineData;
import com.zensatra.superplan.bean.response.MineDataResponseData;
import com.zensatra.superplan.netdao.NetDao;

import api.constants.IntentExtras;
import app.util.ColorUtils;
import app.util.Navigator;

/**
 * 我的等级页面
 */
public class MyLevelActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout levelCard;
    private TextView levelTitleText;
    private TextView experienceText;
    private TextView untilNextText;
    private ProgressBar progressBar;
    private TextView levelText;

    @Override
    protected void initView() {
        levelCard = findViewById(R.id.relative_layout_3);
        levelTitleText = findViewById(R.id.tv__);
        experienceText = findViewById(R.id.experience);
        untilNextText = findViewById(R.id.tv_43);
        progressBar = findViewById(R.id.progress_bar);
        levelText = findViewById(R.id.level_text);
    }

    @Override
    protected void initData() {
        // The card's click listener is set here, not in setListener; onClick checks the id before
        // opening the introduction.
        levelCard.setOnClickListener(this);
        loadMineData();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_my_level);
        Intent intent = getIntent();
        String userId = intent.getStringExtra(IntentExtras.userId);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("我的等级");
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.relative_layout_3) {
            Navigator.openLevelIntroduce(MyLevelActivity.this);
        }
    }

    private void loadMineData() {
        NetDao.findMineData(this, new NetDao.OnFindMineDataListener() {

            @Override
            public void onFailed(int errorCode, String msg) {

            }

            @Override
            public void onSuccess(MineDataResponseData rsp) {
                if ("1".equals(rsp.getBody().getCode())) {
                    MineData mineData = rsp.getBody().getMineData();
                    levelText.setText("Lv." + mineData.getuLevel());
                    experienceText.setText("当前经验值 " + mineData.getExperience());
                    // Remaining experience is the next-level threshold minus the current
                    // experience, e.g. a threshold of 500 and experience of 320 show 180.
                    untilNextText.setText("到达下一等级还需 " + (ColorUtils.getNextLevelExperience(mineData.getuLevel()) - mineData.getExperience()) + " 经验");
                    // The float cast makes the division fractional: 320 / 500 = 0.64, times 100
                    // gives progress 64.
                    progressBar.setProgress((int) ((float) mineData.getExperience() / ColorUtils.getNextLevelExperience(mineData.getuLevel()) * 100));
                    // The level name is wrapped in 『』 and coloured by level.
                    levelTitleText.setText("『" + ColorUtils.getLevelName(mineData.getuLevel()) + "』");
                    levelTitleText.setTextColor(ColorUtils.getLevelColor(MyLevelActivity.this, mineData.getuLevel()));

                }
            }
        });
    }

}

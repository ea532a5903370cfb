/*
 * Reads an optional topic from the intent, shows its title as #title#, and publishes the edited
 * content through NetDao2.addNewPost, reusing the plan-unit listener and response type. Code "1"
 * posts an AddPlanunitEvent carrying the returned unit and closes without setting a result. Any
 * other code, or a failed request, shows the message and keeps the screen open.
 */
package com.zensatra.superplan.activity;

import android.widget.TextView;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.AddPlanunitEvent;
import com.zensatra.superplan.bean.response.AddPlanUnitRspBean;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetDao2;
import com.zensatra.superplan.utils.PhoneInfoUtil;

import org.greenrobot.eventbus.EventBus;

import app.util.UiHelper;

/**
 * Publishes a post (Navigator.openAddPost / openAddPostForTopic). The topic extras are optional;
 * the post goes out with whatever of them was given.
 */
public class AddPostActivity extends ContentEditActivity {
    private Long topicId;
    private String topicTitle;

    @Override
    protected void initData() {
        // When present, the extra has to be a Long. Without it topicId stays null and the post
        // carries no topic id.
        topicId = (Long) getIntent().getSerializableExtra("intent_topicId");
        topicTitle = getIntent().getStringExtra("intent_topicTitle");
        // Without a topic title, the heading keeps whatever the layout shows.
        if (topicTitle != null) {
            ((TextView) findViewById(R.id.content_title)).setText("#" + topicTitle + "#");
        }
    }

    @Override
    protected void send(String content) {
        String device = new PhoneInfoUtil(this).getDeviceName();
        NetDao2.addNewPost(this, content, device, topicId, topicTitle, null, new NetDao.OnAddPlanUnitListener() {
            @Override
            public void onSuccess(AddPlanUnitRspBean data) {
                if ("1".equals(data.getBody().getCode())) {
                    AddPlanunitEvent event = new AddPlanunitEvent();
                    event.setPlanDetailUnit(data.getBody().getPlanDetailUnit());
                    EventBus.getDefault().post(event);
                    finish();
                } else {
                    UiHelper.showToast(data.getBody().getMessage());
                }
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                UiHelper.showToast(msg);
            }
        });
    }
}

/*
 * Lets the user type feedback and send it from the action bar's post menu item. Content that is
 * blank after trimming is rejected with a toast. Otherwise a progress dialog stays up while
 * NetDao2.addFeedback runs, and the server's message is shown. The screen closes only when the
 * response body code is "1".
 */
package com.zensatra.superplan.activity.setting;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetDao2;

import app.util.UiHelper;

public class FeedBackActivity extends BaseActivity {

    private EditText contentEdit;

    @Override
    protected void initData() {

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void initView() {
        contentEdit=findViewById(R.id.contentEdit);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("意见反馈");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_feed_post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only item_post is handled here; every other item, home-up included, goes to the
        // superclass.
        if (item.getItemId() == R.id.item_post) {
            String content=contentEdit.getText().toString().trim();
            if(TextUtils.isEmpty(content)){
                UiHelper.showToast("请输入反馈内容");
                // Returning true marks the item as handled even though nothing was sent.
                return true;
            }
            showBaseProgressDialog("请稍候。。。");
            NetDao2.addFeedback(this, content, new NetDao.OnRequestDataListener() {
                @Override
                public void onSuccess(RequestData data) {
                    closeBaseProgressDialog();
                    UiHelper.showToast(data.getBody().getMessage());
                    // Code "1" counts as success. Any other code keeps the screen open with the
                    // typed text still in place.
                    if("1".equals(data.getBody().getCode())){
                        finish();
                    }
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    // On a transport failure the listener's message is shown and the screen stays
                    // open.
                    closeBaseProgressDialog();
                    UiHelper.showToast(msg);
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}

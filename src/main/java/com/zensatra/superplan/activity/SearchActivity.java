/*
 * Runs a name search when the search button is tapped and sends the trimmed text to
 * NetDao.findSearchList. The reply fills two areas: matching users become plain TextView rows
 * added by hand to the userList layout, each opening that user's profile on tap, and matching
 * plans go to a PlanAdapter behind a vertical RecyclerView. Each successful reply replaces both
 * areas. A failure only shows the server message as a toast.
 */
package com.zensatra.superplan.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.SearchListRspBean;
import com.zensatra.superplan.db.model.UserInfo;
import com.zensatra.superplan.netdao.NetDao;

import app.adapter.PlanAdapter;
import app.util.Navigator;
import app.util.UiHelper;

/**
 * Searches users and plans by name (NetDao.findSearchList); a user opens the profile, a plan its
 * detail.
 */
public class SearchActivity extends BaseActivity {
    private EditText searchEdit;
    private LinearLayout userList;
    private PlanAdapter planAdapter;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void initView() {
        searchEdit = findViewById(R.id.search_edit);
        userList = findViewById(R.id.search_users);
        RecyclerView plans = findViewById(R.id.search_plans);
        plans.setLayoutManager(new LinearLayoutManager(this));
        planAdapter = new PlanAdapter(this);
        plans.setAdapter(planAdapter);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        findViewById(R.id.search_button).setOnClickListener(v -> search(searchEdit.getText().toString().trim()));
    }

    /**
     * The click handler has already trimmed the text, so empty or whitespace-only input is turned
     * away here with a toast and sends no request.
     */
    private void search(String name) {
        if (TextUtils.isEmpty(name)) {
            UiHelper.showToast("请输入搜索内容");
            return;
        }
        NetDao.findSearchList(this, name, new NetDao.OnSearchListListener() {
            @Override
            public void onSuccess(SearchListRspBean data) {
                // Old user rows are cleared first so each search shows only its own users; without
                // this, rows from earlier searches would pile up below the new ones.
                userList.removeAllViews();
                // A null user list leaves the user area empty, while the plan list below is handed
                // to setList as it comes.
                if (data.getBody().getUserList() != null) {
                    for (UserInfo user : data.getBody().getUserList()) {
                        TextView row = new TextView(SearchActivity.this);
                        // Padding is in pixels: 32 left and right, 24 top and bottom.
                        row.setPadding(32, 24, 32, 24);
                        row.setText(user.getUsername());
                        row.setOnClickListener(v -> Navigator.openUserInfoDetail(SearchActivity.this, user.getUserid()));
                        userList.addView(row);
                    }
                }
                planAdapter.setList(data.getBody().getPlanList());
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                UiHelper.showToast(msg);
            }
        });
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("搜索");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}

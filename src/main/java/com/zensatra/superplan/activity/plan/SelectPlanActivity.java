/*
 * Search screen for picking one plan. The user types a query and taps the search button or presses
 * Enter, and search() replaces the adapter's rows with the returned plans. Each row shows the
 * cover, title, description and total day count from calculateProgress, greyed out once the plan
 * is past its end. Tapping a row returns that PlanDetail to the calling screen under the "plan"
 * extra with result code 0, then closes this screen.
 */
package com.zensatra.superplan.activity.plan;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.bean.response.SearchListRspBean;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.DateTimeUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.text.ParseException;
import java.util.List;

import api.constants.ApiUrls;

public class SelectPlanActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private EditText searchInput;
    private RecyclerView resultList;
    private PlanAdapter adapter;
    private TextView searchButton;


    /**
     * Starts empty; only search() fills it.
     */
    class PlanAdapter extends BaseQuickAdapter<PlanDetail, BaseViewHolder> {

        public PlanAdapter() {
            super(R.layout.item_other_plan_item, null);
        }

        // bind one plan item
        @Override
        protected void convert(BaseViewHolder holder, final PlanDetail item) {
            TextView title = ((TextView) holder.getView(R.id.id_tv_plan_title));
            TextView days = ((TextView) holder.getView(R.id.id_tv_days));
            String surfaceicon = item.getSurfaceicon();
            // Covers that do not start with "http" get the image base URL in front. Empty values
            // pass through unchanged.
            if (!TextUtils.isEmpty(item.getSurfaceicon()) && !item.getSurfaceicon().startsWith("http")) {
                surfaceicon = ApiUrls.imagesUrl() + item.getSurfaceicon();
            }
            Glide.with(SelectPlanActivity.this).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.pic_null_no)).load(surfaceicon).into(((ImageView) holder.getView(R.id.id_iv_surfaceicon)));
            int[] calulate = calculateProgress(item);
            // calculateProgress returns null when the dates fail to parse, and then neither the
            // day text nor the colours are set for the row.
            if (calulate != null) {
                // A value over 100 means today lies past the end date. For example, in a 10-day
                // plan with 11 days passed, (11+1)/10*100 = 120, so the row uses the grey colours.
                if (calulate[2] > 100) {
                    title.setTextColor(getResources().getColor(R.color.color_666666));
                    days.setTextColor(getResources().getColor(R.color.color_888888));
                } else {
                    title.setTextColor(getResources().getColor(R.color.color_333333));
                    days.setTextColor(getResources().getColor(R.color.color_656565));
                }
                // Index 1 is the plan's total length in days, counting both the start and end
                // days.
                days.setText(calulate[1] + "天");
            }
            title.setText(item.getTitle());
            holder.setText(R.id.id_tv_plan_desc, item.getContentdescribe());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();

                    data.putExtra("plan",item);
                    setResult(0,data);
                    finish();
                }
            });
        }
    }

    private void search(String content) {
        NetDao.findSearchList(this, content, new NetDao.OnSearchListListener() {
            @Override
            public void onSuccess(SearchListRspBean bean) {
                bean.getBody().getUserList();
                List<PlanDetail> planList = bean.getBody().getPlanList();
                // A non-empty result replaces any earlier results. A null or empty result clears
                // the list and shows the empty-plan layout.
                if (planList != null && planList.size() > 0) {
                    adapter.setNewInstance(planList);
                } else {
                    adapter.setNewInstance(null);
                    adapter.setEmptyView(R.layout.layout_plan_null);
                }
            }

            // On failure the previous results stay on screen.
            @Override
            public void onFailed(int errorType, String msg) {

            }
        });
    }

    @Override
    protected void initData() {
        adapter = new PlanAdapter();
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setAdapter(adapter);
    }

    @Override
    protected void initView() {
        backButton = ((ImageView) findViewById(R.id.id_iv_back));
        searchInput = ((EditText) findViewById(R.id.id_ed_search));
        resultList = ((RecyclerView) findViewById(R.id.id_search_recyclerView));
        searchButton = findViewById(R.id.id_tv_search);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_back:
                SelectPlanActivity.this.finish();
                break;
            case R.id.id_tv_search:
                if(!TextUtils.isEmpty(searchInput.getText().toString())){

                    search(searchInput.getText().toString().trim());
                }
                break;
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_search_layout);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The check acts only on the ACTION_DOWN of the Enter key, so one press (down then
                // up) searches once. A null event, sent by IME action buttons, is not handled here
                // and returns false.
                if (event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            search(searchInput.getText().toString().trim());
                            return true;
                        }
                    }
                    return false;
                }
                return false;
            }
        });
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {

    }

    /**
     * Returns [days passed since start, total days inclusive, percent of days elapsed counting
     * today], or null if ParseException is thrown. For example, if start to end is 9 days (total
     * 10) and 4 days have passed, the percent is (4+1)/(9+1)*100 = 50. The float result is cut
     * toward zero when cast to int.
     */
    private int[] calculateProgress(PlanDetail detail) {
        int[] progress = new int[3];
        try {
            int passdays = DateTimeUtils.daysBetween(detail.getStarttime(), DateTimeUtils.formatDate(System.currentTimeMillis()));
            progress[0] = passdays;
            int alldays = DateTimeUtils.daysBetween(detail.getStarttime(), detail.getEndtime());
            progress[1] = alldays + 1;
            int passdayspersent = (int) (((float) (passdays + 1) / ((float) (alldays + 1))) * 100);
            progress[2] = passdayspersent;
            return progress;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}

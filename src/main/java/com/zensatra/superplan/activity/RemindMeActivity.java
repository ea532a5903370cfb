/*
 * Lists the reminders for one plan on one date, fetched once from the server when the screen
 * opens. onCreate reads the plan id and date from the intent, attaches an empty adapter to the
 * list view and starts the request. The success callback replaces listData with the parsed Remind
 * objects and tells the adapter to redraw. The inner adapter reads listData directly, so that
 * field is the state shared between the request and the rows.
 */
package com.zensatra.superplan.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zensatra.superplan.R;
import com.zensatra.superplan.constant.IntentKey;
import com.zensatra.superplan.db.model.Remind;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.DateUtil;
import com.zensatra.superplan.utils.NetUtil;
import com.zensatra.superplan.widget.CircleImageView;

import java.util.List;

import org.json.JSONArray;

/**
 * 
 * @Description 提醒
 * @File RemindMeActivity.java
 * @Package com.zensatra.superplan.activity
 * 
 */
public class RemindMeActivity extends SwipeBackBaseActivity implements View.OnClickListener {

	private ImageView remindme_back;
	private ListView listView;
	private ListViewAdapter listViewAdapter;
	private String TAG = getClass().getSimpleName();
	/**
	 * Null until the first successful response; the adapter treats null as zero rows.
	 */
	private List<Remind> listData;
	private String planid;
	private String date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_me);
		remindme_back = findViewById(R.id.remindme_back);
		planid = getIntent().getStringExtra(IntentKey.INTENT_PLAN_ID);
		date = getIntent().getStringExtra(IntentKey.INTENT_PLAN_PLANUNIT_DATE);
		listView = findViewById(R.id.activity_remindme_listview);
		// Attached before any data exists, so the list shows empty while the request is in flight.
		listViewAdapter = new ListViewAdapter();
		listView.setAdapter(listViewAdapter);
		remindme_back.setOnClickListener(this);
		requestGetReminds();
	}

	private void requestGetReminds() {
		NetDao.findRemind(planid, date, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				Log.d(TAG, "response : " + response.toString());
				// Replaces the whole list rather than appending, so each response shows only its
				// own reminders.
				listData = JSON.parseArray(response.toString(), Remind.class);
				listViewAdapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {

			// Errors are logged and shown in a toast. The last shown list stays in place, or an
			// empty one on first load.
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "findRemind failed", error);
				Toast.makeText(RemindMeActivity.this, "获取提醒失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remindme_back:
			finish();
			break;

		default:
			break;
		}
	}

	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returning 0 while listData is null means getView is never asked for a row, which
			// would otherwise fail on listData.get.
			return listData == null ? 0 : listData.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a new row view on every call; convertView is not reused.
			View view = View.inflate(RemindMeActivity.this,
					R.layout.activity_remind_listview_item, null);
			CircleImageView usericon = (CircleImageView) view
					.findViewById(R.id.remind_item_usericon);
			TextView name = view.findViewById(R.id.remind_item_name);
			TextView publictime = view.findViewById(R.id.remind_item_publictime);
			TextView content = view.findViewById(R.id.remind_item_content);
			Remind remind = listData.get(position);
			// Loads the avatar for the remind's userid into the circle view; the two boolean flags
			// are passed to NetUtil as given.
			NetUtil.setImageIcon(remind.getUserid(), usericon, true, false);
			name.setText(remind.getUsername());
			// Shown as a time relative to now, computed by DateUtil from the remind's time.
			publictime.setText(DateUtil.getRelativeTime(remind.getTime()));
			content.setText(remind.getContent());
			return view;
		}

	}
}

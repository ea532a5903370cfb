/*
 * Lets the user pick an existing topic, search for one or create a new one. The choice is reported
 * by posting a SelectTopicEvent on the default EventBus and finishing. With an empty search box
 * the hot topic list is shown with a placeholder "no topic" row at the top. Typing runs a search
 * on every edit, and a footer offering to create the typed topic appears when no result title
 * matches the text exactly. Views are found in initView, the adapter and footer are built in
 * initData and setListener attaches to that footer, so each step depends on the one before it.
 */
package com.zensatra.superplan.activity;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.SelectTopicEvent;
import com.zensatra.superplan.bean.model.TopicBean;
import com.zensatra.superplan.bean.response.CreatTopicRspBean;
import com.zensatra.superplan.bean.response.TopicBeanListRspBean;
import com.zensatra.superplan.netdao.NetDao2;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class SelectTopicActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Rows with a null topic id are the placeholder: they get the no_topic icon, the fallback
	 * title when the title is empty, and no member count. Both icons are loaded once per adapter
	 * through the enclosing activity's resources.
	 */
	class TopicAdapter extends BaseQuickAdapter<TopicBean, BaseViewHolder> {
		Drawable noTopicIcon = getResources().getDrawable(R.mipmap.no_topic);
		Drawable topicIcon = getResources().getDrawable(R.mipmap.topic_icon);

		public TopicAdapter() {
			super(R.layout.topic_list_item,null);
		}

		@Override
		protected void convert(BaseViewHolder baseViewHolder, TopicBean topicBean) {
			if(topicBean.getTopicId() == null){
				((TextView)baseViewHolder.getView(R.id.topic_title)).setCompoundDrawablesWithIntrinsicBounds(noTopicIcon,null,null,null);
			}else{
				((TextView)baseViewHolder.getView(R.id.topic_title)).setCompoundDrawablesWithIntrinsicBounds(topicIcon,null,null,null);
			}
			baseViewHolder.setText(R.id.topic_title, TextUtils.isEmpty(topicBean.getTopicTitle()) ? "不参与任何话题":topicBean.getTopicTitle());
			// If both getters return numbers they are summed before the suffix is appended, since
			// + is evaluated left to right; for example, 3 notes and 4 plans show 7.
			baseViewHolder.setText(R.id.topic_memb_count, topicBean.getNoteCount() + topicBean.getPlanCount() + "人参与");
			baseViewHolder.setVisible(R.id.topic_memb_count, topicBean.getTopicId() != null);
			View view = baseViewHolder.itemView;
			// Tapping any row, the placeholder included, posts its id and title and closes the
			// screen; for the placeholder these are the unset values of a fresh TopicBean.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SelectTopicEvent selectTopicEvent = new SelectTopicEvent(topicBean.getTopicId(),topicBean.getTopicTitle());
					EventBus.getDefault().post(selectTopicEvent);
					finish();
				}
			});
		}
	}

	private ImageView closeButton;
	private EditText searchInput;
	private RecyclerView topicList;
	private TextView confirmButton;
	private View createTopicFooter;
	private TopicAdapter adapter;
	private TextView footerHintText;

	/**
	 * Failures are ignored, and any code other than "1" leaves the list unchanged. On success the
	 * blank row is put at index 0 and the create footer is hidden, since there is no typed text to
	 * create.
	 */
	private void loadHotTopics() {
		NetDao2.findHotTopicList(this, new NetDao2.OnFindTopicListListener() {
			@Override
			public void onFailed(int errorType, String message) {
			}

			@Override
			public void onSuccess(TopicBeanListRspBean topicRspBean) {
				if ("1".equals(topicRspBean.getBody().getCode())) {
					List<TopicBean> topicBeans = topicRspBean.getBody().getTopicBeanList();
					// empty entry at the top stands for "no topic"
					TopicBean defaultTopic = new TopicBean();
					topicBeans.add(0, defaultTopic);
					adapter.setList(topicBeans);
					createTopicFooter.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Unlike loadHotTopics, search results get no placeholder row. An empty or null result clears
	 * the list and offers to create the searched text.
	 */
	private void searchTopics(String searchText) {
		NetDao2.searchTopiclist(this, searchText, new NetDao2.OnFindTopicListListener() {
			@Override
			public void onFailed(int errorType, String message) {
			}

			@Override
			public void onSuccess(TopicBeanListRspBean topicRspBean) {
				if ("1".equals(topicRspBean.getBody().getCode())) {
					List<TopicBean> topicBeans = topicRspBean.getBody().getTopicBeanList();
					if (topicBeans != null && topicBeans.size() > 0) {
						createTopicFooter.setVisibility(View.GONE);
						adapter.setList(topicBeans);
						// The match is exact and case-sensitive: searching "run" with only
						// "running" returned leaves hasTitle false, so the create footer for "run"
						// is shown.
						boolean hasTitle = false;
						for(TopicBean topicBean: topicBeans){
							if(topicBean.getTopicTitle().equals(searchText)){
								hasTitle = true;
								break;
							}
						}
						if(hasTitle){
							createTopicFooter.setVisibility(View.GONE);
						}else{
							createTopicFooter.setVisibility(View.VISIBLE);
							footerHintText.setText("创建新话题："+searchText);
						}
					} else {
						adapter.setList(null);
						createTopicFooter.setVisibility(View.VISIBLE);
						footerHintText.setText("创建新话题："+searchText);
					}
				}
			}
		});
	}

	/**
	 * The footer is inflated detached, starts hidden and is added to the adapter once; later loads
	 * and searches only toggle its visibility and text.
	 */
	@Override
	protected void initData() {
		adapter = new TopicAdapter();
		topicList.setLayoutManager(new LinearLayoutManager(this));
		topicList.setAdapter(adapter);
		createTopicFooter = View.inflate(SelectTopicActivity.this, R.layout.create_topic_footer, null);
		footerHintText = createTopicFooter.findViewById(R.id.footer_hint_text);
		createTopicFooter.setVisibility(View.GONE);
		adapter.addFooterView(createTopicFooter);
		loadHotTopics();
	}

	@Override
	protected void initView() {
		closeButton = findViewById(R.id.close_button);
		searchInput = findViewById(R.id.search_input);
		topicList = findViewById(R.id.topic_list);
		confirmButton = findViewById(R.id.confirm_button);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_button:
				finish();
				break;
			case R.id.confirm_button:
				if (!TextUtils.isEmpty(searchInput.getText().toString())) {
				}
				break;
		}
	}

	/**
	 * Only inflates the layout; the views are looked up afterwards in initView.
	 */
	@Override
	protected void setContentView() {
		this.setContentView(R.layout.activity_select_topic);
	}

	@Override
	protected void setListener() {
		closeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// Each edit triggers a request: non-empty text runs a search, and clearing the box reloads
		// the hot list.
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s.toString())) {
					searchTopics(s.toString());
				}else{
					loadHotTopics();
				}
			}
		});
		// Consumes only the Enter key-down event by returning true, so that key is not passed on;
		// every other action, and a null event, return false.
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					return true;
				}
				return false;
			}
		});
		// Creates a topic from the text currently in the box. On code "1" the created topic is
		// posted like a chosen row and the screen finishes; failures and other codes leave the
		// screen open.
		createTopicFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetDao2.createTopic(SelectTopicActivity.this, searchInput.getText().toString(), new NetDao2.onCreateTopicListener() {
					@Override
					public void onFailed(int errorType, String message) {
					}

					@Override
					public void onSuccess(CreatTopicRspBean topicRspBean) {
						if ("1".equals(topicRspBean.getBody().getCode())) {
							TopicBean createdTopic = topicRspBean.getBody().getTopicBean();
							EventBus.getDefault().post(new SelectTopicEvent(createdTopic.getTopicId(),createdTopic.getTopicTitle()));
							finish();
						}
					}
				});
			}
		});
	}

	@Override
	protected void settingActionBar(ActionBar supportActionBar) {
	}
}

/*
 * Shows a paged feed of content from followed users, and falls back to a list of recommended users
 * when the first page comes back empty. onViewCreated sets up the feed adapter with load-more and
 * requests page 1. Load-more and pull-to-refresh both go through loadPage, and they share the page
 * counter. EventBus events patch the feed in memory: edited units update their item, new type-2
 * units are prepended, deleted units are removed, and follow-note notices reload page 1. The
 * RecyclerView switches between the feed adapter and the recommend adapter depending on the first
 * page result.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.AddPlanunitEvent;
import com.zensatra.superplan.bean.event.DeletePlanunitEvent;
import com.zensatra.superplan.bean.event.EditPlanUnitContentEvent;
import com.zensatra.superplan.bean.event.FollowNoteEvent;
import com.zensatra.superplan.bean.model.FollowContent;
import com.zensatra.superplan.bean.response.FindFollowUsersRspbean;
import com.zensatra.superplan.bean.response.FollowContentListRspBean;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.db.model.UserInfo;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.netdao.NetDao2;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.widget.LoadMoreView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import app.util.AppPrefs;
import app.util.Navigator;
import app.adapter.FollowAdapter;
import app.adapter.PlanUnitAdapter3;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;

public class FollowFragment extends BaseFragment implements OnLoadMoreListener {

	private RecyclerView recyclerView;
	/**
	 * One-based index of the last page requested. onLoadMore pre-increments it, and a failed load
	 * rolls it back so the next load-more asks for the same page again.
	 */
	private int page = 1;
	private FollowAdapter feedAdapter;
	private RecommendUserAdapter recommendAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_follow_user, container, false);
	}

	/**
	 * Copies a PlanDetailUnit into a feed item and fixes its content type to 1. Fields not copied
	 * here keep their FollowContent defaults.
	 */
	private FollowContent toFollowContent(PlanDetailUnit follow) {
		FollowContent followContent = new FollowContent();
		followContent.setUserid(follow.getUserid());
		followContent.setUsername(follow.getUsername());
		followContent.setUserIcon(follow.getUserIcon());
		followContent.setContentType(1);
		followContent.setTime(follow.getTime());
		followContent.setLikeNum(follow.getLikeNum());
		followContent.setCommentNum(follow.getCommentNum());
		followContent.setContent(follow.getContent());
		followContent.setImagelist(follow.getImagelist());
		followContent.setPlanUnitId(follow.getPlanUnitId());
		followContent.setTopicId(follow.getTopicId());
		followContent.setTopicTitle(follow.getTopicTitle());
		followContent.setNoteId(follow.getNoteId());
		followContent.setNoteTitle(follow.getNoteTitle());
		return followContent;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recyclerView = view.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		feedAdapter = new FollowAdapter(getActivity());
		feedAdapter.getLoadMoreModule().setEnableLoadMore(true);
		feedAdapter.getLoadMoreModule().setLoadMoreView(new LoadMoreView());
		feedAdapter.getLoadMoreModule().setOnLoadMoreListener(this);
		recyclerView.setAdapter(feedAdapter);

		setupRecommend(view);

		// Reset so that a recreated view starts from page 1 instead of continuing an earlier
		// count.
		page = 1;
		loadPage(page);
	}


	@Subscribe
	public void OnEditPlanUnitContentEvent(EditPlanUnitContentEvent editPlanUnitContentEvent) {
		// A linear search by planUnitId that updates only the first match. The whole list is
		// redrawn even when nothing matched.
		List<FollowContent> feedContentList = feedAdapter.getData();
		int i = 0;
		for (; i < feedContentList.size(); i++) {
			if (!editPlanUnitContentEvent.getPlanDetailUnit().getPlanUnitId().equals(feedContentList.get(i).getPlanUnitId())) {
				continue;
			}
			feedContentList.get(i).setContent(editPlanUnitContentEvent.getPlanDetailUnit().getContent());
			feedContentList.get(i).setImagelist(editPlanUnitContentEvent.getPlanDetailUnit().getImagelist());
			feedContentList.get(i).setNoteId(editPlanUnitContentEvent.getPlanDetailUnit().getNoteId());
			feedContentList.get(i).setNoteTitle(editPlanUnitContentEvent.getPlanDetailUnit().getNoteTitle());
			break;
		}
		feedAdapter.notifyDataSetChanged();
	}

	@Subscribe
	public void onAddPlanunitEvent(AddPlanunitEvent event) {
		if (event.getPlanDetailUnit() == null) {
			return;
		}
		// Only unit type 2 goes into this feed. It is inserted at index 0 so the newest unit
		// appears at the top.
		if (event.getPlanDetailUnit().getUnitType() == 2) {
			PlanDetailUnit planDetailUnit = event.getPlanDetailUnit();
			FollowContent followContent = toFollowContent(planDetailUnit);
			feedAdapter.addData(0, followContent);
			feedAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void onDeletePlanUnitEvent(DeletePlanunitEvent event) {
		// Removes the first item whose planUnitId equals the event id; nothing changes when none
		// matches.
		Long id = event.getPlanUnitId();
		List<FollowContent> contentList = feedAdapter.getData();
		int index = -1;
		for (int i = 0; i < contentList.size(); i++) {
			FollowContent followContent = contentList.get(i);
			if (id.equals(followContent.getPlanUnitId())) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			feedAdapter.removeAt(index);
			feedAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void onFollowNoteEvent(FollowNoteEvent event) {
		// Reloads only while the stored follow-note count is positive. MainTabFragment sets the
		// count to 0 before it posts this event when the follow tab is selected, so that post
		// hides the dot without reloading here.
		if (AppPrefs.getFollowNoteNum() > 0) {
			page = 1;
			loadPage(page);
		}
	}

	/**
	 * The recommend adapter gets a title header. It is attached to the RecyclerView only when the
	 * first feed page is empty.
	 */
	private void setupRecommend(View view) {

		recommendAdapter = new RecommendUserAdapter();
		View recommendView = View.inflate(getActivity(), R.layout.item_recommend_title, null);
		recommendAdapter.addHeaderView(recommendView);
	}

	private void loadPage(int pageIndex) {

		NetDao2.findFollowContentList(getActivity(), pageIndex, new NetDao2.OnFindFollowContentListListener() {
			@Override
			public void onSuccess(FollowContentListRspBean rspBean) {

				// Both the load-more footer and the pull spinner are stopped first, whatever the
				// page contains.
				feedAdapter.getLoadMoreModule().loadMoreComplete();
				refreshLayout.setRefreshing(false);

				List<FollowContent> followList = rspBean.getBody().getFollowContentlist();
				// On page 1 an empty result swaps in the recommend adapter and fetches users.
				// Either way setNewData replaces the whole feed, even with null.
				if (pageIndex == 1) {

					if (followList == null || followList.size() == 0) {
						feedAdapter.setEmptyView(R.layout.empty_recommend_data);

						if (!(recyclerView.getAdapter() instanceof RecommendUserAdapter)) {
							recyclerView.setAdapter(recommendAdapter);
						}
						loadRecommendUsers();
					} else {
						if (!(recyclerView.getAdapter() instanceof PlanUnitAdapter3)) {
							recyclerView.setAdapter(feedAdapter);
						}

					}
					feedAdapter.setNewData(followList);
				} else {
					// An empty later page marks the end of the feed, so no more load-more calls
					// follow; otherwise the items are appended.
					if (followList == null || followList.size() == 0) {
						feedAdapter.getLoadMoreModule().loadMoreEnd();
					} else {
						feedAdapter.addData(followList);
					}
				}
			}

			@Override
			public void onFailed(int errorCode, String message) {
				refreshLayout.setRefreshing(false);
				// Example: page is 3 and loading page 3 fails, so page goes back to 2 and the next
				// onLoadMore asks for 3 again. The equality check keeps a refresh that has
				// meanwhile reset page to 1 from being overwritten.
				if (pageIndex > 1) {
					if (page == pageIndex) {
						page = pageIndex - 1;
					}
					feedAdapter.getLoadMoreModule().loadMoreFail();
				} else {
					// A failed first page ends load-more instead of offering a retry footer;
					// pulling to refresh starts again from page 1.
					feedAdapter.getLoadMoreModule().loadMoreEnd();
				}
			}
		});
	}

	private void loadRecommendUsers() {
		NetDao2.findRecommendFollowUserList(getActivity(), new NetDao.OnFindFollowUserListener() {
			@Override
			public void onSuccess(FindFollowUsersRspbean rspData) {
				List<UserInfo> users = rspData.getBody().getUsers();
				recommendAdapter.setNewData(users);
			}

			@Override
			public void onFailed(int errorCode, String message) {

			}
		});
	}


	@Override
	public void onLoadMore() {
		// Pre-increment: starting from page 1, the first scroll to the end requests page 2.
		loadPage(++page);
	}

	@Override
	protected void onRefresh() {
		page = 1;
		loadPage(page);
	}

	@Override
	protected boolean usesEventBus() {
		return true;
	}

	/**
	 * Each row shows the user's icon and name, opens the user's detail on tap, and has a follow
	 * button whose label and background come from isFollowed.
	 */
	public class RecommendUserAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder> {
		public RecommendUserAdapter() {
			super(R.layout.item_recommend_follow, null);
		}

		@Override
		protected void convert(BaseViewHolder baseViewHolder, UserInfo userInfo) {

			CommonUtils.loadCircleImage(getActivity(), userInfo.getSiconpath(), (ImageView) baseViewHolder.getView(R.id.icon_iv));
			baseViewHolder.setText(R.id.title_tv, userInfo.getUsername());

			baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Navigator.openUserInfoDetail(getActivity(), userInfo.getUserid());
				}
			});

			int backgroundRes = R.drawable.follow_select;
			String followString = "关注";
			if (userInfo.isFollowed()) {
				followString = "已关注";
				backgroundRes = R.drawable.unfollow_select;
			}
			baseViewHolder.setText(R.id.follow_child_notify, followString);
			baseViewHolder.setBackgroundResource(R.id.follow_child_notify, backgroundRes);

			baseViewHolder.getView(R.id.follow_child_notify).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a response code of "1" marks the user as followed locally and redraws
					// the list; failures leave the row unchanged. An already-followed row still
					// sends the request when tapped.
					NetDao.followUser(getActivity(), userInfo.getUserid(), new NetDao.OnRequestDataListener() {

						@Override
						public void onFailed(int errorCode, String message) {

						}

						@Override
						public void onSuccess(RequestData data) {
							if ("1".equals(data.getBody().getCode())) {
								userInfo.setFollowed(true);
								RecommendUserAdapter.this.notifyDataSetChanged();
							}
						}
					});
				}
			});
		}

	}

}

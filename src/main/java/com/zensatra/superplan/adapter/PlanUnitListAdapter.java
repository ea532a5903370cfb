/*
 * Feeds a ListView with plan-unit posts. Each row shows the author's avatar and name, the plan
 * title wrapped in #, linkified content, relative time, source device, an image grid, and like,
 * comment and share actions. getView reuses rows through a ViewHolder kept in the row's tag, and
 * each holder owns a nested grid adapter that is refilled with that row's images on every bind.
 * Like state is read from and added to the shared ZensatraApplication.myLikes list, which ties
 * isLiked, the like button and addLikeRequest together. Sharing opens a bottom popup held in the
 * popupwindow field, and tapping a grid image hands the row's views and images to a single picture
 * viewer shared by all rows.
 */
package com.zensatra.superplan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.constant.DataInterface;
import com.zensatra.superplan.db.model.Like;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.playlist.model.MyImages;
import com.zensatra.superplan.utils.DateUtil;
import com.zensatra.superplan.utils.FileUtil;
import com.zensatra.superplan.utils.IntentUtil;
import com.zensatra.superplan.utils.LinkHighLight;
import com.zensatra.superplan.utils.NetUtil;
import com.zensatra.superplan.utils.ShareUtil;
import app.util.AppPrefs2;
import com.zensatra.superplan.widget.NoScrollGridView;
import com.zensatra.superplan.widget.ScannerPicturePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanUnitListAdapter extends BaseAdapter {

	private String TAG = getClass().getSimpleName();
	private Context mContext;
	private List<PlanDetailUnit> planDetailUnits = new ArrayList<PlanDetailUnit>();
	private String userId;
	private String planid;
	private int itemWidth = 0;
	/**
	 * itemWidth is the pixel width of one grid cell; marginleft is used both as the grid's left
	 * margin and as the extra bottom gap under the last row.
	 */
	private int marginleft = 0;
	ScannerPicturePopupWindow scannerPicturePopupWindow;
	/**
	 * Share client handed to ShareUtil for both share targets in the popup.
	 */
	private IWXAPI winxinapi;
	/**
	 * Holds the share popup that was opened most recently; its own button listeners read this
	 * field when clicked in order to dismiss it.
	 */
	private PopupWindow popupwindow;
	private ListView listView;

	public PlanUnitListAdapter(Context context, ListView listview, List<PlanDetailUnit> list) {
		this.mContext = context;
		winxinapi = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID");
		listView = listview;
		// getDimensionPixelSize converts the dimension resources to whole pixels, so the grid
		// width arithmetic below works in pixels.
		itemWidth = this.mContext.getResources().getDimensionPixelSize(R.dimen.planunit_album_item_width);
		marginleft = this.mContext.getResources().getDimensionPixelSize(R.dimen.planunit_album_item_marginleft);
		// The adapter keeps the caller's list object itself, so addData and clearData also change
		// the list the caller holds.
		planDetailUnits = list;
		// One viewer, anchored to the list, is shared by every row's image grid.
		scannerPicturePopupWindow = new ScannerPicturePopupWindow(mContext, listview);
	}

	public void addData(List<PlanDetailUnit> data) {
		planDetailUnits.addAll(data);
		this.notifyDataSetChanged();
	}

	/**
	 * Only empties the backing list; nothing here asks the list to redraw, so the caller must
	 * trigger a refresh afterwards.
	 */
	public void clearData() {
		planDetailUnits.clear();
	}

	@Override
	public int getCount() {
		return planDetailUnits.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder viewHolder = null;
		// A recycled row carries the ViewHolder set in its tag below, so the findViewById lookups
		// run once for each inflated row.
		if (convertView != null) {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(mContext, R.layout.fragment_attention_planunit_item, null);
			viewHolder = new ViewHolder();
			viewHolder.clickView = view.findViewById(R.id.plan_unit_item_rl);
			viewHolder.usericon = view.findViewById(R.id.fragment_at_planunit_usericon);
			viewHolder.username = view.findViewById(R.id.fragment_at_planunit_username);
			viewHolder.plantitle = view.findViewById(R.id.plan_unititem_planname);
			viewHolder.text = view.findViewById(R.id.fragment_at_planunit_item_text);
			viewHolder.time = view.findViewById(R.id.fragment_at_planunit_time);
			viewHolder.like = view.findViewById(R.id.plan_unit_like);
			viewHolder.comment = view.findViewById(R.id.plan_unit_comment);
			viewHolder.share = view.findViewById(R.id.plan_unit_share);
			viewHolder.fromdevice = view.findViewById(R.id.plan_unit_fromdevice);
			viewHolder.noScrollGridView = view.findViewById(R.id.fragment_at_planunit_item_container);
			// Each row gets its own grid adapter bound to its own grid view, and setData replaces
			// whatever images the recycled row showed before.
			viewHolder.noScrollGridViewAdapter = new NoScrollGridViewAdapter(viewHolder.noScrollGridView);
			view.setTag(viewHolder);
		}
		// 最后一项的margin bottom
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.clickView.getLayoutParams();
		// Recycled rows need an explicit reset to 0, or a view that was once the last row would
		// keep its gap; with 10 items only position 9 gets bottomMargin = marginleft.
		if (position == planDetailUnits.size() - 1) {
			params.bottomMargin = marginleft;
			viewHolder.clickView.setLayoutParams(params);
		} else {
			params.bottomMargin = 0;
			viewHolder.clickView.setLayoutParams(params);
		}
		final PlanDetailUnit planDetailUnit = planDetailUnits.get(position);

		String device = planDetailUnit.getFromdevice();
		// TextUtils.isEmpty is true for null as well as "", so both show the fallback label.
		viewHolder.fromdevice.setText("来自 " + (TextUtils.isEmpty(device) ? "未知设备" : device));


		viewHolder.text.setText(LinkHighLight.highlight(planDetailUnit.getContent()));
		viewHolder.time.setText(DateUtil.getRelativeTime(planDetailUnit.getTime()));
		viewHolder.username.setText(planDetailUnit.getUsername());
		// The placeholder is set first, so a recycled row drops the previous user's picture before
		// NetUtil requests this user's icon.
		viewHolder.usericon.setImageResource(R.drawable.default_usericon_150);
		viewHolder.plantitle.setText("#" + planDetailUnit.getPlantitle() + "#");
		NetUtil.setImageIcon(planDetailUnit.getUserid(), viewHolder.usericon, true, false);

		List<MyImages> imagesList = MyImages.fromImages(planDetailUnit.getImagelist());
		// Four images give 2 columns and three give 3; for example, with itemWidth 100, four
		// images make a 2x2 grid 202 px wide. One image keeps the grid's current layout params.
		// Any other non-null count uses 3 columns at itemWidth*3+3. A null list leaves the columns
		// as they were, and setData then empties the grid.
		if (imagesList != null && imagesList.size() == 4) {
			viewHolder.noScrollGridView.setNumColumns(2);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth * 2 + 2, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = marginleft;
			viewHolder.noScrollGridView.setLayoutParams(layoutParams);
		} else if (imagesList != null && imagesList.size() == 1) {
			viewHolder.noScrollGridView.setNumColumns(1);
		} else if (imagesList != null) {
			viewHolder.noScrollGridView.setNumColumns(3);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth * 3 + 3, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = marginleft;
			viewHolder.noScrollGridView.setLayoutParams(layoutParams);
		}
		viewHolder.noScrollGridViewAdapter.setData(imagesList);
		viewHolder.noScrollGridView.setAdapter(viewHolder.noScrollGridViewAdapter);
		viewHolder.clickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.toPlanUnitDetailActivity(mContext, planDetailUnit.getUserid(), planDetailUnit, true);

			}
		});
		// The anonymous listeners below need a final reference to this row's holder.
		final ViewHolder finalViewHolder = viewHolder;
		boolean isliked = isLiked(planDetailUnit);
		if (isliked) {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.biz_planunit_like_done);
			// setCompoundDrawables draws with the drawable's current bounds, so without setBounds
			// the icon would have zero size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHolder.like.setCompoundDrawables(null, null, drawable, null);
		} else {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.biz_planunit_like);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHolder.like.setCompoundDrawables(null, null, drawable, null);
		}
		viewHolder.like.setText(String.valueOf(planDetailUnit.getLikeNum()));

		viewHolder.like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked again at click time because myLikes may have gained this unit since the
				// row was bound.
				if (!isLiked(planDetailUnit)) {
					Like like = new Like();
					like.setUserid(AppPrefs2.getUserId());
					like.setPlanid(planDetailUnit.getPlanid());
					like.setPlanunitid(planDetailUnit.getPlanUnitId());
					like.setPublictime(DateUtil.generateDateOfTime(System.currentTimeMillis()));
					// Unread is "0" when users like their own post and "1" otherwise.
					like.setUnread(AppPrefs2.getUserId().equals(planDetailUnit.getUserid()) ? "0" : "1");
					addLikeRequest(like, finalViewHolder.like);
				} else {
					Toast.makeText(mContext, "你已经赞过他了", Toast.LENGTH_SHORT).show();
				}

			}
		});

		viewHolder.comment.setText(planDetailUnit.getCommentNum());

		viewHolder.comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.toPlanUnitDetailActivity(mContext, planDetailUnit.getUserid(), planDetailUnit, true);
			}
		});

		viewHolder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSharePopupWindow(planDetailUnit.getContent());
			}
		});



		viewHolder.fromdevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		// Returning false leaves the long press unconsumed, so after release the row's click
		// listener can still run.
		viewHolder.clickView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				LinkHighLight.showCopyWindow(mContext, finalViewHolder.text);
				return false;
			}
		});
		return view;
	}

	/**
	 * Builds a bottom sheet with two share targets and a cancel button; every button first
	 * dismisses the popup, and both targets share DataInterface.getWebHomeUrl().
	 */
	private void showSharePopupWindow(final String content) {
		final View  contentview = View.inflate(mContext, R.layout.popupwindow_share_select, null);
		LinearLayout friend = contentview.findViewById(R.id.share_winxin_friend);
		LinearLayout pengyouquan = contentview.findViewById(R.id.share_winxin_pengyouquan);
		TextView cancel = contentview.findViewById(R.id.share_winxin_cancel);
		friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupwindow.dismiss();
				ShareUtil.shareToWeixinWeb(mContext, winxinapi, DataInterface.getWebHomeUrl());
			}
		});

		pengyouquan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupwindow.dismiss();
				ShareUtil.shareToWeixinWebPengyouquan(mContext, winxinapi, DataInterface.getWebHomeUrl());
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupwindow.dismiss();
			}
		});
		// The field is assigned before showing, so the listeners above, which read popupwindow
		// only when clicked, dismiss this instance.
		popupwindow = new PopupWindow(contentview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupwindow.setAnimationStyle(R.style.mypopwindow_anim_style_share);
		// A focusable popup with a background drawable can be closed by the back key or by
		// touching outside it; ColorDrawable(0) keeps that background transparent.
		popupwindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0);
		popupwindow.setBackgroundDrawable(dw);

		int[] location = new int[2];
		listView.getLocationInWindow(location);

		// Anchored to the list's window at the bottom edge with no offset, and stretched to full
		// width by MATCH_PARENT.
		popupwindow.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
		// Runs popup_share_show on the content view, with a decelerating interpolator, on top of
		// the window's animation style.
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.popup_share_show);
		animation.setFillEnabled(true);
		animation.setInterpolator(new DecelerateInterpolator());
		contentview.startAnimation(animation);

	}

	private class ViewHolder {
		ImageView usericon;
		TextView username;
		TextView plantitle;
		TextView text;
		TextView time;
		TextView like;
		TextView comment;
		TextView share;
		TextView fromdevice;
		LinearLayout clickView;
		NoScrollGridView noScrollGridView;
		NoScrollGridViewAdapter noScrollGridViewAdapter;
	}

	/**
	 * Binds the images of one post into its grid and records which ImageView shows each position,
	 * so the picture viewer can work from the grid's views.
	 */
	private class NoScrollGridViewAdapter extends BaseAdapter {

		private NoScrollGridView mNoScrollGridView;
		private List<MyImages> imagesList = new ArrayList<MyImages>();
		private Map<Integer, ImageView> imageViewList = new HashMap<Integer, ImageView>();

		public NoScrollGridViewAdapter(NoScrollGridView noScrollGridView) {
			this.mNoScrollGridView = noScrollGridView;
		}

		/**
		 * The position map is cleared first so that it refers only to views of the new images.
		 * imagesList starts non-null and is only cleared and refilled, so any non-null list takes
		 * the second branch.
		 */
		public void setData(List<MyImages> list) {
			imageViewList.clear();
			if (list == null) {
				imagesList.clear();
				notifyDataSetChanged();
			} else if (imagesList != null) {
				imagesList.clear();
				imagesList.addAll(list);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return imagesList.size();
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
			View view = null;
			if (convertView != null) {
				view = convertView;
			} else {
				view = View.inflate(mContext, R.layout.activity_plan_unit_album_item, null);
			}
			final ImageView imageView = view.findViewById(R.id.plan_unit_album_item_image);
			// Keeps the first ImageView seen for each position until the next setData.
			if (!imageViewList.containsKey(position)) {
				imageViewList.put(position, imageView);
			}
			RelativeLayout.LayoutParams layoutParams = null;
			// A single image uses wrap_content instead of the cell size set in the item layout.
			if (imagesList.size() == 1) {
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(layoutParams);
			}
			final MyImages image = imagesList.get(position);

			// Passes both the 400-size URL and the image's local path to
			// FileUtil.setNetWorkImageBitmap.
			FileUtil.setNetWorkImageBitmap(mContext, imageView, image.getImageurl_400(), image.getPath());
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((HomeMainActivity) mContext).scannerPicturePopupWindow = scannerPicturePopupWindow;
					Drawable drawable = imageView.getDrawable();
					Bitmap bitmap = null;
					// Only a BitmapDrawable yields a bitmap; a placeholder of any other type sends
					// null to the viewer.
					if (drawable instanceof BitmapDrawable) {
						BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
						bitmap = bitmapDrawable.getBitmap();
					}
					// The viewer gets the position-to-view map, the tapped bitmap, all images of
					// the post and the tapped index.
					scannerPicturePopupWindow.showScannerPictureWindow(imageViewList, bitmap, imagesList, position);
				}
			});
			return view;
		}
	}

	/**
	 * Sends the like through NetDao and always toasts the server's message. Code 1 counts as
	 * success: the count text is incremented ("7" becomes "8"), the like is added to myLikes so
	 * later isLiked checks see it, and the icon switches to the liked drawable. A network or
	 * server error only shows a failure toast.
	 */
	private void addLikeRequest(final Like like, final TextView textView) {
		NetDao.addLikeRequest(like, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject jsonObject = JSON.parseObject(response);
				int code = jsonObject.getIntValue("code");
				String msg = jsonObject.getString("message");
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				if (code == 1) {
					// Requires the view's text to be a plain integer, as set from getLikeNum
					// during binding; otherwise parseInt throws.
					textView.setText("" + (Integer.parseInt(textView.getText().toString()) + 1));
					ZensatraApplication.myLikes.add(like);
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.biz_planunit_like_done);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					textView.setCompoundDrawables(null, null, drawable, null);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(mContext, "点赞失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Scans myLikes linearly on each call, matching on plan unit id; getPlanUnitId must not be
	 * null because equals is called on it.
	 */
	private boolean isLiked(PlanDetailUnit planDetailUnit) {
		boolean isLiked = false;
		for (int i = 0; i < ZensatraApplication.myLikes.size(); i++) {
			Like like = ZensatraApplication.myLikes.get(i);
			if (planDetailUnit.getPlanUnitId().equals(like.getPlanunitid())) {
				isLiked = true;
				break;
			}
		}
		return isLiked;
	}

}

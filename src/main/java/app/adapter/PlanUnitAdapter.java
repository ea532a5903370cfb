/*
 * Binds plan-unit entries to a list with two row layouts: normal rows (unit type 0) and topic rows
 * (unit type 2). convert picks the binder from the unit type, and each binder fills text fields
 * and renders the markdown content. Each binder also gives the row's image grid a fresh inner grid
 * adapter that sizes the grid and its cells from the image count. Topic rows add like/unlike
 * requests through NetDao, which update the shown count, the icon and the item's liked flag once
 * the server answers, plus a share dialog. The dialog is kept in a field so that the share buttons
 * wired inside it can dismiss it.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.db.model.MyImage;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.utils.DateTimeUtils;
import com.zensatra.superplan.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.constants.ApiUrls;
import markdown.MarkdownRenderer;
import app.util.AppPrefs2;
import app.util.Navigator;
import app.util.UiHelper;
import app.util.WeChatShare;

/**
 * The list starts empty (super(null)) and each row type is registered in the constructor; convert
 * binds only the two registered types.
 */
public class PlanUnitAdapter extends BaseMultiItemQuickAdapter<PlanDetailUnit, BaseViewHolder> implements com.chad.library.adapter.base.module.LoadMoreModule {


    /**
     * Used for resources, Glide loads and navigation; showShareDialog casts it to
     * FragmentActivity, so sharing needs an activity of that type.
     */
    private Context context;
    /**
     * Drawn as the left compound drawable of the topic like counter: likeIcon when not liked,
     * likedIcon when liked.
     */
    private Drawable likeIcon, likedIcon;
    /**
     * Holds the most recently shown share dialog; the share button listeners dismiss whatever this
     * field points to when clicked.
     */
    private me.shaohui.bottomdialog.BottomDialog photoDialog;

    /**
     * Feeds one row's NoScrollGridView; a new instance is built on every bind, so it holds only
     * that row's images.
     */
    private class GridImageAdapter extends BaseAdapter {
        private List<MyImage> images = new ArrayList<>();
        /**
         * Cell edge in pixels. With one image it is three times picture_single_size; otherwise it
         * is a third of the screen width minus list_layout_margin, e.g. (1080 - 30) / 3 = 350.
         */
        private int itemSize;

        private NoScrollGridView gridView;
        /**
         * Keeps the first thumbnail view seen for each position; setImages empties it.
         */
        private Map<Integer, ImageView> imageViews = new HashMap<>();

        public GridImageAdapter(NoScrollGridView gridView) {
            this.gridView = gridView;
        }

        /**
         * type is the image count. One image makes the grid one cell wide, four images make it two
         * cells wide (a 2x2 block), and any other count spans the full content width, e.g. 4
         * images at itemSize 350 give a 700 px grid.
         */
        private void updateItemSize(NoScrollGridView gridView, int type) {
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            if (type == 1) {
                params.width = itemSize;
            } else if (type == 4) {
                params.width = itemSize * 2;
            } else {
                params.width = CommonUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.list_layout_margin);
            }
            gridView.setLayoutParams(params);
        }


        /**
         * Copies the given list into the adapter's own list, so later changes to the caller's list
         * do not reach the grid. A null list empties the grid and returns before itemSize or the
         * grid width are touched.
         */
        public void setImages(List<MyImage> images) {
            imageViews.clear();
            if (images == null) {
                this.images.clear();
                this.notifyDataSetChanged();
                return;
            }
            if (this.images != null) {
                this.images.clear();
                this.images.addAll(images);
                this.notifyDataSetChanged();
            }
            // itemSize must be set before updateItemSize, which derives the grid width from it.
            if (images.size() == 1) {
                itemSize = context.getResources().getDimensionPixelSize(R.dimen.picture_single_size) * 3;
            } else {
                itemSize = (CommonUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.list_layout_margin)) / 3;
            }
            updateItemSize(gridView, images.size());
        }

        @Override
        public int getCount() {
            return images.size();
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
            // Reuses a recycled cell view when the grid offers one and only inflates when there is
            // none.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_gird_image_item, null);
            }
            ImageView ivThumbnail = convertView.findViewById(R.id.ivThumbnail);
            TextView tvTag = convertView.findViewById(R.id.tvTag);

            if (!imageViews.containsKey(position)) {
                imageViews.put(position, ivThumbnail);
            }

            MyImage image = images.get(position);
            // Width and height come as strings and must parse as integers, or Integer.parseInt
            // throws. Example: 1200 by 800 gives a ratio of 1.5.
            float whRatio = (float) Integer.parseInt(image.getWidth()) / (float) Integer.parseInt(image.getHeight());
            RelativeLayout.LayoutParams params;
            // A single image keeps its aspect ratio inside an itemSize box; several images use
            // square cells.
            if (images.size() == 1) {

                params = (RelativeLayout.LayoutParams) ivThumbnail.getLayoutParams();
                // Landscape: the width fills itemSize and the height follows the ratio, e.g.
                // itemSize 600 and ratio 1.5 give 600 by 400.
                if (whRatio > 1) {
                    params.width = itemSize;
                    params.height = (int) (params.width / whRatio);
                } else {
                    //进行缩放
                    params.height = itemSize;
                    // Portrait: the height fills itemSize. A ratio below 0.5 is clamped to about
                    // 2/3 so very tall images do not become slivers, e.g. ratio 0.4 at itemSize
                    // 600 gives a width of 400 instead of 240.
                    params.width = (int) (params.height * (whRatio < 0.5f ? 0.6666667f : whRatio));
                }
            } else {
                params = (RelativeLayout.LayoutParams) ivThumbnail.getLayoutParams();
                params.height = params.width = itemSize;
            }
            ivThumbnail.setLayoutParams(params);
            // A ratio below 0.5 shows the long-image label; otherwise a big URL ending in .gif
            // shows the animated label; otherwise the tag is hidden. The long-image check wins
            // when both apply.
            if (whRatio < 0.5f) {
                tvTag.setVisibility(View.VISIBLE);
                tvTag.setText("长图");
            } else {
                if (!TextUtils.isEmpty(image.getImageurl_big()) && image.getImageurl_big().endsWith(".gif")) {

                    tvTag.setVisibility(View.VISIBLE);
                    tvTag.setText("动图");
                } else {
                    tvTag.setVisibility(View.GONE);
                }
            }

            // The cell always loads the small URL; the big URL is only checked for the gif suffix.
            Glide.with(context).load(image.getImageurl_small()).into(ivThumbnail);
            ivThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the picture viewer on the whole list, starting at the tapped cell's
                    // position.
                    Navigator.openScannerPictureArrayList(context, (ArrayList) images, position);
                }
            });
            return convertView;
        }
    }

    /**
     * Both like drawables are loaded once here and shared by every topic row.
     */
    public PlanUnitAdapter(Context mContext) {
        super(null);
        addItemType(0, R.layout.list_item_plan_detail_unit_normal);
        addItemType(2, R.layout.list_item_plan_detail_unit_topic);
        likeIcon = mContext.getResources().getDrawable(R.drawable.ic_bottom_like);
        likedIcon = mContext.getResources().getDrawable(R.drawable.ic_landing_main_like_icon);
        this.context = mContext;

    }

    /**
     * Wires the two buttons inside the share dialog's view. Both build the same page URL from
     * ApiUrls.baseUrl and the unit id. When the unit has images, the first small image is fetched
     * as a bitmap and the share call runs only when Glide delivers it; without images a plain link
     * share runs at once.
     */
    private void setShareListeners(View view, PlanDetailUnit unit) {
        LinearLayout llWechatSession = view.findViewById(R.id.ll_wechat_session);
        LinearLayout llWechatTimeline = view.findViewById(R.id.ll_wechat_timeline);

        llWechatSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ApiUrls.baseUrl + "planunit.html?planUnitId=" + unit.getPlanUnitId();
                if (unit.getImagelist() != null && unit.getImagelist().size() > 0) {
                    Glide.with(context).asBitmap().load(unit.getImagelist().get(0).getImageurl_small()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Session shares use the plan title as the title and the content as
                            // the description.
                            WeChatShare.shareWebpageToSession(context, url, resource, unit.getPlantitle(), unit.getContent());
                        }
                    });
                } else {
                    WeChatShare.shareWebpage(context, url, unit.getPlantitle(), unit.getContent());
                }

                // Dismissal happens right after the bitmap load starts, so an image share can
                // finish after the dialog is already gone.
                photoDialog.dismiss();

            }
        });
        llWechatTimeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ApiUrls.baseUrl + "planunit.html?planUnitId=" + unit.getPlanUnitId();
                if (unit.getImagelist() != null && unit.getImagelist().size() > 0) {
                    Glide.with(context).asBitmap().load(unit.getImagelist().get(0).getImageurl_small()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Timeline shares pass the content as both the title and the
                            // description.
                            WeChatShare.shareWebpageToTimeline(context, url, resource, unit.getContent(), unit.getContent());
                        }
                    });
                } else {
                    WeChatShare.shareLinkToTimeline(context, url, unit.getContent(), unit.getContent());
                }
                photoDialog.dismiss();
            }
        });
    }

    /**
     * Fills a type-0 row: avatar, nickname, plan title, counts, relative time, optional related
     * note, markdown content and image grid, then attaches click targets for the row, the avatar,
     * the title and the note link.
     */
    private void bindNormalItem(BaseViewHolder baseViewHolder, PlanDetailUnit item) {
        CommonUtils.loadCircleImage(context, item.getUserIcon(), (ImageView) baseViewHolder.getView(R.id.iv_user_icon));
        baseViewHolder.setText(R.id.tv_nickname, item.getUsername());
        baseViewHolder.setText(R.id.tv_plan_title, item.getPlantitle());
        // Appending to an empty string makes the count a String, so setText shows it as text and
        // does not treat the number as a resource id.
        baseViewHolder.setText(R.id.tv_plan_reply_num, item.getCommentNum() + "");
        baseViewHolder.setText(R.id.tv_item_time, DateTimeUtils.formatTimeAgo(item.getTime()));
        baseViewHolder.setText(R.id.tv_plan_open_num, item.getLikeNum() + "");

        // The related-note row is hidden when the unit has no note id (null or empty).
        baseViewHolder.setGone(R.id.ll_relative_note, TextUtils.isEmpty(item.getNoteId()));
        baseViewHolder.setText(R.id.tv_relative_note, item.getNoteTitle());
        ExpandableTextView tvContent = baseViewHolder.getView(R.id.tv_plan_unit_content);


        // The markdown in the content is rendered into styled text before it is set on the
        // expandable view.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(MarkdownRenderer.render(context, item.getContent()));

        tvContent.setText(stringBuilder);

        NoScrollGridView gvPicture = baseViewHolder.getView(R.id.gv_picture);
        GridImageAdapter imageAdapter = new GridImageAdapter(gvPicture);


        List<MyImage> imagelist = item.getImagelist();
        // The column count matches the widths chosen in updateItemSize: 1 image gives 1 column, 4
        // give 2 columns, and any other count, including an empty list, gives 3. A null list hides
        // the grid.
        if (imagelist != null) {
            gvPicture.setVisibility(View.VISIBLE);
            imageAdapter.setImages(imagelist);
            if (imagelist.size() == 1) {
                gvPicture.setNumColumns(1);
            } else if (imagelist.size() == 4) {
                gvPicture.setNumColumns(2);
            } else {
                gvPicture.setNumColumns(3);
            }
            gvPicture.setAdapter(imageAdapter);
        } else {
            gvPicture.setVisibility(View.GONE);
        }

        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openPlanUnitDetail(context, item.getPlanUnitId());
            }
        });
        baseViewHolder.getView(R.id.iv_user_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openUserInfoDetail(context, item.getUserid());
            }
        });
        baseViewHolder.getView(R.id.tv_plan_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the plan detail at this unit using the plan id, the unit id and the unit's
                // time.
                Navigator.openMyPlanDetailByIds(context, item.getPlanid(), item.getPlanUnitId(), item.getTime());
            }
        });

        baseViewHolder.getView(R.id.tv_relative_note).setOnClickListener(v -> openNoteDetail(item, v));
    }

    /**
     * Fills a type-2 row like bindNormalItem, using the topic-layout ids, and adds the like icon
     * state, the topic label and one shared click listener.
     */
    private void bindTopicItem(BaseViewHolder baseViewHolder, PlanDetailUnit item) {

        CommonUtils.loadCircleImage(context, item.getUserIcon(), (ImageView) baseViewHolder.getView(R.id.iv_topic_user_icon));
        baseViewHolder.setText(R.id.tv_topic_nickname, item.getUsername());
        baseViewHolder.setText(R.id.tv_topic_reply_num, item.getCommentNum() + "");
        baseViewHolder.setText(R.id.tv_topic_item_time, DateTimeUtils.formatTimeAgo(item.getTime()));
        baseViewHolder.setText(R.id.tv_topic_open_num, item.getLikeNum() + "");

        baseViewHolder.setGone(R.id.ll_relative_note, TextUtils.isEmpty(item.getNoteId()));
        baseViewHolder.setText(R.id.tv_relative_note, item.getNoteTitle());

        // Kept so the icon can be set here and so the click handler can read the current count
        // from it.
        TextView tvOpenNum = baseViewHolder.getView(R.id.tv_topic_open_num);
        TextView tvContent = baseViewHolder.getView(R.id.tv_topic_unit_content);


        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(MarkdownRenderer.render(context, item.getContent()));

        tvContent.setText(stringBuilder);

        NoScrollGridView gvPicture = baseViewHolder.getView(R.id.gv_topic_picture);
        GridImageAdapter imageAdapter = new GridImageAdapter(gvPicture);


        List<MyImage> imagelist = item.getImagelist();
        if (imagelist != null) {
            gvPicture.setVisibility(View.VISIBLE);
            imageAdapter.setImages(imagelist);
            if (imagelist.size() == 1) {
                gvPicture.setNumColumns(1);
            } else if (imagelist.size() == 4) {
                gvPicture.setNumColumns(2);
            } else {
                gvPicture.setNumColumns(3);
            }
            gvPicture.setAdapter(imageAdapter);
        } else {
            gvPicture.setVisibility(View.GONE);
        }

        // Reflects the item's stored liked flag, which like and unlike change after a successful
        // request.
        if (item.isClickLiked()) {
            tvOpenNum.setCompoundDrawablesWithIntrinsicBounds(likedIcon, null, null, null);
        } else {
            tvOpenNum.setCompoundDrawablesWithIntrinsicBounds(likeIcon, null, null, null);
        }

        // A topic id of 0 means the unit has no topic, so the label is hidden.
        if (item.getTopicId().equals(0L)) {
            baseViewHolder.setGone(R.id.tv_topic, true);
        } else {
            baseViewHolder.setGone(R.id.tv_topic, false);
            baseViewHolder.setText(R.id.tv_topic, item.getTopicTitle());
        }

        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openPlanUnitDetail(context, item.getPlanUnitId());
            }
        });
        // One listener serves six child views and tells them apart by view id; taps elsewhere fall
        // through to the row listener and open the unit detail.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_topic_user_icon:
                        Navigator.openUserInfoDetail(context, item.getUserid());
                        break;
                    case R.id.tv_topic:
                        Navigator.openTopicDetail(context, item.getTopicId());
                        break;

                    case R.id.tv_topic_open_num:
                        // Toggles based on the item's flag at tap time. The flag only changes when
                        // the server replies, so quick repeated taps can send the same request
                        // twice.
                        if (item.isClickLiked()) {
                            unlike(item, baseViewHolder.getView(R.id.tv_topic_open_num));
                        } else {
                            like(item, baseViewHolder.getView(R.id.tv_topic_open_num));
                        }

                        break;
                    case R.id.tv_relative_note:
                        Navigator.openSharedNoteDetail(getContext(), item.getNoteId(), "", "");
                        break;
                    case R.id.tv_topic_reply_num:
                        Navigator.openPlanUnitDetail(context, item.getPlanUnitId());
                        break;

                    case R.id.tv_bottom_share:
                        showShareDialog(item);
                        break;
                }
            }
        };
        baseViewHolder.getView(R.id.iv_topic_user_icon).setOnClickListener(listener);
        baseViewHolder.getView(R.id.tv_topic_open_num).setOnClickListener(listener);
        baseViewHolder.getView(R.id.tv_topic_reply_num).setOnClickListener(listener);
        baseViewHolder.getView(R.id.tv_bottom_share).setOnClickListener(listener);
        baseViewHolder.getView(R.id.tv_topic).setOnClickListener(listener);
        baseViewHolder.getView(R.id.tv_relative_note).setOnClickListener(listener);
    }

    /**
     * Opens the shared note by the unit's note id, passing empty strings for the two extra
     * arguments.
     */
    private void openNoteDetail(PlanDetailUnit data, View v) {
        Navigator.openSharedNoteDetail(getContext(), data.getNoteId(), "", "");
    }

    /**
     * Sends a like for this plan unit. On a reply with code "1" the shown count goes up by one;
     * with any other code the row is still marked liked without changing the count and the server
     * message is shown. A failure leaves the row unchanged.
     */
    private void like(PlanDetailUnit data, TextView tvLikeCount) {
        // "0" when the liked plan belongs to the current user
        String ifMyselfPlan = "1";
        if (AppPrefs2.getUserId().equals(data.getUserid())) {

            ifMyselfPlan = "0";
        }

        NetDao.addLikeRequest(context, data.getPlanid(), data.getPlanUnitId(), ifMyselfPlan, new NetDao.OnRequestDataListener() {
            @Override
            public void onFailed(int errorCode, String errorMsg) {

            }

            @Override
            public void onSuccess(RequestData data1) {
                if ("1".equals(data1.getBody().getCode())) {

                    // The count is read back from the view's text, which must hold an integer,
                    // e.g. "12" becomes "13".
                    int count = Integer.parseInt(tvLikeCount.getText().toString().trim());
                    tvLikeCount.setText((count + 1) + "");
                    tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(likedIcon, null, null, null);
                    data.setClickLiked(true);
                } else {
                    tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(likedIcon, null, null, null);
                    data.setClickLiked(true);
                    UiHelper.showToast(data1.getBody().getMessage());
                }
            }
        });
    }

    /**
     * Sends an unlike. Only a reply with code "1" changes anything: the count goes down by one,
     * the plain icon returns and the liked flag is cleared. Other codes and failures leave the row
     * as it was.
     */
    private void unlike(PlanDetailUnit data, TextView tvLikeCount) {


        NetDao.unLikeRequest(context, data.getPlanid(), data.getPlanUnitId(), new NetDao.OnRequestDataListener() {
            @Override
            public void onFailed(int errorCode, String errorMsg) {

            }

            @Override
            public void onSuccess(RequestData data1) {
                if ("1".equals(data1.getBody().getCode())) {
                    int count = Integer.parseInt(tvLikeCount.getText().toString().trim());
                    tvLikeCount.setText((count - 1) + "");
                    tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(likeIcon, null, null, null);
                    data.setClickLiked(false);
                }
            }
        });

    }

    /**
     * Shows a bottom dialog from the share layout and wires its buttons through setShareListeners
     * when its view is bound. The dialog is stored in photoDialog so those buttons can close it; a
     * context that is not a FragmentActivity throws ClassCastException here.
     */
    private void showShareDialog(PlanDetailUnit unit) {
        photoDialog = me.shaohui.bottomdialog.BottomDialog.create(((FragmentActivity) context).getSupportFragmentManager()).setViewListener(new me.shaohui.bottomdialog.BottomDialog.ViewListener() {
            @Override
            public void bindView(View view) {
                setShareListeners(view, unit);
            }
        }).setLayoutRes(R.layout.layout_share_bottom_dialog).show();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, PlanDetailUnit planDetailUnit) {
        // Unit types other than 0 and 2 match no case and leave the holder as inflated.
        switch (planDetailUnit.getUnitType()) {
            case 0:
                bindNormalItem(baseViewHolder, planDetailUnit);
                break;

            case 2:
                bindTopicItem(baseViewHolder, planDetailUnit);
                break;
        }
    }
}

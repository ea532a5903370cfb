/*
 * Binds a feed of followed content in two layouts. Content type 0 is an article card with a cover
 * image and plan title. Content type 1 is a plan-unit post with markdown text, an image grid, a
 * topic, a note link, and like, comment and share actions. Clicks in a card go through one shared
 * listener that dispatches on view id to navigation, a like toggle or the share sheet. Like and
 * unlike change the row's count and icon only after a server response. Sharing sends a plan-unit
 * page URL to WeChat, using the first image as a thumbnail when there is one.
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

import api.constants.ApiUrls;

import app.util.AppPrefs2;
import app.util.Navigator;
import app.util.UiHelper;
import app.util.WeChatShare;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.model.FollowContent;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.db.model.MyImage;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.utils.DateTimeUtils;
import com.zensatra.superplan.widget.NoScrollGridView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;

import me.shaohui.bottomdialog.BottomDialog;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import markdown.MarkdownRenderer;

import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowAdapter extends BaseMultiItemQuickAdapter<FollowContent, BaseViewHolder> implements LoadMoreModule {

    /**
     * Both like icons are loaded once in the constructor and reused for every row.
     */
    private Drawable unlikedIcon;
    private Drawable likedIcon;
    /**
     * Holds the most recently shown share sheet, so the option listeners can dismiss it.
     */
    private BottomDialog shareDialog;

    /**
     * Registers layouts for item types 0 and 1. convert then picks the binder from getContentType.
     */
    public FollowAdapter(Context context) {
        super(null);
        addItemType(0, R.layout.item_follow_style1);
        addItemType(1, R.layout.item_follow_style2);
        unlikedIcon = context.getResources().getDrawable(R.drawable.icon_like_9);
        likedIcon = context.getResources().getDrawable(R.drawable.icon_like_1);
    }

    /**
     * Content types other than 0 and 1 get no binding here.
     */
    @Override
    protected void convert(BaseViewHolder holder, FollowContent content) {
        if (content.getContentType() == 0) {
            bindArticleItem(holder, content);
        } else if (content.getContentType() == 1) {
            bindPlanItem(holder, content);
        }
    }

    private void bindPlanItem(BaseViewHolder holder, FollowContent content) {
        CommonUtils.loadCircleImage(getContext(), content.getUserIcon(), (ImageView) holder.getView(R.id.avatar));
        holder.setText(R.id.username, content.getUsername());
        holder.setText(R.id.tv_comment, content.getCommentNum() + "");
        holder.setText(R.id.time, DateTimeUtils.formatTimeAgo(content.getTime()));
        holder.setText(R.id.tv_like, content.getLikeNum() + "");
        // The project row is hidden when the post has no note id.
        holder.setGone(R.id.project, TextUtils.isEmpty(content.getNoteId()));
        holder.setText(R.id.tv_project, content.getNoteTitle());
        TextView tv_like = ((TextView) holder.getView(R.id.tv_like));

        TextView tv_content = ((TextView) holder.getView(R.id.content));
        String content_text = content.getContent();
        tv_content.setText(new SpannableStringBuilder(MarkdownRenderer.render(getContext(), content_text)));

        // A new GridAdapter is made on each bind, because the grid's cell size and width depend on
        // this post's image count.
        NoScrollGridView gridView = holder.getView(R.id.scroll_grid_view);
        GridAdapter gridAdapter = new GridAdapter(gridView);
        final List<MyImage> images = content.getImagelist();
        if (images != null) {
            gridView.setVisibility(View.VISIBLE);
            gridAdapter.setImages(images);
            // One image uses 1 column, exactly four use 2 columns as a 2x2 block, and any other
            // count, including 0 or 2, uses 3 columns.
            if (images.size() == 1) {
                gridView.setNumColumns(1);
            } else {
                gridView.setNumColumns(images.size() == 4 ? 2 : 3);
            }
            // setAdapter runs after setImages, so the first getView already sees the computed
            // itemSize.
            gridView.setAdapter(gridAdapter);
        } else {
            gridView.setVisibility(View.GONE);
        }

        tv_like.setCompoundDrawablesWithIntrinsicBounds(content.isClickLiked() ? likedIcon : unlikedIcon, null, null, null);

        // getTopicId is compared to 0L with equals, so it must return a boxed Long. A topic id of
        // 0 hides the topic label.
        if (content.getTopicId().equals(0L)) {
            holder.setGone(R.id.topic, true);
        } else {
            holder.setGone(R.id.topic, false);
            holder.setText(R.id.topic, content.getTopicTitle());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openPlanUnitDetail(getContext(), content.getPlanUnitId());
            }
        });

        // One listener serves all six action views. handleItemClick branches on the clicked view's
        // id.
        View.OnClickListener commonClick = v -> handleItemClick(content, holder, v);

        holder.getView(R.id.avatar).setOnClickListener(commonClick);
        holder.getView(R.id.tv_like).setOnClickListener(commonClick);
        holder.getView(R.id.tv_comment).setOnClickListener(commonClick);
        holder.getView(R.id.tv_share).setOnClickListener(commonClick);
        holder.getView(R.id.topic).setOnClickListener(commonClick);
        holder.getView(R.id.tv_project).setOnClickListener(commonClick);
    }

    private void bindArticleItem(BaseViewHolder holder, FollowContent content) {
        CommonUtils.loadCircleImage(getContext(), content.getUserIcon(), (ImageView) holder.getView(R.id.avatar));
        String surfaceicon = content.getSurfaceicon();
        // Relative cover paths are prefixed with the image host. Values already starting with
        // http, which includes https, are used unchanged, and so are empty values.
        if (!TextUtils.isEmpty(content.getSurfaceicon()) && !content.getSurfaceicon().startsWith("http")) {
            surfaceicon = ApiUrls.imagesUrl() + content.getSurfaceicon();
        }
        CommonUtils.loadImageWithPlaceholder(getContext(), surfaceicon, (ImageView) holder.getView(R.id.pic));
        holder.setText(R.id.username, content.getUsername());
        holder.setText(R.id.time, DateTimeUtils.formatTimeAgo(content.getTime()));
        holder.setText(R.id.title, content.getPlantitle());

        View.OnClickListener commonClick = v -> handleHeaderClick(content, v);
        holder.getView(R.id.avatar).setOnClickListener(commonClick);
        holder.getView(R.id.project_container).setOnClickListener(commonClick);
    }

    /**
     * clickLiked is read at tap time, so each tap toggles from the liked state that like or unlike
     * last wrote to the model.
     */
    private void handleItemClick(FollowContent content, BaseViewHolder holder, View v) {
        boolean clickLiked = content.isClickLiked();
        switch (v.getId()) {
            case R.id.avatar:
                Navigator.openUserInfoDetail(getContext(), content.getUserid());
                break;
            case R.id.tv_like:
                TextView tv_like = holder.getView(R.id.tv_like);
                if (clickLiked) unlike(content, tv_like);
                else like(content, tv_like);
                break;
            case R.id.tv_comment:
                Navigator.openPlanUnitDetail(getContext(), content.getPlanUnitId());
                break;
            case R.id.tv_share:
                showShareDialog(content);
                break;
            case R.id.topic:
                Navigator.openTopicDetail(getContext(), content.getTopicId());
                break;
            case R.id.tv_project:
                Navigator.openSharedNoteDetail(getContext(), content.getNoteId(), "", "");
                break;
        }
    }

    private void handleHeaderClick(FollowContent content, View v) {
        switch (v.getId()) {
            case R.id.avatar:
                Navigator.openUserInfoDetail(getContext(), content.getUserid());
                break;
            case R.id.project_container:
                Navigator.openMyPlanDetailByIds(getContext(), content.getPlanid(), null, "");
                break;
        }
    }

    private void like(FollowContent content, TextView tv_like) {
        // likeType is "0" when the user id from AppPrefs2 equals the post's user id, and "1"
        // otherwise.
        String likeType = AppPrefs2.getUserId().equals(content.getUserid()) ? "0" : "1";

        NetDao.addLikeRequest(getContext(), content.getPlanid(), content.getPlanUnitId(), likeType, new NetDao.OnRequestDataListener() {
            @Override
            public void onFailed(int failCode, String failMsg) {
            }

            @Override
            public void onSuccess(RequestData data) {
                // With code "1", the new count comes from the label text rather than the model,
                // plus one: a label of 12 becomes 13. Any other code still marks the post liked
                // and shows the liked icon, but leaves the count unchanged and toasts the server
                // message. onFailed changes nothing.
                if ("1".equals(data.getBody().getCode())) {
                    int likeNum = Integer.parseInt(tv_like.getText().toString().trim());
                    likeNum++;
                    tv_like.setText(likeNum + "");
                    tv_like.setCompoundDrawablesWithIntrinsicBounds(likedIcon, null, null, null);
                    content.setClickLiked(true);
                } else {
                    content.setClickLiked(true);
                    tv_like.setCompoundDrawablesWithIntrinsicBounds(likedIcon, null, null, null);
                    UiHelper.showToast(data.getBody().getMessage());
                }
            }
        });
    }

    private void unlike(FollowContent content, TextView tv_like) {
        NetDao.unLikeRequest(getContext(), content.getPlanid(), content.getPlanUnitId(), new NetDao.OnRequestDataListener() {
            @Override
            public void onFailed(int failCode, String failMsg) {
            }

            @Override
            public void onSuccess(RequestData data) {
                // Only code "1" reverts the like. Other codes and failures leave the icon, the
                // count and the liked flag as they were.
                if ("1".equals(data.getBody().getCode())) {
                    int unLikeNum = Integer.parseInt(tv_like.getText().toString().trim());
                    unLikeNum--;
                    tv_like.setText(unLikeNum + "");
                    tv_like.setCompoundDrawablesWithIntrinsicBounds(unlikedIcon, null, null, null);
                    content.setClickLiked(false);
                }
            }
        });
    }

    private void setShareClickListeners(View contentView, FollowContent content) {
        LinearLayout ll_session = contentView.findViewById(R.id.ll_session);
        LinearLayout ll_timeline = contentView.findViewById(R.id.ll_timeline);

        ll_session.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share link is the plan-unit page under ApiUrls.baseUrl, keyed by this post's
                // plan unit id.
                String url = ApiUrls.baseUrl + "planunit.html?planUnitId=" + content.getPlanUnitId();
                // When images exist, the first small image is fetched as a bitmap and the share is
                // sent later, in onResourceReady. The sheet is dismissed right away, before the
                // bitmap arrives. If the load fails, onResourceReady is not called and nothing is
                // shared.
                if (content.getImagelist() != null && content.getImagelist().size() > 0) {
                    Glide.with(getContext())
                            .asBitmap()
                            .load(content.getImagelist().get(0).getImageurl_small())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    // A session share uses the plan title as the title and the
                                    // post text as the description.
                                    WeChatShare.shareWebpageToSession(getContext(), url, resource, content.getPlantitle(), content.getContent());
                                }
                            });
                } else {
                    WeChatShare.shareWebpage(getContext(), url, content.getPlantitle(), content.getContent());
                }
                shareDialog.dismiss();
            }
        });

        ll_timeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ApiUrls.baseUrl + "planunit.html?planUnitId=" + content.getPlanUnitId();
                if (content.getImagelist() != null && content.getImagelist().size() > 0) {
                    Glide.with(getContext())
                            .asBitmap()
                            .load(content.getImagelist().get(0).getImageurl_small())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    // A timeline share passes the post text as both the title and
                                    // the description.
                                    WeChatShare.shareWebpageToTimeline(getContext(), url, resource, content.getContent(), content.getContent());
                                }
                            });
                } else {
                    WeChatShare.shareLinkToTimeline(getContext(), url, content.getContent(), content.getContent());
                }
                shareDialog.dismiss();
            }
        });
    }

    private void showShareDialog(FollowContent content) {
        // Casts getContext() to FragmentActivity, so the adapter must run inside a
        // FragmentActivity; any other context throws ClassCastException.
        shareDialog = BottomDialog.create(((FragmentActivity) (getContext())).getSupportFragmentManager())
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View contentView) {
                        // The option listeners are bound when the sheet inflates its view, and
                        // they capture this post.
                        setShareClickListeners(contentView, content);
                    }
                })
                .setLayoutRes(R.layout.dialog_plan_share)
                .show();
    }

    /**
     * Non-static inner class, so it can use the outer adapter's getContext.
     */
    private class GridAdapter extends BaseAdapter {

        private List<MyImage> images = new ArrayList<>();
        private NoScrollGridView gridView;
        /**
         * The side length of a square cell in a multi-image grid, or the size limit for a lone
         * image. It is set in setImages.
         */
        private int itemSize;
        private Map<Integer, ImageView> imageViews = new HashMap<>();

        public GridAdapter(NoScrollGridView gridView) {
            this.gridView = gridView;
        }

        /**
         * Grid width is itemSize for one image, two cells for four images, and otherwise the full
         * screen width minus the global padding.
         */
        private void updateGridWidth(NoScrollGridView gridView, int imageCount) {
            ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
            layoutParams.width = (imageCount == 1) ? itemSize : (imageCount == 4 ? itemSize * 2 : CommonUtils.getScreenWidth(getContext()) - getContext().getResources().getDimensionPixelSize(R.dimen.global_padding));
            gridView.setLayoutParams(layoutParams);
        }

        public void setImages(List<MyImage> imageList) {
            imageViews.clear();
            // A null list empties the grid and returns without recomputing itemSize or the grid
            // width.
            if (imageList == null) {
                images.clear();
                notifyDataSetChanged();
                return;
            }
            // Copies the entries into the adapter's own list. Later changes to the caller's list
            // only show after the next setImages call.
            if (images != null) {
                images.clear();
                images.addAll(imageList);
                notifyDataSetChanged();
            }

            int size = imageList.size();
            // For a single image, itemSize is three times head_img_drawable_padding. Otherwise it
            // is one third of the screen width minus the padding: with a 1080 px screen and 60 px
            // padding, (1080 − 60) / 3 = 340, so four images span 680 px.
            itemSize = (size == 1) ? (getContext().getResources().getDimensionPixelSize(R.dimen.head_img_drawable_padding) * 3) : (CommonUtils.getScreenWidth(getContext()) - getContext().getResources().getDimensionPixelSize(R.dimen.global_padding)) / 3;

            updateGridWidth(gridView, size);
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

        /**
         * convertView is reused, so the layout params and the badge visibility are rewritten on
         * every call.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.layout_grid_item, null);
            }
            ImageView imageView = convertView.findViewById(R.id.iv_grid_item_img);
            TextView tv_gif = convertView.findViewById(R.id.gif);
            if (!imageViews.containsKey(position)) imageViews.put(position, imageView);

            MyImage simpleImage = images.get(position);

            // Width and height are parsed from strings, so non-numeric values throw
            // NumberFormatException. The float cast keeps the fraction: 1600 / 900 gives 1.78.
            float aspectRatio = (float) Integer.parseInt(simpleImage.getWidth()) / Integer.parseInt(simpleImage.getHeight());
            RelativeLayout.LayoutParams layoutParams;
            if (images.size() == 1) { // 1张根据比例
                layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                int width, height;
                // Landscape images fill itemSize in width and shrink in height by the ratio.
                // Example: itemSize 300 and ratio 1.78 give a 300 × 168 cell.
                if (aspectRatio > 1.0f) {
                    width = itemSize;
                    height = (int) (width / aspectRatio);
                } else {
                    height = itemSize;
                    // Portrait images fill itemSize in height. Ratios under 0.5 are capped at
                    // two-thirds width, so a 300 px height gives 200 px; a ratio of 0.6 gives 180
                    // px.
                    width = aspectRatio < 0.5f ? (int) (height * 0.6666667f) : (int) (height * aspectRatio);
                }
                layoutParams.width = width;
                layoutParams.height = height;
            } else { // 多张用网格布局
                layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
            }

            imageView.setLayoutParams(layoutParams);

            // gif 水印
            if ((aspectRatio) < 0.5) {
                // Images less than half as wide as they are tall also show the badge, but this
                // branch does not set its text.
                tv_gif.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(simpleImage.getImageurl_big()) && simpleImage.getImageurl_big().endsWith(".gif")) {
                tv_gif.setVisibility(View.VISIBLE);
                // A big-image URL ending in .gif shows the badge with its label text set.
                tv_gif.setText("动图");
            } else {
                tv_gif.setVisibility(View.GONE);
            }

            // Only the small image URL is loaded into the cell.
            Glide.with(getContext())
                    .load(simpleImage.getImageurl_small())
                    .into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast holds because images is created as an ArrayList and never
                    // reassigned. The viewer opens at the tapped index.
                    Navigator.openScannerPictureArrayList(getContext(), (ArrayList<MyImage>) images, position);
                }
            });

            return convertView;
        }
    }

}

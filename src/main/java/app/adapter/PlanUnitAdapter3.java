/*
 * Binds a load-more list of plan unit posts. convert fills each row with the author's avatar and
 * name, comment and like counts, relative time, markdown-rendered content, an image grid, the
 * topic and an optional note link, then wires click listeners that all go to onItemChildClick.
 * From there a tap either navigates, sends a like or unlike request, or opens a share bottom
 * dialog; a like or unlike success updates both the count text and the PlanDetailUnit. The dialog
 * is kept in shareStatus so the two share handlers can close it. Each handler builds a page URL
 * from ApiUrls.baseUrl and the unit id and passes it to WeChatShare, with the first image as a
 * thumbnail when there is one.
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
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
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

import com.chad.library.adapter.base.module.LoadMoreModule;
import api.constants.ApiUrls;
import app.util.AppPrefs2;
import app.util.Navigator;
import app.util.UiHelper;
import app.util.WeChatShare;
import me.shaohui.bottomdialog.BottomDialog;
import markdown.MarkdownRenderer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class PlanUnitAdapter3 extends BaseQuickAdapter<PlanDetailUnit, BaseViewHolder> implements LoadMoreModule {
    /**
     * Must be a FragmentActivity by the time the share popup opens, because showActionPopup casts
     * it to get the fragment manager.
     */
    private Context context;
    private Drawable likedIcon;
    private Drawable unlikedIcon;
    /**
     * The share dialog most recently opened by showActionPopup. It stays null until a popup is
     * shown, and the share handlers dismiss it, so they only run from a dialog that has set it.
     */
    private BottomDialog shareStatus;

    public PlanUnitAdapter3(Context context) {
        super(R.layout.plan_activity_list_item3, null);
        this.context = context;
        // Both heart icons are loaded once here and reused by every row bind and every like or
        // unlike response.
        this.unlikedIcon = context.getResources().getDrawable(R.drawable.icon_heart_hollow_grey);
        this.likedIcon = context.getResources().getDrawable(R.drawable.icon_heart_solid_red);
    }

    private void onShareToFriendClick(PlanDetailUnit planDetailUnit, View v) {
        // For a unit id of 42 this is ApiUrls.baseUrl followed by planunit.html?planUnitId=42.
        final String shareUrl = ApiUrls.baseUrl + "planunit.html?planUnitId=" + planDetailUnit.getPlanUnitId();
        // With at least one image, the first image's small URL is loaded as a bitmap and the share
        // call runs later in Glide's onResourceReady. Without images, the link is shared with no
        // thumbnail.
        if (planDetailUnit.getImagelist() != null && planDetailUnit.getImagelist().size() > 0) {
            Glide.with(getContext()).asBitmap().load(planDetailUnit.getImagelist().get(0).getImageurl_small()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    WeChatShare.shareWebpageToSession(context, shareUrl,bitmap, planDetailUnit.getPlantitle(), planDetailUnit.getContent());
                }
            });
        }else {
            WeChatShare.shareWebpage(context, shareUrl, planDetailUnit.getPlantitle(), planDetailUnit.getContent());
        }

        // Runs right after the load is started, so the dialog closes before the image-backed share
        // happens.
        shareStatus.dismiss();
    }

    private void onShareToTimelineClick(PlanDetailUnit planDetailUnit, View v) {

        // Same URL and thumbnail logic as the friend share, but sent through WeChatShare's
        // timeline calls.
        final String shareUrl = ApiUrls.baseUrl + "planunit.html?planUnitId=" + planDetailUnit.getPlanUnitId();
        if (planDetailUnit.getImagelist() != null && planDetailUnit.getImagelist().size() > 0) {
            Glide.with(getContext()).asBitmap().load(planDetailUnit.getImagelist().get(0).getImageurl_small()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    WeChatShare.shareWebpageToTimeline(context, shareUrl,bitmap, planDetailUnit.getContent(), planDetailUnit.getContent());
                }
            });
        }else {
            WeChatShare.shareLinkToTimeline(context, shareUrl, planDetailUnit.getContent(), planDetailUnit.getContent());
        }

        shareStatus.dismiss();
    }

    /**
     * Called from the dialog's bindView with the inflated share_layout. Both buttons capture the
     * unit that opened the dialog.
     */
    private void showShareMenu(View view, PlanDetailUnit planDetailUnit) {
        LinearLayout shareToFriend = view.findViewById(R.id.share_to_friend);
        LinearLayout shareToTimeline = view.findViewById(R.id.share_to_timeline);

        shareToFriend.setOnClickListener(v -> onShareToFriendClick(planDetailUnit, v));

        shareToTimeline.setOnClickListener(v -> onShareToTimelineClick(planDetailUnit, v));

    }

    /**
     * Whole-row tap; only the unit id is used, not the clicked view.
     */
    private void openPlanUnit(PlanDetailUnit planDetailUnit, View view) {
        Navigator.openPlanUnitDetail(getContext(), planDetailUnit.getPlanUnitId());
    }

    /**
     * One dispatcher for every child view wired in convert, chosen by view id. The comment count
     * opens the same detail screen as a row tap.
     */
    private void onItemChildClick(PlanDetailUnit planDetailUnit, BaseViewHolder baseViewHolder, View view) {
        int id = view.getId();
        if (id == R.id.txtActivityCommentNum) {
            Navigator.openPlanUnitDetail(getContext(), planDetailUnit.getPlanUnitId());
        } else if (id == R.id.imgIsLike) {
            // The choice follows the model's liked flag rather than the icon; the like handlers
            // keep flag and icon in step.
            boolean clickLiked = planDetailUnit.isClickLiked();
            // The like handlers read and rewrite the number shown in this view, so the view is
            // passed along instead of the count being re-read from the model.
            TextView textView = baseViewHolder.getView(R.id.imgIsLike);
            if (clickLiked) {
                unlikePlanUnit(planDetailUnit, textView);
            } else {
                likePlanUnit(planDetailUnit, textView);
            }
        } else if (id == R.id.img_plus) {
            showActionPopup(planDetailUnit);
        } else if (id == R.id.txt_topic) {
            Navigator.openTopicDetail(getContext(), planDetailUnit.getTopicId());
        } else if (id == R.id.starlevel) {
            Navigator.openUserInfoDetail(getContext(), planDetailUnit.getUserid());
        } else if (id == R.id.txt_notetitle) {
                // Opens the shared note by the unit's note id, with empty strings for the two
                // other arguments.
                Navigator.openSharedNoteDetail(getContext(), planDetailUnit.getNoteId(), "", "");

        }
    }

    /**
     * Type is "0" when AppPrefs2.getUserId() equals the unit's user id, and "1" otherwise. The
     * value is sent with the like request.
     */
    private void likePlanUnit(final PlanDetailUnit planDetailUnit, final TextView textView) {
        String type;
        if (AppPrefs2.getUserId().equals(planDetailUnit.getUserid())) {
            type = "0";
        } else {
            type = "1";
        }
        // The failure callback is empty, so on a failed request the icon, count and flag all stay
        // as they were.
        NetDao.addLikeRequest(context, planDetailUnit.getPlanid(), planDetailUnit.getPlanUnitId(), type, new NetDao.OnRequestDataListener() {
            public void onFailed(int i, String str) {
            }

            public void onSuccess(RequestData requestData) {
                // Code "1" means the like was recorded: the displayed number goes up by one (for
                // example "12" becomes "13"), and the model's like count and flag follow.
                if ("1".equals(requestData.getBody().getCode())) {
                    // trim removes spaces around the number before parsing. The text was set from
                    // getLikeNum in convert and must parse as an integer, or parseInt throws.
                    int parseInt = Integer.parseInt(textView.getText().toString().trim());
                    textView.setText((parseInt + 1) + "");
                    textView.setCompoundDrawablesWithIntrinsicBounds(likedIcon, null, null, null);
                    planDetailUnit.setClickLiked(true);
                    planDetailUnit.setLikeNum(planDetailUnit.getLikeNum() + 1);
                    return;
                }
                // Any other code still marks the unit liked and shows the filled heart. It leaves
                // the count untouched and shows the server's message as a toast.
                planDetailUnit.setClickLiked(true);
                textView.setCompoundDrawablesWithIntrinsicBounds(likedIcon, null, null, null);
                UiHelper.showToast(requestData.getBody().getMessage());
            }
        });
    }


    /**
     * Mirror of likePlanUnit, except that only code "1" changes anything: the number drops by one
     * ("13" becomes "12"), the hollow heart returns and the model's flag and count go down. Other
     * codes and failures leave the row as it is.
     */
    private void unlikePlanUnit(final PlanDetailUnit planDetailUnit, final TextView textView) {
        NetDao.unLikeRequest(context, planDetailUnit.getPlanid(), planDetailUnit.getPlanUnitId(), new NetDao.OnRequestDataListener() {
            public void onFailed(int i, String str) {
            }

            public void onSuccess(RequestData requestData) {
                if ("1".equals(requestData.getBody().getCode())) {
                    int parseInt = Integer.parseInt(textView.getText().toString().trim());
                    textView.setText(((parseInt - 1)) + "");
                    textView.setCompoundDrawablesWithIntrinsicBounds(unlikedIcon, null, null, null);
                    planDetailUnit.setClickLiked(false);
                    planDetailUnit.setLikeNum(planDetailUnit.getLikeNum() - 1);
                }
            }

        });
    }


    private void showActionPopup(PlanDetailUnit planDetailUnit) {
        // The new dialog replaces any earlier one in shareStatus, which the share handlers then
        // dismiss.
        shareStatus = BottomDialog.create(((FragmentActivity) context).getSupportFragmentManager())
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View customView) {
                        // The listener receives the view inflated from share_layout, which holds
                        // the two share buttons.
                        showShareMenu(customView,planDetailUnit);
                    }
                })
                .setLayoutRes(R.layout.share_layout)
                .show();
    }


    /**
     * Rows are recycled, so every text, visibility and listener is set again on each call.
     */
    @Override
    protected void convert( BaseViewHolder baseViewHolder, PlanDetailUnit planDetailUnit) {
        CommonUtils.loadCircleImage(getContext(), planDetailUnit.getUserIcon(), (ImageView) baseViewHolder.getView(R.id.starlevel));
        baseViewHolder.setText(R.id.txttitle, planDetailUnit.getUsername());
        baseViewHolder.setText(R.id.txtActivityCommentNum, planDetailUnit.getCommentNum() + "");
        baseViewHolder.setText(R.id.time, DateTimeUtils.formatTimeAgo(planDetailUnit.getTime()));
        baseViewHolder.setText(R.id.imgIsLike, planDetailUnit.getLikeNum() + "");
        // Hidden when the note id is null or empty; the note title is still set below either way.
        baseViewHolder.setGone(R.id.note_layout, TextUtils.isEmpty(planDetailUnit.getNoteId()));

        baseViewHolder.setText(R.id.txt_notetitle, planDetailUnit.getNoteTitle());
        final TextView imgisLike = baseViewHolder.getView(R.id.imgIsLike);

        TextView textView2 = baseViewHolder.getView(R.id.txtActivitydes);

        // MarkdownRenderer turns the raw content into styled text before it is set.
        textView2.setText(new SpannableStringBuilder(MarkdownRenderer.render(context, planDetailUnit.getContent())));

        // A new grid adapter is made on each bind and tied to this row's grid, so the width it
        // applies belongs to this row.
        NoScrollGridView gridView = baseViewHolder.getView(R.id.gv_pics);

        // 初始化 GridView
        ImageGridAdapter imageGridAdapter = new ImageGridAdapter(gridView);

        List<MyImage> list = planDetailUnit.getImagelist();
        // A null list hides the grid. A non-null list shows it, even when the list is empty, in
        // which case the grid has no cells.
        if (list != null) {
            gridView.setVisibility(View.VISIBLE);
            // setImages runs before setAdapter, so itemSize and the grid width are ready before
            // the grid first asks for cells.
            imageGridAdapter.setImages(list);
            // 单张图片独立处理
            if (list.size() == 1) {
                gridView.setNumColumns(1);
            } else {
                // Four images form a 2 by 2 grid, and any other count above one uses three
                // columns, matching the widths applyItemWidth sets.
                gridView.setNumColumns(list.size() == 4 ? 2 : 3);
            }
            gridView.setAdapter(imageGridAdapter);
        } else {
            gridView.setVisibility(View.GONE);
        }

        // The icon follows the model's liked flag, which the like and unlike callbacks update.
        imgisLike.setCompoundDrawablesWithIntrinsicBounds(planDetailUnit.isClickLiked() ? likedIcon : unlikedIcon, null, null, null);

        // A topic id of 0 means no topic and hides the label. getTopicId must not be null here,
        // since equals is called on it.
        if (planDetailUnit.getTopicId().equals(0L)) {
            baseViewHolder.setGone(R.id.txt_topic, true);
        } else {
            baseViewHolder.setGone(R.id.txt_topic, false);
            baseViewHolder.setText(R.id.txt_topic, planDetailUnit.getTopicTitle());
        }
        // Listeners are replaced on each bind, so a recycled row acts on the unit it now shows.
        baseViewHolder.itemView.setOnClickListener((view) -> {
            openPlanUnit(planDetailUnit, view);
        });

        // Six child views share this listener; onItemChildClick tells them apart by view id.
        View.OnClickListener listener = (view) -> {
            onItemChildClick(planDetailUnit, baseViewHolder, view);
        };
        baseViewHolder.getView(R.id.starlevel).setOnClickListener(listener);
        baseViewHolder.getView(R.id.imgIsLike).setOnClickListener(listener);
        baseViewHolder.getView(R.id.txtActivityCommentNum).setOnClickListener(listener);
        baseViewHolder.getView(R.id.img_plus).setOnClickListener(listener);
        baseViewHolder.getView(R.id.txt_topic).setOnClickListener(listener);
        baseViewHolder.getView(R.id.txt_notetitle).setOnClickListener(listener);
    }

    /**
     * Grid adapter for one post's images. setImages stores the list and sizes the grid, then
     * getView sizes each cell from itemSize and the image's own width and height.
     */
    private class ImageGridAdapter extends BaseAdapter {
        private List<MyImage> images = new ArrayList<>();
        private Map<Integer, ImageView> imageViews = new HashMap<>();
        /**
         * Cell size in pixels, computed in setImages and read in getView, so setImages must run
         * first.
         */
        private int itemSize;

        private NoScrollGridView gridView;

        public ImageGridAdapter(NoScrollGridView gv_pics) {
            gridView = gv_pics;
        }

        /**
         * One image makes the grid one cell wide and four images two cells wide. Any other count
         * uses the screen width less the x60 dimension, which fits three cells.
         */
        private void applyItemWidth(NoScrollGridView gridView, int imageSize) {
            ViewGroup.LayoutParams lp = gridView.getLayoutParams();
            if (imageSize == 1)
                lp.width = itemSize;
            else if (imageSize == 4)
                lp.width = itemSize * 2;
            else
                lp.width = CommonUtils.getScreenWidth(getContext()) - getContext().getResources().getDimensionPixelSize(R.dimen.x60);
            gridView.setLayoutParams(lp);
        }

        public void setImages(List<MyImage> paths) {
            imageViews.clear();
            // Nothing is added when paths is null, so the grid shows no cells and keeps its
            // previous width.
            if (paths == null) {
                images.clear();
                notifyDataSetChanged();
                return;
            }
            if (this.images != null) {
                this.images.clear();
                this.images.addAll(paths);
                notifyDataSetChanged();
            }
            // 计算每个Gridview Item 的尺寸
            itemSize = paths.size() == 1 ? getContext().getResources().getDimensionPixelSize(R.dimen.x180) * 3 : (int)((CommonUtils.getScreenWidth(getContext()) - getContext().getResources().getDimensionPixelSize(R.dimen.x60)) / 3);
            // Example: with a 1080 pixel screen width and x60 at 60 pixels, several images give
            // itemSize 340, so four images get a 680 pixel grid and nine get 1020. A single image
            // gets three times the x180 dimension instead.
            applyItemWidth(gridView, paths.size());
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
        public View getView(final int position, View convertView, ViewGroup parent) {


            // convertView is reused when given, so every size and visibility below is set again
            // for each position.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.plan_gv_item, null);
            }
            ImageView item = convertView.findViewById(R.id.image_view);
            TextView textView = convertView.findViewById(R.id.txt_dynamic_icon);
            if (!imageViews.containsKey(position)) {
                imageViews.put(position, item);
            }
            final MyImage picMedia = images.get(position);

            // Width and height arrive as strings and must parse as integers. scale is width over
            // height, so above 1 means landscape.
            float scale = (float) Integer.parseInt(picMedia.getWidth()) / Integer.parseInt(picMedia.getHeight());
            RelativeLayout.LayoutParams itemLayoutParams;
            // Only a lone image keeps its aspect ratio. A landscape image fills itemSize in width:
            // 800 by 400 with itemSize 540 gives 540 by 270. A portrait image fills itemSize in
            // height.
            if (this.images.size() == 1) {
                itemLayoutParams = (RelativeLayout.LayoutParams) item.getLayoutParams();
                if (scale > 1) {
                    itemLayoutParams.width = itemSize;
                    itemLayoutParams.height = (int) (itemSize / scale);
                } else {
                    itemLayoutParams.height = itemSize;
                    // Images narrower than half their height are drawn two thirds of itemSize
                    // wide, so 300 by 900 with itemSize 540 gives 360 by 540.
                    itemLayoutParams.width = (int) (itemSize * (scale < 0.5f ? 0.6666667f : scale));
                }
            } else {
                // With two or more images, every cell is a square of itemSize.
                itemLayoutParams = (RelativeLayout.LayoutParams) item.getLayoutParams();
                itemLayoutParams.width = itemSize;
                itemLayoutParams.height = itemSize;
            }
            item.setLayoutParams(itemLayoutParams);

            // Very tall images show the badge view with whatever text it already holds. Otherwise
            // the badge shows "动图" only when the big image URL ends in .gif.
            if (scale < 0.5f) {
                textView.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(picMedia.getImageurl_big())) {
                    if (picMedia.getImageurl_big().endsWith(".gif")) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText("动图");
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
            // The cell loads the small URL; the big URL only decides the gif badge.
            Glide.with(getContext()).load(picMedia.getImageurl_small()).into(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the picture viewer with the whole list and the tapped position. images
                    // is created as an ArrayList, so the cast holds.
                    Navigator.openScannerPictureArrayList(getContext(), (ArrayList<MyImage>) images, position);
                }
            });


            return convertView;
        }
    }

}

/*
 * Binds a day's plan units to list rows. Each bind shows either a type header or a content block
 * with markdown text, relative time, an image grid, like and comment counts, and a delete button.
 * Likes go through sendLike, which updates the row and the application-wide like list that
 * isLikedByMe reads on later binds. Deletion runs from the confirm dialog to deleteUnit, which is
 * empty here and left to subclasses, and then to the listener from createDeleteListener. That
 * listener removes the row and, only if setCallback was called, updates the fragment and posts a
 * count event. Taps on content or comments open a detail list built from the type-0 units.
 */
package app.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.umeng.analytics.MobclickAgent;
import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.bean.event.UpdatePlanUnitCountEvent;
import com.zensatra.superplan.bean.response.RequestData;
import com.zensatra.superplan.db.model.Like;
import com.zensatra.superplan.db.model.MyImage;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.netdao.CalendarDay;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.utils.DateTimeUtils;
import com.zensatra.superplan.widget.NoScrollGridView;

import api.constants.MessageKeys;
import app.fragment.PlanDayFragment;
import app.util.AppPrefs2;
import app.util.Navigator;
import app.util.UiHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import markdown.MarkdownRenderer;

import org.greenrobot.eventbus.EventBus;

public class PlanUnitAdapter2 extends BaseQuickAdapter<PlanDetailUnit, BaseViewHolder> {
    /**
     * A value of null or 0 means no row is highlighted. Otherwise it is compared with each unit's
     * id when that unit is bound.
     */
    private Long highlightPlanUnitId;
    private DisplayMetrics displayMetrics;
    protected Context context;
    /**
     * Copied from planDetail at construction and sent with every like request.
     */
    private Long planId;
    protected PlanDetail planDetail;
    /**
     * May be null; its content is passed to the comment screen as the plan id string, or "" when
     * null.
     */
    private CalendarDay day;
    /**
     * Optional; only the delete listener reads it, after a null check.
     */
    private PlanDayFragment callback;

    public PlanUnitAdapter2(Context context, int layoutResId, PlanDetail planDetail, boolean isMyPlan, CalendarDay day) {
        // No initial list is passed; rows are supplied later through the base adapter's data
        // methods.
        super(layoutResId, null);
        this.context = context;
        this.planId = planDetail.getPlanid();
        this.day = day;
        this.planDetail = planDetail;
        String userIdx = planDetail.getUserid();

        // 计算三个图片的宽度加上间距是否与item的宽度一致？
        displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int horizontalPadding = this.context.getResources().getDimensionPixelSize(R.dimen.card_view_margin_left_right);
        int allImageWidth = screenWidth - horizontalPadding;
        int verticalSpace = this.context.getResources().getDimensionPixelSize(R.dimen.card_view_margin_top_bottom);
        int defaultWidthImage = allImageWidth / 3;
        int imageSpace = this.context.getResources().getDimensionPixelSize(R.dimen.image_space);
    }

    /**
     * Builds two parallel lists, ids and times, from the type-0 units only, in adapter order, then
     * finds the tapped unit's index. If the unit is absent, for example a type-1 unit, the index
     * stays 0. Example: rows [A type 1, B type 0 id 4, C type 0 id 9]; tapping C gives ["4","9"]
     * and index 1.
     */
    private void openUnitComments(PlanDetailUnit unit, String planIdStr) {
        List<String> unitIdList = new ArrayList<String>();
        List<String> unitIdTimeList = new ArrayList<String>();
        for (int i = 0; i < this.getData().size(); i++) {
            PlanDetailUnit unit2 = this.getData().get(i);
            if (unit2.getUnitType() == 0) {
                // Ids are stored as text, so the later match compares strings rather than Long
                // values.
                unitIdList.add(unit2.getPlanUnitId() + "");
                unitIdTimeList.add(unit2.getTime());
            }
        }
        int currentIndex = 0;
        for (int i = 0; i < unitIdList.size(); i++) {
            String id = unitIdList.get(i);
            if (id.equals(unit.getPlanUnitId() + "")) {
                currentIndex = i;
                break;
            }
        }
        Navigator.openPlanUnitDetailList(context, currentIndex, unit, unitIdList, unitIdTimeList, planIdStr);
    }

    // 点赞操作
    private void sendLike(Long planid, final PlanDetailUnit unit, String liketype, final TextView likeNumView) {
        // The request carries the plan id, the unit id and the like type. Only response code "1"
        // changes the row.
        NetDao.addLikeRequest(context, planid, unit.getPlanUnitId(), liketype, new NetDao.OnRequestDataListener() {

            @Override
            public void onSuccess(RequestData data) {
                RequestData responseBean2 = data;
                String code = responseBean2.getBody().getCode();
                String msg = responseBean2.getBody().getMessage();
                // The server message is shown for any response code, not only for success.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                if ("1".equals(code)) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.message_like_0_selected);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    likeNumView.setCompoundDrawables(null, null, drawable, null);
                    // The view text must hold a plain integer; convert sets it from getLikeNum().
                    // The unit and the shared like list keep the like for the row's next bind.
                    int likeCount = Integer.parseInt(likeNumView.getText().toString());
                    likeNumView.setText(++likeCount + "");
                    unit.setLikeNum(likeCount);
                    Like like = new Like();
                    like.setPlanunitid(unit.getPlanUnitId());
                    ZensatraApplication.myLikes.add(like);

                    // The daily action is reported only when liking a unit authored by someone
                    // else.
                    if (!unit.getUserid().equals(AppPrefs2.getUserId())) {
                        NetDao.actionDaily(context, likeNumView, 0, null);
                    }
                }
            }

            // A failed request leaves the row unchanged and shows nothing.
            @Override
            public void onFailed(int errorNo, String errorMsg) {

            }
        });
    }

    /**
     * Fades alpha from 0 to 0.5 over 500 ms, repeating 3 times in reverse. That is 4 passes
     * (0→0.5→0→0.5→0), about 2 s in all. The animator is kept in the view's tag so convert can
     * cancel it when the holder is rebound.
     */
    private void playFadeAnimation(final View view) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "alpha", 0f, 0.5f);
        view.setTag(animation);
        animation.setDuration(500);
        animation.setRepeatMode(ValueAnimator.REVERSE);
        animation.setRepeatCount(3);
        animation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Alpha goes back to 1 and the overlay is hidden, so it never stays half-faded
                // after ending or being cancelled.
                view.setAlpha(1);
                view.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        animation.start();
    }

    /**
     * A per-row grid adapter for one unit's images. setImages must run first: it fixes imageSize
     * and the grid width that getView relies on.
     */
    private class ImageGridAdapter extends BaseAdapter {
        private List<MyImage> images = new ArrayList<MyImage>();
        private int imageSize;
        private Map<Integer, ImageView> imageViews = new HashMap<Integer, ImageView>();
        private NoScrollGridView gridView;

        public ImageGridAdapter(NoScrollGridView noScrollGridView) {
            gridView = noScrollGridView;
        }

        /**
         * One image makes the grid exactly one image wide. Four images make it two image widths,
         * for a 2×2 layout. Any other count uses the screen width minus the card padding, for
         * three columns. These match the column counts set in convert.
         */
        private void setGridViewCloumnsWidth(NoScrollGridView gridView, int imageCount) {
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            if (imageCount == 1) {
                params.width = imageSize;
            } else if (imageCount != 4) {
                params.width = CommonUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.card_view_padding);
            } else {
                params.width = imageSize * 2;
            }
            gridView.setLayoutParams(params);
        }

        /**
         * Copies the images into this adapter's own list. A null list empties the grid and returns
         * before any sizing.
         */
        public void setImages(List<MyImage> images) {
            imageViews.clear();
            if (images == null) {
                this.images.clear();
                notifyDataSetChanged();
                return;
            } else {
                if (this.images != null) {
                    this.images.clear();
                    this.images.addAll(images);
                    notifyDataSetChanged();
                }
            }
            if (images.size() == 1) {
                // A single image gets a box three times the minimum image size.
                imageSize = context.getResources().getDimensionPixelSize(R.dimen.image_min_size) * 3;
            } else {
                // The available width is split into three cells. For example, a 1080 px screen
                // with 60 px padding gives 360 px cells, and a 4-image grid is then 720 px wide.
                imageSize = (CommonUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.card_view_padding)) / 3;
            }
            setGridViewCloumnsWidth(gridView, images.size());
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
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.plan_unit_image_grid_item, null);
            }
            ImageView imageView = convertView.findViewById(R.id.iv_photo);
            TextView photoTip = convertView.findViewById(R.id.tv_photo_tip);
            if (!imageViews.containsKey(position)) {
                imageViews.put(position, imageView);
            }
            MyImage image = images.get(position);
            // The width-to-height ratio is parsed from the image's string sizes, which must be
            // numeric. For example, 800×400 gives 2.0.
            float whp = Float.parseFloat(Integer.parseInt(image.getWidth()) + "") / Integer.parseInt(image.getHeight());
            RelativeLayout.LayoutParams params;
            if (images.size() == 1) {// 如果只有一张图
                params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                int width = imageSize;
                int height = imageSize;
                // A wide image takes the full box width with its height scaled: box 600 and ratio
                // 2 give 600×300. A tall image takes the full height instead. Ratios below 0.5 are
                // clamped to 2/3, so ratio 0.25 gives 400×600.
                if (whp > 1) {
                    width = imageSize;
                    height = (int) (width / whp);
                } else {
                    height = imageSize;
                    width = (int) (height * (whp < 0.5f ? 0.6666667f : whp));
                }
                params.width = width;
                params.height = height;
            } else {
                params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                params.height = imageSize;
                params.width = imageSize;
            }
            imageView.setLayoutParams(params);
            // The tip is set on every call because convert views are reused. A ratio below 0.5
            // gets the long-image label, a big URL ending in .gif gets the animated label, and
            // anything else hides the tip.
            if (whp < 0.5) {
                photoTip.setText("长图");
                photoTip.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(image.getImageurl_big()) && image.getImageurl_big().endsWith(".gif")) {
                    photoTip.setVisibility(View.VISIBLE);
                    photoTip.setText("动图");
                } else {
                    photoTip.setVisibility(View.GONE);
                }
            }

            // Only the small image URL is loaded into the cell, with a placeholder shown until it
            // arrives.
            Glide.with(context).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.place_holder_rect)).load(image.getImageurl_small()).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole image list and the tapped position go to the viewer, so it can
                    // page through all of them.
                    Navigator.openScannerPictureArrayList(context, (ArrayList) images, position);
                }
            });
            return convertView;
        }

    }

    /**
     * On code "1", the row is found by unit id rather than by position, because the list may have
     * changed while the request ran. Only the first match is removed. The callback steps still run
     * even when no row matched.
     */
    protected NetDao.OnRequestDataListener createDeleteListener(final PlanDetailUnit unit) {
        return new NetDao.OnRequestDataListener() {
            @Override
            public void onSuccess(RequestData data) {

                String codex = data.getBody().getCode();
                String msg = data.getBody().getMessage();
                UiHelper.showToast(msg);

                if ("1".equals(codex)) {
                    int index = -1;
                    List<PlanDetailUnit> datas = getData();
                    for (int i = 0; i < datas.size(); i++) {
                        PlanDetailUnit item = datas.get(i);
                        if (unit.getPlanUnitId().equals(item.getPlanUnitId())) {
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        removeAt(index);
                        notifyDataSetChanged();
                    }

                    if (callback != null) {
                        callback.updateEmptyState();
                        // Keeps the fragment's day count in step with the removed row by taking
                        // one off.
                        callback.getDayUnit().setCount(callback.getDayUnit().getCount() - 1);
                        UpdatePlanUnitCountEvent event = new UpdatePlanUnitCountEvent();
                        // Tells other subscribers that unit counts have changed, so they can
                        // refresh.
                        EventBus.getDefault().post(event);

                    }
                }
            }

            @Override
            public void onFailed(int errorNo, String errorMsg) {
                // The error message is shown and the row is left in place.
                UiHelper.showToast(errorMsg);
            }
        };
    }

    /**
     * Subclasses send their own delete request here and pass createDeleteListener(unit). Without
     * an override, confirming the dialog does nothing.
     */
    protected void deleteUnit(PlanDetailUnit unit) {
    }

    /**
     * Scans the application-wide like list by unit id on every bind, so a like added by sendLike
     * shows on the next bind.
     */
    private boolean isLikedByMe(PlanDetailUnit unit) {
        boolean isLiked = false;
        for (int j = 0; j < ZensatraApplication.myLikes.size(); j++) {
            Like like = ZensatraApplication.myLikes.get(j);
            if (unit.getPlanUnitId().equals(like.getPlanunitid())) {
                isLiked = true;
                break;
            }
        }
        return isLiked;
    }

    /**
     * Logs the analytics event, then opens the same detail list that a tap on the comment count
     * opens.
     */
    private void onCommentClick(PlanDetailUnit unit, View v) {
        MobclickAgent.onEvent(context, MessageKeys.clickPlanDetailPlanUnitItem);
        CalendarDay day = this.day;
        openUnitComments(unit, day == null ? "" : day.getContent());
    }

    private void onNoteClick(PlanDetailUnit unit, View v) {
        // Opens the note by its id, with two empty strings for the other arguments.
        Navigator.openSharedNoteDetail(getContext(), unit.getNoteId(), "","");
    }

    private void onDeleteClick(PlanDetailUnit unit, View v) {
        showDeleteDialog(unit);
    }

    /**
     * Only the positive button calls deleteUnit; the negative button just closes the dialog.
     */
    private void showDeleteDialog(final PlanDetailUnit unit) {
        new MaterialDialog.Builder(context).backgroundColorRes(R.color.notice_title).contentColorRes(R.color.notice_ok).content("确定删除码？").positiveText("确定")
                .negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        deleteUnit(unit);
                    }
                }).negativeColorRes(R.color.notice_ok).positiveColorRes(R.color.notice_ok)
                .show();
    }

    /**
     * Takes effect on the next bind of the matching row; this method does not refresh the list
     * itself.
     */
    public void setHighlightPlanUnitId(Long highlightPlanUnitId) {
        this.highlightPlanUnitId = highlightPlanUnitId;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final PlanDetailUnit unit) {
        LinearLayout ln_type = helper.getView(R.id.ln_type);
        View view_line = helper.getView(R.id.view_line);
        View view = helper.getView(R.id.ln_content);
        ExpandableTextView tvContent = helper.getView(R.id.tv_plan_unit_content);
        TextView tvPlanUnitTime = helper.getView(R.id.tv_plan_unit_time);
        TextView tvLike = helper.getView(R.id.tv_like);
        TextView tvComment = helper.getView(R.id.tv_comment);
        TextView tvDelete = helper.getView(R.id.tv_delete);
        View highlightView = helper.getView(R.id.v_highlight);

        // 笔记
        helper.setGone(R.id.ln_note, TextUtils.isEmpty(unit.getNoteId()));
        // The title is set even when the note block is hidden, so a reused row never keeps an old
        // title.
        helper.setText(R.id.tv_note_title, unit.getNoteTitle());
        NoScrollGridView imageGridView = helper.getView(R.id.ngv_images);
        // A type-1 unit shows only its header. The divider is hidden when the list holds more than
        // one row.
        if (unit.getUnitType() == 1) {
            ln_type.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
            if (this.getData().size() > 1) {
                view_line.setVisibility(View.GONE);
            } else {
                view_line.setVisibility(View.VISIBLE);
            }
        } else {
            ln_type.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }

        // Holders are recycled, so every bind cancels any animator left in the tag.
        // The cancel also hides the overlay, as onAnimationEnd runs.
        if (highlightPlanUnitId != null && highlightPlanUnitId != 0L
                && unit.getPlanUnitId().equals(highlightPlanUnitId)) {
            if (highlightView.getTag() instanceof ObjectAnimator) {
                ((ObjectAnimator) highlightView.getTag()).cancel();
            }
            // The flash replays every time this row is bound while the highlight id stays set.
            playFadeAnimation(highlightView);
        } else {
            // 取消之前的高亮动画
            if (highlightView.getTag() != null && (highlightView.getTag() instanceof ObjectAnimator)) {
                ObjectAnimator animation = (ObjectAnimator) highlightView.getTag();
                animation.cancel();
            }
        }

        // 是否来自手机
        String phoneType = unit.getFromdevice();
        // 设置内容
        tvContent.setText(new SpannableStringBuilder(MarkdownRenderer.render(context, unit.getContent())));
        // The time is shown relative to now, so it is only as current as the last bind.
        tvPlanUnitTime.setText(DateTimeUtils.formatTimeAgo(unit.getTime()));

        List<MyImage> imageSet = unit.getImagelist();
        if (imageSet != null && imageSet.size() > 0) {
            imageGridView.setVisibility(View.VISIBLE);
            // A new grid adapter is made on every bind. setImages runs before the column count and
            // adapter are set, so the grid width already fits 1, 2 or 3 columns.
            ImageGridAdapter imageGridAdapter = new ImageGridAdapter(imageGridView);
            imageGridAdapter.setImages(imageSet);
            if (imageSet.size() == 1) {
                imageGridView.setNumColumns(1);
            } else {
                imageGridView.setNumColumns(imageSet.size() == 4 ? 2 : 3);
            }
            imageGridView.setAdapter(imageGridAdapter);
        } else {
            imageGridView.setVisibility(View.GONE);
        }

        // Tapping the content block opens the comment detail list.
        view.setOnClickListener(v -> onCommentClick(unit, v));
        helper.getView(R.id.tv_note_title).setOnClickListener(v -> onNoteClick(unit, v));

        // 如果喜欢了这个计划，就变成红色
        Drawable drawable = null;
        // The heart icon reflects the shared like list, not the like count.
        if (isLikedByMe(unit)) {
            drawable = context.getResources().getDrawable(R.drawable.message_like_0_selected);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.message_like_0);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLike.setCompoundDrawables(null, null, drawable, null);

        // 设置数量信息
        tvLike.setText(unit.getLikeNum() + "");
        // The like type is "0" for the current user's own unit and "1" for anyone else's. It is
        // compared using the stored user id, which must be non-null.
        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String liketype = "";
                String cmp = AppPrefs2.getUserId();
                String cmp2 = unit.getUserid();
                if (cmp.equals(cmp2)) {
                    liketype = "0";
                } else {
                    liketype = "1";
                }
                sendLike(planId, unit, liketype, tvLike);
            }
        });

        // Only the count is shown here; comments themselves load on the detail screen.
        tvComment.setText(unit.getCommentNum() + "");
        tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, MessageKeys.clickPlanDetailPlanUnitItem);
                openUnitComments(unit, day == null ? "" : day.getContent());
            }
        });

        tvDelete.setOnClickListener(v -> onDeleteClick(unit, v));
        // Delete is offered to the unit's author and to the plan's owner.
        if (unit.getUserid().equals(AppPrefs2.getUserId()) || planDetail.getUserid().equals(AppPrefs2.getUserId())) {
            tvDelete.setVisibility(View.VISIBLE);
        } else {
            tvDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Optional. Without it, a successful delete still removes the row, but the fragment is not
     * updated and no count event is posted.
     */
    public void setCallback(PlanDayFragment callback) {
        this.callback = callback;
    }

}

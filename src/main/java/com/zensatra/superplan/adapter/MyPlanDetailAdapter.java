/*
 * Drives a ListView of the units of one plan. Each row shows a unit's text, relative time, source
 * device, like and comment counts and an image grid; a unit with empty content shows only a
 * check-in row. getView reuses rows through a ViewHolder tag and hands the binding to
 * handlePlanunitData, which sets the click, long-press, like, comment and delete listeners. A like
 * is checked against the application-wide myLikes list and sent through NetDao, and pendingLikeIds
 * blocks repeat taps until the response or error arrives. A delete goes through a confirmation
 * dialog and removes the unit only when the server answers with code 1, while each row's images
 * use an inner grid adapter that opens one shared picture popup.
 */
package com.zensatra.superplan.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zensatra.superplan.R;
import com.zensatra.superplan.ZensatraApplication;
import com.zensatra.superplan.activity.MyPlanDetailActivity;
import com.zensatra.superplan.db.model.Like;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.playlist.model.MyImages;
import com.zensatra.superplan.utils.DateUtil;
import com.zensatra.superplan.utils.FileUtil;
import com.zensatra.superplan.utils.IntentUtil;
import com.zensatra.superplan.utils.LinkHighLight;
import app.util.AppPrefs2;
import com.zensatra.superplan.widget.NoScrollGridView;
import com.zensatra.superplan.widget.ScannerPicturePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyPlanDetailAdapter extends BaseAdapter {
    private ListView listView;
    private Context mContext;

    /**
     * The constructor replaces this with the caller's list reference, so addData and the delete
     * callback change that same list.
     */
    private List<PlanDetailUnit> planDetailUnits = new ArrayList<PlanDetailUnit>();
    private int itemWidth = 0;
    /**
     * Also used as the bottom margin of the last row and as the left margin of each image grid.
     */
    private int marginleft = 0;
    /**
     * Set to true by addData once any unit has empty content, and never set back to false in this
     * class, so it stays true for later calls.
     */
    private boolean isHaveQiandaoUnit = false;
    private Long planid;
    private String userId;
    private DisplayMetrics disp;
    private String TAG = getClass().getSimpleName();
    private boolean iseditable;
    /**
     * Holds plan unit ids whose like request is still in flight. An id is added before the request
     * is sent and removed in both the success and the error listener.
     */
    private Set<Object> pendingLikeIds = new HashSet<Object>();
    /**
     * One popup is shared by every row. Image taps also hand it to the activity.
     */
    ScannerPicturePopupWindow scannerPicturePopupWindow;

    /**
     * planDetail must be non-null because its ids are read at once. Image taps later cast mContext
     * to MyPlanDetailActivity, so the context must be that activity.
     */
    public MyPlanDetailAdapter(Context mContext, ListView listView, PlanDetail planDetail,
            List<PlanDetailUnit> plans, boolean iseditable) {
        super();
        this.mContext = mContext;
        this.listView = listView;
        this.iseditable = iseditable;
        planid = planDetail.getPlanid();
        userId = planDetail.getUserid();
        planDetailUnits = plans;
        disp = mContext.getResources().getDisplayMetrics();

        itemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.planunit_album_item_width);
        marginleft = mContext.getResources().getDimensionPixelSize(R.dimen.planunit_album_item_marginleft);
        scannerPicturePopupWindow = new ScannerPicturePopupWindow(mContext, listView);
    }

    /**
     * Puts a new unit at the top, or just below a check-in unit. For example, [checkin, A, B]
     * becomes [checkin, new, A, B], while [A, B] or an empty list gets the new unit at index 0.
     */
    public void addData(PlanDetailUnit planDetailUnit) {

        for (int i = 0; i < planDetailUnits.size(); i++) {
            if (TextUtils.isEmpty(planDetailUnits.get(i).getContent())) {
                isHaveQiandaoUnit = true;
            }
        }
        if (isHaveQiandaoUnit == false) {
            planDetailUnits.add(0, planDetailUnit);
        } else {
            /**
             * 如果开始日已签到，则在集合的index为1的位置上插入我的计划单元
             */
            planDetailUnits.add(1, planDetailUnit);
        }
        notifyDataSetChanged();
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

    /**
     * A recycled convertView already carries its ViewHolder as its tag, so findViewById runs only
     * when a row is first inflated.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View root;
        // 2.获取holder
        ViewHolder holder=null;
        if (convertView != null) {
            root = convertView;
            holder = (ViewHolder) root.getTag();
        } else {
            root = View.inflate(mContext, R.layout.activity_plan_unit_item, null);
            holder = new ViewHolder();
            holder.clickView= root.findViewById(R.id.plan_unit_item_rl);
            holder.text = root.findViewById(R.id.plan_unit_item_text);
            holder.time = root.findViewById(R.id.plan_unit_item_text_time);
            holder.like = root.findViewById(R.id.plan_unit_like);
            holder.comment = root.findViewById(R.id.plan_unit_comment);
            holder.fromdevice = root.findViewById(R.id.plan_unit_fromdevice);
            holder.delete = root.findViewById(R.id.plan_unit_delete);
            holder.qiandao = root.findViewById(R.id.plan_unit_item_qiandao);
            holder.noScrollGridView = root.findViewById(R.id.plan_unit_item_container);
            holder.noScrollGridViewAdapter = new NoScrollGridViewAdapter(holder.noScrollGridView);
            root.setTag(holder);
        }
        // The cast needs clickView's parent to be a LinearLayout.
        LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) holder.clickView.getLayoutParams();
        /**
         * 如果列表流中，单元所处的位置为最后一个，就给他设置一个底部的外边距
         */
        if(position==planDetailUnits.size()-1){
            lp.bottomMargin=marginleft;
            holder.clickView.setLayoutParams(lp);
        }else{
            // A recycled row may still carry the bottom margin it had as the last row, so the
            // margin is reset to 0 here.
            lp.bottomMargin=0;
            holder.clickView.setLayoutParams(lp);
        }


        // 3.赋值显示
        PlanDetailUnit planDetailUnit=planDetailUnits.get(position);
        // handlePlanunitData still runs for a check-in unit. Its content views are bound but
        // hidden.
        if(TextUtils.isEmpty(planDetailUnit.getContent())){
            /**
             * 如果内容为空，只显示签到栏位
             */
            holder.qiandao.setVisibility(View.VISIBLE);
            holder.clickView.setVisibility(View.GONE);
        }else{
            holder.qiandao.setVisibility(View.GONE);
            holder.clickView.setVisibility(View.VISIBLE);
        }
        handlePlanunitData(holder,planDetailUnit);
        return root;
    }


    /**
     * @param holder
     * @param planDetailUnit
     *            处理我的计划Unit的数据映射
     */
    private  void handlePlanunitData(final ViewHolder holder, final PlanDetailUnit planDetailUnit) {
        // 设备来源
        String fromDevice = planDetailUnit.getFromdevice();
        // An empty or null source device is shown as the unknown-device label.
        holder.fromdevice.setText("来自 " + (TextUtils.isEmpty(fromDevice) ? "未知设备" : fromDevice));
        // 内容
        holder.text.setText(LinkHighLight.highlight(planDetailUnit.getContent()));
        holder.time.setText(DateUtil.getRelativeTime(planDetailUnit.getTime()));

        //处理照片列表
        final List<MyImages> imagesList=MyImages.fromImages(planDetailUnit.getImagelist());
        // The grid width follows the image count. With an itemWidth of 100 px, four images give 2
        // columns at 202 px, and any other non-null count, zero included, gives 3 columns at 303
        // px. The extra pixel per column is added to the width. When the list is null the layout
        // params are left as they were, and setData(null) empties the grid.
        if(imagesList!=null&&imagesList.size() ==4){
            holder.noScrollGridView.setNumColumns(2);
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(2*itemWidth+2,LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin=marginleft;
            holder.noScrollGridView.setLayoutParams(lp);
        }else if(imagesList!=null&&imagesList.size() ==1){
            // A single image gets wrap_content params for the grid, so its size comes from the
            // item's wrap_content params.
            holder.noScrollGridView.setNumColumns(1);
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin=marginleft;
            holder.noScrollGridView.setLayoutParams(lp);
        }else if(imagesList!=null){
            holder.noScrollGridView.setNumColumns(3);
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(3*itemWidth+3,LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin=marginleft;
            holder.noScrollGridView.setLayoutParams(lp);
        }

        // Setting the adapter again on each bind makes the grid rebuild its cells for the new
        // list.
        holder.noScrollGridViewAdapter.setData(imagesList);
        holder.noScrollGridView.setAdapter(holder.noScrollGridViewAdapter);

        // 点击事件
        holder.clickView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentUtil.toPlanUnitDetailActivity(mContext, userId, planDetailUnit, false);
            }
        });
        // 长按事件
        holder.clickView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                LinkHighLight.showCopyWindow(mContext,holder.text);
                return true;
            }
        });

        // 赞和评论数
        final boolean isLiked=isLiked(planDetailUnit);
        if(isLiked){
            Drawable drawable =mContext.getResources().getDrawable(R.drawable.biz_planunit_like_done);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.like.setCompoundDrawables(null, null, drawable, null);
        }else {
            Drawable drawable =mContext.getResources().getDrawable(R.drawable.biz_planunit_like);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.like.setCompoundDrawables(null, null, drawable, null);
        }
        holder.like.setText(String.valueOf(planDetailUnit.getLikeNum()));
        // The success callback updates this TextView directly rather than calling
        // notifyDataSetChanged.
        final ViewHolder lastHolder=holder;
            holder.like.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    // Taps on a unit whose like is still in flight are ignored.
                    if(pendingLikeIds.contains(planDetailUnit.getPlanUnitId())){
                        return;
                    }
                    if(!isLiked(planDetailUnit)){
                        Like like=new Like();
                        like.setUserid(AppPrefs2.getUserId());
                        like.setPlanid(planid);
                        like.setPlanunitid(planDetailUnit.getPlanUnitId());
                        like.setPublictime(DateUtil.generateDateOfTime(System.currentTimeMillis()));
                        // The like is marked read ("0") when the current user likes their own
                        // unit, and unread ("1") otherwise.
                        like.setUnread(AppPrefs2.getUserId().equals(planDetailUnit.getUserid()) ?"0":"1");
                        // The id is added before the request is sent, so a second tap during the
                        // call returns at the pendingLikeIds check.
                        pendingLikeIds.add(planDetailUnit.getPlanUnitId());
                        addLikeRequest(like,lastHolder.like);
                    }else{
                        Toast.makeText(mContext,"你已经赞过他了",Toast.LENGTH_SHORT).show();
                    }
                }
            });


           holder.comment.setText(String.valueOf(planDetailUnit.getCommentNum())
                    );
            holder.comment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    IntentUtil.toPlanUnitDetailActivity(mContext, userId, planDetailUnit, false);
                }
            });

        // 设备来源点击
        holder.fromdevice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        // 删除点击
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteDialog(planDetailUnit);
            }
        });
        // 如果该计划不可编辑，则删除按钮隐藏
        if (!iseditable) {
            holder.delete.setVisibility(View.GONE);
        }
    }

    /**
     * @param planDetailUnit
     *            查找列表中是否含有该计划单元
     */
    private boolean isLiked(PlanDetailUnit planDetailUnit){
        boolean isLiked=false;
        for (int i = 0; i < ZensatraApplication.myLikes.size(); i++) {
            Like like=ZensatraApplication.myLikes.get(i);
            if(planDetailUnit.getPlanUnitId().equals(like.getPlanunitid())){
                isLiked=true;
                break;
            }
        }
        return isLiked;
    }

    /**
     * 网络请求添加赞
     * @param like
     */
    private void addLikeRequest(final Like like, final TextView like_textview) {
        NetDao.addLikeRequest(like, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                JSONObject json = JSON.parseObject(response);
                final int code = json.getIntValue("code");
                final String msg = json.getString("message");
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                // Clearing the pending id first lets the user tap again after a refused like.
                pendingLikeIds.remove(like.getPlanunitid());
                if (code == 1) {
                    // Adding to myLikes makes isLiked return true for this unit on later binds and
                    // taps.
                    ZensatraApplication.myLikes.add(like);
                    // The count goes up by one locally once the server confirms the like. The
                    // text is never empty here, because empty like counts are shown as "0".
                    like_textview.setText(""+(Integer.parseInt(like_textview.getText().toString())+1));
                    Drawable drawable =mContext.getResources().getDrawable(R.drawable.biz_planunit_like_done);
                    /// 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    like_textview.setCompoundDrawables(null, null, drawable, null);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pendingLikeIds.remove(like.getPlanunitid());
                Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only the most recent dialog is kept. The cancel and delete listeners read this field when
     * they are clicked.
     */
    private Dialog dialog;

    /**
     * @param planDetailUnit
     *            显示删除计划单元弹出框
     */
    private void showDeleteDialog(final PlanDetailUnit planDetailUnit) {

        // A new dialog is built on each delete tap, using the NobackDialog style.
        dialog = new Dialog(mContext, R.style.NobackDialog);
        View rootview = View.inflate(mContext, R.layout.dialog_delet_planunit, null);
        TextView cancel = rootview.findViewById(R.id.dialog_cancel);
        TextView delete = rootview.findViewById(R.id.dialog_delete_planunit);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The unit leaves the list only after the server answers with code 1. remove()
                // matches it with the unit's equals method.
                NetDao.deletePlanUnit(planDetailUnit.getPlanUnitId(), new Response.Listener<org.json.JSONObject>() {

                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        Log.d(TAG, "response : " + response.toString());
                        JSONObject json = JSON.parseObject(response
                                .toString());
                        if (json.getIntValue("code") == 1) {
                            planDetailUnits.remove(planDetailUnit);

                            notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

                // The dialog closes as soon as the request is sent, without waiting for the
                // response.
                dialog.dismiss();
            }
        });

        dialog.setContentView(rootview);
        dialog.show();
    }

    /**
     * Caches one row's views so that rebinding a recycled row skips findViewById.
     */
    private class ViewHolder {
        LinearLayout clickView;
        TextView text;
        TextView time;
        TextView fromdevice;
        TextView like;
        TextView comment;
        TextView delete;
        TextView qiandao;
        NoScrollGridView noScrollGridView;
        NoScrollGridViewAdapter noScrollGridViewAdapter;
    }

    /**
     * Each row has its own instance, created once with that row's grid. It keeps a copy of the
     * image list and a map from grid position to ImageView that the popup receives.
     */
    private class NoScrollGridViewAdapter extends BaseAdapter {
        private List<MyImages> imagesList=new ArrayList<MyImages>();
        private NoScrollGridView mNoScrollGridView;
        /**
         * Maps each grid position to the ImageView that shows it, for the picture popup.
         */
        private Map<Integer, ImageView> imageViewList=new HashMap<Integer, ImageView>();

        public NoScrollGridViewAdapter(NoScrollGridView noScrollGridView) {
            mNoScrollGridView=noScrollGridView;
        }

        /**
         * The map is cleared on every call so that views from the previous unit do not stay in it.
         * A null list leaves an empty grid, and a non-null list is copied into this adapter's own
         * list.
         */
        public void setData(List<MyImages> imagesList) {
            imageViewList.clear();
            if(imagesList==null){
                this.imagesList.clear();
                notifyDataSetChanged();
            }else if(this.imagesList!=null){
               this.imagesList.clear();
                this.imagesList.addAll(imagesList);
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
            View root;
            if (convertView != null) {
                root = convertView;
            } else {
                root = View.inflate(mContext, R.layout.activity_plan_unit_album_item, null);
            }

            final ImageView imageView = root.findViewById(R.id.plan_unit_album_item_image);

            // Only the first view bound at a position after setData is recorded. Later rebinds at
            // that position keep the entry already in the map.
            if(!imageViewList.containsKey(position)){
                imageViewList.put(position,imageView);
            }
            /**
             * 如果图片的个数为1张，就将图片的宽和高设为包裹内容
             */
            if(imagesList.size()==1){
                RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(lp);
            }
            final MyImages image = imagesList.get(position);
            // Loads the 400 URL variant of the image, and also passes the image's local path to
            // FileUtil.
            FileUtil.setNetWorkImageBitmap(mContext, imageView, image.getImageurl_400(), image.getPath());
            imageView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    ((MyPlanDetailActivity)mContext).scannerPicturePopupWindow=scannerPicturePopupWindow;
                    Drawable drawable=imageView.getDrawable();
                    Bitmap b=null;
                    // A null bitmap is passed when the image has no BitmapDrawable, for example
                    // before it has loaded.
                    if (drawable instanceof BitmapDrawable) {
                        b= ((BitmapDrawable) drawable).getBitmap();
                    }
                    // The popup gets the position map, the current bitmap, the full image list and
                    // the tapped index.
                    scannerPicturePopupWindow.showScannerPictureWindow(imageViewList,b,imagesList,position);
                }
            });
            return root;
        }
    }

}

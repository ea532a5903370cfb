/*
 * Screen for posting a new plan unit. The user types text, may attach album images, and picks one
 * still-open plan as the target. initData loads the plans from the local database and drops
 * finished ones. The list adapter records the pick in checkedIndex, and the grid adapter shows
 * listData with an add tile. A send tap builds planDetailUnit and posts it to the server 500 ms
 * later. After the server accepts it, each image is saved, uploaded and counted down through
 * pendingUploads, and the unit with its images returns in the result intent.
 */
package com.zensatra.superplan.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zensatra.superplan.R;
import com.zensatra.superplan.constant.IntentKey;
import com.zensatra.superplan.db.dao.PlanDetailDao;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.listener.UploadListener;
import com.zensatra.superplan.netdao.NetDao;
import com.zensatra.superplan.playlist.model.MyImages;
import com.zensatra.superplan.utils.DateUtil;
import com.zensatra.superplan.utils.EncodingConvert;
import com.zensatra.superplan.utils.FileUtil;
import com.zensatra.superplan.utils.IntentUtil;
import com.zensatra.superplan.utils.NetUtil;
import com.zensatra.superplan.utils.PhoneInfoUtil;
import app.util.AppPrefs2;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class AddHomePlanUnitActivity extends BaseActivity implements View.OnClickListener{
    private ImageView myplan_back;
    private EditText editText;
    private TextView send;
    private ListView myplansListView;
    private GridView gridView;
    private PhoneInfoUtil phoneInfoUtil;
    private ListViewAdapter listViewAdapter;
    private GridViewAdapter gridViewAdapter;
    /**
     * Request code for the album screen; onActivityResult matches on this value.
     */
    private final int REQUEST_RESULT_SELECT_ALBUM = 0;
    /**
     * Side length in pixels of each square grid cell, set in initView.
     */
    private int itemWidth = 0;
    private String plantitle;
    private String planId;
    /**
     * Open plans the user can post to; indexes here are what checkedIndex refers to.
     */
    private List<PlanDetail> planDetails = new ArrayList<PlanDetail>();
    private PlanDetailDao planDetailDao;
    private boolean isUploadSuccess=true;
    /**
     * Upload callbacks still outstanding; the screen finishes when it reaches zero.
     */
    private int pendingUploads;
    private ProgressDialog progressDialog;
    
    /**
     * Images picked for this unit, shared by the grid, the album result and the upload.
     */
    private List<MyImages> listData = new ArrayList<>(); 

    // BaseActivity.onCreate runs setContentView(), initView(), initData() and setListener() in turn.
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_home_myplan_edit);
    }

    @Override
    protected void initView() {
        phoneInfoUtil = new PhoneInfoUtil(this);
        DisplayMetrics disp = getResources().getDisplayMetrics();
        // A quarter of the screen width: on a 1080-pixel-wide screen each cell is 270 by 270.
        itemWidth = disp.widthPixels / 4;
        // initData reads the plans through this DAO and uses the views found below, so both must
        // be set here first.
        planDetailDao = new PlanDetailDao(this);
        findViews();
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
    }
    private void findViews() {
        myplan_back = findViewById(R.id.myplan_back);
        gridView = findViewById(R.id.myplan_edit_picture);
        editText = findViewById(R.id.myplan_edittext);
        send = findViewById(R.id.myplan_edittext_send);
        myplansListView = findViewById(R.id.activity_myplans);
    }

    @Override
    protected void initData(){
        gridViewAdapter = new GridViewAdapter();
        gridView.setAdapter(gridViewAdapter);
        listViewAdapter = new ListViewAdapter();
        // Loads every locally stored plan, then removes finished ones so only open plans can be
        // chosen.
        planDetails.addAll(planDetailDao.findAllPlanDetailList());
        removeCompletedPlan(planDetails);
        myplansListView.setAdapter(listViewAdapter);
        //添加监听事件
        send.setOnClickListener(this);
        myplan_back.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override    
    public void finish() {
        super.finish();
        // No enter animation; the closing screen plays popup_dismiss.
        overridePendingTransition(0, R.anim.popup_dismiss);
    }

    /**
     * This screen ignores every playback notification.
     */
    public void notifyCurrentSongMsg(String name, String singer, long album_id, int currentPos) {}

    public void notifySongPlaying() {
    }

    public void notifySongPause() {

    }
    /**
     * Lists the open plans as #title#. The row at checkedIndex shows a checked box on a dashed
     * background, and every other row is plain white with the box hidden. A tap makes that row the
     * single selection and redraws the list.
     */
    public class ListViewAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return planDetails.size();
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
            // A new row is inflated on each call; convertView is not reused.
            View view =  View.inflate(AddHomePlanUnitActivity.this, R.layout.activity_addhome_planunit_item, null);
            TextView textView = view.findViewById(R.id.activity_home_myplans_item);
            CheckBox checkBox = view.findViewById(R.id.activity_home_myplans_item_cb);
            PlanDetail planDetail = planDetails.get(position);
            textView.setText("#" + planDetail.getTitle() + "#");
            if(checkedIndex == position){
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(true);
                view.setBackgroundResource(R.drawable.dash_shape);
            }else {
                checkBox.setVisibility(View.GONE);
                checkBox.setChecked(false);
                view.setBackgroundColor(getResources().getColor(R.color.white));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {   
                    checkedIndex = position;
                    notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    /**
     * Index into planDetails of the chosen plan; -1 means none, and sending is then refused.
     */
    private int checkedIndex = -1;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myplan_back:
                finish();
                break;
            case R.id.myplan_edittext_send://send
                // Empty text is rejected first, then a missing plan choice; either one toasts and
                // stops before any request.
                String content = editText.getText().toString().trim();
                if(TextUtils.isEmpty(content)){
                    Toast.makeText(AddHomePlanUnitActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(checkedIndex == -1){
                    Toast.makeText(AddHomePlanUnitActivity.this, "选择你要发表到哪个计划", Toast.LENGTH_SHORT).show();
                    break;
                }
                //弹出进度条
                showProgressDialog();
                
                // The unit is filled from the chosen plan, the current time, the user ID and the
                // device name before any network call.
                planDetailUnit = new PlanDetailUnit();
                planId = String.valueOf(planDetails.get(checkedIndex).getPlanid());
                planDetailUnit.setTime(DateUtil.generateDateOfTime(System.currentTimeMillis()));
                planDetailUnit.setContent(content);
                planDetailUnit.setUserid(AppPrefs2.getUserId());
                planDetailUnit.setPlanid(Long.valueOf(planId));
                planDetailUnit.setPlantitle(planDetails.get(checkedIndex).getTitle());
                planDetailUnit.setFromdevice(phoneInfoUtil.getDeviceName());
                // The ID is the hash of the current milliseconds followed by the plan ID as text.
                // For example, 1000 ms and plan 42 give the string "100042". The int hash is
                // widened to long and may be negative.
                planDetailUnit.setPlanUnitId(Long.valueOf(("" + (System.currentTimeMillis() + planId)).hashCode()));

                // The server call runs 500 ms later on the main thread through the edit text's
                // handler. It reads the planDetailUnit field at that moment.
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestAddPlanUnitServer(planDetailUnit);
                    }
                }, 500);
                break;
            default:
                //do nothing
                break;
        }
    }

    private void showProgressDialog() {
        if(!this.isFinishing() && progressDialog ==null){
            // One dialog is created lazily and reused for later sends.
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("正在载入数据");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void closeProgressDialog(){
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }
    
    /**
     * Shows the picked images as square cells followed by one add tile. With 2 images, getCount is
     * 3: positions 0 and 1 are images and 2 is the tile.
     */
    public class GridViewAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return listData.size() + 1;
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0L;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView =  View.inflate(AddHomePlanUnitActivity.this, R.layout.activity_planunit_album_item, null);

            ImageView imageView = convertView.findViewById(R.id.planunit_album_item_image);
            final ImageView delete = convertView.findViewById(R.id.planunit_album_item_image_delete);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
            imageView.setLayoutParams(params);
            
            if(position < listData.size()){
                final MyImages image = listData.get(position);
                // Each bind decodes a thumbnail with compressUserIcon at 400; a null result leaves
                // the cell empty.
                Bitmap bitmap =  FileUtil.compressUserIcon(400, image.getPath());
                if(bitmap!=null){
                    imageView.setImageBitmap(bitmap);
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到大图页面
                        IntentUtil.toScannerActivity(AddHomePlanUnitActivity.this, listData, position);
                    }
                });
                
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the image captured when this cell was bound and redraws, so
                        // later cells move back by one.
                        listData.remove(image);
                        notifyDataSetChanged();
                    }
                });
            }else{
                imageView.setImageResource(R.drawable.bg_btn_addplan);
                delete.setVisibility(View.GONE);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the album in multi-select mode and passes how many images are
                        // already chosen; the picks return under REQUEST_RESULT_SELECT_ALBUM.
                        Intent intent = new Intent(AddHomePlanUnitActivity.this, MyAlbumActivity.class);
                        intent.putExtra(IntentKey.INTENT_SELECT_ALBUM_SINGLE, false);
                        intent.putExtra(IntentKey.HAVE_SELECTED_COUNT, listData.size());
                        startActivityForResult(intent, REQUEST_RESULT_SELECT_ALBUM);
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Built in onClick, then read by the delayed request, the image uploads and finishWithResult.
     */
    private PlanDetailUnit planDetailUnit;
    private void uploadImagesToServer() {
        // The counter is set to the full count before any upload starts. Each callback, success or
        // failure, lowers it by one, and the callback that brings it to zero finishes the screen.
        pendingUploads = listData.size();
        for (int j=0; j<listData.size(); j++){
            final MyImages image=listData.get(j);
            // Each image is re-encoded with compressUserIcon at 1200 and written into the app's
            // private images directory. The upload sends that saved copy, not the album file.
            Bitmap bitmap =  FileUtil.compressUserIcon(1200, image.getPath());
            String path = getDir("images", Context.MODE_PRIVATE).getPath();
            String displayname = image.getDisplayName();
            // Names with Chinese characters become their decimal hashCode. Other names over 64
            // characters keep only their second half: a 100-character name keeps its last 50, a
            // 65-character one its last 33.
            if(EncodingConvert.isContainsChinese(displayname)){
                displayname = "" + displayname.hashCode();
            }else{
                if(displayname.length()>64){
                    displayname = displayname.substring(displayname.length()/2);
                }
            }
            path = createSavePath(path, displayname);
            FileUtil.saveOutput(bitmap, path);
            // The image is tagged with user, plan and unit IDs, and its path is switched to the
            // saved copy; these values go back in the result.
            image.setUserid(AppPrefs2.getUserId());
            image.setPlanunitid(planDetailUnit.getPlanUnitId());
            image.setPlanid(planId);
            image.setPath(path);
            image.setCreatetime("" + System.currentTimeMillis());
            NetUtil.uploadImageFile(this, Long.valueOf(planId), planDetailUnit.getPlanUnitId(), image.getPath(), new UploadListener() {
                @Override
                public void uploadSuccess(String jsonstring) {
                    // Both server URLs are stored on the image before the count drops, so they are
                    // included when the result is built.
                    JSONObject jsonObject = JSON.parseObject(jsonstring);
                    String imageurl_1200 = jsonObject.getString("imageurl_1200");
                    String imageurl_400 = jsonObject.getString("imageurl_400");
                    image.setImageurl_1200(imageurl_1200);
                    image.setImageurl_400(imageurl_400);
                    if(--pendingUploads == 0){
                        finishWithResult();
                    }
                }

                @Override
                public void uploadFailed() {
                    // A failure toasts but still counts down. The screen therefore finishes and
                    // returns the unit even when some uploads failed, and those images carry no
                    // URLs.
                    isUploadSuccess = false;
                    Toast.makeText(AddHomePlanUnitActivity.this, "图片发布失败，请重新发送", Toast.LENGTH_SHORT).show();
                    if(--pendingUploads == 0){
                        finishWithResult();
                    }
                }
            });
        }
    }

    private String createSavePath(String path, String displayname) {
        return path + File.separator + displayname;
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // Turns the picked images into the unit's image list with MyImages.toImages and returns
        // the unit under INTENT_EXTAR_PLANUNIT with result code 0.
        planDetailUnit.setImagelist(MyImages.toImages(listData));
        intent.putExtra(IntentKey.INTENT_EXTAR_PLANUNIT, planDetailUnit);
        setResult(0, intent);
        closeProgressDialog();
        finish();
    }

    private void requestAddPlanUnitServer(final PlanDetailUnit planDetailUnit) {
        NetDao.addNewPlanUnitRequest(planDetailUnit, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any code other than 1, including a missing one read as 0, closes the dialog and
                // toasts the server message, leaving the screen open to try again.
                JSONObject jsonObject = JSON.parseObject(response);
                int code = jsonObject.getIntValue("code");
                String msg = jsonObject.getString("message");
                if(code == 1){
                    // Images are uploaded only after the server accepts the unit. The result is
                    // set and the screen finishes once every upload callback has arrived.
                    if(listData.isEmpty()){
                        finishWithResult();
                    }else{
                        uploadImagesToServer();
                    }
                }else{
                    closeProgressDialog();
                    Toast.makeText(AddHomePlanUnitActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure closes the dialog and toasts, and nothing is uploaded.
                error.printStackTrace();
                closeProgressDialog();
                Toast.makeText(AddHomePlanUnitActivity.this, "发布失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_RESULT_SELECT_ALBUM:
                // Any result that carries data appends its images, whatever the result code; the
                // local listData here shadows the field.
                if(data != null){
                    List<MyImages> listData = data.getParcelableArrayListExtra(IntentKey.INTENT_ALBUM_IMAGES);
                    this.listData.addAll(listData);
                    gridViewAdapter.notifyDataSetChanged();
                }
                break;
            default:
                //nothing
                break;
        }
    }

    private void removeCompletedPlan(List<PlanDetail> planDetailList) {
        try {
            // Walks backward so removing an element does not shift the ones still to be checked.
            for (int i=planDetailList.size()-1; i>=0; i--){
                PlanDetail planDetail = planDetailList.get(i);
                // A plan is removed when daysBetween of its end time and today's date as
                // yyyy-MM-dd is positive; the meaning of the sign comes from DateUtil.
                int day = DateUtil.daysBetween(planDetail.getEndtime(), DateUtil.generateTime(System.currentTimeMillis(), "yyyy-MM-dd"));
                if(day>0){
                    planDetailList.remove(planDetail);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
    }
}

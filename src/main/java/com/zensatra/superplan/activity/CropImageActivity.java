/*
 * Crops a bitmap that is handed over through the static IntentKey.cropBitmap field. setContentView
 * reads the field, clears it, shows the image, and runs cropSetupTask, which posts the creation of
 * one centered crop box to the main looper. Confirming copies the box's region into a new bitmap,
 * writes it back to the field and finishes. Cancelling just finishes, and onDestroy clears the
 * field unless a result was saved.
 */
package com.zensatra.superplan.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.zensatra.superplan.R;
import com.zensatra.superplan.widget.cropview.CropImageView;

import com.zensatra.superplan.constant.IntentKey;

/**
 * Bitmaps pass in and out through the static IntentKey.cropBitmap. The source is read
 * from it, and the cropped result is written back to it.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * handler
     */
    private final Handler handler = new Handler();
    /**
     * 主要的裁剪控件
     */
    private CropImageView cropView;
    /**
     * 当前原始图片的bitmap
     */
    private Bitmap sourceBitmap;
    /**
     * 当前裁剪完毕后的bitmap
     */
    private Bitmap croppedBitmap;

    /**
     * 裁剪结果是否保留透明通道
     */
    private boolean transparentBackground = false;

    /**
     * 取消裁剪按钮
     */
    private ImageView closeButton;
    /**
     * 图片裁剪确认按钮
     */
    private TextView confirmButton;

    /**
     * 裁剪框的高宽比
     */
    private float aspectRatio = 1.0f;

    /**
     * 缓存当前裁剪比列的cropbox对象
     */
    private com.zensatra.superplan.widget.cropview.CropBox cropBox;

    /**
     * 标志当前裁剪后的set图片结果已经缓存完毕
     */
    private boolean resultSaved=false;


    /**
     * Left empty because all view lookup and bitmap setup happens in setContentView.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel_crop:
                finish();
                break;
            case R.id.bt_commit_crop:
                // saveCrop finishes the activity when a box exists; when there is none it returns
                // at once and the screen stays open.
                cropView.confirmCrop();
                saveCrop();
                cropView.invalidate();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When a result was saved, the cropped bitmap stays in the field for the caller to read.
        if (!resultSaved)
            //清空被裁剪的图片。
            IntentKey.cropBitmap=null;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_crop_img);
        cropView = findViewById(R.id.crop_imageView);
        closeButton = findViewById(R.id.bt_cancel_crop);
        confirmButton = findViewById(R.id.bt_commit_crop);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        sourceBitmap=IntentKey.cropBitmap;
        //获取之后立刻清空数据。
        IntentKey.cropBitmap=null;
        cropView.setShow(true);
        cropView.setBitmap(sourceBitmap, true);
        // Called directly on the main thread; the box itself is added in a posted runnable that
        // runs after this method returns.
        cropSetupTask.run();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {

    }

    /**
     * 保存裁剪的bitmap，并返回
     */
    private void saveCrop() {
        // cropBox stays null until the posted setup has run and produced exactly one box.
        if (cropBox == null)
            return;
        Rect cropRect = cropBox.getCropRect();
        int width = cropRect.width();
        int height = cropRect.height();
        // transparentBackground is false, so RGB_565 is used: two bytes per pixel and no alpha
        // channel.
        croppedBitmap = Bitmap.createBitmap(width, height,
                transparentBackground ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

        Canvas c = new Canvas(croppedBitmap);
        Rect dstRect = new Rect(0, 0, width, height);
        // The source and destination rects are the same size, so pixels are copied 1:1; for
        // example, cropRect (100,200)-(500,600) gives a 400x400 bitmap.
        c.drawBitmap(sourceBitmap, cropRect, dstRect, null);
        //标记当前裁剪的bitmap已经保存
        resultSaved=true;
        IntentKey.cropBitmap=croppedBitmap;
        finish();
    }


    /**
     * 裁剪控件的初始化的任务以及额外的settings
     */
    Runnable cropSetupTask = new Runnable() {
        Matrix imageMatrix;

        /**
         * 创建初始裁剪框并添加到裁剪控件
         */
        private void applyCropBox() {
            // This local shadows the cropBox field, which is only assigned later from
            // cropView.cropBoxes.
            com.zensatra.superplan.widget.cropview.CropBox cropBox = new com.zensatra.superplan.widget.cropview.CropBox(cropView);
            // The box cannot shrink below 20% of the bitmap width, for example 200 px for a 1000
            // px wide image.
            cropBox.setMinSize(sourceBitmap.getWidth() * .2f);
            int bitmapWidth = sourceBitmap.getWidth();
            int bitmapHeight = sourceBitmap.getHeight();
            Rect displayedImageRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
            // The box is centered and uses integer division. For a 1000x800 bitmap, cropWidth =
            // 800*4/5 = 640, cropHeight = 640 with ratio 1.0, x = 180 and y = 80, giving
            // (180,80)-(820,720).
            int cropWidth = Math.min(bitmapWidth, bitmapHeight) * 4 / 5;
            int cropHeight = (int) (cropWidth * aspectRatio);
            int x = (bitmapWidth - cropWidth) / 2;
            int y = (bitmapHeight - cropHeight) / 2;
            RectF initialCropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            //设置裁剪box
            cropBox.setup(imageMatrix, displayedImageRect, initialCropRect, transparentBackground, false);
            cropView.addCropBox(cropBox);
        }

        public void run() {
            // The matrix is read synchronously, before the box creation is posted.
            imageMatrix = cropView.getImageMatrix();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyCropBox();
                    cropView.invalidate();
                    // The field is set only when exactly one box exists; otherwise it stays null
                    // and confirming does nothing.
                    if (cropView.cropBoxes.size() == 1) {
                        cropBox = cropView.cropBoxes.get(0);
                        cropBox.setFocus(true);
                    }
                }
            });
        }
    };
}

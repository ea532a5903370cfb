/*
 * Shows a swipeable full-screen viewer over the MyImage list from the albumImages extra, opening
 * at albumImagesIndex, and can save the visible image. initView reads the extras and inflates one
 * page view per image into pageViews, and PictureAdapter reuses those views each time a page is
 * built. Each page loads through Glide: GIFs go to a GifImageView, and other images are downloaded
 * to a file and shown zoomable in a SubsamplingScaleImageView. currentIndex follows page
 * selection, so the download menu saves the page on screen after storage permission and then asks
 * the media scanner to index the file.
 */
package com.zensatra.superplan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RecoverySystem;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.decoder.CompatDecoderFactory;
import com.davemorrissey.labs.subscaleview.decoder.SkiaImageDecoder;
import com.yanzhenjie.permission.AndPermission;
import app.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.zensatra.superplan.R;
import com.zensatra.superplan.db.model.MyImage;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.utils.okglide.OkGlideHelper;
import com.zensatra.superplan.widget.ProgressBarCircle;

import callback.ImageCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import app.util.BitmapFileWriter;
import app.util.FileUploader;
import app.util.AppInfoHelper;
import app.util.NoteDialogs;
import app.util.UiHelper;

import api.constants.IntentExtras;

public class ScannerPictureActivity extends BaseActivity {
    private ViewPager viewPager;
    private PictureAdapter pagerAdapter;
    private List<MyImage> images;
    private ActionBar actionBar;
    /**
     * Page opened first, read from albumImagesIndex. It defaults to 0.
     */
    private int startIndex = 0;
    /**
     * Updated in onPageSelected and read by saveCurrentImage to choose which image to save.
     */
    private int currentIndex = 0;

    /**
     * 缓存每一页的视图
     */
    private List<View> pageViews = new ArrayList<>();

    /**
     * A grant runs saveCurrentImage. A denial shows a prompt whose button opens the app's system
     * settings.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            saveCurrentImage();
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            NoteDialogs.showPermissionPrompt(ScannerPictureActivity.this,
                    "保存图片需要用到手机存储权限，请授予必要的权限以正常使用保存图片功能",
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            AppInfoHelper.openAppSettings(ScannerPictureActivity.this);
                        }
                    });
        }
    };

    /**
     * Set in initData, and the download menu reads it for both the permission check and the
     * request.
     */
    private String[] permissions;

    /**
     * Views are inflated up front so each position keeps a fixed view. A null list leaves
     * pageViews empty.
     */
    private void createPageViews() {
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                View view = View.inflate(this, R.layout.activity_scanner_item_layout, null);
                pageViews.add(view);
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_scanner_layout);
    }

    @Override
    protected void setListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                currentIndex = i;
                // The title is 1-based, so selecting index 2 of 5 images shows 3/5.
                actionBar.setTitle((i + 1) + "/" + images.size());
            }
        });
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        // Kept so onPageSelected can update the title. The title below reads images and
        // startIndex, so initView has to have run before this.
        this.actionBar = actionBar;
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle((startIndex + 1) + "/" + images.size());
    }

    @Override
    protected void initView() {
        // images must be read before createPageViews and setAdapter, because both size themselves
        // from it. setCurrentItem comes after setAdapter so the pager has pages to move to.
        images = getIntent().getParcelableArrayListExtra(IntentExtras.albumImages);
        createPageViews();
        viewPager = findViewById(R.id.vp_pager);
        pagerAdapter = new PictureAdapter();
        viewPager.setAdapter(pagerAdapter);
        startIndex = getIntent().getIntExtra(IntentExtras.albumImagesIndex, 0);
        currentIndex = startIndex;
        viewPager.setCurrentItem(startIndex);
    }

    @Override
    protected void initData() {
        // API 33 and above checks the media-specific read permissions. Older versions check the
        // external storage read and write pair.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{
                    "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES"
            };
        } else {
            permissions = new String[]{
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"
            };
        }
    }

    class PictureAdapter extends PagerAdapter {

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the view. It stays in pageViews, and instantiateItem re-adds it and
            // starts a new load.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return images != null ? images.size() : 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @SuppressLint("CheckResult")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Returns the cached view for this position instead of inflating one. The returned
            // object is that view, which matches the identity test in isViewFromObject.
            View view = pageViews.get(position);
            SubsamplingScaleImageView imageView = view.findViewById(R.id.img_scanner_pager);
            ImageView gifImageView = view.findViewById(R.id.gifImageView);
            ProgressBarCircle progressBar = view.findViewById(R.id.progbar);
            MyImage image = images.get(position);
            String imageURL;
            boolean isUseCustomImage;
            // Tall images take the custom scale path when width divided by height is below 0.5;
            // for example, 400 by 1000 gives 0.4. Empty sizes and non-numeric text give false. A
            // height of "0" gives infinity, which also gives false.
            try {
                isUseCustomImage = !TextUtils.isEmpty(image.getWidth()) && !TextUtils.isEmpty(image.getHeight()) && (Float.parseFloat(image.getWidth()) / Float.parseFloat(image.getHeight()) < 0.5f);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                isUseCustomImage = false;
            }


            imageURL = image.getImageurl_big();
            if (TextUtils.isEmpty(imageURL)) {
                imageURL="file://" + images.get(position).getPath();
            }
            // Progress is posted to the UI thread before the bar is updated, and it is multiplied
            // by 3.6, so 50 becomes 180 and 100 becomes 360.
            OkGlideHelper.addProgressListener(imageURL,new RecoverySystem.ProgressListener() {
                @Override
                public void onProgress(int progress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) {
                                progressBar.setProgress(progress * 3.6f);
                            }
                        }
                    });
                }
            });

            // Any URL that contains .gif uses the GIF view. The progress bar is hidden whether the
            // load succeeds or fails.
            if (!TextUtils.isEmpty(imageURL) && imageURL.contains(".gif")) {
                gifImageView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                Glide.with(ScannerPictureActivity.this).load(imageURL).into(new DrawableImageViewTarget(gifImageView) {

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        super.onResourceReady(drawable, transition);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                gifImageView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                //设置双击放大的动画时长
                imageView.setDoubleTapZoomDuration(200);
                //设置缩放
                imageView.setZoomEnabled(true);
                //设置最小显示dpi，决定最大放大倍数
                imageView.setMinimumDpi(50);
                //去除快速放大功能
                imageView.setQuickScaleEnabled(false);
                //设置位图解码器
                imageView.setBitmapDecoderFactory(new CompatDecoderFactory<>(SkiaImageDecoder.class, Bitmap.Config.ARGB_8888));

                // Copied into a final local so the Glide target below can capture it.
                boolean finalIsUseCustomImage = isUseCustomImage;

                // downloadOnly hands back a File instead of a decoded bitmap, and the tiling view
                // then reads the image from that file's URI.
                Glide.with(ScannerPictureActivity.this).load(imageURL).downloadOnly(new ViewTarget<SubsamplingScaleImageView, File>(imageView) {

                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        progressBar.setVisibility(View.GONE);
                        imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                        // For tall images, the full bitmap is decoded only to read its width and
                        // is then recycled. The scale fits the screen width: a 1080-pixel screen
                        // and a 400-pixel image give 2.7, aimed at source point (0,0), and
                        // double-tap zooms to that same scale.
                        if (finalIsUseCustomImage) {
                            Bitmap bitmap = BitmapFactory.decodeFile(resource.getPath());
                            float y = (float) CommonUtils.getScreenWidth(ScannerPictureActivity.this) / bitmap.getWidth();
                            imageView.setScaleAndCenter(y, new PointF(0, 0));
                            imageView.setMinScale(1);
                            imageView.setDoubleTapZoomScale(y);
                            bitmap.recycle();
                        }
                    }
                });
            }


            // The view is attached to the pager and returned as the page object. A tap on either
            // image view closes the viewer.
            container.addView(view);
            //添加单击关闭功能
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            gifImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            return view;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    /**
     * Called after either save path has written the file, so the new image can be indexed.
     */
    public void onImageSaved(File imageFile, String fileName) {
        updatePhotoMedia(imageFile);
    }

    private void updatePhotoMedia(File imageFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri localUri = Uri.fromFile(imageFile);
        intent.setData(localUri);
        sendBroadcast(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_download_img, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.download_img) {
            // If permission is already held, the request runs straight through to onGranted.
            // Otherwise the explanation dialog comes first, and its button starts the request.
            if (AndPermission.hasPermissions(this, permissions)) {
                requestStoragePermission();
            } else {
                NoteDialogs.showStoragePermissionDialog(this, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        requestStoragePermission();
                    }
                });

            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void requestStoragePermission() {
        // The rationale step continues at once. Results go to permissionListener with request code
        // 500.
        AndPermission.with(this)
                .runtime()
                .permission(permissions)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> data, RequestExecutor rationale) {
                        rationale.execute();
                    }
                })
                .onGranted(data -> permissionListener.onSucceed(500, data))
                .onDenied(data -> permissionListener.onFailed(500, data))
                .start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Saves the image at currentIndex from getImageurl_big(), or from its local path when that URL
     * is empty. An index out of range or a null list saves nothing.
     */
    private void saveCurrentImage() {
        MyImage myImage = null;
        if (images != null) {
            if (currentIndex < images.size()) {
                myImage = images.get(currentIndex);
            }
        }
        if (myImage != null) {
            // The target path is the save-directory string joined directly to the display name.
            // Each callback in both branches closes this progress dialog.
            showBaseProgressDialog("保存中...");
            BitmapFileWriter writer = new BitmapFileWriter();
            String imageUrl = myImage.getImageurl_big();
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = "file://" + myImage.getPath();
            }
            // GIFs are written by downloadGif straight to the path. Other images come back as a
            // Bitmap and are written here; a null bitmap only closes the dialog and shows no
            // message.
            if (imageUrl.endsWith(".gif")) {
                MyImage finalMyImage = myImage;
                FileUploader.downloadGif(this, imageUrl, writer.getSaveDir() + myImage.getDisplayName(), new ImageCallback() {
                    @Override
                    public void onFailed() {
                        closeBaseProgressDialog();
                        UiHelper.showToast("保存失败");
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        closeBaseProgressDialog();
                        UiHelper.showToast("保存成功,图片存放在 " + writer.getSaveDir());
                        onImageSaved(new File(writer.getSaveDir() + finalMyImage.getDisplayName()), finalMyImage.getDisplayName());
                    }
                });
            } else {
                MyImage finalMyImage = myImage;
                FileUploader.download(this, imageUrl, new ImageCallback() {
                    @Override
                    public void onFailed() {
                        closeBaseProgressDialog();
                        UiHelper.showToast("保存失败");
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        closeBaseProgressDialog();
                        if (bitmap != null) {
                            BitmapFileWriter.save(bitmap, writer.getSaveDir() + finalMyImage.getDisplayName());
                            UiHelper.showToast("保存成功,图片存放在 " + writer.getSaveDir());
                            onImageSaved(new File(writer.getSaveDir() + finalMyImage.getDisplayName()), finalMyImage.getDisplayName());
                        }

                    }
                });
            }
        }

    }
}

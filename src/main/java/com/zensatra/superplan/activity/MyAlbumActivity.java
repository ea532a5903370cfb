/*
 * Lets the user pick photos from the device's MediaStore in a grid and returns the picked ones to
 * the caller. On API 23 and above, images load only after storage permission, which goes through
 * an explanation dialog and an AndPermission request; older versions load them at once.
 * ImageAdapter keeps the selected grid positions. The OK menu item maps those positions back to
 * MyImage entries and finishes with result code 0 and the list in the albumImages extra.
 */
package com.zensatra.superplan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yanzhenjie.permission.AndPermission;
import app.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.zensatra.superplan.R;
import com.zensatra.superplan.db.model.MyImage;

import java.util.ArrayList;
import java.util.List;

import adapter.ImageAdapter;
import api.constants.IntentExtras;
import app.util.AppInfoHelper;
import app.util.NoteDialogs;

public class MyAlbumActivity extends BaseActivity implements View.OnClickListener {

    private GridView imageGrid;

    /**
     * Newest-first list from loadImages. Grid positions from the adapter index into it, so it has
     * to match what was last passed to setImages.
     */
    List<MyImage> images;

    /** Read by MyAlbumGridAdapter: while set, only cached bitmaps are shown. */
    public static boolean isInit;

    private ImageAdapter imageAdapter;

    /**
     * A grant loads and shows the images. A denial shows a prompt whose button opens the app's
     * system settings.
     */
    private PermissionListener permissionListener;

    private String[] permissions;

    /**
     * Number of images the caller already holds, read from haveSelectedCount. It lowers the
     * adapter's selection limit.
     */
    public int alreadySelectedCount = 0;

    @Override
    protected void setContentView() {
        // Built before anything else because the permission request started from the end of this
        // method reports to it.
        permissionListener = new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantedPermissions) {
                images = loadImages();
                imageAdapter.setImages(images);
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                NoteDialogs.showPermissionPrompt(MyAlbumActivity.this,
                        "使用相册需要用到手机存储权限，请授予必要的权限以正常使用相册功能",
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(
                                    @NonNull MaterialDialog dialog,
                                    @NonNull DialogAction which) {
                                AppInfoHelper.openAppSettings(MyAlbumActivity.this);
                            }
                        });
            }
        };
        setContentView(R.layout.activity_myalbum_layout);
        imageGrid = findViewById(R.id.album_gridview);

        // Single selection is the default when the caller sends no flag.
        boolean selectSingle = getIntent().getBooleanExtra(IntentExtras.selectAlbumSingle,true);
        alreadySelectedCount = getIntent().getIntExtra(IntentExtras.haveSelectedCount,0);

        imageAdapter = new ImageAdapter(this, selectSingle,imageGrid);
        // The limit is six images in total, so 2 already selected leaves a limit of 4.
        imageAdapter.maxCount = 6 - alreadySelectedCount;
        imageGrid.setAdapter(imageAdapter);

        // API 33 and above uses the media-specific read permissions. Older versions use the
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
        // Below API 23, permissions are granted at install, so the images load directly without a
        // request.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            images = loadImages();
            imageAdapter.setImages(images);
        } else {
            checkStoragePermission();
        }
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("选择图片");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_album, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.menu_ok) {
            // Selected positions are turned into MyImage objects in the adapter's order. An empty
            // selection still returns an empty list.
            List<Integer> indexs = imageAdapter.getSelectedPositions();
            ArrayList<MyImage> tempImages = new ArrayList<>();
            for (int j = 0; j < indexs.size(); j++) {
                int index = indexs.get(j);
                tempImages.add(images.get(index));
            }

            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(IntentExtras.albumImages, tempImages);
            // Result code 0 carries the list, and the caller reads it from albumImages.
            setResult(0, intent);
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onRationaleConfirmed(
            @NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        requestStoragePermission();
    }

    private void requestStoragePermission() {
        // The rationale step continues at once, because the storage dialog has already explained
        // the request. Results go to permissionListener with request code 500.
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

    @SuppressLint("NewApi")
    private void checkStoragePermission() {
        // If permission is already granted, the images load straight away. Otherwise the dialog's
        // confirm button leads through onRationaleConfirmed to the runtime request.
        if (AndPermission.hasPermissions(this, permissions)) {
            images = loadImages();
            imageAdapter.setImages(images);
        } else {
            NoteDialogs.showStoragePermissionDialog(this, this::onRationaleConfirmed);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public List<MyImage> loadImages() {
        // Queries all columns (null projection) with no filter, sorted by DATE_ADDED descending so
        // the newest image comes first. A null cursor gives an empty list.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        List<MyImage> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing.
                // Width and height are kept as strings and may be null or empty, which
                // ScannerPictureActivity treats as an unknown size.
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String width = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
                String height = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));

                MyImage image = new MyImage();
                image.setDisplayName(name);
                image.setPath(path);
                image.setWidth(width);
                image.setHeight(height);
                list.add(image);
            }
            cursor.close();
        }

        return list;
    }
}

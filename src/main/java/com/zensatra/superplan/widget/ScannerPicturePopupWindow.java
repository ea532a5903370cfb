package com.zensatra.superplan.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.Map;

/**
 * Full-screen viewer for a post's pictures, opened from a thumbnail in a list. It pages through
 * all of them: the tapped one shows the given bitmap, the others the picture their thumbnail
 * shows. A tap closes it; "n/total" tells where the user is.
 */
public class ScannerPicturePopupWindow extends PopupWindow {

    private final Context context;
    private final View parent;
    private final ViewPager pager;
    private final TextView indexView;

    public ScannerPicturePopupWindow(Context context, View parent) {
        super(new FrameLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.context = context;
        this.parent = parent;
        FrameLayout root = (FrameLayout) getContentView();
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPager(context);
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));
        indexView = new TextView(context);
        indexView.setTextColor(Color.WHITE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        indexView.setPadding(pad, pad, pad, pad);
        root.addView(indexView, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * @param imageViews the thumbnails shown so far, by position
     * @param bitmap     the picture of the tapped thumbnail, or null
     * @param images     all pictures of the post
     * @param position   the tapped one
     */
    public void showScannerPictureWindow(Map<Integer, ImageView> imageViews, Bitmap bitmap, List<?> images, int position) {
        final int count = images.size();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int i) {
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageView thumb = imageViews.get(i);
                if (i == position && bitmap != null) image.setImageBitmap(bitmap);
                else if (thumb != null) image.setImageDrawable(thumb.getDrawable());
                image.setOnClickListener(v -> dismissPopupWindow());
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int i, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                indexView.setText((i + 1) + "/" + count);
            }
        });
        pager.setCurrentItem(position, false);
        indexView.setText((position + 1) + "/" + count);
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void dismissPopupWindow() {
        if (isShowing()) dismiss();
    }
}

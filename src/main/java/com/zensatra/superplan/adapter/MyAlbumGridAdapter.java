/*
 * Shows album images in a three-column grid, either as a single picker that returns the tapped
 * image's path to the calling activity or as a multi-select grid capped at MAXPICTURE checked
 * items. The selection lives in selectPosition as adapter positions, kept in step with each row's
 * check box and reported with the current count to an optional CheckChangeListener. Bitmaps come
 * from FileUtil, which may answer later through albumBitmapCallBack, or only from BitmapCache when
 * MyAlbumActivity.isInit is set.
 */
package com.zensatra.superplan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import androidx.fragment.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.MyAlbumActivity;
import com.zensatra.superplan.playlist.model.MyImages;
import com.zensatra.superplan.utils.BitmapCache;
import com.zensatra.superplan.utils.FileUtil;
import com.zensatra.superplan.utils.IntentUtil;

import java.util.ArrayList;
import java.util.List;

public class MyAlbumGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyImages> images;
	private int itemWidth = 0;
	private GridView gridView;
	private int margin = 0;
	private CheckChangeListener checkChangeListener;
	/**
	 * Positions of checked images in check order, without duplicates; getSelectPosition hands out
	 * this live list.
	 */
	private List<Integer> selectPosition = new ArrayList<Integer>();
	private boolean isSingle = true;

	public List<Integer> getSelectPosition() {
		return selectPosition;
	}
	public interface CheckChangeListener {
		void onCheckedChanged(boolean isChecked, int count);
	}

	public MyAlbumGridAdapter(Context context, boolean isSingle, GridView gridview,
			List<MyImages> images) {
		this.mContext = context;
		this.gridView = gridview;
		this.images = images;
		DisplayMetrics disp = mContext.getResources().getDisplayMetrics();
		// Each cell is one third of the screen width before margins, so a 1080-pixel-wide screen
		// gives 360-pixel squares.
		this.itemWidth = disp.widthPixels / 3;
		this.margin = mContext.getResources().getDimensionPixelSize(R.dimen.album_item_margin);
		this.isSingle = isSingle;
	}

	public void setOnCheckChangeListener(CheckChangeListener checkChangeListener) {
		this.checkChangeListener = checkChangeListener;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	public int MAXPICTURE = 6;

	@Override
	public View getView(final int position, View view, final ViewGroup viewGroup) {
		if (view == null) {
			view = View.inflate(mContext, R.layout.activity_album_item, null);
		}
		final ImageView imageView = view.findViewById(R.id.album_item_image);
		final CheckBox checkBox = view.findViewById(R.id.album_item_checkbox);
		if (isSingle) {
			checkBox.setVisibility(View.GONE);
		} else {
			// The listener for this position is set before the setChecked calls below. That way,
			// syncing a recycled box fires the listener of the row now shown, not the one it
			// showed before.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
							if (!isChecked) {
								for (int i = 0; i < selectPosition.size(); i++) {
									if (position == selectPosition.get(i)) {
										// remove(int) removes by index, which is why the loop
										// finds the index first instead of passing the position
										// itself.
										selectPosition.remove(i);
										break;
									}
								}
							} else {
								if (selectPosition.size() < MAXPICTURE) {
									if (!selectPosition.contains(position)) {
										selectPosition.add(position);
									}
								} else {
									// At the cap, a new position is refused and its box unchecked,
									// which re-enters this listener with isChecked false and
									// removes nothing; an already selected position is left alone.
									if (!selectPosition.contains(position)) {
										Toast.makeText(mContext, "最多只能选择6张照片", Toast.LENGTH_SHORT).show();
										checkBox.setChecked(false);
									}
								}
							}
							if (checkChangeListener != null) {
								checkChangeListener.onCheckedChanged(isChecked, selectPosition.size());
							}
						}
					});
			if (selectPosition.contains(position)) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
		params.setMargins(margin, margin, margin, margin);
		imageView.setLayoutParams(params);
		final MyImages myImages = images.get(position);
		// The path tag lets albumBitmapCallBack find this view later. Once the row is rebound to
		// another image the tag changes, and a late bitmap for the old path is not applied.
		imageView.setTag(myImages.getPath());
		if(!MyAlbumActivity.isInit){
			Bitmap bitmap = FileUtil.getAlbumBitmap(mContext, myImages,
					albumBitmapCallBack);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				
			}
		}else{
			Bitmap bitmap = BitmapCache.getInstance().getBitmap(myImages.getPath());
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}else{
				imageView.setImageResource(R.drawable.gray_shape);
			}
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Single mode needs mContext to be a FragmentActivity: it sets the image path
					// as the result data with RESULT_CANCELED and closes the screen. Multi mode
					// opens the scanner over the whole list at this position.
					if(isSingle){
						Intent intent = new Intent();
						Uri uri = Uri.parse(myImages.getPath());
						intent.setData(uri);
						((FragmentActivity) mContext).setResult(
								Activity.RESULT_CANCELED, intent);
						((FragmentActivity) mContext).finish();
					}else{
						IntentUtil.toScannerActivity(mContext, images, position);
					}
			}
		});
		return view;
	}

	private FileUtil.AlbumBitmapCallBack albumBitmapCallBack = new FileUtil.AlbumBitmapCallBack() {
		@Override
		public void setImageViewBitmap(Bitmap bmp, String imagePath) {
			ImageView imageView = (ImageView) gridView.findViewWithTag(imagePath);
			if (imageView != null) {
				imageView.setImageBitmap(bmp);
			}
		}
	};
}

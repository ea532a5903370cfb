/*
 * Animates an image popup between a thumbnail's on-screen rectangle and a full-width, vertically
 * centred view by rewriting the size and margins of one RelativeLayout, one frame at a time.
 * show() loads the thumbnail bitmap and derives the full-width height and centring offset. It
 * records the thumbnail rectangle in targetParams, computes per-frame deltas, then posts
 * ExitAnimator, which shrinks the layout back to that rectangle and dismisses the popup.
 * EnterAnimator runs the opposite growth and ends by filling the height below the status bar and
 * showing title and hint. Both animators repost themselves through the enterAnimator/exitAnimator
 * fields and share frameCount, the remainders and the animating flag.
 */
package com.zensatra.superplan.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.db.model.MyImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.BitmapFileWriter;
import app.util.ImageCache;

/**
 * 图片预览popup
 */
public class ImagePreviewPopup {
	/**
	 * Subtracted from screen y coordinates and from the available height, so positions are
	 * relative to the area below the status bar.
	 */
	private final int statusBarHeight;// 状态栏高度
	public PopupWindow popupWindow;

	private Context context;
	private TextView title;
	private ImageCache bitmapLoader;
	private int screenHeight;
	/**
	 * currentIndex must be a valid index into images and a key of mViewMap when show() runs.
	 */
	private List<MyImage> images = new ArrayList<MyImage>();
	private int currentIndex = 0;
	private DisplayMetrics displayMetrics;

	/**
	 * Bitmap width divided by height, or 1 when no bitmap was loaded; mMeasuredHeight is derived
	 * from it.
	 */
	float aspectRatio = 0; /* 宽高比 */
	/**
	 * Set by every animation frame and cleared only by the end listeners; while true, show()
	 * returns at once.
	 */
	private boolean animating = false; /* 动画执行标志 */

	/**
	 * Thumbnail rectangle, as size plus margins below the status bar, that ExitAnimator shrinks
	 * toward; filled by applyStartPosition.
	 */
	private RelativeLayout.LayoutParams targetParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

	private TextView hint;
	private int mScreenWidth;
	private int mMeasuredHeight;
	/**
	 * Deltas are each axis's full per-frame step before easing. Remainders carry the fractional
	 * pixel lost when a position is truncated to int into the next frame.
	 */
	float widthDelta = 0, widthRemainder = 0, heightDelta = 0,
			heightRemainder = 0, topDelta = 0, topRemainder = 0, leftDelta = 0,
			leftRemainder = 0;
	/**
	 * Top margin that centres the full-width image vertically, never negative.
	 */
	int topOffset = 0;
	private int availableHeight = 0;

	RelativeLayout imageLayout;

	private List<View> viewCollects = new ArrayList<View>();
	/**
	 * Set to null when the exit animation finishes, so it must be assigned again before the next
	 * show().
	 */
	private Map<Integer, ImageView> mViewMap;
	/**
	 * Screen x/y written by getViewParams and read later by applyStartPosition, so those calls
	 * must keep that order.
	 */
	private int[] location = new int[2];

	public ImagePreviewPopup(Context context, View anchor) {
		this.context = context;
		this.displayMetrics = context.getResources().getDisplayMetrics();
		// context must already be assigned, since getStatusBarHeight reads its resources.
		this.statusBarHeight = getStatusBarHeight();
		bitmapLoader = new ImageCache(context);
		new BitmapFileWriter();

		// 获取屏幕高度
		screenHeight = displayMetrics.heightPixels;

	}

	/**
	 * 缓存图片索引
	 */
	private int cachedIndex = -1;

	/**
	 * 为所有图片视图设置缩放类型
	 */
	private void applyScaleType(ImageView.ScaleType scaleType) {
		// Each collected view must contain an imgView child, or setScaleType is called on null.
		for (int i = 0; i < viewCollects.size(); i++) {
			View view = viewCollects.get(i);
			ImageView imageView = view.findViewById(R.id.imgView);
			imageView.setScaleType(scaleType);
		}
	}

	private RelativeLayout.LayoutParams getViewParams(ImageView imageView1) {
		// Saves the thumbnail's screen position in the shared location array.
		imageView1.getLocationOnScreen(location);
		int width = 0;
		int height = 0;
		RelativeLayout.LayoutParams temp = (RelativeLayout.LayoutParams) imageView1
				.getLayoutParams();// 获取ImageView上的布局参数
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				temp.width, temp.height);// 使用ImageView的布局参数创建新的RelativeLayout布局参数
		// MATCH_PARENT and WRAP_CONTENT are negative, so in those cases, or when either side is
		// zero, both sides take the measured size.
		if (params.width <= 0 || params.height <= 0) {// 如果ImageView布局参数中的宽度或高度不合法
			width = imageView1.getWidth();// 获取ImageView控件的实际宽度
			height = imageView1.getHeight();// 获取ImageView控件的实际高度
			params.width = width;// 使用ImageView控件的实际宽度作为布局宽度
			params.height = height;// 使用ImageView控件的实际高度作为布局高度
		}
		return params;
	}

	private void applyBitmap(Bitmap bitmap) {
		if (null != bitmap) {
			// Example: an 800x600 bitmap gives 1.333; on a 1080px wide screen mMeasuredHeight
			// becomes 810.
			aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
		} else {
			aspectRatio = 1;
		}
		mScreenWidth = displayMetrics.widthPixels;
		mMeasuredHeight = (int) (mScreenWidth / aspectRatio);
		if (availableHeight > screenHeight) {
			availableHeight = screenHeight;
		}
		// The top offset to center vertically
		topOffset = (availableHeight - statusBarHeight - mMeasuredHeight) / 2;
		// Example: availableHeight 1920, status bar 72 and height 810 give (1920-72-810)/2 = 519;
		// an image taller than the space goes negative and is clamped to the top.
		if (topOffset < 0) {
			topOffset = 0;
		}
	}

	public interface AnimationEndListener {
		public void onAnimationEnd();
	}

	public class EnterAnimator implements Runnable {

		private AnimationEndListener listener;

		public EnterAnimator(AnimationEndListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			animating = true;

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageLayout
					.getLayoutParams();
			// Deltas left by show() are reused; they are computed here only when the width or
			// height delta is zero.
			if (widthDelta == 0 || heightDelta == 0) {
				widthDelta = (mScreenWidth - params.width) / speedFactor;
				heightDelta = (mMeasuredHeight - params.height) / speedFactor;
				topDelta = (params.topMargin - topOffset) / speedFactor;
				leftDelta = (params.leftMargin) / speedFactor;
			}
			frameCount++;

			// The loop stops on width alone; after that, every value is snapped to its final
			// value.
			if (params.width < mScreenWidth) {
				float widthDiff = widthDelta * getEasing(frameCount);
				widthDiff += widthRemainder;
				int widthDiff2 = (int) widthDiff;
				widthRemainder = widthDiff - widthDiff2;
				// The compound assignment truncates to int, matching widthDiff2, so the fraction
				// kept in widthRemainder is added on the next frame.
				params.width += widthDiff;

				float heightDiff = 0;
				// A negative delta means the full-width image is shorter than the thumbnail, so
				// the height shrinks by the absolute step.
				if (heightDelta > 0) {
					heightDiff = heightDelta * getEasing(frameCount);
					heightDiff += heightRemainder;
					int heightDiff2 = (int) heightDiff;
					heightRemainder = heightDiff - heightDiff2;
					params.height += heightDiff;
				} else {
					heightDiff = -heightDelta * getEasing(frameCount);
					heightDiff -= heightRemainder;
					float newHeight = params.height - heightDiff;
					int newHeightInt = (int) newHeight;
					heightRemainder = newHeight - newHeightInt;
					params.height = newHeightInt;
				}

				float topDiff = topDelta * getEasing(frameCount);
				topDiff -= topRemainder;
				// topDelta is thumbnail top minus topOffset, so subtracting it moves the margin
				// toward topOffset from either side.
				float newTop = params.topMargin - topDiff;
				int newTopInt = (int) newTop;
				topRemainder = newTop - newTopInt;
				params.topMargin = newTopInt;

				float leftDiff = leftDelta * getEasing(frameCount);
				leftDiff -= leftRemainder;
				float newLeft = params.leftMargin - leftDiff;
				int newLeftInt = (int) newLeft;
				leftRemainder = newLeft - newLeftInt;
				params.leftMargin = newLeftInt;

				imageLayout.setLayoutParams(params);

				// Reposts the shared enterAnimator field, so the frame loop always runs that
				// instance.
				imageLayout.post(enterAnimator);
			} else {
				params.width = mScreenWidth;
				params.height = mMeasuredHeight;
				params.topMargin = topOffset;
				params.leftMargin = 0;
				imageLayout.setLayoutParams(params);
				if (listener != null) {
					listener.onAnimationEnd();
				}
			}
		}
	}

	/* Speed factor, change for different animation speeds */
	float speedFactor = (float) 10.0;
	private int frameCount = 0;

	public class ExitAnimator implements Runnable {

		/**
		 * Once set, a flag stays set until all four are set; then all are cleared for the next
		 * run.
		 */
		boolean widthDone = false;
		boolean heightDone = false;
		boolean topDone = false;
		boolean leftDone = false;
		private AnimationEndListener listener;

		public ExitAnimator(AnimationEndListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			animating = true;
			frameCount++;

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageLayout
					.getLayoutParams();
			float widthDiff = widthDelta * getEasing(frameCount);
			widthDiff -= widthRemainder;
			float newWidth = params.width - widthDiff;
			int newWidthInt = (int) newWidth;
			widthRemainder = newWidth - newWidthInt;
			params.width = newWidthInt;

			float heightDiff = heightDelta * getEasing(frameCount);
			heightDiff -= heightRemainder;
			float newHeight = params.height - heightDiff;
			int newHeightInt = (int) newHeight;
			heightRemainder = newHeight - newHeightInt;
			params.height = newHeightInt;

			// A positive topDelta means the thumbnail lies below topOffset, so the margin grows
			// back toward it.
			if (topDelta > 0) {
				float topDiff = topDelta * getEasing(frameCount);
				topDiff += topRemainder;
				int topDiff2 = (int) topDiff;
				topRemainder = topDiff - topDiff2;
				params.topMargin += topDiff;
			} else {
				float topDiff = -topDelta * getEasing(frameCount);
				topDiff -= topRemainder;
				float newTop = params.topMargin - topDiff;
				int newTopInt = (int) newTop;
				topRemainder = newTop - newTopInt;
				params.topMargin = newTopInt;
			}
			float leftDiff = leftDelta * getEasing(frameCount);
			leftDiff += leftRemainder;
			int leftDiff2 = (int) leftDiff;
			leftRemainder = leftDiff - leftDiff2;
			params.leftMargin += leftDiff;

			imageLayout.setLayoutParams(params);

			// An axis finishes when the remaining distance is below this frame's eased step, and
			// is snapped to the target.
			float widthDiffNow = Math.abs(params.width - targetParams.width);
			if (widthDiffNow < Math.abs(widthDelta * getEasing(frameCount))) {
				params.width = targetParams.width;
				widthDone = true;
			}

			float heightDiffNow = Math.abs(params.height - targetParams.height);
			if (heightDiffNow < Math.abs(heightDelta * getEasing(frameCount))) {
				params.height = targetParams.height;
				heightDone = true;
			}

			float topDiffNow = Math.abs(params.topMargin
					- targetParams.topMargin);
			// Uses <=, so when topOffset already equals the thumbnail top (topDelta 0) this axis
			// finishes at once.
			if (topDiffNow <= Math.abs(topDelta * getEasing(frameCount))) {
				params.topMargin = targetParams.topMargin;
				topDone = true;
			}

			float leftDiffNow = Math.abs(params.leftMargin
					- targetParams.leftMargin);
			if (leftDiffNow < Math.abs(leftDelta * getEasing(frameCount))) {
				params.leftMargin = targetParams.leftMargin;
				leftDone = true;
			}

			/** 设置动画弹框大小 */
			imageLayout.setLayoutParams(params);
			if (widthDone && heightDone && topDone && leftDone) {
				widthDone = false;
				heightDone = false;
				topDone = false;
				leftDone = false;
				// Unlike EnterAnimator, this calls the listener without a null check, so it must
				// be non-null.
				listener.onAnimationEnd();
			} else {
				imageLayout.post(exitAnimator);
			}
		}
	}

	/**
	 * Shrinks the full-width view back to the thumbnail at currentIndex and then dismisses the
	 * popup.
	 */
	public void show() {
		if (animating) {
			return;
		}
		if (context instanceof HomeMainActivity) {
			((HomeMainActivity) context).setDarkBackground();
		}
		// 隐藏标题
		title.setVisibility(View.INVISIBLE);
		hint.setVisibility(View.INVISIBLE);

		// Bitmap, sizes, target and deltas are recomputed only for a new index; dismissing resets
		// cachedIndex to -1.
		if (currentIndex != cachedIndex) {
			ImageView imageView = mViewMap.get(currentIndex);
			RelativeLayout.LayoutParams params = getViewParams(imageView);
			Bitmap bitmap = null;
			String imageurl_small = images.get(currentIndex).getImageurl_small();

			// A null bitmap from either loader is treated by applyBitmap as aspect ratio 1.
			if (imageurl_small.contains("http")) {
				bitmap = bitmapLoader.decodeBitmapFile(imageurl_small);
			} else {
				bitmap = bitmapLoader.loadImage(imageurl_small);
			}

			// applyBitmap sets the sizes and topOffset and applyStartPosition fills targetParams;
			// computeDeltas needs both.
			applyBitmap(bitmap);
			applyStartPosition(params);
			computeDeltas(targetParams, speedFactor);
			cachedIndex = currentIndex;
		}
		// Cleared on every show so fractions from an earlier run do not shift the first frames.
		resetRemainders();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageLayout
				.getLayoutParams();
		// Sets the full-width starting height and offset before the first exit frame; width is
		// left unchanged.
		params.height = mMeasuredHeight;
		params.topMargin = topOffset;

		imageLayout.setLayoutParams(params);
		applyScaleType(ImageView.ScaleType.CENTER_CROP);

		imageLayout.post(exitAnimator);

	}

	/** 收缩动画结束后关闭弹窗 */
	ExitAnimator exitAnimator = new ExitAnimator(new AnimationEndListener() {

		@Override
		public void onAnimationEnd() {
			// Resets shared state so the next show() starts from frame 0 and recomputes
			// everything.
			animating = false;
			frameCount = 0;
			mViewMap = null;
			cachedIndex = -1;
			popupWindow.dismiss();
		}
	});

	public int getStatusBarHeight() {
		int result = 0;
		// Returns 0 when the platform's status_bar_height dimension is not found.
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	EnterAnimator enterAnimator = new EnterAnimator(new AnimationEndListener() {

		@Override
		public void onAnimationEnd() {
			animating = false;
			frameCount = 0;

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageLayout
					.getLayoutParams();
			// Final layout fills the height below the status bar with CENTER_INSIDE scaling, so
			// the whole image is visible.
			params.height = availableHeight - statusBarHeight;
			params.topMargin = 0;
			params.leftMargin = 0;
			applyScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageLayout.setLayoutParams(params);

			/** 显示标题 */
			title.setVisibility(View.VISIBLE);
			hint.setVisibility(View.VISIBLE);
			if (context instanceof HomeMainActivity) {
				((HomeMainActivity) context).setLightBackground();
			}
		}
	});

	/**
	 * 动画缓动函数
	 */
	private float getEasing(int x) {
		// This is close to cos(x/10): about 0.995 at frame 1, 0.54 at frame 10 and 0.07 at frame
		// 15. From frame 16 the sine is negative and the result is held at 0.1, so steps never
		// reach zero.
		float result = (float) Math.sin((x / speedFactor) + 1.57f);
		return Math.abs(result < 0 ? 0.1f : result);
	}

	private void applyStartPosition(RelativeLayout.LayoutParams animator) {
		int left = location[0];
		// Turns screen y into a margin below the status bar, so the exit animation ends exactly
		// over the thumbnail.
		animator.leftMargin = location[0];
		animator.topMargin = location[1] - statusBarHeight;
		targetParams.width = animator.width;// 使用目标控件的实际宽度
		targetParams.height = animator.height;// 使用目标控件的实际高度
		targetParams.topMargin = animator.topMargin;
		targetParams.leftMargin = left;
	}

	private void computeDeltas(RelativeLayout.LayoutParams params, float factor) {
		// Example: screen width 1080, a thumbnail 270 wide and factor 10 give widthDelta 81; a
		// left margin of 540 gives leftDelta 54.
		widthDelta = (mScreenWidth - params.width) / factor;
		heightDelta = (mMeasuredHeight - params.height) / factor;
		topDelta = (params.topMargin - topOffset) / factor;
		leftDelta = (params.leftMargin) / factor;
	}

	private void resetRemainders() {
		leftRemainder = 0;
		topRemainder = 0;
		heightRemainder = 0;
		widthRemainder = 0;
	}

	public boolean isPopupShowing() {
		// false when no popup window has been assigned.
		if (popupWindow != null) {
			return popupWindow.isShowing();
		}
		return false;
	}
}

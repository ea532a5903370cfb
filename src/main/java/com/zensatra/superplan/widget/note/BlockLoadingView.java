package com.zensatra.superplan.widget.note;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zensatra.superplan.R;

/**
 * Three blocks slide left to right in a loop while the view is visible and laid out.
 */
public class BlockLoadingView extends LinearLayout {

    // /////////////////////////////////////////////////////////////////////////
    // View Components
    // /////////////////////////////////////////////////////////////////////////

    //  The animated view components that slide across this view
    private ImageView blockThree;
    private ImageView blockTwo;
    private ImageView blockOne;

    /**
     *  Inflates the block layout on creation
     */
    public BlockLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    /**
     * Creates a repeating left to right animation for one of the block images
     *
     * @param image the block to animate
     */
    private void startBlockAnimation(ImageView image) {
        if (image.getTag() != null) {
            ((ObjectAnimator) image.getTag()).cancel();
        }

        // Starts fully off the left edge and ends just past the right edge, so the block enters
        // and leaves completely.
        ObjectAnimator objectAnim = (ObjectAnimator) ObjectAnimator.ofFloat(image, "X", -image.getWidth(), this.getMeasuredWidth());
        objectAnim.setStartDelay(0);

        // determine speed by how wide block goes
        objectAnim.setDuration((long)((this.getMeasuredWidth() + image.getWidth()) / 2.0f));
        objectAnim.setRepeatCount(10000);
        objectAnim.setRepeatMode(ValueAnimator.RESTART);

        // Use an interpolator to make speed linear
        objectAnim.setInterpolator(new LinearInterpolator());
        objectAnim.start();

        // Save a reference to the animator, so that it can be ended
        image.setTag(objectAnim);
    }

    /**
     * When layout has been resized (or set for the first time) start the block animations
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        // Before measurement the width is 0, which would give a zero-length, zero-duration
        // animation. Each later layout pass cancels the previous animators and starts new ones,
        // and the tag keeps only the newest.
        if (this.getMeasuredWidth() > 0) {
            this.startBlockAnimation(this.blockOne);
            this.startBlockAnimation(this.blockTwo);
            this.startBlockAnimation(this.blockThree);
        }
    }

    /**
     * End the animations when the view is gone
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        
        // Only GONE ends the animators. INVISIBLE leaves them running.
        if (visibility == GONE) {
            if (this.blockOne.getTag() != null) {
                ((ObjectAnimator)(this.blockOne.getTag())).end();
            }
            if (this.blockTwo.getTag() != null) {
                ((ObjectAnimator)(this.blockTwo.getTag())).end();
            }
            if (this.blockTwo.getTag() != null) {
                ((ObjectAnimator)(this.blockThree.getTag())).end();
            }
        }
    }

    /**
     * Load default layout and get a reference to the image views
     *
     * @param context A context for inflating the layout
     */
    protected void setupView(Context context) {
        // Inflating with this as the parent attaches the layout here, so the block lookups search
        // this view's children.
        View root = View.inflate(context, R.layout.block_loading, this);
        this.blockOne = root.findViewById(R.id.loading_square_1);
        this.blockTwo = root.findViewById(R.id.loading_square_2);
        this.blockThree = root.findViewById(R.id.loading_square_3);
    }

}

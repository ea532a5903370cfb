/*
 * Plays a quick press-style bounce on an image by shrinking it to 70% of its size and back to full
 * size, on both axes. Two separate animators are started one after the other with the same 200 ms
 * duration and accelerate interpolator, so they run in step.
 */
package app.util;

import android.animation.ObjectAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

public class AnimationUtils2 {
    public static void bounceView(ImageView imageView) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", new float[]{1.0f, 0.7f, 1.0f});
        scaleX.setStartDelay(0);
        scaleX.setDuration(200);
        scaleX.setInterpolator(new AccelerateInterpolator());
        scaleX.start();

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", new float[]{1.0f, 0.7f, 1.0f});
        scaleY.setStartDelay(0);
        scaleY.setDuration(200);
        scaleY.setInterpolator(new AccelerateInterpolator());
        scaleY.start();
    }
}

/*
 * Text view that paints its text with a horizontal blue-red-green gradient across its full width.
 */
package com.zensatra.superplan.widget.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GradientTextView extends AppCompatTextView {
    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int[] colors = {
                getResources().getColor(android.R.color.holo_blue_light),
                getResources().getColor(android.R.color.holo_red_light),
                getResources().getColor(android.R.color.holo_green_light)
        };
        // Rebuilt on every draw so the gradient follows the current width; setting the shader
        // before super.onDraw makes the text draw with it, red at the centre.
        LinearGradient gradient = new LinearGradient(0, 0, width, 0, colors, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        getPaint().setShader(gradient);
        super.onDraw(canvas);
    }
}

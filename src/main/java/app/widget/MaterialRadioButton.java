/*
 * Radio button that can tint its circle with colors taken from the current theme. The constructor
 * wraps the context in the Material theme overlay, applies any buttonTint attribute at once and
 * reads the useMaterialThemeColors flag. When the view is attached with that flag set and no tint
 * yet applied, it builds the theme-derived tint list. That list is computed once and cached in
 * tintList.
 */
package app.widget;

import com.google.android.material.resources.MaterialResources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class MaterialRadioButton extends AppCompatRadioButton {

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // An explicit tint, from XML or from code, wins, because the theme colors are applied only
        // while no tint list is set.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Rows pair with the colors array by index. A negative attribute means that state must be
     * absent, and ColorStateList uses the first row that matches.
     */
    private static final int[][] stateLists = new int[][]{
            new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };
    private static final int defaultStyleRes = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;

    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    public MaterialRadioButton(Context context, AttributeSet attr) {
        this(context, attr, R.attr.radioButtonStyle);
    }

    public MaterialRadioButton(Context context, AttributeSet attr, int defStyleAttr) {
        super(MaterialThemeOverlay.wrap(
                context, attr, defStyleAttr, defaultStyleRes), attr, defStyleAttr);

        // Re-read so that attributes are resolved through the overlay-wrapped context rather than
        // the caller's.
        context = getContext();
        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        context,
                        attr,
                        R.styleable.MaterialRadioButton,
                        defStyleAttr,
                        defaultStyleRes);

        if (a.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(
                    this,
                    MaterialResources.getColorStateList(
                            context, a, R.styleable.MaterialRadioButton_buttonTint));
        }

        // Defaults to false; the flag is acted on only later, in onAttachedToWindow.
        this.useMaterialThemeColors =
                a.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);

        a.recycle();
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Turning the flag off clears the tint to null, which also drops any buttonTint set in
        // XML.
        CompoundButtonCompat.setButtonTintList(
                this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (tintList != null) {
            return tintList;
        }
        int colorControlActivated =
                MaterialColors.getColor(this, R.attr.colorControlActivated);
        int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
        int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
        int[][] states = stateLists;
        int[] colors = new int[states.length];
        // layer blends the second color over the surface color at the given alpha. Checked and
        // enabled uses the activated color fully, unchecked and enabled uses on-surface at 0.54,
        // and both disabled rows use 0.38.
        colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1f);
        colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
        colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
        colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
        tintList = new ColorStateList(states, colors);
        return tintList;
    }
}

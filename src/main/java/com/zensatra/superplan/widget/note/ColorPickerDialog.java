/*
 * Shows a dialog where the user picks a color, one of four opacity levels from radio buttons, or a
 * recently used color, and hands back the choice as a color string with alpha applied. Builder
 * collects the title, callback, initial color and opacity, and its show() creates the dialog,
 * whose constructor builds the whole view at once. The current choice lives in selectedColor,
 * while the opacity lives in the Builder's opacity field, which picker changes, radio changes and
 * recent-color clicks all read or write. Confirming prepends the color to the recent list, and
 * onStop writes the first five entries back to AppPrefs.
 */
package com.zensatra.superplan.widget.note;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.utils.CommonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import app.util.AppPrefs;

public class ColorPickerDialog extends Dialog {


    /**
     * MODE_DARK is never assigned here, so it holds 0 unless reassigned; setInitialColor compares
     * its theme argument against it, so any theme other than 0 gets the light default.
     */
    public static int MODE_LIGHT = 1;
    public static int MODE_DARK;
    private ColorPickerView colorPicker;
    private TextView cancelView;
    private TextView confirmView;
    private View colorPreview;
    private RecyclerView recentList;
    private RecentColorAdapter recentAdapter;
    private RadioGroup opacityGroup;
    private RadioButton opacityLow, opacityHalf, opacityHigh, opacityFull;
    private TextView titleView;
    /**
     * Color string with the chosen opacity applied; it stays null when setInitialColor was never
     * called and nothing has been picked, and the recent list compares its entries against it to
     * choose the highlighted border.
     */
    private String selectedColor;
    private Builder params;


    /**
     * Cancel flags are read and the view is built here, so the Builder must be fully configured
     * before show().
     */
    public ColorPickerDialog(Context context, Builder params) {
        super(context, R.style.Theme_SuperPlan_Dialog);
        this.params = params;
        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(params.canceledOnOutside);
        View contentView = createContentView(context);
        setContentView(contentView);
    }


    public static class Builder {


        protected final Context context;
        private String title;
        private ColorCallback callback;
        private String initialColor;
        private ColorPickerView.OnColorSelectedListener colorListener;
        /**
         * Stays 1 unless setInitialColor runs. In that case the full opacity radio is checked.
         */
        private float opacity = 1f;
        private boolean cancelable = true;
        private boolean canceledOnOutside = true;

        /**
         * An empty color falls back to a dark or light default at full opacity; otherwise the
         * stored color is normalized and its alpha is read into opacity, which later decides the
         * checked radio in syncOpacityRadio.
         */
        public Builder setInitialColor(String initialColor, int theme) {
            if (!TextUtils.isEmpty(initialColor)) {
                this.initialColor = CommonUtils.normalizeHexColor(initialColor);
                this.opacity = CommonUtils.parseAlpha(initialColor);
            } else {
                this.initialColor = (theme == MODE_DARK) ? "#333333" : "#FFFFFF";
                this.opacity = 1f;
            }
            return this;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCallback(ColorCallback callback) {
            this.callback = callback;
            return this;
        }


        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Each call creates and shows a new dialog from the same Builder state, including any
         * opacity that an earlier dialog wrote back into it.
         */
        public ColorPickerDialog show() {
            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context, this);
            colorPickerDialog.show();
            return colorPickerDialog;
        }
    }

    /**
     * 颜色值变化时触发
     */
    private void onColorChanged(String color) {

        // The picker's color is combined with the current opacity here; the swatches get the bare
        // color, and the recent list is refreshed so its highlight follows the new selectedColor.
        selectedColor = CommonUtils.applyAlpha(color, params.opacity);
        colorPreview.setBackgroundColor(Color.parseColor(selectedColor));
        updatePresetColors(color);
        recentAdapter.notifyDataSetChanged();
        if (params.colorListener != null) {
            params.colorListener.onColorSelected(selectedColor);
        }
    }

    /**
     * 取消按钮被点击
     */
    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * 确认按钮被点击
     */
    private void onConfirmClick(View view) {
        // Prepends only when the color differs from the current head, so confirming the same color
        // twice keeps one entry at the top; older copies further down are not removed.
        if (!TextUtils.isEmpty(selectedColor)) {//只有颜色值才进行缓存
            if (recentAdapter.getData() == null || recentAdapter.getData().size() <= 0 || !recentAdapter.getData().get(0).equals(selectedColor)) {
                recentAdapter.addData(0, selectedColor);
            }
        }
        // The callback receives selectedColor even when it is null, as happens when
        // setInitialColor was never called and nothing was picked.
        if (params.callback != null) {
            params.callback.onColorSelected(selectedColor);
        }
        dismiss();
    }

    // 定义回调接口
    public interface ColorCallback {
        void onColorSelected(String selectedColor);
    }

    protected View createContentView(Context context) {
        // 加载布局
        View contentView = View.inflate(context, R.layout.dialog_color_picker, null);
        // 初始化组件
        colorPicker = contentView.findViewById(R.id.colorPicker);
        cancelView = contentView.findViewById(R.id.cancelView);
        confirmView = contentView.findViewById(R.id.confirmView);
        colorPreview = contentView.findViewById(R.id.colorPreview);
        titleView = contentView.findViewById(R.id.titleView);
        titleView.setText(params.title);
        opacityGroup = contentView.findViewById(R.id.opacityGroup);

        // 初始化透明度单选按钮
        opacityLow = contentView.findViewById(R.id.opacity_low);
        opacityHalf = contentView.findViewById(R.id.opacity_half);
        opacityHigh = contentView.findViewById(R.id.opacity_high);
        opacityFull = contentView.findViewById(R.id.opacity_full);

        // 设置初始颜色
        if (!TextUtils.isEmpty(params.initialColor)) {
            // The picker receives the color without the opacity, while selectedColor and the
            // preview carry it; Color.parseColor throws IllegalArgumentException if the applied
            // string is not a valid color.
            selectedColor = CommonUtils.applyAlpha(params.initialColor, params.opacity); // 应用当前透明度
            colorPicker.setInitColor(params.initialColor); // 传递原始颜色给颜色选择器
            colorPreview.setBackgroundColor(Color.parseColor(selectedColor));

            // 更新预设颜色的显示
            updatePresetColors(params.initialColor);
        }
        // 绑定事件
        colorPicker.setOnColorSelectedListener(this::onColorChanged);
        cancelView.setOnClickListener(this::onCancelClick);
        confirmView.setOnClickListener(this::onConfirmClick);

        // 初始化最近使用的颜色列表
        {
            recentList = contentView.findViewById(R.id.recentList);
            recentAdapter = new RecentColorAdapter(context);

            recentList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            recentList.setAdapter(recentAdapter);

            // At most five stored colors are shown; onStop trims to the same count when saving.
            List<String> recentUserColors = AppPrefs.getRecentUserColors();
            if (recentUserColors != null && recentUserColors.size() > 5) {
                recentUserColors = recentUserColors.subList(0, 5);
            }
            recentAdapter.setList(recentUserColors);
        }
        // The radio is synced before the change listener is attached, so this first check does not
        // run onOpacityChanged.
        syncOpacityRadio(); // 同步单选按钮状态
        opacityGroup.setOnCheckedChangeListener(this::onOpacityChanged);

        return contentView;
    }

    @Override
    protected void onStart() {
        // 设置窗口大小和位置
        super.onStart();
        // Window attributes are set on each start so the dialog wraps its content and stays
        // centered.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs whenever the dialog stops, including after confirm or cancel; seven entries save as
        // the first five, and an empty list saves as empty.
        AppPrefs.setRecentUserColors(recentAdapter.getData().subList(0, Math.min(5, recentAdapter.getData().size())));
    }

    /**
     * 当透明度单选按钮状态变化时触发
     */
    private void onOpacityChanged(RadioGroup group, int checkedId) {
        // Maps each radio to a fixed opacity, and an unknown id leaves the opacity unchanged; the
        // stored color is normalized before the new alpha is applied to it.
        switch (checkedId) {
            case R.id.opacity_low:
                params.opacity = 0.2f;
                break;
            case R.id.opacity_half:
                params.opacity = 0.5f;
                break;
            case R.id.opacity_high:
                params.opacity = 0.8f;
                break;
            case R.id.opacity_full:
                params.opacity = 1f;
                break;
        }
        // 只有当前颜色非空时才应用透明度
        if (!TextUtils.isEmpty(selectedColor)) {
            String normalizeColor = CommonUtils.normalizeHexColor(selectedColor);
            String appliedColor = CommonUtils.applyAlpha(normalizeColor, params.opacity);
            selectedColor = appliedColor;
            // 更新颜色预览
            colorPreview.setBackgroundColor(Color.parseColor(appliedColor));
        }
    }

    // 更新预设颜色的显示
    private void updatePresetColors(String baseColor) {
        opacityLow.setBackgroundColor(Color.parseColor(CommonUtils.applyAlpha(baseColor, 0.2f)));
        opacityHalf.setBackgroundColor(Color.parseColor(CommonUtils.applyAlpha(baseColor, 0.5f)));
        opacityHigh.setBackgroundColor(Color.parseColor(CommonUtils.applyAlpha(baseColor, 0.8f)));
        opacityFull.setBackgroundColor(Color.parseColor(CommonUtils.applyAlpha(baseColor, 1.0f)));
    }

    // 同步透明度单选按钮状态
    private void syncOpacityRadio() {
        // These are exact float comparisons: an opacity parsed as any other value, say 0.3, checks
        // no radio and leaves the earlier check in place.
        if (params.opacity == 0.2f) {
            opacityGroup.check(R.id.opacity_low);
        } else if (params.opacity == 0.5f) {
            opacityGroup.check(R.id.opacity_half);
        } else if (params.opacity == 0.8f) {
            opacityGroup.check(R.id.opacity_high);
        } else if (params.opacity == 1.0f) {
            opacityGroup.check(R.id.opacity_full);
        }
    }

    public class RecentColorAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        /**
         * 参数构造函数
         */
        public RecentColorAdapter(Context context) {
            super(R.layout.item_recent_color_picker, null);
        }


        @Override
        protected void convert(BaseViewHolder holder, String s) {
            // Color.parseColor runs for every stored entry, so an entry that is not a valid color
            // string throws during binding.
            holder.setBackgroundColor(R.id.colorView, Color.parseColor(s));
            {
                LinearLayout view = holder.getView(R.id.colorPanel);
                // Only an entry equal to selectedColor, alpha included, gets the highlighted
                // border.
                if(s.equals(selectedColor)){
                    view.setBackgroundResource(R.drawable.shape_radius8_stroke_1_3377e6);
                }else{
                    view.setBackgroundResource(R.drawable.shape_radius8_stroke_1_orl4);
                }
            }
            holder.itemView.setOnClickListener(view -> onColorItemClick(s, view));
        }

        private void onColorItemClick(String item, View view) {
            // The picker's selection is cleared because the color now comes from the recent list.
            colorPicker.clearSelection();
            selectedColor = item; // 设置为当前选中颜色
            colorPreview.setBackgroundColor(Color.parseColor(selectedColor));
            if (params.colorListener != null) {
                params.colorListener.onColorSelected(selectedColor);
            }
            // Opacity is set before syncOpacityRadio because the group's listener is attached by
            // now: a changed check runs onOpacityChanged, which then reapplies this same value to
            // selectedColor.
            params.opacity = CommonUtils.parseAlpha(selectedColor);
            syncOpacityRadio();
            updatePresetColors(CommonUtils.normalizeHexColor(selectedColor));
            // Rebinds every row so the highlighted border moves to the clicked entry.
            notifyDataSetChanged();
        }


    }
}

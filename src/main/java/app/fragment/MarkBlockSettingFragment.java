/*
 * Bottom sheet for a note's mark-block style: a switch for the left icon and a six-column grid of
 * twelve mark colors. Both controls write directly into the BlockViewConfig of the EditBean passed
 * to the constructor, post a ForceSaveEvent for the note and call the MarkBlockListener. Color
 * changes are only written when a listener is set, so setListener has to be called before the user
 * interacts. A sheet restored from saved state dismisses itself in onCreate.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.note.ForceSaveEvent;
import com.zensatra.superplan.bean.note.BlockViewConfig;
import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

// 标记块样式设置面板
public class MarkBlockSettingFragment extends BottomSheetDialogFragment {
    public static String TAG = MarkBlockSettingFragment.class.getSimpleName();
    private SwitchCompat blockSwitch;
    private RecyclerView colorList;
    private EditBean editBean;
    private ColorAdapter colorAdapter;
    private boolean leftDrawableVisible;
    private MarkBlockListener listener;
    private String noteId;

    /**
     * The system uses this one when it re-creates the sheet after a rotation or a restart.
     * The sheet then closes, since its data came through the other constructor.
     */
    public MarkBlockSettingFragment() {
    }

    /**
     * Takes the switch state from the existing config, defaulting to visible, and only then
     * attaches an empty config if there is none, so the default stays true whatever the new config
     * holds. Later code can then read getBlockViewConfig() without a null check.
     */
    public MarkBlockSettingFragment(String noteId, EditBean editBean) {
        this.editBean = editBean;
        this.noteId = noteId;
        this.leftDrawableVisible = editBean.getBlockViewConfig() != null ? editBean.getBlockViewConfig().isLeftDrawableVisibility() : true;
        if (editBean.getBlockViewConfig() == null) {
            editBean.setBlockViewConfig(new BlockViewConfig());
        }
    }

    /**
     * Switch callback: stores the new state in the config, asks for a forced save of the note, and
     * then notifies the listener if one is set.
     */
    private void setLeftDrawableVisible(CompoundButton compoundButton, boolean isChecked) {
        leftDrawableVisible = isChecked;
        editBean.getBlockViewConfig().setLeftDrawableVisibility(leftDrawableVisible);
        EventBus.getDefault().post(new ForceSaveEvent(noteId,true));
        if (listener != null){
            listener.onLeftDrawableChanged(isChecked);
        }
    }

    public void setListener(MarkBlockListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
            return;
        }
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mark_block_setting_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        blockSwitch = view.findViewById(R.id.left_icon_switch);
        colorList = view.findViewById(R.id.color_list);
        // Six columns over twelve colors give two rows.
        colorList.setLayoutManager(new GridLayoutManager(getActivity(), 6));
        colorAdapter = new ColorAdapter(getActivity());
        colorList.setAdapter(colorAdapter);
        // The check mark starts on the config's current mark color.
        colorAdapter.setSelectedColor(editBean.getBlockViewConfig().getMarkColor());
        // The checked state is set before the listener is attached, so loading the initial value
        // posts no save and calls no listener.
        blockSwitch.setChecked(leftDrawableVisible);
        blockSwitch.setOnCheckedChangeListener((buttonView,isChecked)->setLeftDrawableVisible(buttonView,isChecked));
    }


    /**
     * Called by this sheet after the config has changed: onLeftDrawableChanged after the save
     * event is posted, onMarkColorChanged before it.
     */
    public interface MarkBlockListener {
        //左边的清单样式是否显示
        void onLeftDrawableChanged(boolean visible);

        //标记的顏色变化
        void onMarkColorChanged(int markColor);
    }

    /**
     * Each item is a color index from 0 to 11, drawn with the icon that CommonUtils.getTagIconRes
     * returns for it; selectedColor decides which row shows the check icon.
     */
    public class ColorAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
        /**
         * Stays 0, the first entry, until onViewCreated calls setSelectedColor.
         */
        private int selectedColor = 0;

        public void setSelectedColor(int markColor) {

            selectedColor = markColor;
        }


        public ColorAdapter(Context context) {
            // Passing null data leaves the list to the setNewData call below.
            super(R.layout.color_list_item_layout, null);

            List<Integer> datas = new ArrayList<>();
            datas.add(0);
            datas.add(1);
            datas.add(2);
            datas.add(3);
            datas.add(4);
            datas.add(5);
            datas.add(6);
            datas.add(7);
            datas.add(8);
            datas.add(9);
            datas.add(10);
            datas.add(11);
            setNewData(datas);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Integer item) {
            helper.setVisible(R.id.selected_icon,item==selectedColor);
            ImageView colorIcon = helper.getView(R.id.color_icon);
            colorIcon.setImageResource(CommonUtils.getTagIconRes(item));
            // The click listener is set on every bind, so a recycled row always reports its
            // current item.
            helper.itemView.setOnClickListener((view)->onColorSelected(item,view));

        }

        /**
         * The check mark always moves, but the config is written and a save posted only when a
         * listener is set. notifyDataSetChanged rebinds every row so the previous mark is cleared.
         */
        private void onColorSelected(Integer color, View view) {
            selectedColor = color;
            if (listener!=null){
                editBean.getBlockViewConfig().setMarkColor(selectedColor);
                listener.onMarkColorChanged(selectedColor);
                EventBus.getDefault().post(new ForceSaveEvent(noteId,true));
            }
            notifyDataSetChanged();
        }
    }
}

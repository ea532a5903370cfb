/*
 * Base class for note blocks that show a group of notes inside the editor and offer a bottom-sheet
 * settings dialog for how that block is grouped and displayed. A block receives its EditBean,
 * NoteAdapter and parent note id from outside. Subclasses build their own views in setupView and
 * fill them in updateNotes. showBlockDialog inflates the settings layout and bindBlockView wires
 * its controls: display mode and the horizontal switch write into the bean's BlockViewConfig at
 * once, while the group-by attribute waits for the save button. Saving or confirming the attribute
 * list refreshes the board through the adapter and posts a ForceSaveEvent for the parent note, and
 * deleting asks the adapter to merge this block with the next one.
 */
package com.zensatra.superplan.widget.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zensatra.superplan.R;
import com.zensatra.superplan.adapter.NoteAdapter;
import com.zensatra.superplan.bean.event.note.ForceSaveEvent;
import com.zensatra.superplan.bean.note.BlockViewConfig;
import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.bean.note.NoteAttr;
import com.zensatra.superplan.db.model.Note;

import me.shaohui.bottomdialog.BottomDialog;

import java.util.List;

import app.adapter.NoteAttrAdapter;
import app.util.NoteDialogs;
import app.util.UiHelper;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseNoteBlockView extends LinearLayout {
    protected String parentNoteId;
    protected EditBean editBean;
    protected NoteAdapter adapter;
    /**
     * Must be assigned by the subclass before setEditBean is called, because setEditBean writes
     * the bean's content into it.
     */
    protected NoteEditText editText;
    /**
     * Bottom sheet opened by showBlockDialog; kept so the save, attribute-list and delete handlers
     * can close it.
     */
    protected BottomDialog dialog;
    /**
     * Attribute id picked in the group spinner; held here until the save button copies it into the
     * BlockViewConfig.
     */
    protected String groupByAttrId;

    public BaseNoteBlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void setupView(Context context);

    public EditBean getEditBean() {
        return editBean;
    }

    /**
     * Replaces the bean and shows its content in editText, so editText must already exist.
     */
    public void setEditBean(EditBean editBean) {
        this.editBean = editBean;
        editText.setText(editBean.getContent());
    }

    public NoteEditText getNoteEditText() {
        return editText;
    }

    public void setParentNoteId(String parentNoteId) {
        this.parentNoteId = parentNoteId;
    }

    public abstract void updateNotes(List<Note> noteList, NoteAdapter adapter);

    /**
     * 获取分组属性
     * @return 分组属性
     */
    public NoteAttr getGroupByAttr() {
        // Returns the attribute whose id equals the config's group-by id. With no config or no
        // match it falls back to the first attribute, and it returns null only when the attribute
        // list is empty. Example: attributes [a, b, c] with group id b gives b, and group id z
        // gives a.
        if(editBean.getBlockViewConfig()!=null) {
            for (NoteAttr noteAttr : editBean.getNoteAttrList()) {
                if (noteAttr.getAttrId().equals(editBean.getBlockViewConfig().getGroupByAttrId())) {
                    return noteAttr;
                }
            }
        }
        if(editBean.getNoteAttrList().size()>0){
            return  editBean.getNoteAttrList().get(0);
        }
        return null;
    }

    /**
     * 获取分组属性位置
     */
    protected int getCurrentGroupByAttrPosition() {
        // Index counterpart of getGroupByAttr, used to preselect the spinner: the matching
        // position, or 0 with no config or no match, which agrees with the fallback to the first
        // attribute.
        if (editBean.getBlockViewConfig() != null) {
            for (int i = 0; i < editBean.getNoteAttrList().size(); i++) {
                if (editBean.getNoteAttrList().get(i).getAttrId().equals(editBean.getBlockViewConfig().getGroupByAttrId())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 配置改变回调
     */
    public void onConfigChanged() {
        // 子类可以重写此方法来响应配置改变
    }

    /**
     * 保存分组属性
     */
    private void saveGroupByAttr(View v) {
        // A missing config is created so the chosen group id is kept. After that, subclasses react
        // in onConfigChanged, the adapter rebuilds the board from the updated bean, a forced save
        // is posted for the parent note, and the sheet is closed.
        BlockViewConfig config = editBean.getBlockViewConfig();
        if (config != null) {
            config.setGroupByAttrId(groupByAttrId);
        } else {
            config = new BlockViewConfig();
            config.setGroupByAttrId(groupByAttrId);
            editBean.setBlockViewConfig(config);
        }
        onConfigChanged();
        // 通知adapter重新加载数据
        adapter.refreshNoteBoard(this.editBean);
        // 通知保存笔记内容
        EventBus.getDefault().post(new ForceSaveEvent(parentNoteId, true));
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 当水平显示开关改变时调用
     */
    private void onHorizontalChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes into the existing config, so a config must already be set on the bean, as
        // bindBlockView also requires.
        editBean.getBlockViewConfig().setHorizontal(isChecked);
    }

    /**
     * 确认删除后，从adapter中处理当前块并关闭弹窗
     */
    private void removeVisibilityAttr(MaterialDialog materialDialog, DialogAction which) {
        // Finds this block's position by bean id and has the adapter merge it with the following
        // item, then closes the settings sheet.
        adapter.mergeWithNext(adapter.indexOfBeanId(editBean.getId()));
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    private void showAttrPicker(View view) {
        // 权限检查：如果不可编辑，禁止交互
        if (!isEnabled()) {
            // A disabled (read-only) block shows a toast instead of the confirm dialog. On
            // confirm, removeVisibilityAttr removes the block.
            UiHelper.showToast("你没有操作的权限");
            return;
        }
        
        NoteDialogs.showDeleteCodeConfirm(this.getContext(), (MaterialDialog materialDialog, DialogAction which) -> {
            removeVisibilityAttr(materialDialog, which);
        });
    }

    /**
     * 绑定块视图配置弹窗
     */
    protected void bindBlockView(View view, boolean showHorizontalSwitch) {
        TextView countTextView = view.findViewById(R.id.btn_choose_group_attr);
        // The count label is set once from the list size at bind time. For example, three visible
        // ids show a count of 3.
        List<String> visibilityIds = editBean.getBlockViewConfig().getVisibilityAttr();
        
        countTextView.setText("已显示" + visibilityIds.size() + "个");
        countTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 // On confirm, this runs the same steps as the end of saveGroupByAttr without
                 // changing the group id: rebuild the board, post a forced save and close the
                 // sheet.
                 NoteDialogs.showAttrListDialog(BaseNoteBlockView.this.getContext(), editBean.getNoteAttrList(), visibilityIds, (MaterialDialog materialDialog, DialogAction which) -> {
                            BaseNoteBlockView.this.adapter.refreshNoteBoard(BaseNoteBlockView.this.editBean);
                            EventBus.getDefault().post(new ForceSaveEvent(BaseNoteBlockView.this.parentNoteId, true));
                            if (BaseNoteBlockView.this.dialog != null) {
                                BaseNoteBlockView.this.dialog.dismiss();
                            }
                 });

            }
        });
        AppCompatSpinner appCompatSpinner = view.findViewById(R.id.spinner_group_attr);
        appCompatSpinner.setAdapter(new NoteAttrAdapter(getContext(), editBean.getNoteAttrList()));
        appCompatSpinner.setDropDownVerticalOffset(getResources().getDimensionPixelSize(R.dimen.block_spinner_dropdown_offset));
        appCompatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only records the choice; it reaches the config when saveGroupByAttr runs. The
                // setSelection call below can also fire this and seed groupByAttrId with the
                // current group attribute.
                groupByAttrId = editBean.getNoteAttrList().get(position).getAttrId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Preselects the stored group attribute, or the first one when none matches.
        appCompatSpinner.setSelection(getCurrentGroupByAttrPosition());
        AppCompatSpinner displaySpinner = view.findViewById(R.id.spinner_display_mode);
        ArrayAdapter<CharSequence> displayAdapter = ArrayAdapter.createFromResource(getContext(), R.array.block_display_modes, android.R.layout.simple_spinner_item);
        displayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        displaySpinner.setAdapter(displayAdapter);
        displaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position in block_display_modes is stored directly as the display
                // type.
                editBean.getBlockViewConfig().setDisplayType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The stored display type is used as an index into block_display_modes.
        displaySpinner.setSelection(editBean.getBlockViewConfig().getDisplayType());
        view.findViewById(R.id.btn_save_as_group_attr).setOnClickListener(v -> {
            saveGroupByAttr(v);
        });

        LinearLayout horizontalShowLayout = view.findViewById(R.id.layout_horizontal_show);
        // When the subclass does not ask for the horizontal switch, its row is hidden and the
        // checkbox is left unbound.
        horizontalShowLayout.setVisibility(showHorizontalSwitch ? View.VISIBLE : View.GONE);
        if (showHorizontalSwitch) {
            CheckBox switchView = view.findViewById(R.id.switch_horizontal_show);
            switchView.setChecked(editBean.getBlockViewConfig().isHorizontal());
            switchView.setOnCheckedChangeListener((v, b) -> this.onHorizontalChanged(v, b));
        }
        RelativeLayout deleteVisibilityAttrLayout = view.findViewById(R.id.layout_delete);
        // The delete row and button are shown only while this view is enabled. showAttrPicker
        // checks isEnabled() again on click.
        deleteVisibilityAttrLayout.setVisibility(isEnabled() ? VISIBLE : GONE);
        view.findViewById(R.id.btn_delete).setVisibility(isEnabled() ? VISIBLE : GONE);
        deleteVisibilityAttrLayout.setOnClickListener(v -> {
            showAttrPicker(v);
        });


    }

    protected void showBlockDialog(boolean showHorizontalSwitch) {
        // The context must be an AppCompatActivity, because its fragment manager hosts the sheet.
        // bindView wires the controls each time the sheet's view is created.
        dialog = BottomDialog.create(((AppCompatActivity)getContext()).getSupportFragmentManager())
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View view) {
                        bindBlockView(view, showHorizontalSwitch);
                    }
                })
                .setLayoutRes(R.layout.block_view_setting);
        dialog.show();
    }
}

/*
 * Shows a block's notes split into collapsible groups by the block's group-by attribute, each
 * group expanding into its own nested list of notes that can be reordered by dragging. updateNotes
 * does the work: it buckets the passed notes into groupMap by title in insertion order, creates
 * GroupAdapter on the first call or hands it the new map afterwards, and then re-expands groups
 * from the status saved in the block's view config. Each expand or collapse rewrites that status
 * list by group index and posts a ForceSaveEvent. setupView, run from the constructor, must find
 * the list and loading views before updateNotes is called.
 */
package com.zensatra.superplan.widget.note;

import android.annotation.SuppressLint;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.adapter.NoteAdapter;
import com.zensatra.superplan.bean.event.note.ForceSaveEvent;
import com.zensatra.superplan.bean.note.NoteAttr;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.utils.CommonUtils;

import app.adapter.NoteListAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import app.util.Navigator;
import app.util.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pokercc.android.expandablerecyclerview.ExpandableAdapter;
import pokercc.android.expandablerecyclerview.ExpandableRecyclerView;

/**
 * 记录块的分组列表视图
 */
public class NoteGroupListView extends BaseNoteBlockView {

    /**
     * Insertion order matters: group positions, the adapter's title list and the saved expand
     * status are all matched by index in this order.
     */
    private Map<String, List<Note>> groupMap = new LinkedHashMap<>();
    private GroupAdapter adapter2;
    private ExpandableRecyclerView expandableList;
    private BlockLoadingView loadingView;


    public class GroupAdapter extends ExpandableAdapter<ExpandableAdapter.ViewHolder> {




        private Context context;
        private Map<String, List<Note>> groupMap;
        private List<String> groupTitles = new ArrayList<>();



        /**
         * Group positions index into a title list copied from the map's keys in iteration order.
         */
        public GroupAdapter(Context context, Map<String, List<Note>> groupMap) {
            this.context = context;
            this.groupMap = groupMap;
            for (Map.Entry<String, List<Note>> stringListEntry : groupMap.entrySet()) {
                groupTitles.add(stringListEntry.getKey());
            }
        }

        /**
         * 获取分组数量
         */
        @Override
        public int getGroupCount() {
            return groupMap.size();
        }

        /**
         * 获取分组的子项数量
         */
        @Override
        public int getChildCount(int groupPos) {
            if (groupMap.get(groupPos) != null) {
                return groupMap.get(groupPos).size();
            }
            return 1;
        }

        /**
         * 获取分组数据。这里以分组标题作为分组数据。
         */
        public Object getGroupTitle(int groupPos) {
            return groupTitles.get(groupPos);
        }

        /**
         * 创建分组视图。
         */
        @Override
        protected ExpandableAdapter.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater service = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = service.inflate(R.layout.block_group_list_group_item, null);
            return new GroupViewHolder(itemView);
        }

        /**
         * 与分组绑定。
         */
        @Override
        protected void onBindGroupViewHolder(ExpandableAdapter.ViewHolder holder, int groupPos, boolean expand,
                         List payloads) {
            String title = (String) getGroupTitle(groupPos);
            // The shown title has its hash suffix stripped, while the index image is chosen from
            // the unstripped title.
            title = CommonUtils.stripHashSuffix(title);
            // Only a full bind sets the row; a rebind with payloads leaves it as it is.
            if (holder instanceof GroupViewHolder && payloads.isEmpty()) {
                GroupViewHolder holder2 = (GroupViewHolder) holder;
                //设置title
                holder2.titleView.setText(title);
                CommonUtils.setIndexImage(holder2.optionsView, CommonUtils.getHashIndex((String) getGroupTitle(groupPos)));
                //设置箭头方向
                ImageView arrowView = holder2.arrowView;
                if (expand) {
                    arrowView.setRotation(90f);
                } else {
                    arrowView.setRotation(0f);
                }
                {
                    // The add button shows only when the view is enabled; onAddNoteClick checks
                    // again and shows a toast otherwise.
                    holder2.addButton.setVisibility(isEnabled() ? VISIBLE : GONE);
                    holder2.addButton.setOnClickListener(view -> onAddNoteClick(groupPos, view));
                }
                {
                    // A new dot drawable is made on every full bind, with its fraction set to the
                    // current expand state, 1 when expanded and 0 when collapsed.
                    AnimatedDotDrawable drawable = new AnimatedDotDrawable();
                    holder2.arrowView.setBackground(drawable);
                    drawable.setFraction(expand ? 1f : 0f);
                }

            }

        }

        private void onAddNoteClick(int groupPos, View view) {
            if (isEnabled()) {
                // The block's attribute list goes to the detail screen as Gson JSON, together with
                // the group-by attribute name, empty when there is none, and the unstripped group
                // title.
                String noteAttrListStr =
                        CommonUtils.createGson().toJson(editBean.getNoteAttrList());
                String attrName = getGroupByAttr() != null ? getGroupByAttr().getAttrName() : "";
                Navigator.openNoteDetailFull(getContext(), "", "", parentNoteId,
                        editBean.getId(), noteAttrListStr, attrName, (String) getGroupTitle(groupPos));
            } else {
                UiHelper.showToast("你没有操作的权限");
            }
        }

        /**
         * 创建子视图控件
         */
        @Override
        protected ExpandableAdapter.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater service = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = service.inflate(R.layout.block_group_list_child_item, null);
            return new ChildViewHolder(itemView);
        }

        /**
         * 与子视图绑定
         */
        @Override
        protected void onBindChildViewHolder(ExpandableAdapter.ViewHolder holder, int groupPos, int childPos,
                         List payloads) {
            String title = groupTitles.get(groupPos);
            // Notes are looked up by title, so the title at groupPos must still be a key of
            // groupMap.
            List<Note> notes = groupMap.get(title);
            if (holder instanceof ChildViewHolder) {
                RecyclerView list = ((ChildViewHolder) holder).childList;
                // A new NoteListAdapter is built on each bind with the block's current visibility
                // attribute, display type and enabled state.
                BaseQuickAdapter<Note, BaseViewHolder> adapter =
                        new NoteListAdapter(getContext(), editBean.getId(), editBean.getBlockViewConfig().getVisibilityAttr(),
                                isEnabled(), editBean.getBlockViewConfig().getDisplayType());
                // The tag marks a RecyclerView that already has a drag helper, so a recycled child
                // row does not get a second ItemTouchHelper.
                if (list.getTag() == null) {
                    // Drag is allowed up and down only; the swipe flags are 0, so rows cannot be
                    // swiped away.
                    ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {

                        private boolean selected = false;
                        private CardView cardView;

                        @Override
                        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                            NoteListAdapter adapter = (NoteListAdapter) recyclerView.getAdapter();
                            // Binding adapter positions are used so the move refers to positions
                            // in this child list's adapter.
                            adapter.moveItem(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
                            return true;
                        }

                        @Override
                        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                        }

                        @Override
                        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                            super.onSelectedChanged(viewHolder, actionState);
                            //拖拽选中状态
                            if (!selected) {
                                selected = true;
                                cardView = viewHolder.itemView.findViewById(R.id.cv);
                                cardView.setCardElevation(context.getResources().getDimensionPixelSize(R.dimen.move));
                                cardView.setScaleX(1.02f);
                                cardView.setScaleY(1.02f);
                            } else {
                                selected = false;
                                cardView.setCardElevation(context.getResources().getDimensionPixelSize(R.dimen.normal));
                                cardView.setScaleX(1f);
                                cardView.setScaleY(1f);
                            }

                        }
                    });
                    helper.attachToRecyclerView(list);
                    list.setTag(helper);
                }
                // The layout manager and adapter are replaced on every bind, and setList fills the
                // fresh adapter with this group's notes.
                list.setLayoutManager(new LinearLayoutManager(getContext()));
                list.setAdapter(adapter);
                adapter.setList(notes);

            }


        }

        @Override
        protected void onGroupViewHolderExpandChange(ExpandableAdapter.ViewHolder holder, int groupPos, long expandableCode, boolean expand) {
            // The status is saved before the arrow animation starts, so every expand or collapse
            // posts a save event.
            saveExpandStatus();
            if (holder instanceof GroupViewHolder) {
                ImageView arrowView = ((GroupViewHolder) holder).arrowView;
                // Over 200 ms the arrow turns to 90 degrees when expanding and back to 0 when
                // collapsing, and each frame updates the dot color through updateArrowFraction.
                arrowView.animate().setDuration(200).rotation(expand ? 90f : 0f)
                        .setUpdateListener(valueAnimator -> updateArrowFraction(expand, arrowView, valueAnimator)).start();
            }

        }


        private void updateArrowFraction(boolean expand, ImageView arrowView, ValueAnimator valueAnimator) {
            // Expanding runs the fraction from 0 to 1 and collapsing mirrors it, so at animated
            // fraction 0.25 a collapse gives 0.75. The cast relies on the background being the dot
            // drawable set in onBindGroupViewHolder.
            float fraction = expand ? valueAnimator.getAnimatedFraction() :
                    1 - valueAnimator.getAnimatedFraction();
            if (arrowView.getBackground() != null) {
                ((AnimatedDotDrawable) arrowView.getBackground()).setFraction(fraction);
            }
        }

        /**
         * 更新数据
         */
        public void updateData(Map<String, List<Note>> map) {
            // A null map clears the current map and titles in place; the adapter can share that
            // map object with the view, in which case the view's groupMap is emptied too.
            if (map != null) {
                groupMap = map;
                groupTitles.clear();
                for (Map.Entry<String, List<Note>> stringListEntry : groupMap.entrySet()) {
                    groupTitles.add(stringListEntry.getKey());
                }
            } else {
                groupMap.clear();
                groupTitles.clear();
            }
            notifyDataSetChanged();
        }

        private class ChildViewHolder extends ExpandableAdapter.ViewHolder {
            public RecyclerView childList;

            public ChildViewHolder(View view) {
                super(view);
                childList = view.findViewById(R.id.childList);
            }
        }

        private class GroupViewHolder extends ExpandableAdapter.ViewHolder {
            public TextView titleView;
            public ImageView addButton;
            public ImageView arrowView;
            public ImageView optionsView;

            public GroupViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.title);
                addButton = view.findViewById(R.id.addButton);
                arrowView = view.findViewById(R.id.arrow);
                optionsView = view.findViewById(R.id.options);
            }
        }

        /**
         * An oval whose fill color moves between two fixed colors through ArgbEvaluator; fraction
         * 0 gives the start color, 1 the end color, and invalidateSelf redraws it.
         */
        private class AnimatedDotDrawable extends ShapeDrawable {

            private ArgbEvaluator evaluator = new ArgbEvaluator();
            private int startColor = 0xff2c2c2c;
            private int endColor = 0xfff64637;

            public AnimatedDotDrawable() {
                super(new OvalShape());
            }

            public void setFraction(float fraction) {
                Integer color = (Integer) evaluator.evaluate(fraction, startColor, endColor);
                Paint paint = getPaint();
                paint.setColor(color);
                invalidateSelf();
            }
        }
    }

    public NoteGroupListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void updateNotes(List<Note> notes, NoteAdapter noteAdapter) {
        // Both the map and the group adapter are emptied before regrouping, so groups from an
        // earlier call do not remain.
        loadingView.setVisibility(GONE);
        adapter = noteAdapter;
        groupMap.clear();
        if(adapter2!=null) {
            adapter2.updateData(null);
        }
        {//对条目进行分组
            NoteAttr groupByAttr = getGroupByAttr();
            if (groupByAttr != null) {
                // Text attributes have no fixed value list, so titles come from each note's first
                // non-empty value of the group-by attribute; the HashSet drops duplicates but
                // leaves group order unspecified.
                if (groupByAttr.getAttrType().equals("text")) {//文本类型
                    {
                        Set<String> titles = new HashSet<>();
                        for (Note note : notes) {
                            List<NoteAttr> noteAttrs = note.getNoteAttrs();
                            for (NoteAttr noteAttr : noteAttrs) {
                                if (noteAttr.getAttrId().equals(groupByAttr.getAttrId()) && !TextUtils.isEmpty(noteAttr.getAttrValue())) {
                                    titles.add(noteAttr.getAttrValue());
                                    break;
                                }
                            }
                        }
                        for (String title : titles) {
                            List<Note> noteList = new ArrayList<>();
                            // Matched notes are removed from the caller's list as they are
                            // grouped, so each note lands in the first title whose stripped form
                            // equals its own, and a later title with the same stripped form maps
                            // to an empty list.
                            for (Iterator<Note> iterator = notes.iterator(); iterator.hasNext(); ) {
                                Note note = iterator.next();
                                for (NoteAttr noteAttr : note.getNoteAttrs()) {
                                    if (noteAttr.getAttrId().equals(groupByAttr.getAttrId()) && CommonUtils.stripHashSuffix(noteAttr.getAttrValue()).equals(CommonUtils.stripHashSuffix(title))) {
                                        noteList.add(note);
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }
                            groupMap.put(title, noteList);
                        }
                    }
                } else {
                    // For other types the groups follow the attribute's value list order, and
                    // every listed value gets a group even when no note matches it.
                    for (int i = 0; i < groupByAttr.getValueList().size(); i++) {
                        String title = (String) groupByAttr.getValueList().get(i);
                        List<Note> noteList = new ArrayList<>();
                        // Scanning from the end keeps indexes valid while notes are removed, and
                        // the reverse below restores their order: for notes A, B, C where A and C
                        // match, the scan collects C then A, and the reverse gives A, C.
                        for (int j = notes.size() - 1; j >= 0; j--) {
                            Note note = notes.get(j);
                            for (NoteAttr noteAttr : note.getNoteAttrs()) {
                                if (noteAttr.getAttrId().equals(groupByAttr.getAttrId())&&CommonUtils.stripHashSuffix(noteAttr.getAttrValue()).equals(CommonUtils.stripHashSuffix(title))) {
                                    noteList.add(note);
                                    notes.remove(note);
                                    break;
                                }

                            }
                        }
                        Collections.reverse(noteList);
                        groupMap.put(title, noteList);
                    }
                }
                // Notes that matched no group stay in the list and go under the 空白 key, which is
                // also the only group when no group-by attribute is set.
                if (notes.size() > 0) {
                    groupMap.put("空白",notes);
                }
            } else {
                groupMap.put("空白",notes);
            }
        }

        //创建adapter
        if(adapter2==null) {
            // Created once, with every item animation set to 200 ms; later calls pass the rebuilt
            // map to updateData.
            adapter2 = new GroupAdapter(getContext(), groupMap);
            expandableList.setLayoutManager(new LinearLayoutManager(getContext()));
            expandableList.setAdapter(adapter2);
            expandableList.getItemAnimator().setAddDuration(200);
            expandableList.getItemAnimator().setRemoveDuration(200);
            expandableList.getItemAnimator().setMoveDuration(200);
            expandableList.getItemAnimator().setChangeDuration(200);
        }else{
            adapter2.updateData(groupMap);
        }

        //展开
        List<Integer> expandStatus = editBean.getBlockViewConfig().getGroupListExpandStatus();
        // Restores expansion by index: a group is expanded only when the saved list has an entry
        // at its index and that entry is 1, so groups past the end of the saved list stay
        // collapsed.
        for (int i = 0; i < groupMap.size(); i++) {
            if(expandStatus.size()>i) {
                if (expandStatus.size() <= 0 || expandStatus.get(i) == 1) {
                    adapter2.expandGroup(i, false);
                }
            }
        }

    }

    /**
     * 保存各分组的展开状态
     */
    private void saveExpandStatus() {
        //保存当前的扩展状态
        List<Integer> groupListExpandStatus = editBean.getBlockViewConfig().getGroupListExpandStatus();
        // A missing list is replaced with a new one; the list is cleared and refilled with 1 for
        // each expanded group and 0 otherwise, in group order, then written back and saved with a
        // ForceSaveEvent for the parent note.
        if (groupListExpandStatus == null) {
            groupListExpandStatus = new ArrayList<>();
        }
        groupListExpandStatus.clear();
        for (int i = 0; i < groupMap.size(); i++) {
            groupListExpandStatus.add(adapter2.isExpand(i)?1:0);
        }
        editBean.getBlockViewConfig().setGroupListExpandStatus(groupListExpandStatus);
        org.greenrobot.eventbus.EventBus.getDefault().post(new ForceSaveEvent(parentNoteId, true, true));
    }

    @Override
    public void onConfigChanged() {
        // With the saved status empty, the next updateNotes expands no group, since every index is
        // past the end of the list.
        editBean.getBlockViewConfig().getGroupListExpandStatus().clear();
    }

    @Override
    protected void setupView(Context context) {
        // 加载布局
        View inflate = View.inflate(context, R.layout.view_note_group_list, this);
        // 初始化布局组件
        editText = inflate.findViewById(R.id.editText);
        expandableList = inflate.findViewById(R.id.expandableList);
        loadingView = inflate.findViewById(R.id.loadingView);
        ImageView reloadButton = inflate.findViewById(R.id.reloadButton);
        reloadButton.setOnClickListener(this::onReloadClick);

    }

    private void onReloadClick(View view) {
        showBlockDialog(false);
    }


}

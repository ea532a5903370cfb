/*
 * Shows a note block as a board, splitting notes into one group per value of the block's group-by
 * attribute. updateNotes builds the groups and passes each one to addAttrGroup. In horizontal mode
 * that creates a fixed-width column RecyclerView inside the horizontal scroll container; otherwise
 * it queues a BoardVerticalBean for the two-column grid adapter, which builds the same kind of
 * column when it binds. Hidden values, display type and the horizontal scroll offset all live in
 * the editBean's block view config. The visibility menu and the scroll callback change that config
 * and then post a ForceSaveEvent. updateNotes reads editBean's config, so an editBean has to be
 * set before it runs.
 */
package com.zensatra.superplan.widget.note;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.BaseActivity;
import com.zensatra.superplan.adapter.NoteAdapter;
import com.zensatra.superplan.bean.event.note.ForceSaveEvent;
import com.zensatra.superplan.bean.note.BoardVerticalBean;
import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.bean.note.NoteAttr;
import com.zensatra.superplan.db.model.Note;
import com.zensatra.superplan.utils.CommonUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.adapter.NoteListAdapter;
import app.fragment.NoteListBottomSheetFragment;
import app.util.Navigator;
import app.util.NoteDialogs;
import app.util.UiHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 看板视图：按分组属性把笔记分成多列（横向）或网格（纵向）显示
 */
public class NoteBoardView extends BaseNoteBlockView {

    /**
     * Created on the first vertical update and reused afterwards; each update clears its list
     * before new groups are added.
     */
    private BoardVerticalAdapter boardAdapter;
    private HorizontalScrollView horizontalScroll;
    private LinearLayout columnContainer;
    private RecyclerView verticalRecycler;
    private BlockLoadingView loadingView;
    /**
     * Set by the first scroll change so only that one posts a save event; it is never reset, so
     * later scrolls only update scrollX in the config.
     */
    private boolean scrollSent = false;

    public NoteBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    @Override
    protected void setupView(Context context) {
        // Inflating with this as root attaches the layout to this view; editText is an inherited
        // field assigned from the same layout.
        View root = inflate(context, R.layout.note_board, this);
        columnContainer = root.findViewById(R.id.columnContainer);
        horizontalScroll = root.findViewById(R.id.horizontalScroll);
        verticalRecycler = root.findViewById(R.id.verticalRecycler);
        editText = root.findViewById(R.id.editText);
        loadingView = root.findViewById(R.id.loadingView);

        ImageView coverView = root.findViewById(R.id.coverLayout);
        coverView.setOnClickListener(v -> showBlockDialog(true));
    }

    // 根据横向或纵向配置添加一个分组
    private void addAttrGroup(String attrName, String attrValue, List<Note> dataList, String defaultAttrValue) {
        // The orientation is read again on every call, so it matches the containers updateNotes
        // made visible as long as the config does not change mid-update.
        if (editBean.getBlockViewConfig().isHorizontal()) {
            addHorizontalGroup(attrName, attrValue, dataList, defaultAttrValue);
        } else {
            addVerticalGroup(attrName, attrValue, dataList, defaultAttrValue);
        }
    }

    // 横向布局：为每个分组创建一列RecyclerView
    private void addHorizontalGroup(String attrName, String attrValue, List<Note> dataList, String defaultAttrValue) {
        // 计算是否显示
        boolean show = false;
        // A value counts as shown unless it is in the config's hide list; a hidden column is still
        // built but gets no data, only the list card.
        if (!editBean.getBlockViewConfig().getHideValueList().contains(attrValue)) {
            show = true;
        }

        // Each call adds a new column view to columnContainer; updateNotes clears the container
        // first, so columns from earlier updates do not pile up.
        RecyclerView singleRecycler = new RecyclerView(getContext());
        // 设置固定宽度，高度MATCH_PARENT
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.note_board_column_width),
                LinearLayout.LayoutParams.MATCH_PARENT);
        singleRecycler.setLayoutParams(params);
        singleRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        singleRecycler.setNestedScrollingEnabled(false);

        // The enabled state and display settings are captured when the column is built; a later
        // change takes effect only after a rebuild.
        NoteListAdapter adapter = new NoteListAdapter(getContext(),editBean.getId(),editBean.getBlockViewConfig().getVisibilityAttr(),isEnabled(),editBean.getBlockViewConfig().getDisplayType());
        singleRecycler.setAdapter(adapter);

        // 列表拖动排序
        ItemTouchHelper noteTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            // Only up and down drags are handled; the swipe directions are 0, so onSwiped is never
            // triggered.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

                // 执行移动逻辑
                NoteListAdapter ad = (NoteListAdapter) recyclerView.getAdapter();

                // Positions come from the same adapter that holds the header view; moveItem
                // receives them unchanged.
                ad.moveItem(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());

                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // 不处理滑动事件
            }

        });

// 绑定到当前的RecyclerView
        noteTouchHelper.attachToRecyclerView(singleRecycler);

        // Inflated without a parent and handed to the adapter as its header, so it scrolls with
        // the column's notes.
        View headerView = View.inflate(getContext(), R.layout.note_list_single_header, null);
        // 添加头部
        adapter.addHeaderView(headerView);

        TextView itemAdd = headerView.findViewById(R.id.itemAdd);
        CardView itemList = headerView.findViewById(R.id.itemList);
        // For option attributes defaultAttrValue equals the column value, so a note added here
        // starts with that value; text-attribute and leftover columns pass "", so new notes start
        // with no preset value.
        itemAdd.setOnClickListener((v) -> {
            onAddNoteClick(attrName, defaultAttrValue, v);
        });
        itemList.setOnClickListener((v) -> {
            // For a hidden column this is the only way to see its notes, because its adapter never
            // received dataList.
            showNotesDialog(dataList, v);
        });

        if (show) {
            adapter.setList(dataList);
            itemAdd.setVisibility(VISIBLE);
            itemList.setVisibility(GONE);
        } else {
            itemAdd.setVisibility(GONE);
            itemList.setVisibility(VISIBLE);
        }

        // A disabled view hides the add button as well, so a visible column in a read-only view
        // shows neither the add button nor the list card.
        if (itemAdd.getVisibility() == VISIBLE) {
            itemAdd.setVisibility(isEnabled() ? View.VISIBLE : View.GONE);
        }

        View footerView = View.inflate(getContext(), R.layout.note_list_single_footer, null);
        adapter.addFooterView(footerView);

        TextView columnTitle = footerView.findViewById(R.id.columnTitle);
        // The title shows the value with its hash suffix stripped, while the colour index is
        // computed from the full value.
        String noHashAttrValue = CommonUtils.stripHashSuffix(attrValue);
        columnTitle.setText(noHashAttrValue);
        com.zensatra.superplan.utils.CommonUtils.setIndexBackground(columnTitle, com.zensatra.superplan.utils.CommonUtils.getHashIndex(attrValue));

        ImageView moreBtn = footerView.findViewById(R.id.moreBtn);
        moreBtn.setOnClickListener((v) -> {
            // The footer is passed as the anchor for the show/hide menu.
            onToggleVisibility(attrValue, footerView, v);
        });

        columnContainer.addView(singleRecycler);
    }


    /**
     * Builds no views itself: it appends a bean that BoardVerticalAdapter.convert binds later. It
     * relies on updateNotes having created boardAdapter in its vertical branch.
     */
    private void addVerticalGroup(String attrName, String attrValue, List<Note> dataList, String defaultAttrValue) {
        BoardVerticalBean bean = new BoardVerticalBean();
        bean.setAttrName(attrName);
        bean.setAttrValue(attrValue);
        bean.setDataList(dataList);
        bean.setDefaultAttrValue(defaultAttrValue);
        boardAdapter.addData(bean);
    }

    /**
     * Grouping removes matched notes from noteList, so the caller's list ends up holding only the
     * notes left for the "空白" group, or nothing.
     */
    @Override
    public void updateNotes(List<Note> noteList, NoteAdapter adapter) {
        loadingView.setVisibility(GONE);
        // Kept so that the save callbacks can call refreshNoteBoard later.
        this.adapter = adapter;
        NoteAttr noteAttr = getGroupByAttr();
        // Runs in both modes, so switching from horizontal to vertical leaves no stale columns in
        // the hidden scroll container.
        columnContainer.removeAllViews();

        if (editBean.getBlockViewConfig().isHorizontal()) {
            verticalRecycler.setVisibility(GONE);
            horizontalScroll.setVisibility(VISIBLE);
        } else {
            // A new two-column grid manager is set on each vertical update.
            verticalRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
            if (boardAdapter == null) {
                boardAdapter = new BoardVerticalAdapter(getContext());
                verticalRecycler.setAdapter(boardAdapter);
            }
            // Clearing with null removes the previous groups before addVerticalGroup appends the
            // new ones.
            boardAdapter.setList(null);
            verticalRecycler.setVisibility(VISIBLE);
            horizontalScroll.setVisibility(GONE);
        }


        // With no group-by attribute, all notes go into a single "空白" group with an empty default
        // value.
        if (noteAttr == null) {
            addAttrGroup("空白", "空白", noteList, "");
        } else {
            // Text attributes get their columns from the values found on the notes; other types
            // use the attribute's predefined value list, in that list's order.
            if (noteAttr.getAttrType().equals("text")) {
                // Only the first non-empty value of the matching attribute on each note is
                // collected, and because the set is a HashSet, column order does not follow note
                // order.
                Set<String> attrValues = new HashSet<>();
                for (Note noteData : noteList) {
                    for (NoteAttr note : noteData.getNoteAttrs()) {
                        if (note.getAttrId().equals(noteAttr.getAttrId()) && !TextUtils.isEmpty(note.getAttrValue())) {
                            attrValues.add(note.getAttrValue());
                            break;
                        }
                    }
                }

                // Each pass moves matching notes out of noteList through the iterator, so a note
                // can join at most one group. Matching compares values with their hash suffix
                // stripped.
                for (String value : attrValues) {
                    List<Note> sortNaviList = new ArrayList<>();
                    Iterator<Note> it = noteList.iterator();
                    while (it.hasNext()) {
                        Note currentNote = it.next();
                        for (NoteAttr nt : currentNote.getNoteAttrs()) {
                            if (nt.getAttrId().equals(noteAttr.getAttrId()) && CommonUtils.stripHashSuffix(nt.getAttrValue()).equals(CommonUtils.stripHashSuffix(value))) {
                                sortNaviList.add(currentNote);
                                it.remove();
                                break;
                            }
                        }
                    }
                    addAttrGroup(noteAttr.getAttrName(), value, sortNaviList, "");
                }
                // Notes that matched no value, including those with an empty or missing value,
                // form a trailing "空白" group; if none are left, no such group is added.
                if (noteList.size() > 0) {
                    addAttrGroup(noteAttr.getAttrName(), "空白", noteList, "");
                }
            } else {
                // Every predefined value gets a column, even when no note carries it, unlike the
                // text branch.
                for (int i = 0; i < noteAttr.getValueList().size(); i++) {
                    // 先拿出所有的笔记
                    List<Note> sortNoteList = new ArrayList<>();
                    String value = noteAttr.getValueList().get(i);
                    // 倒序遍历，删除元素时不影响未遍历的下标
                    for (int j = noteList.size() - 1; j >= 0; j--) {
                        Note currentNote = noteList.get(j);
                        for (NoteAttr nt : currentNote.getNoteAttrs()) {
                            if (nt.getAttrId().equals(noteAttr.getAttrId()) && CommonUtils.stripHashSuffix(nt.getAttrValue()).equals(CommonUtils.stripHashSuffix(value))) {
                                sortNoteList.add(currentNote);
                                // Removing by object is safe while walking backward, because only
                                // indexes already visited shift.
                                noteList.remove(currentNote);
                                break;
                            }
                        }
                    }

                    // Reversing restores the original note order: notes [A, B, C] with A and C
                    // matching are collected as [C, A], then reversed to [A, C].
                    Collections.reverse(sortNoteList);
                    addAttrGroup(noteAttr.getAttrName(), value, sortNoteList, value);
                }
                if (noteList.size() > 0) {
                    addAttrGroup(noteAttr.getAttrName(), "空白", noteList, "");
                }
            }
        }
    }

    @Override
    public void setEditBean(EditBean editBean) {
        // The scroll restore is delayed 50 ms, which gives the columns time to be laid out before
        // scrolling.
        super.setEditBean(editBean);
        // 延迟恢复滚动位置
        horizontalScroll.postDelayed(() -> restoreScrollPosition(editBean), 50);
    }

    private void restoreScrollPosition(EditBean bean) {
        // The scroll runs before the listener is attached, so restoring the saved offset does not
        // count as a user scroll or post a save.
        horizontalScroll.scrollTo(bean.getBlockViewConfig().getScrollX(), 0);
        horizontalScroll.setOnScrollChangeListener(this::onScrollChanged);
    }

    /**
     * The block's attribute list is serialized to JSON with Gson and passed to the editor along
     * with the attribute name and preset value; when the view is disabled, the user only sees a
     * no-permission toast.
     */
    private void onAddNoteClick(String attrName, String defaultNoteValue, View v) {
        if (isEnabled()) {
            String text = com.zensatra.superplan.utils.CommonUtils.createGson().toJson(editBean.getNoteAttrList());
            Navigator.openNoteDetailFull(getContext(), "", "",
                    parentNoteId, editBean.getId(),
                    text, attrName, defaultNoteValue);
        } else {
            UiHelper.showToast("你没有操作的权限");
        }
    }

    private void showNotesDialog(List notes, View v) {
        NoteListBottomSheetFragment blockDialog = new NoteListBottomSheetFragment(notes, editBean.getId(), editBean.getBlockViewConfig().getVisibilityAttr(),
                isEnabled(), editBean.getBlockViewConfig().getDisplayType());
        // The hosting context must be a BaseActivity, because the bottom sheet is shown through
        // its fragment manager.
        blockDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), NoteListBottomSheetFragment.TAG);
    }

    /**
     * Called after the hide list changes; it redraws the board through the adapter stored by
     * updateNotes and then asks for the note to be saved.
     */
    private void onForceSave(View view) {
        adapter.refreshNoteBoard(editBean);
        EventBus.getDefault().post(new ForceSaveEvent(parentNoteId, true));
    }

    private void onToggleVisibility(String attrValue, View footerView, View v) {
        boolean show = false;
        if (!editBean.getBlockViewConfig().getHideValueList().contains(attrValue)) {
            show = true;
        }

        // The current shown state is passed so the menu can offer the opposite action for this
        // value.
        NoteDialogs.showHideValueMenu(getContext(), footerView, show, attrValue, editBean.getBlockViewConfig(), this::onForceSave);

    }

    private void onScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // 保存当前水平滚动位置
        if (!scrollSent) {
            scrollSent = true;
            // Posted once per view on the first user scroll; this event carries an extra true flag
            // that the menu save does not.
            EventBus.getDefault().post(new ForceSaveEvent(parentNoteId, true,true));
        }
        if (editBean != null) {
            // Every scroll stores the latest offset in the config, which restoreScrollPosition
            // reads back the next time an editBean is set.
            editBean.getBlockViewConfig().setScrollX(scrollX);
        }
    }

    /**
     * Vertical-mode adapter: each bean becomes a grid cell that holds its own column list, title,
     * and add or list controls.
     */
    private class BoardVerticalAdapter extends BaseQuickAdapter<BoardVerticalBean, BaseViewHolder> {

        public BoardVerticalAdapter(Context context) {
            // Starts with no data; the Context argument is not used.
            super(R.layout.item_note_board_vertical, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, BoardVerticalBean item) {
            RecyclerView singleRecycler = helper.getView(R.id.singleRecycler);
            TextView columnTitle = helper.getView(R.id.columnTitle);

            String noHashAttrValue = CommonUtils.stripHashSuffix(item.getAttrValue());
            columnTitle.setText(noHashAttrValue);
            CommonUtils.setIndexBackground(columnTitle, CommonUtils.getHashIndex(item.getAttrValue()));

            ImageView moreBtn = helper.getView(R.id.moreBtn);
            moreBtn.setOnClickListener((v) -> {
                onToggleVisibilityClick(item, moreBtn, v);
            });

            TextView itemAdd = helper.getView(R.id.itemAdd);
            CardView itemList = helper.getView(R.id.itemList);

            // 计算是否显示
            boolean show = false;
            // Hidden state is recomputed on every bind, so changes to the hide list appear after
            // the list is rebound.
            if (!editBean.getBlockViewConfig().getHideValueList().contains(item.getAttrValue())) {
                show = true;
            }

            // A shown cell gets a new NoteListAdapter on every bind. The view tag stores the
            // ItemTouchHelper, so a recycled cell view is never given a second drag helper.
            if (show) {
                NoteListAdapter adapter = new NoteListAdapter(getContext(),editBean.getId(),
                        editBean.getBlockViewConfig().getVisibilityAttr(),NoteBoardView.this.isEnabled(),editBean.getBlockViewConfig().getDisplayType());

                // 使用tag标记是否已经设置了拖动排序
                if (singleRecycler.getTag() == null ||
                        !(singleRecycler.getTag() instanceof ItemTouchHelper)) {
                    // 创建排序帮助类
                    ItemTouchHelper touchHelper = new ItemTouchHelper(
                            new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
                                @Override
                                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                                    ((NoteListAdapter) recyclerView.getAdapter()).moveItem(
                                            viewHolder.getBindingAdapterPosition(),
                                            target.getBindingAdapterPosition());
                                    return true;
                                }
                                @Override
                                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}
                            });

                    // 绑定到当前的RecyclerView
                    touchHelper.attachToRecyclerView(singleRecycler);
                    // 记录tag
                    singleRecycler.setTag(touchHelper);
                }

                // The layout manager and adapter are replaced on every bind, so a recycled cell
                // shows only this item's notes.
                singleRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                singleRecycler.setAdapter(adapter);
                adapter.setList(item.getDataList());
                itemAdd.setVisibility(VISIBLE);
                itemList.setVisibility(GONE);
            } else {
                itemAdd.setVisibility(GONE);
                itemList.setVisibility(VISIBLE);
                // Removing the adapter keeps a recycled cell from showing the notes of the group
                // it last displayed.
                singleRecycler.setAdapter(null);
            }

            if (itemAdd.getVisibility() == VISIBLE) {
                // As in horizontal mode, a disabled view hides the add button, leaving a shown
                // cell with neither control.
                itemAdd.setVisibility(NoteBoardView.this.isEnabled() ? View.VISIBLE : View.GONE);
            }
            // Listeners are set again on each bind, so they always refer to the item currently
            // bound to this cell.
            itemAdd.setOnClickListener((v) -> {
                onAddNoteClick(item, v);
            });
            itemList.setOnClickListener((v) -> {
                onShowNotesClick(item, v);
            });



        }

        private void onShowNotesClick(BoardVerticalBean item, View v) {
            NoteListBottomSheetFragment blockDialog = new NoteListBottomSheetFragment(item.getDataList(), editBean.getId(),
                    editBean.getBlockViewConfig().getVisibilityAttr(), NoteBoardView.this.isEnabled(), editBean.getBlockViewConfig().getDisplayType());
            blockDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), NoteListBottomSheetFragment.TAG);
        }

        /**
         * Uses the bean's defaultAttrValue: the column value for option attributes, "" for text or
         * leftover groups.
         */
        private void onAddNoteClick(BoardVerticalBean item, View v) {
            if (NoteBoardView.this.isEnabled()) {
                String text = com.zensatra.superplan.utils.CommonUtils.createGson().toJson(editBean.getNoteAttrList());
                Navigator.openNoteDetailFull(getContext(), "", "",
                        parentNoteId, editBean.getId(),
                        text, item.getAttrName(), item.getDefaultAttrValue());
            } else {
                UiHelper.showToast("你没有操作的权限");
            }
        }


        private void onToggleVisibilityClick(BoardVerticalBean item, ImageView moreBtn, View v) {
            boolean show = false;
            if (!editBean.getBlockViewConfig().getHideValueList().contains(item.getAttrValue())) {
                show = true;
            }

            NoteDialogs.showHideValueMenu(getContext(), moreBtn, show, item.getAttrValue(), editBean.getBlockViewConfig(), this::onForceSaveClick);

        }

        /**
         * Same refresh-then-save sequence as onForceSave in the outer view.
         */
        private void onForceSaveClick(View view) {
            adapter.refreshNoteBoard(editBean);
            EventBus.getDefault().post(new ForceSaveEvent(parentNoteId, true));
        }
    }
}

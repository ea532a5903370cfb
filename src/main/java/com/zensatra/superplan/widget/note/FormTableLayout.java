/*
 * Spreadsheet-like grid editor: after loadForm, children 0..rowNum*columnNum-1 are
 * BorderedEditLayout cells in row-major order and the last child is a single CellEditText laid
 * over the selected cell for typing. Per-cell text, formula, colors, bold and merge data live in
 * cellInfoList; a merge is stored on its top-left anchor with the other covered indexes in its
 * merge list, and onMeasure/onLayout size and hide cells from that list. Touch handling selects
 * cells, drags column and row handles, extends a range from the corner, drags a fill bar and
 * pinch-zooms, while dispatchDraw paints the border, selection and handles and records the
 * rectangles that the touch code and range commands read. Row and column insert/delete rebuild
 * child views and renumber every CellInfo, and subclasses react through abstract hooks such as
 * onFormChanged and applyFormula. The editor child exists only after loadForm, and measuring,
 * layout and touch handling all use it.
 */
package com.zensatra.superplan.widget.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zensatra.superplan.R;
import com.zensatra.superplan.bean.event.note.FormEditTextChangeEvent;
import com.zensatra.superplan.bean.note.CellInfo;
import com.zensatra.superplan.bean.note.EditBean;
import com.zensatra.superplan.bean.note.FormData;
import com.zensatra.superplan.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import app.util.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FormTableLayout extends ViewGroup {
    /**
     * currentParams and the cell, cursor and row fields below are scratch state shared by
     * onMeasure and onLayout; each pass resets what it needs at its start, so their values only
     * mean something inside one pass.
     */
    ViewGroup.MarginLayoutParams currentParams;
    /**
     * contentHeight and contentWidth are the grid's full size including borderInset on both sides,
     * computed by onMeasure; dispatchDraw frames the outer border with them even when the measured
     * size is clamped smaller.
     */
    int contentHeight;
    int contentWidth;
    int maxHeight;
    int maxWidth;
    int widthMode;
    int heightMode;
    int rowHeight;
    int cellWidth;
    int cellLeft;
    int cellTop;
    int cellHeight;
    int cursorX;
    int cursorY;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * The single editor child, created by loadForm and added after all cells, so it is the last
     * child; onMeasure and onLayout walk the cells up to getChildCount() - 1 and handle the editor
     * separately.
     */
    protected CellEditText cellEditText;
    /**
     * Handle bitmaps decoded once in setupView; their sizes place the handle rectangles in
     * dispatchDraw and in the tap branch of onTouchEvent.
     */
    private Bitmap rightHandleIcon;
    private Bitmap bottomHandleIcon;
    private Bitmap cornerIcon;
    // 特殊样式画笔
    private Paint positionPaint;
    /**
     * strokePaint is shared by the outer border, the selection frame and the bitmap draws, so
     * dispatchDraw switches it to the border style and back to the primary color and 8px every
     * frame; fillPaint only paints the fill bar.
     */
    private Paint strokePaint;
    private Paint fillPaint;
    /**
     * Bounding box of the current selection in this view's coordinates, rebuilt on every
     * dispatchDraw; mergeSelection, setCellBackground, toggleBold, setCellTextColor and
     * getRectFIncludeIndexList read it, so they act on the selection as last drawn and need a draw
     * with a selection to have happened first.
     */
    private RectF selectionRect;
    // 操作坐标A
    private RectF rightHandleRect;
    // 操作坐标B
    private RectF bottomHandleRect;
    // 填充按钮
    private RectF cornerRect;
    /**
     * Column and row that the resize handles act on, set when a cell is tapped; for a merged
     * anchor they come from resolveMergeAnchor, the block's last covered cell, so dragging resizes
     * the block's right column and bottom row.
     */
    private int startColumn;
    private int startRow;
    /**
     * Lower bound on the width of the fill bar drawn under the selection, so a narrow cell still
     * gets a bar wide enough to grab.
     */
    private int minHandleWidth;
    private OnCellSelectListener cellSelectListener;

    private OnScaleChangeListener scaleChangeListener;
    private FormData formData;
    /**
     * Zoom changes are mirrored onto this frame and it is asked to relayout; it is only set
     * through setParentView.
     */
    private ContentFrameLayout parentFrame;
    /**
     * The bean passed to the latest loadForm; undo and redo write their FormData back onto it and
     * reload from it.
     */
    private EditBean editBean;
    /**
     * Set when ACTION_DOWN lands on the fill bar; while true dispatchDraw builds mergeRect and
     * hides the corner handle, and ACTION_UP calls fillMergedRange.
     */
    private boolean fillDragging = false;
    /**
     * Fill bar rectangle recorded by dispatchDraw for ACTION_DOWN hit testing; null until a
     * selection has been drawn.
     */
    private RectF handleBounds;
    /**
     * Current zoom, applied with pivot (0, 0); pinch handling clamps it to 0.3..3.0, while
     * setScaleFactor applies whatever value it is given.
     */
    private float scaleFactor = 1.0f;
    /**
     * Counts pinch move events; listeners get an in-progress scale update on every fifth one, and
     * ACTION_UP resets it to 0.
     */
    private int scaleStep = 0;
    /**
     * Child index of the selected cell, -1 when nothing is selected; the editor position, the
     * handles, CellInfo lookups and the text watcher all follow it.
     */
    private int firstSelectIndex = -1;
    /**
     * Child index of the opposite corner of a range, or -1 for a single cell; set while dragging
     * the corner handle or fill bar, and cleared by taps, merges and row or column deletion.
     */
    private int secondSelectIndex = -1;
    /**
     * Cell reported by notifyFocusLost: each tap on a cell sets it to the previously selected
     * cell, or to the tapped cell when nothing was selected.
     */
    private int focusIndex = -1;

    /**
     * Fill-drag target: a rectangle as wide as the first cell's column, spanning vertically to
     * include the second corner, rebuilt by dispatchDraw while fillDragging and read by
     * fillMergedRange.
     */
    private RectF mergeRect;
    /**
     * Drag modes chosen by ACTION_DOWN; while any of them is set, onInterceptTouchEvent leaves
     * DOWN events to the default handling and ACTION_UP treats the gesture as a drag rather than a
     * tap.
     */
    private boolean resizingColumn = false;
    private boolean resizingRow = false;
    private boolean selectingRange = false;
    private OnCellClickListener itemCellClickListener;
    /**
     * Column count; unlike rowNum it is never recounted during measure, so loadForm, insertColumn
     * and deleteColumn have to keep it equal to the real number of cells per row.
     */
    private int columnNum = 3;
    /**
     * Row count; onMeasure recounts it from the child count on every pass, which is how insertRow
     * and deleteRow take effect without changing it themselves.
     */
    int rowNum = 3;
    /**
     * Dirty flag read through hasDataChanged; editing methods set it, and it only goes back to
     * false through setHasDataChange.
     */
    private boolean dataChanged = false;

    /**
     * When false, the text watcher still updates the selected cell but skips posting
     * FormEditTextChangeEvent; setCellEditText turns it off around its own setText.
     */
    public boolean textWatchEnabled = true;
    /**
     * 撤销
     */
    List<FormData> undoStack = new ArrayList<FormData>();
    /** States that undo stepped back from, newest last; a new change empties it. */
    List<FormData> redoStack = new ArrayList<FormData>();

    /**
     * Sparse per-cell data keyed by CellInfo index, not by list position; a cell with no entry has
     * no stored text or style, and lookups are linear scans that return the first match. loadForm
     * replaces this list with the one obtained from FormData.
     */
    protected List<CellInfo> cellInfoList = new ArrayList<>();

    /**
     * Attached to the editor; every change writes through to the selected cell's CellInfo and to
     * the cell's own view, so the cell underneath shows what was typed. showEditor detaches it
     * while copying a cell's text in, so merely selecting a cell is not recorded as an edit.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs for every editor change, including setCellEditText and the formula text shown
            // on focus, so programmatic text also marks the form dirty.
            dataChanged = true;
            String content = s.toString();
            // A cell edited for the first time without an entry gets a new one with merge 0 and
            // the typed text.
            CellInfo cellInfo = findCellInfo(firstSelectIndex);
            if (cellInfo != null) {
                cellInfo.setText(content);
            } else {
                cellInfo = new CellInfo();
                cellInfo.setIndex(firstSelectIndex);
                cellInfo.setMerge(0);
                cellInfo.setText(content);
                cellInfoList.add(cellInfo);
            }
            // Text starting with = is a formula: the stored text is cleared and the whole string,
            // leading = included, goes to applyFormula with the cell index, its entry and its
            // view, leaving the result and any stored formula to the subclass.
            if (!TextUtils.isEmpty(content) && content.startsWith("=")) {
                cellInfo.setText("");
                FormTableLayout.this.applyFormula(content, firstSelectIndex, cellInfo
                        , (BorderedEditLayout) getChildAt(firstSelectIndex));
            } else {
                // Plain text wipes any earlier formula, so a cell that held a formula becomes a
                // plain value and the text is mirrored into the cell's view.
                cellInfo.setFunction("");
                ((BorderedEditLayout) getChildAt(firstSelectIndex))
                        .getEditText()
                        .setText(content);
            }
            if (textWatchEnabled) {
                EventBus.getDefault().post(new FormEditTextChangeEvent(content));
            }

        }
    };

    /**
     * Gap between the outer border and the cells; onLayout starts cells this far inside the
     * padding and onMeasure adds it on both sides of the content size.
     */
    private int borderInset;

    public FormTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 初始化布局
        setupView(context);
    }

    /**
     * Sets pivot and scale, builds the paints and handle bitmaps, then adds a placeholder grid of
     * 6 x 3 default-sized cells with no editor child; loadForm removes all of these and builds the
     * real grid.
     */
    private void setupView(Context context) {
        // A pivot at the top-left corner makes zoom grow right and down from the origin instead of
        // around the center.
        setPivotX(0);
        setPivotY(0);
        setScaleX(scaleFactor);
        setScaleY(scaleFactor);
        borderInset = getResources().getDimensionPixelSize(R.dimen.form_form_border_inset);
        strokePaint = new Paint();
        strokePaint.setColor(getResources().getColor(R.color.colorBluePrimary));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(8f);

        positionPaint = new Paint();
        positionPaint.setColor(getResources().getColor(R.color.white));
        positionPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        positionPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.form_position_text_size));

        fillPaint = new Paint();
        fillPaint.setColor(getResources().getColor(R.color.colorBluePrimary));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(8f);

        rightHandleIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.sym_resize_column);
        bottomHandleIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.sym_resize_row);
        cornerIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.sym_move_selection);
        minHandleWidth = getResources().getDimensionPixelSize(R.dimen.form_tv_min_height);

        // These counts only size the placeholder grid; loadForm overwrites both from FormData.
        columnNum = 6;
        rowNum = 3;
        for (int i = 0; i < columnNum * rowNum; i++) {
            // 默认加载类型
            BorderedEditLayout borderedTextView = new BorderedEditLayout(getContext());
            // 初始化参数信息
            Point point = indexToPoint(i, columnNum);
            // 设置默认单元格尺寸
            CellLayoutParams params = new CellLayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.form_default_cell_width),
                    getResources().getDimensionPixelSize(R.dimen.form_tv_min_height));
            borderedTextView.setLayoutParams(params);

            // 将控件添加到当前视图组
            addView(borderedTextView);
        }
    }

    /**
     * Posted after structural changes; the following measure pass recounts rowNum and the layout
     * pass re-applies merge sizes and visibility from cellInfoList.
     */
    private void refreshAfterColumnInsert() {
        requestLayout();
    }

    private void refreshAfterRowInsert() {
        requestLayout();
    }

    private void refreshAfterColumnRemove() {
        requestLayout();
    }

    private void refreshAfterRowRemove() {
        requestLayout();
    }

    /**
     * 编辑框获取焦点回调
     *
     * @param v
     * @param hasFocus
     */
    private void onEditFocusChanged(View v, boolean hasFocus) {
        // When the editor gains focus on a formula cell, it shows the formula rather than the
        // computed text; the watcher stays attached, so this setText runs through afterTextChanged
        // again.
        if (hasFocus) {
            CellInfo currentCellInfo = FormTableLayout.this.findCellInfo(firstSelectIndex);
            if (currentCellInfo != null) {
                String function = currentCellInfo.getFunction();
                if (!TextUtils.isEmpty(function)) {
                    cellEditText.setText(function);
                }
            }
        }
    }

    /**
     * 加载表格后 的回调处理
     */
    private void refreshAfterLoad() {
        requestLayout();
    }

    private void refreshAfterMerge() {
        requestLayout();
    }

    /**
     * Retry target for setScaleFactor while the parent frame has not been set yet.
     */
    private void applyScale(float factor) {
        setScaleFactor(factor);
    }

    /**
     * Returns one height per row, read from the first-column cell of each row. A merged anchor
     * there is laid out across its whole block, so heights of its covered cells in the same column
     * are subtracted: an anchor spanning rows 0 and 1 with height 200 and a covered cell of height
     * 100 yields 100 for row 0.
     */
    private List<Integer> getHeightList() {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < rowNum; i++) {
            int columnIndex = i * columnNum;
            if (isMergedCell(columnIndex)) {
                CellInfo currentMerge = findMergedCell(columnIndex);
                int height = getChildAt(columnIndex).getHeight();
                List<Integer> mIndexList = currentMerge.getMergeIndexList();
                for (Integer tempIndex : mIndexList) {
                    if (indexToPoint(columnIndex, columnNum).x == indexToPoint(tempIndex, columnNum).x) {
                        height -= getChildAt(tempIndex).getHeight();
                    }
                }
                result.add(height);
            } else {
                result.add(getChildAt(columnIndex).getHeight());
            }
        }
        return result;
    }

    private CellInfo getSampleCellInfo() {
        CellInfo cellInfo = new CellInfo();
        cellInfo.setIndex(1);
        cellInfo.setMerge(1);
        List<Integer> indexList = new ArrayList<>();
        indexList.add(7);
        cellInfo.setMergeIndexList(indexList);
        return cellInfo;
    }

    /**
     * Column counterpart of getHeightList: one width per column read from row 0, subtracting
     * widths of an anchor's covered cells in row 0, so a merged block reports only its first
     * column's width.
     */
    private List<Integer> getWidthList() {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < columnNum; i++) {
            int rowIndex = i;
            if (isMergedCell(rowIndex)) {
                CellInfo currentMerge = findMergedCell(rowIndex);
                int width = getChildAt(rowIndex).getWidth();
                List<Integer> mIndexList = currentMerge.getMergeIndexList();
                for (Integer tempIndex : mIndexList) {
                    if (indexToPoint(rowIndex, columnNum).y == indexToPoint(tempIndex, columnNum).y) {
                        width -= getChildAt(tempIndex).getWidth();
                    }
                }
                result.add(width);
            } else {
                result.add(getChildAt(rowIndex).getWidth());
            }

        }
        return result;
    }

    private void refreshAfterEditorAttach() {
        requestLayout();
    }

    /**
     * Sets the anchor's layout params to its stored base size plus the current widths of covered
     * cells in its row and heights of covered cells in its column, and hides every covered cell.
     * For anchor 1 covering [2, 7, 8] in 6 columns, cell 2 adds width, cell 7 adds height and cell
     * 8 is only hidden. Starting from the base size means repeated calls do not keep growing the
     * block.
     */
    private void sizeMergedCell(CellInfo mergeCell) {
        View basicChildView = getChildAt(mergeCell.getIndex());
        CellLayoutParams basicParams = (CellLayoutParams) basicChildView.getLayoutParams();
        basicParams.width = mergeCell.getWidth();
        basicParams.height = mergeCell.getHeight();
        List<Integer> mIndexList = mergeCell.getMergeIndexList();
        for (Integer tempIndex : mIndexList) {
            getChildAt(tempIndex).setVisibility(View.INVISIBLE);
            if (indexToPoint(mergeCell.getIndex(), columnNum).y == indexToPoint(tempIndex, columnNum).y) {
                basicParams.width += getChildAt(tempIndex).getWidth();
            }
            if (indexToPoint(mergeCell.getIndex(), columnNum).x == indexToPoint(tempIndex, columnNum).x) {
                basicParams.height += getChildAt(tempIndex).getHeight();
            }
        }
    }

    /**
     * Copies the first selected cell's text and formula into every other cell inside mergeRect,
     * which dispatchDraw limits to the first cell's column. expandFunctionFormula is passed the
     * source and target cell positions. Styling is left unchanged. Nothing happens before a fill
     * drag has been drawn.
     */
    private void fillMergedRange() {
        if (mergeRect == null) {
            return;
        }
        dataChanged = true;
        // A cell is collected when its top-left lies inside mergeRect, so the one-column rect
        // picks up the first cell's column between the two corner rows.
        List<Integer> list = getChildIndexesInRect(mergeRect);
        CellInfo cellInfo = findCellInfo(firstSelectIndex);
        String text = "";
        String function = "";
        if (cellInfo != null) {
            text = cellInfo.getText();
            function = cellInfo.getFunction();
        }
        // 方式一：对单元格进行无差异赋值
        for (Integer index : list) {
            if (index == firstSelectIndex) {
                continue;
            }
            // Each target gets the source text as is and its own rewritten formula;
            // expandFunctionFormula receives the source and target positions as (column, row)
            // points.
            CellInfo c = findCellInfo(index);
            if (c != null) {
                c.setText(text);
                String rs = CommonUtils.expandFunctionFormula(function
                        , indexToPoint(firstSelectIndex, columnNum)
                        , indexToPoint(index, columnNum));
                c.setFunction(rs);
            } else {
                c = new CellInfo();
                c.setIndex(index);
                c.setText(text);
                String rs = CommonUtils.expandFunctionFormula(function
                        , indexToPoint(firstSelectIndex, columnNum)
                        , indexToPoint(index, columnNum));
                c.setFunction(rs);
                // A target without an entry gets a new one through addCellInfo, with only index,
                // text and formula set.
                this.addCellInfo(c);
            }
        }
        onFormChanged();
    }

    /**
     * Copies an entry's text and styles onto a freshly built cell view; bold and colors are only
     * applied when set, so otherwise the view keeps its own defaults, and a null entry leaves the
     * view untouched. Color.parseColor throws IllegalArgumentException for strings it cannot
     * parse.
     */
    private void bindCellInfo(BorderedEditLayout edit, CellInfo cellInfo) {
        if (cellInfo != null) {
            edit.getEditText().setText(cellInfo.getText());
            if (cellInfo.isBoldStyle()) {
                edit.getEditText().setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            }
            if (!TextUtils.isEmpty(cellInfo.getTextColor())) {
                edit.getEditText().setTextColor(Color.parseColor(cellInfo.getTextColor()));
            }
            if (!TextUtils.isEmpty(cellInfo.getBackgroundColor())) {
                edit.getEditText().setBackgroundColor(Color.parseColor(cellInfo.getBackgroundColor()));
            }
        }
    }

    /**
     * Grows selectionRect until no merged block is cut by it. Each round adds the anchors of
     * partially covered blocks plus both corners to selectedIndices and takes the min and max
     * child edges; anchors are laid out over their whole block, so this pulls each touched block
     * fully inside. Single-cell selections return at once, and selectedIndices accumulates across
     * the recursive calls, so earlier anchors keep the rect from shrinking.
     */
    private void expandSelectionRect(List<Integer> selectedIndices) {
        if (firstSelectIndex < 0 || secondSelectIndex < 0) {
            return;
        }
        // 1. 查找与当前选区部分重叠的合并单元格
        List<Integer> partialMerges = findPartialMerges(getChildIndexesInRect(selectionRect));
        selectedIndices.addAll(partialMerges);

        if (selectedIndices.size() > 0) {
            // 2. 扩展到这些合并单元格的完整范围
            selectedIndices.add(firstSelectIndex);
            selectedIndices.add(secondSelectIndex);
            float minX = Collections.min(getEdgeList(selectedIndices, "LEFT"));
            float minY = Collections.min(getEdgeList(selectedIndices, "TOP"));
            float maxX = Collections.max(getEdgeList(selectedIndices, "RIGHT"));
            float maxY = Collections.max(getEdgeList(selectedIndices, "BOTTOM"));

            selectionRect = new RectF(minX, minY, maxX, maxY);
        }

        // 仍有部分重叠时递归继续扩展
        if (partialMerges.size() > 0) {
            expandSelectionRect(selectedIndices);
        }
    }

    /**
     * 寻找部分合并的合并单元格
     *
     * @param currentIndices 当前选区索引
     * @return 需要扩展的合并单元格首下标
     */
    private List<Integer> findPartialMerges(List<Integer> currentIndices) {
        // Only entries with merge set are examined; hasOverlap only matters when the anchor lies
        // outside the selection, where any covered cell inside makes the block partial.
        List<Integer> partialMerges = new ArrayList<>();
        for (CellInfo cellInfo : cellInfoList) {
            if (cellInfo.getMerge() == 0) {
                continue;
            }
            // 检查合并单元格是否与当前选区部分重叠
            boolean hasOverlap = false;

            boolean isFirstInList = false;
            for (Integer index : currentIndices) {
                if (index == cellInfo.getIndex()) {
                    isFirstInList = true;
                    break;
                }
            }

            boolean allIncluded = true;

            if (currentIndices.containsAll(cellInfo.getMergeIndexList())) {
                allIncluded = true;
            } else {
                allIncluded = false;
            }

            for (Integer cIndex : currentIndices) {
                for (Integer mIndex : cellInfo.getMergeIndexList()) {
                    if (cIndex.intValue() == mIndex.intValue()) {
                        hasOverlap = true;
                        break;
                    }
                }
            }
            // 情况1：合并单元格首单元格在列表中，但未完全包含；
            // 情况2：合并单元格首单元格不在列表中，但部分单元格存在重叠
            if ((isFirstInList && !allIncluded)
                    || (!isFirstInList && (allIncluded || hasOverlap))) {
                // For example, with [1, 2] selected and a block anchored at 1 covering [2, 7, 8],
                // the anchor is inside but 7 and 8 are not, so 1 is returned and the next round
                // pulls in the whole block.
                partialMerges.add(cellInfo.getIndex());
            }
        }
        return partialMerges;
    }

    /**
     * 获取边界值（左侧，顶部，右侧，底部）
     *
     * @param currentIndices 当前选区索引
     * @param edge           要请求的边界(LEFT,TOP,RIGHT,BOTTOM)
     */
    private List<Integer> getEdgeList(List<Integer> currentIndices, String edge) {
        // Collects one coordinate per index from each child's laid-out bounds; a merged anchor
        // reports the bounds of its whole block because onLayout stretches it.
        List<Integer> result = new ArrayList<>();
        for (Integer i : currentIndices) {
            View child = getChildAt(i);
            if ("LEFT".equals(edge)) {
                result.add(child.getLeft());
            } else if ("TOP".equals(edge)) {
                result.add(child.getTop());
            } else if ("RIGHT".equals(edge)) {
                result.add(child.getRight());
            } else if ("BOTTOM".equals(edge)) {
                result.add(child.getBottom());
            }
        }
        return result;
    }

    /**
     * 查找合并单元格中最后一个被合并的下标，非合并单元格返回自身
     */
    private int resolveMergeAnchor(int index) {
        // For a merged anchor, returns the largest covered index, the block's bottom-right cell,
        // and sorts its merge list in place on the way; any other index, covered cells included,
        // comes back unchanged. Anchor 1 covering [8, 2, 7] returns 8.
        for (CellInfo cellInfo : cellInfoList) {
            if (cellInfo.getMerge() == 0 || cellInfo.getIndex() != index) {
                continue;
            }
            Collections.sort(cellInfo.getMergeIndexList());
            if (cellInfo.getMergeIndexList() != null && cellInfo.getMergeIndexList().size() > 0) {
                index = cellInfo.getMergeIndexList().get(cellInfo.getMergeIndexList().size() - 1);
            }
            break;
        }
        return index;
    }

    /**
     * Puts the editor over currentView: same size, the cell's text with the caret at the end, and
     * the cell's colors and weight, falling back to the default editor background and text color
     * when the cell has no entry or no color. The watcher is detached during the copy so no edit
     * is recorded.
     */
    private void showEditor(View currentView) {
        cellEditText.removeTextChangedListener(textWatcher);

        // 同步位置和尺寸
        CellLayoutParams editParams = (CellLayoutParams) cellEditText.getLayoutParams();
        editParams.width = currentView.getWidth();
        editParams.height = currentView.getHeight();

        // 直接显示目标文本
        CharSequence text = ((BorderedEditLayout) currentView).getEditText().getText();
        cellEditText.setText(text);
        cellEditText.setSelection(text.length());

        // 同步样式
        CellInfo currentCellInfo = findCellInfo(firstSelectIndex);
        if (currentCellInfo != null) {
            String bColor = currentCellInfo.getBackgroundColor();
            String tColor = currentCellInfo.getTextColor();
            if (!TextUtils.isEmpty(bColor)) {
                cellEditText.setBackgroundColor(Color.parseColor(bColor));
            } else {
                cellEditText.setBackgroundResource(R.color.form_edit_background);
            }
            if (!TextUtils.isEmpty(tColor)) {
                cellEditText.setTextColor(Color.parseColor(tColor));
            } else {
                cellEditText.setTextColor(Color.parseColor("#363636"));
            }
            if (currentCellInfo.isBoldStyle()) {
                cellEditText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            } else {
                cellEditText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            }
        } else {
            cellEditText.setBackgroundResource(R.color.form_edit_background);
            cellEditText.setTextColor(Color.parseColor("#363636"));
            cellEditText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
        // Layout is requested after this call returns, so onLayout moves the editor onto the
        // selected cell with the size just set on its params.
        post(this::refreshAfterEditorAttach);
        cellEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Deletes the row of the selected cell, which for a merged anchor is the block's top row;
     * nothing happens without a selection.
     */
    public void deleteCurrentRow() {
        if (firstSelectIndex < 0) {
            return;
        }
        int rowNo = indexToPoint(firstSelectIndex, columnNum).y;
        deleteRow(rowNo);
    }

    /**
     * Removes one row: records an undo snapshot, calls onRowRemoved before anything changes, drops
     * that row's CellInfo entries, renumbers the rest, removes the views and moves the selection.
     * rowNum itself is left for the next measure pass to recount.
     */
    public void deleteRow(int rowNo) {
        dataChanged = true;
        if (rowNo >= 0 && rowNo <= rowNum) {
            onRowRemoved(rowNo);
            int startIndex = rowNo * columnNum;
            List<Integer> widthList = getWidthList();
            List<Integer> heightList = getHeightList();
            // The snapshot is taken before any entry or view is touched, so undo restores the grid
            // exactly as it was before the deletion.
            pushUndoState(rowNum, columnNum, widthList, heightList, CommonUtils.copyCellInfos(cellInfoList));
            // For each index in the deleted row only the first entry found is removed; the inner
            // loop stops there.
            for (int i = startIndex; i < columnNum + startIndex; i++) {
                // 删除表格对应的单元格数据
                for (int j = cellInfoList.size() - 1; j >= 0; j--) {
                    CellInfo cellInfo = cellInfoList.get(j);
                    if (cellInfo == null) {
                        continue;
                    }
                    if (i == cellInfo.getIndex()) {
                        cellInfoList.remove(cellInfo);
                        break;
                    }
                }
            }
            // Remaining entries are handled by their row: entries after the deleted row move up by
            // columnNum (with 6 columns, 14 becomes 8), blocks that start above it and reach into
            // it lose their covered cells there, and entries wholly above stay as they are.
            for (CellInfo cellInfo : cellInfoList) {
                // 当前顺序下的Y值和结束Y值
                int currentY = indexToPoint(cellInfo.getIndex(), columnNum).y;
                Collections.sort(cellInfo.getMergeIndexList());
                int endY = indexToPoint(cellInfo.getMergeIndexList().size() > 0
                        ? cellInfo.getMergeIndexList().get(cellInfo.getMergeIndexList().size() - 1)
                        : cellInfo.getIndex(), columnNum).y;
                if (rowNo <= currentY) {
                    cellInfo.setIndex(cellInfo.getIndex() - columnNum);
                    List<Integer> mergeList = new ArrayList<>();
                    for (Integer m : cellInfo.getMergeIndexList()) {
                        mergeList.add(m - columnNum);
                    }
                    cellInfo.setMergeIndexList(mergeList);
                } else if (rowNo > currentY && rowNo <= endY) {
                    // 是被删除行中的合并单元格
                    List<Integer> mergeList = new ArrayList<>();
                    // Covered cells above the deleted row keep their index, those in it are
                    // dropped and those below shift up: anchor 1 covering [2, 7, 8, 13, 14] in 6
                    // columns with row 1 deleted keeps [2, 7, 8].
                    for (Integer m : cellInfo.getMergeIndexList()) {
                        int tempY = indexToPoint(m, columnNum).y;
                        if (tempY < rowNo) {
                            mergeList.add(m);
                        } else if (tempY > rowNo) {
                            mergeList.add(m - columnNum);
                        }
                    }
                    cellInfo.setMergeIndexList(mergeList);
                    // A block left with no covered cells becomes an ordinary cell again, and its
                    // anchor goes back to the stored base size.
                    if (mergeList.isEmpty()) {
                        cellInfo.setMerge(0);
                        CellLayoutParams anchorParams =
                                (CellLayoutParams) getChildAt(cellInfo.getIndex()).getLayoutParams();
                        anchorParams.width = cellInfo.getWidth();
                        anchorParams.height = cellInfo.getHeight();
                    }
                }
            }
            // Views are removed from the highest index down, so the indexes still to be removed
            // keep pointing at the same cells.
            for (int i = startIndex + columnNum - 1; i >= startIndex; i--) {
                // 从右到左删除节点
                removeViewAt(i);
            }
            // 当前选取坐标
            Point currentPoint = indexToPoint(firstSelectIndex, columnNum);
            if (currentPoint.y >= rowNum - 1) {
                currentPoint.y -= 1;
            }
            firstSelectIndex = currentPoint.x + currentPoint.y * columnNum;
            secondSelectIndex = -1;
        }
        post(this::refreshAfterRowRemove);
        onFormChanged();
    }

    public abstract void onTableChanged();

    public abstract void onScaleUp();

    public abstract void onScaleDown();

    public abstract void onSelectionCleared();

    public abstract void onMergeChanged();

    public abstract void onSizeChanged();

    /**
     * Row-major index of column x and row y: with 6 columns, (2, 1) is 8. No bounds check is made.
     */
    protected int pointToIndex(int x, int y) {
        int index = y * columnNum + x;
        return index;
    }

    /**
     * 按照下标查找带有合并项的cell对象
     */
    private CellInfo findMergedCell(int index) {
        // Only anchors carry merge data, so a covered cell of a block also returns null here.
        for (CellInfo cellInfo : cellInfoList) {
            if (cellInfo.getMerge() != 0 && cellInfo.getIndex() == index) {
                return cellInfo;
            }
        }
        return null;
    }

    /**
     * 按照下标查找指定索引的cell对象
     */
    public CellInfo findCellInfo(int index) {
        // Returns the first entry with this index, merged or not, or null when the cell has none.
        for (CellInfo cellInfo : cellInfoList) {
            if (cellInfo.getIndex() == index) {
                return cellInfo;
            }
        }
        return null;
    }

    /**
     * Inverse of pointToIndex for a given row width: index 14 with perRow 6 gives x = 2, y = 2.
     * The width is a parameter because insertColumn and deleteColumn decode existing indexes with
     * the column count from before their change.
     */
    protected Point indexToPoint(int index, int perRow) {
        Point point = new Point();
        int x = index % perRow;
        int y = index / perRow;
        point.set(x, y);
        return point;
    }

    /**
     * Builds keys such as X2Y3 for column 2, row 3, the same form dispatchDraw shows above the
     * selected cell.
     */
    protected String formatCellKey(int x, int y) {
        StringBuilder keyBuilder = new StringBuilder()
                .append("X").append(x)
                .append("Y").append(y);
        return keyBuilder.toString();
    }

    /**
     * Rebuilds the whole grid from the bean's FormData, creating a default FormData and storing it
     * on the bean when there is none. All children are removed, one cell per position is created
     * with its column's width and its row's height and bound to its entry, and the editor is
     * inflated and added last. Undo and redo also come through here, so view state such as
     * visibility and layout params is rebuilt from the data.
     */
    public void loadForm(EditBean bean) {
        editBean = bean;
        FormData formData = bean.getFormData();
        if (formData != null) {
            this.formData = formData;
        } else {
            this.formData = new FormData();
            this.formData.initDefaultWidthAndHeight(getContext());
            bean.setFormData(this.formData);
        }
        removeAllViews();
        // 初始化表格基本参数
        columnNum = this.formData.getColumNum();
        rowNum = this.formData.getRowNum();
        cellInfoList = this.formData.getCellInfoList();
        for (int i = 0; i < this.formData.getColumNum() * this.formData.getRowNum(); i++) {
            // 默认加载类型
            BorderedEditLayout borderedTextView = new BorderedEditLayout(getContext());
            CellInfo cellInfo = findCellInfo(i);
            bindCellInfo(borderedTextView, cellInfo);
            borderedTextView.getEditText().setEnabled(true);

            // 初始化参数信息
            Point point = indexToPoint(i, columnNum);
            // 按列宽和行高设置布局大小
            CellLayoutParams params = new CellLayoutParams(
                    this.formData.getColumWidthList().get(point.x),
                    this.formData.getRowHeightList().get(point.y));
            borderedTextView.setLayoutParams(params);

            // 将控件添加到当前视图组
            addView(borderedTextView);

        }
        // 添加用于编辑单元格的输入框
        cellEditText = (CellEditText) View.inflate(getContext(), R.layout.view_cell_edit_text, null);
        cellEditText.addTextChangedListener(textWatcher);
        addView(cellEditText);
        cellEditText.setOnFocusChangeListener(this::onEditFocusChanged);
        onFormChanged();
        post(this::refreshAfterLoad);
    }

    /**
     * 表格数据变化后的回调
     */
    protected abstract void onFormChanged();

    /**
     * Inserts under the corner with the larger index, which is the lower row, or under the single
     * selected cell; nothing happens without a selection. With 6 columns and corners 3 and 14, row
     * 2 is lowest, so the new row goes in at 3.
     */
    public void insertRowBelow() {
        int max;
        if (firstSelectIndex >= 0 &&
                secondSelectIndex >= 0) {
            max = Math.max(firstSelectIndex, secondSelectIndex);
        } else if (firstSelectIndex >= 0) {
            max = firstSelectIndex;
        } else {
            return;
        }
        Point point = indexToPoint(max, columnNum);
        insertRow(point.y + 1);
    }

    /**
     * Inserts before the column of the corner with the smaller index, or of the single selected
     * cell; nothing happens without a selection.
     */
    public void insertColumnLeft() {
        int min;
        if (firstSelectIndex >= 0
                && secondSelectIndex >= 0) {
            min = Math.min(firstSelectIndex, secondSelectIndex);
        } else if (firstSelectIndex >= 0) {
            min = firstSelectIndex;
        } else {
            return;
        }
        insertColumn(indexToPoint(min, columnNum).x);
    }

    /**
     * Inserts after the column of the corner with the larger index, or of the single selected
     * cell; nothing happens without a selection.
     */
    public void insertColumnRight() {
        int max;
        if (firstSelectIndex >= 0
                && secondSelectIndex >= 0) {
            max = Math.max(firstSelectIndex, secondSelectIndex);
        } else if (firstSelectIndex >= 0) {
            max = firstSelectIndex;
        } else {
            return;
        }
        insertColumn(indexToPoint(max, columnNum).x + 1);
    }

    /**
     * Inserts at the row of the corner with the smaller index, which is the upper row, pushing
     * that row and all below it down.
     */
    public void insertRowAbove() {
        int min;
        if (firstSelectIndex >= 0 &&
                secondSelectIndex >= 0) {
            min = Math.min(firstSelectIndex, secondSelectIndex);
        } else if (firstSelectIndex >= 0) {
            min = firstSelectIndex;
        } else {
            return;
        }
        Point point = indexToPoint(min, columnNum);
        insertRow(point.y);
    }

    public boolean hasDataChanged() {
        return dataChanged;
    }

    /**
     * True only for an anchor with merge set; covered cells of a block return false.
     */
    public boolean isMergedCell(int index) {
        for (CellInfo cellInfo : cellInfoList) {
            if (cellInfo.getMerge() != 0 && cellInfo.getIndex() == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * 清除当前焦点
     */
    @Override
    public void clearFocus() {
        // Ends editing: onCellFocusLost runs only if the editor actually had focus, the selected
        // cell is shown again, the first selection is forgotten and the editor is hidden.
        // getChildAt returns null for -1, so with no selection the visibility step is skipped.
        if (cellEditText.hasFocus()) {
            onCellFocusLost(firstSelectIndex);
        }
        View oldView = getChildAt(firstSelectIndex);
        if (oldView != null) {
            oldView.setVisibility(View.VISIBLE);
        }
        firstSelectIndex = -1;
        cellEditText.clearFocus();
        cellEditText.setVisibility(View.INVISIBLE);
        invalidate();
    }

    /**
     * Draws the children, then the grid border and, when a cell is selected, the selection frame,
     * resize handles, position label and fill bar on top. selectionRect, mergeRect and
     * handleBounds are computed here, so the touch code and the range commands work with the
     * geometry of the most recent frame.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        strokePaint.setColor(getResources().getColor(R.color.colorBlueDark));
        int strokeWidth = getResources().getDimensionPixelSize(R.dimen.form_main_border_width);
        strokePaint.setStrokeWidth(strokeWidth);
        // The border rect is inset by borderInset plus half the stroke so the whole stroke lies
        // inside the content: inset 4 and stroke 2 put the edges at 5 and contentWidth - 5,
        // painting pixels 4 to 6.
        RectF mBorderRectF = new RectF(
                borderInset + strokeWidth / 2,
                borderInset + strokeWidth / 2,
                contentWidth - borderInset - strokeWidth / 2,
                contentHeight - borderInset - strokeWidth / 2);
        canvas.drawRect(mBorderRectF, strokePaint);
        strokePaint.setColor(getResources().getColor(R.color.colorBluePrimary));
        strokePaint.setStrokeWidth(8f);
        if (firstSelectIndex >= 0) {
            View firstChild = getChildAt(firstSelectIndex);
            // During a fill drag the selection frame stays on the first cell alone; the second
            // corner only shapes mergeRect below.
            if (secondSelectIndex >= 0 && !fillDragging) {
                View secondChild = getChildAt(secondSelectIndex);
                if (secondChild != null) {
                    float minX = Math.min(firstChild.getLeft(), secondChild.getLeft());
                    float minY = Math.min(firstChild.getTop(), secondChild.getTop());
                    float maxX = Math.max(firstChild.getRight(), secondChild.getRight());
                    float maxY = Math.max(firstChild.getBottom(), secondChild.getBottom());
                    selectionRect = new RectF(minX, minY, maxX, maxY);
                }
            } else {
                selectionRect = new RectF(firstChild.getLeft(), firstChild.getTop(),
                        firstChild.getRight(), firstChild.getBottom());
            }
            // 如果选择区域包含了合并单元格，自动扩展选区范围
            expandSelectionRect(new ArrayList<>());
            canvas.drawRect(selectionRect, strokePaint);
            // Created here only if no tap has created the handles yet; from then on taps replace
            // them and drags move them.
            if (rightHandleRect == null) {
                rightHandleRect = new RectF(
                        firstChild.getRight() - rightHandleIcon.getWidth() / 2,
                        0,
                        rightHandleIcon.getWidth(),
                        rightHandleIcon.getHeight()
                );
            }
            // 绘制X轴
            canvas.drawBitmap(rightHandleIcon, rightHandleRect.left, 0,
                    strokePaint);
            if (bottomHandleRect == null) {
                bottomHandleRect = new RectF(
                        0,
                        firstChild.getBottom() - bottomHandleIcon.getHeight() / 2,
                        bottomHandleIcon.getWidth(),
                        bottomHandleIcon.getHeight()
                );
            }
            // 绘制Y轴
            canvas.drawBitmap(bottomHandleIcon, 0,
                    bottomHandleRect.top, strokePaint);
            // The corner handle is centered on the selection's bottom-right corner and recomputed
            // every frame, except during a fill drag, when it is neither drawn nor moved.
            if (!fillDragging) {
                // 填充移动区域
                cornerRect = new RectF(selectionRect.right - (cornerIcon.getWidth() / 2),
                        selectionRect.bottom - (cornerIcon.getHeight() / 2),
                        selectionRect.right - (cornerIcon.getWidth() / 2) + bottomHandleIcon.getWidth(),
                        selectionRect.bottom - (cornerIcon.getHeight() / 2) + bottomHandleIcon.getHeight()
                );
                canvas.drawBitmap(cornerIcon, cornerRect.left,
                        cornerRect.top, strokePaint);
            }
            String text = "位置:";
            // The label shows the first cell's column and row, for example X2Y3, 5px above its
            // top-left corner.
            Point firstPoint = indexToPoint(firstSelectIndex, columnNum);

            text += "X" + firstPoint.x + "Y" + firstPoint.y;

            canvas.drawText(
                    text,
                    firstChild.getLeft(),  // 单元格左边缘
                    firstChild.getTop() - 5,  // 单元格上边缘上方
                    positionPaint
            );

            RectF motionRectF;
            // While fill dragging, the target keeps the first cell's left and right edges and
            // stretches up or down to include the second corner's row, so a fill never leaves that
            // column.
            if (fillDragging) {
                if (secondSelectIndex >= 0) {
                    // 绘制合并区域
                    View secondChild = getChildAt(secondSelectIndex);
                    float minX = firstChild.getLeft();
                    float minY = Math.min(firstChild.getTop(), secondChild.getTop());
                    float maxX = firstChild.getRight();
                    float maxY = Math.max(firstChild.getBottom(), secondChild.getBottom());
                    mergeRect = new RectF(minX, minY, maxX, maxY);
                } else {
                    mergeRect = new RectF(firstChild.getLeft(), firstChild.getTop(),
                            firstChild.getRight(), firstChild.getBottom());
                }
                canvas.drawRect(mergeRect, strokePaint);

                // The fill bar is centered on the bottom edge of the target, 30px tall, and at
                // least minHandleWidth wide: a 300px-wide rect with minHandleWidth 40 gives a
                // 150px bar from center - 75 to center + 75.
                float centerX = (mergeRect.left + mergeRect.right) / 2;
                float handleWidth = Math.max(minHandleWidth, (mergeRect.right - mergeRect.left) / 2);
                motionRectF = new RectF(
                        centerX - handleWidth / 2.0f,
                        mergeRect.bottom - 15.0f,
                        centerX + handleWidth / 2.0f,
                        mergeRect.bottom + 15.0f
                );
            } else {
                float centerX = (selectionRect.left + selectionRect.right) / 2;
                float handleWidth = Math.max(minHandleWidth, (selectionRect.right - selectionRect.left) / 2);
                motionRectF = new RectF(
                        centerX - handleWidth / 2.0f,
                        selectionRect.bottom - 15.0f,
                        centerX + handleWidth / 2.0f,
                        selectionRect.bottom + 15.0f
                );
            }
            // Kept for ACTION_DOWN, which starts a fill drag when the finger lands inside this
            // bar.
            handleBounds = motionRectF;
            canvas.drawRoundRect(motionRectF, 20.0f, 20.0f, fillPaint);
        }
    }

    /**
     * These overrides make children added without params, inflated with attributes or converted
     * from other params get CellLayoutParams, which measure, layout and the resize code cast to.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new CellLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CellLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new CellLayoutParams(p);
    }

    /**
     * Margin-aware params for cells and the editor; onMeasure and onLayout add the margins around
     * each cell, and merge, resize and unmerge code edit width and height directly.
     */
    public static class CellLayoutParams extends ViewGroup.MarginLayoutParams {

        public CellLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public CellLayoutParams(int width, int height) {
            super(width, height);
        }

        public CellLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public CellEditText getCellEditText() {
        return cellEditText;
    }

    public int getColumnNum() {
        return columnNum;
    }

    public CellInfo getCurrentCellInfo() {
        for (CellInfo cellInfo : cellInfoList) {
            if (cellInfo.getIndex() == firstSelectIndex) {
                return cellInfo;
            }
        }
        return null;
    }

    /**
     * With no selection, -1 decodes to x = -1, y = 0.
     */
    public Point getCurrentCellPoint() {
        return indexToPoint(firstSelectIndex, columnNum);
    }

    /**
     * null when nothing is selected, since getChildAt returns null for -1.
     */
    public View getCurrentChildView() {
        return getChildAt(firstSelectIndex);
    }

    public EditBean getEditBean() {
        return editBean;
    }

    public int getFirstSelectIndex() {
        return firstSelectIndex;
    }

    public FormData getFormData() {
        return formData;
    }

    public OnCellClickListener getItemCellOnClickListener() {
        return itemCellClickListener;
    }

    public OnCellSelectListener getOnCellSelectListener() {
        return cellSelectListener;
    }

    public OnScaleChangeListener getOnScaleChangeListener() {
        return scaleChangeListener;
    }

    public ContentFrameLayout getParentView() {
        return parentFrame;
    }

    /**
     * Indexes of cells whose top-left lies inside the last drawn selection rectangle.
     */
    public List<Integer> getRectFIncludeIndexList() {
        return getChildIndexesInRect(selectionRect);
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public int getSecondSelectIndex() {
        return secondSelectIndex;
    }

    /**
     * Merges the cells inside selectionRect into one block. The smallest index becomes the anchor
     * and the rest its merge list; the anchor's current size is kept as its base size,
     * sizeMergedCell spans the anchor and hides the rest, and overlapping earlier merges are then
     * reconciled. It needs two corners and more than one cell, and otherwise returns having only
     * marked the form changed.
     */
    public void mergeSelection() {
        // 获取相交的单元格
        dataChanged = true;
        if (firstSelectIndex < 0
                || secondSelectIndex < 0) {
            return;
        }
        // selectionRect was already expanded by dispatchDraw, so any block it touches lies in it
        // whole and all its cells are collected here.
        List<Integer> mergeIndexList = getChildIndexesInRect(selectionRect);
        if (mergeIndexList.size() <= 1) {
            return;
        }
        // 查找第一个合并单元格（确定需要保留的单元格）
        Integer minIndex = Collections.min(mergeIndexList);
        // remove(Object) takes the Integer value itself out of the list, not the element at that
        // position.
        mergeIndexList.remove(minIndex);
        boolean isSet = false;
        for (CellInfo cellInfo : cellInfoList) {
            if (cellInfo.getIndex() == minIndex) {
                // 找到了目标内容行，为其追加信息
                cellInfo.setMerge(1);
                cellInfo.setMergeIndexList(mergeIndexList);
                // 设置合并后的合并宽高
                // （按照当前宽高为0取动态）
                cellInfo.setWidth(cellInfo.getWidth() == 0
                        ? getChildAt(minIndex).getWidth() : cellInfo.getWidth());
                cellInfo.setHeight(cellInfo.getHeight() == 0
                        ? getChildAt(minIndex).getHeight() : cellInfo.getHeight());
                sizeMergedCell(cellInfo);
                isSet = true;
                break;
            }
        }
        // 直接在合并列表中补充下标位置
        if (!isSet) {
            CellInfo cellInfo = new CellInfo();
            cellInfo.setMerge(1);
            cellInfo.setIndex(minIndex);
            cellInfo.setMergeIndexList(mergeIndexList);
            cellInfo.setWidth(getChildAt(minIndex).getWidth());
            cellInfo.setHeight(getChildAt(minIndex).getHeight());
            cellInfoList.add(cellInfo);
            sizeMergedCell(cellInfo);
        }
        // 存在合并多处单元格的特殊情况
        for (int i = cellInfoList.size() - 1; i >= 0; i--) {
            // 取最后一个作为比对
            CellInfo endCellInfo = cellInfoList.get(i);
            if (endCellInfo.getMerge() == 0) {
                continue;
            }
            for (int j = cellInfoList.indexOf(endCellInfo) - 1; j >= 0; j--) {
                CellInfo cellInfo = cellInfoList.get(j);
                if (cellInfo.getMerge() == 0) {
                    continue;
                }
                if (endCellInfo.getIndex() == cellInfo.getIndex()) {
                    if (endCellInfo.getMergeIndexList().size()
                            > cellInfo.getMergeIndexList().size()) {
                        cellInfoList.remove(cellInfo);
                        endCellInfo = cellInfo;
                    } else {
                        cellInfoList.remove(endCellInfo);
                    }
                    CellLayoutParams layoutParams =
                            (CellLayoutParams) getChildAt(endCellInfo.getIndex()).getLayoutParams();
                    layoutParams.width = endCellInfo.getWidth();
                    layoutParams.height = endCellInfo.getHeight();
                    break;
                }
                List<Integer> start = new ArrayList<>();
                start.add(endCellInfo.getIndex());
                start.addAll(endCellInfo.getMergeIndexList());
                List<Integer> end = new ArrayList<>();
                end.add(cellInfo.getIndex());
                end.addAll(cellInfo.getMergeIndexList());
                CellInfo removedCellInfo;
                if (start.containsAll(end)) {
                    cellInfoList.remove(cellInfo);
                    removedCellInfo = cellInfo;
                } else if (end.containsAll(start)) {
                    cellInfoList.remove(endCellInfo);
                    removedCellInfo = endCellInfo;
                } else {
                    removedCellInfo = null;
                }
                if (removedCellInfo != null) {
                    CellLayoutParams layoutParams =
                            (CellLayoutParams) getChildAt(removedCellInfo.getIndex()).getLayoutParams();
                    layoutParams.width = removedCellInfo.getWidth();
                    layoutParams.height = removedCellInfo.getHeight();
                    break;
                }
            }
        }
        // The editor's params are sized from the selected cell's entry the same way sizeMergedCell
        // sizes an anchor, hiding covered cells too; without an entry for the selected cell they
        // stay as they were.
        CellInfo currentCellInfo = findCellInfo(firstSelectIndex);
        if (currentCellInfo != null) {
            CellLayoutParams editLayoutParams = (CellLayoutParams) cellEditText.getLayoutParams();
            editLayoutParams.width = currentCellInfo.getWidth();
            editLayoutParams.height = currentCellInfo.getHeight();
            List<Integer> mergeList = currentCellInfo.getMergeIndexList();
            for (Integer tempIndex : mergeList) {
                getChildAt(tempIndex).setVisibility(View.INVISIBLE);
                if (indexToPoint(currentCellInfo.getIndex(), columnNum).y ==
                        indexToPoint(tempIndex, columnNum).y) {
                    editLayoutParams.width += getChildAt(tempIndex).getWidth();
                }
                if (indexToPoint(currentCellInfo.getIndex(), columnNum).x ==
                        indexToPoint(tempIndex, columnNum).x) {
                    editLayoutParams.height += getChildAt(tempIndex).getHeight();
                }
            }
        }
        post(this::refreshAfterMerge); // 结束后刷新布局结构
        secondSelectIndex = -1; // 合并后删除第二控制
    }

    /**
     * Reports the final zoom with isEnd = true; called from ACTION_UP when a pinch ends.
     */
    public void onScaleEnd() {
        if (scaleChangeListener != null) {
            scaleChangeListener.onScaleChange(true, scaleFactor);
        }
    }

    /**
     * Appends without looking for an existing entry at the same index; findCellInfo would return
     * whichever comes first.
     */
    public void addCellInfo(CellInfo cellInfo) {
        cellInfoList.add(cellInfo);
    }

    /**
     * 执行插入列完成后的业务逻辑处理
     *
     * @param colIndex
     */
    protected abstract void onColumnInserted(int colIndex);

    /**
     * Inserts a column of new cells at colIndex, 0..columnNum, where columnNum appends on the
     * right. New cells get the default width and their row's height, entries are re-encoded for
     * the wider grid, new cells copy styles from the cell on their left, and the selection keeps
     * its column and row numbers.
     */
    public void insertColumn(int colIndex) {
        dataChanged = true;
        List<Integer> newIndexList = new ArrayList<>();
        if (colIndex >= 0 && colIndex <= columnNum) {
            // 生成需要插入视图的下标
            for (int i = 0; i < rowNum; i++) {
                int rowIndex = i * columnNum;
                int position = rowIndex + colIndex;
                newIndexList.add(position);
            }
            List<Integer> heightList = new ArrayList<>();
            // Row heights come from each row's first-column cell, minus covered cells of a merged
            // anchor there, the same way getHeightList computes them.
            for (int i = 0; i < rowNum; i++) {
                int currentIndex = i * columnNum;
                int childHeight;
                if (isMergedCell(currentIndex)) {
                    CellInfo currentMerge = findMergedCell(currentIndex);
                    childHeight = getChildAt(currentIndex).getHeight();
                    List<Integer> mIndexList = currentMerge.getMergeIndexList();
                    for (Integer tempIndex : mIndexList) {
                        if (indexToPoint(currentIndex, columnNum).x == indexToPoint(tempIndex, columnNum).x) {
                            childHeight -= getChildAt(tempIndex).getHeight();
                        }
                    }
                } else {
                    childHeight = getChildAt(currentIndex).getHeight();
                }
                heightList.add(childHeight);
            }
            // 从后往前增加，所有下标+1
            for (int i = newIndexList.size() - 1; i >= 0; i--) {
                // Inserting from the last row upward keeps the earlier positions valid: with
                // positions [1, 4], inserting at 4 first leaves index 1 untouched, and the new
                // cells end at 1 and 5.
                int height = heightList.get(i);
                BorderedEditLayout editLayout = new BorderedEditLayout(getContext());
                CellLayoutParams layoutParams = new CellLayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.form_default_cell_width),
                        height);
                editLayout.setLayoutParams(layoutParams);
                addView(editLayout, newIndexList.get(i));
            }
            // columnNum grows only here; sampleColumnNum below recovers the old count for decoding
            // existing indexes.
            columnNum++;
        }
        int sampleColumnNum = columnNum - 1;
        // Each index is re-encoded for the wider grid: every row before it adds one cell, and one
        // more is added if its column is at or right of colIndex. In 3 columns with colIndex 1,
        // index 5 at (2, 1) becomes 5 + 1 + 1 = 7, which is (3, 1) in 4 columns, and index 3 at
        // (0, 1) becomes 4.
        for (CellInfo cellInfo : cellInfoList) {
            Collections.sort(cellInfo.getMergeIndexList());
            int startColumn = indexToPoint(cellInfo.getIndex(), sampleColumnNum).x;

            int endIndex = cellInfo.getMergeIndexList().size() > 0 ?
                    cellInfo.getMergeIndexList().get(cellInfo.getMergeIndexList().size() - 1) : cellInfo.getIndex();
            int endColumn = indexToPoint(endIndex, sampleColumnNum).x;
            // Three cases by column span: an entry starting at or right of the new column, one
            // ending left of it, and a block whose anchor is left of it while its last covered
            // cell is at or right of it.
            if (colIndex <= startColumn) {
                // 起始坐标右侧的所有下标位均进行+1
                int lastRowStartIndex = indexToPoint(cellInfo.getIndex(), sampleColumnNum).y;
                cellInfo.setIndex(cellInfo.getIndex() + 1 + lastRowStartIndex);
                List<Integer> resultIndexList = new ArrayList<>();
                for (Integer i : cellInfo.getMergeIndexList()) {
                    lastRowStartIndex = indexToPoint(i, sampleColumnNum).y;
                    resultIndexList.add(i + 1 + lastRowStartIndex);
                }
                cellInfo.setMergeIndexList(resultIndexList);
            } else if (colIndex > endColumn) {
                int lastRowStartIndex = indexToPoint(cellInfo.getIndex(), sampleColumnNum).y;
                cellInfo.setIndex(cellInfo.getIndex() + lastRowStartIndex);
                List<Integer> resultIndexList = new ArrayList<>();
                for (Integer i : cellInfo.getMergeIndexList()) {
                    lastRowStartIndex = indexToPoint(i, sampleColumnNum).y;
                    resultIndexList.add(i + lastRowStartIndex);
                }
                cellInfo.setMergeIndexList(resultIndexList);
            } else {
                // A straddling block also takes in the new cells in each row where it covered the
                // old cell at colIndex. Anchor 0 covering [1, 3, 4] in 3 columns with colIndex 1
                // adds 1 and 5, then maps 1, 3, 4 to 2, 4, 6, so it spans columns 0 to 2 of the
                // 4-column grid.
                int lastRowStartIndex = indexToPoint(cellInfo.getIndex(), sampleColumnNum).y;
                cellInfo.setIndex(cellInfo.getIndex() + lastRowStartIndex);
                List<Integer> resultIndexList = new ArrayList<>();
                for (Integer i : newIndexList) {
                    for (Integer j : cellInfo.getMergeIndexList()) {
                        if (i.equals(j)) {
                            lastRowStartIndex = indexToPoint(j, sampleColumnNum).y;
                            resultIndexList.add(i + lastRowStartIndex);
                            break;
                        }
                    }
                }
                for (Integer i : cellInfo.getMergeIndexList()) {
                    Point tempPoint = indexToPoint(i, sampleColumnNum);
                    int point = tempPoint.x;
                    if (colIndex <= point) {
                        i = i + 1;
                        resultIndexList.add(i + tempPoint.y);
                    } else if (colIndex > point) {
                        resultIndexList.add(i + tempPoint.y);
                    }
                }
                cellInfo.setMergeIndexList(resultIndexList);
            }
        }
        // 继承新增列中左侧单元格的样式数据
        for (int i = 0; i < newIndexList.size(); i++) {
            // newIndexList holds old-layout positions, so adding the row number gives the new
            // cell's index in the wider grid: position 4 in row 1 becomes 5.
            int currentIndex = newIndexList.get(i) + i;
            int leftIndex = currentIndex - 1;
            if (leftIndex < 0) {
                continue;
            }
            CellInfo cellInfo = findCellInfo(leftIndex);
            if (cellInfo != null) {
                // When the new column is column 0, the index before it is the previous row's last
                // cell, so nothing is copied. Only bold and colors are inherited, never text.
                boolean isLastColumn = (currentIndex % columnNum == 0);
                if (isLastColumn) {
                    continue;
                }
                CellInfo c = new CellInfo();
                c.setIndex(currentIndex);
                c.setBoldStyle(cellInfo.isBoldStyle());
                c.setBackgroundColor(cellInfo.getBackgroundColor());
                c.setTextColor(cellInfo.getTextColor());
                addCellInfo(c);
                BorderedEditLayout editLayout = (BorderedEditLayout) getChildAt(currentIndex);
                if (editLayout != null) {
                    bindCellInfo(editLayout, c);
                }
            }
        }
        // The selection keeps its (column, row) and is re-encoded with the new count: index 5 in 3
        // columns, (2, 1), becomes 6 in 4 columns.
        Point tempPoint = indexToPoint(firstSelectIndex, sampleColumnNum);
        firstSelectIndex = tempPoint.x + tempPoint.y * columnNum;
        post(this::refreshAfterColumnInsert); // 结束后刷新布局结构
        onColumnInserted(colIndex);
        onFormChanged();
    }

    /**
     * 执行新增行后的业务逻辑处理
     *
     * @param rowIndex
     */
    protected abstract void onRowInserted(int rowIndex);

    /**
     * Inserts a row of new cells at rowIndex, 0..rowNum. Widths come from row 0 (merged anchors
     * minus their covered cells), heights use the minimum cell height, entries from rowIndex on
     * move down a row, blocks crossing the insertion point grow into the new row, and new cells
     * copy styles from the cell above. rowNum is recounted by the next measure pass.
     */
    public void insertRow(int rowIndex) {
        dataChanged = true;
        if (rowIndex >= 0 && rowIndex <= rowNum) {
            int startIndex = rowIndex * columnNum;
            List<Integer> widthList = new ArrayList<>();
            for (int i = 0; i < columnNum; i++) {
                int currentIndex = i;
                int childWidth;
                if (isMergedCell(currentIndex)) {
                    CellInfo currentMerge = findMergedCell(currentIndex);
                    childWidth = getChildAt(currentIndex).getWidth();
                    List<Integer> mIndexList = currentMerge.getMergeIndexList();
                    for (Integer tempIndex : mIndexList) {
                        if (indexToPoint(currentIndex, columnNum).y == indexToPoint(tempIndex, columnNum).y) {
                            childWidth -= getChildAt(tempIndex).getWidth();
                        }
                    }
                } else {
                    childWidth = getChildAt(currentIndex).getWidth();
                }
                widthList.add(childWidth);
            }
            // 在该行位置依次插入新单元格
            for (int i = startIndex; i < startIndex + columnNum; i++) {
                int width = widthList.get(i % columnNum);
                BorderedEditLayout editLayout = new BorderedEditLayout(getContext());
                CellLayoutParams layoutParams = new CellLayoutParams(width,
                        getResources().getDimensionPixelSize(R.dimen.form_tv_min_height));
                editLayout.setLayoutParams(layoutParams);
                addView(editLayout, i);
            }
        }
        // Renumbering uses the unchanged columnNum; with 6 columns and rowIndex 1, an entry at 8
        // moves to 14.
        for (CellInfo cellInfo : cellInfoList) {
            // 当前顺序下的Y值和结束Y值
            int currentY = indexToPoint(cellInfo.getIndex(), columnNum).y;
            Collections.sort(cellInfo.getMergeIndexList());
            int endY = indexToPoint(cellInfo.getMergeIndexList().size() > 0
                    ? cellInfo.getMergeIndexList().get(cellInfo.getMergeIndexList().size() - 1)
                    : cellInfo.getIndex(), columnNum).y;
            if (rowIndex <= currentY) {
                // 当前和后续行中的单元格均后移一行
                cellInfo.setIndex(cellInfo.getIndex() + columnNum);
                List<Integer> mergeList = new ArrayList<>();
                for (Integer m : cellInfo.getMergeIndexList()) {
                    mergeList.add(m + columnNum);
                }
                cellInfo.setMergeIndexList(mergeList);
            } else if (rowIndex > currentY && rowIndex <= endY) {
                // 是增加行中的合并单元格
                List<Integer> mergeList = new ArrayList<>();
                // A block starting above rowIndex and reaching it keeps its covered cells above,
                // gains the new row's cells in the columns it covered at rowIndex, and shifts the
                // rest down a row. Anchor 1 covering [2, 7, 8] in 6 columns with rowIndex 1
                // becomes [2, 7, 8, 13, 14].
                for (Integer m : cellInfo.getMergeIndexList()) {
                    int currentColumnRowIndex = indexToPoint(m, columnNum).y;
                    if (currentColumnRowIndex < rowIndex) {
                        mergeList.add(m);
                    }
                }
                for (int i = rowIndex * columnNum; i < columnNum + rowIndex * columnNum; i++) {
                    for (Integer m : cellInfo.getMergeIndexList()) {
                        if (i == m) {
                            mergeList.add(i);
                            break;
                        }
                    }
                }
                for (Integer m : cellInfo.getMergeIndexList()) {
                    int currentRowIndex = indexToPoint(m, columnNum).y;
                    if (rowIndex <= currentRowIndex) {
                        mergeList.add(m + columnNum);
                    }
                }
                cellInfo.setMergeIndexList(mergeList);
            }
        }
        // 继承新增独立行中插入的行数据
        for (int i = rowIndex * columnNum; i < columnNum + rowIndex * columnNum; i++) {
            // Each new cell copies bold and colors, not text, from the cell directly above it;
            // inserting at row 0 has no row above, so nothing is copied.
            int upIndex = i - columnNum;
            if (upIndex < 0) {
                continue;
            }
            CellInfo cellInfo = findCellInfo(upIndex);
            if (cellInfo != null) {
                CellInfo c = new CellInfo();
                c.setIndex(i);
                c.setBoldStyle(cellInfo.isBoldStyle());
                c.setBackgroundColor(cellInfo.getBackgroundColor());
                c.setTextColor(cellInfo.getTextColor());
                addCellInfo(c);
                BorderedEditLayout editLayout = (BorderedEditLayout) getChildAt(i);
                if (editLayout != null) {
                    bindCellInfo(editLayout, c);
                }
            }
        }
        Point tempPoint = indexToPoint(firstSelectIndex, columnNum);
        firstSelectIndex = tempPoint.x + tempPoint.y * columnNum;
        post(this::refreshAfterRowInsert); // 结束后刷新布局结构
        onRowInserted(rowIndex);
        onFormChanged();
    }

    /**
     * 删除某一列之前的回调
     *
     * @param columnIndex
     */
    protected abstract void onColumnRemoved(int columnIndex);

    /**
     * 执行应用表达式的回调方法，需要业务侧自己处理
     *
     * @param arithmetic
     * @param currentIndex     处理的单元下标
     * @param currentCellIndex 当前单元格信息
     * @param view
     */
    protected abstract void applyFormula(String arithmetic, int currentIndex, CellInfo currentCellIndex, View view);

    /**
     * 删除某一行之前的回调
     *
     * @param rowNo
     */
    protected abstract void onRowRemoved(int rowNo);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * A disabled table swallows every event, and on ACTION_DOWN a touch on any cell other than the
     * selected one is intercepted so onTouchEvent can change the selection. A touch on the
     * selected cell shows the editor, hides the cell and passes the event on so typing continues.
     * Cells are scanned in index order and an anchor has the smallest index in its block, so a
     * touch anywhere on a block resolves to its anchor.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!this.isEnabled()) {
            // Intercepting keeps every event from the children, and onTouchEvent also returns
            // early when disabled, so a disabled table ignores input entirely.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            // 拖动过程不处理事件
            if (resizingRow || resizingColumn || selectingRange) {
                return super.onInterceptTouchEvent(event);
            }
            for (int i = 0; i < this.getChildCount(); i++) {
                View child = this.getChildAt(i);
                float left = child.getX();
                float top = child.getY();
                float right = left + child.getWidth();
                float bottom = top + child.getHeight();
                if (x >= left && x <= right && y >= top && y <= bottom) {
                    if (firstSelectIndex != i) {
                        return true;
                    } else {
                        cellEditText.setVisibility(View.VISIBLE);
                        child.setVisibility(View.INVISIBLE);
                        break;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Places cells in rows of columnNum, starting borderInset inside the padding, each row as tall
     * as its tallest cell plus margins. Every cell that is not GONE is made visible except the one
     * being edited, after which sizeMergedCell hides covered cells again, so visibility follows
     * cellInfoList on every layout. The editor is laid last, exactly over the selected cell.
     */
    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
        // 初始布局参数
        rowHeight = 0;
        cursorX = getPaddingLeft() + borderInset;
        cursorY = getPaddingTop() + borderInset;
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        // The last child is the editor; it is placed separately after the cells and merged blocks.
        int childCount = this.getChildCount() - 1;

        for (int i = 0; i < childCount; ++i) {
            View view = getChildAt(i);
            if (view.getVisibility() == GONE) continue;

            if (firstSelectIndex == i && cellEditText.hasFocus()) {
                // 正在编辑的单元格由编辑框覆盖显示
                view.setVisibility(INVISIBLE);
            } else {
                view.setVisibility(VISIBLE);
            }
            currentParams = (CellLayoutParams) view.getLayoutParams();
            // Merged anchors take part in the flow with their base size, so later cells in the row
            // keep their column positions; the anchor is stretched only after all cells are
            // placed.
            if (isMergedCell(i)) {
                CellInfo cellInfo = findMergedCell(i);
                cellWidth = cellInfo.getWidth();
                cellHeight = cellInfo.getHeight();
            } else {
                cellWidth = view.getMeasuredWidth();
                cellHeight = view.getMeasuredHeight();
            }

            // Row breaks come from the child index, not from the available width, so the grid
            // never wraps.
            if (i != 0 && i % columnNum == 0) {
                cursorX = getPaddingLeft() + borderInset;
                cursorY += rowHeight;
                rowHeight = 0;
            }
            cellLeft = cursorX + currentParams.leftMargin;
            cellTop = cursorY + currentParams.topMargin;
            view.layout(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight);
            cursorX += cellWidth + currentParams.leftMargin + currentParams.rightMargin;
            rowHeight = Math.max(rowHeight, cellHeight + currentParams.bottomMargin + currentParams.topMargin);
        }
        // 集中处理合并单元格
        for (CellInfo cellInfo : cellInfoList) {
            // Stretching needs the final position of the block's last covered cell, which is why
            // this runs after the main pass. Anchor 1 covering [2, 7, 8] in 6 columns is laid from
            // its own top-left to the bottom-right of cell 8.
            if (cellInfo.getMerge() == 0) {
                continue;
            }
            sizeMergedCell(cellInfo);
            View v = getChildAt(cellInfo.getIndex());
            if (cellInfo.getMergeIndexList().size() > 0) {
                Collections.sort(cellInfo.getMergeIndexList());
                View mv = getChildAt(cellInfo.getMergeIndexList().get(cellInfo.getMergeIndexList().size() - 1));
                v.layout(
                        v.getLeft(), v.getTop(),
                        mv.getRight(), mv.getBottom()
                );
            }
        }
        // The editor takes the selected view's bounds, which for an anchor are the block bounds
        // set just above.
        if (firstSelectIndex >= 0) {
            View view = getChildAt(firstSelectIndex);
            cellEditText.layout(
                    view.getLeft(),
                    view.getTop(),
                    view.getLeft() + view.getWidth(),
                    view.getTop() + view.getHeight()
            );
        }

    }

    /**
     * Measures every cell and the editor, then walks the cells in the same row-major flow as
     * onLayout to find the content size, recounting rowNum on the way. The reported size follows
     * the MeasureSpec mode: EXACTLY takes the given size, AT_MOST caps the content size,
     * UNSPECIFIED takes the content size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        MeasureSpec.toString(widthMeasureSpec);

        int count = getChildCount() - 1;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        // 测量编辑框
        measureChildWithMargins(cellEditText, widthMeasureSpec, 0, heightMeasureSpec, 0);
        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        heightMode = MeasureSpec.getMode(heightMeasureSpec);

        maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        maxHeight = heightMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec);

        contentWidth = 0;
        contentHeight = 0;

        rowHeight = 0;
        cursorX = getPaddingLeft();
        cursorY = getPaddingTop();

        // rowNum is rebuilt here: 1 for the first cell and one more at each index divisible by
        // columnNum, so 18 cells in 6 columns give 3 rows; with no cells it keeps its old value.
        if (count > 0)
            rowNum = 1;
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            currentParams = (CellLayoutParams) child.getLayoutParams();
            // Merged anchors contribute only their base size, so a block adds no size beyond the
            // rows and columns it covers.
            if (isMergedCell(i)) {
                // 处理合并单元格
                CellInfo cellInfo = findMergedCell(i);
                cellWidth = cellInfo.getWidth();
                cellHeight = cellInfo.getHeight();
            } else {
                cellWidth = child.getMeasuredWidth();
                cellHeight = child.getMeasuredHeight();
            }
            if (i != 0 && i % columnNum == 0) {
                ++rowNum;
                cursorX = getPaddingLeft();
                cursorY += rowHeight;
                rowHeight = 0;
            }
            cellLeft = cursorX + currentParams.leftMargin;
            cellTop = cursorY + currentParams.topMargin;
            cursorX += cellWidth + currentParams.leftMargin + currentParams.rightMargin;

            rowHeight = Math.max(rowHeight, cellHeight + currentParams.bottomMargin + currentParams.topMargin);

            // contentWidth is the widest row's right edge plus right padding and contentHeight the
            // last row's bottom plus bottom padding; borderInset is added on both sides after the
            // loop to match onLayout's offset.
            contentWidth = Math.max(contentWidth, cursorX + getPaddingRight());
            contentHeight = Math.max(contentHeight, cursorY + rowHeight + getPaddingBottom());
        }
        // 加上OUT边框的宽度和高度
        contentWidth += borderInset * 2;
        contentHeight += borderInset * 2;
        int width = 0;
        int height = 0;

        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = maxWidth;
                break;
            case MeasureSpec.AT_MOST:
                width = Math.min(maxWidth, contentWidth);
                break;
            case MeasureSpec.UNSPECIFIED:
                width = contentWidth;
                break;
        }
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = maxHeight;
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(maxHeight, contentHeight);
                break;
            case MeasureSpec.UNSPECIFIED:
                height = contentHeight;
                break;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * ACTION_DOWN picks one drag mode by hit-testing the column handle, row handle, corner handle
     * and fill bar in that order, and otherwise leaves the gesture to ACTION_UP as a tap.
     * ACTION_MOVE either pinch-zooms with two pointers or advances the active drag, and ACTION_UP
     * ends a pinch, selects the tapped cell and opens the editor, or finishes the drag. Every path
     * returns true, so the table keeps the whole gesture once it has the down event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (!this.isEnabled()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();

                // 记录触摸点和处理起始值
                lastTouchX = x;
                lastTouchY = y;

                if (rightHandleRect != null &&
                        x >= rightHandleRect.left &&
                        x <= rightHandleRect.left + rightHandleRect.right &&
                        y >= rightHandleRect.top &&
                        y <= rightHandleRect.bottom) {
                    // 获取操作控件的列的下标进行操作
                    resizingColumn = true;
                } else if (bottomHandleRect != null &&
                        x >= bottomHandleRect.left &&
                        x <= bottomHandleRect.left + bottomHandleRect.right &&
                        y >= bottomHandleRect.top &&
                        y <= bottomHandleRect.top + bottomHandleRect.bottom) {
                    resizingRow = true;
                } else if (cornerRect != null &&
                        x >= cornerRect.left &&
                        x <= cornerRect.right &&
                        y >= cornerRect.top &&
                        y <= cornerRect.bottom) {
                    selectingRange = true;
                } else if (handleBounds != null &&
                        x >= handleBounds.left &&
                        x <= handleBounds.right &&
                        y >= handleBounds.top &&
                        y <= handleBounds.bottom) {
                    // 触摸到填充手柄的拖动处理
                    fillDragging = true;
                } else {
                    return true;
                }

                // The parent is asked not to intercept, so it cannot take over the rest of a
                // handle or fill drag.
                getParent().requestDisallowInterceptTouchEvent(true);

                break;
            case MotionEvent.ACTION_MOVE:
                // Two pointers make the move a pinch whatever drag mode the down event chose; the
                // other modes are skipped for this event.
                if (event.getPointerCount() > 1) {
                    isScaling = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    float x0 = event.getX(0);
                    float y0 = event.getY(0);
                    float x1 = event.getX(1);
                    float y1 = event.getY(1);
                    // Event coordinates are in this view's unscaled space, so multiplying by
                    // scaleFactor gives the on-screen finger distance. The zoom changes by the
                    // relative change of that distance: lastSpan 200 and span 220 add 0.1, taking
                    // 1.0 to 1.1, clamped to 0.3..3.0. The first pinch move only records lastSpan.
                    float span = (float) Math.sqrt(Math.pow(x1 - x0, 2) + Math.pow(y1 - y0, 2)) * scaleFactor;
                    if (lastSpan != 0) {
                        scaleFactor += (span / lastSpan) - 1;
                        scaleFactor = Math.max(0.3f, Math.min(scaleFactor, 3.0f));
                        setPivotX(0);
                        setPivotY(0);
                        setScaleX(scaleFactor);
                        setScaleY(scaleFactor);
                        // parentFrame is used here without a null check, so setParentView has to
                        // be called before pinching.
                        parentFrame.setScaleFactor(scaleFactor);
                        parentFrame.requestLayout();
                        requestLayout();
                        // Listeners hear an in-progress update on every fifth pinch move; the
                        // final value comes from onScaleEnd on ACTION_UP.
                        if (scaleStep % 5 == 0) {
                            if (scaleChangeListener != null) {
                                scaleChangeListener.onScaleChange(false, scaleFactor);
                            }
                        }
                    }
                    scaleStep++;
                    lastSpan = span;
                    break;
                }
                if (resizingColumn) {
                    float dy = event.getX() - lastTouchX;
                    // 只按整数像素调整，小数部分留到下次
                    int result = resizeColumn(startColumn, (int) (pendingDelta + dy));
                    pendingDelta = pendingDelta + dy - (int) (pendingDelta + dy); // pendingDelta 将记录未处理部分
                    // The returned width is that of a non-merged cell in the column; below the
                    // minimum the column is pushed back to exactly minColumnWidth, so a result of
                    // 35 with a minimum of 40 adds 5. The handle follows the finger only while the
                    // width is above the minimum.
                    if (result < minColumnWidth) {
                        resizeColumn(startColumn, minColumnWidth - result);
                    } else if (result > minColumnWidth) {
                        rightHandleRect.left += dy;
                    }
                }
                if (resizingRow) {
                    float dy = event.getY() - lastTouchY;
                    // 只按整数像素调整，小数部分留到下次
                    int result = resizeRow(startRow, (int) (pendingDelta + dy));
                    pendingDelta = pendingDelta + dy - (int) (pendingDelta + dy); // pendingDelta 将记录未处理部分
                    // Row drags use the same clamp against minRowHeight, moving the row handle
                    // only while the height is above it.
                    if (result < minRowHeight) {
                        resizeRow(startRow, minRowHeight - result);
                    } else if (result > minRowHeight) {
                        bottomHandleRect.top += dy;
                    }
                }
                if (selectingRange) {
                    // 获取当前所在单元格的下标
                    x = event.getX();
                    y = event.getY();
                    // The editor and the INVISIBLE cells covered by a merge are skipped, so the
                    // finger resolves to the visible anchor. Landing back on the first cell, under
                    // the editor, clears the second end.
                    for (int i = 0; i < this.getChildCount(); i++) {
                        View child = this.getChildAt(i);
                        if (!(child instanceof BorderedEditLayout) || (child.getVisibility() == INVISIBLE && i != firstSelectIndex)) {
                            continue;
                        }
                        float left = child.getX();
                        float top = child.getY();
                        float right = left + child.getWidth();
                        float bottom = top + child.getHeight();
                        if (x >= left && x <= right && y >= top && y <= bottom) {
                            secondSelectIndex = i;
                            if (firstSelectIndex == secondSelectIndex) {
                                secondSelectIndex = -1;
                            }
                            invalidate();
                        }
                    }
                }
                // The fill drag resolves the finger to a cell the same way; dispatchDraw then uses
                // only that cell's rows for mergeRect.
                if (fillDragging) {
                    x = event.getX();
                    y = event.getY();
                    for (int i = 0; i < this.getChildCount(); i++) {
                        View child = this.getChildAt(i);
                        if (!(child instanceof BorderedEditLayout) || (child.getVisibility() == INVISIBLE && i != firstSelectIndex)) {
                            continue;
                        }
                        float left = child.getX();
                        float top = child.getY();
                        float right = left + child.getWidth();
                        float bottom = top + child.getHeight();
                        if (x >= left && x <= right && y >= top && y <= bottom) {
                            secondSelectIndex = i;
                            if (firstSelectIndex == secondSelectIndex) {
                                secondSelectIndex = -1;
                            }
                            invalidate();
                        }
                    }
                }
                // Stored after every move, so each delta is relative to the previous event rather
                // than to the down position.
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Ending a pinch resets the span and step counter so the next pinch starts fresh,
                // then reports the final zoom.
                if (isScaling) {
                    isScaling = false;
                    lastSpan = 0;
                    scaleStep = 0;
                    onScaleEnd();
                } else {
                    x = event.getX();
                    y = event.getY();
                    if (resizingRow || resizingColumn ||
                            selectingRange || fillDragging) {
                        // DO NOTHING
                    } else {
                        // A tap with no drag mode selects the cell under the finger: if it differs
                        // from the current one, onCellFocusLost runs for the old cell only when
                        // the editor had focus, and the old cell is shown again. The selection,
                        // resize targets and handles then move to the tapped cell, both listeners
                        // are told and the editor opens on it.
                        for (int i = 0; i < this.getChildCount(); i++) {
                            View child = this.getChildAt(i);
                            if (!(child instanceof BorderedEditLayout)) {
                                continue;
                            }
                            float left = child.getX();
                            float top = child.getY();
                            float right = left + child.getWidth();
                            float bottom = top + child.getHeight();
                            if (x >= left && x <= right && y >= top && y <= bottom) {
                                // focusIndex becomes the cell selected before this tap, or the
                                // tapped cell when none was, for a later notifyFocusLost.
                                if (firstSelectIndex != -1) {
                                    focusIndex = firstSelectIndex;
                                } else {
                                    focusIndex = i;
                                }
                                if (firstSelectIndex != i) {
                                    // 失去焦点，清理焦点下标的单元格
                                    if (cellEditText.hasFocus()) {
                                        onCellFocusLost(firstSelectIndex);
                                    }
                                    cellEditText.clearFocus();
                                    cellEditText.setVisibility(INVISIBLE);
                                    View oldChild = getChildAt(firstSelectIndex);
                                    if (oldChild != null) {
                                        oldChild.setVisibility(View.VISIBLE);
                                    }
                                }
                                firstSelectIndex = i;
                                secondSelectIndex = -1;
                                // Resize targets come from the block's last covered cell, so for a
                                // merge the handles resize its right column and bottom row.
                                startColumn = indexToPoint(resolveMergeAnchor(firstSelectIndex), columnNum).x;
                                startRow = indexToPoint(resolveMergeAnchor(firstSelectIndex), columnNum).y;

                                rightHandleRect = new RectF(
                                        child.getRight() - rightHandleIcon.getWidth() / 2,
                                        0,
                                        rightHandleIcon.getWidth(),
                                        rightHandleIcon.getHeight()
                                );
                                bottomHandleRect = new RectF(
                                        0,
                                        child.getBottom() - bottomHandleIcon.getHeight() / 2,
                                        bottomHandleIcon.getWidth(),
                                        bottomHandleIcon.getHeight()
                                );
                                cornerRect = new RectF(child.getRight() - (cornerIcon.getWidth() / 2),
                                        child.getBottom() - (cornerIcon.getHeight() / 2),
                                        child.getRight() - (cornerIcon.getWidth() / 2) + bottomHandleIcon.getWidth(),
                                        child.getBottom() - (cornerIcon.getHeight() / 2) + bottomHandleIcon.getHeight()
                                );

                                invalidate();
                                if (itemCellClickListener != null) {
                                    itemCellClickListener.onCellClick(
                                            child,
                                            i,
                                            findCellInfo(firstSelectIndex));
                                }
                                if (cellSelectListener != null) {
                                    cellSelectListener.onCellSelect(firstSelectIndex, secondSelectIndex);
                                }
                                showEditor(child);
                                return true;
                            }
                        }
                    }

                    // Reached after a drag or after a tap outside every cell; the listener gets
                    // the current corners, including a range just made with the corner handle.
                    if (cellSelectListener != null) {
                        cellSelectListener.onCellSelect(firstSelectIndex, secondSelectIndex);
                    }
                    // After a resize the handle snaps to the selected cell's real edge, since the
                    // finger may have moved past a clamped size.
                    if (resizingColumn) {
                        View view = getChildAt(firstSelectIndex);
                        if (view != null) {
                            rightHandleRect.left = view.getRight() - rightHandleIcon.getWidth() / 2;
                            invalidate();
                        }
                    }
                    if (resizingRow) {
                        View view = getChildAt(firstSelectIndex);
                        if (view != null) {
                            bottomHandleRect.top = view.getBottom() - bottomHandleIcon.getHeight() / 2;
                            invalidate();
                        }
                    }
                    // Releasing a fill drag copies the first cell into the target column range
                    // recorded by the last draw.
                    if (fillDragging) {
                        fillMergedRange();
                    }
                    // All drag modes are cleared together, so the next down event starts from a
                    // clean state.
                    resizingColumn = false;
                    resizingRow = false;
                    selectingRange = false;
                    fillDragging = false;
                }
                break;
        }
        return true;
    }

    /**
     * 将选区内的单元格设定为新的背景色
     *
     * @param tvColor
     */
    public void setCellBackground(String tvColor) {
        // Applies a background color to each cell whose top-left lies in the last drawn selection,
        // storing it in the cell's entry (creating a merge-free entry when missing) and on the
        // editor. tvColor must be a string Color.parseColor accepts, such as #RRGGBB, or
        // IllegalArgumentException is thrown.
        dataChanged = true;
        List<Integer> indexList = getChildIndexesInRect(selectionRect);
        for (Integer index : indexList) {
            // 获取对应节点并且修改背景色
            CellInfo cellInfo = findCellInfo(index);
            View child = getChildAt(index);
            if (child instanceof BorderedEditLayout) {
                if (cellInfo != null) {
                    BorderedEditLayout editLayout = (BorderedEditLayout) child;
                    editLayout.getEditText().setBackgroundColor(Color.parseColor(tvColor));
                    cellInfo.setBackgroundColor(tvColor);
                } else {

                    cellInfo = new CellInfo();
                    cellInfo.setIndex(index);
                    cellInfo.setMerge(0);
                    cellInfo.setBackgroundColor(tvColor);
                    cellInfoList.add(cellInfo);
                    BorderedEditLayout editLayout = (BorderedEditLayout) child;
                    editLayout.getEditText().setBackgroundColor(Color.parseColor(tvColor));
                }
            }
        }
        // 同时也要对当前视图进行同步处理
        cellEditText.setBackgroundColor(Color.parseColor(tvColor));
    }


    /**
     * 保存表格状态至撤销栈
     */
    public void pushUndoState(int rowNum1, int columnNum1, List<Integer> columnWidthList, List<Integer> rowHeightList, List<CellInfo> cellInfoList) {
        // Appends the given state as the newest undo entry, so callers pass the state from before
        // their change; within this class deleteRow and deleteColumn call it with copied entries
        // before touching anything.
        FormData formData = new FormData();
        formData.setRowNum(rowNum1);
        formData.setColumNum(columnNum1);
        formData.setColumWidthList(columnWidthList);
        formData.setRowHeightList(rowHeightList);
        formData.setCellInfoList(cellInfoList);
        // 保存数据至撤销缓存
        undoStack.add(formData);
        redoStack.clear();
    }

    /**
     * 切换选区内单元格的粗体样式
     */
    public void toggleBold() {
        // Flips bold separately for each selected cell that already has an entry, so a mixed
        // selection is inverted cell by cell rather than made uniform; cells without an entry stay
        // unchanged. The editor's typeface follows the last cell flipped.
        dataChanged = true;
        List<Integer> indexList = getChildIndexesInRect(selectionRect);
        for (Integer index : indexList) {
            // 获取对应节点并且切换粗体
            CellInfo cellInfo = findCellInfo(index);
            BorderedEditLayout child = (BorderedEditLayout) getChildAt(index);
            if (cellInfo != null) {
                if (cellInfo.isBoldStyle()) {
                    cellInfo.setBoldStyle(false);
                    BorderedEditLayout editLayout = (BorderedEditLayout) child;
                    editLayout.getEditText().setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    cellEditText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                } else {
                    cellInfo.setBoldStyle(true);
                    BorderedEditLayout editLayout = (BorderedEditLayout) child;
                    editLayout.getEditText().setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    cellEditText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                }
            }
        }

    }

    /**
     * Saves the current state for redo, pops the newest undo state into this.formData and rebuilds
     * every view through loadForm.
     */
    public void undo() {
        if (undoStack.size() > 0) {
            redoStack.add(snapshot());
            FormData formData = undoStack.remove(undoStack.size() - 1);
            this.formData.setColumNum(formData.getColumNum());
            this.formData.setRowNum(formData.getRowNum());
            this.formData.setColumWidthList(formData.getColumWidthList());
            this.formData.setRowHeightList(formData.getRowHeightList());
            this.formData.setCellInfoList(formData.getCellInfoList());
            editBean.setFormData(this.formData);
            loadForm(editBean);
        }
    }

    /** Re-applies the state the last undo stepped back from; the current one can be undone again. */
    public void redo() {
        if (redoStack.size() > 0) {
            FormData formData = redoStack.remove(redoStack.size() - 1);
            undoStack.add(snapshot());
            this.formData.setColumNum(formData.getColumNum());
            this.formData.setRowNum(formData.getRowNum());
            this.formData.setColumWidthList(formData.getColumWidthList());
            this.formData.setRowHeightList(formData.getRowHeightList());
            this.formData.setCellInfoList(formData.getCellInfoList());
            editBean.setFormData(this.formData);
            loadForm(editBean);
        }
    }

    /**
     * Captures the live grid for undo and redo: counts, column widths and row heights read from
     * the laid-out views, and the entries passed through CommonUtils.copyCellInfos.
     */
    private FormData snapshot() {
        FormData state = new FormData();
        state.setRowNum(rowNum);
        state.setColumNum(columnNum);
        state.setColumWidthList(getWidthList());
        state.setRowHeightList(getHeightList());
        state.setCellInfoList(CommonUtils.copyCellInfos(cellInfoList));
        return state;
    }

    /**
     * Reports focus loss for focusIndex, the cell that was selected before the latest tap.
     */
    public void notifyFocusLost() {
        onCellFocusLost(focusIndex);
    }

    /**
     * 同步当前视图数据至格式化Data中
     */
    public void syncFormData() {
        // Copies the live counts and entries into formData, with column widths and row heights
        // taken from the laid-out views through getWidthList and getHeightList.
        formData.setColumNum(columnNum);
        formData.setRowNum(rowNum);
        formData.setCellInfoList(cellInfoList);
        List<Integer> widthList = getWidthList();
        formData.setColumWidthList(widthList);
        List<Integer> heightList = getHeightList();
        formData.setRowHeightList(heightList);
    }

    /**
     * Sets the editor text without posting FormEditTextChangeEvent; the watcher still runs, so the
     * selected cell's entry and view are updated and text starting with = still goes to
     * applyFormula.
     */
    public void setCellEditText(String searchText) {
        textWatchEnabled = false;
        cellEditText.setText(searchText);
        textWatchEnabled = true;
    }

    public void setColumnNum(int i) {
        columnNum = i;
    }

    public void setHasDataChange(boolean hasDataChange) {
        dataChanged = hasDataChange;
    }

    public void setItemCellOnClickListener(OnCellClickListener itemCellClickListener) {
        this.itemCellClickListener = itemCellClickListener;
    }

    public void setMaxRow(int i) {
        this.rowNum = 1;
    }

    public void setOnCellSelectListener(OnCellSelectListener cellSelectListener) {
        this.cellSelectListener = cellSelectListener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener scaleChangeListener) {
        this.scaleChangeListener = scaleChangeListener;
    }

    public void setParentView(ContentFrameLayout contentView) {
        this.parentFrame = contentView;
    }

    /**
     * Applies a zoom from code around the top-left pivot. Until setParentView has been called, the
     * same value is retried every 100 ms through applyScale; once the frame exists it gets the
     * factor and both relayout.
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        setPivotX(0);
        setPivotY(0);
        setScaleX(this.scaleFactor);
        setScaleY(this.scaleFactor);
        if (parentFrame != null) {
            parentFrame.setScaleFactor(this.scaleFactor);
            parentFrame.requestLayout();
            requestLayout();
        } else {
            postDelayed(() -> {
                FormTableLayout.this.applyScale(scaleFactor);
            }, 100);
        }
    }

    protected abstract void onCellFocusLost(int index);

    public boolean canUndo() {
        return undoStack.size() > 0;
    }

    /**
     * Shows the editor and hides the selected cell under it; a formula cell shows its formula, and
     * because the watcher is attached that text also passes through afterTextChanged.
     */
    public void showEditorForCurrentCell() {
        cellEditText.setVisibility(View.VISIBLE);
        // 已有的函数数据启用新行展示
        CellInfo currentCellInfo = FormTableLayout.this.findCellInfo(firstSelectIndex);
        if (currentCellInfo != null) {
            String function = currentCellInfo.getFunction();
            if (!TextUtils.isEmpty(function)) {
                cellEditText.setText(function);
            }
        }
        View oldChild = getChildAt(firstSelectIndex);
        if (oldChild != null) {
            oldChild.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Splits the block anchored at the single selected cell. The anchor gets the width of its
     * column and height of its row from getWidthList and getHeightList, which also replace the
     * stored base size when they differ from it; the merge flag and covered list are cleared, and
     * the next layout shows the covered cells again. A range selection returns at once and a
     * non-merged cell shows a toast.
     */
    public void unmergeCell() {
        dataChanged = true;
        if (firstSelectIndex < 0
                || secondSelectIndex >= 0) {
            return;
        }
        if (isMergedCell(firstSelectIndex)) {
            for (int i = cellInfoList.size() - 1; i >= 0; i--) {
                CellInfo cellInfo = cellInfoList.get(i);
                if (cellInfo.getMerge() == 0) {
                    continue;
                }
                if (firstSelectIndex != cellInfo.getIndex()) {
                    continue;
                }
                CellLayoutParams layoutParams =
                        (CellLayoutParams) getChildAt(cellInfo.getIndex()).getLayoutParams();
                List<Integer> widthList = getWidthList();
                List<Integer> heightList = getHeightList();
                Point point = indexToPoint(firstSelectIndex, columnNum);
                int width = widthList.get(point.x);
                int height = heightList.get(point.y);
                if (width == cellInfo.getWidth() && height == cellInfo.getHeight()) {
                    // 直接还原
                    layoutParams.width = cellInfo.getWidth();
                    layoutParams.height = cellInfo.getHeight();
                } else {
                    // 重置
                    layoutParams.width = width;
                    layoutParams.height = height;
                    cellInfo.setWidth(width);
                    cellInfo.setHeight(height);
                }
                // 重置合并参数
                cellInfo.setMerge(0);
                // The covered list is cleared in place, on the entry's own list object.
                cellInfo.getMergeIndexList().clear();

                // The editor takes the anchor's restored size so it no longer spans the old block.
                CellLayoutParams editLayoutParams = (CellLayoutParams) cellEditText.getLayoutParams();
                editLayoutParams.width = layoutParams.width;
                editLayoutParams.height = layoutParams.height;
                requestLayout();
                return;
            }
        } else {
            UiHelper.showToast("这不是合并的单元格!");
        }
    }

    /**
     * Text-color counterpart of setCellBackground: each selected cell's view and entry are
     * updated, entries are created when missing, the editor follows, and the same Color.parseColor
     * rule applies.
     */
    public void setCellTextColor(String tvColor) {
        dataChanged = true;
        List<Integer> indexList = getChildIndexesInRect(selectionRect);
        for (Integer index : indexList) {
            // 获取对应节点并且修改文字颜色
            CellInfo cellInfo = findCellInfo(index);
            BorderedEditLayout editLayout = (BorderedEditLayout) getChildAt(index);
            if (cellInfo != null) {
                editLayout.getEditText().setTextColor(Color.parseColor(tvColor));
                cellInfo.setTextColor(tvColor);
            } else {
                cellInfo = new CellInfo();
                cellInfo.setIndex(index);
                cellInfo.setMerge(0);
                cellInfo.setTextColor(tvColor);
                cellInfoList.add(cellInfo);
                editLayout.getEditText().setTextColor(Color.parseColor(tvColor));
            }
        }
        // 同时也要对当前视图进行同步处理
        cellEditText.setTextColor(Color.parseColor(tvColor));
    }

    /**
     * isEnd is false for the periodic updates during a pinch and true for the final value from
     * onScaleEnd.
     */
    public interface OnScaleChangeListener {
        void onScaleChange(boolean isEnd, float scaleFactor);
    }

    /**
     * Called on a tap that selects a cell, before the editor opens; cellInfo is null for a cell
     * without an entry.
     */
    public interface OnCellClickListener {
        void onCellClick(View child, int currentPosition, CellInfo cellInfo);
    }

    /**
     * A cell counts when its top-left corner lies in the rect, left and top inclusive, right and
     * bottom exclusive: for rect (0, 0, 200, 100), cells starting at (100, 0) and (0, 50) are in,
     * one at (200, 0) is not. Covered cells keep their own positions and are included; the
     * instanceof check skips the editor.
     */
    private List<Integer> getChildIndexesInRect(RectF selectRectF) {
        List<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            if (!(child instanceof BorderedEditLayout)) {
                continue;
            }
            float child_x = child.getX();
            float child_y = child.getY();
            boolean contains = selectRectF.left <= child_x &&
                    selectRectF.top <= child_y &&
                    selectRectF.right > child_x &&
                    selectRectF.bottom > child_y;
            if (contains) {
                indexList.add(i);
            }
        }
        return indexList;
    }

    /**
     * Changes the height of row position by heightDelta. Non-merged cells, covered cells of a
     * block included, change their params; a merged anchor changes its stored base height instead,
     * which measure, layout and sizeMergedCell use. The editor's params change by the same delta.
     * Returns the new height of the last non-merged cell, or 0 when every cell in the row is a
     * merged anchor.
     */
    public int resizeRow(int position, int heightDelta) {
        dataChanged = true;
        int startIndex = position * columnNum; // 行中第一元素的位置
        int result = 0;
        for (int i = startIndex; i < startIndex + columnNum; i++) {
            View childView = getChildAt(i); // 获取当前控件单元格
            CellLayoutParams layoutParams = (CellLayoutParams) childView.getLayoutParams(); // 当前对应的布局属性
            if (isMergedCell(i)) {
                CellInfo cellInfo = findMergedCell(i);
                cellInfo.setHeight(cellInfo.getHeight() + heightDelta);
            } else {
                result = layoutParams.height + heightDelta;
                layoutParams.height = result;
            }

            childView.setLayoutParams(layoutParams);// 更新视图节点的布局定位信息
        }

        CellLayoutParams layoutParams = (CellLayoutParams) cellEditText.getLayoutParams();
        layoutParams.height += heightDelta;

        return result; // 返回调整后的行高
    }

    /**
     * Column counterpart of resizeRow, visiting index row * columnNum + position for each of
     * rowNum rows; the returned width is that of the last non-merged cell, which the drag code
     * compares with minColumnWidth.
     */
    public int resizeColumn(int position, int widthDelta) {
        dataChanged = true;
        int result = 0;
        List<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < rowNum; i++) {
            indexList.add(i * columnNum + position); // 添加列中元素位置
        }
        for (Integer index : indexList) {
            View childView = getChildAt(index); // 获取当前控件
            boolean isMergedCell = isMergedCell(index);
            CellLayoutParams layoutParams = (CellLayoutParams) childView.getLayoutParams(); // 当前的布局参数
            if (isMergedCell) {
                CellInfo cellInfo = findMergedCell(index);
                cellInfo.setWidth(cellInfo.getWidth() + widthDelta);
            } else {
                result = layoutParams.width += widthDelta;
            }

            childView.setLayoutParams(layoutParams);// 更新视图节点的布局定位信息
        }

        CellLayoutParams layoutParams = (CellLayoutParams) cellEditText.getLayoutParams();
        layoutParams.width += widthDelta;

        return result; // 返回调整后的列宽
    }

    /**
     * Removes column colIndex, 0..columnNum-1: records undo state, calls onColumnRemoved before
     * anything changes, removes the views, decrements columnNum, drops the column's entries and
     * re-encodes the rest for the narrower grid. An out-of-range index changes nothing but the
     * dirty flag.
     */
    public void deleteColumn(int colIndex) {
        dataChanged = true;
        List<Integer> indexList = new ArrayList<>();
        if (colIndex >= 0 && colIndex < columnNum) {
            List<Integer> widthList = getWidthList();
            List<Integer> heightList = getHeightList();
            pushUndoState(rowNum, columnNum, widthList, heightList, CommonUtils.copyCellInfos(cellInfoList));
            onColumnRemoved(colIndex);
            for (int i = 0; i < rowNum; i++) {
                indexList.add(i * columnNum + colIndex);
            }
            // 移除指定列的视图
            for (int i = indexList.size() - 1; i >= 0; i--) {
                // Positions are in the old layout, such as [1, 5] for column 1 of a 4-column,
                // 2-row grid; removing the last one first keeps the earlier positions valid.
                removeViewAt(indexList.get(i));
            }
            columnNum--;
            for (Integer index : indexList) {
                // 删除对应所有单元格数据
                for (int i = cellInfoList.size() - 1; i >= 0; i--) {
                    if (index == cellInfoList.get(i).getIndex()) {
                        cellInfoList.remove(i);
                        break;
                    }
                }
            }
            int sampleColumnNum = columnNum + 1;
            // Re-encoding mirrors insertColumn: each preceding row removes one cell and cells
            // right of the deleted column lose one more. In 4 columns with column 1 deleted, index
            // 7 at (3, 1) becomes 7 - 1 - 1 = 5, which is (2, 1) in 3 columns.
            for (CellInfo cellInfo : cellInfoList) {
                Collections.sort(cellInfo.getMergeIndexList());
                int startColumn = indexToPoint(cellInfo.getIndex(), sampleColumnNum).x;

                int endIndex = cellInfo.getMergeIndexList().size() > 0 ?
                        cellInfo.getMergeIndexList().get(cellInfo.getMergeIndexList().size() - 1)
                        : cellInfo.getIndex();
                int endColumn = indexToPoint(endIndex, sampleColumnNum).x;

                if (colIndex <= startColumn) {
                    // 起始坐标右侧的所有下标位均进行-1
                    int lastRowStartIndex = indexToPoint(cellInfo.getIndex(), sampleColumnNum).y;
                    cellInfo.setIndex(cellInfo.getIndex() - 1 - lastRowStartIndex);
                    List<Integer> resultIndexList = new ArrayList<>();
                    for (Integer m : cellInfo.getMergeIndexList()) {
                        lastRowStartIndex = indexToPoint(m, sampleColumnNum).y;
                        resultIndexList.add(m - 1 - lastRowStartIndex);
                    }
                    cellInfo.setMergeIndexList(resultIndexList);
                } else if (colIndex > endColumn) {
                    int lastRowStartIndex = indexToPoint(cellInfo.getIndex(), sampleColumnNum).y;
                    cellInfo.setIndex(cellInfo.getIndex() - lastRowStartIndex);
                    List<Integer> resultIndexList = new ArrayList<>();
                    for (Integer m : cellInfo.getMergeIndexList()) {
                        lastRowStartIndex = indexToPoint(m, sampleColumnNum).y;
                        resultIndexList.add(m - lastRowStartIndex);
                    }
                    cellInfo.setMergeIndexList(resultIndexList);
                } else {
                    // A block straddling the column loses its covered cells in that column;
                    // resultIndexList is the entry's own list, so these removals and the
                    // re-encoding below edit it in place.
                    int lastRowStartIndex = indexToPoint(cellInfo.getIndex(), sampleColumnNum).y;
                    cellInfo.setIndex(cellInfo.getIndex() - lastRowStartIndex);

                    List<Integer> resultIndexList = cellInfo.getMergeIndexList();
                    for (Integer i : indexList) {
                        for (Integer j : cellInfo.getMergeIndexList()) {
                            if (i.equals(j)) {
                                resultIndexList.remove(j);
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < cellInfo.getMergeIndexList().size(); i++) {
                        Integer index = cellInfo.getMergeIndexList().get(i);
                        Point tempPoint = indexToPoint(index, sampleColumnNum);
                        int point = tempPoint.x;
                        if (colIndex <= point) {
                            index = index - 1;
                            resultIndexList.set(i, index - tempPoint.y);
                        } else if (colIndex <= point) {

                        } else {
                            resultIndexList.set(i, index - tempPoint.y);
                        }
                    }
                    cellInfo.setMergeIndexList(resultIndexList);
                }
            }
            // 修正当前选中的下标
            Point tempPoint = indexToPoint(firstSelectIndex, sampleColumnNum);
            if (tempPoint.x >= columnNum) {
                tempPoint.x -= 1;
            }
            firstSelectIndex = tempPoint.x + tempPoint.y * columnNum;
            secondSelectIndex = -1;
            post(this::refreshAfterColumnRemove);
            onFormChanged();
        }
    }

    /**
     * Deletes the selected cell's column; with no selection, -1 decodes to column -1 and
     * deleteColumn ignores it.
     */
    public void deleteCurrentColumn() {
        int colIndex = indexToPoint(firstSelectIndex, columnNum).x;
        deleteColumn(colIndex);
    }

    /**
     * Receives both corner indexes after a tap or a finished drag; secondIndex is -1 for a single
     * cell.
     */
    public interface OnCellSelectListener {
        void onCellSelect(int firstIndex, int secondIndex);
    }

    /**
     * Field initializers run in the constructor right after super(), so resources are available
     * here; column drags clamp at this width and row drags at minRowHeight.
     */
    private final int minColumnWidth = getResources().getDimensionPixelSize(R.dimen.form_tv_min_height);
    private final int minRowHeight = getResources().getDimensionPixelSize(R.dimen.form_min_cell_height);

    float pendingDelta = 0; // 拖动时未处理的小数部分
    /**
     * Set on the first two-pointer move and cleared on ACTION_UP, where it routes the release to
     * onScaleEnd instead of tap or drag handling.
     */
    private boolean isScaling = false;
    /**
     * Distance of the previous pinch sample; 0 means no sample yet, and ACTION_UP puts it back to
     * 0.
     */
    private float lastSpan = 0;

}

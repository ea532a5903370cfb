/*
 * Evaluates the formulas stored on table cells and keeps their references valid when rows or
 * columns are inserted or removed. A function starts with "=" and may mix numbers, operators, cell
 * keys, same-row or same-column ranges, ROW(), COLUMN(), SUM(...) and AVERAGE(...). expandFunction
 * turns a function into a flat token list, and CommonUtils.calculateToString reduces that list to
 * the text stored on the CellInfo and shown in the cell. onFormChanged re-evaluates every formula
 * cell; onCellFocusLost recomputes one cell and then calls it. The insert and remove callbacks
 * rewrite stored references through the shift helpers, while other overrides write ROW()/COLUMN()
 * functions or dates into the selected cell, or copy a generated SUM/AVERAGE function to the
 * clipboard. All parsing uses static Matcher objects shared by every instance.
 */
package com.zensatra.superplan.widget.note;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zensatra.superplan.bean.note.CellInfo;
import com.zensatra.superplan.utils.CommonUtils;
import com.zensatra.superplan.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.UiHelper;

/**
 * 表格的函数处理
 */
public class FunctionFormLayout extends FormTableLayout {
    /**
     * Each pattern is compiled once into a static Matcher shared by all instances. Every use calls
     * reset, which discards the previous match, so a caller must read group, start or end before
     * anything reuses the same Matcher. The integer and decimal patterns allow a leading minus
     * sign.
     */
    public static final Matcher integerMatcher = Pattern.compile("^-?\\d+$").matcher("");
    public static final Matcher decimalMatcher = Pattern.compile("^-?\\d+(\\.\\d+)?$").matcher("");
    /**
     * The ROW, COLUMN, SUM and AVERAGE patterns are unanchored and used with find, so they match
     * anywhere in a token. Group 1 of SUM and AVERAGE holds the text between the parentheses,
     * which cannot itself contain ')'.
     */
    public static final Matcher rowMatcher = Pattern.compile("ROW\\s*\\(\\)").matcher("");
    public static final Matcher columnMatcher = Pattern.compile("COLUMN\\s*\\(\\)").matcher("");
    public static final Matcher sumMatcher = Pattern.compile("SUM\\s*\\(([^)]*)\\)").matcher("");
    public static final Matcher averageMatcher = Pattern.compile("AVERAGE\\s*\\(([^)]*)\\)").matcher("");
    /**
     * The reference and range patterns are anchored, so only a whole token made of keys, or of
     * keys joined by colons, matches.
     */
    public static final Matcher cellRefMatcher = Pattern.compile("^(?:[XY]\\d+)+$").matcher(""); // 可能是 X0Y0
    public static final Matcher rangeMatcher = Pattern.compile("^(?:[XY]\\d+)+(:)+(?:[XY]\\d+)+$").matcher(""); // 可能是 X0Y0:X0Y3

    public FunctionFormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the shared averageMatcher positioned at the first AVERAGE(...) in func, or null if
     * there is none; the result is only valid until averageMatcher is next reset.
     */
    private Matcher matchAverage(String func) {
        Matcher matcher = averageMatcher.reset(func);
        if (matcher.find()) {
            return matcher;
        } else {
            return null;
        }
    }

    /**
     * Same as matchAverage for SUM(...), returning the shared sumMatcher.
     */
    private Matcher matchSum(String func) {
        Matcher matcher = sumMatcher.reset(func);
        if (matcher.find()) {
            return matcher;
        } else {
            return null;
        }
    }

    /**
     * Builds the token list for the cell at index. Operators and numeric literals pass through, a
     * key becomes that cell's text, and a range becomes one value per covered cell. ROW() and
     * COLUMN() become the current cell's y or x, SUM(...) becomes "+" followed by its expanded
     * arguments, and AVERAGE(...) becomes one precomputed value. Other tokens are dropped.
     */
    private List<String> expandFunction(int index, String function) {
        // The leading "=" is optional so that recursive calls on bare SUM/AVERAGE arguments work;
        // "=X0Y0*2" splits into X0Y0, *, 2.
        List<String> list = splitOperators(function.startsWith("=") ? function.substring(1) : function);
        List<String> items = new ArrayList<>();
        for (String item : list) {
            item = item.trim();
            // Operators and literals need no rewriting, so the empty branch lets them reach the
            // items.add at the end of the loop.
            if ("+".equals(item) || "-".equals(item)
                    || "*".equals(item) || "×".equals(item)
                    || "/".equals(item) || "÷".equals(item)
                    || integerMatcher.reset(item).find()
                    || decimalMatcher.reset(item).find()) {
            } else if (cellRefMatcher.reset(item).find()) { // X0Y0
                // The two numbers in the key are used as x then y.
                int[] point = CommonUtils.extractNumbers(item);
                CellInfo cellInfo = findCellInfo(pointToIndex(point[0], point[1]));
                // A reference to a cell with no CellInfo is dropped when it stands alone, as a SUM
                // or AVERAGE argument does, and counts as "0" beside operators, so they still have
                // an operand.
                if (cellInfo == null) {
                    if (list.size() == 1) {
                        continue;
                    }
                    item = "0";
                } else {
                    // The referenced cell's stored text is used as is, so a formula cell
                    // contributes its last computed result.
                    item = cellInfo.getText();
                }
            } else if (rangeMatcher.reset(item).find()) { // X0Y0:X0Y2
                // The two corner keys are expanded into one token per covered cell, added straight
                // to items.
                String[] range = item.split(":");
                int[] start = CommonUtils.extractNumbers(range[0]);
                int[] end = CommonUtils.extractNumbers(range[1]);

                Point start_core = new Point(start[0], start[1]);
                Point end_core = new Point(end[0], end[1]);


                // After this ordering, a range written bottom-to-top or right-to-left is walked
                // from its lower index, so the loop counts below are never negative.
                if (pointToIndex(start_core.x, start_core.y) > pointToIndex(end_core.x, end_core.y)) {
                    // 如果起始位置比结束位置大，则交换
                    Point temp = start_core;
                    start_core = end_core;
                    end_core = temp;
                }
                if (start_core.x == end_core.x) { // 同一列，则y有变化
                    List<Integer> indexList = new ArrayList<>();
                    // Moving down one row adds getColumnNum() to the index; with 4 columns,
                    // X1Y0:X1Y2 visits pointToIndex(1, 0), then 4 and 8 past it, three cells in
                    // all.
                    for (int i = 0; i < Math.abs(end_core.y - start_core.y) + 1; i++) {
                        indexList.add(pointToIndex(start_core.x, start_core.y) + i * getColumnNum());
                    }
                    for (int index2 : indexList) {
                        CellInfo cellInfo = findCellInfo(index2);
                        if (cellInfo != null) {
                            // Empty text and a missing CellInfo both count as "0", so each covered
                            // cell adds exactly one operand, which the AVERAGE divisor relies on.
                            items.add(TextUtils.isEmpty(cellInfo.getText()) ? "0" : cellInfo.getText());
                        } else {
                            items.add("0");
                        }
                    }
                } else {
                    if (start_core.y == end_core.y) {
                        // In the same-row case the index is computed inline as y * columnNum + x
                        // and stepped by 1; X0Y2:X3Y2 covers four cells.
                        for (int i = 0; i < (end_core.x - start_core.x) + 1; i++) {
                            CellInfo cellInfo = findCellInfo(start_core.y * getColumnNum() + start_core.x + i);
                            if (cellInfo != null) {
                                items.add(TextUtils.isEmpty(cellInfo.getText()) ? "0" : cellInfo.getText());
                            } else {
                                items.add("0");
                            }
                        }
                    } else { // 表示不在同一列或同一行

                        // A range spanning both rows and columns is reported and contributes no
                        // tokens.
                        UiHelper.showToast("单元格选取范围非法，起始和结束必须是同一行或同一列的单元格");
                        continue;
                    }
                }
                // 范围将会被展开，所以得处理下一个
                continue;
            } else if (rowMatcher.reset(item).find()) { // ROW()
                // ROW() and COLUMN() take the coordinates of the cell being computed, found from
                // its own index.
                item = indexToPoint(index, getColumnNum()).y + "";
            } else if (columnMatcher.reset(item).find()) { // COLUMN()
                item = indexToPoint(index, getColumnNum()).x + "";
            } else { // SUM or AVERAGE
                Matcher sum = matchSum(item);
                if (sum != null) {
                    // Each comma-separated argument is expanded recursively, so SUM(X0Y0:X0Y2,5)
                    // yields "+", the three cell values and 5. Group 1 must be read before
                    // recursing, because the recursion resets sumMatcher.
                    String[] formula = sum.group(1).split(",");
                    items.add("+");
                    for (String group : formula) {
                        items.addAll(expandFunction(index, group));
                    }
                    // 范围已经展开了，则继续处理下一个
                    continue;
                } else {
                    Matcher average = matchAverage(item);
                    if (average == null) {
                        // Empty tokens are dropped silently; other unrecognised tokens are
                        // reported and dropped.
                        if (!item.isEmpty()) {
                            UiHelper.showToast("非法函数");
                        }
                        continue;
                    }
                    // AVERAGE is resolved here: its arguments are expanded behind a leading "+",
                    // summed with calculateToString, then divided.
                    String[] formula = average.group(1).split(",");
                    List<String> itemList = new ArrayList<>();
                    itemList.add("+");
                    for (String group : formula) {
                        itemList.addAll(expandFunction(index, group));
                    }
                    // 先求和
                    String sumString = CommonUtils.calculateToString(itemList);
                    // If the sum is not numeric, the whole AVERAGE token is dropped.
                    if (!CommonUtils.isNumeric(sumString)) {
                        continue;
                    }
                    // 求平均
                    item = String.valueOf(Float.parseFloat(sumString) / (itemList.size() - 1));
                }
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Rewrites one "A:B" range for a column insert (column = 1) or removal (column = -1) at
     * startColumn. The same-row range (1,0)-(3,0) with an insert at 2 becomes (1,0)-(4,0); an
     * insert at 0 or 1 gives (2,0)-(4,0). A removal exactly at start.x only moves the end. A range
     * spanning both rows and columns is returned unchanged.
     */
    private String shiftRangeColumns(int startColumn, int column, String item) {
        String[] range = item.split(":");
        int[] start = CommonUtils.extractNumbers(range[0]);
        int[] end = CommonUtils.extractNumbers(range[1]);
        Point start_core = new Point(start[0], start[1]);
        Point end_core = new Point(end[0], end[1]);
        // Ordering by index makes start the upper or left end, so the comparisons with startColumn
        // below are against the range's lower bound.
        if (pointToIndex(start_core.x, start_core.y) > pointToIndex(end_core.x, end_core.y)) {
            // 如果起始位置比结束位置大，则交换
            Point temp = start_core;
            start_core = end_core;
            end_core = temp;
        }
        if (start_core.y == end_core.y) { // 同一行
            if (startColumn < start_core.x || (column > 0 && startColumn == start_core.x)) {// startColumn始终小于end_core.x
                start_core.x = start_core.x + column;
                end_core.x = end_core.x + column;
            } else if (startColumn >= start_core.x && startColumn <= end_core.x) {
                end_core.x = end_core.x + column;
            }
            return formatCellKey(start_core.x, start_core.y) + ":" + formatCellKey(end_core.x, end_core.y);
        } else if (start_core.x == end_core.x) {
            // A same-column range moves as a whole when the change is at or left of its column;
            // otherwise it is unchanged.
            if (startColumn <= start_core.x) {// start_core.x end_core.x都会移动
                start_core.x = start_core.x + column;
                end_core.x = end_core.x + column;
            }
            return formatCellKey(start_core.x, start_core.y) + ":" + formatCellKey(end_core.x, end_core.y);
        } else {// x y 均不同
            return item;
        }
    }

    /**
     * Row counterpart: rows is added to y. The same-column range (0,1)-(0,3) with an insert at row
     * 2 or 3 becomes (0,1)-(0,4); an insert at row 0 or 1 gives (0,2)-(0,4).
     */
    private String shiftRangeRows(int startRow, int rows, String item) {
        String[] range = item.split(":");
        int[] start = CommonUtils.extractNumbers(range[0]);
        int[] end = CommonUtils.extractNumbers(range[1]);
        Point start_core = new Point(start[0], start[1]);
        Point end_core = new Point(end[0], end[1]);
        if (pointToIndex(start_core.x, start_core.y) > pointToIndex(end_core.x, end_core.y)) {
            // 如果起始位置比结束位置大，则交换
            Point temp = start_core;
            start_core = end_core;
            end_core = temp;
        }
        if (start_core.y == end_core.y) { // 同一行
            // A same-row range moves as a whole when the change is at or above its row; otherwise
            // it is unchanged.
            if (startRow <= start_core.y) {
                start_core.y = start_core.y + rows;
                end_core.y = end_core.y + rows;
            }
            return formatCellKey(start_core.x, start_core.y) + ":" + formatCellKey(end_core.x, end_core.y);
        } else if (start_core.x == end_core.x) {
            if (startRow < start_core.y || (rows > 0 && startRow == start_core.y)) {
                start_core.y = start_core.y + rows;
                end_core.y = end_core.y + rows;
            } else if (startRow >= start_core.y && startRow <= end_core.y) {
                end_core.y = end_core.y + rows;
            }
            return formatCellKey(start_core.x, start_core.y) + ":" + formatCellKey(end_core.x, end_core.y);
        } else {// x y 均不同
            return item;
        }
    }

    /**
     * Splits on each of + - * / ÷ ×, keeping every operator as its own token and the untrimmed
     * text between as operands. "X0Y0+3" gives X0Y0, +, 3; a leading or doubled operator yields an
     * empty operand, so "-3" gives "", -, 3. Parentheses are not tracked, so an operator inside
     * SUM(...) also splits that token.
     */
    private List<String> splitOperators(String formula) {
        List<String> list = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        for (char c : formula.toCharArray()) {
            if ("+-*/÷×".indexOf(c) != -1) {
                list.add(builder.toString());
                builder.setLength(0);
                list.add(String.valueOf(c));
            } else {
                builder.append(c);
            }
        }
        // A trailing operand is added only when non-empty, so "3+" gives 3, +.
        if (builder.length() > 0) {
            list.add(builder.toString());
        }
        return list;
    }

    /**
     * Rewrites a comma-separated reference list for a column change of size column at position;
     * callers pass 1 for an insert and -1 for a removal. Ranges go to shiftRangeColumns; a single
     * key moves when its x is at least position, so inserting at column 2 turns (2,0) into (3,0)
     * and leaves (1,0). Other items are copied unchanged.
     */
    private String shiftColumnReferences(String formula, int column, int position) {
        String[] formulaList = formula.split(",");
        StringBuilder builder = new StringBuilder();
        for (String item : formulaList) {
            if (rangeMatcher.reset(item).find()) {
                String s = shiftRangeColumns(position, column, item);
                builder.append(s);
            } else if (cellRefMatcher.reset(item).find()) { // X0Y0
                int[] point = CommonUtils.extractNumbers(item);
                Point core = new Point(point[0], point[1]);
                if (core.x >= position) {
                    core.x = core.x + column;
                }
                builder.append(formatCellKey(core.x, core.y));
            } else {
                builder.append(item);
            }
            builder.append(",");
        }
        // Drops the comma appended after the last item.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Row counterpart of shiftColumnReferences: here column is the row delta, added to y of every
     * key whose y is at least position, with ranges going to shiftRangeRows.
     */
    private String shiftRowReferences(String formula, int column, int position) {
        String[] formulaList = formula.split(",");
        StringBuilder builder = new StringBuilder();
        for (String item : formulaList) {
            if (rangeMatcher.reset(item).find()) {
                String s = shiftRangeRows(position, column, item);
                builder.append(s);
            } else if (cellRefMatcher.reset(item).find()) { // X0Y0
                int[] point = CommonUtils.extractNumbers(item);
                Point core = new Point(point[0], point[1]);
                if (core.y >= position) {
                    core.y = core.y + column;
                }
                builder.append(formatCellKey(core.x, core.y));
            } else {
                builder.append(item);
            }
            builder.append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Puts "=COLUMN()" on the current cell, creating a CellInfo at the first selected index if it
     * has none, then recomputes the table so the cell shows its x.
     */
    @Override
    public void onTableChanged() {
        CellInfo cellInfo = getCurrentCellInfo();
        if (cellInfo != null) {
            cellInfo.setFunction("=COLUMN()");
        } else {
            cellInfo = new CellInfo();
            cellInfo.setIndex(getFirstSelectIndex());
            cellInfo.setFunction("=COLUMN()");
            addCellInfo(cellInfo);
        }
        onFormChanged();
    }

    /**
     * Writes today's date as yyyy/MM/dd into the first selected cell's editor and into
     * cellEditText when it exists; only the views change, and no CellInfo is set here.
     */
    @Override
    public void onScaleUp() {
        BorderedEditLayout edit = (BorderedEditLayout) getChildAt(getFirstSelectIndex());
        String date = DateTimeUtils.formatWithPattern(System.currentTimeMillis(), "yyyy/MM/dd");
        edit.getEditText().setText(date);
        if (cellEditText != null) {
            cellEditText.setText(date);
        }
    }

    /**
     * Same as onScaleUp with the date and time as yyyy/MM/dd HH:mm.
     */
    @Override
    public void onScaleDown() {
        BorderedEditLayout edit = (BorderedEditLayout) getChildAt(getFirstSelectIndex());
        String dateTime = DateTimeUtils.formatWithPattern(System.currentTimeMillis(), "yyyy/MM/dd HH:mm");
        edit.getEditText().setText(dateTime);
        if (cellEditText != null) {
            cellEditText.setText(dateTime);
        }
    }

    /**
     * Same as onTableChanged but with "=ROW()", so the cell shows its y.
     */
    @Override
    public void onSelectionCleared() {
        CellInfo cellInfo = getCurrentCellInfo();
        if (cellInfo != null) {
            cellInfo.setFunction("=ROW()");
        } else {
            cellInfo = new CellInfo();
            cellInfo.setIndex(getFirstSelectIndex());
            cellInfo.setFunction("=ROW()");
            addCellInfo(cellInfo);
        }
        onFormChanged();
    }

    /**
     * Builds an AVERAGE function over the span from the first to the second selected cell and
     * copies it to the clipboard for pasting; nothing is written to the table.
     */
    @Override
    public void onMergeChanged() {
        List<Integer> list = getRectFIncludeIndexList();
        CellInfo cellInfo = findCellInfo(getFirstSelectIndex());
        // If the first selected cell is merged and the selection lies within its own index plus
        // its merge list, only one logical cell is selected, so the request is refused.
        if (cellInfo != null && cellInfo.getMerge() == 1) {
            List<Integer> list2 = new ArrayList<>();
            list2.add(cellInfo.getIndex());
            for (Integer index : cellInfo.getMergeIndexList()) {
                list2.add(index);
            }
            if (list2.containsAll(list)) {
                UiHelper.showToast("请选中一个以上的单元格");
                return;
            }
        }
        if (list.size() <= 1) {
            UiHelper.showToast("请选择一个以上的单元格");
        } else {
            Point startPt = indexToPoint(getFirstSelectIndex(), getColumnNum());
            Point endPt = indexToPoint(getSecondSelectIndex(), getColumnNum());
            String msg;
            // Only a single row or column is accepted, the same shapes expandFunction can expand.
            if (startPt.x == endPt.x || startPt.y == endPt.y) {
                String function = "=AVERAGE(" + formatCellKey(startPt.x, startPt.y) + ":" + formatCellKey(endPt.x, endPt.y) + ")";
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("label", function));
                msg = "已生成了函数，请粘贴到目标单元格中";
            } else {
                msg = "所选中的单元格必须在同一行或同一列";
            }
            UiHelper.showToast(msg);
        }
    }

    /**
     * Same checks as onMergeChanged, but the copied function is SUM over the selection.
     */
    @Override
    public void onSizeChanged() {
        List<Integer> list = getRectFIncludeIndexList();
        CellInfo cellInfo = findCellInfo(getFirstSelectIndex());
        if (cellInfo != null && cellInfo.getMerge() == 1) {
            List<Integer> list2 = new ArrayList<>();
            list2.add(cellInfo.getIndex());
            for (Integer index : cellInfo.getMergeIndexList()) {
                list2.add(index);
            }
            if (list2.containsAll(list)) {
                UiHelper.showToast("请选中一个以上的单元格");
                return;
            }
        }
        if (list.size() <= 1) {
            UiHelper.showToast("请选中一个以上的单元格");
        } else {
            Point startPt = indexToPoint(getFirstSelectIndex(), getColumnNum());
            Point endPt = indexToPoint(getSecondSelectIndex(), getColumnNum());
            String msg;
            if (startPt.x == endPt.x || startPt.y == endPt.y) {
                String function = "=SUM(" + formatCellKey(startPt.x, startPt.y) + ":" + formatCellKey(endPt.x, endPt.y) + ")";
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("label", function));
                msg = "已生成了函数，请粘贴到目标单元格中";
            } else {
                msg = "所选中的单元格必须在同一行或同一列";
            }
            UiHelper.showToast(msg);
        }
    }

    /**
     * Shifts references in every stored function after a column is inserted at columnPosition.
     * Only the first SUM(...) match is rewritten, else the first AVERAGE(...), else a function
     * that is one bare key as a whole; text around the matched call is kept, and other functions
     * stay as they are.
     */
    @Override
    protected void onColumnInserted(int columnPosition) {
        for (CellInfo cellInfo : cellInfoList) {
            if (!TextUtils.isEmpty(cellInfo.getFunction())) {
                // substring(1) drops the leading "=" that every non-empty function set in this
                // class carries.
                String function = cellInfo.getFunction().substring(1);
                // 求和
                Matcher sum = sumMatcher.reset(function);
                if (sum.find()) {
                    String ref = sum.group(1);
                    String newRef = shiftColumnReferences(ref, 1, columnPosition);
                    // sum.start() and sum.end() still describe this match, because the shift
                    // helpers only reset the range and reference matchers. The call is rebuilt as
                    // "SUM(", dropping any space the original had before the parenthesis.
                    cellInfo.setFunction("=" + function.substring(0, sum.start()) + "SUM(" + newRef + ")" + function.substring(sum.end()));
                    continue;
                }
                // 平均数
                Matcher average = matchAverage(function);
                if (average != null) {
                    String ref = average.group(1);
                    String newRef = shiftColumnReferences(ref, 1, columnPosition);
                    cellInfo.setFunction("=" + function.substring(0, average.start()) + "AVERAGE(" + newRef + ")" + function.substring(average.end()));
                    continue;
                }
                // 普通矩阵互相引用
                Matcher matcher = cellRefMatcher.reset(function);
                // The reference pattern is anchored, so a function like X0Y0+X1Y0 does not match
                // here and is left unchanged.
                if (matcher.find()) {
                    String newRef = shiftColumnReferences(function, 1, columnPosition);
                    cellInfo.setFunction("=" + newRef);
                }
            }
        }
    }

    /**
     * Row counterpart of onColumnInserted, adding 1 to y at rowPosition.
     */
    @Override
    protected void onRowInserted(int rowPosition) {
        for (CellInfo cellInfo : cellInfoList) {
            if (!TextUtils.isEmpty(cellInfo.getFunction())) {
                String function = cellInfo.getFunction().substring(1);
                // 求和
                Matcher sum = sumMatcher.reset(function);
                if (sum.find()) {
                    String ref = sum.group(1);
                    String newRef = shiftRowReferences(ref, 1, rowPosition);
                    cellInfo.setFunction("=" + function.substring(0, sum.start()) + "SUM(" + newRef + ")" + function.substring(sum.end()));
                    continue;
                }
                // 平均数
                Matcher average = matchAverage(function);
                if (average != null) {
                    String ref = average.group(1);
                    String newRef = shiftRowReferences(ref, 1, rowPosition);
                    cellInfo.setFunction("=" + function.substring(0, average.start()) + "AVERAGE(" + newRef + ")" + function.substring(average.end()));
                    continue;
                }
                // 普通矩阵互相引用
                Matcher matcher = cellRefMatcher.reset(function);
                if (matcher.find()) {
                    String newRef = shiftRowReferences(function, 1, rowPosition);
                    cellInfo.setFunction("=" + newRef);
                }
            }
        }
    }

    /**
     * Same rewrite as onColumnInserted with a delta of -1; a bare key in the removed column also
     * moves, so removing column 2 turns (2,0) into (1,0).
     */
    @Override
    protected void onColumnRemoved(int columnPosition) {
        for (CellInfo cellInfo : cellInfoList) {
            if (!TextUtils.isEmpty(cellInfo.getFunction())) {
                String function = cellInfo.getFunction().substring(1);
                Matcher sum = sumMatcher.reset(function);
                if (sum.find()) {
                    String ref = sum.group(1);
                    String newRef = shiftColumnReferences(ref, -1, columnPosition);
                    cellInfo.setFunction("=" + function.substring(0, sum.start()) + "SUM(" + newRef + ")" + function.substring(sum.end()));
                    continue;
                }
                Matcher average = matchAverage(function);
                if (average != null) {
                    String ref = average.group(1);
                    String newRef = shiftColumnReferences(ref, -1, columnPosition);
                    cellInfo.setFunction("=" + function.substring(0, average.start()) + "AVERAGE(" + newRef + ")" + function.substring(average.end()));
                    continue;
                }
                Matcher matcher = cellRefMatcher.reset(function);
                if (matcher.find()) {
                    String newRef = shiftColumnReferences(function, -1, columnPosition);
                    cellInfo.setFunction("=" + newRef);
                }
            }
        }
    }

    /**
     * Stores formula as the cell's function only when it starts with "="; anything else, including
     * null or empty, clears the function so onFormChanged shows the cell's plain text.
     */
    @Override
    protected void applyFormula(String formula, int position, CellInfo cellInfo, View row) {
        // 先确保有函数存在时才生效
        if (TextUtils.isEmpty(formula) || formula.charAt(0) != '=') {
            cellInfo.setFunction("");
        } else {
            cellInfo.setFunction(formula);
        }
    }

    /**
     * Row counterpart of onColumnRemoved, subtracting 1 from y at rowPosition.
     */
    @Override
    protected void onRowRemoved(int rowPosition) {
        for (CellInfo cellInfo : cellInfoList) {
            if (!TextUtils.isEmpty(cellInfo.getFunction())) {
                String function = cellInfo.getFunction().substring(1);
                Matcher sum = sumMatcher.reset(function);
                if (sum.find()) {
                    String ref = sum.group(1);
                    String newRef = shiftRowReferences(ref, -1, rowPosition);
                    cellInfo.setFunction("=" + function.substring(0, sum.start()) + "SUM(" + newRef + ")" + function.substring(sum.end()));
                    continue;
                }
                Matcher average = matchAverage(function);
                if (average != null) {
                    String ref = average.group(1);
                    String newRef = shiftRowReferences(ref, -1, rowPosition);
                    cellInfo.setFunction("=" + function.substring(0, average.start()) + "AVERAGE(" + newRef + ")" + function.substring(average.end()));
                    continue;
                }
                Matcher matcher = cellRefMatcher.reset(function);
                if (matcher.find()) {
                    String newRef = shiftRowReferences(function, -1, rowPosition);
                    cellInfo.setFunction("=" + newRef);
                }
            }

        }
    }

    /**
     * Recomputes the cell that lost focus from its function, stores and shows the result, then
     * refreshes the whole table; a position with no CellInfo does nothing.
     */
    @Override
    protected void onCellFocusLost(int position) {
        CellInfo cellInfo = findCellInfo(position);
        if (cellInfo != null) {
            if (!TextUtils.isEmpty(cellInfo.getFunction())) {
                List<String> strItems = expandFunction(position, cellInfo.getFunction());
                String result = CommonUtils.calculateToString(strItems);
                cellInfo.setText(result);
                BorderedEditLayout dstContainer = (BorderedEditLayout) getChildAt(position);
                dstContainer.getEditText().setText(cellInfo.getText());
            }
            onFormChanged();
        }
    }

    /**
     * Refreshes every cell in cellInfoList in three passes. Cells without a function just show
     * their stored text, and plain formulas are evaluated once in list order, so they read SUM and
     * AVERAGE cells' previous text. SUM cells, then AVERAGE cells, are evaluated twice, so a SUM
     * that reads an AVERAGE still ends with a current value.
     */
    @Override
    protected void onFormChanged() {
        List<CellInfo> averages = new ArrayList<>();
        List<CellInfo> sums = new ArrayList<>();
        List<CellInfo> others = new ArrayList<>();

        for (CellInfo cellInfo : cellInfoList) {
            // The child at a cell's index is cast to BorderedEditLayout, so child order must
            // follow cell index.
            BorderedEditLayout dstContainer = (BorderedEditLayout) getChildAt(cellInfo.getIndex());
            if (TextUtils.isEmpty(cellInfo.getFunction())) {
                dstContainer.getEditText().setText(cellInfo.getText());
            } else if (matchAverage(cellInfo.getFunction()) != null) { // 平均数
                averages.add(cellInfo);
            } else if (matchSum(cellInfo.getFunction()) != null) { // 求和
                sums.add(cellInfo);
            } else {
                String result = CommonUtils.calculateToString(expandFunction(cellInfo.getIndex(), cellInfo.getFunction()));
                cellInfo.setText(result);
                dstContainer.getEditText().setText(result);
            }
        }
        // Sums come before averages, so an AVERAGE over SUM cells already sees their new results
        // in the first pass.
        others.addAll(sums);
        others.addAll(averages);
        for (CellInfo cellInfo : others) {
            BorderedEditLayout dstContainer = (BorderedEditLayout) getChildAt(cellInfo.getIndex());
            if (TextUtils.isEmpty(cellInfo.getFunction())) {
                dstContainer.getEditText().setText(cellInfo.getText());
            } else {
                String result = CommonUtils.calculateToString(expandFunction(cellInfo.getIndex(), cellInfo.getFunction()));
                cellInfo.setText(result);
                dstContainer.getEditText().setText(result);
            }
        }
        // 再算一次求和与平均数，使相互引用的结果都得到更新
        for (CellInfo cellInfo : others) {
            BorderedEditLayout dstContainer = (BorderedEditLayout) getChildAt(cellInfo.getIndex());
            if (TextUtils.isEmpty(cellInfo.getFunction())) {
            } else {
                String result = CommonUtils.calculateToString(expandFunction(cellInfo.getIndex(), cellInfo.getFunction()));
                cellInfo.setText(result);
                dstContainer.getEditText().setText(result);
            }
        }
    }

}

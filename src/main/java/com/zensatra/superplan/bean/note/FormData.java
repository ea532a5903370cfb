/*
 * Describes a table block: column and row counts (3 by 3 by default), per-column widths, per-row
 * heights and a flat list of cells stored row by row.
 */
package com.zensatra.superplan.bean.note;

import android.content.Context;

import com.zensatra.superplan.R;

import java.util.ArrayList;
import java.util.List;

public class FormData {
    private int columNum = 3;
    private int rowNum = 3;
    private List<Integer> columWidthList = new ArrayList<>();
    private List<Integer> rowHeightList = new ArrayList<>();
    private List<CellInfo> cellInfoList = new ArrayList<>();

    /**
     * Treats the cell list as row-major. With 3 columns, x = 1 and y = 2 give index 2*3+1 = 7. It
     * returns null when the list has no entry at that index, so callers must handle missing cells.
     */
    public CellInfo getCellInfo(int x, int y) {
        int index =y*columNum+x;
        if (cellInfoList.size() > index) {
            return cellInfoList.get(index);
        }
        return null;
    }

    public List<CellInfo> getCellInfoList() {
        return cellInfoList;
    }

    public int getColumNum() {
        return columNum;
    }

    public List<Integer> getColumWidthList() {
        return columWidthList;
    }

    public List<Integer> getRowHeightList() {
        return rowHeightList;
    }

    public int getRowNum() {
        return rowNum;
    }

    /**
     * Appends to the current lists instead of replacing them. Each list therefore matches columNum
     * or rowNum in size only if it was empty before the call.
     */
    public void initDefaultWidthAndHeight(Context context) {
        for (int i = 0; i < columNum; i++) {
            columWidthList.add(context.getResources().getDimensionPixelSize(R.dimen.cell_default_width));
        }
        for (int i = 0; i < rowNum; i++) {
            rowHeightList.add(context.getResources().getDimensionPixelSize(R.dimen.cell_text_size));
        }
    }

    public void setCellInfoList(List<CellInfo> cellInfoList) {
        this.cellInfoList = cellInfoList;
    }

    /**
     * Changing either count does not resize the width, height or cell lists. It does change which
     * cell getCellInfo returns for a given x and y.
     */
    public void setColumNum(int columNum) {
        this.columNum = columNum;
    }

    public void setColumWidthList(List<Integer> columWidthList) {
        this.columWidthList = columWidthList;
    }

    public void setRowHeightList(List<Integer> rowHeightList) {
        this.rowHeightList = rowHeightList;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }
}

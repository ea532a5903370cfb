/*
 * Orders SpanBean items by start offset, ascending. For starts 5 and 2 it returns 3, so the bean
 * starting at 2 sorts first; equal starts return 0.
 */
package com.zensatra.superplan.bean.note;

import java.util.Comparator;

/**
 * 按start升序排列
 */
public class MergeSpanBeanComparator implements Comparator<SpanBean> {

    @Override
    public int compare(SpanBean o1, SpanBean o2) {
        int x1 = o1.getStart();
        int x2 = o2.getStart();
        if (x2 != x1) {
            return x1 - x2;
        }
        return 0;
    }


}

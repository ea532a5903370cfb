package com.zensatra.superplan.bean.note;

import java.util.Comparator;

public class SpanBeanComparator implements Comparator<SpanBean> {
    @Override
    public int compare(SpanBean o1, SpanBean o2) {
        // Sorts by start, descending; at equal starts quote and bulletList spans are
        // placed after the others.
        int diff = o1.getStart() - o2.getStart();
        if (diff != 0) {
            return -diff;
        }

        boolean o1Last = o1.getType() == SpanBean.SpanType.quote || o1.getType() == SpanBean.SpanType.bulletList;
        boolean o2Last = o2.getType() == SpanBean.SpanType.quote || o2.getType() == SpanBean.SpanType.bulletList;
        return Boolean.compare(o1Last, o2Last);
    }
}

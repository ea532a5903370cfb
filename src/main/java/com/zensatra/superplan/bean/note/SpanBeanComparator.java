package com.zensatra.superplan.bean.note;

import java.util.Comparator;

public class SpanBeanComparator implements Comparator<SpanBean> {
    @Override
    public int compare(SpanBean o1, SpanBean o2) {
        // Sorts by start, descending; at equal starts a quote or bulletList second argument is
        // placed after the first.
        int diff = o1.getStart() - o2.getStart();
        if (diff != 0) {
            return -diff;
        }

        if (o2.getType() == SpanBean.SpanType.quote || o2.getType() == SpanBean.SpanType.bulletList) {
            return -1;
        } else {
            return 1;
        }
    }
}

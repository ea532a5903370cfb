/*
 * Orders spans so that textAnnotation spans come before all others. Within each of the two groups,
 * shorter spans (end minus start) come first, and spans of equal length compare as equal.
 */
package com.zensatra.superplan.bean.note;

import java.util.Comparator;

public class SpanBeanLengthComparator implements Comparator<SpanBean> {
    @Override
    public int compare(SpanBean o1, SpanBean o2) {
        // For example, start 3 and end 8 give a length of 5.
        int length1 = o1.getEnd() - o1.getStart();
        int length2 = o2.getEnd() - o2.getStart();

        if (o1.getType() == SpanBean.SpanType.textAnnotation && o2.getType() == SpanBean.SpanType.textAnnotation) {
            if (length2 != length1) {
                return length1 - length2;
            } else {
                return 0;
            }
        }

        if (o1.getType() == SpanBean.SpanType.textAnnotation) {
            return -1;
        } else if (o2.getType() == SpanBean.SpanType.textAnnotation) {
            return 1;
        } else if (length2 != length1) {
            return length1 - length2;
        } else {
            return 0;
        }
    }
}

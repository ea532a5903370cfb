/*
 * Pairs a span object of any type with the start and end offsets it covers. The offsets are stored
 * exactly as given, with no check that start is not after end.
 */
package com.zensatra.superplan.bean.note;

public class CacheSpan {

    private Object span;
    private int start;
    private int end;

    public CacheSpan(Object span, int start, int end) {
        this.span = span;
        this.start = start;
        this.end = end;
    }

    public int getEnd() {
        return end;
    }

    public Object getSpan() {
        return span;
    }

    public int getStart() {
        return start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setSpan(Object span) {
        this.span = span;
    }

    public void setStart(int start) {
        this.start = start;
    }
}

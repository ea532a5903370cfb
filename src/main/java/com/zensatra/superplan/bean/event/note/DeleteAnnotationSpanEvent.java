/*
 * Pairs a note id with a span kept only as an Object, so readers must cast getSpan to whatever
 * type they expect.
 */
package com.zensatra.superplan.bean.event.note;

public class DeleteAnnotationSpanEvent {
    private String noteId;
    private Object span;

    public DeleteAnnotationSpanEvent(String noteId, Object span) {
        this.noteId = noteId;
        this.span = span;
    }

    public String getNoteId() {
        return noteId;
    }

    public Object getSpan() {
        return span;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setSpan(Object span) {
        this.span = span;
    }
}

/*
 * Declares a field-less event type whose instances carry no data beyond their type.
 */
package com.zensatra.superplan.bean.event.note;

/**
 * 笔记内容手动保存事件
 *
 */
public class NoteManualSaveEvent {
    /**
     * Takes no arguments and sets no state, so all instances are interchangeable.
     */
    public NoteManualSaveEvent() {
    }
}

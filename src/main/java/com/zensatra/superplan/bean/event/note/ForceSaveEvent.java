/*
 * Holds a note id with two flags, forceSave and onlyLocalSave. The two-argument constructor always
 * leaves onlyLocalSave false, while the three-argument one sets it explicitly, and setters can
 * change any field afterwards.
 */
package com.zensatra.superplan.bean.event.note;

public class ForceSaveEvent {
    /**
     * 笔记正在编辑中的笔记的id
     */
    private String noteId;
    /**
     * Set from the isReset argument of the two-argument constructor or the forceSave argument of
     * the three-argument one.
     */
    private boolean forceSave;
    /**
     * 是否仅在本地保存
     */
    private boolean onlyLocalSave = false;

    /**
     * The isReset value is what isForceSave later returns, so this is equivalent to the
     * three-argument form with false as its last argument.
     */
    public ForceSaveEvent(String noteId, boolean isReset) {
        this.noteId = noteId;
        this.forceSave = isReset;
        onlyLocalSave = false;
    }

    /**
     * @param onlyLocalSave 仅在本地保存
     */
    public ForceSaveEvent(String noteId, boolean forceSave, boolean onlyLocalSave) {
        this.noteId = noteId;
        this.forceSave = forceSave;
        this.onlyLocalSave = onlyLocalSave;
    }

    public String getNoteId() {
        return noteId;
    }

    public boolean isForceSave() {
        return forceSave;
    }

    public boolean isOnlyLocalSave() {
        return onlyLocalSave;
    }

    public void setForceSave(boolean forceSave) {
        this.forceSave = forceSave;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setOnlyLocalSave(boolean onlyLocalSave) {
        this.onlyLocalSave = onlyLocalSave;
    }
}

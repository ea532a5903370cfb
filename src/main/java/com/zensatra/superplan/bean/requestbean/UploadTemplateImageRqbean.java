/*
 * Mutable holder for a note id and an image, both Strings, so the image is carried as text rather
 * than bytes; neither value is checked.
 */
package com.zensatra.superplan.bean.requestbean;

public class UploadTemplateImageRqbean {
    private String noteId;
    private String image;

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

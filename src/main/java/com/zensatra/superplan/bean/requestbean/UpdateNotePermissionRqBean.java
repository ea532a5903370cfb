/*
 * Carries a note id, an int permission and a price. The price is a double, so amounts such as 0.1
 * are held in binary floating point and may not be exact.
 */
package com.zensatra.superplan.bean.requestbean;

public class UpdateNotePermissionRqBean {
    private String noteId;
    private int permission;
    private double price;

    public String getNoteId() {
        return noteId;
    }

    public int getPermission() {
        return permission;
    }

    public double getPrice() {
        return price;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}

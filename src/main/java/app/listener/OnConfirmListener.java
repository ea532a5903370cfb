package app.listener;

/** Told when the user confirms an action in a menu or dialog. */
public interface OnConfirmListener {
    void onConfirm();
}

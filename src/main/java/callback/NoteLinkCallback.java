package callback;

/** A reference to another note entered in the note-link dialog. */
public interface NoteLinkCallback {
    void onConfirm(String noteRef);
}

package callback;

/** A link entered in the link dialog: its shown text and its URL. */
public interface LinkCallback {
    void onConfirm(String text, String url);
}

package callback;

/** A word annotation was saved under this id. */
public interface WordSavedCallback {
    void onConfirm(int annotationId);
}

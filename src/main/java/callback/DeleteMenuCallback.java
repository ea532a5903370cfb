package callback;

/** The delete item of a note's more menu. */
public interface DeleteMenuCallback {
    void onDelete();
}

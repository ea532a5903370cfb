package listener;

/** Told when a background job has finished. */
public interface CompleteListener {
    void onComplete();
}

package app.upload;

/**
 * Events of one FileUploader upload. Callers override the ones they need: a failure calls
 * onFailure (which calls onFailed), and the end of every upload calls onComplete with the URL
 * (empty on failure) and the local path.
 */
public interface UploadCallback {
    default void onStart() {
    }

    default void onProgress(long total, long current) {
    }

    default void onSuccess(String url, String name) {
    }

    default void onFailure() {
        onFailed();
    }

    default void onFailed() {
    }

    default void onComplete(String url, String localPath) {
    }
}

package callback;

import android.graphics.Bitmap;

/** Result of a FileUploader download. */
public interface ImageCallback {
    void onSuccess(Bitmap bitmap);

    void onFailed();
}

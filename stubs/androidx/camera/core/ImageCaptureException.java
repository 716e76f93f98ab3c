// Stand-in for CameraX (androidx.camera.core.ImageCaptureException): the error handed to OnImageSavedCallback.onError.
package androidx.camera.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(@NonNull String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}

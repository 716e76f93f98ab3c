// Stand-in for CameraX (androidx.camera.core.UseCase): no device; a use case is "bound" to a lens by ProcessCameraProvider.
package androidx.camera.core;

import androidx.annotation.RestrictTo;

public abstract class UseCase {
    private volatile CameraSelector camera;

    UseCase() {
    }

    /** Called by ProcessCameraProvider only. */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public final void bindTo(CameraSelector selector) {
        camera = selector;
        onBound();
    }

    /** Called by ProcessCameraProvider only. */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public final void unbind() {
        if (camera != null) {
            camera = null;
            onUnbound();
        }
    }

    CameraSelector getCamera() {
        return camera;
    }

    void onBound() {
    }

    void onUnbound() {
    }
}

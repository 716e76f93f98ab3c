// Stand-in for CameraX (androidx.camera.core.CameraSelector): no device; the two default lenses, compared by identity.
package androidx.camera.core;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector(false);
    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector(true);

    private final boolean front;

    private CameraSelector(boolean front) {
        this.front = front;
    }

    boolean isFront() {
        return front;
    }

    @Override
    public String toString() {
        return front ? "CameraSelector(front)" : "CameraSelector(back)";
    }
}

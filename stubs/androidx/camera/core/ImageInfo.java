// Stand-in for CameraX (androidx.camera.core.ImageInfo): the rotation of an analysed frame.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}

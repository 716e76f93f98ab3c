// Stand-in for CameraX (androidx.camera.core.ImageProxy): a frame handed to ImageAnalysis.Analyzer.
package androidx.camera.core;

import androidx.annotation.NonNull;

public interface ImageProxy extends AutoCloseable {
    @NonNull
    ImageInfo getImageInfo();

    /** Gives the frame back to the camera. */
    @Override
    void close();
}

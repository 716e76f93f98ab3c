// Stand-in for CameraX (androidx.camera.core.ImageProxy): a frame handed to ImageAnalysis.Analyzer.
package androidx.camera.core;

import androidx.annotation.NonNull;

public interface ImageProxy extends AutoCloseable {
    @NonNull
    ImageInfo getImageInfo();

    /** Hands the frame back; the stand-in's frame carries no pixels, so there is no buffer to free. */
    @Override
    default void close() {
    }
}

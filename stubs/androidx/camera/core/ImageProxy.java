// Stand-in for CameraX (androidx.camera.core.ImageProxy): a frame handed to ImageAnalysis.Analyzer.
package androidx.camera.core;

import androidx.annotation.NonNull;

public interface ImageProxy {
    @NonNull
    ImageInfo getImageInfo();

    /** Hands the frame back; ImageAnalysis delivers no other frame while the analyzer holds one. */
    void close();
}

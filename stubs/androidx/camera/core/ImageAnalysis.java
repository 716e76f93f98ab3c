// Stand-in for CameraX (androidx.camera.core.ImageAnalysis): no device; one upright frame reaches the analyzer per binding.
package androidx.camera.core;

import android.util.Log;
import android.util.Size;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class ImageAnalysis extends UseCase {

    public interface Analyzer {
        void analyze(@NonNull ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;

    private ImageAnalysis() {
    }

    public void setAnalyzer(@NonNull Executor executor, @NonNull Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
        if (getCamera() != null) {
            deliverFrame();
        }
    }

    @Override
    void onBound() {
        if (analyzer != null) {
            deliverFrame();
        }
    }

    private void deliverFrame() {
        final Analyzer target = analyzer;
        final ImageProxy frame = new ImageProxy() {
            @NonNull
            @Override
            public ImageInfo getImageInfo() {
                return () -> 0;
            }

            /** The single frame of a binding holds no pixel buffer: there is nothing to give back. */
            @Override
            public void close() {
            }
        };
        try {
            executor.execute(() -> target.analyze(frame));
        } catch (RejectedExecutionException e) {
            Log.w("ImageAnalysis", "analyzer executor is shut down; frame dropped");
        }
    }

    public static final class Builder {

        /** The single frame carries no pixels, so its size is not used. */
        @NonNull
        public Builder setTargetResolution(@NonNull Size size) {
            return this;
        }

        /** Frames are upright: rotationDegrees is always 0. */
        @NonNull
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        @NonNull
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}

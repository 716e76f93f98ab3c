// Stand-in for CameraX (androidx.camera.core.Preview): no device; tells the attached PreviewView when frames "stream".
package androidx.camera.core;

import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Preview extends UseCase {

    /** Receives the stream state; PreviewView implements it. */
    public interface SurfaceProvider {
        /**
         * CameraX's SurfaceProvider has a single onSurfaceRequested that takes a SurfaceRequest;
         * here the size and lens are passed directly, and release has its own method.
         */
        void onSurfaceRequested(@NonNull Size resolution, boolean frontCamera);

        void onSurfaceReleased();
    }

    private final Size resolution;
    private SurfaceProvider surfaceProvider;

    private Preview(Builder builder) {
        resolution = builder.resolution != null ? builder.resolution : new Size(1080, 1440);
    }

    public void setSurfaceProvider(@Nullable SurfaceProvider provider) {
        if (surfaceProvider != null && surfaceProvider != provider && getCamera() != null) {
            surfaceProvider.onSurfaceReleased();
        }
        surfaceProvider = provider;
        if (provider != null && getCamera() != null) {
            provider.onSurfaceRequested(resolution, getCamera().isFront());
        }
    }

    @Override
    void onBound() {
        if (surfaceProvider != null) {
            surfaceProvider.onSurfaceRequested(resolution, getCamera().isFront());
        }
    }

    @Override
    void onUnbound() {
        if (surfaceProvider != null) {
            surfaceProvider.onSurfaceReleased();
        }
    }

    public static final class Builder {
        private Size resolution;

        /** Frames are drawn upright, so the rotation changes nothing here. */
        @NonNull
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        @NonNull
        public Builder setTargetResolution(@NonNull Size size) {
            resolution = size;
            return this;
        }

        @NonNull
        public Preview build() {
            return new Preview(this);
        }
    }
}

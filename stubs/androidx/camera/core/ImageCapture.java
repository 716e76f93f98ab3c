// Stand-in for CameraX (androidx.camera.core.ImageCapture): no device; takePicture writes a generated gradient JPEG to the file.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

/**
 * The frame is the target resolution (default 1080x1440): a left-to-right gradient whose colours depend on the
 * lens, mirrored when Metadata.isReversedHorizontal is set. Writing happens on the caller's executor, which then
 * gets the callback. A capture while not bound to a lens, or a file that cannot be written, ends in onError.
 */
public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    private final Size resolution;
    private volatile int flashMode;
    private volatile int targetRotation;

    private ImageCapture(Builder builder) {
        // The default size is fixed at 1080x1440, while CameraX chooses a default from the sizes
        // the camera supports.
        resolution = builder.resolution != null ? builder.resolution : new Size(1080, 1440);
        flashMode = builder.flashMode;
        targetRotation = builder.targetRotation;
    }

    public int getFlashMode() {
        return flashMode;
    }

    /**
     * The flash mode is only stored and read back; no capture step uses it, unlike CameraX, where
     * it decides whether the flash fires.
     */
    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    public int getTargetRotation() {
        return targetRotation;
    }

    /**
     * The rotation is stored and returned but never changes the written JPEG, whereas in CameraX
     * it sets the orientation of the saved image.
     */
    public void setTargetRotation(int rotation) {
        targetRotation = rotation;
    }

    public void takePicture(@NonNull final OutputFileOptions options, @NonNull Executor executor,
                            @NonNull final OnImageSavedCallback callback) {
        final CameraSelector camera = getCamera();
        executor.execute(() -> {
            if (camera == null) {
                callback.onError(new ImageCaptureException("Not bound to a valid Camera", null));
                return;
            }
            try {
                writeFrame(options.file, camera.isFront(), options.metadata.isReversedHorizontal());
            } catch (IOException e) {
                callback.onError(new ImageCaptureException("Failed to write " + options.file, e));
                return;
            }
            callback.onImageSaved(new OutputFileResults(Uri.fromFile(options.file)));
        });
    }

    private void writeFrame(File file, boolean front, boolean mirrored) throws IOException {
        int w = resolution.getWidth();
        int h = resolution.getHeight();
        // back lens: blue to orange, front lens: green to purple
        int from = front ? 0x2E7D32 : 0x1565C0;
        int to = front ? 0x6A1B9A : 0xEF6C00;
        int[] row = new int[w];
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            int shade = 255 - (y * 96 / h);
            for (int x = 0; x < w; x++) {
                int pos = mirrored ? w - 1 - x : x;
                row[x] = 0xFF000000 | mix(from, to, pos, w - 1, shade);
            }
            bitmap.setPixels(row, 0, w, 0, y, w, 1);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("JPEG encoding failed");
            }
        } finally {
            bitmap.recycle();
        }
    }

    private static int mix(int from, int to, int pos, int span, int shade) {
        int rgb = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int a = (from >> shift) & 0xFF;
            int b = (to >> shift) & 0xFF;
            int c = span == 0 ? a : a + (b - a) * pos / span;
            rgb |= (c * shade / 255) << shift;
        }
        return rgb;
    }

    public interface OnImageSavedCallback {
        void onImageSaved(@NonNull OutputFileResults outputFileResults);

        void onError(@NonNull ImageCaptureException exception);
    }

    public static final class Metadata {
        private boolean reversedHorizontal;

        public boolean isReversedHorizontal() {
            return reversedHorizontal;
        }

        public void setReversedHorizontal(boolean reversedHorizontal) {
            this.reversedHorizontal = reversedHorizontal;
        }
    }

    public static final class OutputFileOptions {
        final File file;
        final Metadata metadata;

        OutputFileOptions(File file, Metadata metadata) {
            this.file = file;
            this.metadata = metadata;
        }

        public static final class Builder {
            private final File file;
            private Metadata metadata = new Metadata();

            public Builder(@NonNull File file) {
                this.file = file;
            }

            @NonNull
            public Builder setMetadata(@NonNull Metadata metadata) {
                this.metadata = metadata;
                return this;
            }

            @NonNull
            public OutputFileOptions build() {
                return new OutputFileOptions(file, metadata);
            }
        }
    }

    public static final class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(@Nullable Uri savedUri) {
            this.savedUri = savedUri;
        }

        @Nullable
        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static final class Builder {
        private Size resolution;
        private int flashMode = FLASH_MODE_OFF;
        private int targetRotation;

        /** There is only one quality; the mode is accepted and ignored. */
        @NonNull
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        @NonNull
        public Builder setFlashMode(int flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        @NonNull
        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        @NonNull
        public Builder setTargetResolution(@NonNull Size size) {
            resolution = size;
            return this;
        }

        @NonNull
        public ImageCapture build() {
            return new ImageCapture(this);
        }
    }
}

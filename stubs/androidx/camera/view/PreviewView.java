// Stand-in for CameraX (androidx.camera.view.PreviewView): no device; a FrameLayout filled with a plain colour (dark while idle, lens colour while a bound Preview streams).
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
    private static final int COLOR_IDLE = 0xFF202124;
    private static final int COLOR_BACK = 0xFF455A64;
    private static final int COLOR_FRONT = 0xFF5E4B6E;

    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
        @Override
        public void onSurfaceRequested(@NonNull Size resolution, boolean frontCamera) {
            // The resolution argument is ignored and only the colour changes, whereas CameraX's
            // PreviewView uses the request to size and show a real surface.
            setBackgroundColor(frontCamera ? COLOR_FRONT : COLOR_BACK);
        }

        @Override
        public void onSurfaceReleased() {
            setBackgroundColor(COLOR_IDLE);
        }
    };

    public PreviewView(@NonNull Context context) {
        this(context, null);
    }

    public PreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(COLOR_IDLE);
    }

    @NonNull
    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }
}

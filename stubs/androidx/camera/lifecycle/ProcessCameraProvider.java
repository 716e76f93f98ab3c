// Stand-in for CameraX (androidx.camera.lifecycle.ProcessCameraProvider): no device; binds use cases to a lens until unbound or the owner is destroyed.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One provider per process; getInstance answers with an already completed future. Call it on the main thread. */
public final class ProcessCameraProvider {
    private static ProcessCameraProvider instance;

    private final Map<UseCase, LifecycleOwner> bound = new LinkedHashMap<>();
    private final Set<LifecycleOwner> observed = new HashSet<>();

    private ProcessCameraProvider() {
    }

    @NonNull
    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new ProcessCameraProvider();
        }
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        future.set(instance);
        return future;
    }

    /** Null use cases are skipped; a use case bound before is moved to this owner and lens. */
    public void bindToLifecycle(@NonNull final LifecycleOwner owner, @NonNull CameraSelector selector,
                                UseCase... useCases) {
        // Nothing here checks the calling thread, while CameraX's bindToLifecycle throws when
        // called off the main thread.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Trying to bind to a destroyed lifecycle");
        }
        if (observed.add(owner)) {
            owner.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.getLifecycle().removeObserver(this);
                        observed.remove(source);
                        unbindOwner(source);
                    }
                }
            });
        }
        for (UseCase useCase : useCases) {
            if (useCase == null) {
                continue;
            }
            // A use case bound to another owner is moved silently, whereas CameraX throws
            // IllegalStateException for a use case already bound to a different lifecycle.
            useCase.unbind();
            bound.put(useCase, owner);
            // Binding takes effect at once, whatever the owner's state, while CameraX only runs
            // bound use cases once the lifecycle has started.
            useCase.bindTo(selector);
        }
    }

    public void unbindAll() {
        List<UseCase> all = new ArrayList<>(bound.keySet());
        bound.clear();
        for (UseCase useCase : all) {
            useCase.unbind();
        }
    }

    private void unbindOwner(LifecycleOwner owner) {
        List<UseCase> owned = new ArrayList<>();
        for (Map.Entry<UseCase, LifecycleOwner> entry : bound.entrySet()) {
            if (entry.getValue() == owner) {
                owned.add(entry.getKey());
            }
        }
        for (UseCase useCase : owned) {
            bound.remove(useCase);
            useCase.unbind();
        }
    }
}

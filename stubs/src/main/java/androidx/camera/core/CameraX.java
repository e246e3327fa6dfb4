// Stand-in for CameraX 1.0.0-alpha's entry point (androidx.camera:camera-core, whose old API the
// registry does not serve): there is no camera here, so binding use cases starts nothing.
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

public final class CameraX {
    public enum LensFacing { FRONT, BACK }

    private CameraX() {
    }

    public static void bindToLifecycle(LifecycleOwner lifecycleOwner, UseCase... useCases) {
    }

    public static void unbindAll() {
    }
}

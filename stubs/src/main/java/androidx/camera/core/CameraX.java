// Stand-in for CameraX 1.0.0-alpha's entry point (androidx.camera:camera-core, whose old API the
// registry does not serve): a device, not rebuilt. Binding use cases opens the stand-in camera: the
// preview hands out its stream, a video capture records (see Preview, VideoCapture).
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

public final class CameraX {
    public enum LensFacing { FRONT, BACK }

    private CameraX() {
    }

    public static void bindToLifecycle(LifecycleOwner lifecycleOwner, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            useCase.onBind();
        }
    }

    public static void unbindAll() {
    }
}

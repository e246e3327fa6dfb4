// Stand-in for CameraX 1.0.0-alpha's use-case base class (see CameraX): a use case starts its work
// when it is bound to the camera.
package androidx.camera.core;

public abstract class UseCase {
    void onBind() {
    }
}

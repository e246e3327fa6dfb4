// Stand-in for CameraX 1.0.0-alpha's use-case base class (see CameraX).
package androidx.camera.core;

public abstract class UseCase {
}

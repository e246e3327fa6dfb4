// Stand-in for CameraX 1.0.0-alpha's video capture settings (see CameraX): kept, nothing reads them.
package androidx.camera.core;

public final class VideoCaptureConfig {
    private VideoCaptureConfig() {
    }

    public static final class Builder {
        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public VideoCaptureConfig build() {
            return new VideoCaptureConfig();
        }
    }
}

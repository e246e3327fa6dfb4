// Stand-in for CameraX 1.0.0-alpha's preview settings (see CameraX): kept, nothing reads them.
package androidx.camera.core;

import android.util.Rational;
import android.util.Size;

public final class PreviewConfig {
    private PreviewConfig() {
    }

    public static final class Builder {
        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            return this;
        }

        public Builder setTargetResolution(Size size) {
            return this;
        }

        public Builder setTargetAspectRatio(Rational aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public PreviewConfig build() {
            return new PreviewConfig();
        }
    }
}

// Stand-in for CameraX 1.0.0-alpha's video capture use case (see CameraX): with no camera nothing
// is recorded; stopping a recording tells its listener so, through onError.
package androidx.camera.core;

import java.io.File;

public class VideoCapture extends UseCase {
    public enum UseCaseError { UNKNOWN_ERROR, ENCODER_ERROR, MUXER_ERROR, RECORDING_IN_PROGRESS }

    public interface OnVideoSavedListener {
        void onVideoSaved(File file);

        void onError(UseCaseError useCaseError, String message, Throwable cause);
    }

    private OnVideoSavedListener listener;

    public VideoCapture(VideoCaptureConfig config) {
    }

    public void startRecording(File saveLocation, OnVideoSavedListener listener) {
        if (this.listener != null) {
            listener.onError(UseCaseError.RECORDING_IN_PROGRESS, "It is still in video recording!", null);
            return;
        }
        this.listener = listener;
    }

    public void stopRecording() {
        OnVideoSavedListener stopped = listener;
        listener = null;
        if (stopped != null) {
            stopped.onError(UseCaseError.ENCODER_ERROR, "No camera: nothing was recorded", null);
        }
    }
}

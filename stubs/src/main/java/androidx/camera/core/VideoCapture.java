// Stand-in for CameraX 1.0.0-alpha's video capture use case (see CameraX): a recording goes to the
// file it is given and is saved when it stops; the stand-in camera sees no scene, so the file holds
// no pictures, only a line that tells how long the recording ran.
package androidx.camera.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoCapture extends UseCase {
    public enum UseCaseError { UNKNOWN_ERROR, ENCODER_ERROR, MUXER_ERROR, RECORDING_IN_PROGRESS }

    public interface OnVideoSavedListener {
        void onVideoSaved(File file);

        void onError(UseCaseError useCaseError, String message, Throwable cause);
    }

    private OnVideoSavedListener listener;
    private File recording;
    private long started;

    public VideoCapture(VideoCaptureConfig config) {
    }

    public void startRecording(File saveLocation, OnVideoSavedListener listener) {
        if (this.listener != null) {
            listener.onError(UseCaseError.RECORDING_IN_PROGRESS, "It is still in video recording!", null);
            return;
        }
        this.listener = listener;
        this.recording = saveLocation;
        this.started = System.currentTimeMillis();
    }

    public void stopRecording() {
        OnVideoSavedListener stopped = listener;
        listener = null;
        if (stopped == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(("camera stand-in recording, " + (System.currentTimeMillis() - started) + " ms, no pictures\n").getBytes());
            stopped.onVideoSaved(recording);
        } catch (IOException e) {
            stopped.onError(UseCaseError.MUXER_ERROR, e.getMessage(), e);
        }
    }
}

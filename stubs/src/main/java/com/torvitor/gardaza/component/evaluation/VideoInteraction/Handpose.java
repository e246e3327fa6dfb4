// Stand-in for the TensorFlow Lite hand-pose estimator of the capture screen: the model is not
// here, so every frame gives a Hand that is not detected.
package com.torvitor.gardaza.component.evaluation.VideoInteraction;

import android.content.Context;
import android.graphics.Bitmap;

public class Handpose {
    public Handpose(Context context) {
    }

    public Hand estimateHandpose(Bitmap bitmap) {
        return new Hand(21);
    }

    public void close() {
    }
}

// Stand-in for the TensorFlow Lite PoseNet estimator of the capture screen: the model is not
// here, so every frame gives a Person with no detected body keypoint.
package com.torvitor.gardaza.component.evaluation.VideoInteraction;

import android.content.Context;
import android.graphics.Bitmap;

public class Posenet {
    public Posenet(Context context) {
    }

    public Person estimateSinglePose(Bitmap bitmap) {
        return new Person(17);
    }

    public void close() {
    }
}

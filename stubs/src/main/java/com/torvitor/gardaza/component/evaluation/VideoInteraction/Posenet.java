// Stand-in for the TensorFlow Lite PoseNet estimator of the capture screen: the model is not here.
// The patient stands still in the middle of the picture, facing the camera: every frame gives the
// same body, its 17 keypoints (nose, eyes, ears, shoulders, elbows, wrists, hips, knees, ankles) in
// model-image pixels (257 a side), all confident. Movements (rising, walking) are not seen.
package com.torvitor.gardaza.component.evaluation.VideoInteraction;

import android.content.Context;
import android.graphics.Bitmap;

public class Posenet {
    private static final int[][] STANDING = {
        {128, 60}, {120, 52}, {136, 52}, {110, 56}, {146, 56}, {100, 92}, {156, 92}, {94, 125}, {162, 125},
        {92, 155}, {164, 155}, {110, 150}, {146, 150}, {112, 178}, {144, 178}, {114, 205}, {142, 205}};

    public Posenet(Context context) {
    }

    public Person estimateSinglePose(Bitmap bitmap) {
        Person person = new Person(STANDING.length);
        for (int i = 0; i < STANDING.length; i++) {
            Person.KeyPoint point = person.getKeyPoints().get(i);
            point.getPosition().x = STANDING[i][0];
            point.getPosition().y = STANDING[i][1];
            point.score = 1f;
        }
        return person;
    }

    public void close() {
    }
}

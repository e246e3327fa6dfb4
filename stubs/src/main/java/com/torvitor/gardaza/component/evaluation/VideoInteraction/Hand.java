// Stand-in for the hand-pose estimator's result type (see Handpose): the hand keypoints in
// model-image pixels, the hand-present flag and the handedness (0 left ... 1 right).
package com.torvitor.gardaza.component.evaluation.VideoInteraction;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class Hand {
    private final List<PointF> keyPoints = new ArrayList<>();
    private float handflag;
    private float handedness;

    public Hand(int keyPointCount) {
        for (int i = 0; i < keyPointCount; i++) {
            keyPoints.add(new PointF());
        }
    }

    public List<PointF> getKeyPoints() {
        return keyPoints;
    }

    public float getHandflag() {
        return handflag;
    }

    public float getHandedness() {
        return handedness;
    }
}

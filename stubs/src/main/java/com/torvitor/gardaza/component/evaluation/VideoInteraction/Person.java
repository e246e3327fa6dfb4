// Stand-in for the pose estimator's result type (see Posenet): the body keypoints in model-image
// pixels, each with its confidence score.
package com.torvitor.gardaza.component.evaluation.VideoInteraction;

import java.util.ArrayList;
import java.util.List;

public class Person {
    private final List<KeyPoint> keyPoints = new ArrayList<>();

    public Person(int keyPointCount) {
        for (int i = 0; i < keyPointCount; i++) {
            keyPoints.add(new KeyPoint());
        }
    }

    public List<KeyPoint> getKeyPoints() {
        return keyPoints;
    }

    public static class KeyPoint {
        private final Position position = new Position();
        float score;

        public Position getPosition() {
            return position;
        }

        public float getScore() {
            return score;
        }
    }

    public static class Position {
        public int x;
        public int y;
    }
}

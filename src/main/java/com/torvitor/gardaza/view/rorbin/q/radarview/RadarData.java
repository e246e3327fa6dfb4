package com.torvitor.gardaza.view.rorbin.q.radarview;

import java.util.List;

/**
 * One data set of a RadarView: a value per vertex and the colour its area is filled with.
 */
public class RadarData {
    final List<Float> values;
    final int color;

    public RadarData(List<Float> values, int color) {
        this.values = values;
        this.color = color;
    }
}

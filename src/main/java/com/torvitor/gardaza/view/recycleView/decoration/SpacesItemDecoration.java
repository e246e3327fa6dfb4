package com.torvitor.gardaza.view.recycleView.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A side gap left and right of each item and a gap below each item, in px.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int sideSpace;
    private final int bottomSpace;

    public SpacesItemDecoration(int sideSpace, int bottomSpace) {
        this.sideSpace = sideSpace;
        this.bottomSpace = bottomSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(sideSpace, 0, sideSpace, bottomSpace);
    }
}

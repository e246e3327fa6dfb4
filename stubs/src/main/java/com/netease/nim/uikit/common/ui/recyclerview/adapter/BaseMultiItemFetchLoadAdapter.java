// Stand-in for the NetEase IM UIKit's BaseMultiItemFetchLoadAdapter (com.netease.nim.uikit.common.ui.recyclerview.adapter):
// a RecyclerView adapter over a list of items of several view types.
package com.netease.nim.uikit.common.ui.recyclerview.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMultiItemFetchLoadAdapter<T, K extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<K> {
    protected final List<T> data = new ArrayList<>();

    public List<T> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

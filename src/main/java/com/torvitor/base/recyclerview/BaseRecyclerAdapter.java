package com.torvitor.base.recyclerview;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows come from one binder. setDataList and addDataList change the list
 * only; the caller calls notifyDataSetChanged.
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder> {
    private final IBaseRecyclerDataBinder<T> binder;
    private final List<T> dataList = new ArrayList<>();

    public BaseRecyclerAdapter(IBaseRecyclerDataBinder<T> binder) {
        this.binder = binder;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> data) {
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
    }

    public void addDataList(List<T> data) {
        if (data != null) {
            dataList.addAll(data);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(binder.getItemLayoutRes(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        binder.bindViewData(holder, dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * A row that finds its views by id once and keeps them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public View get(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}

/*
 * Keeps items in dataList and shows them through one shared RecyclerView adapter, so subclasses
 * supply only a row layout and a bind step. Every change made through setDataList, addDataList or
 * removeListItem is followed by a full notifyDataSetChanged, so the screen is redrawn from
 * dataList.
 */
package com.torvitor.gardaza.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvitor.gardaza.view.recycleView.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewActivity<T> extends BaseActivity {
    protected ArrayList<T> dataList = new ArrayList<>(10);
    public RecyclerView.Adapter adapter = new RecyclerView.Adapter<ViewHolder>() {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row uses the single layout from getAdapterLayout, and viewType is ignored.
            // Passing false for attachToRoot leaves attaching the row to the RecyclerView.
            View view = layoutInflater.inflate(getAdapterLayout(), parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            T item = dataList.get(position);
            buildAdapterView(holder, item, position);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    };

    /**
     * Clearing first makes this a replace rather than an append; the change notice comes from
     * addDataList.
     */
    protected void setDataList(List<T> list) {
        dataList.clear();
        addDataList(list);
    }

    protected void addDataList(List<T> list) {
        dataList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes only the first element equal to item; if none matches, the list is unchanged but the
     * adapter is still notified.
     */
    protected void removeListItem(T item) {
        dataList.remove(item);
        adapter.notifyDataSetChanged();
    }

    protected void setAdapter(RecyclerView recyclerView) {
        recyclerView.setAdapter(adapter);
    }

    @LayoutRes
    protected abstract int getAdapterLayout();

    protected abstract void buildAdapterView(ViewHolder holder, T item, int position);
}

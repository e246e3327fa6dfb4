// Stand-in for GroupedRecyclerViewAdapter (com.donkingliang.groupedadapter): a RecyclerView adapter over groups, each shown
// as an optional header, its children and an optional footer.
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_CHILD = 3;
    protected Context mContext;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void notifyChildInserted(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) return;
        int position = groupStart(groupPosition) + (hasHeader(groupPosition) ? 1 : 0) + childPosition;
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) count += groupSize(g);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[1];
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? getHeaderLayout(viewType) : viewType == TYPE_FOOTER ? getFooterLayout(viewType) : getChildLayout(viewType);
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] == TYPE_HEADER) onBindHeaderViewHolder(holder, at[0]);
        else if (at[1] == TYPE_FOOTER) onBindFooterViewHolder(holder, at[0]);
        else onBindChildViewHolder(holder, at[0], at[2]);
    }

    private int groupSize(int g) {
        return (hasHeader(g) ? 1 : 0) + getChildrenCount(g) + (hasFooter(g) ? 1 : 0);
    }

    private int groupStart(int group) {
        int start = 0;
        for (int g = 0; g < group; g++) start += groupSize(g);
        return start;
    }

    /** Returns {group, item type, child index} for an adapter position. */
    private int[] locate(int position) {
        for (int g = 0; g < getGroupCount(); g++) {
            int size = groupSize(g);
            if (position < size) {
                if (hasHeader(g)) {
                    if (position == 0) return new int[]{g, TYPE_HEADER, -1};
                    position--;
                }
                if (position < getChildrenCount(g)) return new int[]{g, TYPE_CHILD, position};
                return new int[]{g, TYPE_FOOTER, -1};
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }
}

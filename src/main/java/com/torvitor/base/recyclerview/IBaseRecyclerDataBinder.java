package com.torvitor.base.recyclerview;

/**
 * The row layout of a BaseRecyclerAdapter and how an item fills it.
 */
public interface IBaseRecyclerDataBinder<T> {
    int getItemLayoutRes();

    void bindViewData(BaseRecyclerAdapter.ViewHolder holder, T data, int pos);
}

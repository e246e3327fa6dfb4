package com.torvitor.base.recyclerview;

/**
 * A tap on a list row: its item and position.
 */
public interface OnItemClickListener<T> {
    void onClick(T item, int position);
}

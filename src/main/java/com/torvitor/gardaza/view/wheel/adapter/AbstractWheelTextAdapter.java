package com.torvitor.gardaza.view.wheel.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * The items of a WheelView as texts. itemResource is the layout of one row.
 */
public abstract class AbstractWheelTextAdapter {
    protected final Context context;
    protected final int itemResource;
    private int textColor = 0xFF19191A;
    private final DataSetObservable observable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this.context = context;
        this.itemResource = itemResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * The text of an item, for the wheel.
     */
    public CharSequence getItem(int index) {
        return getItemText(index);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        notifyDataChangedEvent();
    }

    public int getTextColor() {
        return textColor;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void notifyDataChangedEvent() {
        observable.notifyChanged();
    }

    public void notifyDataInvalidatedEvent() {
        observable.notifyInvalidated();
    }
}

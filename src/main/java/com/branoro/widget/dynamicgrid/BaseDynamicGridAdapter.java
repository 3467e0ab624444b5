package com.branoro.widget.dynamicgrid;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a DynamicGridView: holds the items in their order and moves one when the grid
 * reports a drag over another cell. Positions past the items (extra cells a subclass adds in
 * getCount) do not take part in reordering.
 */
public abstract class BaseDynamicGridAdapter<T> extends BaseAdapter {

    private final int mColumnCount;
    private final List<T> mItems = new ArrayList<T>();

    protected BaseDynamicGridAdapter(int columnCount) {
        mColumnCount = columnCount;
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    public List<T> getItems() {
        return mItems;
    }

    /** Replaces the items (null empties the grid). */
    public void set(List<T> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Whether the cell at this position holds an item that can be dragged or dropped upon. */
    public boolean canReorder(int position) {
        return position >= 0 && position < mItems.size();
    }

    /** Moves the item at from to position to; the items between shift by one. */
    public void reorderItems(int from, int to) {
        if (from == to || !canReorder(from) || !canReorder(to)) {
            return;
        }
        mItems.add(to, mItems.remove(from));
        notifyDataSetChanged();
    }
}

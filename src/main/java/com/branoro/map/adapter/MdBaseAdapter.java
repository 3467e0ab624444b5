package com.branoro.map.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the app's list adapters: holds the rows; subclasses draw them in getView.
 */
public abstract class MdBaseAdapter<T> extends BaseAdapter {

    private final List<T> datas = new ArrayList<T>();

    /** Replaces the rows (null empties the list). */
    public void setData(Collection<T> data) {
        datas.clear();
        if (data != null) {
            datas.addAll(data);
        }
    }

    public void addData(T item) {
        datas.add(item);
    }

    public void addData(int index, T item) {
        datas.add(index, item);
    }

    public void addData(Collection<T> data) {
        if (data != null) {
            datas.addAll(data);
        }
    }

    public void clearData() {
        datas.clear();
    }

    public List<T> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /** The row at position, or null outside the rows. */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

/*
 * Backs a list widget with a settable list: the count, items and ids all come from that one list,
 * and a null or unset list shows as empty with no rows.
 */
package com.telbevel.makelove.oppositesex;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    private List<T> items;

    @Override
    public int getCount() {
        int count = 0;
        if (items != null && items.size() > 0) {
            count = items.size();
        }
        return count;
    }

    /**
     * Casts getItem without a check and returns null while no list is set.
     */
    public T getTypedItem(int position) {
        return (T) getItem(position);
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The list is kept by reference, so later changes to it show up only after the caller calls
     * notifyDataSetChanged.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }
}

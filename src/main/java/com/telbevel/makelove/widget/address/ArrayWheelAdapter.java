package com.telbevel.makelove.widget.address;

import android.content.Context;

/**
 * 数组数据的滚轮适配器，每一项显示其 toString() 文字。
 */
public class ArrayWheelAdapter<T> {
    private T[] items;

    /**
     * The context is accepted for callers that pass one; the rows are drawn by the wheel itself,
     * so the adapter keeps only the items.
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    /**
     * Returns the text of the item at index.
     */
    public CharSequence getItemText(int index) {
        T item = items[index];
        return item == null ? "" : item.toString();
    }
}

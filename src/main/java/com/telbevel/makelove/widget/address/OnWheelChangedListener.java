package com.telbevel.makelove.widget.address;

/**
 * 滚轮选中项变化的监听
 */
public interface OnWheelChangedListener {
    /**
     * Called when the wheel's current item changes.
     *
     * @param wheel    the wheel whose item changed
     * @param oldValue the previous item index
     * @param newValue the new item index
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

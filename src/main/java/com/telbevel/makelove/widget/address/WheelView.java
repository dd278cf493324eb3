package com.telbevel.makelove.widget.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.telbevel.makelove.common.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件，基于系统的 NumberPicker：显示适配器中的各项，用户滚动或
 * setCurrentItem 改变选中项时通知 OnWheelChangedListener。
 */
public class WheelView extends NumberPicker {
    // Height given to each visible row when the layout does not fix the height.
    private static final int ROW_HEIGHT_DP = 32;

    private List<OnWheelChangedListener> changeListeners = new ArrayList<OnWheelChangedListener>();
    private int visibleItems = 3;
    // True after a new adapter is set and until listeners have been told about the item it
    // shows, since the same index then stands for a different item.
    private boolean adapterChanged = false;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The picker's text field would otherwise take focus and open the keyboard on a tap.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        super.setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                adapterChanged = false;
                notifyChangingListeners(oldVal, newVal);
            }
        });
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        int count = adapter.getItemsCount();
        String[] values;
        if (count == 0) {
            values = new String[]{""};
        } else {
            values = new String[count];
            for (int i = 0; i < count; i++) {
                values[i] = adapter.getItemText(i).toString();
            }
        }
        // The displayed values are cleared first: a shorter list than the current range would
        // otherwise be rejected.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setWrapSelectorWheel(false);
        adapterChanged = true;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return getValue();
    }

    /**
     * Selects the item at index (clamped to the list) and tells the listeners when the index
     * changed or a new adapter was set since they were last told.
     */
    public void setCurrentItem(int index) {
        if (index < getMinValue()) {
            index = getMinValue();
        }
        if (index > getMaxValue()) {
            index = getMaxValue();
        }
        int old = getValue();
        setValue(index);
        if (old != index || adapterChanged) {
            adapterChanged = false;
            notifyChangingListeners(old, index);
        }
    }

    public void addChangeListener(OnWheelChangedListener listener) {
        changeListeners.add(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changeListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unless the layout fixes the height, the wheel is made tall enough for visibleItems rows.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int wanted = DisplayUtils.dipToPx(getContext(), ROW_HEIGHT_DP * visibleItems);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                wanted = Math.min(wanted, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(wanted, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

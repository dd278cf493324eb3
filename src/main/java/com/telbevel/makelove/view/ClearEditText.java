/*
 * An EditText with no added behaviour. The two constructors let it be created in code or inflated
 * from layout XML.
 */
package com.telbevel.makelove.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 修改密码页的输入框。
 */
public class ClearEditText extends EditText {

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

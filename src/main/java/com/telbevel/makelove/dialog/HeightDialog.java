/*
 * Modal dialog for choosing a height between 100 and 230 with a NumberPicker, started at 168. The
 * dialog is its own formatter and its own value and scroll listener. onCreate binds the views,
 * configures the picker and attaches the buttons in that order, since each step uses views found
 * by the one before. Confirm sends the value as text like "175 cm" in message what 10000 under key
 * "height", then dismisses.
 */
package com.telbevel.makelove.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.telbevel.makelove.R;

public class HeightDialog extends Dialog implements NumberPicker.Formatter,NumberPicker.OnScrollListener,NumberPicker.OnValueChangeListener{
    private Context context;
    private HeightDialog selfDialog;
    private Handler handler;

    public  HeightDialog(Context context, int theme,Handler handler) {
        super(context, theme);
        this.context = context;
        selfDialog = this;
        this.handler = handler;
    }

    private NumberPicker heightPicker;
    private Button cancelButton;
    private Button sureButton;
    /**
     * The 165 default is overwritten by onValueChange on every scroll and again from the picker on
     * confirm, so it never reaches the message.
     */
    private int height = 165;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_height_selector);
        bindViews();
        configurePicker();
        bindListeners();
        heightPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private void bindViews(){
        heightPicker = (NumberPicker) findViewById(R.id.np_height);
        cancelButton = (Button)findViewById(R.id.btn_cancel);
        sureButton = (Button)findViewById(R.id.btn_sure);
    }

    private void configurePicker(){
        // This dialog formats the values and receives both value-change and scroll events.
        heightPicker.setFormatter(this);
        heightPicker.setOnValueChangedListener(this);
        heightPicker.setOnScrollListener(this);
        // The maximum is set before the minimum, so the range is 100..230 whatever the previous
        // values were.
        heightPicker.setMaxValue(230);
        heightPicker.setMinValue(100);
        heightPicker.setValue(168);
    }

    private void bindListeners(){
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selfDialog.dismiss();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is read from the picker at click time, so the result matches the shown
                // value even if no change event fired.
                height = heightPicker.getValue();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // Sent as "<value> cm", for example 175 becomes "175 cm".
                bundle.putString("height",height+" cm");
                msg.setData(bundle);
                msg.what = 10000;
                handler.sendMessage(msg);
                selfDialog.dismiss();
            }
        });
    }


    @Override
    public String format(int value) {
        return value + "";
    }

    @Override
    public void onScrollStateChange(NumberPicker numberPicker, int scrollState) {

    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        // The identity check keeps events from any other picker from changing the height.
        if (numberPicker == heightPicker)
            height = newVal;
    }
}

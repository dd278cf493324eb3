/*
 * Modal dialog that lets the user pick one string from a caller-supplied array with a
 * NumberPicker. On confirm it sends the chosen string to the supplied Handler as message what
 * 10001 under key "edu", then dismisses; cancel just dismisses. Views are bound in onCreate, so
 * the listeners exist only once the dialog is shown.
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

public class EducationDialog extends Dialog{
    private Context context;
    private EducationDialog selfDialog;
    private Handler handler;

    public EducationDialog(Context context, int theme, Handler handler,String[] options) {
        super(context, theme);
        this.context = context;
        selfDialog = this;
        this.handler = handler;
        // options must hold at least one entry: onCreate sets the picker maximum to options.length
        // - 1, and NumberPicker rejects a negative maximum.
        this.options = options;
    }

    private String[] options;

    private NumberPicker picker;

    private Button cancelButton;
    private Button sureButton;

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
                // The picker value is an index into options, so the message carries the displayed
                // text, not the number.
                String select = options[picker.getValue()];
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("edu",options[picker.getValue()]);
                msg.setData(bundle);
                // The code 10001 lets one Handler tell this result apart from height (10000) and
                // income (10002) results.
                msg.what = 10001;
                // Without a handler nothing is sent, but the dialog still closes.
                if (handler!=null) handler.sendMessage(msg);
                selfDialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_education_selector);

        picker = (NumberPicker) findViewById(R.id.np);
        cancelButton = (Button)findViewById(R.id.btn_cancel);
        sureButton = (Button)findViewById(R.id.btn_sure);

        // Displayed values map each index 0..length-1 to its option text.
        picker.setDisplayedValues(options);
        picker.setMinValue(0);
        picker.setMaxValue(options.length-1);
        // Starts on the fourth option, index 3.
        picker.setValue(3);

        bindListeners();

        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are chosen by scrolling rather than typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }


}

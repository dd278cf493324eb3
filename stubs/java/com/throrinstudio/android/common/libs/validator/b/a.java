// Stand-in for the throrinstudio Android form validator library (obfuscated names kept as the app uses them), written from the app's calls.
package com.throrinstudio.android.common.libs.validator.b;

import android.widget.EditText;

import com.throrinstudio.android.common.libs.validator.d;

/**
 * Two fields must hold the same text; a mismatch is shown on the second (confirm) field.
 */
public class a extends d {
    private static final String MESSAGE = "两次输入不一致";

    private EditText first;
    private EditText second;

    public a(EditText first, EditText second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean validate() {
        if (first.getText().toString().equals(second.getText().toString())) {
            second.setError(null);
            return true;
        }
        second.setError(MESSAGE);
        return false;
    }
}

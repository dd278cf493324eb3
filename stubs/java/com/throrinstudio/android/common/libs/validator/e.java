// Stand-in for the throrinstudio Android form validator library (obfuscated names kept as the app uses them), written from the app's calls.
package com.throrinstudio.android.common.libs.validator;

import android.widget.EditText;

import com.throrinstudio.android.common.libs.validator.c.a;

import java.util.ArrayList;
import java.util.List;

/**
 * One field with the validators that its text must pass, checked in the order they were added.
 */
public class e extends d {
    private EditText field;
    private List<a> validators = new ArrayList<a>();

    public e(EditText field) {
        this.field = field;
    }

    public void a(a validator) {
        validators.add(validator);
    }

    /**
     * Shows the first failing validator's message on the field, or clears the field's error when
     * all pass.
     */
    @Override
    public boolean validate() {
        String text = field.getText().toString();
        for (a validator : validators) {
            if (!validator.isValid(text)) {
                field.setError(validator.getMessage());
                return false;
            }
        }
        field.setError(null);
        return true;
    }
}

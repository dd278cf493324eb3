// Stand-in for the throrinstudio Android form validator library (obfuscated names kept as the app uses them), written from the app's calls.
package com.throrinstudio.android.common.libs.validator.c;

import android.content.Context;

/**
 * The field may not be empty (blank text counts as empty).
 */
public class a {
    private String message;

    public a(Context context, int messageResId) {
        this.message = context.getString(messageResId);
    }

    public boolean isValid(String text) {
        return text != null && text.trim().length() > 0;
    }

    public String getMessage() {
        return message;
    }
}

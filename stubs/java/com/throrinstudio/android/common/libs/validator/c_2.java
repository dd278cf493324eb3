// Stand-in for the throrinstudio Android form validator library (obfuscated names kept as the app uses them), written from the app's calls.
package com.throrinstudio.android.common.libs.validator;

import java.util.ArrayList;
import java.util.List;

/**
 * A form: the checks added to it are all run together.
 */
public class c_2 {
    private List<d> checks = new ArrayList<d>();

    public void a(d check) {
        checks.add(check);
    }

    /**
     * Runs every check, so each failing field shows its message, and returns true only when all
     * passed.
     */
    public boolean a() {
        boolean allValid = true;
        for (d check : checks) {
            if (!check.validate()) {
                allValid = false;
            }
        }
        return allValid;
    }
}

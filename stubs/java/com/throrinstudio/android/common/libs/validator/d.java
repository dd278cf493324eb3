// Stand-in for the throrinstudio Android form validator library (obfuscated names kept as the app uses them), written from the app's calls.
package com.throrinstudio.android.common.libs.validator;

/**
 * A check that a form (c_2) runs: it looks at its field or fields, shows any failure on them and
 * says whether it passed.
 */
public abstract class d {

    public abstract boolean validate();
}

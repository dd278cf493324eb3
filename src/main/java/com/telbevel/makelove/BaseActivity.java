package com.telbevel.makelove;

import android.app.Activity;
import android.content.Context;

import com.telbevel.makelove.view.LoadingDialog;

/**
 * Activity counterpart of BaseFragemt: holds the loading dialog that subclasses show while a
 * request runs.
 */
public class BaseActivity extends Activity {
    protected LoadingDialog loadingDialog = null;

    /**
     * Only builds the dialog and stores it in loadingDialog; the caller must still call show().
     * Each call replaces the previous reference.
     */
    protected void showLoading(Context context) {
        loadingDialog = LoadingDialog.createDialog(context, getResources().getString(R.string.loading));
    }
}

/*
 * Base fragment that gives subclasses a loading dialog and two navigations, each of which replaces
 * the host activity with the login or the profile-completion screen.
 */
package com.telbevel.makelove;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telbevel.makelove.view.LoadingDialog;

public class BaseFragemt extends Fragment {
    protected LoadingDialog loadingDialog = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This only creates the dialog and stores it in loadingDialog, replacing any earlier one, so
     * callers must call show() themselves. The dismiss listener does nothing.
     */
    protected void showLoading(Context context) {
        loadingDialog = LoadingDialog.createDialog(context, getResources().getString(R.string.loading));
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * This uses the fragment's own startActivity, so the fragment must be attached. The activity
     * passed in is finished afterwards.
     */
    public void navigateToLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginRegisterActivity.class);
        intent.putExtra("from", "register");
        startActivity(intent);
        activity.finish();
    }

    public void navigateToOrganizing(Activity activity) {
        Intent intent = new Intent(activity, OrganizingDataActivity.class);
        startActivity(intent);
        activity.finish();
    }
}

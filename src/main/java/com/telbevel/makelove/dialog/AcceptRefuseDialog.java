/*
 * Builds and shows an agree/cancel AlertDialog on demand. show creates a fresh dialog each call,
 * blocks back-press and outside-touch cancelling, sizes it to 86% of the screen width and wires
 * the two buttons. Agree only notifies the OnAgreeListener set beforehand; cancel dismisses.
 */
package com.telbevel.makelove.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.telbevel.makelove.R;

public class AcceptRefuseDialog {

    private AlertDialog dialog;
    /**
     * Read at click time, so a listener set after show still takes effect; when null, agree does
     * nothing.
     */
    public OnAgreeListener listener;

    public AcceptRefuseDialog() {
    }

    public void show(final Activity context) {
        // Each call replaces the stored dialog, so cancel always dismisses the most recently shown
        // one.
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_accept_refuse, null);
        dialog.setView(view);
        try {
            dialog.show();
        } catch (Exception e) {
        }
        // Width comes from the display metrics, for example 1080 px gives (int)(1080 * 0.86) = 928
        // px.
        DisplayMetrics d = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕宽、高
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (d.widthPixels * 0.86);
        Window window = dialog.getWindow();
        // The content is installed on the window after show, since AlertDialog installs its own
        // content while showing; the buttons are then looked up in this installed view.
        window.setContentView(R.layout.dialog_accept_refuse);
        window.setAttributes(params);

        final Button btnAgree = (Button) window.findViewById(R.id.btn_agree);
        final Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);

        // Agree does not dismiss the dialog; closing it after agreeing is left to the listener's
        // code.
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public void setOnAgreeListener(OnAgreeListener listener) {
        this.listener = listener;
    }

    public interface OnAgreeListener {
        public void onAgree();
    }
}

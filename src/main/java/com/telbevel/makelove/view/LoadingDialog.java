/*
 * Builds a centred loading dialog that shows a message and runs a frame-animated spinner.
 * createDialog is the only place that sets the layout and the text, so instances made with the
 * bare constructor lack the spinner view the focus callback reads. The static field records the
 * latest dialog, and the focus callback does nothing until one exists.
 */
package com.telbevel.makelove.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevel.makelove.R;

public class LoadingDialog extends Dialog {

    /**
     * Holds the most recently created dialog. Each createDialog call replaces it; each
     * instance's focus callback animates its own spinner.
     */
    private static LoadingDialog loadingDialog = null;
	private Context context =null;
	
	public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static LoadingDialog createDialog(Context context,String message){
	
    	// Uses the CustomProgressDialog style and cannot be dismissed by a touch outside.
    	loadingDialog = new LoadingDialog(context, R.style.CustomProgressDialog);
    	loadingDialog.setCanceledOnTouchOutside(false);
    	loadingDialog.setContentView(R.layout.progress_dialog);
    	loadingDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
    	TextView tvMsg = (TextView) loadingDialog.findViewById(R.id.id_tv_loadingmsg);
    	
       // If the layout has no message view, the text is skipped and the dialog is still returned.
       if (tvMsg != null) {  
           tvMsg.setText(message);  
        }  
        return loadingDialog;  
 
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (loadingDialog == null) {  
            return;  
        }  
  
        ImageView loadingImageView = (ImageView) findViewById(R.id.loadingImageView);  
        // 使用ImageView显示动画  
        AnimationDrawable spinner = (AnimationDrawable) loadingImageView.getBackground();  
        spinner.start();  
    }
    
    
}

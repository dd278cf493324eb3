/*
 * Starts and binds AppDownloadIntentService for one download. Once connected, it keeps the service
 * instance so it can set that instance's flags to cancel, to move progress into a notification, or
 * to hide it. The service calls unbind back on this client when its request ends.
 */
package com.telbevel.makelove.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class DownloadServiceClient {
	public boolean inBackground = false;
	private Context context;
	private AppDownloadIntentService service;
	private DownloadServiceClient owner;
	/**
	 * On connect, the service gets this client so it can unbind it after the download finishes.
	 */
	private ServiceConnection connection = new ServiceConnection(){ 
        @Override  
        public void onServiceConnected(ComponentName name, IBinder binder) {  
        	AppDownloadIntentService.LocalBinder localBinder = (AppDownloadIntentService.LocalBinder) binder;  
            service = localBinder.getService();  
            service.setClient(owner);
            
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }  
    }; 
    
	public DownloadServiceClient(Context context){
		this.context = context;
		// Resets the static stop flag so a cancel from an earlier download does not stop this one.
		AppDownloadIntentService.keepRunning = true;
		owner = this;
	}
	
	public void startDownload(String url, String apkName){
		Intent intent = new Intent(context, AppDownloadIntentService.class);
		intent.putExtra("url", url);
		intent.putExtra("apkName", apkName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Binding creates the service and yields the instance reference, while startService queues
		// the intent that carries the url and name to onHandleIntent.
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		context.startService(intent);
	}
	
	public void cancelDownload(){
		if (service != null){
			// Before the connection completes there is no service reference, so only the static
			// flag stops the loop.
			service.cancelled = true;
		}
		AppDownloadIntentService.keepRunning = false;
	}
	
	public void unbind(){
		context.unbindService(connection);
		if (service != null){
			service.setClient(null);
		}
	}
	
	public void moveToBackground() {
		if (service != null){
			// Builds the notification now and clears firstNotify, so the download loop only
			// updates it.
			service.initNotification();
			service.firstNotify = false;
			service.showNotification = true;
			inBackground = true;
		}
	}
	
	public void hideNotification() {
		if (service != null){
			service.cancelNotification();
		}
	}
	
	
}

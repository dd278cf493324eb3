/*
 * Downloads an APK named by the "apkName" extra from the "url" extra into a folder on external
 * storage, resuming a partial ".tmp" file with an HTTP Range request, then renames it and opens
 * the package installer. Progress goes out as broadcasts whose action is the package name; once a
 * bound DownloadServiceClient moves the download to the background, progress also goes to an
 * ongoing notification. The client sets the public flags on the bound instance, and the static
 * keepRunning flag can stop the copy loop from outside. When the request ends, the service unbinds
 * whichever client registered itself through setClient.
 */
package com.telbevel.makelove.update;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.telbevel.makelove.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class AppDownloadIntentService extends IntentService {

	private NotificationManager notificationManager = null;
	private RemoteViews remoteViews;
	private Notification notification;
	private final IBinder binder = new LocalBinder();
	private DownloadServiceClient client;
	/**
	 * Set by DownloadServiceClient.cancelDownload on the bound instance and checked on every pass
	 * of the copy loop; a cancelled download is neither renamed nor installed.
	 */
	public boolean cancelled = false;
	/**
	 * When true, each published progress step also updates the notification; only moveToBackground
	 * sets it.
	 */
	public boolean showNotification = false;
	/**
	 * Makes initNotification run once inside the loop; moveToBackground builds the notification
	 * itself and clears this flag, so the loop then only updates it.
	 */
	public boolean firstNotify = true;
	/**
	 * Static so a cancel stops the loop even before the client holds a service reference; each new
	 * DownloadServiceClient resets it to true.
	 */
	public static boolean keepRunning = true;
	/**
	 * Becomes true when a matching complete file exists, when the partial file already covers the
	 * size, or when a published step reaches 100; it gates the rename and install.
	 */
	private boolean finished = false;
	private String tempSuffix = ".tmp";
	
	public AppDownloadIntentService() {
		super("AppDownloadIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		System.out.println("onHandleIntent:  " + keepRunning);
		String apkName = intent.getStringExtra("apkName");
		// A missing, empty or literal "null" extra ends the request quietly, without any
		// broadcast.
		if (apkName == null || apkName.length() == 0 || apkName.equalsIgnoreCase("null")){
			return;
		}
		String downloadUrl = intent.getStringExtra("url");
		if (downloadUrl == null || downloadUrl.length() == 0 || downloadUrl.equalsIgnoreCase("null")){
			return;
		}
		try {
			// This first connection is only used to read the Content-Length, which later checks an
			// existing file, bounds the Range header and scales the percentage.
			URL url = new URL(downloadUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			int length = connection.getContentLength();
			connection.disconnect();
			File apkFolder = new File(Environment.getExternalStorageDirectory(), "klhunlian");
			if (!apkFolder.exists()){
				apkFolder.mkdir();
			}
			File apkFile = new File(apkFolder, apkName);
			File apkTemporaryFile = new File(apkFolder, apkName + tempSuffix);
			// A complete file of the expected size is reused: the other files in the folder are
			// removed and a 100% broadcast with delay=true is sent. A file of a different size is
			// deleted and downloaded again.
			if (apkFile.exists()){
				if (length != apkFile.length()){
					apkFile.delete();
				}else {
					cleanOtherFiles(apkFile);
					sendProgressBroadcast(100, formatSize(apkFile.length()), formatSize(apkFile.length()), "", true);
					finished = true;
					Thread.sleep(500);
				}
				
			}
			if (!finished){
				// Keeps only the partial and final file for this name, so files from other
				// versions in the folder are removed.
				deleteFilesExcept(new File[]{apkTemporaryFile, apkFile});
				// Opening in "rw" mode creates the partial file if it is absent, so its current
				// length is the offset to resume from.
				RandomAccessFile out =new RandomAccessFile(apkTemporaryFile, "rw");
				long startetPos = 0;
				if (apkTemporaryFile.exists()){
					startetPos = apkTemporaryFile.length();//已下载文件长度
					if (startetPos >= length){
						finished = true;
					}else {
						finished = false;
					}
				}else {
					finished = false;
				}
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setDoInput(true);
				// Asks only for the bytes still missing; for a 1000-byte file with 400 bytes
				// saved, the header is bytes=400-999.
				httpConnection.setRequestProperty("Range", "bytes=" + startetPos + "-" + (length-1));   
				httpConnection.setDoInput(true);
				httpConnection.connect();
				int responseCode = httpConnection.getResponseCode();
				// A 404 throws to the outer catch, which broadcasts the network error text.
				if (responseCode == 404){
					throw new Exception("fail!");
				}
				InputStream is = httpConnection.getInputStream();
				// Positions the writer at the resume offset so new bytes are appended after those
				// already saved.
				out.seek(startetPos); 
				
				if(is == null){
					Toast.makeText(this, "网络错误,升级失败!",Toast.LENGTH_LONG).show();
				}
				try {
					// The counter starts at the resume offset, so the percentage covers the whole
					// file and not just this session.
					long readTotalLength = startetPos;
					sendProgressBroadcast(0, formatSize(0), formatSize(length), "", false);
					int percent = 0;
					int progress = 0;
					byte[] buf = new byte[1024];
					int read = 0;
					// Stops at end of stream, or when either the static or the instance cancel
					// flag is set.
					while ((read = is.read(buf)) > 0  && keepRunning && !cancelled) {
						out.write(buf, 0, read);
						readTotalLength += read;
						// Example: 250 of 1000 bytes gives 25.
						percent = (int) ((float)readTotalLength / length * 100);
						// Throttles updates: the first chunk always publishes, and after that a
						// chunk publishes only when percent is at least progress + 2. Each publish
						// raises progress by one, so the notification bar, which is fed progress,
						// can trail the real percentage.
						if (progress == 0 || percent - 1 > progress){
							progress++;
							String loadedSizeText = formatSize((int) readTotalLength);
							String curTotalSize = formatSize(length);
							// A percentage that rounds down to 0 shows a plain "0" as the loaded
							// size.
							if (percent == 0){
								loadedSizeText = "0";
							}
							
							if (showNotification){
								if (firstNotify){
									initNotification();
									firstNotify = false;
								}
								remoteViews.setTextViewText(R.id.notification_loaded_percent, percent + "%");
								remoteViews.setTextViewText(R.id.notification_loaded_size, "" + loadedSizeText);
								remoteViews.setTextViewText(R.id.notification_total_size, "" + curTotalSize);
								remoteViews.setProgressBar(R.id.notification_progress, 100, progress, false);
								notificationManager.notify(19172437, notification);
							}
							sendProgressBroadcast(percent, loadedSizeText, curTotalSize, "", false);
							if (percent == 100){
								finished = true;
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					sendProgressBroadcast(0, "0", "0", "网络连接出错", false);
				} catch (Exception e) {
					e.printStackTrace();
					sendProgressBroadcast(0, "0", "0", "", false);
				}finally{
					// Both streams are closed before the rename below, so the partial file is no
					// longer held open.
					if (out != null) {
						out.close(); //关闭数据流
					}
					if (is != null) {
						is.close();
					}
				}	
				
			}
			cancelNotification();
			if (!cancelled && finished){
				// The rename happens only if no final file exists; install is then launched on the
				// final path.
				if (!apkFile.exists() && apkTemporaryFile != null){
					apkTemporaryFile.renameTo(apkFile);
				}
				installApk(apkFile);
			}
		}  catch (Exception e) {
			e.printStackTrace();
			sendProgressBroadcast(0, "0", "0", "网络连接出错", false);
		}
		// The client registered itself on connect; unbinding here releases the binding it made in
		// startDownload.
		if (client != null){
			client.unbind();
		}
    }

	/**
	 * Builds an ongoing custom-view notification starting at zero and posts it under the id that
	 * cancelNotification and onDestroy also use. It is called either from the download thread on
	 * the first background update or directly by moveToBackground.
	 */
	public void initNotification(){
		notificationManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;// 设置图标
		notification.tickerText = "伉俪婚恋正在下载...";// 标题栏显示信息
		Intent notificationIntent = new Intent(this,AppDownloadIntentService.class);
		PendingIntent contentItent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
		remoteViews = new RemoteViews(getPackageName(),R.layout.setting_item_notification_update_icon);
		remoteViews.setTextViewText(R.id.notification_loaded_percent, "0%");
		remoteViews.setTextViewText(R.id.notification_loaded_size, "0");
		remoteViews.setTextViewText(R.id.notification_total_size, "0");
		remoteViews.setProgressBar(R.id.notification_progress, 100, 0, false);
		notification.contentView = remoteViews;
		notification.contentIntent = contentItent;
		// FLAG_NO_CLEAR keeps the user from swiping the progress notification away while the
		// download runs.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notificationManager.notify(19172437, notification);
	}
	
	/**
	 * Opens the package installer on the file URI; FLAG_ACTIVITY_NEW_TASK is needed because the
	 * activity is started from a service context.
	 */
	public void installApk(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * The action is the package name, which matches the filter that Update registers. An empty
	 * error string means no error, and delay asks the receiver to wait 500 ms before closing the
	 * dialog.
	 */
	public void sendProgressBroadcast(int curPercent, String curSize, String totalSize, String error, boolean delay){
		Intent intentBroadcast = new Intent(getPackageName());
		intentBroadcast.putExtra("curPercent", curPercent);
		intentBroadcast.putExtra("curSize", curSize);
		intentBroadcast.putExtra("totalSize", totalSize);
		intentBroadcast.putExtra("error", error);
		intentBroadcast.putExtra("delay", delay);
		sendBroadcast(intentBroadcast);
	}
	
	/**
	 * Sizes under 1 MiB are shown in kb and larger ones in Mb, with one decimal dropped when it
	 * rounds to a whole number. For example, 512 gives 0.5kb, 1572864 gives 1.5Mb and 2097152
	 * gives 2Mb.
	 */
	public String formatSize(long size){
		String unit = null;
		double showSize = 0;
		if (size / 1048576 < 1){//<1M
			unit = "kb";
			showSize = size / 1024.0;
		}else {
			unit = "Mb";
			showSize = size / 1048576.0;
		}
		
		DecimalFormat df = new DecimalFormat("#0.0");
		double d = new BigDecimal(showSize).setScale(1, RoundingMode.HALF_EVEN).doubleValue();
		if (d % 1 == 0){
			return (int) d + unit;
		}else {
			return df.format(showSize) + unit;
		}
	}

	/**
	 * Hands the bound client this very instance, so it can set the public flags and call methods
	 * on it directly.
	 */
	class LocalBinder extends Binder {
		public AppDownloadIntentService getService() {
			return AppDownloadIntentService.this;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }      
      
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }      
      
	public void setClient(DownloadServiceClient client) {
		this.client = client;
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }      
	
	/**
	 * Removes the notification if one was ever created, even when the download did not finish.
	 */
	@Override  
	public void onDestroy() {  
		super.onDestroy();
		if (notificationManager != null){
			notificationManager.cancel(19172437);
		}
	} 
	
	
	/**
	 * Does nothing unless the download was moved to the background; any failure is shown as a
	 * toast.
	 */
	public void cancelNotification(){
		if (showNotification){
			try {
				notificationManager.cancel(19172437);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * 删除目录中除当前文件外的其他文件
	 */
	public void cleanOtherFiles(File currentVersionFile){
		if (currentVersionFile == null){
			return;
		}
		File parentFile = currentVersionFile.getParentFile();
		if (parentFile.isFile() || !parentFile.isDirectory()){
			return;
		}
		File[] files = parentFile.listFiles();
		if (files == null || files.length == 0){
			return;
		}
		// Entries are matched by name only within the parent of the given file.
		for (int i = 0; i < files.length; i++) {
			if (!currentVersionFile.getName().equals(files[i].getName())){
				files[i].delete();
			}
		}
	}
	
	
	
	/**
	 * Uses the parent of the first entry as the folder and keeps every file whose name matches any
	 * entry; an empty or null array deletes nothing.
	 */
	public static void deleteFilesExcept(File[] currentVersionFile){
		if (currentVersionFile == null || currentVersionFile.length == 0){
			return;
		}
		File parentFile = currentVersionFile[0].getParentFile();
		if (parentFile.isFile() || !parentFile.isDirectory()){
			return;
		}
		File[] localFiles = parentFile.listFiles();
		if (localFiles == null || localFiles.length == 0){
			return;
		}
		for (int i = 0; i < localFiles.length; i++) {
			boolean hasFile = false;
			for (int j = 0; j < currentVersionFile.length; j++) {
				if (currentVersionFile[j].getName().equals(localFiles[i].getName())){
					hasFile = true;
					break;
				}
			}
			if (!hasFile){
				localFiles[i].delete();
			}
			
		}
	}
	
	
}

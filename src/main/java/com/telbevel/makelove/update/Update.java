/*
 * Shows a version dialog for an AppUpdate and, on confirm, swaps the dialog content for a progress
 * view and starts a download through DownloadServiceClient. attach must run first, because it
 * registers the DownloadReceiver whose broadcasts drive the progress views. An update whose type
 * is not "1" is forced: there is no cancel, and at 100% the dialog stays open with an install
 * button. Otherwise the dialog closes and the complete callback runs. release unregisters the
 * receiver and unbinds the client.
 */
package com.telbevel.makelove.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevel.makelove.R;

import java.io.File;

public class Update {
	private Context context;
	/**
	 * Set true by every broadcast with an empty error. While true, showDialog clicks confirm by
	 * itself and skips startDownload, so reopening the dialog during a download shows its progress
	 * without restarting it.
	 */
	private boolean autoStart = false;
	private DownloadServiceClient downloader;
	private Activity activity;
	private String apkFileName;
	private AppUpdate appUpdate;
	private boolean forceUpdate = false;
	private LinearLayout controlLayout;
	private Button backgroundButton, cancelButton;
	
	private AlertDialog dialog;
	private DownloadReceiver receiver;

	private ProgressBar progressBar;
	private TextView percentView, sizeView, totalSizeView;

	private String downloadUrl;
	private ReceiverCallback receiverCallback;
	private CompleteCallback completeCallback;
	private CancelCallback cancelCallback;

	public void attach(Activity activity) {
		context = activity;
		this.activity = activity;
		this.autoStart = false;
		registerReceiver();
	}
	
	public void setAppUpdate(AppUpdate appUpdate) {
		this.appUpdate = appUpdate;
		// Any type other than "1" forces the update.
		if (!appUpdate.getType().equals("1")){
			forceUpdate = true;
		}
	}
	
	public void showDialog() {
		if (appUpdate == null){
			Toast.makeText(activity, "你还没检查更新呢", Toast.LENGTH_SHORT).show();
			return;
		}
		dialog = new AlertDialog.Builder(activity).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_check_version, null);
		dialog.setView(view);
		// Errors from show are ignored. The window content is then set again with its width at 86%
		// of the screen, so a 1080 px display gives 928.
		try {
			dialog.show();
		} catch (Exception e) {
		}
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams param = dialog.getWindow().getAttributes();
		param.width = (int) (0.86 * dm.widthPixels);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_check_version);
		window.setAttributes(param);
		final LinearLayout contentLayout = (LinearLayout) window.findViewById(R.id.ll_control_content);
		Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
		ImageView imgLine = (ImageView) window.findViewById(R.id.img_line);
		if (forceUpdate) {
			btnCancel.setVisibility(View.GONE);
			imgLine.setVisibility(View.GONE);
		}
		TextView tvRemoteVersion = (TextView) window.findViewById(R.id.tv_remote_version);
		String strRemoteVersion = appUpdate.getVersion();
		tvRemoteVersion.setText(strRemoteVersion);
		TextView updateContent = (TextView) window.findViewById(R.id.update_content);
		String str = appUpdate.getLog();
		// Log items are separated by ";" and shown one per line, with the last newline trimmed;
		// for example "a;b" becomes "a\nb".
		if (str != null && str.length() > 0){
			String[] logs = str.split(";");
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < logs.length; i++) {
				builder.append(logs[i] + "\n");
			}
			updateContent.setText(builder.substring(0, builder.length() - 1));
		}
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btnYes = (Button) window.findViewById(R.id.btn_sure);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = activity.getLayoutInflater().inflate(R.layout.setting_download_view, null);
				downloader = new DownloadServiceClient(activity);
				percentView = (TextView) view.findViewById(R.id.loaded_percent);
				sizeView = (TextView) view.findViewById(R.id.loaded_size);
				totalSizeView = (TextView) view.findViewById(R.id.total_size);
				controlLayout = (LinearLayout) view.findViewById(R.id.ll_control);
				if (forceUpdate) {
					controlLayout.setVisibility(View.GONE);
				}
				backgroundButton = (Button) view.findViewById(R.id.btn_background_update);
				cancelButton = (Button) view.findViewById(R.id.btn_cancel);
				progressBar = (ProgressBar) view.findViewById(R.id.progress_horizontal_download);
				contentLayout.removeAllViews();
				contentLayout.addView(view);
				// App name, "_", version and ".apk"; the forced install button rebuilds the same
				// path from this name.
				apkFileName = activity.getString(R.string.app_name) + "_" + appUpdate.getVersion() + ".apk";
				if (!autoStart) {
					downloadUrl = appUpdate.getDownloadUrl();
					downloader.startDownload(downloadUrl, apkFileName);
				}
				backgroundButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						downloader.moveToBackground();
					}
				});
				// Stops the download and unregisters the receiver so no later broadcast updates
				// this dialog; an unregister error, for example when already unregistered, is
				// shown as a toast.
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloader.cancelDownload();
						autoStart = false;
						try {
							activity.unregisterReceiver(receiver);
							hideNotification();
						} catch (Exception e) {
							Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
							
						}
						dialog.dismiss();
						if (cancelCallback != null){
							cancelCallback.onCancel();
						}
					}
				});
			}
		});
		if (this.autoStart) {
			btnYes.performClick();
		}
	}

	private void registerReceiver() {
		receiver = new DownloadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// The action is the package name, which is the action the service uses for every progress
		// broadcast.
		intentFilter.addAction(activity.getPackageName());
		context.registerReceiver(receiver, intentFilter);
	}
	
	public void release(){
		try {
			context.unregisterReceiver(receiver);
			// The client is unbound only while the static flag is still true, that is, when the
			// download was not cancelled.
			if (AppDownloadIntentService.keepRunning) {
				downloader.unbind();
				downloader = null;
			}
			if (activity != null && dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
	
	public void hideNotification() {
		if (downloader != null){
			downloader.hideNotification();
		}
	}

	public class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The external callback gets every broadcast before this class reacts to it.
			if (receiverCallback != null) {
				receiverCallback.onReceive(intent);
			}
			String error = intent.getStringExtra("error");
			// A non-empty error closes the dialog and shows the message; an empty one marks the
			// download as running.
			if (error.equals("")) {
				autoStart = true;
			} else {
				autoStart = false;
				dialog.dismiss();
				Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
			}

			int curPercent = intent.getIntExtra("curPercent", 0);
			String loadedSizeText = intent.getStringExtra("curSize");
			String curTotalSize = intent.getStringExtra("totalSize");
			boolean delay = intent.getBooleanExtra("delay", false);
			// The progress views exist only after confirm, so earlier broadcasts update nothing
			// here.
			if (percentView != null) {
				percentView.setText(curPercent + "%");
				sizeView.setText(loadedSizeText);
				totalSizeView.setText(curTotalSize);
				progressBar.setProgress(curPercent);
				if (curPercent == 100) {
					if (!forceUpdate) {
						// delay is true only for the case where the service reused a complete
						// file; the close is then postponed 500 ms.
						if (delay) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (activity != null && dialog != null
											&& dialog.isShowing()) {
										dialog.dismiss();
									}
									if (completeCallback != null) {
										completeCallback.onComplete();
									}
									autoStart = false;
								}
							}, 500);
						} else {
							if (activity != null && dialog != null
									&& dialog.isShowing()) {
								dialog.dismiss();
							}
							if (completeCallback != null) {
								completeCallback.onComplete();
							}
							autoStart = false;
						}
					} else {
						// A forced update shows the control row with a single install button in
						// place of cancel.
						controlLayout.setVisibility(View.VISIBLE);
						cancelButton.setVisibility(View.GONE);
						backgroundButton.setText("安装");
						backgroundButton
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										File apkFolder = new File(
												Environment
														.getExternalStorageDirectory(),
												"klhunlian");
										File apkFile = new File(apkFolder,
												apkFileName);
										installApk(apkFile);
									}
								});
					}
				}
			}
		}
	}

	/**
	 * Same installer intent as the service uses, started from the attached activity's context.
	 */
	public void installApk(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public interface ReceiverCallback {
		void onReceive(Intent intent);
	}

	/**
	 * Runs after a non-forced download reaches 100%.
	 */
	public interface CompleteCallback {
		void onComplete();
	}
	/**
	 * Runs after the cancel button stops the download.
	 */
	public interface CancelCallback {
		void onCancel();
	}
	
}

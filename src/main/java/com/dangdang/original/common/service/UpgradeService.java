/*
 * Downloads an upgrade APK from a background service, resuming from whatever bytes are already on
 * disk, and shows progress in an ongoing notification. onStartCommand reads the upgrade info from
 * the intent, prepares the partial and final files, and either enqueues, resumes or reports the
 * download according to the shared status field. The download listener records status and file
 * size and sends messages to the handler. The handler turns message 0 into progress updates,
 * message 1 into a status check, and message 2 into a tappable notification that opens the upgrade
 * screen for install and stops the service.
 */
package com.dangdang.original.common.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.dangdang.original.R;
import com.dangdang.original.UpgradeActivity;
import com.dangdang.original.common.domain.UpgradeInfo;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.common.util.UpgradeHandle;
import com.dangdang.original.network.download.UpgradeDownload;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.download.DownloadConstant;
import com.dangdang.zframework.network.download.DownloadManagerFactory;
import com.dangdang.zframework.network.download.IDownloadManager;
import com.dangdang.zframework.utils.MathExtendUtil;
import com.dangdang.zframework.utils.StringUtil;
import com.dangdang.zframework.utils.UiUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class UpgradeService extends Service {
	UpgradeInfo upgradeInfo;
	private DownloadManagerFactory.DownloadModule downloadModule;
	private IDownloadManager downloadManager;
	/**
	 * Starts as UNSTART and is rewritten by the listener callbacks; onStartCommand reads it to
	 * pick between enqueueing, resuming and reporting completion.
	 */
	DownloadConstant.Status status;
	/**
	 * Partial download without an extension; it is renamed to apkFile once the download finishes.
	 */
	File downloadFile;
	File apkFile;
	private UpgradeDownload upgradeDownload;
	private UpgradeHandle.Entry entry;
	long fileSize;
	private long startPosition;
	static long totalSize = 0;
	NotificationManager notificationManager;
	Notification notification;
	/**
	 * Last whole percentage pushed to the notification, so the same step is not posted twice.
	 */
	int lastProgress = 0;
	int notificationId;

	public UpgradeService() {
		status = DownloadConstant.Status.UNSTART;
		downloadModule = new DownloadManagerFactory.DownloadModule("upgrade");
		lastProgress = 0;
		// The drawable resource id serves as a stable notification id; every notification here
		// shares it, so each one replaces the previous.
		notificationId = R.drawable.notification_icon_upgrade;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent means the system restarted the service without redelivering one, so there
		// is no upgrade info; the notification is cleared and the service stops.
		if (intent == null) {
			// A restarted service has not looked up the manager yet
			if (notificationManager == null) {
				notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			}
			notificationManager.cancel(notificationId);
			stopSelf();
			return super.onStartCommand(intent,
					START_STICKY, startId);
		}
		upgradeInfo = (UpgradeInfo) intent
				.getSerializableExtra("EXTRA_UPGRADE_INFO");
		String entryName = intent
				.getStringExtra("EXTRA_ENTRY_NAME");

		try {
			// valueOf throws on a null or unknown name, which falls back to Default.
			entry = UpgradeHandle.Entry.valueOf(entryName);
		} catch (Exception e) {
			e.printStackTrace();
			entry = UpgradeHandle.Entry.Default;
		}

		fileSize = upgradeInfo.getVersion().getFileSize();
		// For example, version 2.1 gives the names "<app name>_v2.1" and "<app name>_v2.1.apk" in
		// the APK directory.
		String name = getString(R.string.app_name) + "_v"
				+ upgradeInfo.getVersion().getNo();
		String apkName = name + ".apk";
		downloadFile = new File(DDFileManager.getApkDirPath(),
				name);
		apkFile = new File(DDFileManager.getApkDirPath(),
				apkName);
		downloadModule.setType(1);
		downloadManager = DownloadManagerFactory.getInstance().getDownloadManager(downloadModule);
		downloadManager.addListener(UpgradeActivity.class, downloadListener);
		try {
			// Creating the file empty means length() below is 0 for a fresh download.
			if (!downloadFile.exists()) {
				downloadFile.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		switch (status) {
			case UNSTART:
			case FAILED:
			case PENDING:
				// 增加url标识
				String url = upgradeInfo.getVersion().getUrl();
				url += "?";
				LogM.log("download", "url=" + url);
	
				File file = downloadFile;
				// Resumes from the bytes already written; a 3 MB partial file makes the download
				// start at byte 3145728.
				startPosition = file.length();
				long totalSize = fileSize;
				
				LogM.log("download", "startPosition=" + startPosition);
				LogM.log("download", "totalSize=" + totalSize);
	
				upgradeDownload = new UpgradeDownload();
				upgradeDownload.setParams(startPosition, totalSize, url, file);
				downloadManager.enqueueDownload(upgradeDownload);
				break;
	
			case PAUSE:
				// A paused download is looked up again in the manager instead of being enqueued
				// anew.
				downloadManager.getDownload(upgradeDownload);
				break;
	
			case FINISH:
				// An already finished download goes straight to message 2, which shows the
				// completed notification and stops the service.
				Message message = Message.obtain();
				message.obj = getString(R.string.hint_download_completed);
				message.what = 2;
				handler.sendMessage(message);
				break;
		}

		String tickerText = getString(R.string.app_name);
		if (StringUtil.isEmpty(tickerText)) {
			tickerText = getString(R.string.app_name);
		}
		tickerText += "V" + upgradeInfo.getVersion().getNo();
		notification = new Notification();
		notification.icon = R.drawable.notification_icon_upgrade;
		// FLAG_NO_CLEAR keeps the progress notification from being swept away while downloading.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.tickerText = tickerText;
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_upgrade);
		contentView.setProgressBar(R.id.pb_notification, 100, 1, false);
		// The total is shown in MB by dividing bytes by 1048576; for example, 5242880 bytes shows
		// as 5MB.
		contentView
				.setTextViewText(
						R.id.tv_progress_stat,
						"0MB"
								+ " / "
								+ MathExtendUtil.divide(
										String.valueOf(fileSize),
										String.valueOf(1048576))
								+ "MB");
		contentView.setTextViewText(R.id.tv_progress_percentage, "0.00%");
		contentView.setTextViewText(R.id.tv_notification_name, tickerText);
		contentView.setTextViewText(R.id.tv_hint,
				getString(R.string.hint_in_download_hook));
		notification.contentView = contentView;
		notificationManager.notify(notificationId, notification);
		return super.onStartCommand(intent, START_REDELIVER_INTENT, startId);
	}

	/**
	 * Listener callbacks post here so every notification and toast update runs on the handler's
	 * thread.
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					int download = msg.arg1;
					String progressStat = MathExtendUtil.toMegabytes(download) + "MB" + " / "
							+ MathExtendUtil.toMegabytes(fileSize) + "MB";
					float f = 0;
					try {
						// For example, 2621440 of 5242880 bytes gives 50.0.
						f = (100.0f * download) / (fileSize);
					} catch (Exception e) {
					}
					DecimalFormat decimalFormat = new DecimalFormat("0.00");
					int process = (int) f;
					if (f < 1.0f) {
						process = 2;
					}
					String percent = decimalFormat.format(f) + "%";
					// Posts only at multiples of 5 and only when the step changed; 47.3% gives 47
					// and is skipped, while 50.1% gives 50 and is posted once.
					if (process == 100 || process % 5 == 0) {
						if (notification != null && lastProgress != process) {
							notification.contentView.setProgressBar(R.id.pb_notification, 100, process,
									false);
							notification.contentView.setTextViewText(R.id.tv_progress_stat, progressStat);
							notification.contentView.setTextViewText(R.id.tv_progress_percentage, percent);
							// Clearing the ticker stops each progress update from replaying the
							// scrolling ticker text.
							notification.tickerText = null;
							notificationManager.notify(notificationId, notification);
						}
						lastProgress = process;
					}
					break;
				// Only FAILED and FINISH produce a final message; other statuses do nothing here.
				case 1:
					Message message = Message.obtain();
					switch (status) {
						case FAILED:
							message.obj = getString(R.string.hint_download_fail);
							message.what = 2;
							handler.sendMessage(message);
							break;
						case FINISH:
							message.obj = getString(R.string.hint_download_completed);
							message.what = 2;
							handler.sendMessage(message);
							break;
					}
					break;
				case 2:
					if(msg.obj != null){
						CharSequence tickerText = msg.obj.toString();
						CharSequence contentTitle = getString(R.string.app_name);
						CharSequence contentText = msg.obj.toString();
						long when = System.currentTimeMillis();
						// This notification replaces the progress one under the same id, and
						// FLAG_AUTO_CANCEL replaces NO_CLEAR so a tap dismisses it.
						Notification notification = new Notification(
								R.drawable.notification_icon_upgrade, tickerText, when);
						notification.flags = Notification.FLAG_AUTO_CANCEL;
		
						Intent intent = new Intent(getBaseContext(), UpgradeActivity.class);
						intent.putExtra("EXTRA_UPGRADE_INFO", upgradeInfo);
						// The Install entry, together with the same upgrade info, sends the user
						// to the install step of the upgrade screen.
						intent.putExtra("EXTRA_ENTRY_NAME", UpgradeHandle.Entry.Install.name());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// FLAG_UPDATE_CURRENT refreshes the extras of any PendingIntent already
						// made with this request code.
						PendingIntent contentIntent = PendingIntent.getActivity(
								getBaseContext(), R.string.app_name, intent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						notification.setLatestEventInfo(getBaseContext(), contentTitle,
								contentText, contentIntent);
		
						notificationManager.notify(notificationId, notification);
						// The final notification ends the service's work.
						stopSelf();
					}
					break; 
			}
		}
	};

	final IDownloadManager.IDownloadListener downloadListener = new IDownloadManager.IDownloadListener() {

		// Makes the first progress callback send message 1 once, not on every chunk.
		private boolean startSent = false;

		@Override
		public final void onDownloading(IDownloadManager.DownloadInfo downloadInfo) {
			// Bytes received so far, narrowed to int for the message argument.
			int progress = (int) downloadInfo.progress.current;
			LogM.log("download", "progress=" + progress);
			Message message = Message.obtain();
			message.what = 0;
			message.arg1 = progress;
			handler.sendMessage(message);
			status = DownloadConstant.Status.DOWNLOADING;
			if (!startSent) {
				startSent = true;
				handler.sendEmptyMessage(1);
			}
		}

		@Override
		public final void onDownloadFailed(IDownloadManager.DownloadInfo downloadInfo,
				final IDownloadManager.DownloadExp exp) {
			status = DownloadConstant.Status.FAILED;
			handler.sendEmptyMessage(1);
			
			// The toast is posted to the handler so it shows from that thread rather than from the
			// download callback.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Status codes 11 and 12 get the server-upgrade hint; any other failure gets
					// the generic download hint.
					if(exp.statusCode == 11 || exp.statusCode == 12){
						UiUtil.showToast(R.string.hint_server_upgrade);
					}else{
	 					UiUtil.showToast(R.string.hint_download_exception);
					}
					LogM.log("download", "fail=" + exp.toString());
					
				}
			});
			// Resetting lets a retried download post its first step even when it matches the last
			// one shown.
			lastProgress = 0;
		}

		@Override
		public final void onPauseDownload(IDownloadManager.DownloadInfo downloadInfo) {
			status = DownloadConstant.Status.PAUSE;
			handler.sendEmptyMessage(1);
		}

		@Override
		public final void onDownloadFinish(IDownloadManager.DownloadInfo downloadInfo) {
			status = DownloadConstant.Status.FINISH;
			handler.sendEmptyMessage(1);
			// Gives the finished file the .apk name that the install step uses.
			downloadFile.renameTo(apkFile);
			LogM.log("download", "finish=" + downloadInfo.toString());
		}

		@Override
		public final void onFileTotalSize(IDownloadManager.DownloadInfo downloadInfo) {
			// The size reported by the download replaces the size from the upgrade info and is
			// used by later percentage updates.
			fileSize = downloadInfo.progress.total;
			totalSize = fileSize;
		}
	};
}

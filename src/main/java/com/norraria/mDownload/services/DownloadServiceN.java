/*
 * Runs the download work in a foreground service. onCreate shows the notice and builds the
 * DownloadManager and a NetStatus receiver. onStartCommand shows the notice again, settles the
 * storage root, starts managing once and dispatches on the intent's type code. NetStatus callbacks
 * pause or resume tasks as the connection moves between Wi-Fi and mobile data. Two flags link that
 * handling to the main screen's alert: isNetPaused remembers a pause made for mobile data so a
 * Wi-Fi return undoes it, and isLteAlertShowing keeps a second pause and broadcast from firing
 * while the alert waits. The service stops itself on type 10, or when the manager reports
 * completion with no tasks left.
 */
package com.norraria.mDownload.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.norraria.mDownload.utils.NetworkUtils;
import com.norraria.mDownload.utils.StorageUtils;
import com.norraria.mDownload.utils.TextUtils;
import com.norraria.mobile4v4M.DBManager;
import com.norraria.mobile4v4M.NetStatus;
import com.norraria.mobile4v4M.NorrariaMainActivity;
import com.norraria.mobile4v4M.Phrase;
import com.norraria.mobile4v4M.R;

import java.io.File;
import java.util.HashMap;

/**
 * The download service every screen sends "com.norraria.mDownload.services.IDownloadServiceN"
 * intents to. It owns the DownloadManager (started, with the database's unfinished tasks, on the
 * first intent), acts on the intent's "type" extra and on NetStatus' network codes, runs in the
 * foreground and stops when nothing is left to download. Answers go to NorrariaMainActivity as
 * "com.norraria.mobile4v4M.NorrariaMainActivity" broadcasts.
 */
public class DownloadServiceN extends Service implements DownloadManager.OnChangeDownManagerListener,
		NetStatus.OnChangeNetworkStatusListener {

	/**
	 * Every startForeground call uses this id, so repeated calls update one notification instead
	 * of adding another.
	 */
	private static final int NOTIFICATION_ID = 4401;
	private static final String CHANNEL_ID = "norraria_download_service";

	private DownloadManager mDownloadManager;
	private NetStatus mNetStatus;
	/**
	 * Guards startManage, so the database's tasks are restored on the first onStartCommand only
	 * and not on every later intent.
	 */
	private boolean isStarted = false;
	/** The tasks were paused because the phone fell back to a mobile network. */
	private boolean isNetPaused = false;
	/** NorrariaMainActivity shows its mobile-data alert (type 22) and has not been answered yet. */
	private boolean isLteAlertShowing = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Called here as well as in onStartCommand so the service is in the foreground from
		// creation.
		startForegroundNotice();

		mDownloadManager = new DownloadManager(this);
		mDownloadManager.setOnChangeDownManagerListener(this);

		mNetStatus = new NetStatus(this);
		mNetStatus.setOnChangeNetworkStatusListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// From API 33 an export flag can be passed. RECEIVER_NOT_EXPORTED keeps other apps from
		// sending to this receiver, while system connectivity broadcasts still arrive.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mNetStatus, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mNetStatus, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every startForegroundService call must be followed by startForeground.
		startForegroundNotice();

		// A rootPath extra replaces the root. Without one, an earlier value stays, and
		// StorageUtils.FILE_ROOT is used only when no root was ever set.
		String rootPath = intent.getStringExtra("rootPath");
		if (rootPath != null) StorageTarget.FILE_ROOT = rootPath;
		if (StorageTarget.FILE_ROOT == null) StorageTarget.FILE_ROOT = StorageUtils.FILE_ROOT;

		if (!isStarted) {
			isStarted = true;
			mDownloadManager.startManage();
		}

		String url = intent.getStringExtra("url");
		// A missing type reads as -1 and reaches default, so such an intent only starts the
		// manager. url is null for types that carry none.
		switch (intent.getIntExtra("type", -1)) {
			case 2: // 다운로드 목록 다시 알리기
				mDownloadManager.reBroadcastAddAllTask();
				break;
			case 3: // 일시중지
				mDownloadManager.pauseTask(url);
				break;
			case 4: // 삭제
				mDownloadManager.deleteTask(url);
				break;
			case 5: // 이어받기
				mDownloadManager.continueTask(url);
				break;
			case 6: // 다운로드 추가
				addTask(url);
				break;
			case 10: // 종료시 다운로드 중지
				mDownloadManager.close();
				stopSelf();
				break;
			case 12: // 전체 이어받기
				// Only an intent carrying lteDownAble changes the mobile-data permission. When the
				// permission is granted, waiting tasks start before all paused tasks continue.
				if (intent.hasExtra("lteDownAble")) {
					mDownloadManager.setNonWifiDownAble(intent.getBooleanExtra("lteDownAble", false));
					if (mDownloadManager.getNonWifiDownAble()) mDownloadManager.waitToStart();
				}
				// The alert has been answered, so both flags are cleared and a later switch to
				// mobile data can pause and ask again.
				isLteAlertShowing = false;
				isNetPaused = false;
				mDownloadManager.allContinueTask();
				break;
			case 22: // 3G/LTE/5G 알림 표시중
				isLteAlertShowing = true;
				break;
			case 24: // 대기 작업 시작
				isLteAlertShowing = false;
				mDownloadManager.waitToStart();
				break;
			case 30: // 다운로드 중인지 묻기 (답은 32)
				mDownloadManager.askDowning();
				break;
			case 31: // 3G/LTE/5G 다운로드 거부
				isLteAlertShowing = false;
				mDownloadManager.markPauseAllTask();
				break;
			case 44: // 저장 위치 변경
				mDownloadManager.AlldeleteTask();
				break;
			default:
				break;
		}
		// onStartCommand reads extras without a null check. With START_NOT_STICKY the system does
		// not restart a killed service with a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Undoes the registerReceiver done in onCreate.
		unregisterReceiver(mNetStatus);
		if (mDownloadManager.isRunning()) {
			mDownloadManager.close();
		}
		stopForeground(true);
		super.onDestroy();
	}

	/**
	 * A file already complete at the task's place is not fetched again: the page is told with
	 * broadcast 23. With no network at all the alert of broadcast 21 comes instead.
	 */
	private void addTask(String url) {
		HashMap<String, String> urlHashMap = TextUtils.getFTPurl(url);
		// The expected local file is the storage root plus the URL's folder field, named by the
		// URL's name field.
		File file = new File(StorageTarget.FILE_ROOT + urlHashMap.get(TextUtils.KEY_FOLDER), urlHashMap.get(TextUtils.KEY_NAME));

		// The shortcut applies only to a URL that is not already a task and whose local file
		// exists with exactly the size TextUtils.getFileSize reads from the URL. For example, a
		// 1048576-byte file with size 1048576 in its URL is reported as present and is not
		// downloaded again.
		if (!mDownloadManager.findTask(url) && file.isFile() && file.length() == TextUtils.getFileSize(url)) {
			Intent sendIntent = new Intent("com.norraria.mobile4v4M.NorrariaMainActivity");
			sendIntent.setPackage(getPackageName());
			sendIntent.putExtra("type", 23);
			sendIntent.putExtra("isIdentyFileAlert", true);
			sendBroadcast(sendIntent);
			return;
		}

		// This runs after the local-file check, so a file that is already present is reported even
		// while offline.
		if (NetworkUtils.NetworkStatus(this) == -1) {
			mDownloadManager.networkAlertMasg(-1);
			return;
		}
		mDownloadManager.addTask(url);
	}

	@Override
	public void OnDownAllComplete() {
		// The service stops only when the manager holds no tasks at all, so paused or waiting
		// tasks keep it alive.
		if (mDownloadManager.getTotalTaskCount() == 0) stopSelf();
	}

	@Override
	public void OnNetworkChk() {
		int apn = NetworkUtils.NetworkStatus(this);
		// Only non-Wi-Fi codes reach the alert: -1 (no connection) and 1 (mobile data) trigger it,
		// and 0 does nothing.
		if (apn != 0) mDownloadManager.networkAlertMasg(apn);
	}

	@Override
	public void OnChanged(int nState) {
		// Network changes are ignored while the manager is not running.
		if (!mDownloadManager.isRunning()) return;

		switch (nState) {
			case NetStatus.NONWIFI:
				// 다운로드 중 3G/LTE/5G 로 바뀌면 모두 멈추고 허용 여부를 묻는다.
				if (mDownloadManager.getDownloadingTaskCount() > 0 && !mDownloadManager.getNonWifiDownAble() && !isLteAlertShowing) {
					mDownloadManager.pauseAllTask();
					isNetPaused = true;
					Toast.makeText(this, Phrase.NONWIFI, Toast.LENGTH_SHORT).show();

					Intent sendIntent = new Intent("com.norraria.mobile4v4M.NorrariaMainActivity");
					sendIntent.setPackage(getPackageName());
					// Type 20 with isLteDownAlls asks the main screen about mobile data. Service
					// intents of type 12, 24 or 31 later clear isLteAlertShowing.
					sendIntent.putExtra("type", 20);
					sendIntent.putExtra("isLteDownAlls", true);
					sendBroadcast(sendIntent);
				}
				break;
			case NetStatus.NETWORK_STATE_CONNECTED:
			case NetStatus.WIFI_STATE_ENABLED:
				// 와이파이로 돌아오면 다운로드를 계속한다.
				if (isNetPaused) {
					isNetPaused = false;
					DBManager.setAllSetPause(false);
					mDownloadManager.allContinueTask();
					Toast.makeText(this, Phrase.WIFIABLED, Toast.LENGTH_SHORT).show();
				}
				// Waiting tasks are started on every connected or Wi-Fi-enabled event, whether or
				// not a pause is being undone.
				mDownloadManager.waitToStart();
				break;
			case NetStatus.NETWORK_STATE_DISCONNECTED:
				// The status is checked again because a disconnect event for one network does not
				// show that no network remains. The alert also needs at least one task.
				if (NetworkUtils.NetworkStatus(this) == -1 && mDownloadManager.getTotalTaskCount() > 0)
					mDownloadManager.networkAlertMasg(-1);
				break;
			case NetStatus.WIFI_STATE_DISABLING:
				if (mDownloadManager.getDownloadingTaskCount() > 0)
					Toast.makeText(this, Phrase.WIFIDISABLING, Toast.LENGTH_SHORT).show();
				break;
			case NetStatus.NETWORK_STATE_SUSPENDED:
			case NetStatus.NETWORK_STATE_UNKNOWN:
				if (mDownloadManager.getDownloadingTaskCount() > 0)
					Toast.makeText(this, Phrase.NET_STATUS_INSTABLE, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}

	private void startForegroundNotice() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notification channels exist from API 26. Creating the channel again with the same id
		// does not add a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.notificationtitle), NotificationManager.IMPORTANCE_LOW));
		}

		Intent notifyIntent = new Intent(this, NorrariaMainActivity.class);
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_IMMUTABLE exists from API 23 and is required on newer releases. The intent never
		// needs filling in by the sender.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

		Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setContentTitle(getString(R.string.notificationtitle))
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(pendingIntent)
				.setOngoing(true)
				.build();

		// From API 29 the foreground type is passed, and it must be one the manifest declares for
		// this service.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
		} else {
			startForeground(NOTIFICATION_ID, notification);
		}
	}
}

/*
 * Runs a background monitor that polls the running task list about every 800 ms and opens LockPage
 * for a top package that is not whitelisted and whose name contains neither "selbeRex" nor
 * "launcher". Monitoring only runs when the MDM switch, a boolean kept in shared preferences
 * through MdmSwitcherProvider, is true. The API level picks which of the two polling loops is
 * used. A screen receiver registered in onCreate flips the static startMonitor flag, which each
 * loop checks on every pass before continuing, and screen-on starts a new monitor thread. The
 * tracked package names are public static fields that the loop reads and writes.
 */
package selbeRex.mobile.android.apis.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.common.db.DataProvider;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.mdm.LockPage;

import java.util.HashSet;
import java.util.List;

/**  
 * 功能说明: MDM 闭屏服务, 检测手机所用应用信息, 对不在白名单的应用进行阻止
 */
public class LockService extends Service {
	public static final String TAG = "LockService";

	// --if start or suspend monitor
	public static boolean startMonitor = false;
	// --package name of current running task on the top
	public static String curPackageName;
	public static String curRunningPackageName;
	// --home screen package name
	public static String homeScreenPackage = "launcher";

	/**
	 * Decides whether MonitorThread stops the service once its loop returns: screen-on sets it
	 * true, while screen-off sets it false so the service stays alive while the screen is off.
	 */
	private boolean isStopService = true;
	private boolean enabled = false;

	/**
	 * Loaded once in onCreate and only read by the polling loops.
	 */
	private HashSet<String> whitelist;
	// --Task Manager
	private ActivityManager activityManager;
	// --Receiver ( ScreenOFF/ScreenON )
	private ScreenOnOffBroadcast screenOnOffBroadcast;
	// --The number of running Tasks
	private int runningTaskNum;

	@Override
	public void onCreate() {
		super.onCreate();
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		whitelist = DBManager.getWhiteList();
		// 亮屏时重开监控线程, 灭屏时停止
		screenOnOffBroadcast = new ScreenOnOffBroadcast();
		// ACTION_SCREEN_ON and ACTION_SCREEN_OFF reach only receivers registered at runtime, so
		// the receiver is registered here and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenOnOffBroadcast, filter);
		// With startMonitor still false, the loop returns at once, and because isStopService
		// starts true the thread then calls stopSelf.
		new MonitorThread().start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "this is onDestroy");
		GlobalInfo ginfo = GlobalInfo.getGlobalInfo();
		DataProvider dp = ginfo.getDataProvider();
		dp.close();
		this.unregisterReceiver(screenOnOffBroadcast);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again.
		return START_STICKY;
	}

	private void processLockLogic2_1() {
		List<ActivityManager.RunningTaskInfo> list;
		ActivityManager.RunningTaskInfo curTask = null;
		int recentNum;
		String packageName;
		ComponentName component;

		while (true) {
			// Checked once per poll, so a screen-off is noticed within about one 800 ms sleep.
			if (!startMonitor) return;
			// --Get informantion of all currently running Tasks
			list = activityManager.getRunningTasks(Integer.MAX_VALUE);
			// The top task is inspected only when the task count grew since the last poll: 5 then
			// 6 triggers a check, while 6 then 6 does not.
			recentNum = list.size();
			// --Check if the activated Task have changed
			if (recentNum > runningTaskNum) {
				// --Top Task
				curTask = list.get(0);
				// --Get the last Activity
				component = curTask.topActivity;
				// --Get the ID of package
				packageName = component.getPackageName();
				Log.v(TAG, "RunningTask->TopActivity's PackageName "
						+ packageName);
				// -- 阻止非白名单程序启动, 必须是应用的, launcher除外
				if (packageName.indexOf("selbeRex") == -1
						&& packageName.indexOf("launcher") == -1
						&& !whitelist.contains(packageName)) {
					// The intent needs FLAG_ACTIVITY_NEW_TASK because it is started from a
					// service; after LockPage is shown, restartPackage is called on the blocked
					// package.
					Intent intent = new Intent(LockService.this, LockPage.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("packageName", packageName);
					this.startActivity(intent);
					activityManager.restartPackage(packageName);
					Log.v(TAG, "Block a new Task: " + packageName);

				}
			}
			// --refresh
			runningTaskNum = recentNum;
			// An interrupt is only logged and polling continues; the loop ends only through
			// startMonitor.
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Polling loop for every API level other than ECLAIR_MR1. It checks the top task whenever the
	 * task count did not shrink, and it uses curRunningPackageName to skip a whitelisted app for
	 * as long as that app stays on top.
	 */
	private void processLockLogic2_2() {
		List<ActivityManager.RunningTaskInfo> list;
		ActivityManager.RunningTaskInfo curTask = null;
		int recentNum;
		String packageName;

		while (true) {
			if (!startMonitor) return;

			list = activityManager.getRunningTasks(Integer.MAX_VALUE);
			curTask = list.get(0);
			packageName = curTask.topActivity.getPackageName();

			// A launcher on top clears both tracked names, so the next app that comes to the front
			// is checked afresh.
			if ((packageName.indexOf("launcher") != -1)) {
				curPackageName = null;
				curRunningPackageName = null;
			}

			recentNum = list.size();
			Log.v(TAG, "RunningTask'size->" + recentNum);
			// --get label
			CharSequence label = "";
			// The label is used only in the log line; if the package is not found it stays "".
			try {
				PackageManager pm = this.getPackageManager();
				label = pm.getApplicationInfo(packageName, 0).loadLabel(pm)
						.toString();
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			Log.v(TAG, "RunningTask->TopActivity's PackageName " + packageName
					+ ",label " + label + ",curRunningPackageName "
					+ (curRunningPackageName == null ? "null" : curRunningPackageName));

			// --Check if the activated Task have changed (a white-listed app is skipped only while it stays on top)
			if (null == curPackageName
					&& !(whitelist.contains(curRunningPackageName) && packageName.equals(curRunningPackageName))) {
				// While curPackageName is non-null the check is skipped. Example: whitelisted app
				// A was recorded last and is still on top, so nothing happens; once B comes to the
				// top, checks resume. Because the comparison is >=, an unchanged count still
				// rechecks, so a blocked app left on top reopens LockPage on each poll.
				if (recentNum >= runningTaskNum) {

					if (packageName.indexOf("selbeRex") == -1
							&& packageName.indexOf("launcher") == -1
							&& !whitelist.contains(packageName)) {
						if ((null == curPackageName 
								|| !(packageName.equals(curPackageName)))) {
							Intent intent = new Intent(LockService.this,
									LockPage.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("packageName", packageName);
							this.startActivity(intent);
						}
						Log.v(TAG, "Block a new Task: " + packageName);
					} else {
						curPackageName = null;
					}
					// Records the current top package for the next poll, whether it was blocked or
					// allowed.
					curRunningPackageName = packageName;
				}
			}

			// --refresh
			runningTaskNum = recentNum;
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores the MDM switch as a boolean in the private "MDM" preferences file; getMdmOpenFlag
	 * returns false when the switch was never written.
	 */
	public static class MdmSwitcherProvider {
		public static boolean getMdmOpenFlag(Context context) {
			final String DATA_UPLOAD_PREF = "MDM";
			final String DATA_UPLOAD_FLAG = "xxx";
			SharedPreferences sp = context.getSharedPreferences(DATA_UPLOAD_PREF, Context.MODE_PRIVATE);

			return sp.getBoolean(DATA_UPLOAD_FLAG, false);
		}

		public static void enableMdm(Context context) {
			final String DATA_UPLOAD_PREF = "MDM";
			final String DATA_UPLOAD_FLAG = "xxx";
			SharedPreferences sp = context.getSharedPreferences(DATA_UPLOAD_PREF, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(DATA_UPLOAD_FLAG, true);
			// commit writes synchronously before returning, so a MonitorThread started afterwards
			// reads the new value.
			editor.commit();
		}

		public static void disableMdm(Context context) {
			final String DATA_UPLOAD_PREF = "MDM";
			final String DATA_UPLOAD_FLAG = "xxx";
			SharedPreferences sp = context.getSharedPreferences(DATA_UPLOAD_PREF, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(DATA_UPLOAD_FLAG, false);
			editor.commit();
		}
	}

	private class MonitorThread extends Thread {
		public MonitorThread() {
		}

		@Override
		public void run() {
			Log.v(TAG, "android.os.Bulid.VERSION.SDK_INT:" + android.os.Build.VERSION.SDK_INT);
			// The switch is reread each time a thread starts, so enabling or disabling takes
			// effect at the next screen-on.
			LockService.this.enabled = MdmSwitcherProvider.getMdmOpenFlag(LockService.this.getBaseContext());
			if (LockService.this.enabled) {
				// Only ECLAIR_MR1 uses processLockLogic2_1; every other level, older ones
				// included, falls to processLockLogic2_2.
				switch (Build.VERSION.SDK_INT) {
				case Build.VERSION_CODES.ECLAIR_MR1:
					processLockLogic2_1();
					break;
				default:
					processLockLogic2_2();
					break;
				}
			}
			// If the loop ended because of screen-off, isStopService is false and the service
			// keeps running; if MDM is off, the loop never runs and isStopService stays true, so
			// the service stops.
			if (LockService.this.isStopService)
				LockService.this.stopSelf();
		}
	}

	private class ScreenOnOffBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(TAG, "broadcast action : " + intent.getAction());
			// Each screen-on starts a fresh thread. Screen-off only clears startMonitor, which
			// makes the running loop return at its next check.
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				isStopService = true;
				startMonitor = true;
				Thread client = new MonitorThread();
				client.start();
			}
			else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				isStopService = false;
				startMonitor = false;
			}
		}
	}

}

/*
 * Gets a position fix from a LocationClient while a progress dialog is shown, and hands the
 * longitude and latitude to a GpsLocationListener. start runs a repeating timer, starts the client
 * and shows the dialog. Two counters run toward a timeout. Each location callback adds one scan
 * span and gives up at MESSAGE_TIME. The timer thread adds one span per tick, gives up at 40000
 * and posts to mHandler so the timeout dialog is shown. A reported fix, the cancel button or
 * declining a retry ends in clean, which drops the client, timer, dialog, context and listener.
 */
package selbeRex.mobile.android.apis.gps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import selbeRex.mobile.android.smartPhone.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 *         百度地图LocationClient 调用类
 */
public class LocationHelper {
	
	/**
	 * Gets the fix as longitude then latitude, onDismiss when the user cancels the progress
	 * dialog, and needTakePicture(true) when the user declines a retry after a timeout.
	 */
	public interface GpsLocationListener{
		
		void locationListener(double longitude, double latitude);
		
		void onDismiss();
		
		void needTakePicture(boolean b);
	}

	/** 每隔5秒检测一次 **/
	private final int SCAN_SPAN = 5 * 1000;

	/** 返回消息的延迟时间 单位毫秒 **/
	private final int MESSAGE_TIME = 30 * 1000;

	private Context mContext;

	private LocationClient mLocationClient = null;

	private ProgressDialog mProgressDialog;

	public GpsLocationListener mActionListener;

	/**
	 * This is a sum of scan spans counted once per location callback, not measured time.
	 */
	private int mTimes = 0;

	private int mTimerTime = 0;

	private Timer mTimer = null;

	/** 取消定位后不在返回经纬度 **/
	private boolean isDismiss = false;
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
		}
	};

	public LocationHelper(Context context, GpsLocationListener actionListener) {
		this.mContext = context;
		this.mActionListener = actionListener;
		init();
	}

	private void init() {

		mLocationClient = new LocationClient(mContext);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(1);
		option.setProdName("KSFYP"); // 设置产品线名称
		option.setScanSpan(SCAN_SPAN);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				// With a 5000 ms span, the sixth callback makes 30000, which reaches MESSAGE_TIME
				// and ends the attempt even if that callback carries a fix.
				mTimes = mTimes + SCAN_SPAN;
				System.out.println(mTimes);
				if (mTimes >= MESSAGE_TIME) {
					mTimes = 0;
					mTimerTime = 0;
					mTimer.cancel();
					stop();
					timeOutMessage();
				} else {
					if (location != null) {
						if (!isDismiss) {
							if (mActionListener != null) {
								// Only GPS and network fixes are reported; any other result type
								// is ignored and the client keeps scanning.
								if (location.getLocType() == BDLocation.TypeGpsLocation
										|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
									mProgressDialog.dismiss();
									mActionListener.locationListener(
											location.getLongitude(),
											location.getLatitude());
									// Cleaning right after delivery stops the client and timer and
									// clears the listener, so a listener gets at most one fix per
									// start.
									clean();
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * 开始定位
	 */
	public void start() {

		// After clean the client is null, so a restart from the timeout dialog builds a new one
		// here.
		if (mLocationClient == null) {
			init();
		}
		startListenerTimer();
		mLocationClient.start();

		if (mProgressDialog == null) {

			String loading = mContext.getString(R.string.ORIENTATION_LOADING);
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(loading);
			mProgressDialog.setOnDismissListener(dismissListener);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setButton("取消定位",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							isDismiss = true;
							if (mActionListener != null) {
								mActionListener.onDismiss();
							}
							mProgressDialog.dismiss();
							clean();
						}
					});
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Consuming the back key leaves the cancel button as the only way for the user
					// to close the dialog.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
		}
		mProgressDialog.show();
	}

	/**
	 * 结束定位
	 */
	public void stop() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	/** 清空LocationHelper数据 **/
	public void clean() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		mContext = null;
		mProgressDialog = null;
		mActionListener = null;
	}

	/**
	 * 注释：弹出定位超时提示，可重新定位或取消
	 */
	public void timeOutMessage() {

		String title = mContext.getString(R.string.GENERAL_TIP);
		String msg = mContext.getString(R.string.ORIENTATION_TIMEOUT);
		String confirm = mContext.getString(R.string.GENERAL_CONFIRM);
		String cancel = mContext.getString(R.string.GENERAL_CANCEL);
		new AlertDialog.Builder(mContext).setTitle(title)
				.setMessage(msg).setCancelable(false)
				.setPositiveButton(confirm,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								start();
							}
						})
				.setNegativeButton(cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								if(mActionListener != null){
									mActionListener.needTakePicture(true);
								}
								
								clean();
							}
						}).show();

	}

	/**
	 * This is created with the no-argument constructor while the helper is being built, so it
	 * handles messages on that thread's looper; the timer thread posts here instead of touching
	 * dialogs itself.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mProgressDialog.dismiss();
				timeOutMessage();
			}
		}
	};

	/**
	 * 注释：开启定时器，跟随 SCAN_SPAN 触发
	 */
	public void startListenerTimer() {

		mTimer = new Timer();
		// The first run comes one span after scheduling and then every span, so with 5000 ms the
		// eighth run reaches 40000.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mTimerTime = mTimerTime + SCAN_SPAN;
				System.out.println("定时器=" + mTimerTime + "    超时时间=40000");
				if (mTimerTime >= 40000) {
					System.out.println("超时咯。。。" + mTimerTime);
					stop();
					mHandler.sendEmptyMessage(0);
					this.cancel();
					mTimerTime = 0;
					mTimes = 0;
				}
			}
		}, SCAN_SPAN, SCAN_SPAN);
	}

}

/*
 * Keeps a copy of the server clock as a static millisecond value; every method that reads or
 * writes it holds the class lock. setTime parses the server's text and schedules a repeating
 * broadcast to AlermReceiver. addTime advances the value and getServerTime formats it. stop clears
 * the value and cancels the broadcast.
 */
package selbeRex.mobile.android.apis.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.receiver.AlermReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 服务器时钟：保存登录时服务器返回的时间，由每秒一次的系统闹钟（AlermReceiver）走时。
 * 没有服务器时间时 getServerTime 返回 null。
 */
public class TickTimeUtil {
	/** 服务器时间（毫秒），-1 表示没有 */
	private static long serverTime = -1;

	/** 保存服务器时间（登录返回的 ServerTime）并启动走时闹钟，无法解析时清空 */
	public static synchronized void setTime(String serverDateTime) {
		try {
			// Goes through DateUtil.parse, so date-time, date-only and 'T' or '/' forms are
			// accepted and read in the device's time zone.
			serverTime = DateUtil.parse(serverDateTime).getTime();
		} catch (Exception e) {
			serverTime = -1;
			return;
		}
		// ELAPSED_REALTIME counts from boot. The first broadcast comes one second from now, then
		// every 1000 ms.
		Context context = GlobalInfo.getGlobalInfo().getROOT_CONTEXT();
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 1000L, 1000L, tick(context));
	}

	/** 服务器时间前进 ms 毫秒 */
	public static synchronized void addTime(long ms) {
		// No effect while no server time is set, so a tick after stop does not bring the clock
		// back.
		if (serverTime >= 0) {
			serverTime += ms;
		}
	}

	/** 按格式取当前服务器时间，没有服务器时间时返回 null */
	public static synchronized String getServerTime(String pattern) {
		if (serverTime < 0) {
			return null;
		}
		return new SimpleDateFormat(pattern).format(new Date(serverTime));
	}

	/** 停止走时并清除服务器时间，需重新登录获取 */
	public static synchronized void stop(Context context) {
		serverTime = -1;
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(tick(context));
	}

	private static PendingIntent tick(Context context) {
		Intent intent = new Intent(context, AlermReceiver.class).putExtra("Time", true);
		// Built the same way each time, so the PendingIntent made in stop matches the scheduled
		// one and cancel finds it.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}

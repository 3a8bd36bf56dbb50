// Stand-in for Baidu's LocationClient, written for this project: fed from Android's LocationManager
// (last known location and updates of the GPS and network providers). After start() it delivers the
// newest fix to the listeners on the main thread, at once and then every scanSpan ms (once only when
// scanSpan < 1000); with no fix yet it delivers type 62.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private LocationManager manager;
	private Location last;
	private boolean started;

	private final LocationListener updates = new LocationListener() {
		public void onLocationChanged(Location l) {
			take(l);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable tick = new Runnable() {
		public void run() {
			if (!started)
				return;
			// Latitude and longitude go out exactly as Android reports them, unlike Baidu's
			// client, which converts them to the coordinate type set on the option.
			BDLocation loc = last == null ? new BDLocation(BDLocation.TypeCriteriaException, 0, 0)
					: new BDLocation(LocationManager.GPS_PROVIDER.equals(last.getProvider()) ? BDLocation.TypeGpsLocation
							: BDLocation.TypeNetWorkLocation, last.getLatitude(), last.getLongitude());
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
				l.onReceiveLocation(loc);
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Fixes come only from Android's own providers, unlike Baidu's client, which also locates
	 * through Baidu's own network service.
	 */
	public void start() {
		if (started)
			return;
		started = true;
		last = null;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = option.openGps ? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER };
		for (String p : providers) {
			try {
				if (manager == null || !manager.getAllProviders().contains(p))
					continue;
				take(manager.getLastKnownLocation(p));
				manager.requestLocationUpdates(p, Math.max(option.scanSpan, 0), 0, updates, Looper.getMainLooper());
			} catch (SecurityException e) {
				e.printStackTrace(); // 缺少定位权限：只能报告无结果
			}
		}
		handler.post(tick);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
		if (manager != null) {
			manager.removeUpdates(updates);
			manager = null;
		}
	}

	private void take(Location l) {
		if (l != null && (last == null || l.getTime() >= last.getTime()))
			last = l;
	}
}

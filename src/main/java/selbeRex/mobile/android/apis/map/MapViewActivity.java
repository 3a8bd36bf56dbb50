/*
 * Map screen with one marker per item in the static overItemAry list. onCreate starts the shared
 * map engine before inflating the layout, then adds a hidden popup and the OverItemT overlay. It
 * then centres and zooms the map on the markers' bounding box. onResume and onPause start and stop
 * the engine, and onDestroy releases it through MapManager.clean.
 */
package selbeRex.mobile.android.apis.map;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;

/**
 * 线路地图：为每个有坐标的客户标注一个点，点击标注显示客户信息
 */
public class MapViewActivity extends Activity {
	/** 打开前由调用方（VisitLine）放入要标注的客户 */
	public static ArrayList<MapOverItem> overItemAry;

	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 地图引擎须在加载 MapView 前启动
		MapManager.setMapManager();
		GlobalInfo.getGlobalInfo().getActivityList().put(this, 4);
		setContentView(R.layout.mapview);
		mMapView = (MapView) findViewById(R.id.bmapView);
		View popView = getLayoutInflater().inflate(R.layout.popview, null);
		mMapView.addView(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.TOP_LEFT));
		// Starts hidden; OverItemT shows it and moves it when a marker is tapped.
		popView.setVisibility(View.GONE);

		// A null list gives a map with no markers and no centring.
		ArrayList<MapOverItem> items = overItemAry != null ? overItemAry : new ArrayList<MapOverItem>();
		Drawable marker = getResources().getDrawable(R.drawable.iconmarka);
		mMapView.getOverlays().add(new OverItemT(marker, this, items, popView, mMapView));

		// 以全部标注的外框中心为地图中心，并选能放下外框的最大缩放级别
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		// The box starts inverted, so any real coordinate replaces its bounds. If no item has a
		// position, minLat stays above maxLat and the centring block below is skipped.
		for (MapOverItem item : items) {
			if (!item.hasPosition())
				continue;
			minLat = Math.min(minLat, item.mLat);
			maxLat = Math.max(maxLat, item.mLat);
			minLon = Math.min(minLon, item.mLon);
			maxLon = Math.max(maxLon, item.mLon);
		}
		if (minLat <= maxLat) {
			// GeoPoint takes integer microdegrees, hence the factor 1E6.
			mMapView.getController().setCenter(new GeoPoint((int) ((minLat + maxLat) / 2 * 1E6), (int) ((minLon + maxLon) / 2 * 1E6)));
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// span is the longer side of the box in degrees. room is 70% of the shorter screen
			// side in pixels.
			double span = Math.max(maxLat - minLat, maxLon - minLon), room = Math.min(dm.widthPixels, dm.heightPixels) * 0.7;
			int zoom = 18;
			// At zoom z the world is treated as 256·2^z pixels per 360°, so the loop steps down
			// from 18 until the span fits, stopping at 3. For example, span 0.05° and room 504 px
			// give about 582 px at 14, which is too wide, and about 291 px at 13, which fits.
			while (zoom > 3 && span * 256 * Math.pow(2, zoom) / 360 > room)
				zoom--;
			mMapView.getController().setZoom(zoom);
		}
		mMapView.refresh();
	}

	@Override
	protected void onResume() {
		if (MapManager.getMapManager().mBMapMan != null)
			MapManager.getMapManager().mBMapMan.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (MapManager.getMapManager().mBMapMan != null)
			MapManager.getMapManager().mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and drops the shared engine, so the next map screen creates a new one.
		MapManager.getMapManager().clean();
		mMapView = null;
	}
}

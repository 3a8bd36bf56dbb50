// Stand-in for Baidu's MapController, written for this project: sets the map's centre and zoom.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public void setCenter(GeoPoint center) {
		view.center = center;
		view.requestLayout();
		view.invalidate();
	}

	public void setZoom(int zoom) {
		view.zoom = Math.max(3, Math.min(19, zoom));
		view.requestLayout();
		view.invalidate();
	}
}

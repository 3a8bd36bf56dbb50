// Stand-in for Baidu's map Overlay, written for this project: something MapView draws over its
// (tile-less) background and offers taps to.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {
	public abstract void draw(Canvas canvas, MapView mapView);

	/** 点击地图（像素坐标）；已处理返回 true */
	public boolean onTap(int x, int y, MapView mapView) {
		return false;
	}
}

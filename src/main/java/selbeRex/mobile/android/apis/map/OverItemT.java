/*
 * Map overlay that draws one marker drawable at each positioned item and handles taps on it. draw
 * and onTap project each item to pixels with the same anchor, the marker's bottom centre, so a tap
 * hits exactly the drawn rectangle. A hit fills the popup's title view and anchors the popup at
 * that item; a miss hides it.
 */
package selbeRex.mobile.android.apis.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import selbeRex.mobile.android.smartPhone.R;

import java.util.List;

/**
 * 客户标注图层：每个有坐标的客户画一个标记，点击标记在 popView 中显示名称和地址
 */
public class OverItemT extends Overlay {
	private Drawable mMarker;
	private List<MapOverItem> mItems;
	private View mPopView;
	private MapView mMapView;

	public OverItemT(Drawable marker, Context context, List<MapOverItem> items, View popView, MapView mapView) {
		mMarker = marker;
		mItems = items;
		mPopView = popView;
		mMapView = mapView;
	}

	static GeoPoint point(MapOverItem item) {
		// Converts degrees to integer microdegrees. For example, 39.5 becomes 39500000.
		return new GeoPoint((int) (item.mLat * 1E6), (int) (item.mLon * 1E6));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView) {
		int w = mMarker.getIntrinsicWidth(), h = mMarker.getIntrinsicHeight();
		for (MapOverItem item : mItems) {
			if (!item.hasPosition())
				continue;
			// 标记底边中点对准坐标
			Point p = mapView.toPixels(point(item));
			// For example, a 40x60 marker at pixel (200, 300) covers x 180–220 and y 240–300.
			mMarker.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
			mMarker.draw(canvas);
		}
	}

	@Override
	public boolean onTap(int x, int y, MapView mapView) {
		int w = mMarker.getIntrinsicWidth(), h = mMarker.getIntrinsicHeight();
		for (MapOverItem item : mItems) {
			if (!item.hasPosition())
				continue;
			Point p = mapView.toPixels(point(item));
			// Uses the same rectangle as draw. The first positioned item in list order that
			// contains the tap wins.
			if (Math.abs(x - p.x) <= w / 2 && y <= p.y && y >= p.y - h) {
				((TextView) mPopView.findViewById(R.id.title)).setText(item.mTitle + "\n" + (item.mSnippet == null ? "" : item.mSnippet));
				// 气泡显示在标记上方
				MapView.LayoutParams lp = (MapView.LayoutParams) mPopView.getLayoutParams();
				// Only the anchor point and the margin of the popup's existing MapView layout
				// params change; updateViewLayout applies them.
				lp.point = point(item);
				lp.bottomMargin = h;
				mPopView.setVisibility(View.VISIBLE);
				mMapView.updateViewLayout(mPopView, lp);
				return true;
			}
		}
		// A tap off every marker hides the popup and returns false, so the tap is not consumed.
		mPopView.setVisibility(View.GONE);
		return false;
	}
}

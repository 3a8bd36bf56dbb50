// Stand-in for Baidu's MapView, written for this project: a plain FrameLayout with no tiles. It holds
// overlays and draws them over a flat background, projects GeoPoints to pixels (equirectangular,
// 256 * 2^zoom px per 360 degrees), places children whose LayoutParams carry a point, and passes
// taps to the overlays.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	GeoPoint center = new GeoPoint(39035667, 117683496);
	int zoom = 12;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(232, 236, 224));
		setClickable(true);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** 无缩放控件 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	/** 经纬度 → 本视图内像素位置 */
	public Point toPixels(GeoPoint p) {
		// Latitude and longitude share one linear scale here, so points are placed on an
		// equirectangular grid, whereas Baidu's real map uses a Mercator projection, where the
		// north–south spacing grows with latitude.
		double perE6 = 256 * Math.pow(2, zoom) / 360 / 1E6;
		return new Point((int) Math.round(getWidth() / 2 + (p.getLongitudeE6() - center.getLongitudeE6()) * perE6),
				(int) Math.round(getHeight() / 2 - (p.getLatitudeE6() - center.getLatitudeE6()) * perE6));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (BMapManager.isRunning())
			for (Overlay o : overlays)
				o.draw(canvas, this);
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getLayoutParams() instanceof LayoutParams && ((LayoutParams) c.getLayoutParams()).point != null) {
				// 贴在点的上方（再隔 bottomMargin），水平居中
				LayoutParams lp = (LayoutParams) c.getLayoutParams();
				Point p = toPixels(lp.point);
				int x = p.x - c.getMeasuredWidth() / 2, y = p.y - c.getMeasuredHeight() - lp.bottomMargin;
				c.layout(x, y, x + c.getMeasuredWidth(), y + c.getMeasuredHeight());
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_UP)
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i).onTap((int) e.getX(), (int) e.getY(), this))
					return true;
		return super.onTouchEvent(e);
	}

	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int TOP_LEFT = 51;
		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height, alignment);
			this.point = point;
		}
	}
}

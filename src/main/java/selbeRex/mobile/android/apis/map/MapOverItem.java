/*
 * Holder for one map marker: title, snippet, and latitude and longitude in degrees. A 0,0 position
 * counts as no coordinates.
 */
package selbeRex.mobile.android.apis.map;

/**
 * 地图上的一个标注点（客户）
 */
public class MapOverItem {
	public String mTitle;
	public String mSnippet;
	public double mLat;
	public double mLon;

	public MapOverItem(String title, String snippet, double lat, double lon) {
		mTitle = title;
		mSnippet = snippet;
		mLat = lat;
		mLon = lon;
	}

	/** 有坐标（经纬度不全为0）才标注 */
	public boolean hasPosition() {
		return mLat != 0 || mLon != 0;
	}
}

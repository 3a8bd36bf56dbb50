/*
 * Keeps one process-wide map engine. setMapManager creates it if absent and starts it. clean stops
 * it and sets it to null, so the next setMapManager builds a new one.
 */
package selbeRex.mobile.android.apis.map;

import com.baidu.mapapi.BMapManager;

/**
 * 地图引擎管理：setMapManager() 须在加载含 MapView 的布局前调用
 */
public class MapManager {
	private static MapManager mapManager = new MapManager();

	public BMapManager mBMapMan = null;

	public static MapManager getMapManager() {
		return mapManager;
	}

	/** 创建并启动地图引擎 */
	public static void setMapManager() {
		if (mapManager.mBMapMan == null) {
			mapManager.mBMapMan = new BMapManager();
		}
		mapManager.mBMapMan.start();
	}

	/** 释放地图引擎 */
	public void clean() {
		if (mBMapMan != null) {
			mBMapMan.stop();
			mBMapMan = null;
		}
	}
}

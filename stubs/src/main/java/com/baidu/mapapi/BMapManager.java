// Stand-in for Baidu's BMapManager, written for this project: the map "engine" is only a running
// flag; MapView draws its overlays while it runs.
package com.baidu.mapapi;

public class BMapManager {
	private static boolean running;

	public boolean start() {
		running = true;
		return true;
	}

	public boolean stop() {
		running = false;
		return true;
	}

	public static boolean isRunning() {
		return running;
	}
}

/*
 * Reads this app's versionCode from the PackageManager.
 */
package selbeRex.mobile.android.apis.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本工具类
 */
public class VersionUtil {

	/** 本应用的 versionCode */
	public static int getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The running app's own package is installed, so a lookup failure is treated as an
			// impossible state and rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}

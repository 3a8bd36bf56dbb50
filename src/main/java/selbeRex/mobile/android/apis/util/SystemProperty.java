/*
 * Holds "android " plus the device model once readSystemProperty has been called.
 */
package selbeRex.mobile.android.apis.util;

import android.os.Build;

public class SystemProperty {

    public static String platform;

    public static void readSystemProperty(){
        platform = "android " + Build.MODEL;
    }
}

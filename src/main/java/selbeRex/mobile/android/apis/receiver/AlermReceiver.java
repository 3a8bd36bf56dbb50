/*
 * Handles an alarm broadcast by advancing the tick time by 1000 when its extras carry a true
 * "Time" flag, and does nothing when the intent has no extras.
 */
package selbeRex.mobile.android.apis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import selbeRex.mobile.android.apis.util.TickTimeUtil;

/**  
 * 功能说明: 系统闹钟广播接收者
 */
public class AlermReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundleOut = intent.getExtras();  
        System.out.println("++++++++++++++++++");  
        if(bundleOut != null){  
            // getBoolean returns false when the key is absent, so a missing flag is treated like
            // false.
            boolean accord = bundleOut.getBoolean("Time");  
            if(accord) {  
            		TickTimeUtil.addTime(1000L);
            }  
        }
	}

}

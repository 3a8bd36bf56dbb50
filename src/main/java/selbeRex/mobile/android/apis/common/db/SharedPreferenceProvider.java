/*
 * Keeps small markers in the private "online_flag" preference file (mode 0 is MODE_PRIVATE): the
 * day of the last online update and the last logged-in user id. ClearnData also wipes the
 * "accountInfo" file that User reads and writes.
 */
package selbeRex.mobile.android.apis.common.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import selbeRex.mobile.android.apis.util.DateUtil;

public class SharedPreferenceProvider {
	//记录在线更新日期
	public static void  onlineFlagUpdate(Context context){
		String sharePrefName = "online_flag";
		SharedPreferences sp =
			context.getSharedPreferences(sharePrefName,0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("lastUpdateDate", DateUtil.getFormatTime("yyyy-MM-dd"));
		editor.commit();
	}
	
	public static boolean  CheckOnlineFlag(Context context){
		String sharePrefName = "online_flag";
		SharedPreferences sp =
			context.getSharedPreferences(sharePrefName,0);
		// A missing key falls back to a value built by DateUtil from -1L; the result is true only
		// when the stored day string equals today's string in the same yyyy-MM-dd pattern.
		String lastUpdateDate=sp.getString("lastUpdateDate",DateUtil.getFormatTime(-1L, "yyyy-MM-dd"));
		Log.v("CheckOnlineFlag", "lastUpdateDate "+lastUpdateDate);
		String now = DateUtil.getFormatTime("yyyy-MM-dd");
		return lastUpdateDate.equals(now);
	}
	
	public static boolean CheckUserFlag(Context context,String userId){
		boolean same = false;
		String sharePrefName = "online_flag";
		SharedPreferences sp =
			context.getSharedPreferences(sharePrefName,0);
		String lastUserID=sp.getString("lastUserId",null);
		// A mismatch also records the new id: calling with "A" twice returns false and then true,
		// and a following call with "B" returns false and stores "B".
		if(lastUserID!=null&&lastUserID.equals(userId)){
			Log.v("CheckOnlineFlag", "lastUserId "+lastUserID);
			same = true;
		}
		else{
			Log.v("CheckOnlineFlag", "lastUserId null");
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("lastUserId", userId);
			editor.commit();
		}
		return same;
	}
	
	
	//清理所有数据和配置信息--
	public static void ClearnData(Context context){
		//同步数据用的更新标识相关信息
		SharedPreferences sp =
			context.getSharedPreferences("online_flag",0);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();

		//现场登陆信息
		SharedPreferences sp2 =
			context.getSharedPreferences("accountInfo",0);
		SharedPreferences.Editor editor2 = sp2.edit();
		editor2.clear();
		editor2.commit();
	}
}

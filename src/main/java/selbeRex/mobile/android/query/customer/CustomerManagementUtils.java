/*
 * Builds lists of ItemInfo code/name pairs for selection lists: fixed weekdays, customer classes
 * read through DBManager, and fridge types read through DBHelper. Each list can start with the
 * shared "-1"/"全部" entry from getDefaultItemInfo, and database rows are read as column 0 code and
 * column 1 name.
 */
package selbeRex.mobile.android.query.customer;

import android.database.sqlite.SQLiteCursor;
import android.util.Log;

import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.db.DBManager;

import java.util.ArrayList;
import java.util.List;

public class CustomerManagementUtils {

	private static final String TAG = "CustomerManagementUtils";
	/**
	 * 默认类型 
	 */
	final static String default_customer_flag = "97";

	private static final String[] WEEKDAY_ARRAY = new String[] { "星期一", "星期二",
			"星期三", "星期四", "星期五", "星期六", "星期天" };
	public final static String[] HAS_FRIDGE = { "是", "否" };

	/**
	 * Codes run "1" to "7" in WEEKDAY_ARRAY order because flag is post-incremented. With
	 * addAllWeekday true the list has eight entries, and the "-1" entry comes first.
	 */
	public static List<ItemInfo> getShowWeekdays(boolean addAllWeekday) {

		List<ItemInfo> weekdatys = new ArrayList<ItemInfo>();

		if (addAllWeekday) {
			weekdatys.add(getDefaultItemInfo());
		}

		int flag = 1;
		for (String weekday : WEEKDAY_ARRAY) {
			weekdatys.add(new ItemInfo(String.valueOf(flag++), weekday));
		}
		return weekdatys;

	}

	/**
	 * 
	 * @return code = -1, name = "全部"
	 */
	public static ItemInfo getDefaultItemInfo() {
		return new ItemInfo("-1", "全部");
	}

	public static List<ItemInfo> getDefaultClassInfo() {
		return getAllClassInfo(default_customer_flag, false);
	}

	public static List<ItemInfo> getAllClassInfo(String customerFlag,
			boolean showDefault) {
		// 获取客户类型
		SQLiteCursor cursor = DBManager.getCustomerClassNeed(customerFlag);
		// Stays null when the cursor is null or has no rows, so callers get null here, unlike
		// getHasFridgeInfo, which returns an empty list.
		List<ItemInfo> lists = null;

		if (null != cursor && cursor.getCount() > 0) {
			Log.v(TAG, "cursor size=" + cursor.getCount());
			lists = new ArrayList<ItemInfo>();
			// 显示默认
			if (showDefault) {
				lists.add(getDefaultItemInfo());
			}

			while (cursor.moveToNext()) {
				String code = cursor.getString(0);
				String name = cursor.getString(1);
				ItemInfo itemInfo = new ItemInfo(code, name);
				lists.add(itemInfo);
			}
			cursor.close();
		}
		return lists;
	}

	public static List<ItemInfo> getHasFridgeInfo(boolean showDefault) {

		List<ItemInfo> lists = new ArrayList<ItemInfo>();
		SQLiteCursor cursor = DBHelper.getFridgeTypes();
		// The "-1" entry is only added when at least one fridge row exists.
		if (null != cursor && cursor.getCount() > 0) {
			Log.v(TAG, "cursor size=" + cursor.getCount());

			// 显示默认
			if (showDefault) {
				lists.add(getDefaultItemInfo());
			}

			while (cursor.moveToNext()) {
				String code = cursor.getString(0);
				String name = cursor.getString(1);
				ItemInfo itemInfo = new ItemInfo(code, name);
				lists.add(itemInfo);
			}
			cursor.close();
		}
		return lists;
	}

}

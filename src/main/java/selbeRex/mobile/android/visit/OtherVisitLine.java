/*
 * Offers a dialog listing the six weekdays other than today and reports the chosen day's date, as
 * text, to a listener supplied by the caller. The constructor loads the seven day names, Monday
 * first. Each showWeekDialog call rebuilds, through getWeekDayStringList, both the visible names
 * and the matching weekOfDate strings. Tapping an item or the confirm button then passes
 * weekOfDate at the stored index to the listener.
 */
package selbeRex.mobile.android.visit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import selbeRex.mobile.android.smartPhone.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class OtherVisitLine {

	private Context context;

	ArrayList<String> dayNames = new ArrayList<String>();

	ArrayList<String> weekOfDate = new ArrayList<String>();

	/**
	 * Index of the last tapped item; the confirm button reuses it, so confirming without a tap
	 * sends the first listed day.
	 */
	int id = 0;

	public WeekDateListener weekDateListener;

	public OtherVisitLine(Context context,
			WeekDateListener weekDateListener) {
		this.context = context;
		
		dayNames.add(context.getString(R.string.Non_Schedular_Monday));
		dayNames.add(context.getString(R.string.Non_Schedular_Tuesday));
		dayNames.add(context.getString(R.string.Non_Schedular_Wednesday));
		dayNames.add(context.getString(R.string.Non_Schedular_Thursday));
		dayNames.add(context.getString(R.string.Non_Schedular_Friday));
		dayNames.add(context.getString(R.string.Non_Schedular_Saturday));
		dayNames.add(context.getString(R.string.Non_Schedular_Sunday));
		
		this.weekDateListener = weekDateListener;
	}

	/**
	 * 获取当天是星期几
	 */
	private int getWeekDay() {
		int weekDay = 1;
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		int int_day;
		int_day = calendar.get(Calendar.DAY_OF_WEEK);
		// Maps Calendar's Sunday-first numbering to Monday=1 through Sunday=7: on a Wednesday
		// DAY_OF_WEEK is 4, and weeks[3] gives 3.
		int weeks[] = new int[] { 7, 1, 2, 3, 4, 5, 6 };
		weekDay = weeks[int_day - 1];
		return weekDay;
	}

	/**
	 * 获取一周时间
	 */
	private String[] getWeekDayStringList() {
		int weekDay = getWeekDay();
		// Today's name is removed from a copy so the six remaining names line up index for index
		// with weekOfDate, which also skips today. Both are built afresh on every call.
		ArrayList<String> names = new ArrayList<String>(dayNames);
		names.remove(weekDay - 1);
		weekOfDate.clear();
		// Only the date part varies; the time part is literal text, so every entry reads as
		// midnight of that day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		for (int index = 0; index < 7; index++) {
			Calendar c = Calendar.getInstance();
			// 日期在当前日期之前
			if (index < weekDay - 1) {
				// The offset is index minus today's position: on a Wednesday (weekDay 3) index 0
				// goes back 2 days to Monday, and index 3 in the later branch goes forward 1 day
				// to Thursday.
				c.add(Calendar.DAY_OF_MONTH, index - (weekDay - 1));
				weekOfDate.add(sdf.format(c.getTime()));
			}
			// 日期等于当天的
			else if (index == weekDay - 1) {

			}
			// 日期在当前日期之后
			else {
				c.add(Calendar.DAY_OF_MONTH, index - weekDay + 1);
				weekOfDate.add(sdf.format(c.getTime()));

			}
		}
		return names.toArray(new String[names.size()]);
	}

	public void showWeekDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				context);
		alertDialog.setTitle(R.string.visit_line_others);
		alertDialog.setItems(getWeekDayStringList(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						id = whichButton;
						weekDateListener.weekDateListener(weekOfDate.get(id));
					}
				});
		alertDialog.setPositiveButton(R.string.GENERAL_CONFIRM,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						weekDateListener.weekDateListener(weekOfDate.get(id));
					}
				});
		alertDialog.show();
	}

	public interface WeekDateListener {
		public void weekDateListener(String weekDate);
	}

}

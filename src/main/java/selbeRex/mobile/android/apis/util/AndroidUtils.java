/*
 * Stateless static helpers: font height and text width measured with a Paint, text wrapping by
 * width, lenient number parsing, and a connectivity check.
 */
package selbeRex.mobile.android.apis.util;

import android.content.Context;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 绘图、数字、网络等通用方法
 */
public class AndroidUtils {

	/** 画笔的字体高度 */
	public static float getFontHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Height is descent minus the negative ascent, rounded up to whole pixels. For example,
		// ascent -11.2 and descent 2.9 give 15.
		return (float) Math.ceil(fm.descent - fm.ascent);
	}

	/** 文字的宽度 */
	public static float getFontWidth(Paint paint, String text) {
		return text == null ? 0 : paint.measureText(text);
	}

	/** count 个汉字的宽度 */
	public static float getFontWidth(Paint paint, int count) {
		// Measures one full-width character and multiplies, so it estimates the width of count CJK
		// characters, not of any particular text.
		return paint.measureText("中") * count;
	}

	/** 把文字按宽度 width 折成多行；null 或空串返回 null */
	public static String[] getRowsValue(Paint paint, String value, float width) {
		if (value == null || value.length() == 0) {
			return null;
		}
		List<String> rows = new ArrayList<String>();
		int start = 0;
		while (start < value.length()) {
			// breakText returns how many characters from start fit in width. Forcing at least 1
			// keeps the loop advancing when a single character is wider than width; that character
			// gets its own row. For example, width for 4 characters on a 10-character string gives
			// rows of 4, 4 and 2.
			int n = Math.max(1, paint.breakText(value, start, value.length(), true, width, null));
			rows.add(value.substring(start, start + n));
			start += n;
		}
		return rows.toArray(new String[rows.size()]);
	}

	/** 居中时两侧的空白：(total - used) / 2 */
	public static float averageSpace(float total, float used) {
		return (total - used) / 2f;
	}

	/** 整理输入的数字，如 "007" 得 "7"、"1.50" 得 "1.5"；不是数字时原样返回 */
	public static String parseNumber(String value) {
		try {
			// toPlainString avoids exponent form: "100" strips to 1E+2 but prints as "100". Null
			// or non-numeric input lands in the catch and is returned unchanged.
			return new BigDecimal(value.trim()).stripTrailingZeros().toPlainString();
		} catch (Exception e) {
			return value;
		}
	}

	/** 字符串转整数，空或非数字时为 0 */
	public static int getIntByString(String value) {
		try {
			// Null, blank, decimal text such as "1.5", and values outside int range all end in the
			// catch and give 0.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 当前是否有可用网络 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing ConnectivityManager or no active network both count as offline.
		return info != null && info.isConnected();
	}

	/** 列表转数组 */
	public static String[] array2Block(List<String> list) {
		return list.toArray(new String[list.size()]);
	}
}

/*
 * String helpers: a random UUID string, and a split on a literal separator that keeps empty
 * fields.
 */
package selbeRex.mobile.android.apis.util;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 字符串工具类
 */
public class StringUtil {

	/** 新的 UUID 字符串 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/** 按字面分隔符拆分（不是正则），保留空字段，包括末尾的空字段 */
	public static String[] split(String str, String separator) {
		ArrayList<String> list = new ArrayList<String>();
		int start = 0, end;
		// For example, "a,,b," split on "," gives ["a", "", "b", ""], where String.split would
		// drop the last field.
		while ((end = str.indexOf(separator, start)) != -1) {
			list.add(str.substring(start, end));
			start = end + separator.length();
		}
		list.add(str.substring(start));
		return list.toArray(new String[list.size()]);
	}
}

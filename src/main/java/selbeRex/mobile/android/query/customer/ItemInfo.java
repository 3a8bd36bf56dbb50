/*
 * Immutable pair of a filter code and its display text, set once in the constructor.
 */
package selbeRex.mobile.android.query.customer;

/**
 * 下拉筛选项（星期、客户类型、有无冰柜）：代码和显示文字，代码 "-1" 表示全部。
 */
public class ItemInfo {
	private String code;
	private String text;

	public ItemInfo(String code, String text) {
		this.code = code;
		this.text = text;
	}

	public String getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}

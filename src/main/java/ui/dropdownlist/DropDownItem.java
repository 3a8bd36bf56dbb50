/*
 * Holds one drop-down entry: an optional icon, a title, a code, and the listener that runs when
 * the entry is clicked.
 */
package ui.dropdownlist;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
  * 底部下拉窗口按钮类
*/
public class DropDownItem {

	/**
	 * May be null, in which case the drop-down window hides the row's icon view.
	 */
	private Drawable leftIcon;
	private String title;
	private String code;
	private View.OnClickListener itemClickListener;

	/**
	 * @param leftIcon
	 *            左侧图标
	 * @param title
	 *            标题
	 * @param code
	 *            编码
	 * @param itemClick
	 *            点击事件
	 */
	public DropDownItem(Drawable leftIcon, String title, String code,
			View.OnClickListener itemClick) {
		this.leftIcon = leftIcon;
		this.title = title;
		this.itemClickListener = itemClick;
		this.code = code;
	}

	public Drawable getLeftIcon() {
		return leftIcon;
	}

	public String getTitle() {
		return title;
	}
	
	public String getCode() {
		return code;
	}

	/**
	 * The drop-down window calls this directly on every click, so it must not return null.
	 */
	public View.OnClickListener getItemClickListener() {
		return itemClickListener;
	}
}

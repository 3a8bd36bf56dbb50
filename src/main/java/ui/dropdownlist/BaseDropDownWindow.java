/*
 * Wraps a PopupWindow that sizes itself to its content, can be dismissed by touches outside it,
 * and is touchable and focusable. Subclasses supply the content through setRootContentView and
 * close the window with dismiss.
 */
package ui.dropdownlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

class BaseDropDownWindow {

	protected PopupWindow mPopupWindow;
	protected Context mContext;

	@SuppressWarnings("deprecation")
	public BaseDropDownWindow(Context context) {
		this.mContext = context;

		// Width and height use WRAP_CONTENT, so the window takes its size from the measured
		// content view.
		mPopupWindow = new PopupWindow(mContext);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置点击popWindow外时，popWindow消失
		mPopupWindow.setOutsideTouchable(true);
		// 设置弹出窗中能否点击
		mPopupWindow.setTouchable(true);
		// 设置弹出窗可获得焦点
		mPopupWindow.setFocusable(true);
	}

	protected void setRootContentView(View contentView) {
		mPopupWindow.setContentView(contentView);
	}

	protected void dismiss() {
		mPopupWindow.dismiss();
	}
}

/*
 * Stacks a scrollable input table above an optional keypad, inflated from a layout resource,
 * inside a vertical LinearLayout. All keypad buttons share one listener that reads each button's
 * tag. A tag of "c" deletes the previous character in the table's selected cell, and any other tag
 * is written into that cell. For non-empty tags, a registered listener is told first. The table is
 * always built during construction, so setViewListener and the init calls can use it right away.
 */
package ui.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ui.tableview.data.UIInputTableViewListenerInterface;
import ui.tableview.data.UIViewListener;

/**
 * 
 * 输入表格加输入面板控件
 * 
 */
public class UIInputPanelTableView extends LinearLayout {

	private RelativeLayout mInputPanel;// 输入面板
	private Context mContext;// 上下文
	private UITableView mTableView;
	/**
	 * Also handed to the inner table. When null, keypad presses only edit the table.
	 */
	UIInputPannelTableViewListener viewListener;

	public void setViewListener(UIInputPannelTableViewListener viewListener) {
		this.viewListener = viewListener;
		mTableView.getTableView().setViewListener(viewListener);
	}

	public UIInputPanelTableView(Context context) {
		super(context);
		this.mContext = context;
		init(context, null);
	}

	public UIInputPanelTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(context, attrs);
	}

	/**
	 * 
	 * 初始化
	 * 
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		this.mContext = context;
		// attrs reaches the inner table only when this view is inflated from XML.
		if (attrs == null) {
			mTableView = new UITableView(context);
		} else {
			mTableView = new UITableView(context, attrs);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Weight 1 lets the table take the height the keypad, added below it later, leaves free.
		lp.weight = 1;
		mTableView.setLayoutParams(lp);
		addView(mTableView);
	}

	/**
	 * 
	 * 设置表格单元格的值
	 * 
	 * @param num
	 *            输入的值
	 */
	private void setTableViewCellValue(String num) {
		mTableView.getTableView().setSelectorValue(num);
	}

	/**
	 * 
	 * 删除前一个字符
	 */
	private void backKey() {
		mTableView.getTableView().backKey();
	}

	public UIInputTableView getTableView() {
		return mTableView.getTableView();
	}

	public void initComponent() {
		mTableView.getTableView().initComponent();
	}
	
	/**
	 * Inflates and wires the keypad only on the first call, but initializes the table on every
	 * call. Each id in btnResId must exist in the keypad layout, or findViewById returns null and
	 * setting the listener fails.
	 */
	public void initComponent(int inputPanelResId, int[] btnResId) {
		if (mInputPanel == null) {
			// 取得界面加载器，加载并初始输入面板
			LayoutInflater inflater = LayoutInflater.from(mContext);
			mInputPanel = (RelativeLayout) inflater.inflate(inputPanelResId,
					null);
			addView(mInputPanel);

			BtnOnClickListener listener = new BtnOnClickListener();
			// 设置按钮响应事件
			if (btnResId != null) {
				for (int i = 0; i < btnResId.length; i++) {
					mInputPanel.findViewById(btnResId[i]).setOnClickListener(listener);
				}
			}
		}
		mTableView.getTableView().initComponent();
	}
	
	/**
	 * 
	 * 初始化输入面板
	 */
	public void setInputPanel(int inputPanelResId, int[] btnResId) {
		// Same keypad setup as initComponent(int, int[]), but without initializing the table.
		if (mInputPanel == null) {
			// 取得界面加载器，加载并初始输入面板
			LayoutInflater inflater = LayoutInflater.from(mContext);
			mInputPanel = (RelativeLayout) inflater.inflate(inputPanelResId,
					null);
			addView(mInputPanel);

			BtnOnClickListener listener = new BtnOnClickListener();
			// 设置按钮响应事件
			if (btnResId != null) {
				for (int i = 0; i < btnResId.length; i++) {
					mInputPanel.findViewById(btnResId[i]).setOnClickListener(
							listener);
				}
			}
		}
	}


	/**
	 * Default handler that does nothing. Subclass it to receive each key and whether it was the
	 * delete key "c".
	 */
	public static class UIInputPannelTableViewListener extends
			UIViewListener implements UIInputTableViewListenerInterface {
		@Override
		public void onInputValueListener(String key,boolean isBack) {
		}
	}

	/**
	 * 控件区按钮事件监听
	 * 
	 */
	private class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String tag = "";
			if (v.getTag() == null) {
				tag = "";
			} else {
				tag = v.getTag().toString();
			}

			// An empty or missing tag skips the listener but still reaches setTableViewCellValue
			// as the empty string.
			if (viewListener != null && !"".equals(tag)) {
				viewListener.onInputValueListener(tag,
						"c".equals(tag));
			}

			if (tag.equals("c")) {// 删除
				backKey();
			} else {
				setTableViewCellValue(tag);
			}
		}
	}
}

/*
 * Stacks a table header, a scrolling table body and the numeric InputPanel vertically, and turns
 * keypad clicks and hardware keys into edits of the selected cell. Both input paths end in
 * inputNumer, inputClear or inputDot. These read the current value with getSelectorValue, change
 * it as a string and write it back with setSelectorValue. Only the attribute constructor loads the
 * animations, reads the height and builds the children. The other methods use those children, so
 * an instance from the one-argument constructor has none to work with.
 */
package selbeRex.mobile.android.apis.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import selbeRex.mobile.android.apis.common.model.TableData;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;

/**
 * 注释：表格输入键盘控制层
 */
public class InputTableView extends LinearLayout {
	/**
	 * The attribute constructor overwrites this with the styled attribute, so 313 remains only for
	 * the one-argument constructor.
	 */
	private int tableView_height = 313;
	private Context mContext;
	private TableViewHead tableViewHead;
	private TableViewBody tableView;
	private ScrollTableView scrollTableView;
	private InputPanel inputPanel;
	private AttributeSet attrs;
	
	private Animation animRight;
	private Animation animBottom;
	
	public InputTableView(Context context) {
		super(context);
		this.mContext = context;
	}
	public InputTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.attrs = attrs;
		// These are loaded before initialize, which attaches animBottom to the keypad.
		animRight = AnimationUtils.loadAnimation(mContext, R.anim.right_to_left);
		animBottom = AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_up);
		//获得自定义控件属性
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.InputTableView);
		// 230 is used when the attribute is absent.
		tableView_height = ta.getInteger(R.styleable.InputTableView_tableView_Height,230);
		//回收TypedArray
		ta.recycle();
		initialize();
	}
	private void initialize() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.LEFT);
		this.setPadding(0, 1, 0, 0);
		
		tableViewHead = new TableViewHead(mContext, attrs);
		scrollTableView = new ScrollTableView(mContext, attrs);
		// The body inside the scroll view is linked with the header in both directions, so each
		// can reach the other.
		tableView = scrollTableView.getTableViewBody();
		tableView.setHeadView(tableViewHead);
		tableViewHead.setTableViewBody(tableView);
		
		inputPanel = new InputPanel(mContext, attrs);
		//贯入动画效果
		inputPanel.setAnimation(animBottom);
		inputPanel.setButtonClickListener(clickListener);
		inputPanel.setPadding(0, 5, 0, 0);
		tableViewHead.setPadding(2, 2, 2, 0);
		
		scrollTableView.tableView_height = tableView_height;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ViewGroup.LayoutParams tableParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, tableView_height);
		// Child order is fixed: 0 is the header, 1 the scroll table and 2 the keypad; setTableData
		// fetches the table by index 1.
		this.addView(tableViewHead,0,params);
		this.addView(scrollTableView,1,tableParams);
		this.addView(inputPanel,2,params);
	}
	/**
	 * COMMENT:传入表格数据
	 * @param tableData	表格数据
	 */
	public void setTableData(TableData tableData) {
		String[] heads = tableData.getHead();
		
		tableViewHead.setValue(heads);
		ScrollTableView scrollTableView = (ScrollTableView)getChildAt(1);
		scrollTableView.setTableData(tableData);
	}
	
	public void setProductFeature(ArrayList<String> newProductList,ArrayList<String> requisiteProductList) {
		tableView.setProductFeature(newProductList, requisiteProductList);
	}
	
	public void filterValue() {
		tableView.filterValue();
	}
	
	public void setHasCaseEach(boolean hasCase,boolean hasEach) {
		scrollTableView.tableViewBody.setCaseEach(hasCase, hasEach);
	}
	
	//监听数字键盘值
	private OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.button_1:
			case R.id.button_2:
			case R.id.button_3:
			case R.id.button_4:
			case R.id.button_5:
			case R.id.button_6:
			case R.id.button_7:
			case R.id.button_8:
			case R.id.button_9:
			case R.id.button_0:
				// InputPanel tags each digit button with its value, so the tag gives the digit
				// directly.
				Integer num = (Integer)v.getTag();
				inputNumer(num);
				break;
			case R.id.button_clear:
				inputClear();
				break;
			case R.id.button_dot:
				inputDot();
				break;
			case R.id.button_invalid:
				LinearLayout firstRow = (LinearLayout)inputPanel.findViewById(R.id.firstrow);
				LinearLayout secondRow = (LinearLayout)inputPanel.findViewById(R.id.secondrow);
				ImageButton popButton = (ImageButton)inputPanel.findViewById(R.id.button_invalid);
				
				// INVISIBLE keeps the rows' space in the layout, and the pencil icon swaps between
				// the two states.
				if ((firstRow.getVisibility() == View.VISIBLE) && (secondRow.getVisibility() == View.VISIBLE)) {
					firstRow.setVisibility(View.INVISIBLE);
					secondRow.setVisibility(View.INVISIBLE);
					popButton.setImageResource(R.drawable.pencil);
				} else {
					firstRow.setVisibility(View.VISIBLE);
					secondRow.setVisibility(View.VISIBLE);
					popButton.setImageResource(R.drawable.pencil_invalid);
				}
			default:
				break;
			}
		}
	};

	//将key的值转化为对应数值
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Integer num;
		switch(keyCode) {
			// Android KEYCODE_0..KEYCODE_9 are 7..16, so keyCode - KEYCODE_0 gives the digit; for
			// example, 12 gives 5. Star acts as dot, and pound acts as clear.
			case KeyEvent.KEYCODE_0:
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9:
				num = keyCode - KeyEvent.KEYCODE_0;
				inputNumer(num);
				break;
			case KeyEvent.KEYCODE_POUND:
				inputClear();
				break;
			case KeyEvent.KEYCODE_STAR:
				inputDot();
				break;
			default:
				Log.v("keyCode", "keyCode: " + keyCode);
				return super.onKeyDown(keyCode, event);
		}
		// Handled keys return true so the event stops here; other keys go to super.
		return true;
	}
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Taking focus when the window shows lets onKeyDown receive hardware keys without a tap
		// first.
		if (visibility == View.VISIBLE) {
			requestFocus();
		}
	}
	/**
	 * 注释：处理数字输入
	 * @param num
	 */
	private void inputNumer(Integer num) {
		String currentValue = tableView.getSelectorValue();
		// A null or empty value is replaced by the digit. Otherwise the digit is appended while
		// the value has fewer than eight characters, dots included. So 0 then 5 gives 05, and
		// 1234.567 stays 1234.567 when 8 is pressed.
		if (currentValue == null || "".equals(currentValue)) {
			tableView.setSelectorValue(String.valueOf(num));
		} else {
			// 最多输入8位
			if (currentValue.length() < 8) {
				currentValue += num;
			}
			tableView.setSelectorValue(currentValue);
		}
	}

	/**
	 * 注释：删除数字输入
	 */
	private void inputClear() {
		String currentValue = tableView.getSelectorValue();
		if ((currentValue != null) && (currentValue.length() > 0)) {
			// Drops the last character, so 12.5 becomes 12.; a null or empty value is left alone.
			String newValue = currentValue.substring(0, currentValue.length()-1);
			tableView.setSelectorValue(newValue);
		}
	}

	/**
	 * 注释：处理数字小数点
	 */
	private void inputDot() {
		String currentValue = tableView.getSelectorValue();
		// A dot needs at least one character before it; there is no check for an earlier dot, so
		// 1.2 becomes 1.2. as well.
		if ((currentValue != null) && !("".equals(currentValue))) {
			currentValue += ".";
			tableView.setSelectorValue(currentValue);
		}
	}
	
	
}

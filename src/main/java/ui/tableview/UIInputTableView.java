/*
 * Extends the base table to draw checkbox images in cells of input types 0 and 1 and to respond to
 * cell clicks. setControlResId decodes a normal and a checked bitmap for each control and sets the
 * default child row height from them. Until the checkbox bitmaps exist, only the base drawing
 * happens. Clicking a date cell opens a date picker whose chosen date is written to the selector.
 * Clicking a type 0 or 1 cell turns "1" into "0" and any other value into "1". clean recycles the
 * bitmaps, so setControlResId must run again before checkboxes can be drawn.
 */
package ui.tableview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.format.Time;
import android.util.AttributeSet;
import android.widget.DatePicker;

import ui.tableview.data.UITableData;

/**
 * 输入类型的表格
 * 
 */
public class UIInputTableView extends UIBaseTableView {

	private int mRadioWidth, mRadioHeight;// 单选按钮宽高
	private int mCheckBoxWidth, mCheckBoxHeight;// 复选框宽高
	Bitmap radioBtnNormal, radioBtnChecked;// 单选按钮默认、选中两种图片
	Bitmap checkBoxNormal, checkBoxChecked;// 复选框未选中、选中两种图片

	public UIInputTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UIInputTableView(Context context) {
		super(context);
	}

	/**
	 * 设置控件图片资源
	 * 
	 * @param radioBtn
	 * @param checkBox
	 */
	public void setControlResId(int[] radioBtn, int[] checkBox) {
		// 单选按钮图片
		if (radioBtn != null && radioBtn.length == 2) {
			// Each array must hold exactly two ids, normal then checked. Any other length leaves
			// that control's bitmaps as they were.
			radioBtnNormal = BitmapFactory.decodeResource(mResources,
					radioBtn[0]);
			radioBtnChecked = BitmapFactory.decodeResource(mResources,
					radioBtn[1]);
			mRadioWidth = radioBtnNormal.getWidth() / 2;
			mRadioHeight = radioBtnNormal.getHeight();
		}
		// 复选框图片
		if (checkBox != null && checkBox.length == 2) {
			checkBoxNormal = BitmapFactory.decodeResource(mResources,
					checkBox[0]);
			checkBoxChecked = BitmapFactory.decodeResource(mResources,
					checkBox[1]);
			// Half the image width is kept so the image can be centered horizontally in its column
			// when drawn.
			mCheckBoxWidth = checkBoxNormal.getWidth() / 2;
			mCheckBoxHeight = checkBoxNormal.getHeight();
		}
		mChildRowHeight = (mRadioWidth > mCheckBoxHeight) ? mRadioWidth
				: mCheckBoxHeight;// 默认子行高度
	}

	@Override
	protected void onDrawControl(Canvas canvas, String text, int colWidth,
			int startY, int colIndex, int inputType, int rowHeight) {
		super.onDrawControl(canvas, text, colWidth, startY, colIndex,
				inputType, rowHeight);//调用父类
		// Without bitmaps from setControlResId, no control is drawn. Types 0 and 1 both draw as a
		// checkbox.
		if (checkBoxNormal == null) {
			return;
		}
		switch (inputType) {
		case 0:// 复选框
		case 1:// 单选
			drawCheckBox(canvas, text, colWidth, startY, colIndex, rowHeight);
			break;

		default:
			break;
		}
	}

	/**
	 * 单元格点击：日期类型弹出日期选择框，单选和复选框切换选中值
	 * 
	 * @param rowIndex 行号
	 * @param colIndex 列号
	 * @param inputType 输入类型
	 */
	@Override
	protected void cellCliecked(int rowIndex, int colIndex, int inputType) {
		super.cellCliecked(rowIndex, colIndex, inputType);
		if (inputType == UITableData.ANSWER_TYPE_DATE) {// 日期
			// The picker opens on the current date in the GMT+8 zone.
			Time time = new Time("GMT+8");
			time.setToNow();
			DatePickerDialog dpd = new DatePickerDialog(getContext(),
					new COnDateSetListener(), time.year, time.month,
					time.monthDay);
			dpd.show();
		}
		if (inputType == 1 || inputType == 0) {// 单选和复选框
			// Writes straight into the row's value array, so the next draw shows the new state.
			// The value at this cell must not be null.
			String[] curRowValues = mTableData
					.getRowValues()[rowIndex].getValues();
			if (curRowValues[colIndex].equals("1")) {
				curRowValues[colIndex] = "0";
			} else {
				curRowValues[colIndex] = "1";
			}
		}
	}

	private void drawSingle(Canvas canvas, String text, int colWidth,
			int rowHight, int colIndex) {
		System.out.println("drawSingle.........." + text);
		canvas.drawBitmap(radioBtnChecked, mHeadColumnsWidth[colIndex] / 2
				+ colWidth - mRadioWidth, rowHight, mRowPaint);
	}

	private void drawCheckBox(Canvas canvas, String text, int colWidth,
			int startY, int colIndex, int rowHeight) {
		// Centers the image in the cell. For a column starting at colWidth 200 with header width
		// 100 and an image 40x40, in a row at startY 60 that is 50 high, x = 50+200-20 = 230 and y
		// = 25+60-20 = 65.
		if (text != null && text.equals("1")) {
			canvas.drawBitmap(checkBoxChecked, mHeadColumnsWidth[colIndex] / 2
					+ colWidth - mCheckBoxWidth,
					(rowHeight / 2 + startY - mCheckBoxHeight / 2), mRowPaint);
		} else {
			canvas.drawBitmap(checkBoxNormal, mHeadColumnsWidth[colIndex] / 2
					+ colWidth - mCheckBoxWidth,
					(rowHeight / 2 + startY - mCheckBoxHeight / 2), mRowPaint);
		}
	}

	/**
	 * 清除
	 */
	public void clean() {
		// Once the fields are set to null below, onDrawControl skips controls instead of drawing
		// recycled bitmaps.
		if (radioBtnNormal != null && !radioBtnNormal.isRecycled()) {
			radioBtnNormal.recycle();
		}
		if (radioBtnChecked != null && !radioBtnChecked.isRecycled()) {
			radioBtnChecked.recycle();
		}
		if (checkBoxNormal != null && !checkBoxNormal.isRecycled()) {
			checkBoxNormal.recycle();
		}
		if (checkBoxChecked != null && !checkBoxChecked.isRecycled()) {
			checkBoxChecked.recycle();
		}
		radioBtnNormal = null;
		radioBtnChecked = null;
		checkBoxNormal = null;
		checkBoxChecked = null;
		mTableData = null;
	}

	public class COnDateSetListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, so a picked month 0 and day 7 is written as year-1-7,
			// with no zero padding.
			setSelectorValue(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth,
					false);//设置select框中的值
		}

	}
}

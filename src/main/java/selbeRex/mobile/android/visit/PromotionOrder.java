/*
 * Shows one promotion package as two tables: the products the user fills in with quantities, and
 * the gifts, which are display only. The package id and a limit mode come from the launching
 * intent. The package count typed in the count field scales both tables. The product quantities
 * must add up to the package's standard total times that count. On the next button, the rows are
 * copied into a CallOrder.PromotionOrder, stored in the shared call order's promotionOrderMap
 * under the package id, and PromotionCollectOrder is opened. Reopening the same id restores the
 * saved rows and count from that map.
 */
package selbeRex.mobile.android.visit;

import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.util.Standard;
import selbeRex.mobile.android.control.CallProcessControl;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.model.CallOrder;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;

import ui.tableview.UIBaseTableView;
import ui.tableview.UITableView;
import ui.tableview.data.UIRowValue;
import ui.tableview.data.UITableData;
import ui.tableview.data.UIViewListener;

/**
 * 促销订货 (复选用的是 自定义表格) <br>
 * 手机套餐
 * 商品数量的总合必须等于标准套餐指定的商品数量
 */
public class PromotionOrder extends BaseActivity {
	private static final String TAG = "PromotionOrder";

	/**
	 * Intent extra keys: the id is read as a long, the limit as an int, and the name as a string
	 * only when the order is saved in next().
	 */
	public static final String PROMOTION_KEY_ID = "promotion_id";
	public static final String PROMOTION_KEY_LIMIT = "promotion_limit";
	public static final String PROMOTION_NAME = "promotion_NAME";
	/**
	 * Sum of the standard per-package quantities of all product rows, added up once in
	 * initContent. For rows of 2 and 3 it is 5, so with value 2 the entered quantities must total
	 * 10.
	 */
	private int mTotalCount;
	/**
	 * Stays -1 when the intent has no id extra, in which case onCreate finishes the activity.
	 */
	long promotion_id = -1;
	/**
	 * 套餐的数量
	 */
	private int value = 1;

	/**
	 * 当前套餐数量限制:
	 * <li>1=每个商品数量要至少为1的情况下才能加入购物车 </li>
	 * <li>2=每个商品可以输入0，并且不显示数字输入面板</li>
	 */
	private int limit;

	TextView title;
	private EditText editText;
	/**
	 * product_table holds editable quantities in column 1; present_table only shows gifts and is
	 * built as not selectable.
	 */
	UITableView product_table, present_table;
	/**
	 * Previously saved order for this promotion id, or null. When set, it supplies the restored
	 * count and product rows, and next() overwrites its fields and stores it back.
	 */
	CallOrder.PromotionOrder curPromotionOrder = null;
	private TextView mDifferentCount = null;
	private TextView statisticsText = null;

	/**
	 * Shared handler for the back, statistics and next buttons, dispatched by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.common_back_id:
					onBackPressed();
					break;
				case R.id.promotion_order_statistics:
					totalAmountCounter();
					break;
				case R.id.common_next_id:
					next();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GlobalInfo.STEP = Standard.VISIT_PROMOTIONORDER;
		super.onCreate(savedInstanceState);
		// IS_QUIT is inherited; when set, the activity closes without building its layout.
		if (IS_QUIT) {
			finish();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.promotion_order);

			TextView tv = (TextView) findViewById(R.id.value);
			TextPaint tp = tv.getPaint();
			tp.setFakeBoldText(true);

			promotion_id = getIntent().getLongExtra(PROMOTION_KEY_ID, -1);
			// A missing limit gives -1, which behaves like neither 1 nor 2: zero quantities are
			// allowed and the keypad is wired.
			limit = getIntent().getIntExtra(PROMOTION_KEY_LIMIT, -1);
			// Returning here stops before any view field is assigned, so no later code runs on a
			// screen without its tables.
			if (promotion_id == -1) {
				finish();
				return;
			}
			title = (TextView) findViewById(R.id.common_title_id);
			title.setText("套餐订单明细");
			statisticsText = (TextView) findViewById(R.id.promotion_order_statistics_text);
			ImageButton backBtn = (ImageButton) findViewById(R.id.common_back_id);
			backBtn.setOnClickListener(listener);
			ImageButton nextBtn = (ImageButton) findViewById(R.id.common_next_id);
			nextBtn.setVisibility(View.VISIBLE);
			nextBtn.setOnClickListener(listener);
			Button stButton = (Button) findViewById(R.id.promotion_order_statistics);
			stButton.setOnClickListener(listener);

			editText = (EditText) findViewById(R.id.promotionCount);

			mDifferentCount = (TextView) findViewById(R.id.differentCount);

			// The watcher is attached only after initContent, so the setText there does not fire
			// it before product_table and present_table exist.
			initContent();
			if (limit != 2) {
				initInputPanel();
			}
			editText.addTextChangedListener(textWatcher);

			TextView title1 = (TextView) findViewById(R.id.title1);
			TextView title2 = (TextView) findViewById(R.id.title2);
			tp = title1.getPaint();
			tp.setFakeBoldText(true);
			tp = title2.getPaint();
			tp.setFakeBoldText(true);


           // Fills the summary line once with the starting totals.
           totalAmountCounter();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (IS_QUIT) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		title.requestFocus();
	}

	@SuppressWarnings({"deprecation", "unchecked", "rawtypes"})
	public void initContent() {
		// Looks up a saved order under the same string key that next() uses when storing it.
		if (CallProcessControl.callProcessModel.callOrder != null
				&& CallProcessControl.callProcessModel.callOrder.promotionOrderMap != null) {
			curPromotionOrder = CallProcessControl.callProcessModel.callOrder.promotionOrderMap
					.get(String.valueOf(promotion_id));
		}

		if (curPromotionOrder != null) {
			value = curPromotionOrder.promotionSetCount;
		}
		editText.setText(String.valueOf(value));

		// Product cursor columns: 0 row id, 1 name, 2 per-package quantity, 3 code, 4 case price,
		// 5 product id. The query is filtered by the selected customer's class code and business
		// circle level.
		SQLiteCursor cursor = DBHelper.getPromotionProductByFormId(String.valueOf(promotion_id),
				CallProcessControl.callProcessModel.selectCustomer.customerClassCode,
				CallProcessControl.callProcessModel.selectCustomer.bussinessCircleLevel);

		ArrayList<String> header = new ArrayList<String>();
		header.add("产品名称");
		header.add("数量");

		ArrayList<Integer> inputType = new ArrayList<Integer>();
		inputType.add(UITableData.TYPE_LABEL);
		inputType.add(UITableData.ANSWER_TYPE_NUMBER);

		if (cursor != null) {
			product_table = (UITableView) findViewById(R.id.tableView1);
			UIRowValue[] rows = new UIRowValue[cursor.getCount()];
			UITableData tableData = new UITableData(header, inputType);

			int index = 0;
			while (cursor.moveToNext()) {
				// This local promotion_id shadows the field and is the row key taken from column
				// 0.
				long promotion_id = cursor.getLong(0);
				String pro_name = cursor.getString(1);
				int pro_quantity = cursor.getInt(2);
				String pro_code = cursor.getString(3);
				String pro_case_price = cursor.getString(4);

				long pro_id = cursor.getLong(5);
				// Added for every row, even when the values are restored, so the required total
				// always comes from the database quantities.
				mTotalCount += pro_quantity;

				String[] rowValues;
				// Restored rows are matched by position, so the saved array must have as many rows
				// in the same order as the cursor returns.
				if (curPromotionOrder != null) {
					rowValues = curPromotionOrder.promotionProducts[index];
				} else {
					// Row layout: name, quantity, product id, code, case price. next() and
					// totalAmountCounter read index 1 as the count and index 4 as the price.
					rowValues = new String[5];
					rowValues[0] = pro_name;
					rowValues[1] = String.valueOf(pro_quantity);
					rowValues[2] = String.valueOf(pro_id);
					rowValues[3] = pro_code;
					rowValues[4] = pro_case_price;
				}

				UIRowValue rowValue = new UIRowValue(promotion_id, rowValues);
				// The backup values keep the per-package quantity, not the restored or edited one.
				rowValue.setBakValues(new String[]{pro_name, String.valueOf(pro_quantity)});

				rows[index++] = rowValue;
			}
			cursor.close();

			tableData.setRowValues(rows);
			product_table.getTableView().setTableData(tableData);
			// The system keyboard is turned off for this table; digits come from the button panel
			// wired in initInputPanel.
			product_table.getTableView().setShowKeyBoard(false);
			product_table.getTableView().setTableHeadBgResId(R.drawable.tb_list_head_bg);
			// 设置是否绘制列线条
			product_table.getTableView().setNeedDrawColLine(false);

			product_table.getTableView().initComponent();

			// Column widths are 80% and the remainder, so rounding leaves no gap. A width of 1080
			// gives 864 and 216.
			int width1 = (int) (GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() * 0.8);
			int width2 = GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() - width1;
			product_table.getTableView().setmHeadColumnsWidth(new int[]{width1, width2});

			// 限定输入的长度
			product_table.getTableView().setViewListener(new UIViewListener() {
				// With cellValue "12345", another digit is rejected but a backspace still goes
				// through.
				public boolean onTableViewTextChanged(int colIndex, int rowIndex, String newText,
													  String cellValue, UIBaseTableView curTableView, boolean back) {

					// 已超过 4 位且不是退格时忽略输入,否则按默认处理
					if (cellValue != null && cellValue.length() > 4 && !back) {
						return false;
					}

					return super.onTableViewTextChanged(colIndex, rowIndex, newText, cellValue,
							curTableView, back);
				}
			});
		}

		ArrayList<String> header1 = new ArrayList<String>();
		header1.add("产品名称");
		header1.add("数量");
		header1.add("单位");

		// Gift cursor has the same columns as the product cursor plus 6, the unit of measure.
		cursor = DBHelper.getPromotionPresentByFormId(String.valueOf(promotion_id));
		if (cursor != null) {
			present_table = (UITableView) findViewById(R.id.tableView2);
			UIRowValue[] rows = new UIRowValue[cursor.getCount()];
			UITableData tableData = new UITableData(header1);

			int index = 0;
			while (cursor.moveToNext()) {
				long promotion_id = cursor.getLong(0);
				String pro_name = cursor.getString(1);
				int pro_quantity = cursor.getInt(2);
				String pro_code = cursor.getString(3);
				String pro_case_price = cursor.getString(4);

				long pro_id = cursor.getLong(5);
				String uom = cursor.getString(6);
				String strUom = "箱";
				// A unit of "PC" is shown as 瓶; any other unit is shown as 箱.
				if (uom.equals("PC")) {
					strUom = "瓶";
				}

				// The shown gift quantity is the per-package quantity times the saved count. For
				// example, 2 per package with 3 packages saved shows 6.
				int val = 1;
				if (curPromotionOrder != null) {
					val = curPromotionOrder.promotionSetCount;
				}

				// Columns 0–2 are displayed (name, quantity, unit label); the id, code, price and
				// raw unit ride along in the row values.
				UIRowValue rowValue = new UIRowValue(promotion_id, new String[]{pro_name, String.valueOf(pro_quantity * val), strUom, String.valueOf(pro_id), pro_code,
						pro_case_price, uom});
				rowValue.setBakValues(new String[]{pro_name, String.valueOf(pro_quantity)});
				rows[index++] = rowValue;
			}
			cursor.close();

			tableData.setRowValues(rows);
			present_table.getTableView().setNeedSelected(false);
			present_table.getTableView().setTableData(tableData);

			// 设置头部的背景
			present_table.getTableView().setTableHeadBgResId(R.drawable.tb_list_head_bg);

			// 设置是否绘制列线条
			present_table.getTableView().setNeedDrawColLine(false);

			present_table.getTableView().initComponent();

			// Widths of 60%, 20% and the remainder, so the three add up to the full screen width.
			int width1 = (int) (GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() * 0.6);
			int width2 = (int) (GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() * 0.2);
			int width3 = GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() - width1 - width2;
			present_table.getTableView().setmHeadColumnsWidth(new int[]{width1, width2, width3});
		}

	}

	/**
	 * 点击下一步
	 */
	private void next() {
		// With a count of 0, validation and saving are skipped and the collect screen opens
		// directly.
		if (value > 0) {
			int tmpTotalCount = 0;

			UITableData tableData = product_table.getTableView().getTableData();
			UIRowValue[] rows = tableData.getRowValues();

			float totalAmount = 0;
			for (int i = 0; i < rows.length; i++) {
				UIRowValue row = rows[i];
				String[] values = row.getValues();
				String proName = values[0];
				String strCount = values[1];
				float price = Float.parseFloat(values[4]);

				int count = 0;
				// Counts longer than eight characters are rejected before Integer.parseInt; an
				// empty count is taken as 0.
				if (strCount.length() > 8) {
					Toast.makeText(this, proName + "数量不正确", Toast.LENGTH_SHORT).show();
					return;
				}

				if (strCount.length() > 0) {
					count = Integer.parseInt(strCount);
				}

				// Limit mode 1 needs every product to have at least one; other modes accept 0.
				if (limit == 1) {
					if (count == 0) {
						Toast.makeText(this, proName + "数量不能为0", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}

				tmpTotalCount += count;

				totalAmount += count * price;
			}

			// For example, with mTotalCount 5 and value 2 the target is 10. Entering 12 gives a
			// difference of +2 and the "多2箱" message, and nothing is saved.
			if (tmpTotalCount != (mTotalCount * value)) {
				int differentValue = tmpTotalCount - mTotalCount * value;
				if (differentValue > 0) {
					Toast.makeText(this, "本品数量不正确,多" + differentValue + "箱", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(this, "本品数量不正确,少" + Math.abs(differentValue) + "箱", Toast.LENGTH_SHORT)
							.show();
				}
				return;
			}

			if (curPromotionOrder == null) {
				curPromotionOrder = new CallOrder.PromotionOrder();
			}
			curPromotionOrder.promotionFormId = String.valueOf(promotion_id);
			curPromotionOrder.totalAmount = totalAmount;
			// After the check above this equals the sum of the entered counts.
			curPromotionOrder.totalQuantity = mTotalCount * value;
			// Each row's values are copied into a new array instead of storing the table's row
			// arrays.
			String[][] promotionValues = new String[rows.length][];
			for (int i = 0; i < rows.length; i++) {
				UIRowValue row = rows[i];
				String[] values = row.getValues();
				String[] rowVal = new String[values.length];
				for (int j = 0; j < values.length; j++) {
					rowVal[j] = values[j];
				}
				promotionValues[i] = rowVal;
			}
			curPromotionOrder.promotionProducts = promotionValues;

			rows = present_table.getTableView().getTableData().getRowValues();
			String[][] giftValues = new String[rows.length][];
			for (int i = 0; i < rows.length; i++) {
				UIRowValue row = rows[i];
				String[] values = row.getValues();
				String[] rowVal = new String[values.length];
				for (int j = 0; j < values.length; j++) {
					rowVal[j] = values[j];
				}
				giftValues[i] = rowVal;
			}
			curPromotionOrder.giftProducts = giftValues;
			curPromotionOrder.promotionSetCount = value;

			curPromotionOrder.promotionName = getIntent().getStringExtra(PROMOTION_NAME);

			// Uses the same key format as initContent, so reopening this package restores what is
			// saved here.
			CallProcessControl.callProcessModel.callOrder.promotionOrderMap.put(
					String.valueOf(promotion_id), curPromotionOrder);
		}

		Intent intent = new Intent(this, PromotionCollectOrder.class);
		this.startActivity(intent);
	}

	// 监听输入框数量的变化
	private TextWatcher textWatcher = new TextWatcher() {
		// A text of 1 to 8 characters is parsed into value, and both tables' quantities are
		// multiplied through ACTION_MUL. An empty or longer text resets value to 1 and applies a
		// factor of 1. For example, typing "3" sets value to 3.
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			String strValue = editText.getText().toString();
			if (strValue.length() > 0 && strValue.length() < 9) {
				value = Integer.parseInt(strValue);
				product_table.getTableView().setRowsValueByAction(value, UITableData.ACTION_MUL,
						1);
				present_table.getTableView().setRowsValueByAction(value, UITableData.ACTION_MUL,
						1);
			} else {
				value = 1;
				product_table.getTableView().setRowsValueByAction(1, UITableData.ACTION_MUL,
						1);
				present_table.getTableView().setRowsValueByAction(1, UITableData.ACTION_MUL,
						1);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	};

    /**
     * 计算合计数量
     */
    private void totalAmountCounter() {
        // Repeats next()'s validation loop but only writes the summary. With mTotalCount 5, value
        // 2 and entered counts totaling 8, it shows 套餐合计:10箱, 当前合计:8箱 and 少:2箱.
        if (value > 0) {
            int tmpTotalCount = 0;

            UITableData tableData = product_table.getTableView().getTableData();
            UIRowValue[] rows = tableData.getRowValues();

            float totalAmount = 0;
            for (int i = 0; i < rows.length; i++) {
                UIRowValue row = rows[i];
                String[] values = row.getValues();
                String proName = values[0];
                String strCount = values[1];
                float price = Float.parseFloat(values[4]);

                int count = 0;
                // A too-long or, in limit mode 1, zero count shows a toast and leaves the previous
                // summary text unchanged.
                if (strCount.length() > 8) {
                    Toast.makeText(this, proName + "数量不正确", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (strCount.length() > 0) {
                    count = Integer.parseInt(strCount);
                }

                if (limit == 1) {
                    if (count == 0) {
                        Toast.makeText(this, proName + "数量不能为0", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                }

                tmpTotalCount += count;

                totalAmount += count * price;
            }

            StringBuffer sb = new StringBuffer();
            int sumTotalCount = mTotalCount * value;
            sb.append("套餐合计:" + sumTotalCount + "箱");
            sb.append(" 当前合计:" + tmpTotalCount + "箱");

            if (tmpTotalCount != sumTotalCount) {
                int differentValue = tmpTotalCount - sumTotalCount;
                if (differentValue > 0) {
                    sb.append(" 差额,多:" + Math.abs(differentValue) + "箱");
                } else {
                    sb.append(" 差额,少:" + Math.abs(differentValue) + "箱");
                }
            } else {
                sb.append(" 差额: 0 箱");
            }

            statisticsText.setText(sb.toString());
        }
    }

	private View.OnClickListener inputListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A view without a tag sends "". The tag "c" deletes a character; any other tag is
			// written into the selected product cell.
			String tag = v.getTag() == null ? "" : v.getTag().toString();
			if (tag.equals("c")) {
				product_table.getTableView().backKey();
			} else {
				product_table.getTableView().setSelectorValue(tag);
			}
		}
	};

	public void initInputPanel() {
		findViewById(R.id.button_0).setOnClickListener(inputListener);
		findViewById(R.id.button_1).setOnClickListener(inputListener);
		findViewById(R.id.button_2).setOnClickListener(inputListener);
		findViewById(R.id.button_3).setOnClickListener(inputListener);
		findViewById(R.id.button_4).setOnClickListener(inputListener);
		findViewById(R.id.button_5).setOnClickListener(inputListener);
		findViewById(R.id.button_6).setOnClickListener(inputListener);
		findViewById(R.id.button_7).setOnClickListener(inputListener);
		findViewById(R.id.button_8).setOnClickListener(inputListener);
		findViewById(R.id.button_9).setOnClickListener(inputListener);
		// The decimal point stays disabled because quantities are parsed as integers.
		findViewById(R.id.button_dot).setEnabled(false);
		findViewById(R.id.button_clear).setOnClickListener(inputListener);
	}
}

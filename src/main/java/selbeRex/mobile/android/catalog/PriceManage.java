/*
 * Builds a price table for one product category, chosen by the "code" extra as an index into
 * Constant.ConValue.catagroy_code. Rows of price type "97" fill name, case price, piece price,
 * profit and margin. A second query of type "98" fills only column 1, and only for names already
 * present. Rows are keyed by category name in a HashMap: a repeated name keeps its last row, and
 * display order follows the map, not the query.
 */
package selbeRex.mobile.android.catalog;

import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.view.Window;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ui.tableview.UITableView;
import ui.tableview.data.UIRowValue;
import ui.tableview.data.UITableData;

public class PriceManage extends BaseActivity {
	UITableView tableview;
	/**
	 * Index into Constant.ConValue.catagroy_code, which ProductActivity fills before it adds its
	 * tabs.
	 */
	int code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (IS_QUIT) {
			this.finish();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
			setContentView(R.layout.price_item_list);
			code = getIntent().getIntExtra("code", 0);
			tableview = (UITableView) findViewById(R.id.tableView);
			initProductPriceData();
		}
	}
	
	private void initProductPriceData() {
		int i = 0;
		String[] table_header_array = getResources().getStringArray(
				R.array.product_price_table_head);
		ArrayList<String> tableHeader = new ArrayList<String>();
		for (String d : table_header_array) {
			tableHeader.add(d);
		}

		UITableData tableData = new UITableData(tableHeader);
		
		// Key is the category name, and the value is the six display columns in header order.
		HashMap<String, String[]> data = new HashMap<String, String[]>();
		
		String catagroyName = "";
		String casePrice = "";
		String piecePrice = "";
		String profit = "";
		String profitMargin = "";
		SQLiteCursor cursor = DBHelper.getProductPrice(
				Constant.ConValue.catagroy_code[code], "97");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				catagroyName = cursor.getString(0);
				casePrice = cursor.getString(1);
				piecePrice = cursor.getString(2);
				profit = cursor.getString(3);
				// Margin is shown with a percent sign: "12.5" becomes "12.5%".
				profitMargin = cursor.getString(4) + "%";
				// Column 1 is left blank for the "98" case price filled in below.
				String[] ros = new String[] { catagroyName, "", casePrice,
						piecePrice, profit, profitMargin };
				data.put(catagroyName, ros);
			}
		}
		
		cursor = DBHelper.getProductPrice(
				Constant.ConValue.catagroy_code[code], "98");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				catagroyName = cursor.getString(0);
				casePrice = cursor.getString(1);
				// Names that appear only in the "98" results are dropped.
				if (data.containsKey(catagroyName)) {
					String[] ros = data.get(catagroyName);
					ros[1] = casePrice;
					data.put(catagroyName, ros);
				}
			}
			cursor.close();
		}
		
		
		// Sized from the merged map, so i runs from 0 to data.size()-1 and is used as both row
		// index and array slot.
		UIRowValue[] rows = new UIRowValue[data.size()];
		
		Iterator<Map.Entry<String, String[]>> iter = data.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String[]> entry = iter.next();
			String[] val = entry.getValue();
			UIRowValue row = new UIRowValue(i, val);
			rows[i++] = row;
		}
		
		tableData.setRowValues(rows);
		tableview.getTableView().setTableData(tableData);
		tableview.getTableView().setTableHeadBgResId(R.drawable.tb_list_head_bg);
		tableview.getTableView().setNeedDrawColLine(false);
		// Called last, after the data and styling are set on the table.
		tableview.getTableView().initComponent();
	}

}

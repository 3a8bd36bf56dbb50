/*
 * Shows one promotion detail on a single screen: its name, customer class info, and tables of
 * products and presents. onCreate reads the id passed under
 * PackagePromotionDetails.PROMOTION_KEY_CODE and closes the screen if it is absent. initContent
 * then fills the views in the shared tab-content layout from DBHelper queries keyed by that id.
 * The header cursor supplies the title, getPromotionClassInfo supplies the class text, and two
 * more cursors supply the table rows.
 */
package selbeRex.mobile.android.query.promotion;

import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;

import ui.tableview.UITableView;
import ui.tableview.data.UIRowValue;
import ui.tableview.data.UITableData;

/**
 * 促销详情
 */
public class PromotionDetails extends BaseActivity {

	String promotion_id;
	TextView title;
	TextView classInfo;
	private final static String TAG = "PromotionDetails";
	UITableView product_table;
	UITableView present_table;

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.common_back_id:
				onBackPressed();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (IS_QUIT) {
			finish();
		} else {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// This reuses the tab content layout. The title_id bar that the tab version hides is
			// made visible below.
			setContentView(R.layout.promotion_details_tab_content);

			promotion_id = getIntent().getStringExtra(
					PackagePromotionDetails.PROMOTION_KEY_CODE);

			// initContent needs the id, and Integer.parseInt would throw on null.
			if (promotion_id == null) {
				finish();
				return;
			}

			View layout = findViewById(R.id.title_id);
			layout.setVisibility(View.VISIBLE);
			title = (TextView) findViewById(R.id.commontitle_name_id);
			title.setVisibility(View.VISIBLE);

			findViewById(R.id.common_title_id).setVisibility(View.GONE);

			classInfo = (TextView) findViewById(R.id.customer_class_info);

			// Back simply calls onBackPressed, closing this screen.
			ImageButton backBtn = (ImageButton) findViewById(R.id.common_back_id);
			backBtn.setOnClickListener(listener);

			// initContent must run after title and classInfo are looked up, since it writes into
			// both.
			initContent();

			TextView t1, t2;
			t1 = (TextView) findViewById(R.id.title1);
			t2 = (TextView) findViewById(R.id.title2);

			// Both section headings are drawn bold through their Paint objects rather than a
			// typeface.
			TextPaint tp = t1.getPaint();
			tp.setFakeBoldText(true);

			tp = t2.getPaint();
			tp.setFakeBoldText(true);
		}
	}

	private void initContent() {
		SQLiteCursor cursor = DBHelper.getPromotionHeaderInfo(promotion_id);
		if (cursor != null) {

			// Only the first header row is read, and column 1 holds the name.
			if (cursor.moveToNext()) {
				String name = cursor.getString(1);

				title.setText(name);
			}
			cursor.close();
		}

		// The id must be a decimal integer string here, as parseInt throws otherwise, while the
		// table queries take it as a string.
		String classinfo = DBHelper.getPromotionClassInfo(Integer
				.parseInt(promotion_id));

		classInfo.setText(classinfo);

		// The header cursor is already closed, so the variable is reused for the product query.
		cursor = DBHelper.getPackagePromotionProducts(promotion_id);

		ArrayList<String> header1 = new ArrayList<String>();

		header1.add("产品名称");
		header1.add("数量");

		if (cursor != null) {
			product_table = (UITableView) findViewById(R.id.tableView1);
			// There is one table row per cursor row. The widths give 80% to the name and the
			// remainder to quantity, for example 384 and 96 on width 480.
			UIRowValue[] values = new UIRowValue[cursor.getCount()];

			UITableData data = new UITableData(header1);

			long pro_id;
			String pro_name;
			int pro_quantity;

			int i = 0;
			while (cursor.moveToNext()) {
				pro_id = cursor.getLong(0);
				pro_name = cursor.getString(1);
				pro_quantity = cursor.getInt(2);

				UIRowValue value = new UIRowValue(pro_id, new String[] {
						pro_name, String.valueOf(pro_quantity) });
				values[i++] = value;
			}

			cursor.close();

			data.setRowValues(values);
			product_table.getTableView().setTableData(data);
			product_table.getTableView().setTableHeadBgResId(
					R.drawable.tb_list_head_bg);
			product_table.getTableView().setNeedDrawColLine(false);
			product_table.getTableView().initComponent();

			int w1 = (int) (GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() * 0.8);
			int w2 = GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() - w1;

			product_table.getTableView().setmHeadColumnsWidth(
					new int[] { w1, w2 });
		}

		// Presents are laid out like products, with the same header list, the same two columns and
		// the same widths.
		cursor = DBHelper.getPackagePromotionPresents(promotion_id);
		if (cursor != null) {
			present_table = (UITableView) findViewById(R.id.tableView2);
			UIRowValue[] values = new UIRowValue[cursor.getCount()];

			UITableData data = new UITableData(header1);

			long pro_id;
			String pro_name;
			int pro_quantity;

			int i = 0;
			while (cursor.moveToNext()) {
				pro_id = cursor.getLong(0);
				pro_name = cursor.getString(1);
				pro_quantity = cursor.getInt(2);

				UIRowValue value = new UIRowValue(pro_id, new String[] {
						pro_name, String.valueOf(pro_quantity) });
				values[i++] = value;
			}

			cursor.close();

			data.setRowValues(values);
			present_table.getTableView().setTableData(data);
			present_table.getTableView().setTableHeadBgResId(
					R.drawable.tb_list_head_bg);
			present_table.getTableView().setNeedDrawColLine(false);
			present_table.getTableView().initComponent();

			int w1 = (int) (GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() * 0.8);
			int w2 = GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() - w1;

			present_table.getTableView().setmHeadColumnsWidth(
					new int[] { w1, w2 });
		}
	}
}

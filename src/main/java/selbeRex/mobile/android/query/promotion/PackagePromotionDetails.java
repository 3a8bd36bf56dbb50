/*
 * Shows one package promotion as tabs, one per detail row, each listing products and presents in
 * two tables. onCreate reads the promotion code and name extras and closes the screen if the code
 * is missing. initTab then adds a tab per row with the tag "id_classinfo". Tab bodies are built
 * lazily by createTabContent, which this activity supplies as the TabContentFactory and which
 * recovers the detail id and class info by splitting that tag. A lone unnamed detail row skips the
 * tabs and forwards to PromotionDetails instead.
 */
package selbeRex.mobile.android.query.promotion;

import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseTabActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;

import ui.tableview.UITableView;
import ui.tableview.data.UIRowValue;
import ui.tableview.data.UITableData;

/**
 * 套装详情
 */
public class PackagePromotionDetails extends BaseTabActivity implements
		TabHost.TabContentFactory {

	private final static String TAG = "PackagePromotionDetails";

	public static final String PROMOTION_KEY_CODE = "promotion_code";
	public static final String PROMOTION_KEY_NAME = "promotion_name";

	String promotion_code;
	TabHost tabhost;
	TextView title;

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
			setContentView(R.layout.package_promotion_details);

			promotion_code = getIntent().getStringExtra(PROMOTION_KEY_CODE);

			Log.v(TAG, "promotion_code=" + promotion_code);

			// Without a code there is nothing to query.
			if (promotion_code == null) {
				finish();
				return;
			}

			tabhost = getTabHost();

			String promotion_name = getIntent().getStringExtra(
					PROMOTION_KEY_NAME);

			title = (TextView) findViewById(R.id.commontitle_name_id);
			title.setVisibility(View.VISIBLE);
			title.setText(promotion_name);

			// Only the commontitle_name_id text shows the promotion name, and the generic
			// common_title_id is hidden.
			findViewById(R.id.common_title_id).setVisibility(View.GONE);

			ImageButton backBtn = (ImageButton) findViewById(R.id.common_back_id);
			backBtn.setOnClickListener(listener);

			initTab();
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

	private void initTab() {
		SQLiteCursor cursor = DBHelper.getAllPackagePromotion(promotion_code);
		if (cursor != null) {

			int id;
			String name;
			String classinfo;
			while (cursor.moveToNext()) {

				// Column 0 is the detail id, used both for the tab tag and for the class info
				// lookup.
				id = cursor.getInt(0);
				name = cursor.getString(1);
				classinfo = DBHelper.getPromotionClassInfo(id);

				// A single row with no name has no tab label, so its id goes to PromotionDetails
				// and this activity finishes. break stops the loop, so the cursor is still closed.
				if (cursor.getCount() == 1 && name == null) {
					// only one promotion detail then show it
					showDetails(String.valueOf(id));
					break;
				}

				// String.concat throws on null, so missing class info becomes empty. The tag "id_"
				// then splits to one element, and createTabContent leaves the class info text
				// unset.
				if (classinfo == null)
					classinfo = "";
				TabHost.TabSpec tab = tabhost
						.newTabSpec(String.valueOf(id).concat("_").concat(classinfo))
						.setIndicator(getTabHeader(name))
						.setContent(PackagePromotionDetails.this);

				tabhost.addTab(tab);
			}
			cursor.close();
		}
	}

	// 实例化Tab head
	private View getTabHeader(String tabName) {
		// Each tab indicator is its own inflated promotion_tab_item showing the detail name.
		View head = LayoutInflater.from(this).inflate(
				R.layout.promotion_tab_item, null);
		TextView tv = (TextView) head.findViewById(R.id.tab_header);
		tv.setText(tabName);
		head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				title.requestFocus();
			}
		});
		return head;
	}

	// 实例化Tab Content
	@Override
	public View createTabContent(String tag) {

		View content = LayoutInflater.from(this).inflate(
				R.layout.promotion_details_tab_content, null);

		// For example, tag "12_X" gives ["12", "X"], while tag "12_" gives just ["12"] because
		// split drops trailing empty strings.
		String[] tagInfo = tag.split("_");

		if (tagInfo.length > 1) {
			TextView classInfo = (TextView) content
					.findViewById(R.id.customer_class_info);
			classInfo.setText(tagInfo[1]);
		}
		View layout = content.findViewById(R.id.title_id);
		layout.setVisibility(View.GONE);

		SQLiteCursor cursor = DBHelper.getPackagePromotionProducts(tagInfo[0]);

		ArrayList<String> header1 = new ArrayList<String>();

		header1.add("产品名称");
		header1.add("数量");

		if (cursor != null) {
			product_table = (UITableView) content.findViewById(R.id.tableView1);
			// Rows are sized from getCount and filled in cursor order, so the index i ends at
			// exactly that count.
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

			// Product columns take 80% and the remainder. For example, width 481 gives 384 and 97,
			// so the two always sum to the screen width.
			int w1 = (int) (GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() * 0.8);
			int w2 = GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() - w1;

			product_table.getTableView().setmHeadColumnsWidth(
					new int[] { w1, w2 });

		}

		ArrayList<String> header2 = new ArrayList<String>();

		header2.add("产品名称");
		header2.add("数量");
		header2.add("单位");

		SQLiteCursor presentCursor = DBHelper.getPackagePromotionPresents(tagInfo[0]);
		if (presentCursor != null) {
			present_table = (UITableView) content.findViewById(R.id.tableView2);
			UIRowValue[] values = new UIRowValue[presentCursor.getCount()];

			UITableData data = new UITableData(header2);

			long pro_id;
			String pro_name;
			int pro_quantity;
			String uom, strUom;
			
			int i = 0;
			while (presentCursor.moveToNext()) {
				pro_id = presentCursor.getLong(0);
				pro_name = presentCursor.getString(1);
				pro_quantity = presentCursor.getInt(2);
				uom = presentCursor.getString(3);
				// Unit text defaults to "箱", and only "PC" maps to "瓶". A null uom also falls to
				// "箱" because equals is called on the literal.
				strUom = "箱";
				if ("PC".equals(uom)) {
					strUom = "瓶";
				}
				
				UIRowValue value = new UIRowValue(pro_id, new String[] {
						pro_name, String.valueOf(pro_quantity), strUom });
				values[i++] = value;
			}

			presentCursor.close();

			data.setRowValues(values);
			present_table.getTableView().setTableData(data);
			present_table.getTableView().setTableHeadBgResId(
					R.drawable.tb_list_head_bg);
			present_table.getTableView().setNeedDrawColLine(false);
			present_table.getTableView().initComponent();

			// Present columns split 60/20/remainder. Width 480 gives 288, 96 and 96.
			int w1 = (int) (GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() * 0.6);
			int w2 = (int) (GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() * 0.2);
			int w3 = GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() - w1 - w2;

			present_table.getTableView().setmHeadColumnsWidth(
					new int[] { w1, w2, w3 });

		}
		return content;
	}

	/**
	 * finish removes this tab screen from the back stack, so pressing back from PromotionDetails
	 * returns to the screen before it.
	 */
	private void showDetails(String id) {
		Intent intent = new Intent(this, PromotionDetails.class);
		intent.putExtra(PROMOTION_KEY_CODE, id);
		startActivity(intent);
		finish();
	}

}

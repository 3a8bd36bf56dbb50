/*
 * Runs a screen that records answers about competing products, with one tab per product category
 * read from the database. On each tab the user picks a vendor, then a product of that vendor in
 * the tab's category, and a two-column table shows that product's questions, filled in from
 * answers already held in competData. The table's answers are copied into competData before the
 * product or tab changes, on back, before the camera opens, and in saveDataCallBack. competData is
 * the map held by CallProcessControl.callProcessModel, and confirming the back dialog stores it
 * there again along with a completion flag.
 */
package selbeRex.mobile.android.visit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseTabActivity;
import selbeRex.mobile.android.apis.camera.CameraPreView;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.control.CallProcessControl;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.model.CompetData;
import selbeRex.mobile.android.model.CompetProductData;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.dropdownlist.DropDownItem;
import ui.dropdownlist.UIDropDownWindow;
import ui.tableview.UIBaseTableView;
import ui.tableview.UITableView;
import ui.tableview.data.UIRowValue;
import ui.tableview.data.UITableData;
import ui.tableview.data.UIViewListener;

public class CompetManager extends BaseTabActivity implements TabHost.TabContentFactory {
	private static final String TAG = "CompetManager";
	/**
	 * Photo type ids passed to PhotoType before the camera opens; each photo click adds another
	 * entry.
	 */
	ArrayList<String> photoTypeIds = new ArrayList<String>();
	private UITableView tableView;
	LayoutInflater mLayoutInflater;
	TabHost mTabHost;
	private String selCategoryCode;
	private String selVenderCode;
	private String selProductCode;
	private static final int OPERTYPE_CREATE = 0;
	private static final int OPERTYPE_EDIT = 1;

	/**
	 * Answers for every product visited on this screen, kept across tab and product switches so an
	 * earlier product's table can be filled in again.
	 */
	private Map<String, CompetData> competData;// Key:productCode
	private int currentTabIndex = 0;
	private TextView prod_name;
	private String product_name_str;
	/**
	 * Index of the selected tab, also used as the view id of that tab's content layout when
	 * ItemClickListener looks it up.
	 */
	private int selTabIndex;

	// 控制加载下一activity
	private boolean isNext = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GlobalInfo.STEP = 1;
		super.onCreate(savedInstanceState);
		if (IS_QUIT) {
			this.finish();
			return;
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.compet_manager);
		// Stops here when there is no call in progress, because competData and the result flags
		// are read from and written to that model.
		if (CallProcessControl.callProcessModel == null) {
			this.finish();
			return;
		}
		((TextView) findViewById(R.id.common_title_id)).setText(R.string.compet_manage_title);
		mLayoutInflater = LayoutInflater.from(this);
		mTabHost = getTabHost();
		// Tabs are built before competData is assigned, which is fine while no product is
		// selected: the tab listener only saves once selProductCode and tableView are set.
		this.initTabs();
		// 恢复数据
		this.competData = CallProcessControl.callProcessModel.competData;
		// 初始化按钮
		ImageButton common_photo = (ImageButton) this.findViewById(R.id.common_photo_id);
		common_photo.setVisibility(View.VISIBLE);
		common_photo.setOnClickListener(buttonClickListner);
		ImageButton common_back = (ImageButton) this.findViewById(R.id.common_back_id);
		common_back.setVisibility(View.VISIBLE);
		common_back.setOnClickListener(buttonClickListner);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (IS_QUIT) {
			this.finish();
			return;
		}
		// 重新赋值
		isNext = false;
	}

	private void initTabs() {
		SQLiteCursor cursor = DBHelper.getCategoryList();
		while (cursor.moveToNext()) {
			String code = cursor.getString(0);
			String name = cursor.getString(1);
			RelativeLayout tableStyle = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.order_tab_spec, null);
			TextView textLable = (TextView) tableStyle.findViewById(R.id.txt_name);
			textLable.setText(name);
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(code);
			tabSpec.setIndicator(tableStyle);
			tabSpec.setContent(this);
			mTabHost.addTab(tabSpec);
		}
		cursor.close();
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {
				// Takes the category code as the tag's text before the first underscore; a tag
				// without one is used whole.
				selCategoryCode = tabId.split("_")[0];
				selTabIndex = mTabHost.getCurrentTab();
				// Saves the open product's answers before leaving the tab, then clears the
				// selection so the next tab starts with no table bound.
				if (selProductCode != null && tableView != null) {
					try {
						saveCompetData();
					} catch (Exception e) {
						e.printStackTrace();
					}
					selProductCode = null;
					tableView = null;
				}
				Log.v("TABChange+CategoryCode", selCategoryCode);
			}
		});
		mTabHost.setCurrentTab(currentTabIndex);

		// Sets the starting category straight from the current tab's tag, since selecting the
		// already-current tab does not fire the listener.
		selCategoryCode = mTabHost.getCurrentTabTag();
	}

	public View createTabContent(String tag) {
		RelativeLayout content = (RelativeLayout) mLayoutInflater.inflate(R.layout.compet_tab_content, null);
		Log.v(TAG, "current tab id:" + mTabHost.getCurrentTab());
		// Gives the content the current tab index as its id, so it can be found again later
		// through findViewById(selTabIndex).
		content.setId(mTabHost.getCurrentTab());
		Button btnVender = (Button) content.findViewById(R.id.BtnVender);
		Button btnProduct = (Button) content.findViewById(R.id.BtnProduct);
		// init the dropdown list
		UIDropDownWindow venderDropDown = new UIDropDownWindow(content.getContext());
		// Only the vendor list is filled now; the product list stays empty until a vendor is
		// chosen, because products are filtered by vendor.
		this.initDropDown(venderDropDown, 1, btnVender);
		UIDropDownWindow productDropDown = new UIDropDownWindow(content.getContext());

		btnVender.setTag(venderDropDown);
		btnProduct.setTag(productDropDown);

		btnVender.setOnClickListener(dropdownListener);
		btnProduct.setOnClickListener(dropdownListener);

		return content;
	}

	private View.OnClickListener dropdownListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.BtnVender) {
				UIDropDownWindow venderDropDown = (UIDropDownWindow) v.getTag();
				venderDropDown.show(v);
			} else if (v.getId() == R.id.BtnProduct) {
				UIDropDownWindow productDropDown = (UIDropDownWindow) v.getTag();
				productDropDown.show(v);
			}
		}
	};

	/**
	 * Handles a pick in either dropdown of the current tab; btn_id tells whether the vendor or the
	 * product button owns the list.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private int btn_id;

		public ItemClickListener(int id) {
			this.btn_id = id;
		}

		public void onClick(View v) {
			// Looks up the views again on every pick, so prod_name and tableView always belong to
			// the tab that is showing.
			RelativeLayout layout = (RelativeLayout) findViewById(selTabIndex);
			prod_name = (TextView) layout.findViewById(R.id.prod_name);
			tableView = (UITableView) layout.findViewById(R.id.tableView);

			Button senderBtn = (Button) layout.findViewById(btn_id);
			UIDropDownWindow myDropDownWindow = (UIDropDownWindow) senderBtn.getTag();
			if (btn_id == R.id.BtnVender) {
				senderBtn.setText(myDropDownWindow.getCurSelectedItem().getTitle());
				// 初始化产品名称
				selVenderCode = myDropDownWindow.getCurSelectedItem().getCode();
				// A new vendor resets the product button text and refills its list for the current
				// category and vendor pair.
				Button btn = (Button) layout.findViewById(R.id.BtnProduct);
				btn.setText(R.string.compet_manager_product_text);
				UIDropDownWindow dd = (UIDropDownWindow) btn.getTag();
				initDropDown(dd, 2, btn);
			} else if (btn_id == R.id.BtnProduct) {
				senderBtn.setText(myDropDownWindow.getCurSelectedItem().getTitle());
				String newCode = myDropDownWindow.getCurSelectedItem().getCode();
				product_name_str = myDropDownWindow.getCurSelectedItem().getTitle();
				// Saves the answers of the product being left before the table is rebuilt for the
				// new one.
				if (selProductCode != null) {
					try {
						saveCompetData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (selProductCode == null) {// 如果选择的是新产品
					selProductCode = newCode;
					initContent(selProductCode);
				} else {
					// Picking the same product again keeps the table as it is, so answers typed
					// but not yet saved are not lost to a reload.
					if (!newCode.equals(selProductCode)) {// 和现在的产品不一样
						initContent(newCode);
					}
					selProductCode = newCode;
				}

			}

		}
	}

	/**
	 * tag 1 fills the list with every vendor; tag 2 clears the list and fills it with products for
	 * selCategoryCode and selVenderCode. Cursor column 0 is the code and column 1 the display
	 * name.
	 */
	private void initDropDown(UIDropDownWindow dropDown, int tag, Button btn) {
		switch (tag) {
		case 1:
			SQLiteCursor cursor = DBHelper.getVenders();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// code, name
					String manufacturer_code = cursor.getString(0);
					String manufacturer_name = cursor.getString(1);
					DropDownItem item = new DropDownItem(null, manufacturer_name, manufacturer_code, new ItemClickListener(btn.getId()));
					dropDown.addDropDownItem(item, R.layout.cus_ui_drop_item, R.id.view_icon, R.id.view_title);
					btn.setTag(dropDown);
				}
				cursor.close();
			}
			break;
		case 2:
			// 清空
			dropDown.clean();
			Log.v("selCategoryCode", selCategoryCode);
			Log.v("selVenderCode", selVenderCode);
			cursor = DBHelper.getProducts(selCategoryCode, selVenderCode);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String manufacturer_code = cursor.getString(0);
					String manufacturer_name = cursor.getString(1);
					DropDownItem item = new DropDownItem(null, manufacturer_name, manufacturer_code, new ItemClickListener(btn.getId()));
					dropDown.addDropDownItem(item, R.layout.cus_ui_drop_item, R.id.view_icon, R.id.view_title);
				}
				cursor.close();
				btn.setTag(dropDown);
			}
			break;
		}
	}

	private View.OnClickListener buttonClickListner = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.common_back_id:
				onBackPressed();
				break;
			case R.id.common_photo_id:

				// Ignores taps until onResume clears the flag after the camera screen returns.
				if (isNext)
					return;
				isNext = true;
				// Saves data before the camera starts, so answers are kept if this activity is
				// stopped.
				saveData();
				Intent intent = new Intent(CompetManager.this, CameraPreView.class);
				photoTypeIds.add("125");
				PhotoType.setToConfigurable(photoTypeIds);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Always copies the open table into competData first, even when the user cancels the
		// dialog and stays.
		if (selProductCode != null && tableView != null) {
			try {
				saveCompetData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button stores the map on the call model, marks entry "-2" in
				// measureListCallResults as done and closes the screen; cancel only dismisses the
				// dialog.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					CallProcessControl.callProcessModel.competData = competData;
					CallProcessControl.callProcessModel.measureListCallResults.put("-2", true);
					CompetManager.this.finish();
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提示").setMessage("确认竞品数据已经采集完成?")
				.setPositiveButton(R.string.GENERAL_CONFIRM, listner).setNegativeButton(R.string.GENERAL_CANCEL, listner);
		builder.create().show();

	}

	/**
	 * 初始化内容
	 * 
	 * @param selProdCode
	 */
	private void initContent(String selProdCode) {
		prod_name.setVisibility(View.VISIBLE);
		prod_name.setText(product_name_str);
		// Without a bound table nothing is built; only the product name label is shown.
		if (tableView != null) {
			ArrayList<String> header = new ArrayList<String>();
			header.add("指标");
			header.add("值");
			int[] fieldType = { UITableData.TYPE_LABEL, UITableData.ANSWER_TYPE_TEXT };
			UITableData tableData = new UITableData(header, fieldType);
			SQLiteCursor cursor = DBHelper.getCompetQuestions(selProdCode);
			if (cursor != null) {
				int i = 0;
				// Rows are sized from the cursor count, so every question row the cursor returns
				// gets one slot.
				UIRowValue[] rows = new UIRowValue[cursor.getCount()];
				CompetData compet = competData.get(selProdCode);
				Map<Integer, String> editedData = null;
				UIRowValue row;
				if (compet != null) {
					List<CompetProductData> questions = compet.getQuestionList();
					if (questions != null) {
						// Maps question id to the saved answer so rows can be filled in by id;
						// with no saved entry, every value starts empty.
						editedData = new HashMap<Integer, String>(questions.size());
						for (CompetProductData d : questions) {
							editedData.put(d.getQuestion_id() , d.getQuestion_value());
						}
					}
				}
				while (cursor.getCount() > 0 && cursor.moveToNext()) {
					String name = cursor.getString(0);
					int id = cursor.getInt(1);
					// Example: saved answers {12:"5"} and question rows (Price,12) and (Stock,13)
					// give the rows ["Price","5"] and ["Stock",""].
					if (editedData != null && editedData.get(id) != null) {
						row = new UIRowValue(id, new String[] { name, editedData.get(id) });
					} else {
						row = new UIRowValue(id, new String[] { name, "" });
					}

					rows[i++] = row;
				}
				cursor.close();
				tableData.setRowValues(rows);

				tableView.getTableView().setTableData(tableData);
				tableView.getTableView().setTableHeadBgResId(R.drawable.tbhead_bg);
				tableView.getTableView().setNeedDrawColLine(false);
				// Prints each edit and leaves the handling to the default listener; values are
				// read back from the table data in saveCompetData.
				tableView.getTableView().setViewListener(new UIViewListener() {
					@Override
					public boolean onTableViewTextChanged(int colIndex, int rowIndex, String newText, String cellValue, UIBaseTableView curTableView,
							boolean isRowData) {
						System.out.println(newText + "===");
						return super.onTableViewTextChanged(colIndex, rowIndex, newText, cellValue, curTableView, isRowData);
					}
				});
				tableView.getTableView().initComponent();
			}
		}
	}

	/**
	 * 保存竞品再刷表前
	 */
	private void saveCompetData() {
		// 先保存数据
		CompetData compet = competData.get(selProductCode);
		// Creates the product's entry on its first save, so later reads by product code find it.
		if (compet == null && selProductCode != null) {
			compet = new CompetData(selProductCode);
			competData.put(selProductCode, compet);
		}
		// Without a product there is no entry to save into.
		if (tableView != null && compet != null) {
			UITableData data = tableView.getTableView().getTableData();
			UIRowValue[] rows = data.getRowValues();
			// The list is cleared and rebuilt from the table, so an answer erased in a cell also
			// disappears from the stored data.
			compet.getQuestionList().clear();
			if (rows.length > 0)
				for (UIRowValue row : rows) {
					String value = row.getValues()[1];
					// Only non-empty answers are stored; for example, rows with the values "5" and
					// "" store a single question, the one whose value is "5".
					if (value != null && !value.equals("")) {
						CompetProductData question = new CompetProductData((int) row.getId());
						question.setQuestion_value(row.getValues()[1]);
						compet.addQuestion(question);
					}
				}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void saveDataCallBack(SQLiteDatabase db) {
		super.saveDataCallBack(db);
		// Runs after the base class save so that the answers still open in the table also go into
		// competData.
		saveCompetData();
	}

}

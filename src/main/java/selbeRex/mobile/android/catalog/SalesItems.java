/*
 * Shows one of three product screens, chosen by the "itemId" intent extra. Mode 1 fills a
 * UITableView with price rows for the category that the "code" extra selects. Modes 2 and 3 show a
 * SKU list filtered by three drop-downs: business circle, customer class and category. A pick in
 * any drop-down goes through ItemClickListener, which stores the chosen code, rebuilds the SQL
 * fragment queryStr and reloads rows from DBManager. filterData then maps those rows for
 * MySimpleAdapter.
 */
package selbeRex.mobile.android.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseListActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.dropdownlist.DropDownItem;
import ui.dropdownlist.UIDropDownWindow;
import ui.tableview.UITableView;
import ui.tableview.data.UIRowValue;
import ui.tableview.data.UITableData;

/**
 * 销售机种，必销机种、推荐机种
 */
public class SalesItems extends BaseListActivity {

	/**
	 * Assigned only in modes 2 and 3; in mode 1 these buttons stay null.
	 */
	private Button businessCircleBtn, customerClassBtn;

	/**
	 * Selects the screen mode: 1 is the price table, and 2 and 3 are filtered lists. Any other
	 * value, including the default 0, sets no content view.
	 */
	private int itemId; // 对应哪一个item

	/**
	 * Dictionary code passed to DBManager to load the business-circle entries.
	 */
	private final String BUSINESS_CIRCLE = "BUSSINESS_CIRCLE";// 商圈

	UIDropDownWindow businessCircelDropDown, customerClassDropDown,categoryDropDown;
	
	private Button categoryBtn;

	private ArrayList<Map<String,Object>> listData = null;

	private final String LIST_KEY_SKU = "LIST_KEY_SKY";

	/**
	 * Key for the third column of a row; it is filled only outside mode 2, and the adapters bind
	 * only LIST_KEY_SKU.
	 */
	private final String LIST_KEY_SKU_DATA = "LIST_KEY_SKY_DATA";

	/**
	 * Holds the rows of the last query; filterData reads index 1 for the SKU text and, outside
	 * mode 2, index 2.
	 */
	private ArrayList<String[]> listAllData;

	/**
	 * queryStr is a SQL fragment starting with " and " that the DBManager queries append. The
	 * three codes hold the current drop-down picks and are null until a pick is made.
	 */
	String queryStr=null, businessCircleCode,customerClassCode,categoryCode;

	UITableView tableview;
	
	/**
	 * Index into Constant.ConValue.catagroy_code that picks the price category; it defaults to 0
	 * when the extra is missing.
	 */
	private int code;
	
	private ArrayList<Integer> listPackageId;
	
	private ArrayList<String> listPackage;

	private ArrayList<String> listOne;
	
	private ArrayList<String> listTwo;

	private ArrayList<String> listRetail;
	
	private ArrayList<String> listVolume;
	
	private ArrayList<String> listRate;

	private ArrayList<String> listSku;

	private ArrayList<String> listDen;
	
	private String default_cust_class_str;
	
	private String default_category_str;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (IS_QUIT) {
			finish();
		} else {
			ViewClickListener listener = new ViewClickListener();
			itemId = this.getIntent().getIntExtra("itemId", 0);
			code = this.getIntent().getIntExtra("code", 0);
			
			default_cust_class_str = getResources().getString(R.string.product_saleItem_customer_class);
			default_category_str = getResources().getString(R.string.product_saleItem_category);
			
			// Modes 2 and 3 use different layouts but both need the business-circle drop-down,
			// while mode 1 loads its price table right away.
			if (itemId == 2) {
				setContentView(R.layout.sales_item_list);
				businessCircleBtn = (Button) findViewById(R.id.businessCircleBtn);
				businessCircleBtn.setOnClickListener(listener);
				initBusinessCircle();
			} else if (itemId == 3) {
				setContentView(R.layout.sales_item_lists);
				businessCircleBtn = (Button) findViewById(R.id.businessCircleBtn);
				businessCircleBtn.setOnClickListener(listener);
				initBusinessCircle();
			} else if(itemId == 1){
				setContentView(R.layout.price_item_list);
				tableview = (UITableView) this.findViewById(R.id.tableView);
				initProductPriceData();
			}
			
			// The customer-class window is not built here because it depends on a chosen business
			// circle; ViewClickListener builds it on the first tap.
			if(itemId == 2 || itemId == 3){
				customerClassBtn = (Button) findViewById(R.id.customerClass);
				customerClassBtn.setOnClickListener(listener);
				
				categoryBtn = (Button) findViewById(R.id.categoryBtn);
				categoryBtn.setOnClickListener(listener);
				initCategory();
			}

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		//判断是否需要退出
		if (IS_QUIT) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//判断是否需要退出
		if (IS_QUIT) {
			finish();
		}
	}
	
	
	/**
	 * 商圈初始化
	 */
	private void initBusinessCircle() {

		// Each dictionary row supplies its code from column 0 and its title from column 1.
		businessCircelDropDown = new UIDropDownWindow(SalesItems.this);

		// Every item gets a listener bound to this window, which is how ItemClickListener knows
		// which drop-down fired.
		ItemClickListener icl = new ItemClickListener(businessCircelDropDown);

		SQLiteCursor cursor = DBManager.getDictionaryItemsByCode(BUSINESS_CIRCLE);

		while (cursor.moveToNext()) {
			String name = cursor.getString(1);
			String code = cursor.getString(0);
			DropDownItem ddi = new DropDownItem(null, name, code, icl);
			businessCircelDropDown.addDropDownItem(ddi, R.layout.cus_ui_drop_item, R.id.view_icon, R.id.view_title);
		}
		cursor.close();

	}

	/**
	 * 客户形态初始化，需先选择商圈
	 */
	private void initCustomerClass() {
		// Without a selected circle nothing is built and customerClassDropDown stays null, so the
		// click handler shows nothing and retries on the next tap.
		if(businessCircelDropDown.getCurSelectedItem() != null){
			customerClassDropDown = new UIDropDownWindow(SalesItems.this);
			ItemClickListener icl = new ItemClickListener(customerClassDropDown);
			String businessLevel = businessCircelDropDown.getCurSelectedItem().getCode();
			SQLiteCursor cursor = DBManager.getCustomerClassByBusinessCircleLevel(businessLevel);
			while (cursor.moveToNext()) {
				String code = cursor.getString(0);
				String name = cursor.getString(1);
				// 客户属性
				String customer_flag = cursor.getString(2);
				String default_flag = GlobalInfo.getGlobalInfo().getCurrentUser().customerFlag;
				// In mode 3, only rows whose flag column equals the current user's customerFlag
				// are kept; for example, with a user flag of "A", a row flagged "B" is skipped.
				if (itemId == 3
						&& !customer_flag.equals(default_flag)) {
					continue;
				}
				DropDownItem ddi = new DropDownItem(null, name, code, icl);
				customerClassDropDown.addDropDownItem(ddi, R.layout.cus_ui_drop_item,
						R.id.view_icon, R.id.view_title);
			}
			cursor.close();
		}
	}

	/**
	 * 客户形态初始化
	 */
	@SuppressWarnings("unused")
	private void initCustomerClasses() {
		customerClassDropDown = new UIDropDownWindow(SalesItems.this);
		ItemClickListener icl = new ItemClickListener(customerClassDropDown);
		String ACCOUNT_INFO = "accountInfo";
		// Reads CustomerFlag from the private "accountInfo" preferences and loads the classes for
		// that flag rather than by business circle.
		SharedPreferences share = getSharedPreferences(ACCOUNT_INFO,
				Activity.MODE_PRIVATE);
		String customerFlag = share.getString("CustomerFlag", null);
		SQLiteCursor cursor = DBManager.getCustomerClassNeed(customerFlag);
		while (cursor.moveToNext()) {
			String code = cursor.getString(0);
			String name = cursor.getString(1);
			DropDownItem ddi = new DropDownItem(null, name, code, icl);
			customerClassDropDown.addDropDownItem(ddi, R.layout.cus_ui_drop_item,
					R.id.view_icon, R.id.view_title);
		}
		cursor.close();
	}

	/**
	 * 冰箱初始化
	 */
	@SuppressWarnings("unused")
	private void initFridge() {
		categoryDropDown = new UIDropDownWindow(SalesItems.this);
		ItemClickListener icl = new ItemClickListener(categoryDropDown);
		String[] values = { "有", "无" };
		for (int i = 0; i < values.length; i++) {
			// The two items get the loop indices "0" and "1" as codes. Because this method assigns
			// categoryDropDown, calling it replaces the category window.
			DropDownItem ddi = new DropDownItem(null, values[i], i + "", icl);
			categoryDropDown.addDropDownItem(ddi, R.layout.cus_ui_drop_item,
					R.id.view_icon, R.id.view_title);
		}
	}
	
	/**
	 * 品类初始化
	 */
	private void initCategory(){
		categoryDropDown = new UIDropDownWindow(this);
		ItemClickListener icl = new ItemClickListener(categoryDropDown);
		SQLiteCursor cursor = DBManager.getCategoryList();
		// A leading item with code "-1" lets the user clear the category filter, since
		// ItemClickListener drops the category clause for any code ending in "-1".
		DropDownItem ddi = new DropDownItem(null, "全部", "-1", icl);
		categoryDropDown.addDropDownItem(ddi, R.layout.cus_ui_drop_item,R.id.view_icon, R.id.view_title);
		while(cursor.moveToNext()){
			String code = cursor.getString(0);
			String name = cursor.getString(1);
			DropDownItem categoryItem = new DropDownItem(null, name, code, icl);
			categoryDropDown.addDropDownItem(categoryItem, R.layout.cus_ui_drop_item, R.id.view_icon, R.id.view_title);
		}
		cursor.close();
	}
	

	/**
	 * 必销品种表格数据
	 */
	private void initListViewDatas() {
		System.out.println(queryStr);
		SQLiteCursor cursor = DBManager.getMasterSales(queryStr);
		listAllData = new ArrayList<String[]>();
		// A null cursor leaves listAllData empty, so the list is cleared rather than left showing
		// old rows.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Cursor columns 0 and 1 are stored swapped: column 1 goes to index 0 and column 0
				// to index 1, so filterData's psa[1] is the cursor's column 0.
				String[] data = { cursor.getString(1), cursor.getString(0), cursor.getString(2), cursor.getString(3)};
				listAllData.add(data);
			}
			cursor.close();
		}
		filterData(false);
	}
	
	/**
	 * 分销品种表格数据
	 */
	private void initListViewData() {
		SQLiteCursor cursor = DBManager.getAvailableSales(queryStr);
		listAllData = new ArrayList<String[]>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Rows hold only two entries, which is enough because this method runs only in
				// mode 2, where filterData never reads index 2.
				String[] data = { cursor.getString(1), cursor.getString(0) };
				listAllData.add(data);
			}
			cursor.close();
		}
		filterData(false);
	}
	
	/**
	 *  初始化产品价格
	 */
	private void initProductPriceData(){
		listPackageId = new ArrayList<Integer>();
		listPackage = new ArrayList<String>();
		listOne = new ArrayList<String>();
		listTwo= new ArrayList<String>();
		listRetail = new ArrayList<String>();
		listVolume = new ArrayList<String>();
		listRate = new ArrayList<String>();
		
		String[] table_header_array = getResources().getStringArray(R.array.product_price_table_head);
		ArrayList<String> tableHeader = new ArrayList<String>();
		for (String d:table_header_array) {
			tableHeader.add(d);
		}
		UITableData tableData = new UITableData(tableHeader);
		// code must be a valid index into catagroy_code; otherwise this line throws
		// ArrayIndexOutOfBoundsException.
		SQLiteCursor cursor = DBHelper.getCategoryPrice(Constant.ConValue.catagroy_code[code]);//获取新货号
		UIRowValue[] rows;
		if(cursor != null){
			// The array is sized from getCount, so rows[i++] fills it exactly, in cursor order.
			rows = new UIRowValue[cursor.getCount()];
			int i = 0;
			while(cursor.moveToNext()) {   
				String desc = cursor.getString(0);//包装			
				double second_stage_case_price = cursor.getDouble(1);//	一级第一	供货价
				double first_stage_case_price = cursor.getDouble(2);//	一级第一	代理商收购价
				int package_id = cursor.getInt(3);//商品唯一标识
				double piece_price = cursor.getDouble(4);//	零售价
				double first_stage_profit = cursor.getDouble(5);
				double first_stage_profit_margin = cursor.getDouble(6);
				// Each row is keyed by package_id and has six cells: description, cursor column 1,
				// column 2, retail price, profit, and margin with "%" appended (a margin of 12.5
				// shows as "12.5%").
				UIRowValue row = new UIRowValue(package_id,new String[] {desc,String.valueOf(second_stage_case_price),String.valueOf(first_stage_case_price),
						String.valueOf(piece_price),String.valueOf(first_stage_profit),first_stage_profit_margin +"%"});
				rows[i++] = row;
			}
			tableData.setRowValues(rows);
			// The data, header background and column-line setting are all applied before
			// initComponent is called.
			tableview.getTableView().setTableData(tableData);
			tableview.getTableView().setTableHeadBgResId(R.drawable.tb_list_head_bg);
			tableview.getTableView().setNeedDrawColLine(false);
			tableview.getTableView().initComponent();
			// With a null cursor, the table is never given data or initialized.
			cursor.close();
		}
	}
	
	
	private void filterData(boolean isAll) {
		// One listData instance is kept and cleared on each reload, and a new MySimpleAdapter is
		// set over it every time.
		if (listData == null) {
			listData = new ArrayList<Map<String,Object>>();
		} else {
			listData.clear();
		}

		for (String[] psa : listAllData) {

			Map<String, Object> map = new HashMap<String, Object>();

			// In mode 2 each map holds only the SKU text; otherwise it also holds index 2 of the
			// row.
			if (itemId == 2){
				map.put(LIST_KEY_SKU, psa[1]);
				listData.add(map);
			}else{
				map.put(LIST_KEY_SKU, psa[1]);
				map.put(LIST_KEY_SKU_DATA, psa[2]);
				listData.add(map);
			}
		}
		// Both adapters bind only LIST_KEY_SKU to R.id.skuName and differ only in their row
		// layout.
		if (itemId == 2) {
			MySimpleAdapter listAdapter = new MySimpleAdapter(
					SalesItems.this,
					listData,
					R.layout.available_sales_list_item,
					new String[] { 	LIST_KEY_SKU },
					new int[] {R.id.skuName});
			setListAdapter(listAdapter);
		}  else {
			MySimpleAdapter listAdapter = new MySimpleAdapter(
					SalesItems.this,
					listData,
					R.layout.must_sales_list_item,
					new String[] { 	LIST_KEY_SKU },
					new int[] {R.id.skuName});
			setListAdapter(listAdapter);
		}
	}

	/**
	 * 按钮事件
	 */
	private class ViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.businessCircleBtn:
				businessCircelDropDown.show(businessCircleBtn);
				break;
			case R.id.customerClass:
				// 客户形态事件
				if (customerClassDropDown == null) {
					initCustomerClass();
				}
				if(customerClassDropDown != null)
					customerClassDropDown.show(customerClassBtn);
				break;
			case R.id.categoryBtn:
				categoryDropDown.show(categoryBtn);
				break;
			}
		}
	}

	/**
	 * 下拉列表项目点击事件
	 */
	public class ItemClickListener implements View.OnClickListener {

		/**
		 * The window that owns this listener's items, compared by reference to decide which filter
		 * changed.
		 */
		private UIDropDownWindow sender;

		public ItemClickListener(UIDropDownWindow sender) {
			this.sender = sender;
		}

		@Override
		public void onClick(View v) {
			// The tapped view's tag carries its DropDownItem, whose title is copied onto the
			// matching button.
			DropDownItem item = (DropDownItem) v.getTag();
			if (sender == businessCircelDropDown) {//商圈切换
				businessCircleBtn.setText(item.getTitle());
				// Changing the circle resets the customer class window, button text and code but
				// does not refresh the list. The refresh waits for the next customer class or category
				// pick.
				if(customerClassDropDown != null){
					customerClassDropDown.clean();
					customerClassDropDown = null;
				}
				customerClassBtn.setText("客户形态");
				customerClassCode = null;
				businessCircleCode = businessCircelDropDown.getCurSelectedItem().getCode();
			} else {
				if (sender == customerClassDropDown) {//客户形态
					customerClassBtn.setText(item.getTitle());
					customerClassCode = customerClassDropDown.getCurSelectedItem().getCode();
				}else if(sender == categoryDropDown){//品类
					categoryBtn.setText(item.getTitle());
					categoryCode = categoryDropDown.getCurSelectedItem().getCode();
				}
				// 进行列表刷新
				if (customerClassCode != null) {
					queryStr = "";
					// Example: class "C1", circle "B2" and category "7" give " and
					// cust_class_code='C1' and bussinessCircleID='B2'  and category_code=7", with
					// the category value left unquoted.
					queryStr += " and cust_class_code='"+ customerClassCode +"' " + "and bussinessCircleID='"+businessCircleCode+"' ";
					// Any code ending in "-1", such as the leading category item's "-1", leaves
					// the category unrestricted.
					if(categoryCode != null && !categoryCode.endsWith("-1"))
						queryStr += " and category_code=" +categoryCode ;
					// Mode 2 reloads through getAvailableSales and mode 3 through getMasterSales;
					// other modes do not reach this point because they build no drop-downs.
					if (itemId == 2) {
						initListViewData();
					} else if (itemId == 3) {
						initListViewDatas();
					} 
				}
			}
		}
	}

	public class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);
			// Rows alternate backgrounds by position: position 0 gets the tint, 1 is white, 2 is
			// tinted again. The color is set on every call, so recycled views never keep a stale
			// stripe.
			if (position % 2 != 0) {
				view.setBackgroundColor(Color.WHITE);
			} else {
				view.setBackgroundColor(Color.parseColor("#f1ffff"));
			}
			return view;
		}
	}

	/**
	 * Serves one of two modes based on the enclosing itemId: mode 3 reads listSku and listDen, and
	 * mode 1 reads the six price lists. Each constructor sets only the lists for its own mode.
	 */
	public class ArrayAdapter extends BaseAdapter {

		private Context context;

		private ArrayList<String> listDen;
		
		private ArrayList<String> listPackage;

		private ArrayList<String> listRetail;
		
		private ArrayList<String> listOne;
		
		private ArrayList<String> listTwo;
		
		private ArrayList<String> listRate;

		private ArrayList<String> listSku;
		
		private ArrayList<String> listVolume;

		public ArrayAdapter(Context context, ArrayList<String> listSku, ArrayList<String> listDen) {
			this.listDen = listDen;
			this.listSku = listSku;
			this.context = context;
		}
		//商品价格
		public ArrayAdapter(Context context, ArrayList<String> listPackage, ArrayList<String> listOne, ArrayList<String> listTwo, ArrayList<String> listRetail,
				ArrayList<String> listVolume, ArrayList<String> listRate) {
			this.context = context;
			this.listPackage = listPackage;
			this.listRate = listRate;
			this.listVolume = listVolume;
			this.listTwo = listTwo;
			this.listRetail = listRetail;
			this.listOne = listOne;
		}

		@Override
		public int getCount() {
			// Any other itemId returns a count of 0, so the list never asks getView for rows.
			int j = 0;
			if (itemId == 3) {
				j = listSku.size();
			} else if (itemId == 1) {
				j = listPackage.size();
			}
			return j;
		}

		@Override
		public Object getItem(int position) {

			Object obj = null;
			if (itemId == 3) {
				obj = listSku.get(position);
			} else if (itemId == 1) {
				obj = listPackage.get(position);
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			LayoutInflater lai = LayoutInflater.from(context);

			// A new view is inflated with the layout for the current mode and caches its text
			// views in a ViewHolder tag; recycled views reuse that tag instead of looking the
			// views up again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				if (itemId == 3) {
					convertView = lai.inflate(R.layout.master_sales_list_item,
							null);
					viewHolder.txtSku = (TextView) convertView.findViewById(R.id.skuName);
					viewHolder.txtDen = (TextView) convertView.findViewById(R.id.txtDen);
				} else if (itemId == 1) {
					convertView = lai.inflate(R.layout.price_sales_list_item,
							null);
					viewHolder.txtPackage = (TextView) convertView.findViewById(R.id.txtpackage);
					viewHolder.txtOne = (TextView) convertView.findViewById(R.id.txtone);
					viewHolder.txtTwo = (TextView) convertView.findViewById(R.id.txttwo);
					viewHolder.txtRate = (TextView) convertView.findViewById(R.id.txtrate);
					viewHolder.txtRetail = (TextView) convertView.findViewById(R.id.txtretail);
					viewHolder.txtVolume = (TextView) convertView.findViewById(R.id.txtvolume);
				}
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (itemId == 3) {
				viewHolder.txtSku.setText(listSku.get(position));
				viewHolder.txtDen.setText(listDen.get(position));
			} else if (itemId == 1) {
				viewHolder.txtPackage.setText(listPackage.get(position));
				viewHolder.txtOne.setText(listOne.get(position));
				viewHolder.txtTwo.setText(listTwo.get(position));
				viewHolder.txtRate.setText(listRate.get(position));
				viewHolder.txtRetail.setText(listRetail.get(position));
				viewHolder.txtVolume.setText(listVolume.get(position));
			}
			// Uses the same alternating stripe as MySimpleAdapter: odd positions white, even
			// positions tinted.
			if (position % 2 != 0) {
				convertView.setBackgroundColor(Color.WHITE);
			} else {
				convertView.setBackgroundColor(Color.parseColor("#f1ffff"));
			}
			return convertView;
		}

		/**
		 * Only the fields for the current mode are assigned; the others stay null.
		 */
		class ViewHolder {
			// 品牌（必销品种）
			private TextView txtSku;
			// 机种（必销品种）
			private TextView txtDen;
			private TextView txtPackage;
			private TextView txtOne;
			private TextView txtTwo;
			private TextView txtRetail;
			private TextView txtVolume;
			private TextView txtRate;
		}
	}

}

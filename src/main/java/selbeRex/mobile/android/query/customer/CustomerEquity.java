/*
 * Lists customers with an asset summary per row and lets the user narrow the list by customer
 * class and fridge model through two dropdowns. Each dropdown item carries a code that its button
 * keeps as its tag. Picking an item rebuilds a where-clause from both buttons, requeries DBHelper
 * and installs a new cursor adapter. The binder stores each customer's CODE in the call_flag
 * view's tag. getView uses that tag to fetch asset counts, and onListItemClick passes it as a
 * numeric id to CustomerEquityDetails.
 */
package selbeRex.mobile.android.query.customer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseListActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.smartPhone.R;

import java.util.List;

import ui.dropdownlist.DropDownItem;
import ui.dropdownlist.UIDropDownWindow;

public class CustomerEquity extends BaseListActivity {

	private final static String TAG = "CustomerEquity";
	private Button classBtn;

	private Button fridgeBtn;

	UIDropDownWindow classDropDown;

	UIDropDownWindow fridgeDropDown;

	/**
	 * Current result cursor; it is replaced on every filter change and handed to
	 * startManagingCursor in displayCursor.
	 */
	SQLiteCursor cursor;

	String queryCon;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(IS_QUIT){
			finish();
		}else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.customerequity);
	
			classBtn = (Button) findViewById(R.id.customerClassBtn);
			fridgeBtn = (Button) findViewById(R.id.fridgeBtn);
	
			
			fridgeBtn.setText("冰箱型号");
			// "-1" is the sentinel tag that getQueryCondition skips, so the fridge filter starts
			// off.
			fridgeBtn.setTag("-1");
	
			initClassDropdownList();
			initFridgeDropdownList();
	
			classBtn.setOnClickListener(listener);
			fridgeBtn.setOnClickListener(listener);
			
			// The first query gets an empty condition instead of getQueryCondition, so neither
			// button filters the initial list.
			queryCon = new String();
			cursor = DBHelper.queryCustomerAssetByCon(queryCon);
			displayCursor(cursor);
			
		}
	}

	private void initClassDropdownList() {
		if (classDropDown == null) {
			classDropDown = new UIDropDownWindow(this);
		}
		List<ItemInfo> classListItem = CustomerManagementUtils.getAllClassInfo(
				GlobalInfo.getGlobalInfo().getCurrentUser().customerFlag, true);
		if (classListItem == null) {
			return;
		}
		// One listener is shared by all items of a dropdown; it tells the two dropdowns apart by
		// comparing its sender with the fields.
		ItemClickListener itemListener = new ItemClickListener(classDropDown);
		for (ItemInfo item : classListItem) {
			DropDownItem dropdownItem = new DropDownItem(null, item.getText(),
					item.getCode(), itemListener);
			classDropDown.addDropDownItem(dropdownItem,
					R.layout.cus_ui_drop_item, R.id.view_icon,
					R.id.view_title);
		}
	}

	private void initFridgeDropdownList() {
		if (fridgeDropDown == null) {
			fridgeDropDown = new UIDropDownWindow(this);
		}
		List<ItemInfo> classListItem = CustomerManagementUtils
				.getHasFridgeInfo(false);
		ItemClickListener itemListener = new ItemClickListener(fridgeDropDown);
		// The entry prepended here has code "-1", so picking it clears the fridge filter, because
		// getQueryCondition ignores that tag.
		DropDownItem dropdownItem = new DropDownItem(null, "全部", "-1",
				itemListener);
		fridgeDropDown.addDropDownItem(dropdownItem,
				R.layout.cus_ui_drop_item, R.id.view_icon, R.id.view_title);
		for (ItemInfo item : classListItem) {
			DropDownItem dropdownItem1 = new DropDownItem(null, item.getText(),
					item.getCode(), itemListener);
			fridgeDropDown.addDropDownItem(dropdownItem1,
					R.layout.cus_ui_drop_item, R.id.view_icon,
					R.id.view_title);
		}
	}

	/**
	 * A filter is added only when its button label differs from the default resource text and its
	 * tag is not "-1".
	 */
	private String getQueryCondition() {
		StringBuffer con = new StringBuffer();
		String staticClassStr = getString(R.string.static_class_text);
		String staticFridgeStr = getString(R.string.static_fridge_text);
		String defaultTag = "-1";
		// "1=1" lets every later clause start with " and ", so either filter can be appended
		// alone.
		con.append(" where 1=1 ");
		
		if (!classBtn.getText().equals(staticClassStr)) {
			if (!classBtn.getTag().equals(defaultTag)) {
				// The class code is quoted as text, e.g. tag A1 gives " where 1=1  and
				// CUST_CLASS_CODE='A1'".
				con.append(" and CUST_CLASS_CODE='" + classBtn.getTag() + "'");
			}
		}
		if (!fridgeBtn.getText().equals(staticFridgeStr)) {
			if (!fridgeBtn.getTag().equals(defaultTag)) {
				String hasFridgeCode = fridgeBtn.getTag().toString();
				// The model code is appended unquoted, e.g. tag 3 gives " and   model=3".
				con.append(" and   model=" + hasFridgeCode);
			}
		}
		return con.toString();
	}
	

	private void displayCursor(SQLiteCursor cursor) {
		if (cursor != null) {
			Log.v("cursor num ", String.valueOf(cursor.getCount()));
			startManagingCursor(cursor);
			SimpleCursorAdapter cursorAdapter = new MyAdapter(this,// Context.
					R.layout.customer_equity_list_item,
					cursor,
					new String[] { "NAME",
							"ADDRESS_LINE",
							"CUST_CLASS_NAME",
							"CODE" },
					// columns that map for grid
					new int[] { R.id.customer_name, R.id.customer_detail,
							R.id.cust_class_code, R.id.call_flag }); // 左边id选取了对应视图中每个内容的位置ID
			cursorAdapter.setViewBinder(new MyViewBinder());
			setListAdapter(cursorAdapter);
		}
	}

	/**
	 * Binds every column itself and returns true, so SimpleCursorAdapter's default text binding
	 * never runs; null columns become empty strings.
	 */
	private class MyViewBinder implements SimpleCursorAdapter.ViewBinder {
		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			String value;
			if (cursor.getString(columnIndex) == null) {
				value = "";
			} else {
				value = cursor.getString(columnIndex);
			}

			switch (view.getId()) {
			case R.id.customer_name:
				((TextView) view).setText(value);
				break;
			case R.id.cust_class_code:
				((TextView) view).setText(value);
				break;
			case R.id.customer_detail:
				((TextView) view).setText(value);
				break;
			// CODE goes into the tag rather than visible text; MyAdapter.getView and
			// onListItemClick read it back from there.
			case R.id.call_flag:
				view.setTag(value);
				break;
			}
			return true;
		}
	}
	
	class MyAdapter extends SimpleCursorAdapter{

		public MyAdapter(Context context, int layout, Cursor c, String[] from,
				int[] to) {
			super(context, layout, c, from, to);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// super.getView must run first, because it triggers MyViewBinder, which sets the
			// call_flag tag read below.
			view = super.getView(position, convertView, parent);
			String id_str;
			if(view!=null){
				if(view.findViewById(R.id.call_flag).getTag()==null){
					id_str="";
				}else{
					id_str = view.findViewById(R.id.call_flag).getTag().toString();
				}
				if(!"".equals(id_str)){
					SQLiteCursor equityCursor = DBHelper.getCustomerAsset(id_str);
					
					String equitSql = generateAssetString(equityCursor);
					TextView equity = (TextView)view.findViewById(R.id.equity);
					equity.setText(equitSql);
				}
			}
			
			return view;
		}
		
		/**
		 * Turns rows of (count, model) into one line, e.g. rows (2,"1000") and (1,"700") give the
		 * fixed prefix followed by "1000:2台 700:1台 ". Zero rows give an empty string, and a null
		 * cursor gives a fixed label; the cursor is closed here.
		 */
		private String generateAssetString(SQLiteCursor equityCursor){
			String s;
			if(equityCursor!=null){
				StringBuffer sb = new StringBuffer();
				if(equityCursor.getCount()>0){
					sb.append("冰箱  ");
					while(equityCursor.moveToNext()){
						String count = equityCursor.getString(0);
						String type = equityCursor.getString(1);
						sb.append(type + ":" + count + "台 ");
					}
				}
				equityCursor.close();
				s = sb.toString();
			}else{
				s = "资        产：";
			}
			return s;
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.customerClassBtn:

				classDropDown.show(v);
				break;

			case R.id.fridgeBtn:

				fridgeDropDown.show(v);
				break;

			}

		}
	};

	/**
	 * Handles a pick in either dropdown; sender is compared by identity to decide which button
	 * takes the item's title and code.
	 */
	public class ItemClickListener implements View.OnClickListener {

		private UIDropDownWindow sender;

		public ItemClickListener(UIDropDownWindow sender) {
			this.sender = sender;
		}

		@Override
		public void onClick(View v) {
			DropDownItem item = (DropDownItem) v.getTag();
			if (sender == classDropDown) {
				classBtn.setText(item.getTitle());
				classBtn.setTag(item.getCode());

			} else if (sender == fridgeDropDown) {

				fridgeBtn.setText(item.getTitle());
				fridgeBtn.setTag(item.getCode());

			}
			// Both filters are rebuilt together, so changing one keeps the other, and a new cursor
			// and adapter replace the old ones.
			queryCon = getQueryCondition();
			cursor = DBHelper.queryCustomerAssetByCon(queryCon);
			displayCursor(cursor);
		}

	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.v("TAG","position = "+position + " id = "+id);
       Intent intent = new Intent(this,CustomerEquityDetails.class);
       String s ;
       if(v.findViewById(R.id.call_flag).getTag()==null){
    	   s="";
       }else{
       	s =  v.findViewById(R.id.call_flag).getTag().toString();
       }
       if(!"".equals(s)){
       // The tag must be a numeric code, since Long.parseLong throws NumberFormatException
       // otherwise; rows without a code open nothing.
       long customer_id = Long.parseLong(s);
       intent.putExtra(CustomerEquityDetails.SELECTED_CUSTOMER_ID, customer_id);
       startActivity(intent);
       }
	}

}

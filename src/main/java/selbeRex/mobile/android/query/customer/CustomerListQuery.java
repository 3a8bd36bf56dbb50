/*
 * Lists customers in a ListView with the same three filters as the map view: weekday route,
 * customer class and fridge presence. Picking a drop-down item stores its title and code on the
 * matching button, and getQueryCondition turns the three codes into a WHERE clause. displayCursor
 * then binds the new cursor through a SimpleCursorAdapter. VisitListViewBinder writes four text
 * columns and keeps the CODE column as a tag on the call_flag view, and onListItemClick parses
 * that tag into the customer_id extra for CustomerDetails2.
 */
package selbeRex.mobile.android.query.customer;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

public class CustomerListQuery extends BaseListActivity 
{
	private static final String TAG = "CustomerListQuery";
	
	private Button weekBtn;
	private Button classBtn;
	private Button fridgeBtn;
	
	UIDropDownWindow weekDropDown;
	UIDropDownWindow classDropDown;
	UIDropDownWindow fridgeDropDown;
	
	SQLiteCursor cursor;
	String queryCon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
    	// When the shared quit flag is set, the activity finishes at once and no views or queries
    	// are set up.
    	if(IS_QUIT )
    		finish();
    	else{
			
			
			Log.v(TAG, "this is on created");
			// Requested before setContentView, as Android requires for window features.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.customerlistquery);
			weekBtn = (Button)this.findViewById(R.id.weekBtn);
			classBtn = (Button)this.findViewById(R.id.customerClassBtn);
			fridgeBtn = (Button)this.findViewById(R.id.fridgeBtn);
			// The first load uses an empty condition, before any filter has been picked.
			queryCon = new String();
			initWeekDrowdownList();
			initClassDrowdownList();
			initFridgeDrowdownList();
			weekBtn.setOnClickListener(listener);
			classBtn.setOnClickListener(listener);
			fridgeBtn.setOnClickListener(listener);
			//init Data..
			cursor = DBHelper.queryCustomerByCon(queryCon);
			displayCursor(cursor);
    	}
	}
	
	private void initWeekDrowdownList()
    {
    	if (weekDropDown == null)
    	{
    		weekDropDown = new UIDropDownWindow(this);
    	}
    	
    	// Each weekday item's code goes into the button tag when chosen; getQueryCondition appends
    	// it unquoted as the ROUTE_NUMBER value.
    	List<ItemInfo> weekListItem = CustomerManagementUtils.getShowWeekdays(true);
    	ItemClickListener itemListener = new ItemClickListener(weekDropDown);
    	for (ItemInfo item : weekListItem)
    	{
    		DropDownItem dropdownItem = new DropDownItem(null, item.getText(), item.getCode(), itemListener);
    		weekDropDown.addDropDownItem(dropdownItem, R.layout.cus_ui_drop_item, R.id.view_icon, R.id.view_title);
    	}
    }
    
    private void initClassDrowdownList()
    {
    	if (classDropDown == null)
    	{
    		classDropDown = new UIDropDownWindow(this);
    	}
    	
    	// Depends on the current user's customerFlag; a null list leaves the drop-down empty.
    	List<ItemInfo> classListItem = CustomerManagementUtils.getAllClassInfo(GlobalInfo.getGlobalInfo().getCurrentUser().customerFlag,true);
    	if(classListItem!=null){
    		ItemClickListener itemListener = new ItemClickListener(classDropDown);
    		
    		for (ItemInfo item : classListItem)
    		{
    			DropDownItem dropdownItem = new DropDownItem(null, item.getText(), item.getCode(), itemListener);
    			classDropDown.addDropDownItem(dropdownItem, R.layout.cus_ui_drop_item, R.id.view_icon, R.id.view_title);
    		}
    	}
    }
    
    private void initFridgeDrowdownList()
    {
    	if (fridgeDropDown == null)
    	{
    		fridgeDropDown = new UIDropDownWindow(this);
    	}
    	
    	CustomerManagementUtils.getHasFridgeInfo(false);
    	ItemClickListener itemListener = new ItemClickListener(fridgeDropDown);
    	String[] text={"无","有"};
    	
    	// The all item carries code -1, which getQueryCondition treats as no filter. The two
    	// labels get codes 0 and 1 from their array positions, and code 0 selects customers with
    	// no assetcustomer row.
    	DropDownItem dropdownItem = new DropDownItem(null, "全部", String.valueOf(-1), itemListener);
    	fridgeDropDown.addDropDownItem(dropdownItem, R.layout.cus_ui_drop_item, R.id.view_icon, R.id.view_title);
    	
    	for(int i=0;i<text.length;i++)
    	{
    		DropDownItem dropdownItem1 = new DropDownItem(null, text[i], String.valueOf(i), itemListener);
    		fridgeDropDown.addDropDownItem(dropdownItem1, R.layout.cus_ui_drop_item, R.id.view_icon, R.id.view_title);
    	}
    }
    
    /**
     * Shared by all three drop-downs; the sender is matched by identity to choose which button
     * receives the title and code, and then the list is queried again with all three filters.
     */
    public class ItemClickListener implements View.OnClickListener
	{
		private UIDropDownWindow sender;
		
		public ItemClickListener(UIDropDownWindow sender)
		{
			this.sender = sender;
		}

		@Override
		public void onClick(View v)
		{
			DropDownItem item = (DropDownItem) v.getTag();
			if (sender == weekDropDown)
			{
				weekBtn.setText(item.getTitle());
				weekBtn.setTag(item.getCode());
			}
			else if (sender == classDropDown)
			{
				classBtn.setText(item.getTitle());
				classBtn.setTag(item.getCode());
			}
			else if (sender == fridgeDropDown)
			{
				fridgeBtn.setText(item.getTitle());
				fridgeBtn.setTag(item.getCode());
			}
			queryCon = getQueryCondition();
			cursor = DBHelper.queryCustomerByCon(queryCon);
			displayCursor(cursor);
		}
	}
    
    private View.OnClickListener listener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
	        switch (v.getId())
	        {
	        	case R.id.weekBtn:
	        		weekDropDown.show(v);
					break;
					
	        	case R.id.customerClassBtn:
	        		classDropDown.show(v);
					break;
					
	        	case R.id.fridgeBtn:
	        		fridgeDropDown.show(v);
					break;
					
	        	default:
	        		break;
			}		
		}
	};
	
	/**
	 * Uses the same rules as the map view: a filter is skipped while its button still shows the
	 * placeholder text or carries tag -1. Example: with only the fridge set to code 0, the result
	 * is where 1=1 and _id not in (select CUSTOMERID from assetcustomer).
	 */
	private String getQueryCondition(){
		StringBuffer con = new StringBuffer();
		String staticWeekStr = getString(R.string.static_week_text);
		String staticClassStr = getString(R.string.static_class_text);
		String staticFridgeStr = getString(R.string.static_fridge_text);
		String defaultTag = "-1";
		con.append(" where 1=1 ");
		if (!weekBtn.getText().equals(staticWeekStr) && !weekBtn.getTag().equals(defaultTag)) {
			con.append(" and  ROUTE_NUMBER=").append(weekBtn.getTag());
		}
		if (!classBtn.getText().equals(staticClassStr) && !classBtn.getTag().equals(defaultTag)) {
			// Quotes in the class code are doubled so the value stays a single SQL literal.
			con.append(" and CUST_CLASS_CODE='"+classBtn.getTag().toString().replace("'", "''")+"'");
		}
		if (!fridgeBtn.getText().equals(staticFridgeStr) && !fridgeBtn.getTag().equals(defaultTag)) {
			if(fridgeBtn.getTag().toString().equals("0"))//0 表示无冰柜
				con.append(" and  _id not in (select CUSTOMERID from assetcustomer)");
			else
				con.append(" and  _id in (select CUSTOMERID from assetcustomer)");
		}
		return con.toString();
	}
	
	/**
	 * startManagingCursor hands the cursor's lifecycle to the activity, so it is not closed here.
	 * The five column names map by position onto the five view ids. A null cursor leaves the
	 * current adapter in place.
	 */
	private void displayCursor(SQLiteCursor cursor){
		if(cursor != null){
			Log.v("cursor num ", cursor.getCount()+"");
			startManagingCursor(cursor);
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,R.layout.customer_list_item, cursor, new String[]{"NAME", "ADDRESS_LINE", "TELEPHONE", "CUST_CLASS_NAME", "CODE"}, new int[]{R.id.customer_name, R.id.customer_detail, R.id.telephone, R.id.cust_class_code,R.id.call_flag});
			adapter.setViewBinder(new VisitListViewBinder());
			this.setListAdapter(adapter);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.v("TAG","position = "+position+" id = "+id);
		Intent intent = new Intent(this,CustomerDetails2.class);
		// The customer id comes from the tag that VisitListViewBinder set on call_flag, not from
		// the id argument. The CODE value must be a decimal integer string, or Long.parseLong
		// throws NumberFormatException.
		String customer_id = v.findViewById(R.id.call_flag).getTag().toString();
		Log.v("TAG",customer_id);
		intent.putExtra("customer_id", Long.parseLong(customer_id));
		startActivity(intent);
	}
	
	/**
	 * Null column values become an empty string. CODE is stored as the call_flag tag rather than
	 * shown, and the other four views get the text. Returning true for every view tells the
	 * adapter the binding is handled, so views with unlisted ids are left unchanged.
	 */
	private class VisitListViewBinder implements SimpleCursorAdapter.ViewBinder{

		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			String str;
			if(cursor.getString(columnIndex) == null){
				str = "";
			} else {
				str = cursor.getString(columnIndex);
			}
			switch(view.getId()){
			case R.id.customer_name:
				((TextView)view).setText(str);
				break;
			case R.id.cust_class_code:
				((TextView)view).setText(str);
				break;
			case R.id.customer_detail:
				((TextView)view).setText(str);
				break;
			case R.id.call_flag:
				view.setTag(str);
				break;
			case R.id.telephone:
				((TextView)view).setText(str);
				break;
			default:
				break;
			}
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "this is ondestory...");
	}

}

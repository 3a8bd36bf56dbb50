/*
 * Shows the detail page of one customer whose ID arrives as the SELECTED_CUSTOMER_ID intent extra.
 * Each onStart calls initContent, which clears the row lists and fills the header text and the
 * detail list from DBHelper.getCustomerDetail. It then builds a single asset row summarising
 * equipment models through CustomerEquityCounter and displays it through MyAdapter as a
 * check-group row. Rows are title/detail maps made by addRow. The edit button opens
 * CustomerOperate with the same ID, and the back button calls onBackPressed.
 */
package selbeRex.mobile.android.query.customer;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.apis.gui.UIRoundedListView;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.query.CustomerOperate;
import selbeRex.mobile.android.query.customer.CustomerEquityDetails.RowType;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户的详细资料显示
 */
public class CustomerDetails2 extends BaseActivity{
	 /*客户编号*/
	public static final String SELECTED_CUSTOMER_ID = "customer_id";
	
	private static final String TAG = "CustomerDetails2";
	
	/**
	 * Set once in onCreate and reused by every initContent call and by the edit button.
	 */
	private long customerID;/*客户ID*/
	
	private UIRoundedListView customer_details;//详细信息列表
	
	private UIRoundedListView customer_asset;//资产列表
	
	private UIRoundedListView callReview;//上次回访记录

	/**
	 * Each entry has a "title" and a "detail" key, which are bound to R.id.title and R.id.detail.
	 */
	private List<Map<String, String>> details = new ArrayList<Map<String, String>>();
	
	private List<Map<String, String>> reviews = new ArrayList<Map<String, String>>();
	
	/**
	 * Holds at most one row, the model summary, matching the single RowType given to MyAdapter.
	 */
	private List<Map<String, String>> assetInfo = new ArrayList<Map<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(IS_QUIT){
			finish();
		}else{
			Log.v(TAG, "onCreate");
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setTheme(R.style.Theme_Default);
		    setContentView(R.layout.customer_detail2);
		    Intent intent = getIntent();	
		    // Becomes 0 when the caller omits the extra.
		    customerID = intent.getLongExtra(SELECTED_CUSTOMER_ID, 0);	  
		    //设置返回按钮的监听事件
		    ImageButton rightButton = (ImageButton)findViewById(R.id.common_back_id);
			rightButton.setOnClickListener(viewClickListener);
			//设置编辑按钮的监听事件
		    ImageButton editButton = (ImageButton)findViewById(R.id.common_edit_id);
			editButton.setVisibility(View.VISIBLE);
			editButton.setOnClickListener(modifyButtonClickListener);
			//隐藏菜单按钮
			ImageButton functionButton = (ImageButton)findViewById(R.id.common_next_id);
			functionButton.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		if(IS_QUIT){
			finish();
		}else{
			// Loading here instead of in onCreate rereads the database each time the page becomes
			// visible again, for example after returning from the edit screen.
			initContent();
		}
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		if(IS_QUIT){
			finish();
		}
	}
	
	protected void initContent(){
		//加载查询到的客户详细信息
		SQLiteCursor cursor = DBHelper.getCustomerDetail(customerID);
		// initContent runs on every onStart, so without clearing, rows from the previous visit
		// would be shown twice.
		details.clear();/*指定数据前，先清空之前的*/
		reviews.clear();
		assetInfo.clear();/*指定数据前，先清空之前的数据*/
		
		// This must come before initComponent, because details is handed over there; it also fills
		// the name, class and code header views.
		retrieveDetail(cursor);//显示信息
		customer_details = (UIRoundedListView) findViewById(R.id.customer_details_info);
		
		customer_details.initComponent((ArrayList) details, R.layout.plaintext_list_item, new String[]{
				"title", "detail"
		}, new int[]{
			R.id.title, R.id.detail
		});
		//...显示资产情况
		SQLiteCursor equityCursor = DBHelper.getCustomerEquityDetailsInfo(customerID);
		retrieveEquityDetails(equityCursor);//显示资产信息
		customer_asset = (UIRoundedListView) findViewById(R.id.customer_asset_info);
		
		// The adapter looks up types by row position, so this one entry covers only position 0,
		// and assetInfo must not grow beyond one row.
		List<RowType> rowType = new ArrayList<RowType>();
		rowType.add(RowType.checkgroup);
		MyAdapter adapter = new MyAdapter(this, assetInfo, R.layout.plaintext_list_item, new String[]{
				"title", "detail"
		}, new int[]{
			R.id.title, R.id.detail
		},rowType);
		customer_asset.setAdapter(adapter);
		
		//设置头部标题
		TextView name = (TextView)findViewById(R.id.common_title_id);
		name.setText(R.string.customer_detail_title);
	}
	
	/**
	 * 根据客户的设备资产情况（不同型号的设备及台数）
	 * @param equityCursor
	 */
	private void retrieveEquityDetails(SQLiteCursor equityCursor) {
		
		// A null cursor leaves assetInfo empty, so the asset list shows no rows.
		if(equityCursor!=null){
			CustomerEquityCounter counter = new CustomerEquityCounter();
			while(equityCursor.moveToNext()){
				/*
				CustomerEquity.C_EQUITY_MODEL_ID,		//5
				Model.MODEL_NAME,						//6
				CustomerEquity.CUSTOMER_EQUITY_QUANTITY,		//7
				*/
				int modelID = equityCursor.getInt(5);
				String modelName = equityCursor.getString(6);
				int quantity = equityCursor.getInt(7);
				counter.count(modelName,modelID,quantity);
			}
			
			// The row is added only when the counter holds something; with no equipment rows the
			// asset list stays empty.
			if(!counter.isNull()){
				addRow(getString(R.string.customer_equity_row_key_fridge_type), counter.getCounterStr(), assetInfo);
			}
			// This cursor is not managed by the activity, so it is closed here once read.
			equityCursor.close();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * 显示客户名册中的单个客户的详细信息
	 * @param cursor
	 */
	private void retrieveDetail(SQLiteCursor cursor) {
		if(cursor!=null){
			Log.v("custor", String.valueOf(cursor.getCount()));
			// Only the first row is read; a fresh cursor moves from before-first onto row 0.
			if (cursor.moveToNext()) {
				
				String code = cursor.getString(0);
				/*客户名称*/
				String name = cursor.getString(1);
				/*客户代码*/
				String id = cursor.getString(2);
				/*客户类别*/
				String classInfo = cursor.getString(3);
				((TextView)findViewById(R.id.customer_name_info)).setText(transform(name));
				((TextView)findViewById(R.id.customer_class_info)).setText("客户形态:"+transform(classInfo));
				((TextView)findViewById(R.id.customer_code_info)).setText("编        号:"+transform(id));
				/*客户地址*/
				String Address = cursor.getString(5);
				/*联系人*/
				String contactName = cursor.getString(4);
				/*电话*/
				String mobile = cursor.getString(6);
				/*补货频率*/
				String customer_frequecy = cursor.getString(7);
				
				/*数目*/
				int cutomer_dx = cursor.getInt(15);
				/*数目*/
				int customer_dt = cursor.getInt(16);
				/*数目*/
				int customer_CLJ = cursor.getInt(17);
				
				
				// The order of these addRow calls sets the order of rows on screen.
				addRow(getString(R.string.CUSTOMERDETAIL_CUSTOMER_ADDRESS), transform(Address), details);
				addRow(getString(R.string.CUSTOMERDETAIL_CUSTOMER_CONTACTER), transform(contactName), details);
				addRow(getString(R.string.CUSTOMERDETAIL_CUSTOMER_CELLPHONE), transform(mobile), details);
				addRow(getString(R.string.CUSTOMERDETAIL_CUSTOMER_CLASS), transform(classInfo), details);
				
				addRow(getString(R.string.CUSTOMERDETAIL_CUSTOMER_FREQUENCY), transform(customer_frequecy), details);
				// These int values are turned into decimal text, so transform never receives null
				// for them.
				addRow(getString(R.string.CUSTOMERDETAIL_CUSTOMER_DX), transform(String.valueOf(cutomer_dx)), details);
				addRow(getString(R.string.CUSTOMERDETAIL_CUSTOMER_DT), transform(String.valueOf(customer_dt)), details);
				addRow(getString(R.string.CUSTOMERDETAIL_CUSTOMER_DISPLAY), transform(String.valueOf(customer_CLJ)), details);
				
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}
	}
	
	
	/**
	 * 顺序是：name,value
	 * @param key
	 * @param value
	 * @param list
	 */
	private void addRow(String key,String value,List<Map<String, String>> list){
		// The keys "title" and "detail" must match the from-arrays passed to initComponent and
		// MyAdapter, or the cells stay blank.
		Map<String, String> row = new HashMap<String, String>();
		row.put("title", key);
		row.put("detail", value);
		list.add(row);
	}
	
	private String transform(String str){
		// Null becomes an empty string, so a missing phone number shows a blank detail instead of
		// reaching setText or the map as null.
		if(str==null){
			return "";
		}
		return str;
	}
	
	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// Only the back button id is handled; other ids fall through and do nothing.
			case R.id.common_back_id:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener modifyButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(CustomerDetails2.this,CustomerOperate.class);
			// The literal key equals SELECTED_CUSTOMER_ID, so the edit screen receives the same
			// customer ID.
			intent.putExtra("customer_id", customerID);
			startActivity(intent);
		}
	};
	@Override
	protected void onDestroy() {
		Log.v(TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		Log.v(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		Log.v(TAG, "onStop");
		super.onStop();
	}
	
	/**
	 * 自定义列表适配器，实现对列表的细致控制。
	 *
	 */
	class MyAdapter extends SimpleAdapter {
		private Context mContext;
		
		/**
		 * Same list as the one given to SimpleAdapter, kept so getView can read a row's raw title
		 * and detail.
		 */
		List<Map<String,String>> data;
		
		/**
		 * One RowType per row position; getView indexes it directly.
		 */
		public List<RowType> types;

		public MyAdapter(Context context, List<Map<String, String>> data,
				int resource, String[] from, int[] to,List<RowType> types) {
			// Chains to the private constructor for data and context, then stores the row types.
			this(context, data, resource, from, to);
			this.types = types;
		}
		
		private MyAdapter(Context context, List<Map<String, String>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.data = data;
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);

			Log.v(TAG, "position=" + position);
			// An IndexOutOfBoundsException follows if types has fewer entries than the adapter has
			// rows.
			RowType type = types.get(position);
			switch(type){
			case checkgroup:
				if(view!=null){
						//选项视图不存在就加载
					View choiceGroupView = view.findViewWithTag(getString(R.string.customer_choice_image));
					// If the view lacks the choice-image tag, a fresh choice_list_item replaces
					// it; a recycled view that already has the tag is returned unchanged.
					if(choiceGroupView==null){
						view = LayoutInflater.from(mContext).inflate(
								R.layout.choice_list_item, null);
						
						Map<String, String> rowData = data.get(position);
						String  title = rowData.get("title");
						((TextView)view.findViewById(R.id.row_tip)).setText(title);
						// For example, the detail "3_ _5" splits into "3", " ", "5": slot 1 is
						// checked with "3台", slot 2 is left as is, and slot 3 gets "5台".
						String[] choies = rowData.get("detail").split("_");
						// i runs from 1 so that it matches the layout's choice tags "1", "2", …,
						// while the array is read at i-1.
						for(int i=1;i<choies.length+1;i++){
							if(choies[i-1].equals(" ")){
								
							}else{
								// The layout needs a view tagged with each non-blank slot's
								// number; findViewWithTag returns null otherwise and the next line
								// fails.
								View choice = view.findViewWithTag(String.valueOf(i));
								ImageView image = (ImageView) choice.findViewWithTag(getString(R.string.customer_choice_image));
								if(image!=null){
									image.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_c));
								}
								
								TextView text = (TextView) choice.findViewWithTag(getString(R.string.customer_equity_choice_text));
								if(text!=null){
									text.setText(choies[i-1]+"台");
								}
							}
						}
					}
				}
							
				break;
			default:
				break;
			}
			// Returns the inflated choice view for a check-group row, or else the view
			// SimpleAdapter built.
			return view;
		}
		
	}
}

/*
 * Shows one customer's details: a header from the base-info query and a rounded list built from
 * the equity query for the id passed in the intent. Each equity record becomes four plain rows,
 * and all records' fridge quantities are summed by CustomerEquityCounter into one choice row
 * placed first. data and dataType are parallel lists that MyAdapter indexes by position, so each
 * row added to one needs its type at the same index in the other.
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
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.query.CustomerOperate;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerEquityDetails extends BaseActivity {
	private UIRoundedListView listView;
	/**
	 * Read from the SELECTED_CUSTOMER_ID extra; it is 0 when the extra is missing.
	 */
	private long customerID;
	private static final String TAG = "CustomerDetails2";
	public static final String SELECTED_CUSTOMER_ID = "customer_id";
	ArrayList<Map<String, String>> listData = null;
	List<Map<String, String>> data;
	List<RowType> dataType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (IS_QUIT) {
			finish();
		} else {
			Log.v(TAG, "onCreate");
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setTheme(R.style.Theme_Default);
			setContentView(R.layout.customer_equity_details);
			customerID = getIntent().getLongExtra(SELECTED_CUSTOMER_ID, 0);
			ImageButton back = (ImageButton) findViewById(R.id.common_back_id);
			back.setOnClickListener(viewClickListener);
			initContent();
		}
	}

	protected void initContent() {
		// 根据customer_id 到客户信息 
		SQLiteCursor detailCursor = DBHelper
				.getCustomerEquityBaseInfo(customerID);
		startManagingCursor(detailCursor);
		retrieveDetail(detailCursor);
		listView = (UIRoundedListView) findViewById(R.id.roundedListView);
		
		TextView title = (TextView)findViewById(R.id.common_title_id);
		title.setText(R.string.customer_equity_detail_title);

		// 根据customerID
		SQLiteCursor equityCursor = DBHelper
				.getCustomerEquityDetailsInfo(customerID);
		// 到客户资产。
		retrieveEquityDetails(equityCursor);
		// retrieveEquityDetails must run before this line, since it assigns the data and dataType
		// lists passed here.
		MyAdapter adapter = new MyAdapter(this, data,
				R.layout.plaintext_list_item, new String[] { "title", "detail" },
				new int[] { R.id.title, R.id.detail }, dataType);
		listView.setAdapter(adapter);

	}

	/**
	 * Rebuilds data and dataType from scratch; a null cursor leaves both empty and the list blank.
	 */
	private void retrieveEquityDetails(SQLiteCursor detailsCursor) {
		data = new ArrayList<Map<String,String>>();
		dataType = new ArrayList<RowType>();
		if(detailsCursor!=null){
			CustomerEquityCounter counter = new CustomerEquityCounter();
			List<Map<String,String>> equityData = new ArrayList<Map<String,String>>();
			List<RowType> equityDataType = new ArrayList<RowType>();
			String code,startDate,endDate ,dateStr;
			int modelID,quantity;
			double guarantee,display_payment ;
			String modelName;
			Map<String,String> r;
			// Columns are read by position: 0 code, 1 guarantee, 2 and 3 start and end dates, 4
			// display payment, 5 model id, 6 model name, 7 quantity.
			while(detailsCursor.moveToNext()){
				// 条码
				 code = detailsCursor.getString(0);
				 r = new HashMap<String, String>();
				 r.put("title", getString(R.string.customer_equity_row_key_code));
				 r.put("detail", code);
				 equityData.add(r);
				 equityDataType.add(RowType.plaintext);
				 //保证金
				 guarantee = detailsCursor.getDouble(1);
				 r = new HashMap<String, String>();
				 r.put("title", getString(R.string.customer_equity_row_key_guarantee));
				 // Doubles print in Java's default form, e.g. 500 becomes "500.0".
				 r.put("detail", String.valueOf(guarantee));
				 equityData.add(r);
				 equityDataType.add(RowType.plaintext);
				 // 上下架时间
				 startDate = detailsCursor.getString(2);
				 endDate  = detailsCursor.getString(3);
				 // The date row is always added; its detail stays empty unless both dates are
				 // non-empty, in which case it is "start_end" after DateUtil formatting.
				 dateStr="";
				 if(startDate!=null && startDate.length()>0 && endDate!=null && endDate.length()>0){
					 startDate = DateUtil.formatDateStr(startDate);
					 endDate = DateUtil.formatDateStr(endDate);
					 dateStr = startDate+"_"+endDate;
				 }
				r = new HashMap<String, String>();
				 r.put("title", getString(R.string.customer_equity_row_key_start_end_time));
				 r.put("detail", dateStr);
				 equityData.add(r);
				 equityDataType.add(RowType.plaintext);
				 //上架费
				 display_payment = detailsCursor.getDouble(4);
				 r = new HashMap<String, String>();
				 r.put("title", getString(R.string.customer_equity_row_key_display));
				 r.put("detail",String.valueOf(display_payment));
				 equityData.add(r);
				 equityDataType.add(RowType.plaintext);
				 
				 modelID = detailsCursor.getInt(5);
				 modelName = detailsCursor.getString(6);
				 quantity = detailsCursor.getInt(7);
				 // Quantities are summed across all records by model name, so one summary covers
				 // every fridge of the customer.
				 counter.count(modelName,modelID,quantity);
			}
			 // The summary row is added only when some quantity is nonzero, and before the
			 // per-record rows, so it sits at position 0; e.g. two records with fridges give 1 + 8
			 // rows.
			 if(!counter.isNull()){
				 
				 r = new HashMap<String, String>();
				 r.put("title", getString(R.string.customer_equity_row_key_fridge_type));
				 r.put("detail",counter.getCounterStr());
				 data.add(r);
				 // row type stays aligned with the fridge-type row
				 dataType.add(RowType.checkgroup);
			 }
			 dataType.addAll(equityDataType);
			 
			 data.addAll(equityData);
			
			
			// This cursor is closed here because it is not handed to startManagingCursor.
			detailsCursor.close();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Only the first row is used: column 1 is the name, 6 the address and 8 the class, each null
	 * turned into an empty string by transform.
	 */
	private void retrieveDetail(SQLiteCursor cursor) {
		Log.v("custor", String.valueOf(cursor.getCount()));

		if (cursor.moveToNext()) {
			cursor.getString(0);
			String name = cursor.getString(1);
			String address = cursor.getString(6);
			String classInfo = cursor.getString(8);

			((TextView) findViewById(R.id.customer_name_info))
					.setText(transform(name));
			((TextView) findViewById(R.id.customer_class_info))
					.setText("客户形态:" + transform(classInfo));// 客户形态
			((TextView) findViewById(R.id.customer_address_info))
					.setText("地        址:" + (transform(address)));

		}

		cursor.close();
	}

	private String transform(String str) {
		return (str == null ? "" : str);
	}

	/**
	 * Only the back button is routed here, and it acts like the hardware back key.
	 */
	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.common_back_id:
				onBackPressed();
				break;
			}
		}
	};

	/**
	 * Opens CustomerOperate with the current customer id under the same SELECTED_CUSTOMER_ID key.
	 */
	private View.OnClickListener modifyButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CustomerEquityDetails.this,
					CustomerOperate.class);
			intent.putExtra(SELECTED_CUSTOMER_ID, customerID);
			startActivity(intent);
		}

	};

	/**
	 * A SimpleAdapter that also knows each row's RowType from a list parallel to data.
	 */
	class MyAdapter extends SimpleAdapter {

		public List<RowType> types;
		private Context mContext;
		List<Map<String, String>> data;

		public MyAdapter(Context context, List<Map<String, String>> data,
				int resource, String from[], int to[], List<RowType> rowTypes) {
			// Chains to the private constructor, so types is set after SimpleAdapter holds the
			// data.
			this(context, data, resource, from, to);
			this.types = rowTypes;
		}

		private MyAdapter(Context context, List<Map<String, String>> data,
				int resource, String from[], int to[]) {
			super(context, data, resource, from, to);
			this.data = data;
			this.mContext = context;
		}

		// Plain and choice rows have their own layouts, so a recycled view keeps to its kind.
		@Override
		public int getViewTypeCount() {
			return RowType.values().length;
		}

		@Override
		public int getItemViewType(int position) {
			// ordinal gives 0 for plaintext and 1 for checkgroup, inside the count of 2 from
			// getViewTypeCount.
			return types.get(position).ordinal();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			
			// SimpleAdapter binds title and detail into the plaintext layout; checkgroup rows then
			// swap that view for a choice layout.
			v = super.getView(position, convertView, parent);

			Log.v(TAG, "position=" + position);
			RowType type = types.get(position);
			switch (type) {

			case checkgroup: {

				// A null view, or one already holding the choice image tag (a reused choice row),
				// is returned as is without refilling.
				if (v == null || (v.findViewWithTag(getString(R.string.customer_choice_image))) != null) {

				} else {
					v = LayoutInflater.from(mContext).inflate(
							R.layout.choice_list_item, null);

					Map<String, String> rowData = data.get(position);
					String title = rowData.get("title");
					((TextView) v.findViewById(R.id.row_tip)).setText(title);

					String detail = rowData.get("detail");

					// The detail comes from CustomerEquityCounter, e.g. " _2_ _1" splits into ["
					// ","2"," ","1"], so only the choices tagged "2" and "4" get the checked image
					// and their count with the suffix; the 1-based index matches those tags.
					String[] choies = detail.split("_");
					for (int i = 1; i < choies.length + 1; i++) {

						if (!choies[i - 1].equals(" ")) {

							View choice = v.findViewWithTag(String.valueOf(i));
							ImageView image = (ImageView) choice.findViewWithTag(getString(R.string.customer_choice_image));
							if (image != null) {
								image.setImageDrawable(getResources()
										.getDrawable(R.drawable.checkbox_c));

							}
							TextView text = (TextView) choice.findViewWithTag(getString(R.string.customer_equity_choice_text));
							if (text != null) {

								text.setText(choies[i - 1] + "台");
							}

						}

					}
				}

			}
				break;
			}
			// Plaintext rows return the view from SimpleAdapter unchanged.
			return v;
		}
	}

	public enum RowType {
		plaintext, checkgroup;
	}
}

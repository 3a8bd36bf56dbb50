/*
 * Lists customer classes with their customer counts in a table, for the customer code saved under
 * "CustomerFlag" in the "accountInfo" preferences. onCreate sets the layout and then calls
 * initTableData. That method reads a cursor from DBManager.getCustomerClass and turns each row
 * into a numbered UIRowValue. It then hands the rows to UITableView and splits the screen width
 * equally across the three header columns. MyViewBinder and MyAdapter describe a cursor-bound row
 * style with alternating backgrounds and position-based numbering.
 */
package selbeRex.mobile.android.query.customer;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseListActivity;
import selbeRex.mobile.android.db.DBManager;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;

import ui.tableview.UITableView;
import ui.tableview.data.UIRowValue;
import ui.tableview.data.UITableData;

/**
 * 客户资料查询初始化界面
 */
public class CustomerClassQuery extends BaseListActivity{

	private static final String TAG = "CustomerClassQuery";
	UITableView mTableView;
	MyAdapter myadapter;
	ImageButton backBtn;
	ImageButton nextBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When IS_QUIT is set, the activity closes at once and skips both the layout and the
		// query.
		if(IS_QUIT){
			finish();
		}else{
			// requestWindowFeature has to run before setContentView; Android throws if a window
			// feature is requested after content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);/*不显示标题栏*/
	        this.setContentView(R.layout.customer_class_query);
	        mTableView = (UITableView) this.findViewById(R.id.tableView);
		    initTableData();
		}
	}
	
	/**
	 * 根据给出的数据初始化表格形式显示的列表。
	 */
	private void initTableData() {
		/*获取客户代码*/
		SharedPreferences setPreferences = getSharedPreferences("accountInfo", MODE_PRIVATE);
		String customerCode = setPreferences.getString("CustomerFlag", null);
		Log.v("customerFlag", String.valueOf(customerCode));
		// With no saved customer flag, nothing is queried and the table stays empty.
		if(customerCode != null){
			// Columns are read below as 0 = class name, 1 = class ID, 2 = customer count.
			SQLiteCursor cursor = DBManager.getCustomerClass(customerCode);
			ArrayList<String> strListHeadName = new ArrayList<String>();
			strListHeadName.add("序号");
			strListHeadName.add("客户形态");
			strListHeadName.add("数量");
			
			// The activity now owns the cursor and deactivates, requeries and closes it along with
			// its own lifecycle, so it is not closed here.
			this.startManagingCursor(cursor); /*使cursor随着acticity的变化而变化*/
			
			/*构造表格数据对象*/
			UITableData mTableData = new UITableData(strListHeadName);
			// The array has one slot per cursor row, and the loop below fills exactly that many.
			UIRowValue[] rowValues = new UIRowValue[cursor.getCount()];
			int i = 0;
			// A fresh cursor sits before the first row, so the first moveToNext lands on row 0.
			while(cursor.moveToNext()){
				String customerClassName = cursor.getString(0);
				String customerCount = cursor.getString(2);
				long customerClassID = cursor.getLong(1);
				
				// The row keeps the class ID as its id, and its first column is a 1-based serial,
				// so the third row shows "3".
				rowValues[i] = new UIRowValue(customerClassID,new String[]{String.valueOf(i+1), customerClassName, customerCount});
				i++;
			}
			mTableData.setRowValues(rowValues);/*设置表格数据*/
			
			/*设置表格数据及显示风格*/
			mTableView.getTableView().setTableData(mTableData);
			mTableView.getTableView().setTableHeadBgResId(R.drawable.tb_list_head_bg);
			mTableView.getTableView().setNeedDrawColLine(false);//竖列分割线
			// initComponent runs after the data, header background and line style are set, so it
			// builds from those values.
			mTableView.getTableView().initComponent();
			
			//设置头及列表宽度
			int[] headColumnWidth = new int[strListHeadName.size()];
			//获取windowsd默认设备总宽度
			int defaultWidth = getWindowManager().getDefaultDisplay().getWidth();
			// Integer division drops the remainder: a 1080 px screen gives 360 per column, and
			// 1081 px also gives 360 with 1 px left over.
			defaultWidth = defaultWidth/headColumnWidth.length;//平均分配头列的宽度
			for(int k=0;k<headColumnWidth.length;k++){
				headColumnWidth[k]=defaultWidth;
			}
			mTableView.getTableView().setmHeadColumnsWidth(headColumnWidth);
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Writes the count as decimal text and the class name as given. It returns true for every
	 * view, so the adapter never applies its own binding, even to views with other ids.
	 */
	class MyViewBinder implements SimpleCursorAdapter.ViewBinder {
		private static final String TAG = "MyViewBinder";

		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			switch (view.getId()) {
	        case R.id.row_customer_count:  
	            int customerCount = cursor.getInt(columnIndex);
	            ((TextView)view).setText(String.valueOf(customerCount));
	            break;
	        case R.id.row_customer_class:
	        	String customerClass = cursor.getString(columnIndex);
	        	((TextView)view).setText(customerClass);
	        	break;
	        }
	        return true;
		}
	}
	
	/**
	 * Cursor adapter that, after normal binding, colours rows alternately and writes each row's
	 * 1-based position into R.id.row_number.
	 */
	private class MyAdapter extends SimpleCursorAdapter {  
        
		public MyAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {  
            super(context, layout, c, from, to);  
        }  
          
        @Override  
        public void bindView(View view, Context context, Cursor cursor) {  
            super.bindView(view, context, cursor);  
        }  
  
        //getView在bindView之后  
        @Override  
        public View getView(int position, View convertView, ViewGroup parent){  
            View retView = super.getView(position, convertView, parent);  
            if(retView!=null){
        		// Odd positions (second, fourth…) are tinted and even ones set to white; both
        		// branches are needed because a recycled convertView keeps its previous
        		// background.
        		if(position%2==1){
           		 	retView.setBackgroundColor(Color.parseColor("#f1ffff"));
           	 	}else{
           	 		retView.setBackgroundColor(Color.WHITE);
           	 	}
            	TextView rowNumberTxt = (TextView)retView.findViewById(R.id.row_number);
            	// The number comes from the list position, not the cursor, so position 0 shows
            	// "1".
            	rowNumberTxt.setText(String.valueOf(position+1));
            }
            return retView;  
        }  
    }
}

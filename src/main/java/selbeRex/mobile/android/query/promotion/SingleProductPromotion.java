/*
 * Builds a table of single-product promotions from the local database and opens a promotion's
 * details when one of its rows is tapped. initTableView reads each cursor row, looks up the
 * business-circle name by promotion id, and formats the dates and a promotion-level percentage
 * into four display strings. Each row keeps the promotion id, and the cell-click listener reads
 * that id back to launch PromotionDetails. If the cursor is null, no table data, listener or
 * column widths are set.
 */
package selbeRex.mobile.android.query.promotion;

import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;

import ui.tableview.UIBaseTableView;
import ui.tableview.UITableView;
import ui.tableview.data.UIRowValue;
import ui.tableview.data.UITableData;
import ui.tableview.data.UIViewListener;

public class SingleProductPromotion extends BaseActivity{
	UITableView tableview;
	private static final String TAG = "SingleProductPromotion";
	/**
	 * Number of decimal places kept in the promotion-level percentage. It is passed to
	 * getFormatedRate.
	 */
	private int presicion = 1;
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // When the inherited quit flag is set, the activity closes at once without inflating its
        // layout.
        if (IS_QUIT)
		{
			finish();
		}
		else
		{
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.single_promotion);
			
			initTableView();
		}
    }
	
	private void initTableView()
	{
		tableview = (UITableView) findViewById(R.id.tableView);
		tableview.getTableView().setTableHeadBgResId(R.drawable.list_title_bg);
		
		ArrayList<String> tableHeader = new ArrayList<String>();
		tableHeader.add("商圈");
		tableHeader.add("促销时间");
		tableHeader.add("产品");
		tableHeader.add("力度");
		
		UITableData tableData = new UITableData(tableHeader);
		
		SQLiteCursor cursor = DBHelper.getSinglePromotionList();
		if (cursor != null)
		{
			// The array is sized to the cursor count, and the loop fills it by index i in cursor
			// order.
			UIRowValue[] rows = new UIRowValue[cursor.getCount()];
			int i = 0;
			while(cursor.moveToNext())
			{
				// Column 0 is read but its value is discarded. The id comes from column 6, start
				// and end times from 1 and 2, the product from 3, and the two counts from 4 and 5.
				cursor.getString(0);
				long promotion_id = cursor.getInt(6);
				String businessCircleName = DBHelper.getBusinessCircleNameByPromotionID(promotion_id);
				String startTime = cursor.getString(1);
				String endTime = cursor.getString(2);
				String proName = cursor.getString(3);
				int inventoryCount = cursor.getInt(4);
				int prodSelfCount = cursor.getInt(5);
				Log.v(TAG,"id="+promotion_id);
				double promotionLevel = 0;
				
				// The level is column 4 divided by column 5. A zero divisor leaves it at 0, which
				// shows as "0.0%".
				if(prodSelfCount != 0)
				{
					promotionLevel = inventoryCount / ( prodSelfCount * 1.0);
					promotionLevel = getFormatedRate(promotionLevel,presicion);
				}
				
				if (startTime != null)
				{
					startTime = getFormatedDateStr(startTime);
				}
				
				if (endTime != null)
				{
					endTime = getFormatedDateStr(endTime);
				}
				
				// The time cell is filled only when both dates are non-null. If both format to
				// empty strings, the cell shows a lone "-".
				String timeStr = "";
				if (startTime != null && endTime != null)
				{
					timeStr = startTime+"-"+endTime;
					
				}
				// The row id holds the promotion id, so a click can recover it without
				// re-querying.
				UIRowValue row = new UIRowValue(promotion_id , new String[]
						{businessCircleName, timeStr, 
						 proName, 
						 promotionLevel+"%"});
				rows[i++] = row;
			}
			cursor.close();
			tableData.setRowValues(rows);
			//TableHead设置
			
			tableview.getTableView().setTableData(tableData);
			tableview.getTableView().setTableHeadBgResId(R.drawable.tb_list_head_bg);
			tableview.getTableView().setNeedDrawColLine(false);
			tableview.getTableView().setViewListener(new UIViewListener() {
				@Override
				public void onCellClicked(int actionIndex, int colIndex, int rowIndex,
						String cellStr, UIBaseTableView curTableView) {
					UIRowValue[] rowValues = curTableView.getTableData().getRowValues();
					// rowIndex indexes the same row array that was built above, so the row's id is
					// its promotion id.
					UIRowValue row = rowValues[rowIndex];
					Log.e("cellclick", "rowIndex="+String.valueOf(rowIndex));
					if (row != null)
					{
						String id = String.valueOf(row.getId());
						Log.e("cellclick", "id="+id);
						showDetails(id);
					}
				}
			});
			tableview.getTableView().initComponent();
			
			// The first three columns each take 30% of the screen width, truncated. The last
			// column takes the remainder, so the widths sum to the screen width exactly. For
			// example, 720 gives 216, 216, 216 and 72.
			int width = GlobalInfo.getGlobalInfo().getSCREEN_WIDTH();
			int width1 = (int)(width * 0.3);
			int width2 = (int)(0.3 * width);
			int width3 = (int)(0.3 * width);
			int width4 = width  - width1 - width2 - width3;
			int[] widthsParams = new int[] {width1, width2, width3,  width4};
			tableview.getTableView().setmHeadColumnsWidth(widthsParams);
		}
	}
	
	/**
	 * Keeps the part before the first space, splits it on "-", drops the first piece and joins the
	 * rest with "/". So "YYYY-MM-DD hh:mm" becomes "MM/DD". An empty input is returned as "".
	 */
	private String getFormatedDateStr(String startTime)
	{
		String dateStr = "";
	
		if (startTime.length() > 0)
		{
			dateStr = startTime.substring(0, startTime.indexOf(" "));
			
			String[] tempStr = dateStr.split("-");
		
			StringBuffer sb = new StringBuffer();
			for (int i = 1; i< tempStr.length;i++)
			{
				sb.append(tempStr[i]);
				if (i < tempStr.length - 1)
					sb.append("/");
			}
			dateStr = sb.toString();
			Log.v(TAG, "formated Date:"+dateStr);
		}
		
		return dateStr;
	}
	
	/**
	 * Turns a ratio into a percentage truncated to the given number of decimals. With presicion 1
	 * and data 0.4567: 0.4567 times 1000 is 456.7, cast to 456, then divided by 10 gives 45.6. The
	 * cast truncates rather than rounds.
	 */
	private double getFormatedRate(double data, int presicion)
    {    	
    	double baseTmp  = Math.pow(10,(presicion + 2));
    	Log.v(TAG,String.valueOf(baseTmp));
    	
    	double dataTmp =   Math.pow(10, presicion);
    	double in = ((int)(data * baseTmp))/ dataTmp;
    	Log.v(TAG,String.valueOf(in));
    	return in;
    }
	
	private void showDetails(String id)
	{
		Intent intent = new Intent();
		intent.setClass(this, PromotionDetails.class);
		// The id travels as a string under the "promotion_code" key.
		intent.putExtra("promotion_code", id);
		startActivity(intent);
	}
	
}

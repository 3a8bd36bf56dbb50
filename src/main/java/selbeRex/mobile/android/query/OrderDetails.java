/*
 * Order detail screen driven by the order_no extra. It fills the header fields from the first row
 * of a DBHelper header query and closes that cursor at once. The order lines are listed through a
 * SimpleCursorAdapter on a second cursor. That cursor stays open for the adapter and is tied to
 * the activity with startManagingCursor.
 */
package selbeRex.mobile.android.query;

import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.smartPhone.R;

/**
 * 订单明细：按 order_no 显示订单头和订单行
 */
public class OrderDetails extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When IS_QUIT is set, the screen closes before any view is built.
		if (IS_QUIT) {
			finish();
			return;
		}
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_detials);
		((TextView) findViewById(R.id.common_title_id)).setText(R.string.order_details_title);
		findViewById(R.id.common_back_id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// INVISIBLE hides the shared title bar's next button but keeps its space in the layout.
		findViewById(R.id.common_next_id).setVisibility(View.INVISIBLE);

		String orderNo = getIntent().getStringExtra("order_no");
		SQLiteCursor header = DBHelper.queryOrderHeader(orderNo);
		// If no header row matches, the header fields keep their layout text.
		if (header.moveToFirst()) {
			((TextView) findViewById(R.id.order_no_id)).setText(header.getString(header.getColumnIndex("ORDER_NO")));
			((TextView) findViewById(R.id.order_custom_name)).setText(header.getString(header.getColumnIndex("NAME")));
			((TextView) findViewById(R.id.order_date_id)).setText(header.getString(header.getColumnIndex("ORDER_DATE")));
			((TextView) findViewById(R.id.total_quantity_id)).setText(header.getString(header.getColumnIndex("TOTAL_QUANTITY")));
			((TextView) findViewById(R.id.order_amount)).setText(header.getString(header.getColumnIndex("TOTAL_AMOUNT")));
		}
		header.close();

		// SimpleCursorAdapter requires an _id column, so this cursor must contain one. The four
		// columns map in order to the four views.
		SQLiteCursor lines = DBHelper.queryOrderLines(orderNo);
		// The cursor must stay open while the adapter reads it, so it is not closed here.
		startManagingCursor(lines);
		((ListView) findViewById(android.R.id.list)).setAdapter(new SimpleCursorAdapter(this, R.layout.order_details_list_item, lines,
				new String[] { "NAME", "QUANTITY_ORDERED", "QUANTITY_RECEIVED", "LINE_PRICE" },
				new int[] { R.id.order_header_desc, R.id.order_quantity, R.id.order_actual_quantity, R.id.order_amount }));
	}
}

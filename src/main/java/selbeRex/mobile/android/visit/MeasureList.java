/*
 * Shows the task list for the visit in progress. It has one row for each measure task of the
 * selected customer's measure profile, read from the database, followed by an optional product
 * row, an order row and a sales row. The rows, the visited marks and the routing all rely on the
 * shared CallProcessControl.callProcessModel. getMeasureList seeds that model's result map on the
 * first load and appends a visited suffix to rows already done. onStart rebuilds the list each
 * time the page shows, so marks set on the pages it opens appear on return. Taps open KPITab for
 * task rows and OrderManager or CompetManager for the trailing rows, and the title bar buttons
 * lead through chained confirmation dialogs.
 */
package selbeRex.mobile.android.visit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseListActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.util.Standard;
import selbeRex.mobile.android.control.CallProcessControl;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.smartPhone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MeasureList extends BaseListActivity {

	private static final String TAG = "MeasureList";
	/**
	 * Map key that setList binds to the row's text view; every row map stores its label under it.
	 */
	public static final String LIST_DETIAL_NAME = "detailname";
	private ListView listView = null;
	private SimpleAdapter listAdapter = null;
	/**
	 * Task ids in row order. Its size is the number of task rows, and onListItemClick uses it to
	 * tell task rows from the trailing rows.
	 */
	private ArrayList<String> measureListIDs = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mark the current step of the visit
		GlobalInfo.STEP = Standard.VISIT_MEASURELIST;

		super.onCreate(savedInstanceState);
		if (IS_QUIT) {
			finish();
		} else {
			// Window features must be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.measure_list);
			Log.v(TAG, "this is onCreate");
			((TextView) findViewById(R.id.common_title_id))
					.setText(R.string.measure_list_title);

			// Next and back both go through clickListener, which tells them apart by view id.
			ImageButton nextBtn = (ImageButton) findViewById(R.id.common_next_id);
			nextBtn.setVisibility(View.VISIBLE);
			nextBtn.setOnClickListener(clickListener);
			ImageButton backButton = (ImageButton) findViewById(R.id.common_back_id);
			backButton.setOnClickListener(clickListener);

		}
	}

	@Override
	protected void onStart() {
		Log.v(TAG, "this is onStart");
		super.onStart();
		if (IS_QUIT) {
			finish();
		} else {
			// The list is rebuilt on every start, so visited marks stored by the KPI or order
			// pages show when the user returns.
			listView = getListView();
			List<Map<String, Object>> list = getMeasureList();
			// null when the model check failed and the page is finishing.
			if (list != null)
				setList(list);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (IS_QUIT) {
			finish();
		}
	}

	private List<Map<String, Object>> getMeasureList() {

		List<Map<String, Object>> data = new LinkedList<Map<String, Object>>();

		// Without valid visit data the page closes, and the null return tells onStart not to set a
		// list.
		if (!CallProcessControl.testCallProcessModelData(this)) {
			finish();
			return null;
		}

		HashMap<String, Boolean> tempResults = CallProcessControl.callProcessModel.measureListCallResults;
		// Read before the finally block resets the flag, so this whole call still sees the
		// first-load value.
		boolean isFirstLoadMeasureList = CallProcessControl.callProcessModel.isFirstLoadMeasureList;

		String visitIndicator = getString(R.string.measure_list_visited);
		SQLiteCursor cursor = null;
		try {
			String measure_profile_id = CallProcessControl.callProcessModel.selectCustomer.measure_profile_id;
			System.out.println("measure_profile_id="+measure_profile_id);
			// Task rows are read only when the customer has a measure profile; otherwise only the
			// trailing rows appear.
			if (measure_profile_id != null && measure_profile_id.length() > 0) {

				cursor = DBHelper.getMeasureList(measure_profile_id);
				measureListIDs.clear();
				while (cursor.moveToNext()) {
					Map<String, Object> item = new HashMap<String, Object>();
					String id = cursor.getString(0);
					measureListIDs.add(id);
					// On the first load every task starts as not visited. For example, tasks A and
					// B seed {A=false, B=false}, and later loads keep whatever the task pages
					// stored.
					if (isFirstLoadMeasureList) {
						tempResults.put(id, false);
					}
					String name = cursor.getString(1);
					// A task with no name is shown with the generic other label and never gets the
					// visited suffix.
					if (name == null) {
						item.put(LIST_DETIAL_NAME,
								getString(R.string.measure_list_other));
					} else {
						// The Boolean is unboxed directly, so this relies on the id already being
						// in the map from the first load.
						if (tempResults.get(id)) {
							name += visitIndicator;
						}
						item.put(LIST_DETIAL_NAME, name);
					}
					data.add(item);
				}
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs even after an exception, so first-load seeding happens only once and a lost
			// visit model still closes the page.
			if (!CallProcessControl.testCallProcessModelData(this)) {
				finish();
				return null;
			}
			CallProcessControl.callProcessModel.isFirstLoadMeasureList = false;
		}

		// add the "CMP" line
		CallProcessControl.callProcessModel.hasMeasureList = true;
		String customerProductListID = CallProcessControl.callProcessModel.selectCustomer.customer_product_list_id;
		int productNum = CallProcessControl.callProcessModel.getProductNum();
		// The product row needs a non-empty product list id and at least one product.
		// "".equals(null) is false, so a null id falls through to the explicit null test.
		if (!("".equals(customerProductListID) || customerProductListID == null)
				&& productNum != 0) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put(LIST_DETIAL_NAME, getString(R.string.measure_list_cpr));
			data.add(item);
		}

		// add the "ORD" line
		Map<String, Object> item = new HashMap<String, Object>();
		String name = getString(R.string.measure_list_cpr);
		// The null check avoids unboxing a missing entry. On the first load, "-1" is seeded only
		// after this read, so the row shows without the suffix.
		if (tempResults.get("-1") != null && tempResults.get("-1")) {
			name += visitIndicator;
			item.put(LIST_DETIAL_NAME, name);
		} else
			item.put(LIST_DETIAL_NAME, name);
		data.add(item);
		if (isFirstLoadMeasureList) {
			tempResults.put("-1", false);
		}
		
		// add the "sales" row
		item=new HashMap<String, Object>();
		name = getString(R.string.measure_list_sales);
		// Same pattern for the sales row, under key "-2".
		if (tempResults.get("-2") != null && tempResults.get("-2")) {
			name += visitIndicator;
			item.put(LIST_DETIAL_NAME, name);
		} else
			item.put(LIST_DETIAL_NAME, name);
		data.add(item);
		if (isFirstLoadMeasureList) {
			tempResults.put("-2", false);
		}

		return data;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.right_id) {
				Intent intent = new Intent(MeasureList.this,
						selbeRex.mobile.android.visit.VisitBack.class);
				startActivity(intent);
			} 
			
			else if (v.getId() == R.id.left_id) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						MeasureList.this);
				alertDialog
						.setMessage(R.string.GENERAL_CONFIRM_BACK)
						.setPositiveButton(R.string.GENERAL_YES,
								homeDialogListener)
						.setNegativeButton(R.string.GENERAL_NO,
								homeDialogListener).show();
			}
			else if (v.getId() == R.id.common_back_id) {
				// Back asks for confirmation; only the positive answer in backDialogListener
				// leaves the visit.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						MeasureList.this);
				alertDialog
						.setMessage(R.string.GENERAL_CONFIRM_BACK)
						.setPositiveButton(R.string.GENERAL_YES,
								backDialogListener)
						.setNegativeButton(R.string.GENERAL_NO,
								backDialogListener).show();
			} else if (v.getId() == R.id.common_next_id) {
				// check callProcessVariable

				if (CallProcessControl.callProcessModel != null) {
					// if already has products information :
					// confirm the collected order ,
					// if no products : go VisitBack ;
					if (CallProcessControl.callProcessModel.callOrder != null
							&& CallProcessControl.callProcessModel.callOrder
									.hasOrder()) {

						// An order that has products must be confirmed first; nextDialogListener
						// then opens the order page or drops the order.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MeasureList.this);
						builder.setMessage(R.string.CONFIRM_ORDER_COLLECTED)
								.setPositiveButton(R.string.GENERAL_YES,
										nextDialogListener)
								.setNegativeButton(R.string.GENERAL_NO,
										nextDialogListener).show();
					} else {

						// implicit that there is no orderTable
						Intent intent = new Intent(MeasureList.this,
								VisitBack.class);
						startActivity(intent);
					}
				}
			}
		}
	};

	private DialogInterface.OnClickListener saveDialogListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {

			if (DialogInterface.BUTTON1 == which) {
				// Positive keeps the pending order. Any other button deletes this visit's
				// temporary data through the model before the shared control is cleared. The page
				// closes either way.
				CallProcessControl.savePendingOrderTable();
			} else {
				// 删除本次拜访所有的临时数据(包括临时表、SessionLog表)
				CallProcessControl.callProcessModel.deletePendingData();
				// 清空CallProcessControl
				CallProcessControl.clear();
			}
			finish();

		}
	};

	private DialogInterface.OnClickListener backDialogListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button acts. The visit state is cleared and the open activities
			// are closed before VisitManager is started fresh.
			if (DialogInterface.BUTTON1 == which) {
				// 清空CallProcessControl
				CallProcessControl.clear();
				// 销毁活动
				GlobalInfo.getGlobalInfo().closeActivity();
				finish();
				System.gc();
				Intent intent = new Intent(MeasureList.this,
						selbeRex.mobile.android.visit.VisitManager.class);
				startActivity(intent);

			}
		}
	};

	// positive For Orders
	private DialogInterface.OnClickListener nextDialogListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {

			if (DialogInterface.BUTTON1 == which) 
			{
				Intent intent = new Intent(MeasureList.this,
						selbeRex.mobile.android.visit.OrderManager.class);
				startActivity(intent);
			} else 
			{

				// Declining drops the collected order and resets the order products before moving
				// on to VisitBack.
				CallProcessControl.setCallOrder(null);

				CallProcessControl.resetOrderProducts();
				Intent intent = new Intent(MeasureList.this,
						selbeRex.mobile.android.visit.VisitBack.class);
				startActivity(intent);

			}

		}
	};

	private DialogInterface.OnClickListener homeDialogListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			if (DialogInterface.BUTTON1 == which) {
				// A second confirmation; its answer goes to saveDialogListener, which decides
				// whether the pending order is saved or discarded.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MeasureList.this);
				builder.setMessage(R.string.GENERAL_BACK_WARNING)
						.setPositiveButton(R.string.GENERAL_YES,
								saveDialogListener)
						.setNegativeButton(R.string.GENERAL_NO,
								saveDialogListener).show();
			}
		}
	};

	public void setList(List<Map<String, Object>> list) {
		listAdapter = new SimpleAdapter(this, list,
				R.layout.measure_list_row, new String[] { LIST_DETIAL_NAME },
				new int[] { R.id.list_detail_name });

		// The adapter is attached only once onStart has fetched the list view.
		if (listView != null)
			listView.setAdapter(listAdapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.v(TAG, "position = " + position + " id = " + id
				+ " measureListIDs " + measureListIDs.size());
		// Positions past the task rows are the rows appended after them. The last one opens
		// CompetManager and the ones before it (the optional product row and the order row) open
		// OrderManager.
		if (position >= measureListIDs.size()) {
			// Worked example: three tasks plus the product row give six rows, so positions 3 and 4
			// open OrderManager and position 5 opens CompetManager.
			if (position < l.getCount() - 1) {
				Intent intent = new Intent(MeasureList.this,
						OrderManager.class);
				startActivity(intent);

			} else {
				Intent intent = new Intent(MeasureList.this,
						CompetManager.class);
				startActivity(intent);
			}
		} else {

			String measureListID = measureListIDs.get(position);
			TextView tv = (TextView) v.findViewById(R.id.list_detail_name);
			// The title passed on is the text shown in the row, so a visited task carries the
			// suffix.
			String taskName = tv.getText().toString();
			// The chosen task id is stored in the shared visit model for the pages that follow.
			CallProcessControl.callProcessModel.selectMeasureListID = measureListID;
			Log.v(TAG, "measureListID " + measureListID);
			// pass the task title to the KPI page
			Intent intent = new Intent(MeasureList.this, KPITab.class);
			intent.putExtra("taskTitle", taskName);

			startActivity(intent);
		}
	}

	/**
	 * Make sure that it is the current page when pressing the back key
	 */
	@Override
	public void onBackPressed() {
		// The back key does nothing, so the page can be left only through the title bar buttons
		// and their confirmations.
		return;
	}

	private void startKPI() {
		// Starts KPITab with the profile and customer ids instead of a task title.
		Intent intent = new Intent(MeasureList.this, KPITab.class);
		intent.putExtra("profile_id",
				CallProcessControl.callProcessModel.selectCustomer.measure_profile_id);
		intent.putExtra("customerID",
				CallProcessControl.callProcessModel.selectCustomer.customerID);
		startActivity(intent);
	}
}

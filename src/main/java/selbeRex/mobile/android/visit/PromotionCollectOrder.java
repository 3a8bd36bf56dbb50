/*
 * Shows a summary of the promotion orders gathered for the selected customer and collects a
 * delivery date and time before the visit moves on. onCreate first builds one detail block per
 * promotion order and sums their amounts into totalAmount, then builds the customer row and the
 * amount, order time and delivery date rows that display that sum. The delivery row's date and
 * time views become fields when the adapter builds that row, and the click listener, date picker
 * and drop-down all write into them. The next button joins the date and curSelectedTime into
 * callOrder.deliveryDate, checks it against orderDate and then starts the next activity.
 */
package selbeRex.mobile.android.visit;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.gui.TableView;
import selbeRex.mobile.android.apis.gui.UIRoundedListView;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.control.CallProcessControl;
import selbeRex.mobile.android.model.CallOrder;
import selbeRex.mobile.android.model.Customer;
import selbeRex.mobile.android.smartPhone.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.dropdownlist.DropDownItem;
import ui.dropdownlist.UIDropDownWindow;
import ui.tableview.UITableView;
import ui.tableview.data.UIRowValue;
import ui.tableview.data.UITableData;

public class PromotionCollectOrder extends BaseActivity {
	private static final String TAG = "CollectOrder";
	/** 送货日期 **/
	private TextView deliveryDate;
	/** 订单细节 **/
	private LinearLayout detailLayout;
	/** 送货时间 **/
	private TextView deliveryTime;
	private String dateStr = "";
	/**
	 * Parallel to deliverTimeType: index i pairs a stored time code with its display label, so
	 * index 2 stores "12:00:00" and shows 中午; index 0 has a blank label.
	 */
	private String[] deliverTimes = new String[] { "00:00:00", "10:00:00", "12:00:00", "16:00:00" };
	private String[] deliverTimeType = new String[] { "", "上午", "中午", "下午" };
	/**
	 * Time part of the delivery date; the next button appends it after the date text with a space.
	 */
	private String curSelectedTime = null;
	private Spinner timeSpinner;
	private CallOrder callOrder;
	/**
	 * Sum of every promotion order's totalAmount, filled by initTableData; the next button refuses
	 * to go on when it exceeds 10000000.
	 */
	private float totalAmount = 0.0f;
	private TableView tableView;
	/**
	 * Time this screen's list was built, in yyyy-MM-dd HH:mm:ss form; the next button uses it as
	 * the earliest allowed delivery time.
	 */
	String orderDate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// IS_QUIT comes from BaseActivity; when it is set the activity closes at once without
		// building any views.
		if (IS_QUIT) {
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTheme(R.style.Theme_Default);
		this.setContentView(R.layout.promotion_collect_order);
		Log.i(TAG, "onCreate");
		((TextView) findViewById(R.id.common_title_id)).setText(R.string.collect_order_title);
		ImageButton back = (ImageButton) findViewById(R.id.common_back_id);
		back.setOnClickListener(listener);
		ImageButton nextBtn = (ImageButton) findViewById(R.id.common_next_id);
		nextBtn.setVisibility(View.VISIBLE);
		nextBtn.setOnClickListener(listener);
		Customer selectCustomer = CallProcessControl.callProcessModel.selectCustomer;
		detailLayout = (LinearLayout) findViewById(R.id.detailLayout);
		// initTableData must run first, because initListViewData shows totalAmount, which stays 0
		// until the detail blocks have been summed.
		initTableData();
		initListViewData();
	}

	@Override
	protected void onStart() {
		Log.v(TAG, "onStart");
		super.onStart();
		if (IS_QUIT) {
			finish();
			return;
		}
	}

	@Override
	protected void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		if (IS_QUIT) {
			finish();
			return;
		}
	}

	/**
	 * Builds the one-row customer list and a three-row list of amount, order time and delivery
	 * date, then sizes the second list to fit all its rows.
	 */
	private void initListViewData() {
		ArrayList<Map<String, String>> listData1 = new ArrayList<Map<String, String>>();
		HashMap<String, String> list1Map = new HashMap<String, String>();
		list1Map.put("title", "客户名称");
		list1Map.put("detail", CallProcessControl.callProcessModel.selectCustomer.customerName);
		listData1.add(list1Map);
		UIRoundedListView listView1 = (UIRoundedListView) findViewById(R.id.roundedListView1);
		listView1.initComponent(listData1, R.layout.listview_rounded_item, new String[] { "title", "detail" }, new int[] { R.id.title, R.id.detail });

		ArrayList<Map<String, String>> listData3 = new ArrayList<Map<String, String>>();
		HashMap<String, String> list3Map = new HashMap<String, String>();
		list3Map.put("title", "金额(元)");
		list3Map.put("detail", String.valueOf(totalAmount));
		listData3.add(list3Map);
		orderDate = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
		HashMap<String, String> list3Map1 = new HashMap<String, String>();
		list3Map1.put("title", "订单时间");
		list3Map1.put("detail", orderDate);
		listData3.add(list3Map1);
		// Default shown when the order has no delivery date yet: DateUtil's date with
		// deliverTimes[0] appended, so the row's detail always has the "date time" shape the
		// adapter splits.
		String deliveryDate = DateUtil.getFormatTime(1L, "yyyy-MM-dd");
		// A stored value is reused as it stands, so coming back to this screen keeps the last
		// choice; it was written by the next button in the same "date time" form.
		if (CallProcessControl.callProcessModel.callOrder.deliveryDate != null) {
			deliveryDate = CallProcessControl.callProcessModel.callOrder.deliveryDate;
		} else {
			deliveryDate += " " + deliverTimes[0];
		}
		HashMap<String, String> list3Map2 = new HashMap<String, String>();
		list3Map2.put("title", "送货日期");
		list3Map2.put("detail", deliveryDate);
		listData3.add(list3Map2);
		UIRoundedListView listView3 = (UIRoundedListView) findViewById(R.id.roundedListView3);
		MySimpleAdapter adapter = new MySimpleAdapter(this, listData3, R.layout.collect_order_delivery_date_item, new String[] { "title", "detail" },
				new int[] { R.id.title, R.id.detail });
		listView3.initComponent(adapter);

		// AUTO CALC THE TOTAL HEIGHT
		SimpleAdapter listAdapter = (SimpleAdapter) listView3.getAdapter();
		int totalHeight = 0;
		if (listAdapter != null) {
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// For row 2 this also rebinds deliveryDate, deliveryTime and curSelectedTime to the
				// freshly built row.
				View listItem = listAdapter.getView(i, null, listView3);
				if (listItem != null) {
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}
			ViewGroup.LayoutParams lp = listView3.getLayoutParams();
			lp.height = totalHeight;
			listView3.setLayoutParams(lp);
			listView3.invalidate();
			System.out.println("totalHeight=" + totalHeight);
		}
	}

	/**
	 * A null map leaves totalAmount at 0 and adds no detail blocks; null entries in the map are
	 * skipped and add nothing to the sum.
	 */
	private void initTableData() {
		if (CallProcessControl.callProcessModel.callOrder.promotionOrderMap == null) {
			return;
		}
		Collection<CallOrder.PromotionOrder> collect = CallProcessControl.callProcessModel.callOrder.promotionOrderMap.values();
		if (collect != null) {
			totalAmount = 0;
			for (CallOrder.PromotionOrder promotionOrder : collect) {
				if (promotionOrder != null) {
					fillView(promotionOrder);
					totalAmount += promotionOrder.totalAmount;
				}
			}
		}
	}

	/**
	 * Inflates one detail block holding a name and set-count list, a product table, a gift table
	 * and a remark editor, then appends it to detailLayout.
	 */
	private void fillView(final CallOrder.PromotionOrder promotionOrder) {
		final LayoutInflater inflater = getLayoutInflater();
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.promotion_collect_order_item, null);
		TextView title1 = (TextView) view.findViewById(R.id.title1);
		TextView title2 = (TextView) view.findViewById(R.id.title2);
		TextPaint paint = title1.getPaint();
		paint.setFakeBoldText(true);
		paint = title2.getPaint();
		paint.setFakeBoldText(true);
		ArrayList<Map<String, String>> listData = new ArrayList<Map<String, String>>();
		HashMap<String, String> listMap1 = new HashMap<String, String>();
		listMap1.put("title", "套餐名称");
		listMap1.put("detail", promotionOrder.promotionName);
		listData.add(listMap1);
		HashMap<String, String> listMap2 = new HashMap<String, String>();
		listMap2.put("title", "套餐套数");
		listMap2.put("detail", String.valueOf(promotionOrder.promotionSetCount));
		listData.add(listMap2);
		UIRoundedListView listView = (UIRoundedListView) view.findViewById(R.id.promotionCollect);
		listView.initComponent(listData, R.layout.listview_rounded_item, new String[] { "title", "detail" }, new int[] { R.id.title, R.id.detail });
		// The list's height is set to the total height of its two measured rows, the same sizing
		// used for the delivery list.
		int totalHeight = 0;
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			View listItem = listView.getAdapter().getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		lp.height = totalHeight;
		listView.setLayoutParams(lp);
		listView.invalidate();
		ArrayList<String> header = new ArrayList<String>();
		header.add("产品名称");
		header.add("数量");
		UITableView productTable = (UITableView) view.findViewById(R.id.productTable);
		// Each product entry becomes one table row, with its index as the row number.
		int len = promotionOrder.promotionProducts.length;
		UIRowValue rows[] = new UIRowValue[len];
		UITableData tableData = new UITableData(header);
		for (int i = 0; i < len; i++) {
			UIRowValue rowValue = new UIRowValue(i, promotionOrder.promotionProducts[i]);
			rows[i] = rowValue;
		}
		tableData.setRowValues(rows);
		productTable.getTableView().setTableData(tableData);
		productTable.getTableView().setTableHeadBgResId(R.drawable.tb_list_head_bg);
		productTable.getTableView().setNeedDrawColLine(false);
		productTable.getTableView().initComponent();
		// The product table splits the screen 80/20 and gives the rounding remainder to the last
		// column, so the widths add up to the full width; 480 px gives 384 and 96.
		int width1 = (int) (GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() * 0.8);
		int width2 = GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() - width1;
		productTable.getTableView().setmHeadColumnsWidth(new int[] { width1, width2 });
		
		ArrayList<String> header1 = new ArrayList<String>();
		header1.add("产品名称");
		header1.add("数量");
		header1.add("单位");
		UITableView giftTable = (UITableView) view.findViewById(R.id.giftTable);
		len = promotionOrder.giftProducts.length;
		rows = new UIRowValue[len];
		UITableData tableData1 = new UITableData(header1);
		for (int i = 0; i < len; i++) {
			UIRowValue rowValue = new UIRowValue(i, promotionOrder.giftProducts[i]);
			rows[i] = rowValue;
		}
		tableData1.setRowValues(rows);
		giftTable.getTableView().setTableData(tableData1);
		giftTable.getTableView().setTableHeadBgResId(R.drawable.tb_list_head_bg);
		giftTable.getTableView().setNeedDrawColLine(false);
		giftTable.getTableView().initComponent();
		// Gift columns split 60/20/20; on a 480 px screen that is 288, 96 and 96, with any
		// rounding remainder in the last column.
		width1 = (int) (GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() * 0.6);
		width2 = (int) (GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() * 0.2);
		int width3 = GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() - width1-width2;
		giftTable.getTableView().setmHeadColumnsWidth(new int[] { width1, width2,width3 });
		
		EditText remark = (EditText) view.findViewById(R.id.remark);
		remark.setText(promotionOrder.remark);
		// The watcher writes every edit straight back into the order's remark buffer, so the
		// remark travels with the order without a separate save step.
		remark.addTextChangedListener(new Watcher(promotionOrder.remark));
		detailLayout.addView(view);
	}

	/**
	 * Rows 0 and 1 are built from the plain rounded item layout, and row 2 from the delivery-date
	 * layout given to the constructor. A non-null convertView is returned unchanged, without
	 * rebinding.
	 */
	public class MySimpleAdapter extends SimpleAdapter {
		List<? extends Map<String, ?>> data;

		public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if ((position == 0 || position == 1) && convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listview_rounded_item, null);
				String title = data.get(position).get("title").toString();
				String detail = data.get(position).get("detail").toString();
				TextView txTitle = (TextView) convertView.findViewById(R.id.title);
				txTitle.setText(title);
				TextView txDetail = (TextView) convertView.findViewById(R.id.detail);
				txDetail.setText(detail);
			}
			if (position == 2 && convertView == null) {
				convertView = super.getView(position, convertView, parent);
				String title = data.get(position).get("title").toString();
				// detail is "date time"
				String[] times = data.get(position).get("detail").toString().split(" ");
				TextView txTitle = (TextView) convertView.findViewById(R.id.title);
				txTitle.setText(title);
				deliveryDate = (TextView) convertView.findViewById(R.id.delivery_date);
				deliveryDate.setText(times[0]);
				deliveryDate.setOnClickListener(listener);
				// The stored time picks the label by matching it against deliverTimes; "16:00:00"
				// matches index 3 and shows 下午, and a time outside the four codes leaves the label
				// blank.
				curSelectedTime = times[1];
				deliveryTime = (TextView) convertView.findViewById(R.id.delivery_time);
				deliveryTime.setText("");
				for (int i = 0; i < deliverTimes.length; i++) {
					if (deliverTimes[i].equals(curSelectedTime)) {
						deliveryTime.setText(deliverTimeType[i]);
						break;
					}
				}
				deliveryTime.setOnClickListener(listener);
				return convertView;
			}
			return convertView;
		}
	}

	/**
	 * Built on the first click on the time view and reused after that, so its items are added only
	 * once.
	 */
	UIDropDownWindow dropView;
	/**
	 * Shows the tapped item's title in the time view and takes the time code from the drop-down's
	 * current selection.
	 */
	public class ItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DropDownItem item = (DropDownItem) v.getTag();
			String title = item.getTitle();
			deliveryTime.setText(title);
			curSelectedTime = dropView.getCurSelectedItem().getCode();
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.common_next_id) {
				if (totalAmount > 10000000) {
					Toast.makeText(PromotionCollectOrder.this, "订单金额过大!", Toast.LENGTH_SHORT).show();
				} else {
					// The combined value is stored before the check, so a date that is then
					// refused still stays in callOrder.
					CallProcessControl.callProcessModel.callOrder.deliveryDate = deliveryDate.getText().toString() + " " + curSelectedTime;
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						// A parse failure is only printed and the flow carries on to the next
						// screen. A delivery on the order day at 00:00:00 is earlier than an order
						// placed at 09:30:00 the same day, so that case is refused until a later
						// time or date is chosen.
						Date end = df.parse(CallProcessControl.callProcessModel.callOrder.deliveryDate);
						Date start = df.parse(orderDate);
						if (start.getTime() > end.getTime()) {
							Toast.makeText(PromotionCollectOrder.this, "送货日期不能小于下单日期", Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reads the second character of visitType, so visitType needs at least two
					// characters. A phone visit ('2') goes on to VisitBack.
					if (CallProcessControl.callProcessModel.visitType.toCharArray()[1] == '2') {
						Intent intent = new Intent(PromotionCollectOrder.this, VisitBack.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(PromotionCollectOrder.this, OrderManager.class);
						// REORDER_TO_FRONT brings a running OrderManager to the front instead of
						// starting another copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
				}
			} else if (v.getId() == R.id.common_back_id) {
				finish();
			} else if (v.getId() == R.id.delivery_date) {
				// The picker opens on the fields DateUtil returns; Calendar.MONTH is zero-based,
				// which matches the month argument of DatePickerDialog.
				int mYear = DateUtil.getDateTime(Calendar.YEAR);
				int mMonth = DateUtil.getDateTime(Calendar.MONTH);
				int mDay = DateUtil.getDateTime(Calendar.DATE);
				new DatePickerDialog(PromotionCollectOrder.this, mDateSetListener, mYear, mMonth, mDay).show();
			} else if (v.getId() == R.id.delivery_time) {
				if (dropView == null) {
					dropView = new UIDropDownWindow(PromotionCollectOrder.this);
					int i = 0;
					while (i < deliverTimeType.length) {
						ItemClickListener icl = new ItemClickListener();
						DropDownItem di = new DropDownItem(null, deliverTimeType[i], deliverTimes[i], icl);
						dropView.addDropDownItem(di, R.layout.cus_ui_drop_item, R.id.view_icon, R.id.view_title);
						i++;
					}
				}
				dropView.show(deliveryTime);
			}
		}
	};

	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Adds 1 to the zero-based month and does no zero padding, so month index 2 and day 5
			// give "-3-5" at the end; SimpleDateFormat's default lenient parsing still reads this
			// form on the next click.
			dateStr = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			updateDisplay(dateStr);
		}
	};

	private void updateDisplay(String date) {
		deliveryDate.setText(date);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		Log.v(TAG, "onStop");
		super.onStop();
	}

	/**
	 * Mirrors an EditText into a StringBuffer that it shares with the order; onTextChanged
	 * replaces the whole buffer with the current text on each change.
	 */
	private class Watcher implements TextWatcher {
		StringBuffer mStringBuffer;

		public Watcher(StringBuffer stringBuffer) {
			mStringBuffer = stringBuffer;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mStringBuffer.delete(0, mStringBuffer.length());
			mStringBuffer.append(s.toString());
			System.out.println(mStringBuffer.toString());

		}

	}
}

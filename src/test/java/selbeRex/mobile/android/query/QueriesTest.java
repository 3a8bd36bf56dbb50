/*
 * Checks three query screens reached from Main's grid: promotions, order status and details, and
 * achievements. Each test opens a grid entry through Backend.fromMain, reads table cells with
 * cells and opens follow-up screens. Tab contents are opened by tab and started screens by next,
 * since the test runtime does not run them itself. Table rows are tapped with a synthetic touch
 * through tapLastRow once layout has sized them. Screens.save captures each screen along the way.
 */
package selbeRex.mobile.android.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import selbeRex.mobile.android.Backend;
import selbeRex.mobile.android.Screens;
import selbeRex.mobile.android.smartPhone.R;
import ui.tableview.UITableView;
import ui.tableview.data.UIRowValue;

/** Jobs 26 (promotions), 27 (order status and details), 28 (achievements), from Main's grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi") // the size Screens draws at, so tables span the screen as on a phone
public class QueriesTest {
	private final Backend backend = new Backend();

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void promotions() throws Exception {
		// Grid index 2 opens the promotion tabs.
		TabActivity manage = (TabActivity) backend.fromMain(2);
		assertEquals("单双品促销", text(manage, R.id.common_title_id));
		Activity single = tab(manage, 0);
		UITableView table = single.findViewById(R.id.tableView);
		// Columns 2 and 3 of each row are joined, e.g. name and discount as "清爽可乐330ml|10.0%".
		assertEquals(List.of("清爽可乐330ml|10.0%", "茶园绿茶500ml|20.0%"), cells(table, 2, 3));
		tapLastRow(single, table, "promotion_single");
		Activity details = next();
		assertEquals("茶园绿茶买五送一", text(details, R.id.commontitle_name_id));
		assertEquals("大型超市", text(details, R.id.customer_class_info));
		assertEquals(List.of("茶园绿茶500ml|5"), cells(details.findViewById(R.id.tableView1), 0, 1));
		Screens.save(details, "promotion_details");

		Activity pack = tab(manage, 1);
		assertEquals("套餐促销", text(manage, R.id.common_title_id));
		ListView list = pack.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		Screens.save(pack, "promotion_package");
		// Clicks list position 0; no row view is passed.
		list.performItemClick(null, 0, 0);
		TabActivity parts = (TabActivity) next();
		assertEquals("夏日组合", text(parts, R.id.commontitle_name_id));
		TabHost host = parts.getTabHost();
		// Tab tags pair a level number with the customer classes; each must map to its shown
		// header.
		assertEquals(List.of("A档", "B档"), List.of(indicator(host, "3_大型超市,便利店"), indicator(host, "4_大型超市,便利店")));
		host.setCurrentTab(1);
		View part = host.getCurrentView();
		assertEquals(List.of("清爽可乐500ml|3", "茶园红茶500ml|2"), cells(part.findViewById(R.id.tableView1), 0, 1));
		assertEquals(List.of("清爽柠檬500ml|6|瓶"), cells(part.findViewById(R.id.tableView2), 0, 1, 2));
		((ViewGroup) parts.findViewById(android.R.id.tabcontent)).addView(part); // what TabHost shows on a device
		Screens.save(parts, "promotion_package_details");
	}

	/** An order dated without a time of day is listed under that day. */
	@Test
	public void orderDatedWithoutTimeIsListed() throws Exception {
		// Yesterday as an ISO date, e.g. "2024-05-06", with no time part, to match ORDER_DATE
		// below.
		String day = LocalDate.now().minusDays(1).toString();
		backend.server.put("VISIT", java.util.Map.of("VISIT_ID", "1001000000003", "CUSTOMER_ID", "2003", "START_TIME", day + " 09:00:00",
				"END_TIME", day + " 09:30:00", "UUID", "v-3"));
		backend.server.put("ORDERHEADER", java.util.Map.of("ORDER_NO", "SO1001000000003", "ORDER_DATE", day, "CUSTOMER_ID", "2003",
				"TOTAL_QUANTITY", "2", "STATUS", "2", "VISIT_ID", "1001000000003", "GUID", "o-3"));
		Activity query = backend.fromMain(4);
		query.findViewById(R.id.btnselect).performClick();
		List<String> rows = cells(query.findViewById(R.id.tableView), 0, 3);
		// The rows are passed as the failure message so a mismatch shows what was listed.
		assertTrue(rows.toString(), rows.contains("联华超市淮海路店|" + day));
	}

	@Test
	public void orderStatusAndDetails() throws Exception {
		Activity query = backend.fromMain(4);
		UITableView table = query.findViewById(R.id.tableView);
		query.findViewById(R.id.btnselect).performClick();
		// With no filter set, both fixture orders are listed with their status text.
		assertEquals(List.of("好德便利南京路店|新建", "华联超市人民路店|已提交"), cells(table, 0, 4));

		// 日期 + 状态：三天前、已提交
		query.findViewById(R.id.btntime).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate day = LocalDate.now().minusDays(3);
		// DatePickerDialog months are zero-based, so a LocalDate month of 3 is passed as 2.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		query.findViewById(R.id.orderStatusBtn).performClick();
		ViewGroup items = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView()).getChildAt(0);
		items.getChildAt(2 * 2).performClick(); // 全部, 新建, 已提交 (with dividers between)
		assertEquals("已提交", ((TextView) query.findViewById(R.id.orderStatusBtn)).getText().toString());
		query.findViewById(R.id.btnselect).performClick();
		// The date and status filters together leave one order, whose date column equals the
		// picked day.
		assertEquals(List.of("华联超市人民路店|21|984.0|" + day + "|已提交"), cells(table, 0, 1, 2, 3, 4));

		tapLastRow(query, table, "order_query");
		Activity details = next();
		assertEquals("SO1001000000001", text(details, R.id.order_no_id));
		assertEquals("华联超市人民路店", text(details, R.id.order_custom_name));
		assertEquals(day.toString(), text(details, R.id.order_date_id));
		ListView lines = details.findViewById(android.R.id.list);
		// The picked order's detail list holds four lines.
		assertEquals(4, lines.getAdapter().getCount());
		Screens.save(details, "order_details");

		// 没有匹配的客户：空表，不崩溃
		((EditText) query.findViewById(R.id.editcustomer)).setText("不存在的客户");
		query.findViewById(R.id.btnselect).performClick();
		// cells on an empty table returns an empty list.
		assertEquals(List.of(), cells(table, 0));
	}

	@Test
	public void achievements() throws Exception {
		TabActivity manage = (TabActivity) backend.fromMain(5);
		assertEquals("业绩查询", text(manage, R.id.common_title_id));
		Activity total = tab(manage, 0);
		// Child rows 1 and 6 of the today table hold the checked values; row 1 of the month table
		// is checked below.
		assertEquals("12", rowValue(total.findViewById(R.id.table_content_today), 1));
		assertEquals("75.00%", rowValue(total.findViewById(R.id.table_content_today), 6));
		assertEquals("400", rowValue(total.findViewById(R.id.table_content_month), 1));
		Screens.save(total, "achievement_total");

		Activity vip = tab(manage, 1);
		assertEquals("上海营业所—", text(vip, R.id.title_org_info));
		assertEquals(List.of("清爽可乐330ml|100|64|64.0%", "茶园绿茶500ml|80|50|62.5%"),
				cells(vip.findViewById(R.id.tableView), 0, 1, 2, 3));
		Screens.save(vip, "achievement_vip");
	}

	/** Selects tab i and opens the activity its intent names (Robolectric's TabHost does not run tab activities). */
	private static Activity tab(TabActivity a, int i) {
		// After switching, the current tab spec's content intent is opened through Backend.open.
		a.getTabHost().setCurrentTab(i);
		return Backend.open(shadowOf(shadowOf(a.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
	}

	private static String indicator(TabHost host, String tag) {
		// Looks the tab up by tag and reads its indicator's tab_header text.
		View v = shadowOf(shadowOf(host).getSpecByTag(tag)).getIndicatorAsView();
		return ((TextView) v.findViewById(R.id.tab_header)).getText().toString();
	}

	/** Opens the screen last started. */
	private static Activity next() {
		// Takes the next activity intent from the application queue, so each call consumes one
		// start.
		return Backend.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String rowValue(View table, int row) {
		// Reads the row_value text inside the given child row of a plain ViewGroup table.
		return ((TextView) ((ViewGroup) table).getChildAt(row).findViewById(R.id.row_value)).getText().toString();
	}

	/**
	 * For each row, joins the chosen column values with "|"; cols 0 and 1 on a row ["a","5",…]
	 * give "a|5".
	 */
	private static List<String> cells(UITableView table, int... cols) {
		List<String> out = new ArrayList<String>();
		for (UIRowValue row : table.getTableView().getTableData().getRowValues()) {
			StringBuilder sb = new StringBuilder();
			for (int c : cols)
				sb.append(sb.length() > 0 ? "|" : "").append(row.getValues()[c]);
			out.add(sb.toString());
		}
		return out;
	}

	/** Taps the table's last row as a finger would, once its row heights are known and the screen shown has drawn it. */
	private static void tapLastRow(Activity shown, UITableView table, String screen) throws Exception {
		View inner = table.getTableView();
		// Layout height is 0 until rows are measured, and the tap point below is derived from it.
		Backend.waitFor(() -> inner.getLayoutParams().height > 0);
		Screens.save(shown, screen);
		// Three pixels above the table's bottom edge falls inside the last row; a height of 300
		// gives y = 297, x stays 20.
		float y = inner.getLayoutParams().height - 3;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, form a tap.
		table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		table.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, y, 0));
	}
}

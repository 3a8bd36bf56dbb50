/*
 * Walks the ordering part of a visit from start to end under Robolectric, with the RealTabs
 * shadows so that OrderManager's tabs start OrderTable and PromotionList as real child screens.
 * Each test logs in and builds a CallProcessModel with startVisit, the way CustomerDetail would,
 * and places it in the static CallProcessControl.callProcessModel. Screens are then driven by
 * taking each started intent with next() or open() and building that activity from it. Refusals
 * are checked through toasts, and the finished visit through SYNC_STATUS and the rows
 * backend.server received; tearDown clears CallProcessControl so that no visit carries over into
 * the next test.
 */
package selbeRex.mobile.android.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import selbeRex.mobile.android.Backend;
import selbeRex.mobile.android.Screens;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.util.TickTimeUtil;
import selbeRex.mobile.android.control.CallProcessControl;
import selbeRex.mobile.android.control.CallProcessModel;
import selbeRex.mobile.android.db.DBHelper;
import selbeRex.mobile.android.model.Customer;
import selbeRex.mobile.android.model.Product;
import selbeRex.mobile.android.smartPhone.R;
import ui.tableview.UIInputPanelTableView;
import ui.tableview.UITableView;
import ui.tableview.data.UIRowValue;

/** Jobs 21-23 (order, promotion order, end of visit), job 12's upload after a visit, and job 5's resume. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp", shadows = { RealTabs.Host.class, RealTabs.Tab.class, RealTabs.Spec.class, RealTabs.Children.class })
public class OrderVisitTest {
	// Customer 2001 is used by most tests; productsOfAnotherStoreClassKeepTheirCaseSize uses 2002
	// instead.
	private static final long CUSTOMER = 2001;
	private final Backend backend = new Backend();

	@After
	public void tearDown() throws Exception {
		// CallProcessControl is static, so without this the next test would see this test's visit.
		CallProcessControl.clear();
		backend.stop();
	}

	/** The visit model as CustomerDetail builds it (retrieveDetail, onStart, a visit button, showLoadingCallProcessModel). */
	private static CallProcessModel startVisit(long customerId, String visitType) {
		Cursor c = DBHelper.getCustomerDetail(customerId);
		// The customer must exist in the downloaded data, or the visit cannot be built.
		assertTrue(c.moveToNext());
		// The column indexes follow the SELECT list of DBHelper.getCustomerDetail; any change to
		// that query shifts them.
		Customer customer = new Customer(c.getString(0), c.getString(1), c.getString(10), c.getString(11), null,
				c.getDouble(12), c.getDouble(13), c.getString(3), c.getString(14), c.getString(24));
		c.close();
		CallProcessModel m = new CallProcessModel(customer);
		m.isPlan = true;
		// Screens built later find the visit through this static field.
		CallProcessControl.callProcessModel = m;
		m.startTime = TickTimeUtil.getServerTime("yyyy-MM-dd HH:mm:ss");
		m.visitType = visitType;
		m.loadProduct();
		// The model's product and promotion lists are filled here, before any order screen reads
		// them.
		m.loadPromotionProduct();
		return m;
	}

	private static Intent next() {
		// A one-slot array lets the lambda keep the intent it polled, since captured locals must
		// be effectively final.
		Intent[] i = new Intent[1];
		try {
			Backend.waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		} catch (AssertionError e) {
			// The timeout is rethrown with the latest toast, which holds a screen's refusal
			// message if one was shown.
			throw new AssertionError("no next screen; last toast: " + ShadowToast.getTextOfLatestToast());
		}
		return i[0];
	}

	/** Presses a button whose work runs on a worker thread and waits for its refusal. */
	private static void refused(android.view.View button, String toast) {
		// Clearing toasts first keeps an earlier toast with the same text from satisfying the
		// wait.
		ShadowToast.reset();
		button.performClick();
		Backend.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// A refusal must also leave no screen started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Class<T> cls) {
		Intent i = next();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// The activity is built from the started intent, so its extras reach the screen.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static UIInputPanelTableView orderTable(OrderTable page) {
		// OrderTable's current tab content is the input panel for the category being shown.
		return (UIInputPanelTableView) page.getTabHost().getCurrentView();
	}

	/** Types a quantity into the row of the product on the shown category tab. */
	private static void type(OrderTable page, String product, int column, String value) {
		// A row is matched on its first value, the product name, and only on the category tab
		// being shown.
		UIRowValue[] rows = orderTable(page).getTableView().getTableData().getRowValues();
		for (int r = 0; r < rows.length; r++)
			if (product.equals(rows[r].getValues()[0])) {
				// Backend.ready is called before the first cell is set, and the trailing false is
				// passed on unchanged.
				Backend.ready(orderTable(page).getTableView()).setCellValue(value, column, r, false);
				return;
			}
		// Fails with the product name when no row on this tab matches.
		throw new AssertionError(product);
	}

	private static int column(OrderTable page, String head) {
		// Returns -1 when no header has this text.
		return orderTable(page).getTableView().getTableData().getHeadNames().indexOf(head);
	}

	private static String listDetail(Activity page, int listId, int row) {
		ListView list = (ListView) page.findViewById(listId);
		// Each row is rebuilt from the adapter; in CollectOrder's second list the tests read the
		// case count at row 0 and the amount at row 2.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.detail)).getText().toString();
	}

	@Test
	public void orderAndPromotionOrderEndOnVisitBackAndUpload() throws Exception {
		backend.login();
		// Visit type 02 is the one CustomerDetail's phone button gives, as VisitTest checks.
		CallProcessModel model = startVisit(CUSTOMER, "02");
		String visitId = model.visitID;
		// a photo taken during the visit, stored as PhotoType stores it
		GlobalInfo.getGlobalInfo().getDataProvider().execute("INSERT INTO CUSTOMER_PHOTO VALUES(?,?,?,?,?,?,?,1,?,NULL)",
				new Object[] { "1001", "2001", visitId, "702", "货架", "iVBORw0KGgo=", "2025-01-01 10:00:00", "photo-" + visitId });

		// A fresh OrderManager starts its tab children through RealTabs.Children, which keeps them
		// by tab id.
		OrderManager manager = Robolectric.buildActivity(OrderManager.class).setup().get();
		// promotion order: the package tab, one set more than the default, summary
		manager.getTabHost().setCurrentTab(1);
		// Tab 1 is the package list, whose child activity has id "1".
		PromotionList list = (PromotionList) manager.getLocalActivityManager().getActivity("1");
		ListView lv = list.getListView();
		shadowOf(lv).performItemClick(0);
		PromotionOrder promotion = open(PromotionOrder.class);
		UITableView products = (UITableView) promotion.findViewById(R.id.tableView1);
		// Sets 3 in column 1 of the package's first product row; the next press is refused with
		// the shortfall message until the set count is changed to 2.
		Backend.ready(products.getTableView()).setCellValue("3", 1, 0, false);
		refused(promotion.findViewById(R.id.common_next_id), "本品数量不正确,少2箱");
		((EditText) promotion.findViewById(R.id.promotionCount)).setText("2");
		Screens.save(promotion, "promotion_order");
		promotion.findViewById(R.id.common_next_id).performClick();
		PromotionCollectOrder promotionSum = open(PromotionCollectOrder.class);
		Screens.save(promotionSum, "promotion_collect_order");
		// Exactly one package order is held on the visit's order.
		assertEquals(1, CallProcessControl.getCallOrder().promotionOrderMap.size());

		// product order on the first tab
		manager.getTabHost().setCurrentTab(0);
		// Tab 0 is the product order table, with child id "0".
		OrderTable table = (OrderTable) manager.getLocalActivityManager().getActivity("0");
		type(table, "清爽可乐330ml", column(table, "赠品(瓶)"), "2");
		// An order made only of gift bottles is refused.
		refused(manager.findViewById(R.id.common_next_id), "不允许只下赠瓶");
		type(table, "清爽可乐330ml", column(table, "订货(箱)"), "5");
		type(table, "清爽可乐330ml", column(table, "箱价"), "60");
		// A case price of 60 is outside the range the message gives and is refused; 48 is then
		// accepted.
		refused(manager.findViewById(R.id.common_next_id), "清爽可乐330ml上浮动是:5.0下浮动是:3.0");
		type(table, "清爽可乐330ml", column(table, "箱价"), "48");
		Screens.save(manager, "order_table");
		manager.findViewById(R.id.common_next_id).performClick();
		CollectOrder collect = open(CollectOrder.class);
		assertEquals("5", listDetail(collect, R.id.roundedListView2, 0));
		// The amount is 5 cases × 48 = 240.00.
		assertEquals("240.00", listDetail(collect, R.id.roundedListView2, 2));
		((EditText) collect.findViewById(R.id.remark)).setText("请送到后门");
		Screens.save(collect, "collect_order");
		collect.findViewById(R.id.common_next_id).performClick();

		VisitBack back = open(VisitBack.class);
		((EditText) back.findViewById(R.id.visit_text)).setText("店长在");
		Screens.save(back, "visit_back");
		// Ending the visit clears the model, writes the VISIT row and starts the upload, which the
		// waits below follow.
		back.findViewById(R.id.common_next_id).performClick();

		assertNull(CallProcessControl.callProcessModel);
		assertEquals("1", Backend.one("SELECT COUNT(*) FROM VISIT WHERE VISIT_ID=?", visitId));
		// The photo taken during the visit must reach the server.
		Backend.waitFor(() -> backend.server.rows("CUSTOMER_PHOTO").stream().anyMatch(r -> visitId.equals(r.get("VISIT_ID"))));
		Backend.waitFor(() -> "12".equals(Backend.one("SELECT STATUS FROM SYNC_STATUS WHERE VISIT_ID=?", visitId)));

		assertTrue(backend.server.rows("VISIT").stream().anyMatch(r -> visitId.equals(r.get("VISIT_ID")) && "02".equals(r.get("VISITTYPE"))
				&& !r.get("MOBILE_PLATFORM").isEmpty()));
		List<Map<String, String>> headers = backend.server.rows("ORDERHEADER");
		// removeIf changes the returned list in place, so only this visit's headers are left.
		headers.removeIf(r -> !visitId.equals(r.get("VISIT_ID")));
		assertEquals(2, headers.size());
		// The plain order has an empty PROMOTION_ID; the package order carries PROMOTION_ID 3.
		Map<String, String> order = headers.stream().filter(r -> r.get("PROMOTION_ID").isEmpty()).findFirst().get();
		assertEquals("240.00", order.get("TOTAL_AMOUNT"));
		assertEquals("请送到后门", order.get("REMARK"));
		Map<String, String> pack = headers.stream().filter(r -> "3".equals(r.get("PROMOTION_ID"))).findFirst().get();
		// TOTAL_PARTS is the set count of 2 typed on the package screen.
		assertEquals("2", pack.get("TOTAL_PARTS"));
		List<Map<String, String>> lines = backend.server.rows("ORDERLINE");
		lines.removeIf(r -> !visitId.equals(r.get("VISIT_ID")));
		assertEquals(2 + 3, lines.size()); // case + gift bottles, two package products + one gift
		// The 2 gift bottles are sent as their own line for product 101 in unit PC.
		assertTrue(lines.stream().anyMatch(r -> "101".equals(r.get("PRODUCT_ID")) && "PC".equals(r.get("UOM_CODE")) && "2".equals(r.get("QUANTITY_ORDERED"))));
		// The VisitBack text goes to the server as the CALLRESULT of CustomerCallReview.
		assertTrue(backend.server.rows("CustomerCallReview").stream().anyMatch(r -> visitId.equals(r.get("VISIT_ID")) && "店长在".equals(r.get("CALLRESULT"))));
		// DIRTY 0 shows that the local visit was marked as sent after the upload.
		assertEquals("0", Backend.one("SELECT DIRTY FROM VISIT WHERE VISIT_ID=?", visitId));
	}

	/** On a phone visit the promotion summary goes straight to VisitBack, keeping the picked delivery date. */
	@Test
	public void phoneVisitPromotionOrderKeepsDeliveryDate() throws Exception {
		backend.login();
		String visitId = startVisit(CUSTOMER, "02").visitID;
		OrderManager manager = Robolectric.buildActivity(OrderManager.class).setup().get();
		manager.getTabHost().setCurrentTab(1);
		shadowOf(((PromotionList) manager.getLocalActivityManager().getActivity("1")).getListView()).performItemClick(0);
		PromotionOrder promotion = open(PromotionOrder.class);
		// The same package input as in the first test: 3 in the first row, then a set count of 2.
		Backend.ready(((UITableView) promotion.findViewById(R.id.tableView1)).getTableView()).setCellValue("3", 1, 0, false);
		((EditText) promotion.findViewById(R.id.promotionCount)).setText("2");
		promotion.findViewById(R.id.common_next_id).performClick();
		PromotionCollectOrder summary = open(PromotionCollectOrder.class);
		// A date before today is refused with the delivery-date message.
		pickDeliveryDate(summary, LocalDate.now().minusDays(1));
		refused(summary.findViewById(R.id.common_next_id), "送货日期不能小于下单日期");
		LocalDate day = LocalDate.now().plusDays(2);
		pickDeliveryDate(summary, day);
		summary.findViewById(R.id.common_next_id).performClick();
		// On this path the summary leads straight to VisitBack, whose next button ends the visit.
		open(VisitBack.class).findViewById(R.id.common_next_id).performClick();

		Backend.waitFor(() -> "12".equals(Backend.one("SELECT STATUS FROM SYNC_STATUS WHERE VISIT_ID=?", visitId)));
		Map<String, String> header = backend.server.rows("ORDERHEADER").stream().filter(r -> visitId.equals(r.get("VISIT_ID")))
				.findFirst().get();
		assertEquals("3", header.get("PROMOTION_ID"));
		// The server text writes year, month and day without zero padding, followed by a space, so
		// a single-digit month or day has one digit.
		assertTrue(header.get("REQ_DELIVERY_DATE"),
				header.get("REQ_DELIVERY_DATE").startsWith(day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth() + " "));
	}

	private static void pickDeliveryDate(Activity summary, LocalDate day) {
		// Idling before the click flushes pending main-thread messages, and idling after it lets
		// the date listener finish before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
		summary.findViewById(R.id.delivery_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, hence getMonthValue() - 1.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** CPR columns come and go by week and month day; the order columns follow however many there are. */
	@Test
	public void orderColumnsFollowAThirdCprColumn() throws Exception {
		// Adds an active CPR_Config entry with WEEKLY and MONTHLY both 0 to the server before
		// login, so the download brings it in.
		backend.server.put("CPR_Config", Map.of("ID", "3", "MEASUREMENTNAME", "价格", "INPUTTYPE", "3", "PDATYPE", "False",
				"WEEKLY", "0", "MONTHLY", "0", "ISACTIVE", "True", "SEQUENCE", "3", "TABLENAME", "CPR_PRICE"));
		backend.login();
		startVisit(CUSTOMER, "02");
		OrderManager manager = Robolectric.buildActivity(OrderManager.class).setup().get();
		OrderTable table = (OrderTable) manager.getLocalActivityManager().getActivity("0");
		// With this entry the order table has 8 header columns.
		assertEquals(8, orderTable(table).getTableView().getTableData().getHeadNames().size());
		type(table, "清爽可乐330ml", column(table, "订货(箱)"), "5");
		type(table, "清爽可乐330ml", column(table, "价格"), "3");
		manager.findViewById(R.id.common_next_id).performClick();
		CollectOrder collect = open(CollectOrder.class);
		assertEquals("5", listDetail(collect, R.id.roundedListView2, 0));
		// This is the same 240.00 as 5 × 48 in the first test, although no case price is typed and
		// 3 went into 价格, so the CPR column does not enter the amount.
		assertEquals("240.00", listDetail(collect, R.id.roundedListView2, 2));

		// back on the order page: still one tab per category
		int tabs = table.getTabHost().getTabWidget().getTabCount();
		new Instrumentation().callActivityOnRestart(table);
		new Instrumentation().callActivityOnStart(table);
		assertEquals(tabs, table.getTabHost().getTabWidget().getTabCount());
	}

	/** A store of another class orders from its own sales-list items; each product keeps its case size. */
	@Test
	public void productsOfAnotherStoreClassKeepTheirCaseSize() throws Exception {
		backend.login();
		// A TreeMap keeps the ids ordered for failure messages; Map equality does not depend on
		// the map's class.
		Map<Long, Integer> caseSizes = new java.util.TreeMap<>();
		for (Product product : startVisit(2002, "02").products)
			caseSizes.put(product._id, product.uomNum);
		// Products 101 and 102 come in cases of 24, and 104 and 105 in cases of 15.
		assertEquals(Map.of(101L, 24, 102L, 24, 104L, 15, 105L, 15), caseSizes);
	}

	/** Screen off during the order step: the visit goes to SESSION and the app process ends; returns the visit id. */
	private String interrupt() {
		backend.login();
		String visitId = startVisit(CUSTOMER, "02").visitID;
		OrderManager manager = Robolectric.buildActivity(OrderManager.class).setup().get();
		OrderTable table = (OrderTable) manager.getLocalActivityManager().getActivity("0");
		type(table, "清爽可乐330ml", column(table, "订货(箱)"), "7");
		// The screen-off broadcast makes the app save the current step to SESSION; the idle runs
		// the receiver.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// The order step is saved as step 2, the step Main later resumes at.
		assertEquals("2", Backend.one("SELECT CONTENT FROM SESSION WHERE TYPE='step'"));
		// Clearing the model leaves the app with no visit in memory, as a new process would be.
		CallProcessControl.callProcessModel = null;
		// Empties the started-activity queue, so later reads see only what Main starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		// On start, Main finds the saved SESSION and asks whether to resume.
		Robolectric.buildActivity(Main.class).setup();
		return visitId;
	}

	@Test
	public void interruptedVisitIsResumedFromMain() throws Exception {
		String visitId = interrupt();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Main opens OrderTable (a visit without task list), then the screen of step 2, OrderManager
		Intent last = next(), first = next();
		assertEquals(OrderTable.class.getName(), first.getComponent().getClassName());
		// OrderTable is built first, then OrderManager, the order in which Main started them.
		Robolectric.buildActivity(OrderTable.class, first).setup();
		OrderManager manager = Robolectric.buildActivity(OrderManager.class, last).setup().get();
		// The resumed model carries the interrupted visit's id.
		assertEquals(visitId, CallProcessControl.getVisitID());
		OrderTable table = (OrderTable) manager.getLocalActivityManager().getActivity("0");
		UIRowValue row = orderTable(table).getTableView().getTableData().getRowValues()[0];
		assertEquals("清爽可乐330ml", row.getValues()[0]);
		// The 7 cases typed before the interruption are restored.
		assertEquals("7", row.getValues()[column(table, "订货(箱)")]);
		Screens.save(manager, "order_table_resumed");
	}

	@Test
	public void cancellingTheResumeDropsTheVisit() {
		interrupt();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(CallProcessControl.callProcessModel);
		// SESSION is emptied and no screen is started.
		assertEquals("0", Backend.one("SELECT COUNT(*) FROM SESSION"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}

/*
 * Tests customer management and adding customers, each opened from the home grid. The first test
 * walks the management tabs: counts per class, the roster with visit-day, class and fridge
 * filters, map markers, and equity with its details. It then opens a customer's details, edits
 * phone and fridge count, and checks the server's row and the reloaded details. The second test
 * checks the add form's refusals in order, then adds two stores with a simulated GPS fix and a
 * camera picture. It checks what the server received and what the local database holds. Helpers
 * pick from popups and dialogs, read list texts and find server rows.
 */
package selbeRex.mobile.android.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import selbeRex.mobile.android.Backend;
import selbeRex.mobile.android.Screens;
import selbeRex.mobile.android.apis.camera.CameraPreView;
import selbeRex.mobile.android.query.CustomerOperate;
import selbeRex.mobile.android.query.customer.CustomerDetails2;
import selbeRex.mobile.android.query.customer.CustomerEquityDetails;
import selbeRex.mobile.android.query.customer.CustomerGeographicalSketch;
import selbeRex.mobile.android.smartPhone.R;
import selbeRex.mobile.android.visit.RealTabs;
import selbeRex.mobile.android.visit.PhotoType;
import selbeRex.mobile.android.visit.VisitManager;
import ui.tableview.UITableView;
import ui.tableview.data.UIRowValue;

/** Job 24: customer management (class query, roster, map sketch, equity, details, edit) and adding a customer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp", shadows = { RealTabs.Host.class, RealTabs.Tab.class, RealTabs.Spec.class, RealTabs.Children.class })
public class CustomerTest {
	// A new server per test method; tearDown stops it.
	private final Backend backend = new Backend();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both location permissions are granted up front, because addStore feeds a GPS fix through
		// the LocationManager.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void managementTabsDetailsAndEdit() throws Exception {
		// Home entry 1 opens the management tab screen.
		TabActivity cm = (TabActivity) backend.fromMain(1);
		// 客户业种别：本人客户类别下各形态的客户数
		UITableView table = current(cm).findViewById(R.id.tableView);
		List<String> counts = new ArrayList<String>();
		for (UIRowValue row : table.getTableView().getTableData().getRowValues())
			counts.add(row.getValues()[1] + "|" + row.getValues()[2]);
		assertEquals(List.of("大型超市|2", "便利店|2"), counts);
		Screens.save(cm, "customer_class_query");

		// 客户名册：拜访日、客户形态、有无冰箱
		cm.getTabHost().setCurrentTab(1);
		// The activity of the tab just selected, taken from the local activity manager.
		Activity roster = current(cm);
		ListView list = roster.findViewById(android.R.id.list);
		// All five customers are listed before any filter.
		assertEquals(5, list.getAdapter().getCount());
		// getValue runs from 1 for Monday to 7 for Sunday, and Sunday's 7 % 7 is 0, so the test
		// equals 1 only on Monday. Monday picks entry 2; any other day, for example Sunday, picks
		// entry 1.
		int day = LocalDate.now().getDayOfWeek().getValue() % 7 == 1 ? 2 : 1; // 不是今天的拜访日
		pick(roster, R.id.weekBtn, day);
		assertEquals(List.of("联华超市淮海路店", "可的便利延安路店"), names(list.getAdapter()));
		pick(roster, R.id.customerClassBtn, 2); // 便利店
		assertEquals(List.of("可的便利延安路店"), names(list.getAdapter()));
		// Entry 0 clears the class filter, so the fridge filter is then tried with only the visit
		// day still set.
		pick(roster, R.id.customerClassBtn, 0);
		pick(roster, R.id.fridgeBtn, 2); // 有
		assertEquals(List.of("联华超市淮海路店"), names(list.getAdapter()));
		Screens.save(cm, "customer_roster");

		// 地略图：同样的筛选，标出客户位置
		cm.getTabHost().setCurrentTab(2);
		CustomerGeographicalSketch map = (CustomerGeographicalSketch) current(cm);
		// overItemAry holds one marker for each listed customer, five before filtering.
		assertEquals(5, map.overItemAry.size());
		// The map keeps its own filters, so with only the fridge filter set it marks two stores.
		pick(map, R.id.fridgeBtn, 2);
		List<String> marked = new ArrayList<String>();
		for (selbeRex.mobile.android.apis.map.MapOverItem item : map.overItemAry)
			marked.add(item.mTitle);
		assertEquals(List.of("华联超市人民路店", "联华超市淮海路店"), marked);
		Screens.save(cm, "customer_map");

		// 客户资产：按冰箱型号筛选，再看资产详情
		cm.getTabHost().setCurrentTab(3);
		Activity equity = current(cm);
		ListView assets = equity.findViewById(android.R.id.list);
		pick(equity, R.id.fridgeBtn, 2); // 双门冰箱
		assertEquals(List.of("华联超市人民路店"), names(assets.getAdapter()));
		Screens.save(cm, "customer_equity");
		// performItemClick is given the row view the adapter builds; the click starts the details
		// screen that next then builds.
		assets.performItemClick(assets.getAdapter().getView(0, null, assets), 0, 0);
		Activity details = next(CustomerEquityDetails.class);
		ListAdapter rows = ((ListView) details.findViewById(R.id.roundedListView)).getAdapter();
		assertEquals(9, rows.getCount()); // 冰箱型号 + 两台冰箱各 4 行
		// Item 1 is the first fridge's row, with its code under the detail key.
		assertEquals("FR0001", ((Map<?, ?>) rows.getItem(1)).get("detail"));
		Screens.save(details, "customer_equity_details");

		// 客户详情（从名册点选），再编辑
		cm.getTabHost().setCurrentTab(1);
		pick(roster, R.id.fridgeBtn, 0); // 仍按拜访日：联华、可的
		// The first remaining row is the store edited below.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Kept as a controller so the details screen can later be driven through pause and resume.
		ActivityController<CustomerDetails2> shown = Robolectric.buildActivity(CustomerDetails2.class,
				shadowOf(app).getNextStartedActivity()).setup();
		CustomerDetails2 customer = shown.get();
		assertEquals("联华超市淮海路店", text(customer, R.id.customer_name_info));
		// Detail rows are read as title|detail pairs.
		assertTrue(detailRows(customer).contains("电话:|021-63230001"));
		Screens.save(customer, "customer_details");

		customer.findViewById(R.id.common_edit_id).performClick();
		CustomerOperate edit = next(CustomerOperate.class);
		assertEquals("联华超市淮海路店", text(edit, R.id.name));
		assertEquals("华联超市集团总部", text(edit, R.id.btncor));
		((EditText) edit.findViewById(R.id.person_mobile)).setText("13912345678");
		((EditText) edit.findViewById(R.id.edit_ice)).setText("3");
		Screens.save(edit, "customer_edit");
		edit.findViewById(R.id.common_save_id).performClick();
		// The edit screen finishes after the save; the wait polls the looper until it does.
		Backend.waitFor(edit::isFinishing);
		assertEquals(edit.getString(R.string.GENERAL_EDIT_SUCCESS), ShadowToast.getTextOfLatestToast());
		// The server's CUSTOMER row for ID 2003, the edited store.
		Map<String, String> sent = row("CUSTOMER", "ID", "2003");
		assertEquals("13912345678", sent.get("TELEPHONE"));
		assertEquals("3", sent.get("REFRIGERATORY_COUNT"));
		// The details screen is paused, stopped and resumed again; it must then show the new phone
		// number.
		shown.pause().stop().restart().start().resume();
		assertTrue(detailRows(customer).contains("电话:|13912345678"));
	}

	@Test
	public void addTwoCustomersKeepsBoth() throws Exception {
		// Home entry 3 opens the tab screen on which customers are added.
		TabActivity manager = (TabActivity) backend.fromMain(3);
		manager.getTabHost().setCurrentTab(2);
		CustomerOperate add = (CustomerOperate) current(manager);
		assertEquals(add.getString(R.string.add_customer), text(manager, R.id.common_title_id));
		// Refusals come one at a time: first the missing name, then the 10-digit mobile, then,
		// with an 11-digit mobile, the name already in use.
		save(manager, add.getString(R.string.CUSTOMEROPERATE_CHECK_CUSTOMER_NAME));
		type(add, R.id.name, "华联超市人民路店");
		type(add, R.id.person_address, "人民路100号");
		type(add, R.id.edit_people, "赵经理");
		type(add, R.id.person_mobile, "1381234567");
		save(manager, add.getString(R.string.CUSTOMEROPERATE_CHECK_TEL));
		type(add, R.id.person_mobile, "13812345678");
		save(manager, add.getString(R.string.CUSTOMEROPERATE_CHECK_CUSTOMER_EXIST));

		// Each add reopens the tab screen, so the second store is added on the screen returned by
		// the first.
		TabActivity again = addStore(manager, "好又多超市中山路店", "13812345678", "120", 31.24, 121.49);
		addStore(again, "橙子超市江南店", "13900001111", "80", 30.21, 120.21);

		// the back office holds each new store apart, with its hierarchy row and door photo; downloads hand none back
		assertTrue(backend.server.rows("CUSTOMER").stream().noneMatch(r -> "0".equals(r.get("ID"))));
		// Locally both new stores wait with ID 0, while the server's CUSTOMER table has no such
		// row.
		assertEquals("2", Backend.one("SELECT COUNT(*) FROM CUSTOMER WHERE ID='0'"));
		for (String[] store : new String[][] { { "好又多超市中山路店", "13812345678", "120", "121.49", "31.24" },
				{ "橙子超市江南店", "13900001111", "80", "120.21", "30.21" } }) {
			Map<String, String> sent = row("NEW_CUSTOMER", "NAME", store[0]);
			assertEquals(store[1], sent.get("TELEPHONE"));
			// Class 12 and circle 302 follow from the list entries addStore picks.
			assertEquals("12", sent.get("CUST_CLASS_CODE"));
			assertEquals("302", sent.get("BUSSINESS_CIRCLE_LEVEL"));
			assertEquals(store[2], sent.get("SIZE"));
			// IDENTITY1 holds the longitude and IDENTITY2 the latitude; they arrive as text, hence
			// the parse and the 1e-6 tolerance.
			assertEquals(Double.parseDouble(store[3]), Double.parseDouble(sent.get("IDENTITY1")), 1e-6);
			assertEquals(Double.parseDouble(store[4]), Double.parseDouble(sent.get("IDENTITY2")), 1e-6);
			// NAME2 carries the UUID that ties the store to its hierarchy row and its photo row.
			String uuid = sent.get("NAME2");
			assertEquals("2090", row("NEW_CUSTOMERS_CUSTOMERS", "NAME", uuid).get("PARENT_CUSTOMER_ID"));
			assertEquals("701", row("CUSTOMER_PHOTO", "UUID", uuid).get("PHOTO_TYPE"));
			// Exactly one local row per name, with the phone that was typed.
			assertEquals("1", Backend.one("SELECT COUNT(*) FROM CUSTOMER WHERE NAME=?", store[0]));
			assertEquals(store[1], Backend.one("SELECT TELEPHONE FROM CUSTOMER WHERE NAME=?", store[0]));
		}
	}

	/** Fills the add tab as a user does and saves with the door photo; returns the VisitManager shown after the upload, on that tab. */
	private TabActivity addStore(TabActivity manager, String name, String mobile, String size, double lat, double lon) throws Exception {
		CustomerOperate add = (CustomerOperate) current(manager);
		type(add, R.id.name, name);
		type(add, R.id.person_address, "中山路8号");
		type(add, R.id.edit_people, "赵经理");
		type(add, R.id.person_mobile, mobile);
		type(add, R.id.edit_sqrt, size);
		choose(add, R.id.btnclass, 1); // 便利店
		choose(add, R.id.btncor, 0); // 华联超市集团总部
		choose(add, R.id.btnBussinessCircle, 1); // 二级商圈
		Screens.save(manager, "customer_add");

		// The fix is stamped with the current time and handed to the location manager before save
		// is pressed.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		manager.findViewById(R.id.common_save_id).performClick();
		// Saving starts CameraPreView; takePhoto plays the camera and goes on past PhotoType.
		takePhoto();

		// The add form finishes once the upload is done.
		Backend.waitFor(add::isFinishing);
		assertEquals(add.getString(R.string.GENERAL_ADD_SUCCESS), ShadowToast.getTextOfLatestToast());
		// on a device the finished tab finishes its tab screen (finishFromChild), which is destroyed with its tabs
		manager.getLocalActivityManager().dispatchDestroy(true);
		// What the destroyed tab screen started must be a new VisitManager.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(VisitManager.class.getName(), next.getComponent().getClassName());
		TabActivity shown = (TabActivity) Backend.open(next);
		// Returns on the add tab, so the next addStore finds the form as current.
		shown.getTabHost().setCurrentTab(2);
		return shown;
	}

	/** CameraPreView was started: the camera app (the test) writes a picture; on PhotoType the user goes on. */
	private void takePhoto() throws Exception {
		// peek leaves the intent in place for the get on the next line.
		Backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CameraPreView.class.getName(), intent.getComponent().getClassName());
		// Gives StatFs figures for the picture folder: 100000 blocks, 50000 free and 50000
		// available.
		ShadowStatFs.registerStats(CameraPreView.PICTURE_PATH, 100000, 50000, 50000);
		// Without a registered camera app, ACTION_IMAGE_CAPTURE would resolve to nothing.
		Backend.cameraApp();
		CameraPreView camera = Robolectric.buildActivity(CameraPreView.class, intent).setup().get();
		// The capture intent CameraPreView started, answered by takePicture.
		Intent capture = shadowOf(app).getNextStartedActivity();
		Backend.takePicture(camera, capture);
		PhotoType types = next(PhotoType.class);
		// One photo type is offered here.
		assertEquals(1, ((RadioGroup) types.findViewById(R.id.phototpye_group_id)).getChildCount());
		types.findViewById(R.id.common_next_id).performClick();
	}

	private <T extends Activity> T next(Class<T> expected) {
		// Builds the next started activity; cast throws ClassCastException if another screen was
		// started.
		return expected.cast(Backend.open(shadowOf(app).getNextStartedActivity()));
	}

	// The activity shown in the current tab.
	private static Activity current(TabActivity tabs) {
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** Opens a filter button's drop-down and taps its item number index (dividers lie between items). */
	private void pick(Activity screen, int button, int index) {
		screen.findViewById(button).performClick();
		ViewGroup items = (ViewGroup) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0);
		// Rows and dividers alternate, so item index sits at child 2 * index: index 2 is child 4.
		items.getChildAt(2 * index).performClick();
	}

	/** Taps a choice button and picks item index in its single-choice dialog. */
	private static void choose(Activity screen, int button, int index) {
		screen.findViewById(button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Clicks the list entry at that position; no row view is needed.
		dialog.getListView().performItemClick(null, index, index);
	}

	private static void save(TabActivity manager, String refusal) {
		manager.findViewById(R.id.common_save_id).performClick();
		// The refusal arrives as the latest toast.
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static List<String> names(ListAdapter adapter) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			out.add(((android.database.Cursor) adapter.getItem(i)).getString(0));
		return out;
	}

	private static List<String> detailRows(Activity customer) {
		ListAdapter adapter = ((ListView) customer.findViewById(R.id.customer_details_info)).getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
			out.add(row.get("title") + "|" + row.get("detail"));
		}
		return out;
	}

	/** The row the stand-in holds with column = value. */
	private Map<String, String> row(String table, String column, String value) {
		// Returns the first row whose column equals the value.
		for (Map<String, String> r : backend.server.rows(table))
			if (value.equals(r.get(column)))
				return r;
		// Fails when the server holds no such row.
		throw new AssertionError(table + " has no " + column + "=" + value);
	}
}

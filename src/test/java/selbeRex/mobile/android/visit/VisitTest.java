/*
 * Plays through a field visit screen by screen under Robolectric, with the RealTabs shadows so tab
 * screens start real child activities. Tests log in through Backend, then take each started intent
 * off the application's queue and build that activity from it with start or waitStart. waitStart
 * polls, because worker threads and main-looper messages start the next screen. Position comes
 * from locate, which feeds a GPS fix to the shadow LocationManager, and photos come from
 * capturePicture and takePhoto, which act as the camera app and then check the CUSTOMER_PHOTO row.
 * The visit being tested lives in the static CallProcessControl.callProcessModel, which setUp and
 * tearDown clear.
 */
package selbeRex.mobile.android.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Vector;

import selbeRex.mobile.android.Backend;
import selbeRex.mobile.android.Screens;
import selbeRex.mobile.android.apis.camera.CameraPreView;
import selbeRex.mobile.android.apis.camera.ShowImageActivity;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.gui.InputMethodTableView;
import selbeRex.mobile.android.apis.map.MapViewActivity;
import selbeRex.mobile.android.control.CallProcessControl;
import selbeRex.mobile.android.control.CallProcessModel;
import selbeRex.mobile.android.model.CompetData;
import selbeRex.mobile.android.smartPhone.R;
import ui.tableview.UITableView;

/** Jobs 15-20: today's route and its map, off-route search, customer detail and the three visit types, task list, KPI measures, visit photos, competitor data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp", shadows = { RealTabs.Host.class, RealTabs.Tab.class, RealTabs.Spec.class, RealTabs.Children.class })
public class VisitTest {
	/** 华联超市人民路店 (customer 2001, on today's route) */
	private static final double LAT = 31.2304, LON = 121.4737;
	// Each test gets its own backend, stopped in tearDown.
	private final Backend backend = new Backend();
	// The application whose started-activity queue and system services the helpers read.
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// A visit left over from another test would change which screens a visit button opens.
		CallProcessControl.callProcessModel = null;
		// Mounted external storage is needed so that photos can be taken.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Without these permissions the location fixes from locate would not reach the app.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// the device's media scanner, asked by Intent when a file:// picture target is handed to the camera app
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaScanner());
	}

	@After
	public void tearDown() {
		CallProcessControl.callProcessModel = null;
		backend.stop();
	}

	@Test
	public void normalVisitInRangeWithTasksPhotoAndCompetitorData() throws Exception {
		// The route screen is tab "0" of VisitManager, opened from the home grid.
		TabActivity manager = openVisitManager();
		VisitLine route = (VisitLine) manager.getLocalActivityManager().getActivity("0");
		ListView list = route.getListView();
		// Two customers are on today's route.
		assertEquals(2, list.getAdapter().getCount());
		Screens.save(manager, "visit_route");

		manager.findViewById(R.id.common_map_id).performClick();
		// The map button fills MapViewActivity's static overlay list with 2 items before the map
		// screen opens.
		assertEquals(2, MapViewActivity.overItemAry.size());
		// The map screen must build from the intent the button started.
		start(MapViewActivity.class);

		shadowOf(list).performItemClick(0);
		CustomerDetail detail = start(CustomerDetail.class);
		assertEquals("华联超市人民路店", ((TextView) detail.findViewById(R.id.customer_name_info)).getText().toString());
		Screens.save(detail, "visit_customer_detail");
		locate(LAT + 0.001, LON); // about 110 m away, inside the organisation's 500 m
		detail.findViewById(R.id.visit_normal).performClick();
		// The visit's work runs on a worker thread before MeasureList is started, hence waitStart.
		MeasureList tasks = waitStart(MeasureList.class);
		CallProcessModel visit = CallProcessControl.callProcessModel;
		// A normal visit in range has type 01.
		assertEquals("01", visit.visitType);
		ListView taskList = tasks.getListView();
		assertEquals("货架检查", ((java.util.Map<?, ?>) taskList.getAdapter().getItem(0)).get(MeasureList.LIST_DETIAL_NAME));
		// The task list has 4 rows; row 3, after the order row, is the competitor task.
		assertEquals(4, taskList.getAdapter().getCount());
		Screens.save(tasks, "visit_tasks");

		// task 801: page 1 single + multiple choice (photo type 702), page 2 an input table
		shadowOf(taskList).performItemClick(0);
		KPITab kpi = start(KPITab.class);
		TabHost tabs = kpi.getTabHost();
		// Task 801 has two KPI pages, one per tab.
		assertEquals(2, tabs.getTabWidget().getChildCount());
		kpi.findViewById(R.id.common_photo_id).performClick();
		Cursor photo = takePhoto("货架照");
		// The photo row is tied to this visit and customer 2001.
		assertEquals(visit.visitID, photo.getString(photo.getColumnIndex("VISIT_ID")));
		assertEquals("2001", photo.getString(photo.getColumnIndex("CUSTOMER_ID")));
		photo.close();

		tabs.setCurrentTab(0);
		((RadioButton) tabs.getCurrentView().findViewWithTag("11")).setChecked(true);
		((CheckBox) tabs.getCurrentView().findViewWithTag("22")).setChecked(true);
		Screens.save(kpi, "visit_kpi_choice");
		tabs.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle(); // lays the table out
		// The input table has the view id 100 on the second page.
		InputMethodTableView table = (InputMethodTableView) tabs.getCurrentView().findViewById(100);
		type(table, 1, "6"); // 排面数 of 清爽可乐330ml
		type(table, 1, "缺货"); // 缺货原因 of 清爽可乐330ml
		Screens.save(kpi, "visit_kpi_table");
		// The back button followed by 是 saves the KPI pages.
		save(kpi);
		// The save finishes off the main thread, so pagesKPI is polled.
		Backend.waitFor(() -> visit.pagesKPI.size() == 1);
		assertTrue(visit.measureListCallResults.get("801"));
		Vector<String[]> rows = visit.pagesKPI.get(0).getRowsValue();
		// Answers are read by detail id; the chosen options 11 and 22 are stored as 1, and the
		// options not chosen, 12 and 21, as 0.
		assertEquals("1", answer(rows, "11", 1));
		assertEquals("0", answer(rows, "12", 1));
		assertEquals("1", answer(rows, "22", 1));
		assertEquals("0", answer(rows, "21", 1));
		// Table answers sit in other slots of their rows: the number in slot 3 and the text in
		// slot 2.
		assertEquals("6", answer(rows, "31", 3));
		assertEquals("缺货", answer(rows, "41", 2));

		// competitor data: the row after the order row
		shadowOf(taskList).performItemClick(3);
		CompetManager compet = start(CompetManager.class);
		View page = compet.getTabHost().getCurrentView();
		// The product list is offered after the vendor is picked, so the order of these two picks
		// matters.
		pick(page.findViewById(R.id.BtnVender), "甲饮料公司");
		pick(page.findViewById(R.id.BtnProduct), "甲可乐330ml");
		UITableView answers = (UITableView) page.findViewById(R.id.tableView);
		// The chosen product has two questions, one per row.
		assertEquals(2, answers.getTableView().getTableData().getRowValues().length);
		// Fills column 1, the value column, for both question rows.
		Backend.ready(answers.getTableView()).setCellValue("3.5", 1, 0, false);
		answers.getTableView().setCellValue("4", 1, 1, false);
		Screens.save(compet, "visit_compet");
		compet.findViewById(R.id.common_back_id).performClick();
		// Confirming the back dialog saves the answers and finishes the screen.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(compet.isFinishing());
		// The competitor task's result is kept under key -2, and its answers under key 151.
		assertTrue(visit.measureListCallResults.get("-2"));
		CompetData answered = visit.competData.get("151");
		assertEquals(2, answered.getQuestionList().size());
		// The first question, id 1, carries the 3.5 typed into row 0.
		assertEquals(1, answered.getQuestionList().get(0).getQuestion_id());
		assertEquals("3.5", answered.getQuestionList().get(0).getQuestion_value());
	}

	@Test
	public void kpiRefusesEmptyRequiredAnswerAndMissingForcedPhoto() throws Exception {
		MeasureList tasks = normalVisit();
		// task 802: page 1 reference pictures of M005, page 2 a required single choice with a forced photo
		shadowOf(tasks.getListView()).performItemClick(1);
		KPITab kpi = start(KPITab.class);
		TabHost tabs = kpi.getTabHost();
		// The first page's root holds the gallery of reference pictures as its first child.
		Gallery gallery = (Gallery) ((ViewGroup) tabs.getCurrentView()).getChildAt(0);
		assertEquals(2, gallery.getAdapter().getCount());
		Screens.save(kpi, "visit_kpi_gallery");

		save(kpi);
		// A save with nothing answered is refused and names the required question.
		assertEquals("请填写必填项:冰箱是否通电", ShadowToast.getTextOfLatestToast());
		tabs.setCurrentTab(1);
		((RadioButton) tabs.getCurrentView().findViewWithTag("61")).setChecked(true);
		save(kpi);
		assertEquals("请先拍照:冰箱是否通电", ShadowToast.getTextOfLatestToast());
		// None of the refused saves stored a page.
		assertTrue(CallProcessControl.callProcessModel.pagesKPI.isEmpty());
		// an answer taken back after a refused save is required again
		((RadioGroup) tabs.getCurrentView().findViewWithTag("61").getParent()).clearCheck();
		save(kpi);
		assertEquals("请填写必填项:冰箱是否通电", ShadowToast.getTextOfLatestToast());
		((RadioButton) tabs.getCurrentView().findViewWithTag("61")).setChecked(true);
		// a picture that cannot be read is no photo
		kpi.findViewById(R.id.common_photo_id).performClick();
		// An unreadable picture saves no photo, so the forced-photo check still refuses.
		unreadablePhoto();
		save(kpi);
		assertEquals("请先拍照:冰箱是否通电", ShadowToast.getTextOfLatestToast());

		kpi.findViewById(R.id.common_photo_id).performClick();
		takePhoto("冰箱照").close();
		shadowOf(Looper.getMainLooper()).idle(); // the capture broadcast
		save(kpi);
		// Once a readable photo exists, the save goes through; pagesKPI fills off the main thread.
		Backend.waitFor(() -> CallProcessControl.callProcessModel.pagesKPI.size() == 1);
		assertEquals("1", answer(CallProcessControl.callProcessModel.pagesKPI.get(0).getRowsValue(), "61", 1));
	}

	/** Registered screens that nothing in the app starts still open: the photo preview turns the picture upright. */
	@Test
	public void photoPreviewAndHomePageOpen() throws Exception {
		loggedIn();
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		// A blank 640×480 image, compressed as JPEG, serves as the captured picture.
		android.graphics.Bitmap.createBitmap(640, 480, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, jpeg);
		Intent shot = new Intent(app, ShowImageActivity.class).putExtra("data", jpeg.toByteArray()).putExtra("uuid", "u-1");
		ShowImageActivity preview = Robolectric.buildActivity(ShowImageActivity.class, shot).setup().get();
		android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) preview
				.findViewById(R.id.imageView)).getDrawable()).getBitmap();
		// The preview shows the picture 480 wide and 640 high: width and height swap as the image
		// is turned a quarter turn.
		assertEquals(480, shown.getWidth());
		assertEquals(640, shown.getHeight());
		// HomePage must build without finishing itself.
		assertFalse(Robolectric.buildActivity(HomePage.class).setup().get().isFinishing());
	}

	@Test
	public void offRouteSearchOpensTheFoundCustomer() throws Exception {
		loggedIn();
		// Tab 1 of VisitManager is the off-route search.
		TabActivity manager = Robolectric.buildActivity(VisitManager.class).setup().get();
		manager.getTabHost().setCurrentTab(1);
		Activity query = manager.getLocalActivityManager().getActivity("1");
		((EditText) query.findViewById(R.id.query_tel_id)).setText("63230001");
		Screens.save(manager, "visit_off_route_query");
		manager.findViewById(R.id.common_next_id).performClick();
		Intent found = shadowOf(app).getNextStartedActivity();
		// Defaulting to true means a missing isPlan extra fails the check; off-route searches must
		// pass false.
		assertFalse(found.getBooleanExtra("isPlan", true));
		VisitLine line = Robolectric.buildActivity(VisitLine.class, found).setup().get();
		ListView list = line.getListView();
		assertEquals(1, list.getAdapter().getCount());
		// The phone number finds customer 2003, which is not on today's route.
		assertEquals(2003, list.getAdapter().getItemId(0));
		Screens.save(line, "visit_off_route");
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(CustomerDetail.class.getName(), next.getComponent().getClassName());
		// isPlan false is carried on to CustomerDetail.
		assertFalse(next.getBooleanExtra("isPlan", true));
	}

	@Test
	public void phoneAbnormalAndUnlocatedVisitsReachTheirScreens() throws Exception {
		loggedIn();
		CustomerDetail detail = customer();
		detail.findViewById(R.id.visit_phone).performClick();
		// The phone visit only needs OrderManager to be started, not opened.
		waitStart(OrderManager.class, false);
		// A phone visit has type 02.
		assertEquals("02", CallProcessControl.callProcessModel.visitType);

		CallProcessControl.clear();
		detail = customer();
		detail.findViewById(R.id.visit_abnormal).performClick();
		takePhoto("异常拜访").close();
		// Gives CustomerDetail a cancelled result from the camera screen; the abnormal visit then
		// goes on to VisitBack with type 03.
		shadowOf(detail).receiveResult(new Intent(detail, CameraPreView.class), Activity.RESULT_CANCELED, null);
		assertEquals(VisitBack.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("03", CallProcessControl.callProcessModel.visitType);

		// no fix: after 30 s the user declines another try and must take a photo
		CallProcessControl.clear();
		detail = customer();
		detail.findViewById(R.id.visit_normal).performClick();
		// Waits until the press's background work has loaded the products before the clock is
		// moved on.
		Backend.waitFor(() -> CallProcessControl.callProcessModel.products != null);
		// 31 s passes the 30 s wait for a position fix, which brings up the retry dialog.
		ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		takePhoto("无GPS拍照").close();
		// A visit with no fix ends up with type 04 after the forced photo.
		assertEquals("04", CallProcessControl.callProcessModel.visitType);

		// out of range: the visit goes on only after a forced photo
		CallProcessControl.clear();
		detail = customer();
		// 0.05 degrees of latitude is about 0.05 × 111 km ≈ 5.5 km, far beyond 500 m.
		locate(LAT + 0.05, LON);
		detail.findViewById(R.id.visit_normal).performClick();
		takePhoto("偏离拍照").close();
		assertEquals("05", CallProcessControl.callProcessModel.visitType);
		shadowOf(detail).receiveResult(new Intent(detail, CameraPreView.class), Activity.RESULT_CANCELED, null);
		// After the forced photo and the camera screen's result, the out-of-range visit (type 05)
		// goes on to the task list.
		assertEquals(MeasureList.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	// Answers call by wrapping the path given in arg as a file Uri under EXTRA_STREAM; the other
	// ContentProvider methods return empty results.
	private static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	// ---- steps a user takes ----

	/** Logs in, opens 客户拜访 on the home grid; returns VisitManager. */
	private TabActivity openVisitManager() {
		Activity main = backend.login();
		GridView grid = (GridView) main.findViewById(R.id.mygrid_id);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is built from the adapter so its text can be read without a layout pass.
			View cell = grid.getAdapter().getView(i, null, grid);
			if (text(cell).contains("客户拜访")) {
				// The position is also passed as the item id.
				grid.performItemClick(cell, i, i);
				return start(VisitManager.class);
			}
		}
		// Fails when no cell's text contains 客户拜访.
		throw new AssertionError("no 客户拜访 on the home grid");
	}

	/** Logs in through Login and waits until the download has ended and Main is started (Main is not opened). */
	private void loggedIn() {
		backend.enter(Backend.USER, Backend.PASSWORD);
		// Each poll pops one intent, so any screen started before Main is dropped, and the Main
		// intent itself is taken off the queue.
		Backend.waitFor(() -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(Main.class.getName());
		});
	}

	/** Logs in, opens customer 2001 and starts a normal visit in range; returns the task list. */
	private MeasureList normalVisit() {
		loggedIn();
		CustomerDetail detail = customer();
		// The exact coordinates of customer 2001, so the visit is in range.
		locate(LAT, LON);
		detail.findViewById(R.id.visit_normal).performClick();
		return waitStart(MeasureList.class);
	}

	private CustomerDetail customer() {
		// customer_id is put as a long.
		Intent intent = new Intent(app, CustomerDetail.class).putExtra("customer_id", 2001L).putExtra("isPlan", true);
		return Robolectric.buildActivity(CustomerDetail.class, intent).setup().get();
	}

	private void locate(double lat, double lon) {
		// A GPS fix stamped with the current time, handed to the shadow LocationManager's
		// listeners.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** CameraPreView was just started: the camera app (here the test) writes the picture and returns; returns its file. */
	private File capturePicture() throws Exception {
		// peekNextStartedActivity leaves the intent in place until the wait succeeds; the next
		// line pops it.
		Backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CameraPreView.class.getName(), intent.getComponent().getClassName());
		// Registers block counts for the picture path, so StatFs queries on it report free space.
		ShadowStatFs.registerStats(CameraPreView.PICTURE_PATH, 100000, 50000, 50000);
		Backend.cameraApp();
		CameraPreView camera = Robolectric.buildActivity(CameraPreView.class, intent).setup().get();
		// CameraPreView hands the shot to a camera app through ACTION_IMAGE_CAPTURE.
		Intent capture = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Screens.save(camera, "visit_camera");
		Backend.takePicture(camera, capture);
		// The file the camera app wrote, which PhotoType later deletes.
		return new File(CameraPreView.PICTURE_PATH + CameraPreView.FILE_NAME);
	}

	/**
	 * The picture is taken (capturePicture); on PhotoType the user keeps the only offered type and goes on. Returns the
	 * new CUSTOMER_PHOTO row.
	 */
	private Cursor takePhoto(String type) throws Exception {
		File picture = capturePicture();
		PhotoType types = start(PhotoType.class);
		android.widget.RadioGroup group = (android.widget.RadioGroup) types.findViewById(R.id.phototpye_group_id);
		// Each flow here offers exactly one photo type.
		assertEquals(1, group.getChildCount());
		assertEquals(type, ((RadioButton) group.getChildAt(0)).getText().toString());
		Screens.save(types, "visit_photo_type");
		types.findViewById(R.id.common_next_id).performClick();
		assertTrue(types.isFinishing());
		// After saving, the picture file is deleted.
		assertFalse(picture.exists());
		// Rows are matched through the dictionary id of the photo type name.
		Cursor c = GlobalInfo.getGlobalInfo().getDataProvider().query(
				"SELECT * FROM CUSTOMER_PHOTO WHERE PHOTO_TYPE = (SELECT DICTIONARYITEMID FROM DICTIONARYITEMS WHERE NAME = ?)",
				new String[] { type });
		// The last row the query returns is taken as the photo just saved.
		assertTrue(c.moveToLast());
		// PHOTO_DATA must hold more than 100 characters, so a picture was actually stored.
		assertTrue(c.getString(c.getColumnIndex("PHOTO_DATA")).length() > 100);
		// The caller must close the cursor.
		return c;
	}

	/** The camera leaves a file that is no picture: PhotoType says so and saves nothing. */
	private void unreadablePhoto() throws Exception {
		// Three bytes are not an image, so decoding the file fails.
		java.nio.file.Files.write(capturePicture().toPath(), new byte[] { 1, 2, 3 });
		start(PhotoType.class).findViewById(R.id.common_next_id).performClick();
		// Idling lets the failure toast be posted before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("拍照失败，请重新拍照!", ShadowToast.getTextOfLatestToast());
	}

	/** KPITab's back button, then 是 (save) in its dialog. */
	private void save(KPITab kpi) {
		kpi.findViewById(R.id.common_back_id).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	/** Moves one cell right in the input table and types text there as the soft keyboard does. */
	private void type(InputMethodTableView table, int right, String text) {
		// Each right-arrow press moves the selection one cell, so repeated calls keep moving it
		// further along the row.
		for (int i = 0; i < right; i++)
			table.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// Text is committed through the view's InputConnection, as the soft keyboard sends it.
		InputConnection ic = table.onCreateInputConnection(new EditorInfo());
		ic.commitText(text, 1);
	}

	/** Opens a drop-down button's list and taps the item with this title. */
	private void pick(View button, String title) {
		button.performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// The first child of the popup's content holds one view per item.
		ViewGroup items = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++)
			if (text(items.getChildAt(i)).equals(title)) {
				items.getChildAt(i).performClick();
				return;
			}
		throw new AssertionError("no item " + title);
	}

	private static String text(View v) {
		// Text is gathered recursively, so a cell made of nested views matches on its joined text.
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(text(((ViewGroup) v).getChildAt(i)));
		// A view that is neither a TextView nor a ViewGroup gives an empty string.
		return sb.toString();
	}

	private static void clickDialog(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.getButton(which).performClick();
		// Idling runs the work the button's listener posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String answer(Vector<String[]> rows, String detailId, int slot) {
		// Returns the given slot of the first row whose slot 0 is the detail id, or null if no row
		// has it.
		for (String[] r : rows)
			if (detailId.equals(r[0]))
				return r[slot];
		return null;
	}

	private <T extends Activity> T start(Class<T> cls) {
		// Pops the most recently started intent and checks that it is for cls before building it.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits (worker threads, main looper) until cls is started, then opens it. */
	private <T extends Activity> T waitStart(Class<T> cls) {
		return waitStart(cls, true);
	}

	private <T extends Activity> T waitStart(Class<T> cls, boolean open) {
		Intent[] next = new Intent[1];
		// Peeking leaves the intent in the queue for start() or the check below to pop.
		Backend.waitFor(() -> (next[0] = shadowOf(app).peekNextStartedActivity()) != null);
		if (!open) {
			// With open false, the intent is popped and only its class is checked.
			assertEquals(cls.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			return null;
		}
		return start(cls);
	}
}

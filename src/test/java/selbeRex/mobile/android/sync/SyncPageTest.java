/*
 * Drives the sync screen under Robolectric, using the Backend that setUp logs into, so every test
 * starts with a downloaded database and with the Main intent already taken off the queue. Each
 * test seeds rows on backend.server or in the local database, opens SyncPage, and presses one of
 * its buttons or menu items. It then polls with Backend.waitFor, because that work finishes on
 * worker threads. Results are read from local rows through Backend.one, from rows the server
 * received through backend.server.rows, and from the text of rebuilt list rows through listText;
 * ManageSyncList's static queue is shared between the page and these checks.
 */
package selbeRex.mobile.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import selbeRex.mobile.android.Backend;
import selbeRex.mobile.android.Screens;
import selbeRex.mobile.android.apis.camera.CameraPreView;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.synchronization.ManageSyncList;
import selbeRex.mobile.android.apis.synchronization.SyncData;
import selbeRex.mobile.android.apis.synchronization.SynchLogicManager;
import selbeRex.mobile.android.smartPhone.R;
import selbeRex.mobile.android.visit.Main;
import selbeRex.mobile.android.visit.SyncPage;

/** Jobs 10 (from SyncPage's menu), 11, 12 (upload button, status list), 13: SyncPage against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncPageTest {
	/**
	 * Visit id that keys the VISIT, SYNC_STATUS and CUSTOMER_PHOTO rows and the entry in
	 * ManageSyncList's sync list.
	 */
	private static final String VISIT = "1001000000777";
	/**
	 * One backend per test; tearDown stops it, and the server-down test also stops it early.
	 */
	private final Backend backend = new Backend();

	@Before
	public void setUp() throws Exception {
		backend.enter(Backend.USER, Backend.PASSWORD); // logs in and downloads everything; Main is not needed here
		// The poll pops the intent started after the download, so later reads of started
		// activities see only what SyncPage starts.
		Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
	}

	@After
	public void tearDown() throws Exception {
		backend.stop();
	}

	private static SyncPage openPage() {
		// setup() runs create, start and resume, so the page has filled its lists before a test
		// reads them.
		return Robolectric.buildActivity(SyncPage.class).setup().get();
	}

	private static String listText(Activity page, int listId, int row, int viewId) {
		ListView list = (ListView) page.findViewById(listId);
		// A fresh row view is built from the adapter rather than read from a laid-out child, so
		// the text follows the adapter's current data even if the list has not been laid out
		// again.
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(viewId)).getText().toString();
	}

	private static boolean queueFinished() {
		try {
			// IS_FINISH is a private static flag, read by reflection with a null target; if the
			// field is renamed or removed, the test fails with a RuntimeException rather than
			// reading false.
			java.lang.reflect.Field f = ManageSyncList.class.getDeclaredField("IS_FINISH");
			f.setAccessible(true);
			return f.getBoolean(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** A visit ended earlier whose upload failed; the app starts again (SyncData reads SYNC_STATUS). */
	private void pendingVisit() throws Exception {
		// DIRTY 1 marks the visit as unsent; the upload tests expect 0 after a successful upload
		// and 1 after a failed one.
		GlobalInfo.getGlobalInfo().getDataProvider().execute(
				"INSERT INTO VISIT(VISIT_ID,CUSTOMER_ID,START_TIME,END_TIME,MOBILE_PLATFORM,LON,LAT,VISITTYPE,UUID,DIRTY) VALUES(?,?,datetime('now','localtime'),datetime('now','localtime'),'Android','121.47','31.23','01','u-777',1)",
				new Object[] { VISIT, "2001" });
		// The server-down test expects the same 13 to remain after a failed upload, and the page
		// shows this status as SYNCPAGE_STATUS_FAILED.
		SynchLogicManager.saveUploadRecordStatus(VISIT, "华联超市人民路店", (byte) 13);
	}

	@Test
	public void updateDownloadsOnlyChangedRows() throws Exception {
		// Customer 2001 and message 99 change on the server, while 2002 changes only locally; 2002
		// keeps its local name only if the update skips unchanged rows.
		backend.server.put("CUSTOMER", Map.of("ID", "2001", "NAME", "华联超市人民路新店"));
		backend.server.put("OUT_MESSAGE", Map.of("ID", "99", "NAME", "新通知", "CONTENT", "周五盘点", "MESSAGE_TYPE", "501"));
		GlobalInfo.getGlobalInfo().getDataProvider().execute("UPDATE CUSTOMER SET NAME='本地名' WHERE ID='2002'");
		SyncPage page = openPage();
		// When the update ends the page finishes itself, which the next line waits for.
		page.findViewById(R.id.middle_id).performClick();
		Backend.waitFor(page::isFinishing);

		assertEquals("华联超市人民路新店", Backend.one("SELECT NAME FROM CUSTOMER WHERE ID='2001'"));
		assertEquals("周五盘点", Backend.one("SELECT CONTENT FROM OUT_MESSAGE WHERE ID='99'"));
		assertEquals("本地名", Backend.one("SELECT NAME FROM CUSTOMER WHERE ID='2002'")); // unchanged row not resent
		// A successful update must end with the SYNCINSTANCE_ISNEW toast and go on to Main.
		assertEquals(page.getString(R.string.SYNCINSTANCE_ISNEW), ShadowToast.getTextOfLatestToast());
		assertEquals(Main.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void uploadButtonSendsQueuedVisit() throws Exception {
		pendingVisit();
		GlobalInfo.getGlobalInfo().getDataProvider().execute("INSERT INTO CUSTOMER_PHOTO VALUES(?,?,?,?,?,?,?,1,?,NULL)",
				new Object[] { "1001", "2001", VISIT, "702", "货架", "iVBORw0KGgo=", "2025-01-01 10:00:00", "photo-777" });
		SyncPage page = openPage();
		// Before any upload, the first status row shows the failed state read from SYNC_STATUS.
		assertEquals(page.getString(R.string.SYNCPAGE_STATUS_FAILED), listText(page, R.id.syncstatus_list_id, 0, R.id.status));
		Screens.save(page, "sync_page");
		// The page builds its photo queue on its own; waiting until VISIT is in it means the
		// upload below covers the photo too.
		Backend.waitFor(() -> ManageSyncList.getPhotoLinkedList().containsKey(VISIT));
		page.findViewById(R.id.right_id).performClick();
		// The upload ends by writing 12, which the status list later shows as
		// SYNCPAGE_STATUS_SUCCESSFUL.
		Backend.waitFor(() -> "12".equals(Backend.one("SELECT STATUS FROM SYNC_STATUS WHERE VISIT_ID=?", VISIT)));
		Backend.waitFor(SyncPageTest::queueFinished); // the visit's success asks for a second pass of the queue
		shadowOf(Looper.getMainLooper()).idle(); // the page's messages posted before the queue finished
		// the photo went up once, and the open photo tab shows it
		assertEquals("上传完成", listText(page, R.id.photosyncstatus_list_id, 0, R.id.status));
		// One photo was uploaded and none is left for this visit's photo row.
		assertEquals("1", listText(page, R.id.photosyncstatus_list_id, 0, R.id.upload_count));
		assertEquals("0", listText(page, R.id.photosyncstatus_list_id, 0, R.id.non_upload_count));
		assertEquals("0", Backend.one("SELECT DIRTY FROM CUSTOMER_PHOTO WHERE UUID='photo-777'"));

		List<Map<String, String>> sent = backend.server.rows("VISIT");
		// The server must have received the visit together with its customer id.
		assertTrue(sent.stream().anyMatch(r -> VISIT.equals(r.get("VISIT_ID")) && "2001".equals(r.get("CUSTOMER_ID"))));
		assertEquals("0", Backend.one("SELECT DIRTY FROM VISIT WHERE VISIT_ID=?", VISIT));
		// The status list is refreshed asynchronously, hence the poll instead of a direct
		// assertion.
		Backend.waitFor(() -> page.getString(R.string.SYNCPAGE_STATUS_SUCCESSFUL)
				.equals(listText(page, R.id.syncstatus_list_id, 0, R.id.status)));
		// A sent visit is removed from the in-memory sync list.
		assertTrue(ManageSyncList.getSyncList().isEmpty());
		Screens.save(page, "sync_page_uploaded");
	}

	@Test
	public void uploadWithServerDownKeepsVisitQueuedAsFailed() throws Exception {
		pendingVisit();
		SyncPage page = openPage();
		// Stopping after the page has opened lets it load its queue first, so only the upload
		// meets the stopped server.
		backend.stop();
		page.findViewById(R.id.right_id).performClick();
		// A failed attempt sets the in-memory status to 14, while SYNC_STATUS keeps 13 and the
		// visit stays dirty.
		Backend.waitFor(() -> ManageSyncList.getSyncList().get(VISIT).getUploadStatus() == 14);
		Backend.waitFor(() -> page.getString(R.string.SYNCPAGE_STATUS_FAILED)
				.equals(listText(page, R.id.syncstatus_list_id, 0, R.id.status)));
		assertEquals("13", Backend.one("SELECT STATUS FROM SYNC_STATUS WHERE VISIT_ID=?", VISIT));
		assertEquals("1", Backend.one("SELECT DIRTY FROM VISIT WHERE VISIT_ID=?", VISIT));
	}

	@Test
	public void logUploadSendsExceptionLog() throws Exception {
		// A phone without a camera app: the photo screen fails and writes the failure to ExceptionLog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With storage mounted and free space registered for the picture path, CameraPreView gets
		// far enough to log its failure.
		ShadowStatFs.registerStats(CameraPreView.PICTURE_PATH, 100000, 100000, 100000);
		Robolectric.buildActivity(CameraPreView.class).setup();
		assertEquals("1", Backend.one("SELECT DIRTY FROM ExceptionLog"));

		SyncPage page = openPage();
		// left_id uploads the exception log; success clears DIRTY and shows 上传成功.
		page.findViewById(R.id.left_id).performClick();
		Backend.waitFor(() -> "0".equals(Backend.one("SELECT DIRTY FROM ExceptionLog")));
		Backend.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The first ExceptionLog row on the server must carry the camera failure text.
		assertTrue(backend.server.rows("ExceptionLog").get(0).get("LOG_CONTENT").contains("拍照异常"));
	}

	@Test
	public void menuFullDownloadReloadsEverything() throws Exception {
		backend.server.put("PRODUCT", Map.of("ID", "999", "CODE", "P999", "SHORT_DESCRIPTION", "新品", "VALID", "1"));
		// With all local customers deleted, only a full download can bring them back, so the count
		// must match the server's.
		GlobalInfo.getGlobalInfo().getDataProvider().execute("DELETE FROM CUSTOMER");
		SyncPage page = openPage();
		RoboMenu menu = new RoboMenu(page);
		// The options menu is built and selected by hand; item id 1 is the full download, titled
		// SYNCPAGE_InitialSync.
		page.onCreateOptionsMenu(menu);
		assertEquals(page.getString(R.string.SYNCPAGE_InitialSync), menu.findItem(1).getTitle().toString());
		page.onOptionsItemSelected(menu.findItem(1));
		Backend.waitFor(page::isFinishing);
		// Every CUSTOMER row on the server must be present locally, and the new product 999 must
		// arrive too.
		assertEquals(String.valueOf(backend.server.rows("CUSTOMER").size()), Backend.one("SELECT COUNT(*) FROM CUSTOMER"));
		assertEquals("新品", Backend.one("SELECT SHORT_DESCRIPTION FROM PRODUCT WHERE ID='999'"));
	}
}

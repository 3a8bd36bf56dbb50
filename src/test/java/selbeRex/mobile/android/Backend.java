package selbeRex.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.EditText;

import backoffice.BackOffice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import selbeRex.mobile.android.apis.camera.CameraPreView;
import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.apis.synchronization.ManageSyncList;
import selbeRex.mobile.android.apis.synchronization.SyncData;
import selbeRex.mobile.android.smartPhone.R;
import selbeRex.mobile.android.visit.Login;
import ui.tableview.UIBaseTableView;

/** Test support: the back-office stand-in on a free port, and logging in through the Login screen as a user does. */
public final class Backend {
	public static final String USER = "sr01", PASSWORD = "123456";

	public final BackOffice server;

	public Backend() {
		resetQueues();
		firstDecodeOnMainThread();
		server = new BackOffice(0, Paths.get("stubs/server/seed.txt"));
		server.start();
	}

	public void stop() {
		server.stop();
	}

	/** Runs the main looper until done is true (worker threads post to it), failing after 60 s. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Opens Login, points it at this server through the setup dialog and types user and password; returns Login. */
	public Activity enter(String user, String password) {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a screen missing from the manifest fails
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.setup_id).performClick();
		AlertDialog setup = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) setup.findViewById(R.id.ip_id)).setText("127.0.0.1");
		((EditText) setup.findViewById(R.id.port_id)).setText(String.valueOf(server.port()));
		setup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) login.findViewById(R.id.txtLoginName)).setText(user);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.confirm_id).performClick();
		return login;
	}

	/** Logs in and waits until the download is done and Main is started; returns the started Main. */
	public Activity login() {
		enter(USER, PASSWORD);
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return open(next[0]);
	}

	/** Logs in and taps the home grid's entry at position; returns the screen it opens. */
	public Activity fromMain(int position) {
		Activity main = login();
		((AdapterView<?>) main.findViewById(R.id.mygrid_id)).performItemClick(null, position, position);
		return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Builds and shows the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until a table view has worked out its row heights (its worker thread then sets its height). */
	public static UIBaseTableView ready(UIBaseTableView table) {
		waitFor(() -> table.getLayoutParams() != null && table.getLayoutParams().height > 0);
		return table;
	}

	/** The phone has a camera app: something answers ACTION_IMAGE_CAPTURE (the test plays it with takePicture). */
	public static void cameraApp() {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "camera.Capture";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
	}

	/** Plays the camera app: writes a picture where CameraPreView asked for it and returns RESULT_OK. */
	public static void takePicture(Activity camera, Intent capture) {
		File picture = new File(CameraPreView.PICTURE_PATH + CameraPreView.FILE_NAME);
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
	}

	/** The first column of the first row of a query on the app's database, or null. */
	public static String one(String sql, String... args) {
		Cursor c = GlobalInfo.getGlobalInfo().getDataProvider().query(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Robolectric's native runtime fills its JNI class table on the first decode of a file, unguarded: when the app's
	 * image workers make that first decode on two threads at once, the JVM aborts ("Class not found:
	 * java/nio/FloatBuffer", about one run in two here). One decode on the main thread first fills it.
	 */
	private static void firstDecodeOnMainThread() {
		try {
			File png = File.createTempFile("first", ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			android.graphics.BitmapFactory.decodeFile(png.getPath());
			png.delete();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The upload queues are process-wide statics; a new app process starts without them. */
	private static void resetQueues() {
		try {
			java.lang.reflect.Field f = SyncData.class.getDeclaredField("syncData");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		ManageSyncList.cleanAll();
		ManageSyncList.getPhotoLinkedList().clear();
	}
}

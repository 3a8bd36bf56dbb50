/*
 * Drives login against a local BackOffice server. A full login must start Main with eight grid
 * entries, copy the server's CUSTOMER rows into the app's database, record a server time and
 * remember the IP. A wrong password must leave Login open with a warning and no current user.
 * Creating Main with no user logged in must start Login.
 */
package selbeRex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import selbeRex.mobile.android.apis.common.GlobalInfo;
import selbeRex.mobile.android.smartPhone.R;
import selbeRex.mobile.android.visit.Login;
import selbeRex.mobile.android.visit.Main;

/** Jobs 2, 3, 4, 5 (re-login), 9, 10: server setup, log in, first download, home grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own server and
	 * cleared queues; tearDown stops that server.
	 */
	private final Backend backend = new Backend();

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void loginDownloadsDataAndOpensHomeGrid() throws Exception {
		Activity main = backend.login();
		assertTrue(main instanceof Main);
		GridView grid = (GridView) main.findViewById(R.id.mygrid_id);
		assertEquals(8, grid.getAdapter().getCount());
		Screens.save(main, "main");

		Cursor c = GlobalInfo.getGlobalInfo().getDataProvider().query("select count(*) from CUSTOMER");
		c.moveToFirst();
		// Compares with the server's own CUSTOMER rows, so the check follows the seed data instead
		// of a fixed number.
		assertEquals(backend.server.rows("CUSTOMER").size(), c.getInt(0));
		c.close();
		assertTrue(GlobalInfo.getGlobalInfo().getServerDateTime() != null);
		assertEquals("127.0.0.1", RuntimeEnvironment.getApplication().getSharedPreferences("setup", 0).getString("IP", null));
	}

	@Test
	public void wrongPasswordIsRefused() {
		Activity login = backend.enter(Backend.USER, "wrong");
		// ProgressDialog is a subclass of AlertDialog, so the wait skips the progress dialog shown
		// while logging in and stops only at the refusal.
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(login.getString(R.string.LOGIN_WARNING_NOUSER), message.getText().toString());
		assertFalse(login.isFinishing());
		assertEquals(null, GlobalInfo.getGlobalInfo().getCurrentUser());
	}

	@Test
	public void lostLoginReturnsToLogin() {
		// Only create is run, and that is already enough for Main to start Login.
		Activity page = Robolectric.buildActivity(Main.class).create().get();
		assertEquals(Login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}

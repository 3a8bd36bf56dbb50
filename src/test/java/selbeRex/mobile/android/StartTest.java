/*
 * Checks that the package's launch intent names Login, builds Login from that intent, and checks
 * its name and password fields and the texts of its setup and login buttons. A screenshot is then
 * saved, and it must be non-empty. A Backend is created first and stopped at the end.
 */
package selbeRex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import selbeRex.mobile.android.smartPhone.R;
import selbeRex.mobile.android.visit.Login;

/** Job 1: the manifest's launcher opens the login screen; also the README's start command (stand-in started, leaves a picture). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherOpensLogin() throws Exception {
		Backend backend = new Backend();
		android.content.Context app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry, so moving that entry to
		// another activity fails here.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Login.class.getName(), launch.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(cls, launch).setup().get();

		assertTrue(login.findViewById(R.id.txtLoginName) instanceof EditText);
		assertTrue(login.findViewById(R.id.txtPassword) instanceof EditText);
		assertEquals("设置", ((Button) login.findViewById(R.id.setup_id)).getText().toString());
		assertEquals("登录", ((Button) login.findViewById(R.id.confirm_id)).getText().toString());
		// length() greater than 0 proves the PNG was written.
		assertTrue(Screens.save(login, "start").length() > 0);
		backend.stop();
	}
}

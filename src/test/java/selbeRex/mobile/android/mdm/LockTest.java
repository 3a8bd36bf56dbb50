/*
 * Checks that stopping SyncPage hands control to LockService, which locks a foreground app outside
 * the white list until the MDM password is typed. A login reply carrying the MDM password comes
 * first. SyncPage is then stopped, and the service it starts is run by hand. The test swaps the
 * faked foreground package and waits for a LockPage intent naming the foreign package. That
 * LockPage is driven through its keypad. tearDown clears the static monitor flag and stops the
 * backend so neither outlives the test.
 */
package selbeRex.mobile.android.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import selbeRex.mobile.android.Backend;
import selbeRex.mobile.android.Screens;
import selbeRex.mobile.android.apis.services.LockService;
import selbeRex.mobile.android.smartPhone.R;
import selbeRex.mobile.android.visit.SyncPage;

/** Job 7: after SyncPage stops, LockService blocks an app outside the white list; the MDM password unlocks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockTest {
	/**
	 * JUnit makes a fresh instance per test method, so each test gets its own Backend and its own
	 * server data.
	 */
	private final Backend backend = new Backend();
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// startMonitor is static, so without this reset its value would carry into later tests in
		// the same JVM.
		LockService.startMonitor = false;
		backend.stop();
	}

	/**
	 * Replaces the ActivityManager task list with one task whose top activity is pkg; for example
	 * "com.example.game" gives component com.example.game/com.example.game.Main, which is what the
	 * monitor sees in front.
	 */
	private void foreground(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/**
	 * Drains the started-activity queue, so any non-LockPage intents met on the way are consumed
	 * and not seen again; returns null once the queue is empty.
	 */
	private Intent nextLockPage() {
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			if (LockPage.class.getName().equals(i.getComponent().getClassName()))
				return i;
		return null;
	}

	/**
	 * Clicks each view id in order, as presses on the lock keypad.
	 */
	private void type(LockPage page, int... keys) {
		for (int k : keys)
			page.findViewById(k).performClick();
	}

	@Test
	public void foreignAppIsLockedUntilMdmPassword() throws Exception {
		// 登录回复 MDMStatus 3 (重设密码) 带来 MDM 密码 8888
		backend.server.put("USERS", Map.of("UserCode", Backend.USER, "MDMStatus", "3", "MDM", "8888"));
		backend.login();
		foreground("com.android.settings");
		// Running SyncPage to stopped is what must start the service checked on the next two
		// lines.
		Robolectric.buildActivity(SyncPage.class).setup().pause().stop();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(LockService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(LockService.class, service).create().startCommand(0, 1);

		// 白名单内的应用不锁, 随后切换到的外来应用被锁
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, nextLockPage());
		foreground("com.example.game");
		Intent[] lock = new Intent[1];
		// A one-element array lets the lambda hand back the intent it found.
		Backend.waitFor(() -> (lock[0] = nextLockPage()) != null);
		// The monitor is switched off once the lock is seen so it does not keep launching
		// LockPages during the keypad steps.
		LockService.startMonitor = false;
		assertEquals("com.example.game", lock[0].getStringExtra("packageName"));

		LockPage page = Robolectric.buildActivity(LockPage.class, lock[0]).setup().get();
		type(page, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.button_id);
		assertEquals("输入密码错误！", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		Screens.save(page, "lock_page");

		// Four deletes clear the digits 1234, then 8888 matches the MDM password given at login.
		type(page, R.id.key_del, R.id.key_del, R.id.key_del, R.id.key_del, R.id.key_8, R.id.key_8, R.id.key_8, R.id.key_8, R.id.button_id);
		assertTrue(page.isFinishing());
		assertEquals("com.lockpage.finish", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
	}
}

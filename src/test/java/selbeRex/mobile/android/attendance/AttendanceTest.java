/*
 * Logs in, builds the attendance menu and follows each of its three buttons. Punch clock must show
 * its title; clocking in shows a warning, and confirming it finishes the screen. Overtime must
 * show its title. Day off must prefill both dates with today and finish on the right-hand button.
 */
package selbeRex.mobile.android.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import selbeRex.mobile.android.Backend;
import selbeRex.mobile.android.Screens;
import selbeRex.mobile.android.apis.gui.DateEditText;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.smartPhone.R;

/** Job 8: the attendance menu opens punch clock, overtime and day off as they are written. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttendanceTest {
	private final Backend backend = new Backend();

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * The menu is not finished by the click, so the same menu can be pressed again for the next
	 * screen.
	 */
	private Activity open(Activity menu, int button) {
		menu.findViewById(button).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		return Backend.open(next);
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.common_title_id)).getText().toString();
	}

	@Test
	public void menuOpensTheThreeScreens() throws Exception {
		backend.login();
		// Built directly instead of from the home grid; the login before it leaves the app logged
		// in with its data downloaded.
		Activity menu = Robolectric.buildActivity(Attendance.class).setup().get();
		Screens.save(menu, "attendance");

		Activity punch = open(menu, R.id.punch_clock_id);
		assertTrue(punch instanceof PunchClock);
		assertEquals("打卡", title(punch));
		punch.findViewById(R.id.work_on_id).performClick();
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(punch.getString(R.string.PUNCH_CLOCK_WARNING), shadowOf(warning).getMessage().toString());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the dialog's button, so the finish it asks for has happened
		// before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(punch.isFinishing());

		Activity over = open(menu, R.id.over_time_id);
		assertTrue(over instanceof OverTime);
		assertEquals("加班", title(over));

		Activity dayoff = open(menu, R.id.dayoff_id);
		assertTrue(dayoff instanceof DayOff);
		// Same yyyy-MM-dd form the date fields show.
		String today = DateUtil.getFormatTime("yyyy-MM-dd");
		assertEquals(today, ((DateEditText) dayoff.findViewById(R.id.dayoff_starttime_id)).getText().toString());
		assertEquals(today, ((DateEditText) dayoff.findViewById(R.id.dayoff_endtime_id)).getText().toString());
		Screens.save(dayoff, "dayoff");
		dayoff.findViewById(R.id.right_id).performClick();
		assertTrue(dayoff.isFinishing());
	}
}
